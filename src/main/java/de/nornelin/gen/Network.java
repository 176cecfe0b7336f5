package de.nornelin.gen;

/**
 * Peer-to-peer game transport used either as client (create) or as server (createServer).
 */
public interface Network {

	/**
	 * Sets up the network in client mode.
	 * 
	 * @param client
	 *            receives the callbacks for network events
	 */
	public abstract void create(NetClientListener client);

	/**
	 * Sets up the network in server mode.
	 * 
	 * @param server
	 *            receives the callbacks for network events
	 */
	public abstract void createServer(NetServerListener server);

	/**
	 * Connect to a given server.
	 * 
	 * @param serverPeerId
	 */
	public abstract void clientConnectToServer(String serverPeerId);

	/**
	 * End the network and cleanup resources.
	 */
	public abstract void disconnect();

	/**
	 * Id of this peer, as passed to other peers' callbacks.
	 */
	public abstract String getPeerId();

	/**
	 * Sends to one peer, named by its id.
	 */
	public abstract void sendData(String peerId, byte[] data);

	public abstract void sendDataToAll(byte[] data);

	/**
	 * Set the listener that receives the data.
	 * 
	 * @param client
	 */
	public abstract void setDelegate(NetDataListener client);
}
