/*
 * Per-game data: peer id, local flag, client readiness, three player slots.
 */
package de.nornelin.menu;

public class GameInf{
	public String peerID="";
	public boolean local=false;
	public boolean clientReady=false;
	public MUser[] spieler=new MUser[3];
}
