/*
 * Shows one player's seat as a full-width strip: avatar, background, money, treasure points,
 * goblin count and scroll count, plus the player's treasure cards. The strip slides sideways
 * between a resting position and an opened position that shows the cards. The board pushes state
 * in through setGeld, setGoblins, setSchaetze, setUser and setPhase, then calls layout. A touch
 * either drags the strip or, on a short tap, asks the board to open or close it. The shared images
 * and innerScale are loaded by the first constructor. co() depends on innerScale, so it returns 0
 * until a PlayerView has been built.
 */
package de.nornelin.game;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.IntVector;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.OnlinePage;
import de.nornelin.menu.SJConfig;
import de.nornelin.menu.SchatzjaegerMUser;
import de.nornelin.menu.sub.NameView;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Server;

import java.util.Vector;

public class PlayerView extends JavaView implements Openable {
	static final int SCHATZPUNKTE_COLOR = 0xffffff;
	/**
	 * bgs holds three images per seat id (left, right, stretch column) at index id*3+0..2, which
	 * gives 18 slots for ids 0 to 5. fgs holds the shared left, right and stretch foregrounds.
	 */
	static Image[] bgs, fgs;
	/**
	 * Cleared by the first constructor, so the static images and innerScale are loaded only once
	 * for all instances.
	 */
	static boolean init = true;
	int id;
	boolean active;
	SchatzjaegerBoard board;
	/**
	 * Request to animate back to getPos(), consumed by checkPos(); set on phase changes and after
	 * a drag ends.
	 */
	boolean checkPos = false;
	int geld = 0;
	IntVector goblins = new IntVector();
	IntVector schaetze = new IntVector();

	/**
	 * Cached goblin count, compared in setGoblins so the container is repainted only when the
	 * count changes.
	 */
	int goblinsAnz = 0;
	Vector<Card> cardViews = new Vector<Card>();
	AvatarBg avatarBg;
	AvatarContainer avatarContainer;
	NameView name;
	/**
	 * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; while set, checkPos() does nothing
	 * so a finger drag is not fought by an animation.
	 */
	boolean isTap = false;
	JvPoint startDrag = new JvPoint();
	/**
	 * dragStartX holds the previous touch x, so each ACTION_MOVE shifts by the step since the last
	 * event. phase is the value last passed to setPhase.
	 */
	int dragStartX, phase;
	/**
	 * cy is the vertical center computed by layout() and reused by getPos() and by dragging, which
	 * keeps the strip on one row.
	 */
	int schatzPunkte, schriftrollen, cy;
	static double innerScale;
	SchatzjaegerMUser user;

	public PlayerView(SchatzjaegerBoard board, int id, boolean active) {
		super(new Rectangle(10, 10));
		this.board = board;
		this.id = id;
		this.active = active;
		if (init) {
			init = false;
			initPlayerView();
		}
		// Child z order puts the background at 1, avatar and cards at 2 and the name on top at 3.
		// The strip itself rests at 10 and is raised to 100 while moving.
		setZ(10);
		avatarBg = new AvatarBg();
		avatarBg.setZ(1);
		addView(avatarBg);
		avatarContainer = new AvatarContainer();
		avatarContainer.setZ(2);
		addView(avatarContainer);
		name = new NameView();
		name.setZ(3);
		addView(name);
	}

	// Rechnet Layout-Koordinaten (Basis 382 px Spielerhoehe) auf Bildschirmgroesse um
	public static int co(int x) {
		// Example: with innerScale 0.5, co(551) = (int) 275.5 = 275.
		return (int) (x * innerScale);
	}

	private void initPlayerView() {
		// The integer division by 5 happens before dividing by 382.0, so a 382-unit player height
		// fits a fifth of the shorter screen side. Example: 1080x1920 gives 1080/5 = 216 and
		// 216/382.0 ≈ 0.565.
		innerScale = Math.min(Nativ.getScreenWidth(), Nativ.getScreenHeight()) / 5 / 382.0;
		bgs = new Image[18];
		fgs = new Image[3];
		for (int i = 0; i < 6; i++) {
			bgs[i * 3 + 0] = MenuMaster.getImageLocal("Spieler_links_" + i + ".png", innerScale);
			bgs[i * 3 + 1] = MenuMaster.getImageLocal("Spieler_rechts_" + i + ".png", innerScale);
			bgs[i * 3 + 2] = MenuMaster.getImageLocal("avatarBgStrech_" + i + ".png", innerScale);
		}
		fgs[0] = MenuMaster.getImageLocal("Spieler_links.png", innerScale);
		fgs[1] = MenuMaster.getImageLocal("Spieler_rechts.png", innerScale);
		fgs[2] = MenuMaster.getImageLocal("avatarFgStrech.png", innerScale);
	}

	@Override
	public void addAnimation(NativAnimation anim) {
		// Animations the board does not report as active are not added, so the strip stays where
		// it is.
		if (board.isActive(anim)) {
			super.addAnimation(anim);
		}
	}

	@Override
	public void animationFinished(NativAnimation anim) {
		super.animationFinished(anim);
		// open() and close() store the z to keep after the move in the "z" property. Any other
		// animation returns the strip to its resting z of 10.
		Integer z = (Integer) anim.getProperty("z");
		if (z != null) {
			setZ(z);
		} else {
			setZ(10);
		}
		// An opened strip with no cards to show closes itself once the opening move is over.
		if (this == board.openable && cardViews.isEmpty()) {
			board.closeOpenable();
		}
	}

	public void checkPos() {
		// The flag is cleared before animating, so repeated calls start at most one move until it
		// is set again.
		if (checkPos && !isTap) {
			checkPos = false;
			JvPoint pos = getPos();
			if (!getCenter().equals(pos)) {
				NativAnimation anim = new NativAnimation(this);
				anim.setCenter(pos);
				anim.setDuration(8);
				anim.setCurve(NativAnimation.CURVE_EASE_IN_OUT);
				anim.setType(NativAnimation.TYPE_MIXANIM);
				addAnimation(anim);
			}
		}
	}

	@Override
	public void close() {
		// Raised above the other strips during the slide, then lowered back to 10 by
		// animationFinished.
		setZ(100);
		NativAnimation anim = new NativAnimation(this);
		anim.setCenter(getPos(false));
		anim.setDuration(8);
		anim.setCurve(NativAnimation.CURVE_EASE_IN_OUT);
		anim.setType(NativAnimation.TYPE_MIXANIM);
		anim.setProperty("z", new Integer(10));
		addAnimation(anim);
	}

	@Override
	public void draw(Object g) {
		super.draw(g);
	}

	/**
	 * Each anchor getter uses the same mirroring. Example with co(311) and co(367): the active
	 * strip's point lies co(311) left of the container's right edge; an inactive strip's point
	 * lies co(311) right of its left edge. Both lie co(367) below its top edge.
	 */
	public JvPoint getGoblinsPos() {
		JvPoint p = avatarContainer.getCenter();
		int dx = avatarContainer.getWidth() / 2 - co(311);
		int dy = avatarContainer.getHeight() / 2 - co(367);
		return new JvPoint(active ? (p.x + dx) : (p.x - dx), p.y - dy);
	}

	public JvPoint getMuenzenPos() {
		JvPoint p = avatarContainer.getCenter();
		int dx = avatarContainer.getWidth() / 2 - co(145);
		int dy = avatarContainer.getHeight() / 2 - co(145);
		return new JvPoint(active ? (p.x + dx) : (p.x - dx), p.y - dy);
	}

	public JvPoint getPos() {
		return getPos(board.phase);
	}

	/**
	 * Only the active strip, and only in phase 9, rests in the position that reveals its cards;
	 * every other case uses the closed position.
	 */
	public JvPoint getPos(int phase) {
		return getPos(active && phase == 9);
	}

	/**
	 * With offset 0 the active strip's center is co(551) - width/2, so only its rightmost co(551)
	 * pixels show at the screen's left edge. Inactive strips are mirrored to show their leftmost
	 * co(551) at the right edge. The offset slides the strip further in.
	 */
	public JvPoint getPos(boolean karten) {
		JvPoint p;
		int offset = 0;
		if (karten) {
			// Uses the same spacing as AvatarContainer.layout(). Example: card width 100, gap 10,
			// 4 cards, limit 350 gives dx 110; 440 > 350, so dx becomes 87 and the offset is 50 +
			// 4*87 = 398.
			if (!cardViews.isEmpty()) {
				Card c = cardViews.get(0);
				int width = (int) (c.getWidth() * c.getScaleX());
				offset += width / 2;
				int dx = width + board.fieldRect.x;
				if (dx * cardViews.size() > getWidth() / (board.anzSpieler == 6 ? 2 : 1) - co(601)) {
					dx = (getWidth() / (board.anzSpieler == 6 ? 2 : 1) - co(601)) / cardViews.size();
				}
				offset += cardViews.size() * dx;
			} else {
				// With no cards the opened strip still slides in by co(300).
				offset = co(300);
			}
		}
		if (active) {
			p = new JvPoint(co(551) - getWidth() / 2 + offset, cy);
		} else {
			p = new JvPoint(board.getWidth() - co(551) + getWidth() / 2 - offset, cy);
		}

		return p;
	}

	public JvPoint getRichtungsPos() {
		JvPoint p = avatarContainer.getCenter();
		int dx = avatarContainer.getWidth() / 2 - co(447);
		int dy = avatarContainer.getHeight() / 2 - co(122);
		return new JvPoint(active ? (p.x + dx) : (p.x - dx), p.y - dy);
	}

	public JvPoint getSchaetzePos() {
		JvPoint p = avatarContainer.getCenter();
		int dx = avatarContainer.getWidth() / 2 - co(168);
		int dy = avatarContainer.getHeight() / 2 - co(315);
		return new JvPoint(active ? (p.x + dx) : (p.x - dx), p.y - dy);
	}

	public JvPoint getSchriftrollenPos() {
		JvPoint p = avatarContainer.getCenter();
		int dx = avatarContainer.getWidth() / 2 - co(447);
		int dy = avatarContainer.getHeight() / 2 - co(314);
		return new JvPoint(active ? (p.x + dx) : (p.x - dx), p.y - dy);
	}

	@Override
	public void layout() {
		int yPadding = board.getHeight() / 5;
		// No layout runs until the board knows its player count.
		if (board.anzSpieler != 0) {
			int width = Nativ.getScreenWidth();
			int height = Nativ.getScreenHeight();
			if (!active) {
				int j = 0;
				// Counts the inactive strips that come before this one in turn order, starting
				// from board.playing. This decides the row.
				for (int i = 0; i < board.playerViews.length; i++) {
					PlayerView pv = board.playerViews[(board.playing + i) % board.anzSpieler];
					if (pv == this) {
						break;
					}
					if (!pv.active) {
						j++;
					}
				}
				// Inactive strips stack in fifths of the screen height. Example: height 1000, j =
				// 2 gives cy = (2.5 * 200) = 500.
				cy = (int) ((j + 0.5) * (height / 5.0));
				// The smaller value keeps the name's lower edge inside the strip height co(486).
				int nameY = Math.min(co(355) + name.getHeight() / 2, co(486) - name.getHeight() / 2);
				if (width != getWidth() || (int) (yPadding + 104 * innerScale) != getHeight()) {
					setFrame(getX(), getY(), width, co(486));
				}
				name.setCenter(co(560) + name.getWidth() / 2, nameY);
			} else {
				cy = height - yPadding / 2;
				int nameY = Math.min(co(355) + name.getHeight() / 2, co(486) - name.getHeight() / 2);
				// For the active strip, diff is negative when the name would reach past the screen
				// bottom, and the name is then raised by that amount.
				int diff = height - (cy - co(243) + nameY + name.getHeight() / 2);
				if (diff < 0) {
					nameY += diff;
				}
				if (width != getWidth() || (int) (yPadding + 104 * innerScale) != getHeight()) {
					setFrame(getX(), getY(), width, co(486));
				}
				name.setCenter(getWidth() - co(560) - name.getWidth() / 2, nameY);
			}
			avatarBg.setCenter(getWidth() / 2, getHeight() / 2);
			avatarContainer.setCenter(getWidth() / 2, getHeight() / 2);
			super.layout();
			// Called with the stored phase, setPhase leaves checkPos false. Outside order changes,
			// board setup and restore the strip therefore stays put; in those three states it
			// snaps to getPos().
			setPhase(phase);

		}
	}

	@Override
	public void motionEvent(GeneralMotionEvent ev) {
		// Touching any other strip first closes whatever the board has open.
		if (board.openable != this && ev.lastAction == GeneralMotionEvent.ACTION_DOWN) {
			board.closeOpenable();
		}
		switch (ev.lastAction) {
			case GeneralMotionEvent.ACTION_CANCEL:
			case GeneralMotionEvent.ACTION_UP:
				float dist = Card.getDistance(startDrag.x, startDrag.y, ev.lastScreenX, ev.lastScreenY);
				checkPos = true;
				// The movement divided by the screen density must be under 0.12 to count as a tap
				// rather than a drag.
				if (dist / Nativ.getDensity() < 0.12) {
					if (board.openable == this) {
						board.closeOpenable();
					} else if (!active || board.phase != 9) {
						board.open(this);
						checkPos = false;
					}
				}
				// Must be cleared before checkPos(), which does nothing while a touch is in
				// progress.
				isTap = false;
				if (checkPos) {
					checkPos();
				}
				break;
			case GeneralMotionEvent.ACTION_DOWN:
				dragStartX = ev.lastScreenX;
				startDrag.setLocation(ev.lastScreenX, ev.lastScreenY);
				isTap = true;
				setZ(100);
				break;
			case GeneralMotionEvent.ACTION_MOVE:
				// Moves by the step since the previous event, not since the touch began; y stays
				// at cy.
				int newX = getCenter().x - dragStartX + ev.lastScreenX;
				int border = parentView.getWidth() / 2;
				int propWidth = co(551);
				// The clamps assume the strip is about as wide as its parent. The active strip may
				// go no further right than full view and keeps at least co(551) visible on the
				// left. Inactive strips are mirrored between border and 3*border - co(551).
				if (active && newX > border || !active && newX < border) {
					newX = border;
				} else if (active && newX < -border + propWidth) {
					newX = -border + propWidth;
				} else if (!active && newX > 3 * border - propWidth) {
					newX = 3 * border - propWidth;
				}
				setCenter(newX, cy);
				dragStartX = ev.lastScreenX;
				break;
		}
	}

	@Override
	public void open() {
		setZ(100);
		NativAnimation anim = new NativAnimation(this);
		anim.setCenter(getPos(true));
		anim.setDuration(8);
		anim.setCurve(NativAnimation.CURVE_EASE_IN_OUT);
		anim.setType(NativAnimation.TYPE_MIXANIM);
		// The z of 100 is kept after the move, so the opened strip stays above the others.
		anim.setProperty("z", new Integer(100));
		addAnimation(anim);
	}

	public void playSchriftrolle(int pos, int otherPl) {
		Card card = cardViews.get(pos);
		Object[][] stuff = null;
		// When either def value is set, the card in the list is only hidden and a clone is played.
		// The animation gets the extra properties from stuff. Otherwise the card leaves cardViews.
		if (card.def[10] != 0 || card.def[11] != 0) {
			Card orgCard = card;
			card = orgCard.clone(board, false);
			orgCard.setVisibleState(false);
			stuff = new Object[4][2];
			stuff[0] = new Object[]{"orgCard", card};
			stuff[1] = new Object[]{"grau", Boolean.TRUE};
			stuff[2] = new Object[]{"grauCenter", card.getCenter()};
			stuff[3] = new Object[]{"grauScale", new Double(card.getScaleX())};
		} else {
			cardViews.remove(pos);
		}
		// The animated card must belong to the board. A maximized active card is swapped for its
		// maximized copy; a card still inside this strip is cloned onto the board and the panel
		// copy destroyed.
		if (card == board.activeCard && card.maximizeCard != null) {
			board.setActiveCard(null);
			card.destroy();
			card = card.maximizeCard;
		} else if (card.parentView != board) {
			Card orgCard = card;
			card = card.clone(board, true);
			orgCard.destroy();
		}
		card.setZ(100);
		NativAnimation anim = new NativAnimation(card);
		anim.setCenter(board.getWidth() / 2, board.getHeight() / 2);
		anim.setRotateScale(1, 1, 0);
		anim.setDuration(12);
		anim.setType(NativAnimation.TYPE_MIXANIM);
		anim.setCurve(NativAnimation.CURVE_EASE_OUT);
		// Carries this seat's id and the target seat's id for whoever handles the animation when
		// it ends.
		anim.setProperty("coinsFromHereToPlayer", new int[]{id, otherPl});
		if (stuff != null) {
			for (int i = 0; i < stuff.length; i++) {
				anim.setProperty((String) stuff[i][0], stuff[i][1]);
			}
		}
		card.addAnimation(anim);
		// Lays the remaining cards out again; the board is then locked for 20, and the roll value
		// and card selection are reset.
		layout();
		board.addLock(20);
		board.auslagen[0].setRollenWert(null, -1);
		board.selCard = -1;
	}

	public void rundo() {
		avatarBg.rundo();
	}

	public void setGeld(int geld) {
		// Repaints only on a change, because the counters are drawn by the container.
		if (this.geld != geld) {
			this.geld = geld;
			avatarContainer.repaint();
		}
	}

	public void setGoblins(IntVector goblins) {
		// The vector is always stored, but a repaint happens only when its size differs.
		this.goblins = goblins;
		if (goblinsAnz != goblins.size()) {
			goblinsAnz = goblins.size();
			avatarContainer.repaint();
		}
	}

	public void setPhase(int phase) {
		// A new phase raises the request to move; the same phase clears it.
		checkPos = phase != this.phase;
		this.phase = phase;
		if (board.playerOrderChanged || board.initBoard || board.doRestore) {
			setCenter(getPos());
		} else {
			checkPos();
		}
	}

	public void setSchaetze(IntVector schaetze) {
		int newSchatzPunkte = 0;
		int newSchriftrollen = 0;
		int pos = 0;
		boolean addCards = false;
		Vector<NativAnimation> anims = new Vector<NativAnimation>();
		int space = 0;
		int cardY = 0;
		int cardHeight = 0;
		int lilaCount = 0;
		int start = 0;
		int hundKarten = 0;
		int verschenken = 0;
		for (int i = 0; i < schaetze.size(); i++) {
			int id = schaetze.elementAt(i);
			byte[] def = SchatzjaegerBoard.getSchatzDef(id);
			// A nonzero def[0] adds to the treasure points; a zero makes the entry count as one
			// scroll.
			if (def[0] != 0) {
				newSchatzPunkte += def[0];
			} else {
				newSchriftrollen++;
			}
			// Purple treasures go to the board's row for this seat, board.lilaViews[this.id],
			// rather than into this strip. They are matched to an existing treasure card by equal
			// def[12] and def[13], or created and added to the board.
			if (def[12] + def[13] > 0) {
				Vector<Card> cards = board.lilaViews[this.id];
				int lilaPos = -1;
				Card card = null;

				for (int j = 0; j < cards.size(); j++) {
					Card lila = cards.get(j);
					if (lila.type == Card.SCHATZ && lila.def[12] == def[12] && lila.def[13] == def[13]) {
						card = lila;
						lilaPos = j;
						break;
					}
				}
				if (lilaPos == -1) {
					card = board.createCard(id, Card.SCHATZ);
					lilaPos = cards.size();
					cards.add(card);
					board.addView(card);
				}
				// Ablagebereich nur beim ersten Lila-Schatz ermitteln
				if (start == 0) {
					lilaCount = cards.size();
					if (active) {
						start = board.fieldRect.x;
						space = (int) (board.fieldRect.width - board.actionButton.getWidth() * board.actionButton.getScaleX());
						for (int j = 0; j < board.handKarten.size(); j++) {
							byte[] kArt = SchatzjaegerBoard.getKartenDef(board.handKarten.elementAt(j));
							if (kArt[0] > 0 && kArt[1] + kArt[2] + kArt[3] == 0) {
								verschenken++;
								board.handKartenView.get(j).dragable = true;
							} else if (kArt[4] > 0 && kArt[1] + kArt[2] + kArt[3] == 0) {
								hundKarten++;
								board.handKartenView.get(j).dragable = true;
							}
						}
					} else {
						start = board.fieldRect.x * 2 + board.fieldRect.width;
						space = (int) (board.getWidth() - start - 551 * innerScale);
					}
					cardY = board.auslagen[board.playerOrder[this.id]].cy;
					cardHeight = board.auslagen[board.playerOrder[this.id]].getHeight();
				}
				// Scales to the height of this seat's display row. Example: a 300-high card for a
				// 150-high row gives 0.5.
				double scale = cardHeight / (double) card.getHeight();
				// A card not yet on the board is moved there hidden. A clone tagged removeMe and
				// makeVisible animates over 30 instead, and its target center is set during the
				// row layout below.
				if (lilaPos > -1 && card.parentView != board) {
					Card remove = card.clone(board, true);
					card.setZ(10);
					remove.setZ(10);
					card.removeView(null);
					NativAnimation anim = new NativAnimation(remove);
					anim.setProperty("removeMe", Boolean.TRUE);
					anim.setRotateScale(scale, scale, 0);
					anim.setDuration(30);
					anim.setCurve(NativAnimation.CURVE_EASE_OUT);
					anim.setProperty("makeVisible", card);
					anims.add(anim);
					board.addView(card);
					card.setVisibleState(false);
				}

				card.setScale(scale);

				if (active) {
					// Only while the row had fewer than 3 cards: def[13] cards of id 39, then
					// def[12] cards of id 0, are inserted right after the purple card. Each is
					// faded in after a delay of 30 and highlighted. A card is disabled once the
					// matching hand count is used up. Example: hundKarten 1 and def[13] 2 make the
					// first enabled and the second disabled.
					if (lilaCount < 3) {
						int counter = lilaPos + 1;
						for (int j = 0; j < def[13]; j++) {
							boolean disabled = hundKarten <= 0;
							hundKarten--;
							Card karte = board.createCard(39);
							karte.setHighlighted(true, disabled);
							board.addView(karte);
							cards.add(counter, karte);
							karte.setAlpha(0);
							NativAnimation anim = new NativAnimation(karte);
							anim.setDuration(15);
							anim.setDelay(30);
							anim.setAlpha(1);
							anim.setCurve(NativAnimation.CURVE_EASE_OUT);
							anims.add(anim);
							counter++;
						}
						for (int j = 0; j < def[12]; j++) {
							boolean disabled = verschenken <= 0;
							verschenken--;
							Card karte = board.createCard(0);
							karte.setHighlighted(true, disabled);
							board.addView(karte);
							cards.add(counter, karte);
							karte.setAlpha(0);
							NativAnimation anim = new NativAnimation(karte);
							anim.setDuration(15);
							anim.setDelay(30);
							anim.setAlpha(1);
							anim.setCurve(NativAnimation.CURVE_EASE_OUT);
							anims.add(anim);
							counter++;
						}
					}
					// Brings up to the next two entries after the purple card to the row height.
					for (int j = lilaPos + 1; j < lilaPos + 3; j++) {
						if (j >= cards.size()) {
							break;
						}
						card = cards.get(j);
						card.setScale(cardHeight / (double) card.getHeight());
					}
				}
				// Raises the board lock to 45 only when this call has queued animations and
				// animation is turned on.
				if (board.lock < 45 && board.conf.animation && lilaCount < 3 && !anims.isEmpty()) {
					board.setLock(45);
				}
			} else {
				// Other treasures reuse this strip's card at index pos when one exists and only
				// change its def. A missing card is created, scaled to a height of 242 units and
				// added to the container.
				if (cardViews.size() <= pos) {
					Card card = board.createCard(id, Card.SCHATZ);
					cardViews.add(card);
					card.setZ(pos);
					card.setScale(242 * innerScale / (double) card.getHeight());
					avatarContainer.addView(card);
					addCards = true;
				} else {
					Card card = cardViews.get(pos);
					card.setDef(def);
				}
				pos++;
			}
		}
		// space stays 0 unless a purple treasure was handled in this call, so the row is placed
		// only then.
		if (space > 0 && !board.lilaViews[this.id].isEmpty()) {
			int neededW = 0;
			for (Card c : board.lilaViews[this.id]) {
				// Red cards take no room in the row; below they are parked fully left of x = 0.
				if (c.red) {
					continue;
				}
				if (neededW > 0) {
					neededW += board.fieldRect.x;
				}
				neededW += c.getWidth() * c.getScaleX();
			}
			int freeSpace = -1;
			if (neededW > space) {
				// Karten ueberlappen, damit alle in den Platz passen
				Card c = board.lilaViews[this.id].get(0);
				Card cLast = board.lilaViews[this.id].get(board.lilaViews[this.id].size() - 1);
				// Overlap step. Example: space 500, four cards 200 wide gives (500 - 200) / 3 =
				// 100. The first center sits at start + 100 and the last right edge at start +
				// 500. The divisor counts red cards too.
				freeSpace = (int) ((space - (c.getWidth() * c.getScaleX() + cLast.getWidth() * cLast.getScaleX()) / 2.0)
						/ (board.lilaViews[this.id].size() - 1));
			}

			int lilaZ = 0;
			for (Card c : board.lilaViews[this.id]) {
				if (c.red) {
					c.setCenter((int) (-c.getWidth() * c.getScaleX() / 2), cardY);
				} else {
					c.setCenter((int) (c.getWidth() * c.getScaleX() / 2) + start, cardY);
					c.setZ(lilaZ);
					if (freeSpace == -1) {
						start += c.getWidth() * c.getScaleX() + board.fieldRect.x;
					} else {
						start += freeSpace;
					}
				}
				// Starts the queued animations only once their final place is known. A clone goes
				// to the new center of the matching purple card with its z; an inserted card keeps
				// its place and only gets its z.
				for (NativAnimation anim : anims) {
					if (anim.view == null) {
						continue;
					}
					Card c2 = (Card) anim.view;
					if (c.type == Card.SCHATZ && c2.type == Card.SCHATZ) {
						if (c.def[12] == c2.def[12] && c.def[13] == c2.def[13]) {
							anim.setProperty("z", new Integer(lilaZ));
							anim.setCenter(c.getCenter());
							board.startAnimIfAnimationActive(anim);
						}
					} else if (c == c2) {
						c2.setZ(lilaZ);
						board.startAnimIfAnimationActive(anim);
					}
				}
				lilaZ++;
			}
		}
		// Extra views are removed from the end. This compares with the count of treasures shown
		// in this panel, purple ones left out.
		while (cardViews.size() > pos) {
			cardViews.remove(pos).removeView(null);
		}
		this.schaetze = schaetze;
		// A repaint happens only if either counter changed.
		if (schatzPunkte != newSchatzPunkte || schriftrollen != newSchriftrollen) {
			schatzPunkte = newSchatzPunkte;
			schriftrollen = newSchriftrollen;
			avatarContainer.repaint();
		}
		if (addCards) {
			avatarContainer.layout();
		}
		// In phase 12 the board is asked to check the purple treasures after every update.
		if (board.phase == 12) {
			board.checkLilaSend();
		}
	}

	public void setUser(SchatzjaegerMUser user) {
		this.user = user;
		String avatarName = user.avatarImage;
		// Falls back until a name is found: the configured user's avatar if it has one, else the
		// seat's own picture.
		while (avatarName.isEmpty()) {
			if (SJConfig.get().activeId > -1 && !((SchatzjaegerMUser) MUser.user.get(id + 1)).avatarImage.isEmpty()) {
				avatarName = ((SchatzjaegerMUser) MUser.user.get(id + 1)).avatarImage;
			} else {
				avatarName = "Profilbild_" + id + ".png";
			}
		}
		if (MenuMaster.server.modus == Server.MODUS_ASYNC) {
			// In async mode the avatar comes from the online page's images by online name. When it
			// is missing, a load is requested and the local image is used meanwhile.
			avatarContainer.avatar = ((OnlinePage) MenuMaster.backGrounds[4]).playerImages.get(user.onlineName);
			if (avatarContainer.avatar == null) {
				MenuMaster.bswWeb.loadPlayerInfo(user.onlineName.isEmpty() ? user.name : user.onlineName);
			}
		} else if (avatarContainer.avatar != null) {
			// Outside async mode a kept avatar stays only while its name still ends with the
			// chosen file name.
			if (!avatarContainer.avatar.getName().endsWith(avatarName)) {
				avatarContainer.avatar = null;
			}
		}
		if (avatarContainer.avatar == null) {
			avatarContainer.avatar = MenuMaster.getImageLocal(avatarName);
		}
		avatarContainer.repaint();
	}

	public JvPoint translateInnerToOuter(JvPoint jvPoint) {
		JvPoint center = getCenter();
		int x, y;
		// Maps a point in strip coordinates to parent coordinates through the center and scale.
		// Example: width 1000, scale 1, center x 300 and inner x 600 give 300 - (500 - 600) = 400.
		x = (int) (center.x - (getWidth() / 2 - jvPoint.x) * getScaleX());
		y = (int) (center.y - (getHeight() / 2 - jvPoint.y) * getScaleY());
		return new JvPoint(x, y);
	}

	/**
	 * Full-width highlight strip, invisible at first. rundo() fades it in and pulses it while this
	 * seat is the current player.
	 */
	class AvatarBg extends JavaView {
		boolean curPl = false;
		int dir = -1;

		public AvatarBg() {
			super(new Rectangle(10, 10));
			setFrame(getX(), getY(), Nativ.getScreenWidth(), co(486));
			setAlpha(0);
		}

		@Override
		public void draw(Object g) {
			if (active) {
				// A side image sits at one end and the 1-pixel stretch column fills the rest of
				// the width; inactive strips are mirrored.
				Nativ.drawImage(g, bgs[id * 3 + 0], Nativ.getScreenWidth() - co(551), 0);
				Nativ.drawImage(g, bgs[id * 3 + 2],
						0, 0, 1, co(486),
						0, 0, Nativ.getScreenWidth() - co(551), co(486));
			} else {
				Nativ.drawImage(g, bgs[id * 3 + 1], 0, 0);
				Nativ.drawImage(g, bgs[id * 3 + 2],
						0, 0, 1, co(486),
						co(551), 0, Nativ.getScreenWidth() - co(551), co(486));
			}
		}

		public boolean isCurPl() {
			return curPl;
		}

		public void rundo() {
			float alpha;
			final float speed = 0.05f;
			// dir -1 means idle. 2 is the first fade-in at 0.05 per call, 1 a slower 0.03 rise,
			// and 0 a 0.02 fall to 0.5 while current or a fade to 0 otherwise. Example: starting
			// at 0, the first fade-in takes 20 calls, then it pulses between 0.5 and 1.
			if (dir > -1) {
				alpha = (float) getAlpha();
				if (curPl) {
					if (dir >= 1) {
						if (alpha < 1) {
							alpha = Math.min(1, alpha + (dir == 2 ? speed : 0.03f));
						} else {
							dir = 0;
						}
					} else {
						if (alpha > 0.5f) {
							alpha = Math.max(0.5f, alpha - 0.02f);
						} else {
							dir = 1;
						}
					}
				} else {
					if (alpha > 0) {
						alpha = Math.max(0, alpha - speed);
					} else {
						dir = -1;
					}
				}
				setAlpha(alpha);
			}
		}

		public void setCurPl(boolean curPl) {
			if (this.curPl != curPl) {
				this.curPl = curPl;
				// Losing the current turn sets dir 0; with curPl false, rundo() then fades to 0
				// and goes idle.
				dir = curPl ? 2 : 0;
				Tutor.setBackDoCheck();
			}
		}
	}

	public class AvatarContainer extends JavaView {
		Image ring, avatar;

		public AvatarContainer() {
			super(new Rectangle(10, 10));
			setFrame(getX(), getY(), Nativ.getScreenWidth(), co(486));
			ring = MenuMaster.getImageLocal("Spielerfarbe_" + id + ".png");
			avatar = MenuMaster.getImageLocal("Profilbild_" + id + ".png");
		}

		@Override
		public void draw(Object g) {
			super.draw(g);
			// x and y are half the difference between each image side and the shorter side; they
			// are passed as negative offsets into the elliptical clip.
			int min = Math.min(avatar.getImgWidth(), avatar.getImgHeight());
			int x = (avatar.getImgWidth() - min) / 2;
			int y = (avatar.getImgHeight() - min) / 2;
			Nativ.createWithEllipse(g, active ? getWidth() - co(441) : co(174), co(94), co(271), co(261));
			Nativ.drawImage(g, avatar, -x, -y, co(271), co(261));
			Nativ.release(g, active ? getWidth() - co(441) : co(174), co(94));
			Nativ.drawImage(g, ring, active ? getWidth() - co(445) : co(170), co(90), co(275), co(268));
			if (active) {
				Nativ.drawImage(g, fgs[0], Nativ.getScreenWidth() - co(551), 0);
				Nativ.drawImage(g, fgs[2],
						0, 0, 1, fgs[2].getImgHeight(),
						0, 0, Nativ.getScreenWidth() - co(551), co(486));
				// Counters use fixed unscaled layout positions, measured from the right edge for
				// the active strip and from the left otherwise.
				BaseBoard.drawBorderedString(g, "AlegreyaSans-ExtraBold", co(110), String.valueOf(geld), getWidth() - co(201), co(76), co(109), co(112), 1, 0, SCHATZPUNKTE_COLOR);
				BaseBoard.drawBorderedString(g, "AlegreyaSans-ExtraBold", co(87), String.valueOf(schatzPunkte), getWidth() - co(206), co(266), co(90), co(100), 1, 0, SCHATZPUNKTE_COLOR);
				BaseBoard.drawBorderedString(g, "AlegreyaSans-ExtraBold", co(77), String.valueOf(goblinsAnz), getWidth() - co(354), co(316), co(80), co(80), 1, 0, SCHATZPUNKTE_COLOR);
				BaseBoard.drawBorderedString(g, "AlegreyaSans-ExtraBold", co(77), String.valueOf(schriftrollen), getWidth() - co(494), co(263), co(80), co(80), 1, SCHATZPUNKTE_COLOR, 0);
			} else {
				Nativ.drawImage(g, fgs[1], 0, 0);
				Nativ.drawImage(g, fgs[2],
						0, 0, 1, fgs[2].getImgHeight(),
						co(551), 0, Nativ.getScreenWidth() - co(551), co(486));
				BaseBoard.drawBorderedString(g, "AlegreyaSans-ExtraBold", co(110), String.valueOf(geld), co(92), co(76), co(109), co(112), 1, 0, SCHATZPUNKTE_COLOR);
				BaseBoard.drawBorderedString(g, "AlegreyaSans-ExtraBold", co(88), String.valueOf(schatzPunkte), co(124), co(256), co(90), co(100), 1, 0, SCHATZPUNKTE_COLOR);
				BaseBoard.drawBorderedString(g, "AlegreyaSans-ExtraBold", co(77), String.valueOf(goblinsAnz), co(270), co(316), co(80), co(80), 1, 0, SCHATZPUNKTE_COLOR);
				BaseBoard.drawBorderedString(g, "AlegreyaSans-ExtraBold", co(77), String.valueOf(schriftrollen), co(410), co(263), co(80), co(80), 1, SCHATZPUNKTE_COLOR, 0);
			}
		}

		@Override
		public void layout() {
			super.layout();
			int dx = -1;
			int width = -1;
			int y = co(224);
			if (active) {
				// The active strip's cards run right to left from co(601) short of its right edge.
				// Spacing comes from the first card, as in getPos(true), so all cards are assumed
				// the same width.
				int x = (getWidth() - co(601));
				for (int i = 0; i < cardViews.size(); i++) {
					Card c = cardViews.get(i);
					if (width < 0) {
						width = (int) (c.getWidth() * c.getScaleX());
						x -= width / 2;
						dx = width + board.fieldRect.x;
						if (dx * cardViews.size() > getWidth() / (board.anzSpieler == 6 ? 2 : 1) - co(601)) {
							dx = (getWidth() / (board.anzSpieler == 6 ? 2 : 1) - co(601)) / cardViews.size();
						}
					}
					JvPoint center = new JvPoint(x - i * dx, y);
					// Cards already in place get no animation.
					if (!c.getCenter().equals(center)) {
						NativAnimation anim = new NativAnimation(c);
						anim.setCenter(center);
						anim.setCurve(NativAnimation.CURVE_EASE_OUT);
						anim.setType(NativAnimation.TYPE_MIXANIM);
						anim.setDuration(6);
						c.addAnimation(anim);
						if (id == 3 && board.phase == 9) {
							Nativ.d("PlayerView.layout() " + c + " " + i + " to " + center);
						}
					} else {
						if (id == 3 && board.phase == 9) {
							Nativ.d("PlayerView.layout() " + c + " " + i + " stays " + center);
						}
					}
				}
			} else {
				// Inactive strips place cards left to right from co(561) with no animation. Their
				// limit, width - co(601), is not halved for six players.
				int x = co(551 + 10);
				for (int i = 0; i < cardViews.size(); i++) {
					Card c = cardViews.get(i);
					if (width < 0) {
						width = (int) (c.getWidth() * c.getScaleX());
						x += width / 2;
						dx = width + board.fieldRect.x;
						if (cardViews.size() * dx > getWidth() - co(601)) {
							dx = (getWidth() - co(601)) / cardViews.size();
						}
					}
					c.setCenter(x + i * dx, y);
				}
			}
		}

		@Override
		public void motionEvent(GeneralMotionEvent ev) {
			// Touches on the avatar area are passed to the parent view, so dragging and tapping
			// work anywhere on the strip.
			repaint();
			parentView.motionEvent(ev);
		}

	}
}
