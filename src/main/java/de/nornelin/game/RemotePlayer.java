/*
 * Stands for a player on another peer: it never reports itself as AI, always reports itself as
 * remote, and reports itself as local only when built with activePlayer true. sendDataObject
 * appends playing to the data and sends it to peerId; nothing is sent while network is null.
 */
package de.nornelin.game;

import de.nornelin.gen.Network;
import de.nornelin.menu.MUser;
import de.nornelin.server.Data;
import de.nornelin.server.ServerThread;

/** Repräsentiert einen entfernten Spieler, dem Daten über das Netzwerk gesendet werden
 * 
 */
public class RemotePlayer extends ServerThread {
	boolean activePlayer;
    public Network network;
    public String peerId;
    
    public RemotePlayer(MUser user, boolean activePlayer) {
        super(user);
        this.activePlayer = activePlayer;
    }

	public boolean isKI() {
		return false;
	}

	public boolean isLocalPlayer() {
		return activePlayer;
	}

	public boolean isRemotePlayer() {
		return true;
	}

	public void sendDataObject(Data d) {
		if (network != null) {
			// Appends to the caller's vector each time, so sending the same Data twice appends
			// playing twice.
			d.v.addElement(playing);
			network.sendData(peerId, d.v.makeData(d.typ));
		}
	}
}
