/*
 * Callback that ServerInfo.runDo invokes after the fetched server info text changes.
 */
package de.nornelin.menu;

public interface ServerInfoListener {
	public void serverInfoUpdated();
}
