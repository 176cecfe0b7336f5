/*
 * Static helpers that create rectangular two- and three-dimensional arrays of primitives, Integer,
 * Rectangle and String, mostly through java.lang.reflect.Array.newInstance with the result cast to
 * the concrete array type. Elements start as zero, false or null, and a negative dimension throws
 * NegativeArraySizeException.
 */
package de.nornelin.gen;

import java.lang.reflect.Array;

public class ObjArr {
	public static boolean[][] get2Bool(int d0, int d1) {
		return (boolean[][])Array.newInstance(boolean.class, d0, d1);
	}

	public static byte[][] get2Byte(int d0, int d1) {
		return (byte[][])Array.newInstance(byte.class, d0, d1);
	}

	public static double[][] get2Double(int d0, int d1) {
		return (double[][])Array.newInstance(double.class, d0, d1);
	}

	public static int[][] get2Int(int d0, int d1) {
		return (int[][])Array.newInstance(int.class, d0, d1);
	}

	public static Integer[][] get2Integer(int d0, int d1) {
		// Integer rows are built in a loop, and each row is a separate array of d1 nulls.
		Integer[][] ia = new Integer[d0][];
		for (int i = 0; i < d0; i++)
			ia[i] = new Integer[d1];
		// With d0 zero the loop creates nothing, and the result is replaced by a reflectively
		// created 0x0 array of the same type.
		if (d0 == 0)
			ia = (Integer[][])Array.newInstance(Integer.class, 0, 0);
		return ia;
	}

	public static long[][] get2Long(int d0, int d1) {
		return (long[][])Array.newInstance(long.class, d0, d1);
	}

	public static Rectangle[][] get2Rectangle(int d0, int d1) {
		return (Rectangle[][])Array.newInstance(Rectangle.class, d0, d1);
	}

	public static short[][] get2Short(int d0, int d1) {
		return (short[][])Array.newInstance(short.class, d0, d1);
	}

	public static String[][] get2String(int d0, int d1) {
		return (String[][])Array.newInstance(String.class, d0, d1);
	}

	public static boolean[][][] get3Bool(int d0, int d1, int d2) {
		return (boolean[][][])Array.newInstance(boolean.class, d0, d1, d2);
	}

	public static byte[][][] get3Byte(int d0, int d1, int d2) {
		return (byte[][][])Array.newInstance(byte.class, d0, d1, d2);
	}

	public static int[][][] get3Int(int d0, int d1, int d2) {
		return (int[][][])Array.newInstance(int.class, d0, d1, d2);
	}

	public static long[][][] get3Long(int d0, int d1, int d2) {
		return (long[][][])Array.newInstance(long.class, d0, d1, d2);
	}

	public static short[][][] get3Short(int d0, int d1, int d2) {
		return (short[][][])Array.newInstance(short.class, d0, d1, d2);
	}

	public void test() {
	}
}
