// Stand-in for the AllJoyn Java binding (served by no registry): only what AllJoynNetwork calls; no bus is ever reached.
package org.alljoyn.bus;

public class SessionPortListener {
	public boolean acceptSessionJoiner(short sessionPort, String joiner, SessionOpts opts) { return false; }
	public void sessionJoined(short sessionPort, int id, String joiner) { }
}
