package de.nornelin.gen;

import java.io.Serializable;

public class JvPoint implements Serializable {
	private static final long serialVersionUID = 1L;
	public int x, y;

	public JvPoint() {
	}

	public JvPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public JvPoint(JvPoint p) {
		this(p.x, p.y);
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof JvPoint && ((JvPoint)o).x == x && ((JvPoint)o).y == y;
	}

	@Override
	public int hashCode() {
		return 31 * x + y;
	}

	@Override
	public String toString() {
		return "JvPoint[x=" + x + ",y=" + y + "]";
	}
}
