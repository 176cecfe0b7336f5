/*
 * A player's card display on the board: a points image followed by a card area, large for the
 * active player and small for the others. setAuslage syncs card views with an array of card codes
 * and lays out again when cards appear, vanish or are attachments. layout sizes the frame from the
 * board and places cards in slots. setPhase then slides the panel on or off screen for the current
 * board phase. Images are static and shared by all instances. targetCenter records where the panel
 * is headed, so setPhase animates only when that changes.
 */
package de.nornelin.game;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.IntVector;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

import java.util.Vector;

public class Auslage extends JavaView {
	/**
	 * Index 0 holds the large images for the active display and index 1 the small ones. The first
	 * constructed instance loads them.
	 */
	static Image[] imgAuslage;
	static Image[] imgPunkte;
	/**
	 * Width-to-height ratio of points plus display image. E.g. widths 100 and 400 at height 100
	 * give 5.0. layout uses it to derive frame width from height.
	 */
	static double[] w2h;
	boolean active;
	SchatzjaegerBoard board;
	int id;
	Vector<Card> auslageViews;
	IntVector auslage;
	int kampfWert = 0;
	/**
	 * -1 means no role preview card is shown.
	 */
	int rollenWert = -1;
	Card target;
	int cy;
	/**
	 * Cached by layout, so slot pos is centered at cardX + cardOff * pos, cardY.
	 */
	int cardX, cardY, cardOff;
	int phase = 0;

	public Auslage(SchatzjaegerBoard board, int id, boolean active) {
		super(new Rectangle(10, 10));
		this.board = board;
		this.id = id;
		this.active = active;
		auslageViews = new Vector<Card>();
		auslage = new IntVector();
		if (imgPunkte == null) {
			imgPunkte = new Image[2];
			imgAuslage = new Image[2];
			w2h = new double[2];
			for (int i = 0; i < 2; i++) {
				String s = i == 0 ? "gross" : "klein";
				imgPunkte[i] = MenuMaster.getImageLocal("Punkte_" + s + ".png");
				imgAuslage[i] = MenuMaster.getImageLocal("Kartenauslage_" + s + ".png");
				w2h[i] = (imgPunkte[i].getImgWidth() + imgAuslage[i].getImgWidth()) / (double) imgPunkte[i].getImgHeight();
			}
		}
	}

	/**
	 * Last center the panel was set to or animated toward. setPhase compares against it to avoid
	 * restarting the same move.
	 */
	JvPoint targetCenter = new JvPoint();

	@Override
	public void addAnimation(NativAnimation anim) {
		// The destination is recorded before the board check, so it updates even when the
		// animation is not added.
		if (anim.view == this && anim.isCenterChangeing())
			targetCenter = anim.getCenter();
		if (board.isActive(anim))
			super.addAnimation(anim);
	}

	@Override
	public void addView(JavaView newView) {
		super.addView(newView);
	}

	@Override
	public void draw(Object g) {
		int idx = active ? 0 : 1;

		// Both images are scaled to the view height and drawn side by side, the card area right
		// after the points area.
		double scale = getHeight() / (double) imgPunkte[idx].getImgHeight();

		Nativ.drawImage(g, imgPunkte[idx], 0, 0, (int) (imgPunkte[idx].getImgWidth() * scale),
				(int) (imgPunkte[idx].getImgHeight() * scale));
		Nativ.drawImage(g, imgAuslage[idx], (int) (imgPunkte[idx].getImgWidth() * scale), 0,
				(int) (imgAuslage[idx].getImgWidth() * scale), (int) (imgAuslage[idx].getImgHeight() * scale));

		if (!board.dontDrawKampfWert) {
			switch (board.phase) {
				case 3:
				case 4:
				case 5:
				case 7:
				case 8:
					BaseBoard.drawBorderedString(g, "AlegreyaSans-ExtraBold", getHeight() / 2, String.valueOf(kampfWert), 0, (int) (getHeight() * .11), (int) (imgPunkte[idx].getImgWidth() * scale), getHeight() / 2, 1, 0, 0xffffff);
					break;
			}
		}

		// Children are drawn last so cards appear over the background images.
		super.draw(g);
	}

	public JvPoint getCardCenter(int pos) {
        if(this==board.auslagen[0])
            Nativ.d("pos: "+pos+" anz: "+-1+" -> "+new JvPoint(cardX + cardOff * pos, cardY));
		// Valid only after layout has run with at least one card, since the cached slot values are
		// set there.
		return new JvPoint(cardX + cardOff * pos, cardY);
	}

	/**
	 * Recomputes the slot position for a row of anz cards from the board's sample card, without
	 * relying on a prior layout. anz must be positive because of the integer division below.
	 */
	public JvPoint getCardCenter(int pos, int anz) {
		int idx = active ? 0 : 1;
		double cardScale = .8 * getHeight() / (double) board.dummyCard.getHeight();
		double scale = getHeight() / (double) imgPunkte[idx].getImgHeight();
		int d = getHeight() / 5;
		int x = (int) (imgPunkte[idx].getImgWidth() * scale + d);
		int x2 = board.fieldRect.x * 2 + board.fieldRect.width;

		int cw = (int) (1.1 * board.dummyCard.getWidth() * cardScale / 2);
		// Active displays use the card-area width minus margins. Others take the smaller of their
		// own free width and the board space right of the field, less the reserved PlayerView
		// width.
		int lenge = (int) (active ? imgAuslage[idx].getImgWidth() * scale - 2 * d - cw : Math.min(getWidth() - x - d, board.getWidth() - x2 - 551 * PlayerView.innerScale - x - d));
		x += cw;

		// The step per slot is capped at 2 * cw, so few cards spread evenly and many are squeezed.
		// E.g. cw 50, lenge 400: ten cards step 40, three step 100.
		x += Math.min(2 * cw, lenge / anz) * pos;
        if(this==board.auslagen[0])
            Nativ.d("pos: "+pos+" anz: "+anz+" -> "+new JvPoint(x, getHeight() / 2));
		return new JvPoint(x, getHeight() / 2);
	}

	@Override
	public void layout() {

		Rectangle fr = board.fieldRect;
		if (!active) {
			// Inactive displays stack in rows of a fifth of the board height, ordered by how many
			// inactive displays precede this one. E.g. height 1000 and one before gives cy = 200 +
			// 89 = 289.
			double rowHeight = board.getHeight() / 5;
			int h = board.getHeight() / 7;
			int cnt = 0;
			for (Auslage a : board.auslagen) {
				if (a == this)
					break;
				if (!a.active)
					cnt++;
			}
			cy = (int) (cnt * rowHeight + 170 * rowHeight / 382);
			// The frame is reset only when its size actually changes.
			if ((int) (h * w2h[1]) != getWidth() || h != getHeight())
				setFrame(getX(), getY(), (int) (h * w2h[1]), h);
		} else {
			int h = board.getHeight() / 5;
			// The height shrinks when the panel would not fit the field width. E.g. field width
			// 1200, w2h 5 and height 300 give h = 200.
			if (h * w2h[0] > board.fieldRect.width - h)
				h = (int) (board.fieldRect.width / (1 + w2h[0]));
			cy = fr.y + fr.height - h / 2;
			if ((int) (h * w2h[0]) != getWidth() || h != getHeight())
				setFrame(getX(), getY(), (int) (h * w2h[0]), h);
		}
		if (auslageViews != null && !auslageViews.isEmpty()) {
			int idx = active ? 0 : 1;
			// Cards fill 80 percent of the panel height.
			double cardScale = .8 * getHeight() / (double) auslageViews.get(0).getHeight();
			double scale = getHeight() / (double) imgPunkte[idx].getImgHeight();
			int d = getHeight() / 5;
			cardX = (int) (imgPunkte[idx].getImgWidth() * scale + d);
			int x2 = board.fieldRect.x * 2 + board.fieldRect.width;

			int cw = (int) (1.1 * auslageViews.get(0).getWidth() * cardScale / 2);
			int lenge = (int) (active ? imgAuslage[idx].getImgWidth() * scale - 2 * d - cw : Math.min(getWidth() - cardX - d, board.getWidth() - x2 - 551 * PlayerView.innerScale - cardX - d));
			cardX += cw;
			cardY = getHeight() / 2;
			cardOff = Math.min(2 * cw, lenge / auslageViews.size());
			int freeSlot = 0;
			for (int i = 0; i < auslageViews.size(); i++) {
				// p: slot of the card this one is attached to, -1 if it gets its own slot
				int p = -1;
				if (board.phase >= 3 && board.phase <= 5) {
					int ct = 0x3ff;
					if (i < auslage.size()) {
						// card 54 keeps its target slot in the bits above 0x3ff
						if ((auslage.elementAt(i) & ct) == 54) {
							// Card 54 attaches to the slot of the lowest flag bit above 0x3ff.
							// E.g. 54 + 4096 sets bit 2 and gives p = 2.
							for (int j = 0; j < 20; j++) {
								if ((auslage.elementAt(i) & 1024 << j) > 0) {
									p = j;
									break;
								}
							}
						}
					} else if (i < auslageViews.size()) {
						Card view = auslageViews.get(i);
						if (view.def[7] == 3 && view.def[6] == 1 && view.target > -1)
							p = view.target;
					}
				}
				Card card = auslageViews.get(i);
				if (p > -1) {
					// An attached card sits at the bottom of slot p, and the card at index p moves
					// to the top, so both stay visible stacked.
					JvPoint center = getCardCenter(p);
					center.y = (int) (getHeight() - card.getHeight() * cardScale / 2);
					card.setCenter(center);
					center.y = (int) (card.getHeight() * cardScale / 2);
					auslageViews.get(p).setCenter(center);
					card.setZ(p);
				} else {
					card.setCenter(getCardCenter(freeSlot));
					card.setZ(i);
					// freeSlot counts only free slots, so attached cards do not use up a position.
					freeSlot++;
				}
				card.setScale(cardScale);
			}
		}
		repaint();
		// Re-applies the phase so the panel position uses the freshly computed cy.
		setPhase(phase);
	}

	@Override
	public void motionEvent(GeneralMotionEvent event) {
		super.motionEvent(event);
		if (event.lastAction == GeneralMotionEvent.ACTION_DOWN)
			board.closeOpenable();
	}

	/**
	 * Existing views are reused by index and get the new definition. Missing ones are created.
	 * Surplus views are dropped only while phase is below 8. Layout runs only when views changed
	 * or an attachment-type card is involved, since only those move positions.
	 */
	public void setAuslage(int[] auslage) {
		boolean layoutAfter = false;
		for (int i = 0; i < auslage.length; i++) {
			int c = auslage[i] & 0x3ff;
			if (auslageViews.size() <= i) {
				Card card = board.createCard(c, Card.KARTE);
				auslageViews.add(card);
				addView(card);
				layoutAfter = true;
				Nativ.d("Added view");
			} else {
				Card card = auslageViews.get(i);
				byte[] def = SchatzjaegerBoard.getKartenDef(c);
				if (def[7] == 3 && def[6] == 1 || card.def[7] == 3 && card.def[6] == 1)
					layoutAfter = true;
				card.setDef(def);
				card.setHighlighted(false);
				// A faded card is brought back to full opacity over 6 animation steps.
				if (card.getAlpha() < 1) {
					NativAnimation anim = new NativAnimation(card);
					anim.setAlpha(1);
					anim.setDuration(6);
					card.addAnimation(anim);
				}
			}
		}
		while (auslageViews.size() > auslage.length && phase < 8) {
			auslageViews.remove(auslageViews.size() - 1).removeView(null);
			layoutAfter = true;
		}
		this.auslage = new IntVector(auslage, 5);
		if (layoutAfter) {
			layout();
		}
	}

	@Override
	public void setCenter(JvPoint targetCenter) {
		this.targetCenter = targetCenter;
		super.setCenter(targetCenter);
	}

	public void setKampfWert(int kw) {
		if (kw != kampfWert) {
			kampfWert = kw;
			repaint();
		}
	}

	public void setPhase(int phase) {
		this.phase = phase;
		int p = 0;
		// The position depends on the board's phase, not the stored parameter. Active displays go
		// just right of the field's left edge, others right of the field.
		switch (board.phase) {
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 11:
				// In phase 11 the inactive display whose id matches the goblin hunter target stays
				// hidden.
				if (!(board.phase == 11 && board.goblinJaegerTarget == id) || active)
					p = active ? board.fieldRect.x + getWidth() / 2 : board.fieldRect.x * 2 + board.fieldRect.width + getWidth() / 2;
				break;
		}
		// off screen when not shown in this phase
		if (p == 0 || id >= board.anzSpieler)
			p = active ? -getWidth() / 2 : board.getWidth() + getWidth() / 2;
		JvPoint c = new JvPoint(p, cy);
		if (!targetCenter.equals(c)) {
			// The panel slides over 8 steps, except in phase 0 or after a player order change,
			// where it jumps.
			if (board.phase != 0 && !board.playerOrderChanged) {
				NativAnimation control = new NativAnimation(this);
				control.setCenter(c);
				control.setDuration(8);
				control.setCurve(NativAnimation.CURVE_EASE_IN_OUT);
				control.setType(NativAnimation.TYPE_MIXANIM);
				addAnimation(control);
			} else
				setCenter(c);
		}
		// A role preview survives only while the stored phase is 9.
		if (target != null && phase != 9) {
			target.removeView(null);
			target = null;
		}
	}

	public void setRollenWert(Card card, int rwert) {
		// rwert keeps the shown value in its low 10 bits and a highlight flag per card from bit 10
		// up. E.g. 3 + 2048 shows "+3" and highlights card 1 in phase 9.
		if (rollenWert != rwert) {
			// The old preview is removed only when the value changes, as only then a new one is made.
			if (target != null)
				target.removeView(null);
			rollenWert = rwert;
			if (rollenWert > -1 && card != null) {
				target = card.clone(board, false);
				target.sourceCard = card;
				target.removeView(null);
				target.setHighlighted(true);
				double scale = getHeight() / (double) target.getHeight();
				target.setScale(scale);
				// The preview fills the panel height and is aligned to the left edge, over the
				// points area.
				target.setCenter((int) (target.getWidth() * scale / 2), getHeight() / 2);
				int val = rwert & 0x3ff;
				target.setValue((val > 0 ? "+" : "") + val);
				addView(target);
			}
			for (int i = 0; i < auslageViews.size(); i++) {
				Card c = auslageViews.get(i);
				if (board.phase == 9 && rwert > -1 && (rwert >> i + 10 & 1) == 1)
					c.setHighlighted(true);
				else
					c.setHighlighted(false);
			}
		}
	}

	/**
	 * Maps a point inside this panel to parent coordinates using its center and scale. E.g. center
	 * x 500, width 200, scaleX 0.5 maps x 0 to 450.
	 */
	public JvPoint translateInnerToOuter(JvPoint p) {
		JvPoint c2 = getCenter();
		int x2 = (int) (c2.x - (getWidth() / 2 - p.x) * getScaleX());
		int y2 = (int) (c2.y - (getHeight() / 2 - p.y) * getScaleY());
		return new JvPoint(x2, y2);
	}
}
