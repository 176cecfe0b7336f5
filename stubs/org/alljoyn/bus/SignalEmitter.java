// Stand-in for the AllJoyn Java binding (served by no registry): only what AllJoynNetwork calls; no bus is ever reached.
package org.alljoyn.bus;

public class SignalEmitter {
	public enum GlobalBroadcast { Off }

	public SignalEmitter(BusObject source, String destination, int sessionId, GlobalBroadcast globalBroadcast) {
	}

	/**
	 * This returns null, unlike AllJoyn, which returns a proxy implementing intf.
	 */
	public <T> T getInterface(Class<T> intf) { return null; }
}
