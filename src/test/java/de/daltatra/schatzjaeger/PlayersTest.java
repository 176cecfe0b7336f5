package de.daltatra.schatzjaeger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.nornelin.gen.JavaView;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.OnlinePage;
import de.nornelin.menu.PlayersView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Players and friends on the online page against the stand-in server: the search box filters as typed, Anna adds Bob as a friend and removes him again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayersTest {
	@Test
	public void addsAndRemovesAFriend() throws Exception {
		OnlineTest.toOnlineLogin();
		OnlineTest.login("anna", "pw1");
		OnlineTest.until(() -> MenuMaster.bswWeb.isLoggedIn());
		PlayersView players = ((OnlinePage) MenuMaster.backGrounds[4]).players;
		assertEquals("bob", players.getNameAt(0)); // the available players
		JavaView bobsRow = players.childs.get(0).childs.get(0).childs.get(0);
		OnlineTest.type(OnlineTest.root, "PlaceholderSearch", "zz"); // the search box, found by its placeholder, filters as typed
		// "zz" hides Bob's row. A row counts as hidden once its vertical scale is under 0.1.
		OnlineTest.until(() -> bobsRow.getScaleY() < 0.1);
		OnlineTest.type(OnlineTest.root, "PlaceholderSearch", "");
		// With an empty filter, the row's scales are even again.
		OnlineTest.until(() -> bobsRow.getScaleY() == bobsRow.getScaleX());
		// The row index sits from bit 4 up and the button in the low 4 bits. Row 2's "+" would be
		// 2 << 4 | 3 = 35.
		players.action(0 << 4 | 3); // "+" of the first row
		players.action(1); // the friends
		assertEquals("bob", players.getNameAt(0));
		players.action(0 << 4 | 4); // "-" of the first row
		players.action(1);
		// null means the friends list has no first row.
		assertNull(players.getNameAt(0));
	}
}
