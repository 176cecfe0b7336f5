package de.nornelin.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Vector;

/**
 * The payload of a Data: Integer, Boolean, String and int[] elements. As a frame (b, bc): 3 bytes
 * big-endian frame length including these (0xFFFFFF closes the connection), 2 bytes type, then per
 * element a tag byte and its value: 'I' int, 'Z' byte 0/1, 'S' int length + UTF-8, 'A' int count +
 * ints, 'N' null.
 */
public class Vect extends Vector<Object> {
	public byte[] b = new byte[64];
	public int bc = 0;

	public void putString(String s) {
		addElement(s);
	}

	/** Grows the frame buffer b, keeping the bytes read so far. */
	@Override
	public synchronized void ensureCapacity(int n) {
		if (b.length < n) b = Arrays.copyOf(b, n);
	}

	/** Decodes the frame b[0..bc) into the elements and returns its type. */
	public int toVector() {
		removeAllElements();
		// Skips the 3 length bytes and the 2 type bytes. A bc under 5 gives a negative length,
		// which wrap rejects with IndexOutOfBoundsException.
		ByteBuffer in = ByteBuffer.wrap(b, 5, bc - 5);
		while (in.hasRemaining()) {
			// A value cut short throws BufferUnderflowException. Any unknown tag, 'N' among them,
			// adds null and reads no value bytes.
			switch (in.get()) {
			case 'I':
				addElement(in.getInt());
				break;
			case 'Z':
				// Any nonzero byte reads as true, while makeData writes only 0 or 1.
				addElement(in.get() != 0);
				break;
			case 'S':
				// The length comes from the frame, so a negative one throws
				// NegativeArraySizeException.
				byte[] s = new byte[in.getInt()];
				in.get(s);
				addElement(new String(s, StandardCharsets.UTF_8));
				break;
			case 'A':
				int[] a = new int[in.getInt()];
				for (int i = 0; i < a.length; i++) a[i] = in.getInt();
				addElement(a);
				break;
			default:
				addElement(null);
			}
		}
		// The type is unsigned big-endian: bytes 0x02 0xBC give 700.
		return ((b[3] & 0xFF) << 8) | (b[4] & 0xFF);
	}

	/** Encodes type and elements into one frame; the array is exactly as long as the frame. */
	public byte[] makeData(int typ) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bo);
		try {
			// This is a placeholder for the frame length, which is known only after all elements
			// are written.
			out.write(new byte[3]);
			// Only the low 16 bits of typ are kept.
			out.writeShort(typ);
			for (Object o : this) {
				if (o instanceof Integer) {
					out.writeByte('I');
					out.writeInt((Integer) o);
				} else if (o instanceof Boolean) {
					out.writeByte('Z');
					out.writeBoolean((Boolean) o);
				} else if (o instanceof String) {
					byte[] s = ((String) o).getBytes(StandardCharsets.UTF_8);
					out.writeByte('S');
					out.writeInt(s.length);
					out.write(s);
				} else if (o instanceof int[]) {
					out.writeByte('A');
					out.writeInt(((int[]) o).length);
					for (int i : (int[]) o) out.writeInt(i);
				} else {
					out.writeByte('N');
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e); // not reached: writes to memory
		}
		byte[] d = bo.toByteArray();
		// Only the low 24 bits of the length are kept. A 300-byte frame gives 00 01 2C.
		d[0] = (byte) (d.length >> 16);
		d[1] = (byte) (d.length >> 8);
		d[2] = (byte) d.length;
		return d;
	}
}
