/*
 * Network data listener that can also be told to switch to server mode.
 */
package de.nornelin.menu;

import de.nornelin.gen.NetDataListener;

public interface INetworkPage extends NetDataListener{
	public void goServer();
}
