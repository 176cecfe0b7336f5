package de.nornelin.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.daltatra.schatzjaeger.Jobs;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Rectangle;
import de.nornelin.server.SchatzjaegerServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A touch on a hand card that the table has just taken away, in a local game against two bots. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class HeldCardTest {

	/**
	 * A special card dropped on the own display is played and taken off the table. A touch that still reaches it
	 * (its view is shown until the UI thread removes it) and lifts once the table is in phase 9 ends quietly, and the
	 * game goes on.
	 */
	@Test
	public void aTouchOnACardTheTableTookEndsQuietly() {
		Jobs.firstStart("Anna");
		SchatzjaegerServer server = LocalGameTest.startAgainstTwoBots();
		SchatzjaegerBoard board = null;
		Card card = null;
		int step = 0, round = 0;
		// Short-circuit keeps board unread until step 3. By then a tick has set it. The loop then
		// runs on until the round moves past the lift's round or the score sheet appears. 20000
		// ticks is the cap.
		for (int i = 0; i < 20000 && (step < 3 || board.round == round && board.wertungsView == null); i++) {
			Jobs.tick();
			board = server.getBoard();
			// Keeps trying each tick until a drop succeeds. Null means nothing was dragged.
			if (step == 0 && (card = dropSpecial(board)) != null) {
				step = 1;
			} else if (step == 1 && card.isDestroyed()) {
				card.touchEvent(1, 0, 0, 195, 490, GeneralMotionEvent.ACTION_DOWN);
				step = 2;
			} else if (step == 2 && board.phase == 9) {
				// The lift comes only once the table is in phase 9.
				card.touchEvent(1, 0, 0, 115, 390, GeneralMotionEvent.ACTION_UP);
				round = board.round;
				step = 3;
			} else if (board.lock == 0 && board.iAmId == 0 && board.dataBuffer.isEmpty())
				LocalGameTest.move(board);
		}
		assertEquals(3, step);
		// Proves the game went on after the lift.
		assertTrue(board.round > round || board.wertungsView != null);
	}

	/** Drags a playable special card of the hand onto the first card of the own display, or returns null. */
	static Card dropSpecial(SchatzjaegerBoard b) {
		// Drags only while the board takes input in phases 3 to 6, and only when the own display
		// has a first card to drop onto.
		if (b.lock != 0 || b.clickLock != 0 || !b.dataBuffer.isEmpty() || !b.actionButton.active || b.phase < 3 || b.phase > 6
				|| b.auslagen[0].auslageViews.isEmpty())
			return null;
		for (int h = 0; h < b.handKartenView.size(); h++) {
			Card c = b.handKartenView.get(h);
			// Bit h of playableAktionskarten marks hand card h as playable.
			if ((b.playableAktionskarten >> h & 1) == 1 && c.def[7] == 3 && c.def[6] != 1) {
				Rectangle f = c.getFrameFor(b), t = b.auslagen[0].auslageViews.get(0).getFrameFor(b);
				// Down on the card's centre, then move and up on the target's centre, so the drop
				// lands on the first display card.
				c.touchEvent(1, 0, 0, f.x + f.width / 2, f.y + f.height / 2, GeneralMotionEvent.ACTION_DOWN);
				c.touchEvent(1, 0, 0, t.x + t.width / 2, t.y + t.height / 2, GeneralMotionEvent.ACTION_MOVE);
				c.touchEvent(1, 0, 0, t.x + t.width / 2, t.y + t.height / 2, GeneralMotionEvent.ACTION_UP);
				return c;
			}
		}
		return null;
	}
}
