// Stand-in for the AllJoyn Java binding (served by no registry): only what AllJoynNetwork calls; no bus is ever reached.
package org.alljoyn.bus;

public class SessionListener {
	public void sessionLost(int sessionId, int reason) { }
	public void sessionMemberAdded(int sessionId, String uniqueName) { }
	public void sessionMemberRemoved(int sessionId, String uniqueName) { }
}
