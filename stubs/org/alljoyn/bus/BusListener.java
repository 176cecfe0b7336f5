// Stand-in for the AllJoyn Java binding (served by no registry): only what AllJoynNetwork calls; no bus is ever reached.
package org.alljoyn.bus;

public class BusListener {
	public void busDisconnected() { }
	public void busStopping() { }
	public void foundAdvertisedName(String name, short transport, String namePrefix) { }
	public void listenerRegistered(BusAttachment bus) { }
	public void listenerUnregistered() { }
	public void lostAdvertisedName(String name, short transport, String namePrefix) { }
	public void nameOwnerChanged(String busName, String previousOwner, String newOwner) { }
}
