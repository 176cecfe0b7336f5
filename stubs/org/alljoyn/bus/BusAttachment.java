// Stand-in for the AllJoyn Java binding (served by no registry): only what AllJoynNetwork calls; no bus is ever reached.
package org.alljoyn.bus;

public class BusAttachment {
	public enum RemoteMessage { Receive }

	public BusAttachment(String applicationName, RemoteMessage policy) {
	}

	/**
	 * Every Status-returning method in this stub returns FAIL without doing anything, unlike
	 * AllJoyn, which performs the bus operation and returns OK on success.
	 */
	public Status registerBusObject(BusObject busObj, String objPath) { return Status.FAIL; }
	public void registerBusListener(BusListener listener) { }
	public Status connect() { return Status.FAIL; }
	public String getUniqueName() { return null; }
	public Status registerSignalHandlers(Object obj) { return Status.FAIL; }
	public Status findAdvertisedName(String namePrefix) { return Status.FAIL; }
	public Status bindSessionPort(Mutable.ShortValue sessionPort, SessionOpts opts, SessionPortListener listener) { return Status.FAIL; }
	public Status requestName(String name, int flags) { return Status.FAIL; }
	public Status advertiseName(String name, short transports) { return Status.FAIL; }
	public Status releaseName(String name) { return Status.FAIL; }
	public Status leaveSession(int sessionId) { return Status.FAIL; }
	public void unregisterBusObject(BusObject busObject) { }
	public void disconnect() { }
	public MessageContext getMessageContext() { return new MessageContext(); }
	public void enableConcurrentCallbacks() { }
	public Status joinSession(String sessionHost, short sessionPort, Mutable.IntegerValue sessionId, SessionOpts opts, SessionListener listener) { return Status.FAIL; }
	public Status ping(String name, int timeout, OnPingListener listener, Object context) { return Status.FAIL; }
}
