package de.nornelin.gen;

import java.io.Serializable;
import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.Random;

/**
 * A growable list of ints, like java.util.Vector; games holding it are saved by serialization.
 */
public class IntVector implements Serializable {
	private static final long serialVersionUID = 1L;
	private int[] data;
	private int count;
	private int increment;

	public IntVector() {
		this(null, 10);
	}

	public IntVector(int[] values, int increment) {
		data = values == null ? new int[10] : Arrays.copyOf(values, Math.max(values.length, 1));
		count = values == null ? 0 : values.length;
		this.increment = Math.max(increment, 1);
	}

	public int size() {
		return count;
	}

	public boolean isEmpty() {
		return count == 0;
	}

	public int elementAt(int index) {
		if (index >= count)
			throw new ArrayIndexOutOfBoundsException(index + " >= " + count);
		return data[index];
	}

	public int lastElement() {
		if (count == 0)
			throw new NoSuchElementException();
		return data[count - 1];
	}

	public void addElement(int v) {
		if (count == data.length)
			data = Arrays.copyOf(data, data.length + increment);
		data[count++] = v;
	}

	public void setElementAt(int value, int index) {
		if (index >= count)
			throw new ArrayIndexOutOfBoundsException(index + " >= " + count);
		data[index] = value;
	}

	public boolean removeElement(int value) {
		for (int i = 0; i < count; i++)
			if (data[i] == value) {
				System.arraycopy(data, i + 1, data, i, count - i - 1);
				count--;
				return true;
			}
		return false;
	}

	public void removeAllElements() {
		count = 0;
	}

	public int removeLast() {
		int v = lastElement();
		count--;
		return v;
	}

	public int[] getArray() {
		return Arrays.copyOf(data, count);
	}

	public void mix() {
		Random r = new Random();
		for (int i = count - 1; i > 0; i--) {
			int j = r.nextInt(i + 1), t = data[i];
			data[i] = data[j];
			data[j] = t;
		}
	}
}
