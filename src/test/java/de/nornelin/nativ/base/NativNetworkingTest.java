/*
 * Calls NativNetworking directly, with listeners that ignore every callback. One test checks that
 * a client with no server can still be used and disconnected. The other checks that after a
 * disconnect a server can be made again and accepts a connection on port 9999.
 */
package de.nornelin.nativ.base;

import static org.junit.Assert.assertEquals;

import de.nornelin.gen.NetClientListener;
import de.nornelin.gen.NetServerListener;

import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The socket networking on its port 9999, called directly. */
@RunWith(RobolectricTestRunner.class)
public class NativNetworkingTest {
	/**
	 * One class implements both listener interfaces with empty callbacks, so the tests only check
	 * that calls complete without throwing.
	 */
	static class Listener implements NetClientListener, NetServerListener {
		public void receiveData(Object network, String clientPeerId, byte[] data) {
		}

		public void didConnectToServer(Object network, String serverPeerId) {
		}

		public void didDisconnectFromServer(Object network, String serverPeerId) {
		}

		public void noNetwork(Object network) {
		}

		public void serverBecameAvailable(Object network, String serverPeerId) {
		}

		public void serverBecameUnavailable(Object network, String serverPeerId) {
		}

		public void clientDidConnect(Object network, String clientPeerId) {
		}

		public void clientDidDisconnect(Object network, String clientPeerId) {
		}

		public void sessionDidEnd(Object network) {
		}
	}

	@Test
	public void aClientWithoutServerCanBeUsedAndDisconnected() {
		NativNetworking n = new NativNetworking();
		n.create(new Listener()); // no server listens
		// With nothing to connect to, the peer id is empty. Sending, changing the delegate and
		// disconnecting must still run without an exception.
		assertEquals("", n.getPeerId());
		n.send("", new byte[] { 0, 0, 3 });
		n.setDelegate(new Listener());
		n.disconnect();
	}

	@Test
	public void aServerCanBeMadeAgainAfterADisconnect() throws Exception {
		NativNetworking n = new NativNetworking();
		n.createServer(new Listener());
		n.disconnect();
		// Waits up to 10 seconds for each thread named ServerAccepter to end, so the old server's
		// accept no longer holds the port.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("ServerAccepter"))
				t.join(10000); // the port is free again once the old server's accept has ended
		n.createServer(new Listener());
		// This connection succeeds only if the second server is listening on the port again.
		new Socket("localhost", 9999).close(); // the new server takes it
		n.disconnect();
	}
}
