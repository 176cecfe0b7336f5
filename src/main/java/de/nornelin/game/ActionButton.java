/*
 * A two-faced action button. One face is a pass image; the other holds a yes image on the left and
 * a no image on the right. On touch it sends board actions or cancels selections, depending on the
 * face and the board phase. Setters only record the wanted state (active, pass face, can send).
 * Each call to rundo then moves opacity, flip and send fade one step of 0.15 toward that state. So
 * rundo must be called repeatedly for changes to show.
 */
package de.nornelin.game;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MenuMaster;

import java.util.Vector;

public class ActionButton extends JavaView {
	/**
	 * alphaChange, sideChange and sendChange each run from 0 to 1. sideChange 0 means the pass
	 * face and 1 the select face.
	 */
	float alphaChange = 1;
	float sideChange = 1;
	float sendChange = 1;
	boolean passenMode = false;
	boolean active = true;
	boolean canSend = true;
	boolean flipping = false;
	boolean alphaChanging = false;
	boolean sendChanging = false;
	int sendPos;
	SchatzjaegerBoard board;

	ImageView passen;
	JavaView select;
	ImageView send;

	@Override
	public void addAnimation(NativAnimation anim) {
		// Animations are accepted only while the board reports them as active.
		if (board.isActive(anim))
			super.addAnimation(anim);
	}

	public ActionButton(SchatzjaegerBoard board) {
		super(new Rectangle(10, 10));
		this.board = board;
		setFrame(0, 0, (int) (480 * Factory.getResizeScale()), (int) (424 * Factory.getResizeScale()));
		passen = new ImageView("Button_passen.png");
		select = new JavaView(getFrame());
		send = new ImageView("Button_Auswahl_ja.png");
		select.addView(send);
		send.setIgnoreEvent(true);
		// The yes image sits left of the middle and the no image right of it, matching the left
		// and right touch halves in motionEvent.
		send.setCenter((int) ((getWidth() - send.getWidth()) / 2 + 10 * Factory.getResizeScale()), getHeight() / 2);
		ImageView vi = new ImageView("Button_Auswahl_nein.png");
		vi.setIgnoreEvent(true);
		select.addView(vi);
		vi.setCenter((int) ((getWidth() + vi.getWidth()) / 2 - 10 * Factory.getResizeScale()), getHeight() / 2);

		addView(passen);
		addView(select);

		// Children ignore events, so every touch reaches this view's motionEvent.
		passen.setIgnoreEvent(true);
		select.setIgnoreEvent(true);
		passen.setCenter(getWidth() / 2, getHeight() / 2);
		select.setCenter(getWidth() / 2, getHeight() / 2);

		// Starts on the select face, consistent with passenMode false and sideChange 1.
		passen.setVisibleState(false);
	}

	@Override
	public void motionEvent(GeneralMotionEvent event) {
		if (event.lastAction == GeneralMotionEvent.ACTION_DOWN) {
			MenuMaster.playSoundFX("sound/button.mp3");
			// The click sound has already played even when the touch is then ignored during a fade
			// or flip.
			if (!active || alphaChanging || flipping)
				return;
			if (passenMode) {
				board.sendAction(0, 0);
			} else {
				if (board.phase == 12) {
					// left half sends, right half cancels the selection
					if (event.lastX < getWidth() / 2) {
						board.sendAction(0, board.lilaSend);
					} else {
						// Cancelling in this phase clears every hand card's lila target, re-lays
						// out the hand and deactivates the button.
						if (board.selCard > -1 && event.lastX > getWidth() / 2) {
							for (Card c : board.handKartenView) {
								c.lilaTarget = -1;
							}
							board.layoutHand(board.iAmId);
							setActive(false);
						}
					}
				} else if (board.phase == 4
						|| board.phase == 3
						|| board.phase == 5
						|| board.phase == 6
						|| board.phase == 9) {
					if (board.selCard > -1 && event.lastX < getWidth() / 2) {
						if (canSend) {
							// A slot position is added as a single bit above the card index, e.g.
							// selCard 7 with sendPos 5 sends 7 + 32 = 39.
							if (sendPos > -1)
								board.sendAction(1, board.selCard + (1 << sendPos));
							else
								board.sendAction(1, board.selCard);
						}
					} else {
						// Cancelling deselects the card and re-lays out both the hand and the
						// first player's display.
						if (board.selCard > -1 && event.lastX > getWidth() / 2) {
							board.setSelCard(-1);
							board.layoutHand(board.iAmId);
							board.auslagen[0].layout();
						}
					}
				}
			}
		}
	}

	public void rundo() {
		if (!(flipping || alphaChanging)) {
			// A fade or flip already running is finished before a new target is considered.
			if (active && alphaChange < 1 || !active && alphaChange > 0)
				alphaChanging = true;
			// When the button is nearly invisible (alpha at most 0.1), the faces swap at once
			// instead of flipping visibly.
			if (!passenMode && sideChange < 1 || passenMode && sideChange > 0)
				if (alphaChange <= .1) {
					passen.setScaleX(1);
					select.setScaleX(1);
					passen.setVisibleState(passenMode);
					select.setVisibleState(!passenMode);
					sideChange = passenMode ? 0 : 1;
				} else
					flipping = true;
		}
		if (alphaChanging) {
			if (active) {
				if (alphaChanging)
					alphaChange = Math.min(1, alphaChange + .15f);
			} else {
				if (alphaChanging)
					alphaChange = Math.max(0, alphaChange - .15f);
			}
			// The fade stops once alpha reaches 0 or 1. From 0 it takes seven calls: 0.15 steps
			// reach 0.9, then the next is capped at 1.
			alphaChanging = alphaChange > 0 && alphaChange < 1;
			setAlpha(alphaChange);
		}
		if (flipping) {
			float old = sideChange;
			// On crossing 0.5 the faces swap visibility, and the incoming face starts from the
			// minimum width of 0.05.
			sideChange += passenMode ? -.15f : .15f;
			// swap the visible side when the flip passes its middle
			if (passenMode) {
				if (sideChange < .5 && old >= .5) {
					passen.setScaleX(.05);
					passen.setVisibleState(true);
					select.setVisibleState(false);
				}
				sideChange = Math.max(0, sideChange);
			} else {
				if (sideChange > .5 && old <= .5) {
					select.setScaleX(.05);
					passen.setVisibleState(false);
					select.setVisibleState(true);
				}
				sideChange = Math.min(1, sideChange);
			}
			// Horizontal squeeze mimics a card turning. E.g. sideChange 0.8 gives the select face
			// 0.6 and the pass face the floor of 0.05.
			passen.setScaleX(Math.max(.05, 2 * (.5 - sideChange)));
			select.setScaleX(Math.max(.05, 2 * (sideChange - .5)));
			flipping = sideChange > 0 && sideChange < 1;
			// The view turns a full circle over the flip, so both end states have the same angle.
			setRotate(360 * sideChange);
		}
		if (sendChanging) {
			if (canSend)
				sendChange = Math.min(1, sendChange + .15f);
			else
				sendChange = Math.max(0, sendChange - .15f);
			send.setAlpha(sendChange);
		}
		// Computed after the step, so a changed canSend starts fading the yes image on the
		// following call.
		sendChanging = canSend && sendChange < 1 || !canSend && sendChange > 0;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setCanSend(boolean canSend) {
		setCanSend(canSend, -1);
	}

	public void setCanSend(boolean canSend, int sendPos) {
		this.canSend = canSend;
		this.sendPos = sendPos;
		// With a slot given, highlighted cards in the first display dim to 0.6, except the one at
		// index sendPos - 4. E.g. sendPos 6 keeps card 2 opaque.
		if (sendPos > -1) {
			Vector<Card> auslageViews = board.auslagen[0].auslageViews;
			for (int i = 0; i < auslageViews.size(); i++) {
				Card c = auslageViews.get(i);
				if (c.highlighted)
					c.setAlpha(i == sendPos - 4 ? 1 : .6f);
			}
		}
	}

	public void setPassenMode(boolean passenMode) {
		this.passenMode = passenMode;
	}
}
