// Stand-in for the AllJoyn Java binding (served by no registry): only what AllJoynNetwork calls; no bus is ever reached.
package org.alljoyn.bus;

public class Mutable {
	public static class ShortValue {
		public short value;

		public ShortValue(short v) { value = v; }
	}

	public static class IntegerValue {
		public int value;
	}
}
