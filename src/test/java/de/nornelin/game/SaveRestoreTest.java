package de.nornelin.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.daltatra.schatzjaeger.Jobs;
import de.nornelin.menu.DialogView;
import de.nornelin.menu.LocalPage;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.StartPage;
import de.nornelin.menu.sub.LocalA;
import de.nornelin.nativ.Nativ;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A local game against a bot is left through back and the leave dialog, then continued with the
 * local page's restore button; then the activity is re-created from its saved state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class SaveRestoreTest {
	static String game() {
		SchatzjaegerInformer g = (SchatzjaegerInformer) MenuMaster.server.localGame;
		// Round, phase, display and seat 0's pile together tell a save from a fresh game.
		return g.round + " " + g.phase + " " + Arrays.deepToString(g.auslage) + " " + Arrays.toString(g.schupfKarten[0].getArray());
	}

	/** The table on the game page shows round 1 of a two-player game. */
	static void tableShowsGame() {
		Jobs.until(() -> MenuMaster.curPage == 2);
		SchatzjaegerBoard b = (SchatzjaegerBoard) MenuMaster.server.localBoard;
		// Waits for round 1, phase 1 of a two-player game.
		Jobs.until(() -> b.anzSpieler == 2 && b.round == 1 && b.phase == 1);
	}

	@Test
	public void leaveAndContinueLocalGame() {
		Jobs.firstStart("Anna");
		Jobs.go(() -> ((StartPage) MenuMaster.backGrounds[0]).action(0), 1);
		Jobs.go(() -> ((StartPage) MenuMaster.backGrounds[1]).action(5), 3);
		LocalA l = (LocalA) ((LocalPage) MenuMaster.backGrounds[3]).menus[0];
		l.selecter[1].action(1);
		l.selecter[1].action(10);
		l.subSelecter[0].action(10);
		Jobs.go(() -> l.action(1), 2);
		tableShowsGame();
		String before = game();

		// back first puts away the tutor's hints, if shown, then asks whether to leave the game
		Jobs.until(() -> {
			if (MenuMaster.modalDialog == null)
				MenuMaster.backGrounds[2].back();
			return MenuMaster.modalDialog != null;
		});
		DialogView d = (DialogView) MenuMaster.modalDialog;
		// Dialog 8 is the leave dialog; action 0 leaves.
		assertEquals(8, d.getId());
		Jobs.go(() -> d.action(0), 3);
		// Leaving saves the game to the localGame file and gives the local page its restore
		// button.
		assertTrue(Nativ.fileExists("localGame"));
		assertEquals(LocalPage.START_MODE_TWO_BUTTONS, LocalPage.startMode);
		Jobs.go(() -> l.action(l.start2_restore.action), 2);
		tableShowsGame();
		// The restored game equals the one left.
		assertEquals(before, game());

		// A re-created activity must bring the same game back from its saved state.
		Jobs.recreate();
		tableShowsGame();
		assertEquals(before, game());
	}
}
