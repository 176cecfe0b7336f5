package de.nornelin.server;

import static org.junit.Assert.assertEquals;

import de.daltatra.schatzjaeger.Jobs;
import de.nornelin.menu.GameInf;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The network host gathers the games of this device and of a peer onto the six seats. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PeerHostTest {
	@Test
	public void peerFindsAllSeatsTaken() {
		Jobs.firstStart("Anna");
		Jobs.ownLoop();
		// Six players, as many as there are seats, so the peer's single player can only be turned
		// away.
		MUser[] here = new MUser[6];
		for (int i = 0; i < here.length; i++) {
			here[i] = new MUser();
			here[i].name = "P" + i;
		}
		MenuData.spiel.setPlayer(here);
		GameInf local = new GameInf(), remote = new GameInf();
		local.local = true;
		remote.peerID = "peer";
		remote.spieler[0] = new MUser();
		remote.spieler[0].name = "Remote";
		Hashtable<String, GameInf> games = new Hashtable<String, GameInf>();
		games.put("local", local);
		games.put("peer", remote);
		MenuMaster.server.goPeerServer(games);
		assertEquals(6, MenuMaster.server.player.size()); // the six players of this device; the peer's finds no seat
	}
}
