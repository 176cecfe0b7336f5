package de.nornelin.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.nornelin.standin.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Async's peek at a manually entered server address: the stand-in's server info path, which answers
 * url/serverinfo/peek with the text of the system property serverInfo.peek. serverUrl is not set, so
 * the live server stays out of reach.
 */
@RunWith(RobolectricTestRunner.class)
public class AsyncTest {
	@Test
	public void manualAddressIsAsked() throws Exception {
		// Port 0 lets the server pick any free port, and the returned URL carries it.
		String url = GameServer.start(0);
		System.setProperty("serverInfo.peek", "OK\nEND"); // no new moves
		Async carl = new Async("Schatzjaeger", "carl", "pw3", url + "/serverinfo/");
		assertEquals(0, carl.peekGame("g1").length);
		GameServer.stop();
	}

	@Test
	public void peekAnsweredWithOneLineFails() throws Exception {
		String url = GameServer.start(0);
		System.setProperty("serverInfo.peek", "ERROR - 404 No such game");
		Async carl = new Async("Schatzjaeger", "carl", "pw3", url + "/serverinfo/");
		// A one-line answer makes peekGame give null, unlike the empty array for OK followed by
		// END.
		assertNull(carl.peekGame("g1"));
		GameServer.stop();
	}
}
