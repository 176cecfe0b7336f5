package de.nornelin.game;

import static org.junit.Assert.assertEquals;

import de.daltatra.schatzjaeger.Jobs;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.SJConfig;
import de.nornelin.menu.SchatzjaegerBackgroundView;
import de.nornelin.menu.SchatzjaegerMUser;
import de.nornelin.menu.sub.LocalA;
import de.nornelin.server.SchatzjaegerServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A local game of the player against two bots, from the menu to the score sheet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class LocalGameTest {

	@Test
	public void playsAGameAgainstTwoBotsToTheEnd() {
		Jobs.firstStart("Anna");
		SchatzjaegerMUser anna = (SchatzjaegerMUser)MUser.user.get(SJConfig.get().activeId);
		assertEquals("Anna", anna.name);

		SchatzjaegerServer server = startAgainstTwoBots();
		SchatzjaegerBoard board = null;
		for (int i = 0; i < 20000 && (board == null || board.wertungsView == null); i++) {
			Jobs.tick();
			board = server.getBoard();
			if (board.lock == 0 && board.iAmId == 0 && board.dataBuffer.isEmpty())
				move(board);
		}
		assertEquals(1, anna.getAnzSpiele());
		assertEquals(5, board.round);
	}

	/** The Local page, the two bots seated, Start; the test then makes the game-loop ticks. */
	static SchatzjaegerServer startAgainstTwoBots() {
		Jobs.go(() -> MenuMaster.setPage(3), 3);
		LocalA local = null;
		for (Object m : ((SchatzjaegerBackgroundView)MenuMaster.backGrounds[3]).menus)
			if (m instanceof LocalA)
				local = (LocalA)m;
		for (int seat = 1; seat < 3; seat++)
			for (MUser u : MUser.user)
				if (u.bot == seat - 1) {
					local.selecter[seat].setUser((SchatzjaegerMUser)u);
					local.selecter[seat].setState(2);
				}
		local.action(1);
		Jobs.ownLoop();
		return (SchatzjaegerServer)MenuMaster.server;
	}

	/** Does what the player does on the table: keeps the first draft card, plays the first playable card, else passes. */
	static void move(SchatzjaegerBoard b) {
		GeneralMotionEvent press = new GeneralMotionEvent();
		press.lastAction = GeneralMotionEvent.ACTION_DOWN;
		if ((b.phase == 1) && b.draftStatus[0] < 2 && !b.schupfKartenViews[0].isEmpty()) {
			b.setSelCard(0);
			b.action(100);
		} else if (b.actionButton.active) {
			b.setSelCard(-1);
			for (int i = 0; b.phase >= 3 && b.phase <= 6 && i < b.handKartenView.size() && b.selCard < 0; i++)
				if ((b.playableAktionskarten >> i & 1) == 1) {
					b.setSelCard(i);
					if (!b.actionButton.canSend)
						b.setSelCard(-1);
				}
			b.actionButton.motionEvent(press);
		}
	}
}
