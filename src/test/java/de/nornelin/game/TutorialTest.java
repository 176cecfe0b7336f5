package de.nornelin.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import de.daltatra.schatzjaeger.Jobs;
import de.daltatra.schatzjaeger.Start;
import de.nornelin.menu.DialogView;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.StartPage;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The tutorial from the first start to the menu: the learner reads every text and makes the moves
 * the texts ask for through the tutorial board's own action path; seats 1 and 2 are left to Tutor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TutorialTest {
	/** The learner's moves as Tutor asks for them: step, phase, action, value. */
	static final int[][] MOVES = { { 28, 1, 1, 0 }, { 32, 1, 1, 4 }, { 33, 1, 1, 4 }, { 34, 1, 1, 1 }, { 35, 1, 1, 0 }, { 36, 1, 1, 0 },
			{ 37, 1, 1, 0 }, { 38, 1, 1, 0 }, { 39, 1, 1, 0 }, { 23, 3, 1, 2 }, { 52, 4, 0, 0 }, { 55, 4, 0, 0 }, { 57, 5, 1, 2 },
			{ 60, 6, 1, 2 }, { 72, 9, 1, 1 } };

	/** Ticks until c holds, tapping each tutor text away once it is shown; fails when the script stops. */
	static void until(String what, BooleanSupplier c) {
		for (int i = 0; !c.getAsBoolean(); i++) {
			// After 1500 iterations the script counts as stopped. The message names the step and
			// text it stuck on.
			assertTrue("tutorial stopped before " + what + " at step " + Tutor.step + " text " + Tutor.curId, i < 1500);
			if (!Tutor.hidden && Tutor.curId > -1) {
				int id = Tutor.curId;
				// Ticks until that text is gone or another is shown, at most 100 ticks, so each
				// text is tapped only once.
				Tutor.next();
				for (int j = 0; j < 100 && !Tutor.hidden && Tutor.curId == id; j++)
					Jobs.tick();
			} else
				Jobs.tick();
		}
	}

	@Test
	public void tutorialRunsFromTheMenuToTheEndAndBack() {
		Start.launch();
		Jobs.ownLoop();
		until("the profile dialog", () -> MenuMaster.initDone && MenuMaster.modalDialog instanceof DialogView);
		// Types the name into the profile dialog, then confirms.
		Jobs.type("Anna");
		((DialogView) MenuMaster.modalDialog).action(0);
		until("the start page", () -> Tutor.hidden && MenuMaster.modalDialog == null && MenuMaster.blockSetPage == 0);
		((StartPage) MenuMaster.backGrounds[0]).action(0);
		until("the play page", () -> MenuMaster.curPage == 1 && Tutor.hidden && MenuMaster.blockSetPage == 0);
		((StartPage) MenuMaster.backGrounds[1]).action(6);
		until("the tutorial board", () -> SchatzjaegerBoard.getTutorialBoard() != null);
		SchatzjaegerTutorialBoard b = SchatzjaegerBoard.getTutorialBoard();
		for (int[] m : MOVES) {
			// Acts only when the tutor expects this step and phase and nothing is pending. In the
			// draft, seat 0 must not have kept a card yet; later, it must be seat 0's turn.
			until("move " + m[2] + "," + m[3] + " at step " + m[0], () -> Tutor.hidden && Tutor.step == m[0] && b.phase == m[1] && b.lock == 0
					&& b.dataBuffer.isEmpty() && (m[1] == 1 ? b.draftStatus[0] == 0 : b.currentPlayer == 0 && !b.done[0]));
			// No hand card may stay hidden while the learner has to move.
			for (Card c : b.handKartenView)
				assertTrue("a hand card is hidden at step " + m[0], c.isVisible());
			// Goes through the board's own action path, as a tap would.
			b.sendAction(m[2], m[3]);
		}
		// Step 101 back on the play page ends the tutorial.
		until("the menu", () -> MenuMaster.curPage == 1 && Tutor.step == 101);
		assertEquals(2, b.round);
		// Fails on any error logged during the whole run.
		for (ShadowLog.LogItem l : ShadowLog.getLogs())
			assertTrue(l.msg + " " + l.throwable, l.type < Log.ERROR);
	}
}
