/*
 * Runs the game table on the client. getNioData receives the informer's data per seat: it keeps
 * the latest 701 state and 702 hand of each seat that mySeat accepts, and queues only the data of
 * the viewed seat in dataBuffer. Each rundo tick counts down lock and, once lock is zero, handles
 * one queued item: 701 rebuilds the views through getBoard, 702 replaces the hand, 703 plays one
 * event animation and 704 shows an error. The own seat's moves leave through sendAction as type
 * 700, with action, phase and value packed into one int. Animations raise lock, so queued data
 * waits until they finish.
 */
package de.nornelin.game;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.Image;
import de.nornelin.gen.IntVector;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.DialogView;
import de.nornelin.menu.MAchievement;
import de.nornelin.menu.MSpiel;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.SJConfig;
import de.nornelin.menu.SchatzjaegerMAchievement;
import de.nornelin.menu.SchatzjaegerMUser;
import de.nornelin.menu.SchatzjaegerMUserAchievementProgress;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Data;
import de.nornelin.server.Server;
import de.nornelin.server.ServerThread;
import de.nornelin.server.Vect;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * The game table: shows the state the informer sends for the viewed seat and sends that seat's
 * moves back as type 700.
 */
public class SchatzjaegerBoard extends BaseBoard implements ActionReceiver {
	/**
	 * Static scale of a card in the hand strip. Each layout recomputes it so that a card fills the
	 * strip height minus two margins.
	 */
	public static double largeCardScale = 1;

	/**
	 * Head values of the latest 701 state. iAmId is -1 when no own seat is shown, and playing is
	 * iAmId raised to at least 0.
	 */
	int phase, iAmId, playing, anzSpieler, currentPlayer, round, schupfRunde;
	/**
	 * Per seat, a draftStatus below 2 means the seat still drafts (see mustAct and cardDragable).
	 */
	int[] draftStatus;
	boolean[] done;
	IntVector handKarten;
	/**
	 * Bit i is set when hand card i may be dragged in phases 3 to 6.
	 */
	int playableAktionskarten;
	boolean[] possibleJaegerTarget = new boolean[6];
	/**
	 * The hunter's seat mapped through playerOrder, or -1. getBoard compares it with its previous
	 * value to decide whether to rebuild jaegerGoblin.
	 */
	int goblinJaegerTarget = -1;
	/**
	 * Bit i is set when hand card i has a lilaTarget. checkLilaSend recomputes it each tick in
	 * phase 12, and zero puts the button into pass mode.
	 */
	int lilaSend;
	/**
	 * Maps a seat to its display slot so that the playing seat sits in slot 0. For example, with 4
	 * seats and playing 2, seats 0 to 3 map to slots 2, 3, 0 and 1.
	 */
	int[] playerOrder = new int[6];
	/** 1: places and goblins use the enlarged area while the displays are hidden (phases 0-2). */
	int mode = 1;
	/**
	 * Scroll value of each card in the own player view for phase 9. A value of -1 means that card
	 * cannot be dragged.
	 */
	int[] rollenWerte = new int[0];

	Rectangle fieldRect = new Rectangle(), handRect = new Rectangle();
	Background background;
	GoblinBackground goblinBg;
	Ort[] orte;
	Auslage[] auslagen;
	PlayerView[] playerViews;
	ActionButton actionButton;
	AuswahlPfeil auswahlPfeil;
	Rundenanzeiger rundenanzeiger;
	Richtungsanzeiger richtungsanzeiger;
	MinMaxShine minShine, maxShine;
	WertungsView wertungsView;
	AchivementView achView;
	Vector<Card> handKartenView;
	Vector<Card>[] schupfKartenViews, lilaViews;
	Card dummyCard, jaegerGoblin, activeCard, placeholder;
	int handL, handR;

	Openable openable, parentOpenable;
	/**
	 * selCard indexes the draft pile in phases 1 and 13, and the hand or player cards otherwise.
	 * lock and clickLock are tick counters that rundo decrements down to 0.
	 */
	int selCard, lock, clickLock;
	/**
	 * Time of the last hint shine. checkShine waits at least 2000 ms between shines.
	 */
	long cardShine;
	SJConfig conf;
	public boolean doRestore;
	/**
	 * initBoard and playerOrderChanged, like doRestore, make place jump instead of animating.
	 * getBoard clears all three at its end. handChanged forces the selection to be cleared.
	 */
	boolean initBoard, playerOrderChanged, dontDrawKampfWert, handChanged;

	/** Seat whose data the table shows, and the latest state and hand of every local human seat. */
	int viewSeat;
	/**
	 * Both arrays are indexed by seat and are filled only for seats that mySeat accepts.
	 */
	Vect[] states;
	int[][] hands;
	Vector<SchatzjaegerMUserAchievementProgress> achievements = new Vector<SchatzjaegerMUserAchievementProgress>();

	public SchatzjaegerBoard(Rectangle bounds) {
		super(bounds);
	}

	/**
	 * Returns false for every phase.
	 */
	public static boolean isSmallMode(int phase) {
		return false;
	}

	/**
	 * Returns null unless the server's local board is a tutorial board.
	 */
	public static SchatzjaegerTutorialBoard getTutorialBoard() {
		BaseBoard b = MenuMaster.server.localBoard;
		return b instanceof SchatzjaegerTutorialBoard ? (SchatzjaegerTutorialBoard) b : null;
	}

	@Override
	public synchronized void construct(MSpiel spiel) {
		// conf must be set before build, because checkShine and startAnimIfAnimationActive read
		// it.
		conf = SJConfig.get();
		build();
	}

	@SuppressWarnings("unchecked")
	private void build() {
		background = new Background(this);
		background.setZ(-100);
		addView(background);
		goblinBg = new GoblinBackground(this);
		goblinBg.setZ(4);
		addView(goblinBg);
		rundenanzeiger = new Rundenanzeiger(this);
		rundenanzeiger.setZ(5);
		addView(rundenanzeiger);
		orte = new Ort[3];
		for (int i = 0; i < 3; i++) {
			orte[i] = new Ort(this, i);
			addView(orte[i]);
		}
		playerViews = new PlayerView[6];
		auslagen = new Auslage[6];
		schupfKartenViews = new Vector[6];
		lilaViews = new Vector[6];
		for (int i = 0; i < 6; i++) {
			playerViews[i] = new PlayerView(this, i, false);
			playerViews[i].setVisibleState(false);
			addView(playerViews[i]);
			auslagen[i] = new Auslage(this, i, i == 0);
			auslagen[i].setZ(6);
			addView(auslagen[i]);
			schupfKartenViews[i] = new Vector<Card>();
			lilaViews[i] = new Vector<Card>();
		}
		dummyCard = createCard(0);
		actionButton = new ActionButton(this);
		actionButton.setZ(15);
		actionButton.setVisibleState(false);
		addView(actionButton);
		auswahlPfeil = new AuswahlPfeil(this);
		auswahlPfeil.setZ(101);
		auswahlPfeil.setVisibleState(false);
		addView(auswahlPfeil);
		richtungsanzeiger = new Richtungsanzeiger(this);
		minShine = new MinMaxShine(true);
		maxShine = new MinMaxShine(false);
		phase = 0;
		anzSpieler = 0;
		iAmId = -1;
		// A viewSeat of -1 makes the next getNioData choose the seat to show again.
		viewSeat = -1;
		currentPlayer = -1;
		round = schupfRunde = 0;
		selCard = -1;
		lock = clickLock = 0;
		openable = parentOpenable = null;
		activeCard = jaegerGoblin = placeholder = null;
		handKarten = new IntVector();
		handKartenView = new Vector<Card>();
		states = new Vect[6];
		hands = new int[6][];
		draftStatus = new int[6];
		done = new boolean[6];
		wertungsView = null;
	}

	/** Clears a table that has shown a game, so the next one starts from empty views. */
	private void clearTable() {
		// Nothing has been shown since the last build, so the views are still fresh.
		if (anzSpieler == 0 && viewSeat < 0)
			return;
		stop();
		background.destroy();
		goblinBg.destroy();
		rundenanzeiger.destroy();
		for (int i = 0; i < 6; i++) {
			playerViews[i].destroy();
			auslagen[i].destroy();
			for (Card c : schupfKartenViews[i])
				c.destroy();
			for (Card c : lilaViews[i])
				c.destroy();
			if (i < 3)
				orte[i].destroy();
		}
		for (Card c : handKartenView)
			c.destroy();
		for (Card c : new Card[] { placeholder, jaegerGoblin })
			if (c != null)
				c.destroy();
		actionButton.destroy();
		auswahlPfeil.destroy();
		richtungsanzeiger.destroy();
		if (wertungsView != null)
			wertungsView.destroy();
		Card.running.clear();
		// The new views only get their sizes and positions from the following layout.
		build();
		layout();
	}

	@Override
	public void reset() {
		clearTable();
	}

	public synchronized void initBoard() {
		clearTable();
		initBoard = true;
	}

	@Override
	public void stop() {
		// Stops every looping shine: the places' shines and the min and max shines.
		for (Ort o : orte)
			o.shine.stop();
		minShine.stop();
		maxShine.stop();
	}

	@Override
	public void setLanguage(String lang) {
		if (wertungsView != null)
			wertungsView.languageChanged();
	}

	@Override
	public void layout() {
		// m is a margin of one percent of the screen height and is used throughout the layout.
		int w = Nativ.getScreenWidth(), h = Nativ.getScreenHeight(), m = h / 100;
		if (w != getWidth() || h != getHeight()) {
			setFrame(0, 0, w, h);
			setCenter(w / 2, h / 2);
		}
		// The field is at least half the screen wide. Otherwise it takes what is left after the
		// player panel and a further h/2.
		Rectangle f = new Rectangle(m, m, Math.max(w / 2, w - 2 * m - PlayerView.co(551) - h / 2), h - h / 5 - 2 * m);
		if (!f.equals(fieldRect))
			fieldRect = f;
		// The hand strip is the bottom fifth, right of the player panel. For example, with h =
		// 1080 it starts at y = 864 and is 216 high, so largeCardScale = 196 / dummy card height.
		handRect = new Rectangle(PlayerView.co(551) + m, h - h / 5, w - PlayerView.co(551) - 2 * m, h / 5);
		largeCardScale = (handRect.height - 2 * m) / (double) dummyCard.getHeight();
		background.setScale(Math.max(w / (double) background.getWidth(), h / (double) background.getHeight()));
		background.setCenter(w / 2, (int) (h - background.getHeight() * background.getScaleY() / 2));
		auswahlPfeil.setScale(largeCardScale);
		super.layout();
		// The button is scaled to the height of the own display, auslagen[0], centred on its cy
		// and right-aligned inside fieldRect.
		double s = auslagen[0].getHeight() / (double) actionButton.getHeight();
		actionButton.setScale(s);
		actionButton.setCenter((int) (fieldRect.x + fieldRect.width - actionButton.getWidth() * s / 2), auslagen[0].cy);
		setChildPhase(phase);
		// Repositions the hand cards, which depend on handRect and largeCardScale.
		layoutHand(iAmId);
	}

	public Rectangle getHandRect(int seat) {
		return handRect;
	}

	public synchronized void layoutHand(int seat) {
		// Only the own seat's cards live in the hand strip.
		if (seat < 0 || seat != iAmId)
			return;
		int m = fieldRect.x, l = handRect.x;
		// With more than 5 players the strip reaches to the field's right edge instead of the
		// screen's.
		int r = anzSpieler > 5 ? fieldRect.x + fieldRect.width : handRect.x + handRect.width;
		// Before phase 3 a selected card has scale 1; from phase 3 on it grows to 1.5 times the
		// hand scale.
		double selScale = phase < 3 ? 1 : largeCardScale * 1.5;
		boolean draft = phase == 1 || phase == 13;
		// In draft phases the arrow sits mid-strip, the draft pile lies to its right and the hand
		// lies to its left of it.
		if (draft) {
			int pw = (int) (auswahlPfeil.getWidth() * auswahlPfeil.getScaleX());
			int px = l + (r - l) / 2;
			auswahlPfeil.setPos(px, (int) (handRect.y + handRect.height - m - auswahlPfeil.getHeight() * auswahlPfeil.getScaleY() / 2));
			row(schupfKartenViews[seat], px + pw / 2 + m, r, selCard, selScale);
			r = px - pw / 2 - m;
		}
		handL = l;
		handR = r;
		// In draft phases selCard points into the pile, so no hand card is drawn as selected.
		row(handKartenView, l, r, draft ? -1 : selCard, selScale);
		// In phase 12, a card with a valid lilaTarget is moved on top of that target card in the
		// seat's lilaViews.
		if (phase == 12)
			for (Card c : handKartenView)
				if (c.lilaTarget > -1 && c.lilaTarget < lilaViews[seat].size()) {
					Card t = lilaViews[seat].get(c.lilaTarget);
					JvPoint p = t.getCenter();
					place(c, p.x, p.y, t.getScaleX(), 50);
				}
	}

	/** Lays out a row of cards bottom-aligned in the hand strip between l and r. */
	private void row(Vector<Card> v, int l, int r, int sel, double selScale) {
		// Step between card centres: at most one card width plus a margin, and less when the cards
		// must overlap to fit. For example, cw = 100, m = 10 and 5 cards in 400 px give step (400
		// - 100) / 4 = 75. With 2 cards the step is min(110, 300) = 110, and with one card it is
		// 0.
		int n = v.size(), m = fieldRect.x;
		int cw = (int) (dummyCard.getWidth() * largeCardScale);
		int step = n > 1 ? Math.min(cw + m, (r - l - cw) / (n - 1)) : 0;
		int bottom = handRect.y + handRect.height - m;
		for (int i = 0; i < n; i++) {
			Card c = v.get(i);
			double s = i == sel ? selScale : largeCardScale;
			int x = l + cw / 2 + i * step;
			// A selected first card is shifted so that its enlarged left edge stays at l.
			if (i == sel && i == 0)
				x = l + (int) (c.getWidth() * s / 2);
			// Later cards get a higher z, so they lie on top; a selected card at z 7 lies above
			// them all.
			place(c, x, (int) (bottom - c.getHeight() * s / 2), s, i == sel ? 7 : -50 + i);
		}
	}

	private void place(Card c, int x, int y, double s, int z) {
		// The card jumps when restoring, initialising, after a seat change or while it is hidden.
		// Otherwise it animates for 6 ticks, and only if its position or scale differs.
		c.setZ(z);
		JvPoint p = c.getCenter();
		if (doRestore || initBoard || playerOrderChanged || !c.isVisible()) {
			c.setCenter(x, y);
			c.setScale(s);
		} else if (p.x != x || p.y != y || c.getScaleX() != s) {
			NativAnimation a = new NativAnimation(c);
			a.setCenter(x, y);
			a.setRotateScale(s, s, 0);
			a.setDuration(6);
			a.setCurve(NativAnimation.CURVE_EASE_OUT);
			a.setType(NativAnimation.TYPE_MIXANIM);
			c.addAnimation(a);
		}
	}

	public void setChildPhase(int p) {
		for (Ort o : orte)
			o.setPhase(p);
		goblinBg.setPhase(p);
	}

	public void setPhase(int p) {
		// Switching phase always clears the selection. The arrow shows only in phases 1 and 13,
		// and the button only in phases 3 to 6, 9, 11 and 12.
		phase = p;
		dontDrawKampfWert = false;
		background.setPhase(p);
		setChildPhase(p);
		for (int i = 0; i < 6; i++) {
			auslagen[i].setPhase(p);
			auslagen[i].repaint();
			if (i < anzSpieler)
				playerViews[i].setPhase(p);
		}
		auswahlPfeil.setVisibleState(p == 1 || p == 13);
		actionButton.setVisibleState(p >= 3 && p <= 6 || p == 9 || p == 11 || p == 12);
		setSelCard(-1);
		layoutHand(iAmId);
	}

	public synchronized void setSelCard(int i) {
		// Only selCard is stored when there is no own seat.
		selCard = i;
		if (iAmId < 0)
			return;
		// Draft: a highlighted copy of the selected pile card is appended to the hand to preview
		// it. The copy is replaced when the selection changes and is only made while draftStatus
		// is below 2.
		if (phase == 1 || phase == 13) {
			Vector<Card> v = schupfKartenViews[iAmId];
			Card sel = i > -1 && i < v.size() ? v.get(i) : null;
			if (placeholder != null && (sel == null || placeholder.sourceCard != sel)) {
				handKartenView.remove(placeholder);
				placeholder.destroy();
				placeholder = null;
			}
			if (sel != null && placeholder == null && draftStatus[iAmId] < 2) {
				placeholder = new Card(this, sel.imageName, sel.def);
				placeholder.setScale(largeCardScale);
				placeholder.setCenter(handRect.x, getHeight() + handRect.height);
				addView(placeholder);
				handKartenView.add(placeholder);
				placeholder.setHighlighted(true);
				placeholder.sourceCard = sel;
				row(handKartenView, handL, handR, -1, 1);
			}
			auswahlPfeil.setActive(sel != null);
		} else if (phase >= 3 && phase <= 6) {
			Card sel = i > -1 && i < handKartenView.size() ? handKartenView.get(i) : null;
			boolean attach = sel != null && sel.def[7] == 3 && sel.def[6] == 1;
			int schlaf = 0, j = 0;
			// Display entries keep their id in the low 10 bits. For each entry whose id is 54, its
			// bits from 10 up are ORed into schlaf, which is then read once per display slot j.
			// For example, 54 | 1 << 12 marks slot 2.
			for (int e : auslagen[0].auslage.getArray())
				schlaf |= (e & 0x3ff) == 54 ? e >> 10 : 0;
			for (Card c : auslagen[0].auslageViews) {
				boolean t = sel != null && sel.def[7] == 3 && !(attach && (c.def[7] == 3 && c.def[6] == 1 || (schlaf >> j & 1) == 1));
				j++;
				c.setHighlighted(t);
				if (t)
					c.sourceCard = sel;
				else
					c.setAlpha(1f);
			}
			actionButton.setCanSend(!attach);
		} else if (phase == 9) {
			// Phase 9: the own display shows the scroll value of the selected card, if any.
			auslagen[0].setRollenWert(null, -1);
			Vector<Card> v = playerViews[iAmId].cardViews;
			if (i > -1 && i < v.size() && i < rollenWerte.length)
				auslagen[0].setRollenWert(v.get(i), rollenWerte[i]);
		}
		updateActionButton();
	}

	void updateActionButton() {
		// my is true only when it is the own seat's turn and that seat is not done.
		boolean my = iAmId > -1 && currentPlayer == iAmId && !done[iAmId];
		switch (phase) {
		case 3:
		case 4:
		case 5:
		case 6:
		case 9:
			actionButton.setPassenMode(selCard < 0);
			actionButton.setActive(my);
			break;
		case 11:
			actionButton.setPassenMode(true);
			actionButton.setActive(my);
			break;
		// Phase 12 does not depend on the turn: every own seat that is not done may send, and it
		// passes when no card has a target.
		case 12:
			actionButton.setPassenMode(lilaSend == 0);
			actionButton.setActive(iAmId > -1 && !done[iAmId]);
			break;
		default:
			actionButton.setActive(false);
		}
	}

	public void checkLilaSend() {
		// For example, with targets on hand cards 0 and 2, lilaSend = 0b101 = 5.
		lilaSend = 0;
		for (int i = 0; i < handKartenView.size(); i++)
			if (handKartenView.get(i).lilaTarget > -1)
				lilaSend |= 1 << i;
		updateActionButton();
	}

	public boolean cardDragable(Card c) {
		// Returns whether card c may be dragged now. The rule depends on the phase: the draft
		// pile, action cards marked in playableAktionskarten, scrolls with a value on the own
		// turn, goblins allowed as hunter targets, or hand cards flagged dragable in phase 12.
		if (iAmId < 0)
			return false;
		switch (phase) {
		case 1:
		case 13:
			return draftStatus[iAmId] < 2 && schupfKartenViews[iAmId].contains(c);
		case 3:
		case 4:
		case 5:
		case 6: {
			int i = handKartenView.indexOf(c);
			return i > -1 && (playableAktionskarten >> i & 1) == 1;
		}
		case 9: {
			int i = playerViews[iAmId].cardViews.indexOf(c);
			return i > -1 && i < rollenWerte.length && rollenWerte[i] > -1 && currentPlayer == iAmId;
		}
		case 11:
			for (int i = 0; goblinBg.goblinViews != null && i < goblinBg.goblinViews.length; i++)
				if (goblinBg.goblinViews[i] == c)
					return i < possibleJaegerTarget.length && possibleJaegerTarget[i];
			return false;
		case 12:
			return c.dragable && handKartenView.contains(c);
		}
		return false;
	}

	void checkShine() {
		// Hint shine: it runs only without lock or selection, with effects on, and at least 2 s
		// after the last shine.
		if (lock > 0 || iAmId < 0 || selCard > -1 || !conf.effects || System.currentTimeMillis() - cardShine < 2000)
			return;
		Vector<Card> v = phase == 9 ? playerViews[iAmId].cardViews : handKartenView;
		// In phase 11 the goblins are the cards that can be dragged.
		if (phase == 11 && goblinBg.goblinViews != null) {
			v = new Vector<Card>();
			for (Card c : goblinBg.goblinViews)
				v.add(c);
		}
		for (Card c : v)
			if (c != null && c.isVisible() && cardDragable(c)) {
				cardShine = System.currentTimeMillis();
				c.shine(0);
			}
	}

	public void action(int id) {
		// Button 100 sends the selected pile card as draft pick number draftStatus + 1. Button 101
		// only clears the selection.
		if (id == 100 && selCard > -1 && iAmId > -1 && (phase == 1 || phase == 13) && draftStatus[iAmId] < 2) {
			sendAction(draftStatus[iAmId] + 1, selCard);
		} else if (id == 101) {
			setSelCard(-1);
			layoutHand(iAmId);
		}
	}

	public synchronized void sendAction(int action, int value) {
		if (iAmId < 0)
			return;
		// Layout of the int: action in bits 28 and up, phase in bits 23 to 27, value in bits 0 to
		// 22. For example, action 1, phase 13 and value 4 give 0x16800004.
		Data data = makeData(700);
		data.v.addElement(Integer.valueOf(action << 28 | phase << 23 | value));
		MenuMaster.server.dataToGame(iAmId, 700, data);
	}

	public boolean isActive(NativAnimation anim) {
		return !isDestroyed();
	}

	/** Starts the animation, or with animations off applies its end state and side effects. */
	public void startAnimIfAnimationActive(NativAnimation anim) {
		// Calls animationStarted, applies the centre, alpha and rotate-scale, then calls
		// animationFinished, so the properties the finish reads still take effect.
		if (conf.animation) {
			anim.view.addAnimation(anim);
			return;
		}
		anim.animationStarted();
		if (anim.isCenterChangeing())
			anim.view.setCenter(anim.getCenter());
		if (anim.isAlphaChangeing())
			anim.view.setAlpha(anim.getAlpha());
		if (anim.isRotateScaleChangeing()) {
			double[] rs = anim.getRotateScale();
			anim.view.setRotateScale(rs[0], rs[1], rs[2]);
		}
		anim.animationFinished();
	}

	public void closeOpenable() {
		// Closing the current openable makes its parent the current one; only one level is kept.
		if (openable != null) {
			openable.close();
			openable = null;
		}
		if (parentOpenable != null) {
			openable = parentOpenable;
			parentOpenable = null;
		}
	}

	public void open(Openable o) {
		// Opening a different openable first closes the current one.
		if (openable != null && openable != o)
			closeOpenable();
		openable = o;
		o.open();
	}

	public void setActiveCard(Card c) {
		activeCard = c;
	}

	public void setClickLock(int ticks) {
		clickLock = ticks;
	}

	public void setLock(int ticks) {
		// setLock replaces the remaining ticks, while addLock extends them.
		lock = ticks;
	}

	public void addLock(int ticks) {
		lock += ticks;
	}

	public Card createCard(int id) {
		return createCard(id, Card.KARTE);
	}

	public Card createCard(int id, int type) {
		// Card types other than card, treasure and goblin get a one-byte def holding the id.
		byte[] def = type == Card.KARTE ? getKartenDef(id)
				: type == Card.SCHATZ ? getSchatzDef(id) : type == Card.GOBLIN ? getGoblinDef(id) : new byte[] { (byte) id };
		return new Card(this, Card.getImageName(def, type), def, type);
	}

	public Card getMuenzenView(int value) {
		return createCard(value, Card.MUENZE);
	}

	public void newPlayerImage(String playerName, Image img) {
		// Every view whose user matches by online name or plain name gets the new avatar.
		for (int i = 0; playerViews != null && i < anzSpieler; i++) {
			PlayerView pv = playerViews[i];
			if (pv.user != null && (playerName.equals(pv.user.onlineName) || playerName.equals(pv.user.name))) {
				pv.avatarContainer.avatar = img;
				pv.avatarContainer.repaint();
				if (wertungsView != null)
					wertungsView.repaint();
			}
		}
	}

	public void newAchievements(List<SchatzjaegerMUserAchievementProgress> list) {
		achievements.addAll(list);
	}

	/** Shows the queued achievements one after another. */
	private void showAchievement() {
		// At most one achievement view is shown at a time, and entries that are not
		// SchatzjaegerMAchievement are dropped. The view slides down from above the screen to a
		// quarter of its height in 15 ticks, then 50 ticks later slides back up with the "remove"
		// property set.
		if (achievements.isEmpty() || achView != null && !achView.isDestroyed())
			return;
		SchatzjaegerMUserAchievementProgress p = achievements.remove(0);
		MAchievement m = p == null ? null : MAchievement.getAchievement(p.getAchievementId());
		if (!(m instanceof SchatzjaegerMAchievement))
			return;
		achView = new AchivementView(this, (SchatzjaegerMAchievement) m, p.getLevelFullfilled());
		double s = getWidth() * 0.5 / achView.getWidth();
		achView.setScale(s);
		achView.setZ(950);
		achView.setCenter(getWidth() / 2, (int) (-achView.getHeight() * s));
		addView(achView);
		for (int i = 0; i < 2; i++) {
			NativAnimation a = new NativAnimation(achView);
			a.setCenter(getWidth() / 2, i == 0 ? getHeight() / 4 : (int) (-achView.getHeight() * s));
			a.setDuration(15);
			a.setDelay(i * 50);
			a.setCurve(NativAnimation.CURVE_EASE_OUT);
			a.setProperty("remove", Boolean.valueOf(i == 1));
			achView.addAnimation(a);
		}
	}

	/**
	 * On the first data item the viewed seat is chosen: seat 0 in the tutorial, otherwise the
	 * lowest local human seat, otherwise the seat that sent the data. States and hands are stored
	 * for every seat mySeat accepts, but only the viewed seat's data is queued.
	 */
	@Override
	public void getNioData(int seat, int typ, Data d) {
		d.who = seat;
		if (viewSeat < 0) {
			int v = -1;
			for (ServerThread st : MenuMaster.server.player)
				if (st.playing > -1 && !st.isKI() && st.isLocalPlayer() && (v < 0 || st.playing < v))
					v = st.playing;
			viewSeat = MenuMaster.server.modus == Server.MODUS_TUTORIAL ? 0 : v < 0 ? seat : v;
		}
		if (typ == 701 && mySeat(seat))
			states[seat] = d.v;
		if (typ == 702 && mySeat(seat))
			hands[seat] = (int[]) d.v.elementAt(0);
		if (seat == viewSeat)
			dataBuffer.add(d);
	}

	/** A seat the table may show: a local human (in the tutorial only seat 0). */
	boolean mySeat(int seat) {
		// A seat without a ServerThread counts as showable.
		if (MenuMaster.server.modus == Server.MODUS_TUTORIAL)
			return seat == 0;
		ServerThread st = MenuMaster.server.getPlayerAtPos(seat);
		return st == null || !st.isKI();
	}

	@Override
	public synchronized void rundo() {
		// Per tick: count down the locks, advance the views, show achievements, and recompute
		// lilaSend in phase 12.
		if (lock > 0)
			lock--;
		if (clickLock > 0)
			clickLock--;
		Card.rundo();
		background.rundo();
		actionButton.rundo();
		for (PlayerView pv : playerViews)
			pv.rundo();
		showAchievement();
		if (phase == 12 && iAmId > -1)
			checkLilaSend();
		// A shine whose curId is below 0 is stopped and detached.
		for (MinMaxShine sh : new MinMaxShine[] { minShine, maxShine })
			if (sh.curId < 0 && sh.parentView != null) {
				sh.stop();
				sh.removeView(null);
			}
		// At most one item is handled per tick, and only once lock is zero. Handlers that animate
		// raise lock, so the next item waits.
		if (lock == 0) {
			Data d = null;
			synchronized (dataBuffer) {
				if (!dataBuffer.isEmpty())
					d = dataBuffer.remove(0);
			}
			if (d != null)
				handleData(d);
		}
		checkShine();
	}

	private void handleData(Data d) {
		// Data queued for a seat that is no longer viewed is dropped; items with who below 0
		// always pass.
		if (d.who >= 0 && d.who != viewSeat)
			return;
		switch (d.typ) {
		case 701:
			getBoard(d.v);
			break;
		case 702:
			setHandKarten(new IntVector((int[]) d.v.elementAt(0), 5));
			break;
		case 703:
			handleAnim((int[]) d.v.elementAt(0));
			break;
		case 704:
			MenuMaster.playSoundFX("sound/error.mp3");
			MenuMaster.addModalDialog(7);
			DialogView dv = (DialogView) MenuMaster.modalDialog;
			// The message text is appended to the dialog after a "|".
			if (dv != null)
				dv.setText(dv.getText() + "|" + d.v.elementAt(0));
			setSelCard(-1);
			layoutHand(iAmId);
			if (iAmId < 0)
				break;
			// a scroll dropped on the display was moved onto the board
			PlayerView pv = playerViews[iAmId];
			for (Card c : pv.cardViews)
				if (c.parentView != pv.avatarContainer) {
					c.setScale(242 * PlayerView.innerScale / c.getHeight());
					pv.avatarContainer.addView(c);
				}
			pv.avatarContainer.layout();
			break;
		case 19:
			int snd = (Integer) d.v.elementAt(0);
			// Only sound codes 1 (card) and 5 (achievement) play; any other code is silent.
			if (snd == 1 || snd == 5)
				MenuMaster.playSoundFX(snd == 1 ? "sound/card.mp3" : "sound/achive.mp3");
			break;
		}
	}

	public static byte[] getKartenDef(int id) {
		// A negative id gives null; any other id indexes the informer's tables directly.
		return id < 0 ? null : SchatzjaegerInformer.kartenDef[id];
	}

	public static byte[] getSchatzDef(int id) {
		return id < 0 ? null : SchatzjaegerInformer.schatzDef[id];
	}

	public static byte[] getGoblinDef(int id) {
		return id < 0 ? null : SchatzjaegerInformer.goblinDef[id];
	}

	private static Card take(Vector<Card> v, byte[] def) {
		// Matches by array identity, so each call removes and returns only the first card sharing
		// that def, and duplicates are taken one per call. Returns null if none is found.
		for (int i = 0; i < v.size(); i++)
			if (v.get(i).def == def)
				return v.remove(i);
		return null;
	}

	/** New hand: cards already shown (in the hand or the draft pile) are kept, others are made. */
	public synchronized void setHandKarten(IntVector v) {
		// An identical id array leaves the views untouched.
		if (Arrays.equals(v.getArray(), handKarten.getArray()))
			return;
		handChanged = true;
		// The draft preview is dropped because the hand is rebuilt.
		if (placeholder != null) {
			handKartenView.remove(placeholder);
			placeholder.destroy();
			placeholder = null;
		}
		Vector<Card> alt = handKartenView, neu = new Vector<Card>();
		for (int i = 0; i < v.size(); i++) {
			byte[] def = getKartenDef(v.elementAt(i));
			Card c = take(alt, def);
			// A drafted card may already exist in the pile, so it is reused from there.
			if (c == null && iAmId > -1)
				c = take(schupfKartenViews[iAmId], def);
			if (c == null) {
				c = createCard(v.elementAt(i));
				c.setScale(largeCardScale);
				// A card not shown before enters from below the bottom-left of the strip.
				c.setCenter(handRect.x, getHeight() + c.getHeight());
				addView(c);
			}
			// Each hand card starts without a lila target and not dragable.
			c.lilaTarget = -1;
			c.dragable = false;
			neu.add(c);
		}
		for (Card c : alt)
			c.destroy();
		handKartenView = neu;
		handKarten = v;
		layoutHand(iAmId);
	}

	private void setSchupfKarten(int[] ids) {
		// Only called with iAmId >= 0. New pile cards enter from beyond the right screen edge, and
		// cards no longer in ids are destroyed.
		Vector<Card> alt = schupfKartenViews[iAmId], neu = new Vector<Card>();
		for (int id : ids) {
			Card c = take(alt, getKartenDef(id));
			if (c == null) {
				c = createCard(id);
				c.setScale(largeCardScale);
				c.setCenter(getWidth() + c.getWidth(), handRect.y + handRect.height / 2);
				addView(c);
			}
			neu.add(c);
		}
		handChanged |= !alt.isEmpty(); // a card left the pile: the selection's index no longer holds
		for (Card c : alt)
			c.destroy();
		schupfKartenViews[iAmId] = neu;
	}

	/** Seat s has to act now. */
	boolean mustAct(int s) {
		// Phase 1 uses draftStatus and phase 12 uses done; every other phase, including 13, uses
		// the turn.
		return phase == 1 ? draftStatus[s] < 2 : phase == 12 ? !done[s] : currentPlayer == s;
	}

	/**
	 * Applies a 701 state (layout in SchatzjaegerInformer): head, per-seat arrays, own pile,
	 * places, goblins, scroll values, score, then 5 elements per seat.
	 */
	public void getBoard(Vect v) {
		// n is the player count; a state with no players is ignored. pl is the own seat, or 0 when
		// there is none.
		int[] h = (int[]) v.elementAt(0);
		int n = h[1], pl = h[0] >= 0 ? h[0] : 0;
		if (n == 0)
			return;
		// neu is true when the phase, round or draft round changed. It reapplies the phase and
		// clears the selection.
		boolean neu = h[2] != phase || h[3] != round || h[4] != schupfRunde;
		// A change of player count or own seat rebuilds playerOrder, shows n player views, empties
		// every draft and lila pile, and lays out again.
		if (n != anzSpieler || pl != playing || h[0] != iAmId) {
			anzSpieler = n;
			iAmId = h[0];
			playing = pl;
			playerOrderChanged = neu = true;
			for (int i = 0; i < 6; i++) {
				playerOrder[i] = (i - pl + n) % n;
				playerViews[i].active = i == pl;
				playerViews[i].setVisibleState(i < n);
				playerViews[i].avatarBg.repaint();
				playerViews[i].avatarContainer.repaint();
				for (Vector<Card> w : new Vector[] { schupfKartenViews[i], lilaViews[i] }) {
					for (Card c : w)
						c.destroy();
					w.clear();
				}
			}
			layout();
		}
		round = h[3];
		schupfRunde = h[4];
		currentPlayer = h[5];
		playableAktionskarten = h[8];
		// The previous hunter is kept so a change can be detected below.
		int jt0 = goblinJaegerTarget;
		goblinJaegerTarget = h[10] >= 0 ? playerOrder[h[10]] : -1;
		int[] ds = (int[]) v.elementAt(1), dn = (int[]) v.elementAt(2), geld = (int[]) v.elementAt(3), kw = (int[]) v.elementAt(4);
		for (int i = 0; i < n; i++) {
			draftStatus[i] = ds[i];
			done[i] = dn[i] == 1;
		}
		rollenWerte = (int[]) v.elementAt(12);
		if (neu)
			setPhase(h[2]);
		for (int i = 0; i < n; i++) {
			PlayerView pv = playerViews[i];
			// Per seat there are 5 elements from 14 + 5i on: display, treasures, used mask,
			// goblins and name. For example, seat 1 uses elements 19 to 23.
			int[] schaetze = (int[]) v.elementAt(15 + 5 * i);
			int used = (Integer) v.elementAt(16 + 5 * i), lila = 0, k = 0;
			byte[] d;
			spielerName[i] = (String) v.elementAt(18 + 5 * i);
			setUser(i);
			auslagen[playerOrder[i]].setAuslage((int[]) v.elementAt(14 + 5 * i));
			auslagen[playerOrder[i]].setKampfWert(kw[i]);
			pv.setGeld(geld[i]);
			pv.setGoblins(new IntVector((int[]) v.elementAt(17 + 5 * i), 5));
			// Each treasure with d[12] + d[13] > 0 sets bit 8 * d[12] + d[13], and each shown lila
			// card toggles its bit back. A nonzero result means the sets differ, so the shown lila
			// cards are discarded. For example, d[12] = 1 and d[13] = 2 give bit 10.
			for (int t : schaetze)
				lila |= (d = getSchatzDef(t))[12] + d[13] > 0 ? 1 << 8 * d[12] + d[13] : 0;
			for (Card c : lilaViews[i])
				lila ^= c.type == Card.SCHATZ ? 1 << 8 * c.def[12] + c.def[13] : 0;
			if (lila != 0) {
				for (Card c : lilaViews[i])
					c.destroy();
				lilaViews[i].clear();
			}
			pv.setSchaetze(new IntVector(schaetze, 5));
			if (doRestore)
				pv.setPhase(phase); // placed again now that its treasure cards are built
			// Treasures with d[12] + d[13] == 0 match pv.cardViews in order. Bit j of used
			// highlights the card and makes it visible.
			for (int j = 0; j < schaetze.length; j++)
				if (getSchatzDef(schaetze[j])[12] + getSchatzDef(schaetze[j])[13] == 0 && k < pv.cardViews.size()) {
					Card c = pv.cardViews.get(k++);
					c.setHighlighted((used >> j & 1) == 1, false);
					if ((used >> j & 1) == 1)
						c.setVisibleState(true);
				}
			pv.avatarBg.setCurPl(mustAct(i));
		}
		// Goblins come from element 8, their values from element 9 and the hunter target flags
		// from element 11; element 10 holds the goblin money.
		int[] gob = (int[]) v.elementAt(8), val = (int[]) v.elementAt(9), jt = (int[]) v.elementAt(11);
		if (goblinBg.goblins == null)
			goblinBg.goblins = gob;
		// A goblin view whose slot now holds a different goblin is destroyed.
		for (int i = 0; goblinBg.goblinViews != null && i < gob.length; i++)
			if (goblinBg.goblins[i] != gob[i] && goblinBg.goblinViews[i] != null) {
				goblinBg.goblinViews[i].destroy();
				goblinBg.goblinViews[i] = null;
			}
		goblinBg.setGoblins(gob);
		byte[][] gv = new byte[gob.length][4];
		boolean offen = true;
		// The values come 4 per goblin. For example, index 6 goes to goblin 1, field 2.
		for (int i = 0; i < val.length; i++)
			gv[i / 4][i % 4] = (byte) val[i];
		// Values are applied only if every existing goblin view already has a def.
		for (Card c : goblinBg.goblinViews)
			offen &= c == null || c.def != null;
		if (offen)
			goblinBg.setAuslageGoblinValues(gv);
		goblinBg.setGoblinGeld((int[]) v.elementAt(10));
		possibleJaegerTarget = new boolean[jt.length];
		for (int i = 0; i < jt.length; i++)
			possibleJaegerTarget[i] = jt[i] == 1;
		// Element 7 holds one pair per place: 2p is the max card and 2p + 1 the min card, with -1
		// for none. A card is replaced only when its def differs.
		int[] t = (int[]) v.elementAt(7);
		for (int p = 0; p < 3; p++) {
			if (orte[p].maxCard == null ? t[2 * p] >= 0 : orte[p].maxCard.def != getSchatzDef(t[2 * p]))
				orte[p].setMaxCard(t[2 * p] < 0 ? null : createCard(t[2 * p], Card.SCHATZ));
			if (orte[p].minCard == null ? t[2 * p + 1] >= 0 : orte[p].minCard.def != getSchatzDef(t[2 * p + 1]))
				orte[p].setMinCard(t[2 * p + 1] < 0 ? null : createCard(t[2 * p + 1], Card.SCHATZ));
		}
		// Element 6 is the own draft pile.
		if (iAmId > -1)
			setSchupfKarten((int[]) v.elementAt(6));
		if (iAmId > -1 && (phase == 1 || phase == 13))
			auswahlPfeil.setDraftStatus(draftStatus[iAmId]);
		if (doRestore) { // setTarget placed the marker without keeping the target that setRound's way back needs
			rundenanzeiger.targetX = rundenanzeiger.getCenter().x;
			rundenanzeiger.targetScale = rundenanzeiger.getScaleX();
		}
		rundenanzeiger.setRound(round);
		richtungsanzeiger.setStartspieler(h[6]);
		// The hunter card is rebuilt when the target changes, or removed when one is left over
		// outside phase 11.
		if (jt0 != goblinJaegerTarget || jaegerGoblin != null && phase != 11)
			setJaegerGoblin(h[10]);
		int[] sc = (int[]) v.elementAt(13);
		// The score is element 13 with 6 values per seat. The score view is created once, when
		// h[12] is 1.
		if (h[12] == 1 && sc.length > 0 && wertungsView == null) {
			int[][] score = new int[n][6];
			for (int i = 0; i < sc.length; i++)
				score[i / 6][i % 6] = sc[i];
			wertungsView = new WertungsView(this);
			wertungsView.setScale(Math.min(getWidth() * 0.9 / wertungsView.getWidth(), getHeight() * 0.9 / wertungsView.getHeight()));
			wertungsView.setCenter(getWidth() / 2, getHeight() / 2);
			wertungsView.setZ(900);
			wertungsView.setScore(score);
			addView(wertungsView);
		}
		// The selection survives only if nothing changed, and only in phase 1, phase 12 or on the
		// own turn.
		setSelCard(neu || handChanged || phase != 1 && phase != 12 && currentPlayer != iAmId ? -1 : selCard);
		handChanged = false;
		layoutHand(iAmId);
		// Cleared so that later changes animate.
		doRestore = initBoard = playerOrderChanged = false;
		// When the own seat need not act, the view switches to the first other seat with a stored
		// state that must act. That seat's hand is loaded first and then its state is applied, and
		// the return skips the rest of this call.
		if (iAmId > -1 && !mustAct(iAmId))
			for (int s = 0; s < n; s++)
				if (s != iAmId && states[s] != null && mustAct(s)) {
					viewSeat = s;
					if (hands[s] != null)
						setHandKarten(new IntVector(hands[s], 5));
					getBoard(states[s]);
					return;
				}
	}

	private void setUser(int i) {
		PlayerView pv = playerViews[i];
		ServerThread st = MenuMaster.server.getPlayerAtPos(i);
		MUser u = st != null ? st.getMuser() : null;
		if (!(u instanceof SchatzjaegerMUser) || ((SchatzjaegerMUser) u).avatarImage.isEmpty()) {
			if (pv.user != null)
				return;
			SchatzjaegerMUser x = new SchatzjaegerMUser();
			x.name = spielerName[i];
			x.avatarImage = "Profilbild_" + i + ".png";
			u = x;
		}
		if (pv.user != u) {
			pv.setUser((SchatzjaegerMUser) u);
			pv.name.setName(spielerName[i]);
		}
	}

	/** Phase 11: the hunter card takes the place of the hunter's display. */
	private void setJaegerGoblin(int hunter) {
		// Always removes the old hunter card and re-phases every display. A new card is made only
		// in phase 11 with a hunter of 0 or more.
		if (jaegerGoblin != null)
			jaegerGoblin.destroy();
		jaegerGoblin = null;
		for (Auslage a : auslagen)
			a.setPhase(phase);
		if (phase != 11 || hunter < 0)
			return;
		// Scans ids upward from 0 to the first card def with def[7] == 3 and def[6] == 5.
		int id = 0;
		while (getKartenDef(id)[7] != 3 || getKartenDef(id)[6] != 5)
			id++;
		jaegerGoblin = createCard(id);
		Auslage a = auslagen[playerOrder[hunter]];
		double s = a.getHeight() / (double) jaegerGoblin.getHeight();
		jaegerGoblin.setScale(s);
		int w = (int) (jaegerGoblin.getWidth() * s);
		// For the own seat the card sits left of the action button; for others it sits right of
		// the field, one card width out.
		jaegerGoblin.setCenter(hunter == iAmId ? (int) (actionButton.getCenter().x - actionButton.getWidth() * actionButton.getScaleX() / 2) - w
				: 2 * fieldRect.x + fieldRect.width + w, a.cy);
		jaegerGoblin.setZ(20);
		addView(jaegerGoblin);
	}

	/** The frame of a card in board coordinates, or of a card-sized spot around p. */
	private Rectangle frame(Card c, JvPoint p) {
		// The card's frame is used only while it is alive and attached; otherwise a hand-sized
		// card frame centred on p is used.
		if (c != null && !c.isDestroyed() && c.parentView != null)
			return c.getFrameFor(this);
		return at(p, (int) (dummyCard.getWidth() * largeCardScale), (int) (dummyCard.getHeight() * largeCardScale));
	}

	private static Rectangle at(JvPoint p, int w, int h) {
		return new Rectangle(p.x - w / 2, p.y - h / 2, w, h);
	}

	/** Where a seat's cards and coins come from: its treasure counter. */
	private JvPoint spot(int seat) {
		// Seat -1 gives the board centre.
		return seat < 0 ? new JvPoint(getWidth() / 2, getHeight() / 2) : playerViews[seat].translateInnerToOuter(playerViews[seat].getSchaetzePos());
	}

	private Card goblin(int slot) {
		// Returns null for a negative or out-of-range slot, or when there are no goblin views.
		return slot >= 0 && goblinBg.goblinViews != null && slot < goblinBg.goblinViews.length ? goblinBg.goblinViews[slot] : null;
	}

	/** Flies the new card c from frame r to p at scale s and removes it; kv are extra properties. */
	private void fly(Card c, Rectangle r, JvPoint p, double s, int delay, Object... kv) {
		// The card starts scaled to r's height at r's centre and is removed when it arrives. lock
		// becomes at least delay + 17 ticks, covering the 15-tick flight. For example, delay 6
		// gives lock >= 23.
		c.setScale(r.height / (double) c.getHeight());
		c.setCenter(r.x + r.width / 2, r.y + r.height / 2);
		c.setZ(100);
		addView(c);
		NativAnimation a = new NativAnimation(c);
		a.setCenter(p);
		a.setRotateScale(s, s, 0);
		a.setDuration(15);
		a.setDelay(delay);
		a.setCurve(NativAnimation.CURVE_EASE_OUT);
		a.setType(NativAnimation.TYPE_MIXANIM);
		a.setProperty("removeMe", Boolean.TRUE);
		for (int i = 0; i < kv.length; i += 2)
			a.setProperty((String) kv[i], kv[i + 1]);
		c.addAnimation(a);
		lock = Math.max(lock, delay + 17);
	}

	/** Coins of 3, 2 and 1 from one point to another; dir 0 pays a goblin, 1 pays the seat. */
	private void coins(JvPoint from, JvPoint to, int amount, int seat, int slot, int dir) {
		int delay = 0;
		// m holds the counts of 1-, 2- and 3-coins: as many 3s as fit, with a remainder of 1 or 2
		// as a single coin. For example, 8 gives two 3s and one 2, and 7 gives two 3s and one 1.
		int[] m = { amount % 3 % 2, amount % 3 / 2, amount / 3 };
		// Largest coins fly first, each 3 ticks after the previous one. Paying a goblin tags the
		// coin "goblinGeld" only when that goblin exists.
		for (int i = 2; i >= 0; i--)
			for (int j = 0; j < m[i]; j++, delay += 3) {
				Card c = getMuenzenView(i + 1);
				Object[] kv = dir == 1 ? new Object[] { "geldFromGoblinToPlayer", new Object[] { goblin(slot), playerViews[seat], Integer.valueOf(i + 1) } }
						: goblin(slot) != null ? new Object[] { "goblinGeld", new int[] { slot, i + 1, seat } } : new Object[0];
				int ch = (int) (c.getHeight() * PlayerView.innerScale);
				fly(c, at(from, ch, ch), to, PlayerView.innerScale, delay, kv);
			}
	}

	/** Plays one 703 event {kind, seat, a, b, c, d} (kinds in SchatzjaegerInformer). */
	public void handleAnim(int[] a) {
		int seat = a[1];
		// Events for seats beyond the player count are dropped; seat -1 has no player view.
		if (seat >= anzSpieler)
			return;
		PlayerView pv = seat >= 0 ? playerViews[seat] : null;
		switch (a[0]) {
		case 2: {
			// Treasure: it comes from goblin a[5] when a[2] < 0, otherwise from place a[2]'s max
			// card (a[4] == 0) or min card. Taking from a place hides that card, loops a shine
			// over it and delays the flight by 15 ticks.
			Card src = a[2] < 0 ? goblin(a[5]) : a[4] == 0 ? orte[a[2]].maxCard : orte[a[2]].minCard, c = createCard(a[3], Card.SCHATZ);
			Rectangle r = frame(src, spot(-1));
			int delay = 0;
			if (a[2] >= 0 && src != null) {
				src.setVisibleState(false);
				MinMaxShine sh = a[4] == 0 ? maxShine : minShine;
				sh.curId = a[2];
				sh.setScale(r.height / (double) sh.getHeight());
				sh.setCenter(r.x + r.width / 2, r.y + r.height / 2);
				sh.setZ(101);
				addView(sh);
				sh.loop();
				delay = 15;
			}
			// Treasures with def[0] != 0 go to the treasure counter; the rest go to the scroll
			// position.
			fly(c, r, pv.translateInnerToOuter(c.def[0] != 0 ? pv.getSchaetzePos() : pv.getSchriftrollenPos()), PlayerView.co(120) / (double) c.getHeight(),
					delay, "treasureForPlayer", Integer.valueOf(seat), "removeShine", Boolean.valueOf(delay > 0));
			break;
		}
		case 3:
			if (a[2] < pv.cardViews.size())
				pv.playSchriftrolle(a[2], 0);
			break;
		case 4: {
			JvPoint p = pv.translateInnerToOuter(pv.getMuenzenPos()), g = goblin(a[2]) != null ? goblinBg.translateInnerToOuter(goblinBg.getMuenzenPos(a[2])) : null;
			// a[4] == 0: the seat pays a[3] to goblin a[2], or to the centre when there is no such
			// goblin. Otherwise the seat earns from that goblin, or from display card a[5], or
			// from the own hand card a[5] (which is hidden), or from its own counter.
			if (a[4] == 0) {
				coins(p, g != null ? g : spot(-1), a[3], seat, a[2], 0);
			} else {
				if (g == null && a[5] >= 0) {
					byte[] d = getKartenDef(a[5]);
					Auslage au = auslagen[playerOrder[seat]];
					Card hc = null;
					for (Card c : au.auslageViews)
						if (c.def == d)
							g = au.translateInnerToOuter(c.getCenter());
					for (Card c : handKartenView)
						if (g == null && seat == iAmId && c.def == d)
							hc = c;
					if (hc != null) {
						g = hc.getCenter();
						hc.setVisibleState(false);
					}
					if (g == null)
						g = spot(seat);
				}
				coins(g != null ? g : spot(-1), p, a[3], seat, a[2], 1);
			}
			break;
		}
		case 5: {
			// Placing a display card leaves phases below 3 and phase 12 for phase 3.
			if (phase < 3 || phase == 12)
				setPhase(3);
			Auslage au = auslagen[playerOrder[seat]];
			// The low 10 bits of a[4] are the slot and the rest is the fight value. The display
			// array is cut or padded with zeros to pos + 1 entries. a[5] >= 0 adds bit 10 + a[5]
			// to the entry.
			int pos = a[4] & 0x3ff;
			int[] aus = Arrays.copyOf(au.auslage.getArray(), pos + 1);
			aus[pos] = a[5] >= 0 ? a[3] | 1 << 10 + a[5] : a[3];
			Card src = seat == iAmId && a[2] >= 0 && a[2] < handKartenView.size() ? handKartenView.get(a[2]) : null;
			Rectangle r = frame(src, spot(a[2] < 0 ? -1 : seat));
			if (src != null) { // out of the hand now: later hand indices of the batch count without it
				handKartenView.remove(src);
				src.destroy();
				layoutHand(iAmId);
			}
			au.setAuslage(aus);
			Card t = au.auslageViews.get(pos);
			Rectangle tr = t.getFrameFor(this);
			t.setVisibleState(false);
			// The new display card stays hidden until the flying copy arrives with "makeVisible".
			fly(createCard(a[3]), r, new JvPoint(tr.x + tr.width / 2, tr.y + tr.height / 2), tr.height / (double) t.getHeight(), 0, "makeVisible", t,
					"kampfWert", new Object[] { au, Integer.valueOf(a[4] >> 10) });
			break;
		}
		case 6: {
			// The card flies from the own hand card a[2], or from the seat counter, to the lila
			// card whose d[12] and d[13] match treasure a[4], if there is one.
			Card src = seat == iAmId && a[2] < handKartenView.size() ? handKartenView.get(a[2]) : null, t = null;
			byte[] d = getSchatzDef(a[4]);
			for (Card c : lilaViews[seat])
				if (c.type == Card.SCHATZ && c.def[12] == d[12] && c.def[13] == d[13])
					t = c;
			Rectangle r = frame(src, spot(seat));
			if (src != null)
				src.setVisibleState(false);
			fly(createCard(a[3]), r, t != null ? t.getCenter() : spot(seat), t != null ? t.getScaleX() : largeCardScale, 0);
			break;
		}
		case 8: {
			Card g = goblin(a[2]);
			// Without a seat or goblin nothing flies; the lock only holds for 10 ticks.
			if (seat >= 0 && g != null) {
				Card c = createCard(a[3], Card.GOBLIN);
				Rectangle r = g.getFrameFor(this);
				g.setVisibleState(false);
				fly(c, r, pv.translateInnerToOuter(pv.getGoblinsPos()), PlayerView.co(120) / (double) c.getHeight(), 0, "goblinToPlayer", pv);
			} else
				addLock(10);
			break;
		}
		}
	}
}
