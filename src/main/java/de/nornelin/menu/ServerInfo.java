/*
 * Polls Nativ.getServerInfo for the configured id whenever runDo is called, throttled by time, and
 * notifies registered listeners when the returned text changes. Texts starting with '@' or '#' are
 * status markers, not real info.
 */
package de.nornelin.menu;

import de.nornelin.nativ.Nativ;

import java.util.Vector;

public class ServerInfo {

	Vector<ServerInfoListener> listener = new Vector<ServerInfoListener>();
	String serverInfo = null;
	long lastUpdate = System.currentTimeMillis();

	public void addServerInfoListener(ServerInfoListener l) {
		if (l != null && !listener.contains(l)) {
			listener.add(l);
		}
	}

	public String getServerInfo() {
		return serverInfo;
	}

	/**
	 * Valid only when at least two characters long and not starting with '#' or '@'.
	 */
	public boolean hasValidInfo() {
		boolean valid = true;
		if (serverInfo == null || serverInfo.length() <= 1) {
			valid = false;
		} else {
			char c0 = serverInfo.charAt(0);
			if (c0 == '#' || c0 == '@') {
				valid = false;
			}
		}
		return valid;
	}

	public void removeServerInfoListener(ServerInfoListener serverInfoListener) {
		if (serverInfoListener != null) {
			listener.remove(serverInfoListener);
		}
	}

	public void runDo() {
		if (Factory.getServerInfoID() != null) {
			long thisUpdate = System.currentTimeMillis();
			// At most one attempt every 10 seconds; lastUpdate starts at construction time, so the
			// first fetch comes at least 10 seconds later.
			if (thisUpdate - lastUpdate < 10 * 1000) { // alle 10 sekunden updaten
				return;
			}
			// Poll intervals: 1 hour for real info, 10 seconds while none, undefined or waiting, 3
			// minutes without internet or for '#' texts, and never for an invalid URL.
			long prevSpan = 60 * 60 * 1000; // default
			if ((serverInfo == null) || serverInfo.equals("@undefined") || serverInfo.equals("@waiting")) {
				prevSpan = 10 * 1000;
			} else if (serverInfo.equals("@nointernet")) {
				prevSpan = 3 * 60 * 1000;
			} else if (serverInfo.equals("@invalidurl")) {
				return; // never update
			} else {
				if (serverInfo.length() > 0 && serverInfo.charAt(0) == '#') {
					prevSpan = 3 * 60 * 1000;
				}
			}
			// For example, with "@nointernet" and lastUpdate at t, the next fetch happens once now
			// exceeds t + 180000.
			if ((thisUpdate - prevSpan) > lastUpdate) {
				String lastServerInfo = serverInfo;
				serverInfo = Nativ.getServerInfo(Factory.getServerInfoID());

				lastUpdate = thisUpdate;
				if (!serverInfo.equals(lastServerInfo)) {
					// Each listener's exception is logged so the remaining listeners are still
					// notified.
					for (ServerInfoListener l : listener) {
						try {
							l.serverInfoUpdated();
						} catch (Exception e) {
							Nativ.e("", e);
						}
					}
				}

			}
		}
	}

}
