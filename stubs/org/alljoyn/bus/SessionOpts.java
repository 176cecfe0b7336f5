// Stand-in for the AllJoyn Java binding (served by no registry): only what AllJoynNetwork calls; no bus is ever reached.
package org.alljoyn.bus;

public class SessionOpts {
	public static final byte TRAFFIC_MESSAGES = 1;
	public static final byte PROXIMITY_ANY = -1;
	public static final short TRANSPORT_NONE = 0, TRANSPORT_LOCAL = 1, TRANSPORT_TCP = 4, TRANSPORT_UDP = 0x100, TRANSPORT_EXPERIMENTAL = (short)0x8000;
	/**
	 * These fields start at zero, unlike AllJoyn, which defaults to message traffic, any proximity
	 * and any transport.
	 */
	public byte traffic, proximity;
	public boolean isMultipoint;
	public short transports;
}
