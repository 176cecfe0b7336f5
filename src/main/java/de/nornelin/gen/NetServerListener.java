package de.nornelin.gen;

/**
 * Callbacks for the hosting peer; clients are identified by their peer ids.
 */
public interface NetServerListener extends NetDataListener {

	/**
	 * A peer connected to your network game.
	 * 
	 * @param network
	 *            the network that sent the event
	 * @param clientPeerId
	 */
	public void clientDidConnect(Object network, String clientPeerId);

	/**
	 * The peer disconnected from your network game.
	 * 
	 * @param network
	 *            the network that sent the event
	 * @param clientPeerId
	 */
	public void clientDidDisconnect(Object network, String clientPeerId);

	/**
	 * This peer currently can not participate in a network game.
	 */
	public void noNetwork(Object network);

	/**
	 * The session has ended.
	 * 
	 * @param network
	 *            the network that sent the event
	 */
	public void sessionDidEnd(Object network);

}
