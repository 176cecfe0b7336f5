package de.nornelin.gen;

/**
 * Callbacks for a peer in client mode; peers are named by string ids.
 */
public interface NetClientListener extends NetDataListener {

	/**
	 * Your client has connected to the given server.
	 * 
	 * @param network
	 *            the network that sent the event
	 * @param serverPeerId
	 */
	public void didConnectToServer(Object network, String serverPeerId);

	/**
	 * This indicates that we are no longer connected to the given server.
	 * 
	 * @param network
	 *            the network that sent the event
	 */
	public void didDisconnectFromServer(Object network, String serverPeerId);

	/**
	 * This peer currently can not participate in a network game.
	 */
	public void noNetwork(Object network);

	/**
	 * A server became available.
	 * 
	 * @param network
	 * @param serverPeerId
	 */
	public void serverBecameAvailable(Object network, String serverPeerId);

	/**
	 * A server became unavailable.
	 * 
	 * @param network
	 * @param serverPeerId
	 */
	public void serverBecameUnavailable(Object network, String serverPeerId);

}
