// Stand-in for the AllJoyn Java binding (served by no registry): only what AllJoynNetwork calls; no bus is ever reached.
package org.alljoyn.bus;

public class BusException extends Exception {
	private static final long serialVersionUID = 1L;
}
