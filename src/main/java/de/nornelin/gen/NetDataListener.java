package de.nornelin.gen;

/**
 * Receives raw bytes from a peer; the format is left to the caller.
 */
public interface NetDataListener {

	/**
	 * Data got received from the given peer.
	 * 
	 * @param network
	 *            the network that sent the event
	 * @param clientPeerId
	 * @param data
	 */
	public void receiveData(Object network, String clientPeerId, byte[] data);

}
