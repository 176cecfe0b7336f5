package de.nornelin.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.daltatra.schatzjaeger.Jobs;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.IntVector;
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
		boolean tapped = false;
		// board is null only before the first tick, so the condition must check it before
		// wertungsView.
		for (int i = 0; i < 20000 && (board == null || board.wertungsView == null); i++) {
			Jobs.tick();
			board = server.getBoard();
			// setChildPhase(3) below opens the place. Tapping only outside phase 3 lets the
			// assertion show the tap set it back to the board's phase.
			if (!tapped && board.lock == 0 && board.phase != 3 && board.orte[0].maxCard != null) {
				// a tap on an open place beside its cards closes the place again
				Ort o = board.orte[0];
				board.setChildPhase(3);
				// One pixel right of the top card's scaled right edge, so the tap hits the place
				// beside its cards.
				int x = o.maxCard.getCenter().x + (int)(o.maxCard.getWidth() * o.maxCard.getScaleX() / 2) + 1;
				GeneralMotionEvent tap = new GeneralMotionEvent();
				// Local x and half height, then the same x mapped through the place's scale around
				// its centre.
				tap.event(0, x, o.getHeight() / 2, (int)(o.getCenter().x - (o.getWidth() / 2 - x) * o.getScaleX()), o.getCenter().y, GeneralMotionEvent.ACTION_DOWN, 0);
				o.shine.motionEvent(tap);
				assertEquals(board.phase, o.phase);
				tapped = true;
			}
			// The player moves only when nothing is locked or buffered, so no move races a pending
			// one.
			if (board.lock == 0 && board.iAmId == 0 && board.dataBuffer.isEmpty())
				move(board);
		}
		assertEquals(1, anna.getAnzSpiele());
		// The loop ends on the score sheet after five rounds.
		assertEquals(5, board.round);
		assertTrue(tapped);

		// a card turned face down while it grows ends at the size it grows to
		Card card = board.createCard(0);
		board.addView(card);
		card.setFlipTo(null, 0, 2.0);
		// Thirty animation steps leave the flip time to finish growing.
		for (int i = 0; i < 30; i++)
			Card.rundo();
		assertEquals(2.0, card.getScaleY(), 1e-9);

		// a purple treasure's free places follow it, and a treasure given away takes its card along
		PlayerView pv = board.playerViews[0];
		for (Card c : board.lilaViews[0])
			c.destroy();
		board.lilaViews[0].clear();
		pv.setSchaetze(new IntVector(new int[] { 0, 1, 48 }, 5));
		assertEquals(Card.SCHATZ, board.lilaViews[0].get(0).type);
		pv.setSchaetze(new IntVector(new int[] { 0, 48 }, 5));
		assertEquals(1, pv.cardViews.size());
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
		// From here the test makes the ticks itself.
		Jobs.ownLoop();
		return (SchatzjaegerServer)MenuMaster.server;
	}

	/** Does what the player does on the table: keeps the first draft card, plays the first playable card, else passes. */
	static void move(SchatzjaegerBoard b) {
		GeneralMotionEvent press = new GeneralMotionEvent();
		press.lastAction = GeneralMotionEvent.ACTION_DOWN;
		// A draft card is kept only while the draft status is below 2 and the pile has cards.
		if ((b.phase == 1) && b.draftStatus[0] < 2 && !b.schupfKartenViews[0].isEmpty()) {
			b.setSelCard(0);
			b.action(100);
		} else if (b.actionButton.active) {
			b.setSelCard(-1);
			// Stops at the first playable card the button can send. Any selection it can't send is
			// dropped, so with none left the press passes.
			for (int i = 0; b.phase >= 3 && b.phase <= 6 && i < b.handKartenView.size() && b.selCard < 0; i++)
				if ((b.playableAktionskarten >> i & 1) == 1) {
					b.setSelCard(i);
					if (!b.actionButton.canSend)
						b.setSelCard(-1);
				}
			// The button reads lastAction; a press is a down.
			b.actionButton.motionEvent(press);
		}
	}
}
