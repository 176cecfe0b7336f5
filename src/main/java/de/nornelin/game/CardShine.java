/*
 * Plays a ten-frame shine animation over a card. The colour comes from the card definition, and
 * the frames are loaded once per colour into a shared static cache. Touches go to the card while
 * it is alive. If the animation ends while a finger is down, destruction waits until release.
 */
package de.nornelin.game;

import de.nornelin.gen.AnimatedImage2;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.menu.MenuMaster;

public class CardShine extends AnimatedImage2 {
	public static final String[] prefixes = { "shine/blau_", "shine/gruen_", "shine/rot_", "shine/gold_" };
	/**
	 * Lazily filled per colour and shared by all instances.
	 */
	public static final Image[][] shines = new Image[4][];
	boolean shouldDestroy = false;
	boolean down = false;
	Card card;

	public CardShine(Card card) {
		this.card = card;
		// Defaults to gold (3). When def[7] is 1, the first positive value among def[1] to def[3]
		// selects blue, green or red.
		int t = 3;
		if (card.def != null && card.def[7] == 1) {
			if (card.def[1] > 0) {
				t = 0;
			} else if (card.def[2] > 0) {
				t = 1;
			} else if (card.def[3] > 0) {
				t = 2;
			}
		}
		if (shines[t] == null) {
			shines[t] = new Image[10];
			for (int i = 0; i < 10; i++) {
				shines[t][i] = MenuMaster.getImageLocal(prefixes[t] + i + ".png", Card.largeScale);
			}
		}
		for (int i = 0; i < 10; i++) {
			addFrame(shines[t][i], 40);
		}

	}

	@Override
	public void destroy() {
		super.destroy();
		if (card != null) {
			card.repaint();
			if (!card.down) {
				card = null;
			}
		}
	}

	@Override
	public void animationFinished() {
		if (down) {
			shouldDestroy = true;
		} else {
			destroy();
		}
	}

	@Override
	public void motionEvent(GeneralMotionEvent ev) {
		if (ev.lastAction == GeneralMotionEvent.ACTION_DOWN) {
			down = true;
		}
		// Once the card is destroyed, the reference is dropped on release so later events stop
		// reaching it.
		if (card != null) {
			if (card.isDestroyed()) {
				if (ev.lastAction == GeneralMotionEvent.ACTION_UP || ev.lastAction == GeneralMotionEvent.ACTION_CANCEL) {
					card = null;
				}
			} else {
				card.motionEvent(ev);// entweder wir da oder die Karte
			}
		}
		if (ev.lastAction == GeneralMotionEvent.ACTION_UP || ev.lastAction == GeneralMotionEvent.ACTION_CANCEL) {
			down = false;
			if (shouldDestroy) {
				destroy();
			}
		}
	}
}
