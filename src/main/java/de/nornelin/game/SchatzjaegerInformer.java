package de.nornelin.game;

import de.nornelin.gen.IntVector;
import de.nornelin.server.Data;
import de.nornelin.server.GameReceiver;
import de.nornelin.server.ServerThread;
import de.nornelin.server.SpielInformer;
import de.nornelin.server.SpielOption;

/*
 * Rule set (as this informer plays it)
 *
 * 2-6 players, 5 rounds. Odd rounds run to seat+1, even rounds to seat-1 (drafting and turns).
 * Places (Orte): 0 Frostberg = blue = def[1], 1 Jungle = green = def[2], 2 Lava cave = red = def[3].
 * Each place shows two treasures: auslage[p][0] goes to the max (highest fight value), auslage[p][1]
 * to the min (lowest). Ties go to the earlier seat in turn order from the start player.
 * Round:
 *  1 Draft: every seat gets a pile of 9 cards (2 players: 18, keep one, then bin one). All pick at
 *    once; when all have picked the piles move on (schupfRunde+1). After 9 picks the hand has 9
 *    cards, in pick order.
 * 12 Purple (bandofgoblins, only if someone owns an open purple treasure): all at once, each seat
 *    hands in hand cards (lilaSend bitmask) or passes. A purple treasure needing def[12] money cards
 *    and def[13] dogs is fulfilled when all its slots get cards: it is removed and pays 4 coins per
 *    card. Cards that fill nothing stay in the hand.
 *  2 Money: every money card in a hand pays def[0] coins and leaves the hand (so do money cards
 *    drawn later).
 *  3/4/5 Place p=phase-3: the hand's coloured cards of that colour go into the display (their coins
 *    def[0] are paid). Turns from the start player: play one playable special card or pass. Passing
 *    is not final; any play clears all passes; a seat with nothing playable is passed at once; the
 *    phase ends when all have passed. Then max and min take their treasures.
 *    Fight value = sum of colour values, sleeping cards count 0, plus the specials.
 *    Specials: Soeldner +8, Flammenschwert +4, Schrumpftrunk -2 (phases 3-5); Schlaftrunk (card 54)
 *    on another card of the own display: that card counts 0 (3-5); Begleiter bear/tiger/dragon +its value,
 *    only at its own colour's place; Totem +3 (3-6; in phase 6: +3 paws); Muli (3-6): draw the two
 *    top deck cards (a coloured card of the current place goes straight into the display);
 *    Goblinjaeger (6, bandofgoblins).
 *  6 Camp: same turns, only Totem, Muli and Goblinjaeger.
 * 11 Goblin hunter: each seat that played a Goblinjaeger, in turn order, takes a displayed goblin of
 *    its choice.
 *  7 Goblins: dogs and coloured paw cards of the round go into the display; paws = def[4] sum + 3 per
 *    Totem of phase 6. Slot by slot, a goblin goes to the seat with the most remaining paws that
 *    reaches its paw value (ties: higher dog number, then turn order); that seat spends the paws and
 *    gets the goblin's coin value, loot coins, loot treasures and the coins lying on it. A goblin
 *    nobody takes stays and robs 1 coin (Raffgier: 2) from the seat(s) with the fewest paws.
 *  8 Round pile: the cards left in the hands join the round's cards (paying their coins); all of
 *    them are shown in the display.
 *  9 Scrolls: turns as in 3-6 with the unplayed scrolls. A scroll pays N coins per matching card of
 *    the round pile (Gold: money cards, Blau/Gruen/Rot: that colour, Hund: dogs, 123/456/789/101112:
 *    coloured cards of those values) or per owned treasure/goblin (Schatz/Goblin; these stay, grey).
 *    Then the next round begins with phase 1: new deck and piles, empty goblin slots and places
 *    refilled, start player = seat after the old one (seat+1).
 * 10 Game over after round 5. Points = treasure points + 1 per goblin + coins/3; ranks by points,
 *    then coins; full ties share a rank.
 *  0 no game; 13 is not entered.
 * Goblins: 0-7 base (paws, coins); 8-19 upgrades (bandofgoblins): def[4] 8 Raffgier (robs 2),
 *    9 Spaeher (other goblins +1 coin), 10 Kumpel (+1 paw per other goblin), 11 Hauptmann (other
 *    goblins +1 paw), 12 Tollpatsch (other goblins -1 paw); 20-25 loot goblins (goblinsloot):
 *    def[2] loot coins, def[3] loot treasures.
 * bandofgoblins also adds action cards 60-73 (coloured cards with coins/paws, dogs 13-15,
 *    Goblinjaeger, money) and purple treasures 48-53.
 */
/**
 * Rules engine of the game. Protocol to the table (every payload is a new Data per receiver, with
 * copied arrays; Vect elements are only Integer, Boolean, String and int[]):
 * <p>
 * <b>701 state</b> (after every change, to every receiver, private parts for its seat):
 * <ol start="0">
 * <li>int[] head: [0] seat of the receiver (-1 = none), [1] anzSpieler, [2] phase, [3] round (1..5),
 * [4] schupfRunde, [5] currentPlayer (-1 in the simultaneous phases 1 and 12 and when nobody),
 * [6] startSpieler, [7] direction (+1: next seat is seat+1, -1), [8] playableAktionskarten (bit i =
 * own hand card i may be played now), [9] playable scrolls (bit i = own panel treasure i, counted
 * without purple ones, may be played, phase 9), [10] goblinJaegerTarget (seat of the hunter in
 * phase 11, else -1), [11] options (1 bandofgoblins, 2 goblinsloot), [12] 1 when the game is over,
 * [13] cards left in the action deck</li>
 * <li>int[] draftStatus per seat (0 keep, 1 bin, 2 done)</li>
 * <li>int[] done per seat (1 = has passed / picked)</li>
 * <li>int[] coins per seat</li>
 * <li>int[] kampfWert per seat (fight value at the place in 3-5, paws in 7, else 0)</li>
 * <li>int[] hand size per seat</li>
 * <li>int[] own draft pile (empty outside phase 1)</li>
 * <li>int[6] place treasures: [2p] max side, [2p+1] min side of place p, -1 = none</li>
 * <li>int[] goblin id per goblin slot (-1 = empty)</li>
 * <li>int[] goblin values, 4 per slot: paws, coins, loot coins, loot treasures</li>
 * <li>int[] coins lying on each goblin slot</li>
 * <li>int[] possibleJaegerTarget per goblin slot (1 = the receiver may hunt it now)</li>
 * <li>int[] rollenWert per own panel treasure, indexed as head[9] (phase 9; -1 = none; value in bits
 * 0..9, bit 10+i = display card i counts)</li>
 * <li>int[] score sheet, anzSpieler rows of 6 (0 total, 1 treasure points, 2 goblins, 3 coin points,
 * 4 coins, 5 rank from 1), empty before the end</li>
 * <li>then per seat s, at 14+5s: int[] display (card ids; card 54 carries 1&lt;&lt;(10+slot) of the
 * card it sleeps on), int[] treasures (ids in order, purple included), Integer used-scroll mask (bit
 * i = treasure i was played and stays grey), int[] captured goblin ids, String name</li>
 * </ol>
 * <b>702 hand</b>: int[] own hand card ids; sent to a seated receiver right before each 701.
 * <p>
 * <b>703 anim</b>: int[6] {kind, seat, a, b, c, d}; anims come before the state they lead to, and a
 * phase's setup anims come before that phase's first state:
 * 2 treasure to seat {2, seat, place (-1 loot), treasureId, side (0 max, 1 min, 2 loot), 0};
 * 3 scroll played {3, seat, panelIndex, treasureId, coins, stays 0/1};
 * 4 coins {4, seat, goblinSlot (-1 bank), amount, dir (0 seat to goblin, 1 to seat), cardId or -1};
 * 5 card into a display {5, seat, handIndex (-1 not from the hand; earlier anims of the same batch
 * have already taken their cards out), cardId,
 * (kampfWert&lt;&lt;10)|displayPos, slot card 54 sleeps on or -1};
 * 6 hand card handed in (purple) {6, seat, handIndex, cardId, treasureId, 0};
 * 7 goblin slot filled {7, -1, slot, goblinId, 0, 0};
 * 8 goblin fight (phase 7, every filled slot) or hunt (phase 11) {8, seat (-1 nobody), slot,
 * goblinId, paws (-1 hunted), 0}; the goblin goes to seat when seat&gt;=0.
 * <p>
 * <b>704 error</b>: String (sendError). <b>19 sound</b>: Integer 1 card played, 2 treasure, 3 coins,
 * 4 goblin, 5 game over.
 * <p>
 * <b>700 action</b> from a seat: Integer action&lt;&lt;28 | phase&lt;&lt;23 | value; ignored unless
 * the phase bits equal the phase and the seat may act. Phase 1: (1,i) keep card i of the own pile,
 * (2,i) bin card i (draftStatus 1). Phases 3-6: (0,0) pass, (1,h) play hand card h, (1,h+(1&lt;&lt;(4+s)))
 * play card 54 onto display card s. Phase 9: (0,0) pass, (1,i) play panel treasure i (panel without
 * purple ones). Phase 11: (0,0) pass, (0 or 1, 1&lt;&lt;g) hunt goblin slot g. Phase 12: (0,0)
 * pass, (0,m) hand in the hand cards of bitmask m.
 * <p>
 * Tables: static byte[][] {@link #kartenDef} (byte[8] per card id), {@link #schatzDef} (byte[14]
 * per treasure id), {@link #goblinDef} (byte[5] per goblin id); the table class returns these rows.
 */
public class SchatzjaegerInformer extends SpielInformer {
	private static final long serialVersionUID = 1L;

	/**
	 * Row layouts. kartenDef: [0] coins, [1..3] blue/green/red value, [4] paws, [5] fight bonus,
	 * [6] dog number or special kind, [7] type (0 money, 1 coloured, 2 dog, 3 special). schatzDef:
	 * [0] points, [1..11] scroll coins per match, [12] money cards and [13] dogs a purple treasure
	 * needs. goblinDef: paws, coins, loot coins, loot treasures, kind.
	 */
	public static final byte[][] kartenDef = new byte[74][], schatzDef = new byte[54][], goblinDef = new byte[26][];
	/**
	 * These are the first goblin ids of the base, upgrade and loot groups. anzGob gives the copies
	 * per id, so the groups put 16, 12 and 6 goblins into the stack.
	 */
	static final int[] goblinOffsets = { 0, 8, 20 };
	static final int[][] anzGob = { { 2, 2, 2, 2, 2, 2, 2, 2 }, { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 }, { 1, 1, 1, 1, 1, 1 } };
	static {
		// m money, b/g/r colour value[.coins.paws], h dog number, S F K L B T D U O J specials
		String[] k = ("m2 m3 m4 b2 b5 r3 b6 b7 b8 b9 g6 r7 b10 b1 b4 b11 b12 r12 g1 g3 g4 g5 r4 g10 g11 g12 r8 g2 g8 g9 "
				+ "r1 r2 r6 r9 b3 r10 r11 F h1 h2 h3 h4 h5 h6 h7 r5 h8 h9 h10 h11 B K g7 U L S D h12 O T "
				+ "b4.0.1 g4.0.1 r4.0.1 b5.2.0 g5.2.0 r5.2.0 h13 h14 h15 J J m1 m2 m3").split(" ");
		// A card id is its position in this list, so card 54 is the L entry that asleep and
		// playable treat specially.
		for (int i = 0; i < k.length; i++) {
			byte[] d = kartenDef[i] = new byte[8];
			String[] v = k[i].substring(1).split("\\.");
			char c = k[i].charAt(0);
			// For money and dogs both indexes are -1. Only the specials have an empty value part,
			// which reads as 0.
			int x = v[0].isEmpty() ? 0 : Integer.parseInt(v[0]), f = "bgr".indexOf(c), t = "SFKLBTDUOJ".indexOf(c);
			if (c == 'm')
				d[0] = (byte) x;
			else if (f >= 0) {
				d[7] = 1;
				d[1 + f] = (byte) x;
				if (v.length > 1) {
					// Extended coloured cards read value.coins.paws; b4.0.1 is blue 4 with no
					// coins and 1 paw.
					d[0] = Byte.parseByte(v[1]);
					d[4] = Byte.parseByte(v[2]);
				}
			} else if (c == 'h') {
				d[7] = 2;
				d[6] = (byte) x;
				// Dog paws by number: 1-4 give 1, 5-8 give 2, 9-12 give 3 and 13-15 give 4.
				d[4] = (byte) (1 + (x - 1) / 4);
			} else {
				d[7] = 3;
				d[5] = (byte) (t == 0 ? 8 : t == 1 ? 4 : t == 2 ? -2 : 0);
				// The kind is 0 for S, F and K (flat bonus in [5]), 1 for L, 2 for B/T/D, 3 for U,
				// 4 for O and 5 for J. playable, kampfWert and spiele switch on these numbers.
				d[6] = (byte) (t < 3 ? 0 : t == 3 ? 1 : t < 7 ? 2 : t - 4);
				// B, T and D get value 5 in blue, green and red respectively, so each adds only at
				// its own place.
				if (t >= 4 && t <= 6)
					d[t - 3] = 5;
			}
		}
		int[] pts = { 3, 5, 2, 6, -2, 4, 7, -1, 3, 8, -3, 5, 2, 9, 4, -4, 6, 1, 10, 3, 7, -2, 5, 12, 6, 2, -1, 8, 4, 15 };
		for (int i = 0; i < 54; i++) {
			byte[] d = schatzDef[i] = new byte[14];
			// Ids 0-29 carry points. 30-39 are the Gold/Blau/Gruen/Rot/Hund scrolls in pairs
			// paying 1 and 2 (30 pays 1, 31 pays 2). 40-43 are the value-range scrolls at [6..9].
			// 44-47 are Schatz [10] and Goblin [11] scrolls paying 1 (44, 45) or 2 (46, 47). 48-53
			// are purple.
			if (i < 30)
				d[0] = (byte) pts[i];
			else if (i < 40)
				d[1 + (i - 30) / 2] = (byte) (1 + i % 2);
			else if (i < 44)
				d[i - 34] = 1;
			else if (i < 48)
				d[10 + i % 2] = (byte) (1 + (i - 44) / 2);
			else {
				d[12] = (byte) new int[] { 0, 2, 1 }[i % 3];
				d[13] = (byte) new int[] { 2, 0, 1 }[i % 3];
			}
		}
		int[] paws = { 2, 3, 3, 4, 4, 5, 5, 6, 4, 5, 3, 3, 4, 2, 3, 4, 5, 6, 4, 5, 4, 5, 6, 3, 7, 5 };
		int[] coins = { 1, 1, 2, 1, 2, 2, 3, 3, 3, 3, 2, 1, 2, 1, 1, 2, 2, 3, 1, 2, 1, 1, 2, 1, 3, 2 };
		// Base goblins have kind 1. Upgrades 8-10 get kind 8, 11-12 kind 9, 13-15 kind 10, 16-17
		// kind 11 and 18-19 kind 12, from 8+(i-8)*5/12.
		for (int i = 0; i < 26; i++)
			goblinDef[i] = new byte[] { (byte) paws[i], (byte) coins[i], (byte) (i < 20 ? 0 : new int[] { 0, 3, 0, 2, 0, 4 }[i - 20]),
					(byte) (i < 20 ? 0 : new int[] { 1, 0, 1, 0, 2, 0 }[i - 20]),
					(byte) (i < 8 ? 1 : i < 20 ? 8 + (i - 8) * 5 / 12 : new int[] { 0, 2, 3, 5, 6, 7 }[i - 20]) };
	}

	public boolean[] isKI = new boolean[6];
	public boolean hasKI;
	public int[] kiType = new int[6];
	public SchatzjaegerKI[] kiPlayer = new SchatzjaegerKI[6];
	public transient KiRunner kirun;

	int phase, round, schupfRunde, richtung = 1, sent;
	boolean band, loot, over;
	/** Per seat: draft pile, hand, display, cards of this round, treasures, goblins, played grey scrolls. */
	IntVector[] schupfKarten, hand, ausl, rundenKarten, spielerSchaetze, spielerGoblins, used;
	IntVector kartenStapel, schaetze, goblinsStapel;
	int[][] auslage, score, achTrack = new int[15][6];
	int[] auslageGoblins, goblinGeld, geld, draftStatus, pfoten, totems, jaeger, gefangen;
	byte[][] auslageGoblinValues;
	boolean[] done;

	public SchatzjaegerInformer() {
		addOption(new SpielOption("bandofgoblins", 1));
		addOption(new SpielOption("goblinsloot", 1));
	}

	public boolean isHasKI() {
		return hasKI;
	}

	@Override
	public int getMinMaxPlayer() {
		// The minimum of 2 sits in the upper 16 bits and the maximum of 6 in the lower.
		return 2 << 16 | 6;
	}

	static IntVector[] vs(int n) {
		IntVector[] v = new IntVector[n];
		for (int i = 0; i < n; i++)
			v[i] = new IntVector();
		return v;
	}

	static int take(IntVector v) {
		int x = v.elementAt(0);
		v.removeElement(x);
		return x;
	}

	static int removeAt(IntVector v, int i) {
		int[] a = v.getArray();
		v.removeAllElements();
		for (int j = 0; j < a.length; j++)
			if (j != i)
				v.addElement(a[j]);
		return a[i];
	}

	@Override
	public void spielStart() {
		int n = anzMitSpieler;
		band = getOption("bandofgoblins").enabled;
		loot = getOption("goblinsloot").enabled;
		schupfKarten = vs(n);
		hand = vs(n);
		ausl = vs(n);
		rundenKarten = vs(n);
		spielerSchaetze = vs(n);
		spielerGoblins = vs(n);
		used = vs(n);
		geld = new int[n];
		draftStatus = new int[n];
		pfoten = new int[n];
		totems = new int[n];
		jaeger = new int[n];
		gefangen = new int[n];
		done = new boolean[n];
		achTrack = new int[15][6];
		score = null;
		over = false;
		schaetze = new IntVector();
		// The purple treasures 48-53 join the stack only with bandofgoblins.
		for (int i = 0; i < (band ? 54 : 48); i++)
			schaetze.addElement(i);
		schaetze.mix();
		goblinsStapel = new IntVector();
		for (int s = 0; s < 3; s++)
			if (s == 0 || (s == 1 ? band : loot))
				for (int k = 0; k < anzGob[s].length; k++)
					for (int c = 0; c < anzGob[s][k]; c++)
						goblinsStapel.addElement(goblinOffsets[s] + k);
		goblinsStapel.mix();
		auslage = new int[][] { { -1, -1 }, { -1, -1 }, { -1, -1 } };
		auslageGoblins = new int[] { -1, -1, -1 };
		auslageGoblinValues = new byte[3][4];
		goblinGeld = new int[3];
		// initRound fills the per-seat vectors and deals from the stacks built above, so it has to
		// follow them.
		los();
		super.spielStart();
		wake();
	}

	public void los() {
		startSpieler = rnd(anzMitSpieler);
		round = 0;
		initRound();
	}

	/** Deals a new round: fresh deck, draft piles, place treasures, empty goblin slots refilled. Sends nothing. */
	public void initRound() {
		int n = anzMitSpieler;
		round++;
		// Odd rounds pass cards and turns to seat+1, even rounds to seat-1; nxt reads this.
		richtung = round % 2 == 1 ? 1 : -1;
		schupfRunde = 0;
		phase = 1;
		currentPlayer = -1;
		kartenStapel = new IntVector();
		for (int i = 0; i < (band ? 74 : 60); i++)
			kartenStapel.addElement(i);
		kartenStapel.mix();
		for (int s = 0; s < n; s++) {
			hand[s] = new IntVector();
			ausl[s] = new IntVector();
			rundenKarten[s] = new IntVector();
			schupfKarten[s] = new IntVector();
			// Two players draft from 18 cards because each pass removes one kept and one binned
			// card. Either way, 9 passes leave 9 hand cards.
			for (int k = 0; k < (n == 2 ? 18 : 9); k++)
				schupfKarten[s].addElement(take(kartenStapel));
			draftStatus[s] = totems[s] = jaeger[s] = gefangen[s] = pfoten[s] = 0;
			done[s] = false;
		}
		// Only empty spots are refilled, and a spot stays -1 once the treasure stack runs out.
		for (int[] a : auslage)
			for (int j = 0; j < 2; j++)
				if (a[j] < 0 && schaetze.size() > 0)
					a[j] = take(schaetze);
		for (int i = 0; i < auslageGoblins.length; i++)
			if (auslageGoblins[i] < 0 && goblinsStapel.size() > 0) {
				auslageGoblins[i] = take(goblinsStapel);
				goblinGeld[i] = 0;
			}
		modifyGoblins();
	}

	/** Current goblin values: the defs plus the upgrades of the other goblins on display. */
	void modifyGoblins() {
		// Values are rebuilt from the defs on every call, so upgrades never pile up across calls.
		// For example, a Kumpel beside two other goblins gets +2 paws.
		auslageGoblinValues = new byte[auslageGoblins.length][4];
		for (int i = 0; i < auslageGoblins.length; i++) {
			if (auslageGoblins[i] < 0)
				continue;
			byte[] v = auslageGoblinValues[i];
			System.arraycopy(goblinDef[auslageGoblins[i]], 0, v, 0, 4);
			for (int j = 0; j < auslageGoblins.length; j++) {
				if (j == i || auslageGoblins[j] < 0)
					continue;
				int t = goblinDef[auslageGoblins[j]][4];
				// Spaeher raises coins only while they are below 3, and Tollpatsch never takes
				// paws below 1.
				v[1] += t == 9 && v[1] < 3 ? 1 : 0;
				v[0] += (t == 11 ? 1 : 0) - (t == 12 && v[0] > 1 ? 1 : 0) + (goblinDef[auslageGoblins[i]][4] == 10 ? 1 : 0);
			}
		}
	}

	int nxt(int s) {
		// Adding anzMitSpieler keeps the sum non-negative for direction -1, so seat 0 goes to seat
		// n-1.
		return (s + richtung + anzMitSpieler) % anzMitSpieler;
	}

	static byte[] def(IntVector v, int i) {
		// The mask drops the sleep bits that card 54 carries above bit 9.
		return kartenDef[v.elementAt(i) & 0x3ff];
	}

	void anim(int kind, int seat, int a, int b, int c, int d) {
		sendAnim(new int[] { kind, seat, a, b, c, d });
	}

	/** Coins to seat s (negative: from s onto the goblin of the slot). */
	void pay(int s, int coins, int slot, int card) {
		if (coins == 0)
			return;
		geld[s] += coins;
		if (coins > 0)
			achTrack[9][s] += coins << 10;
		// achTrack values are kept shifted left by 10 bits.
		achTrack[10][s] = Math.max(achTrack[10][s], geld[s] << 10);
		anim(4, s, slot, Math.abs(coins), coins > 0 ? 1 : 0, card);
		sendSound(3);
	}

	/** Display card j of seat s has card 54 on it. */
	boolean asleep(int s, int j) {
		for (int k = 0; k < ausl[s].size(); k++)
			if ((ausl[s].elementAt(k) & 0x3ff) == 54 && (ausl[s].elementAt(k) >> 10 + j & 1) == 1)
				return true;
		return false;
	}

	boolean target(int s, int j) {
		// Card 54 cannot be a target itself, nor can a card that already sleeps.
		return j < ausl[s].size() && (ausl[s].elementAt(j) & 0x3ff) != 54 && !asleep(s, j);
	}

	/** Fight value at the current place, or the paws in phase 7. */
	int kampfWert(int s) {
		if (phase == 7)
			return pfoten[s];
		int w = 0, p = phase - 3;
		for (int j = 0; p >= 0 && p < 3 && j < ausl[s].size(); j++) {
			// Coloured cards and Begleiter add their value for place p; dogs and money add 0, a
			// Totem adds 3 and kind-0 specials add [5]. Outside phases 3-5 the loop does not run,
			// so the result is 0.
			byte[] d = def(ausl[s], j);
			if (!asleep(s, j))
				w += d[7] == 1 || d[6] == 2 && d[7] == 3 ? d[1 + p] : d[7] != 3 ? 0 : d[6] == 4 ? 3 : d[6] == 0 ? d[5] : 0;
		}
		return w;
	}

	/** Index in spielerSchaetze of panel treasure i (the treasures without purple ones), -1 if none. */
	int panel(int s, int i) {
		for (int j = 0; j < spielerSchaetze[s].size(); j++) {
			byte[] d = schatzDef[spielerSchaetze[s].elementAt(j)];
			// i counts down over the non-purple treasures, so the match is the i-th of them.
			if (d[12] + d[13] == 0 && i-- == 0)
				return j;
		}
		return -1;
	}

	int goblinMask() {
		int m = 0;
		for (int i = 0; i < auslageGoblins.length; i++)
			m |= auslageGoblins[i] >= 0 ? 1 << i : 0;
		return m;
	}

	/** What seat s may play now: hand bits (phases 3-6), panel bits (9), goblin slot bits (11). */
	int playable(int s) {
		int m = 0;
		for (int h = 0; phase >= 3 && phase <= 6 && h < hand[s].size(); h++) {
			byte[] d = def(hand[s], h);
			// Phase 6 allows only kinds 3-5. Phases 3-5 allow kinds below 5, and a Begleiter only
			// where its colour value for this place is non-zero.
			boolean ok = d[7] == 3 && (phase == 6 ? d[6] >= 3 : d[6] < 5 && (d[6] != 2 || d[phase - 2] > 0));
			if (ok && d[6] == 1) {
				ok = false;
				for (int j = 0; j < ausl[s].size(); j++)
					ok |= target(s, j);
			}
			// A Goblinjaeger needs at least one goblin on display.
			m |= ok && (d[6] != 5 || goblinMask() != 0) ? 1 << h : 0;
		}
		for (int i = 0; phase == 9 && panel(s, i) >= 0; i++)
			m |= rollenWert(s, i) >= 0 ? 1 << i : 0;
		// In phase 11 the result is the set of filled goblin slots, as long as the seat has hunts
		// left.
		return phase == 11 ? jaeger[s] > 0 ? goblinMask() : 0 : m;
	}

	/** Phase 9: coins of panel scroll i, plus bit 10+j for each display card j that counts; -1 if not playable. */
	int rollenWert(int s, int i) {
		int t = spielerSchaetze[s].elementAt(panel(s, i)), w = 0, f = 1;
		byte[] d = schatzDef[t];
		// Point treasures are not scrolls. A played Schatz or Goblin scroll stays listed in used
		// and cannot be played again.
		if (d[0] != 0 || phase != 9)
			return -1;
		for (int k = 0; k < used[s].size(); k++)
			if (used[s].elementAt(k) == t)
				return -1;
		while (d[f] == 0)
			f++;
		// Schatz scrolls count every owned treasure, purple ones and the scroll itself included;
		// Goblin scrolls count captured goblins.
		if (f >= 10)
			return d[f] * (f == 10 ? spielerSchaetze[s].size() : spielerGoblins[s].size());
		for (int j = 0; j < ausl[s].size(); j++) {
			byte[] c = def(ausl[s], j);
			// Value ranges for f 6-9 are 1-3, 4-6, 7-9 and 10-12. Coins sit in the low 10 bits and
			// matching display cards as bits from 10 up, so callers mask with 0x3ff.
			int v = c[7] == 1 ? c[1] + c[2] + c[3] : 0;
			if (f == 1 ? c[7] == 0 : f <= 4 ? c[7] == 1 && c[f - 1] > 0 : f == 5 ? c[7] == 2 : v > 3 * (f - 6) && v <= (f == 9 ? 12 : 3 * (f - 5)))
				w += d[f] + (1 << 10 + j);
		}
		return w;
	}

	/** Seat s takes the goblin of the slot (paws -1: hunted) with its coins and loot. */
	void capture(int s, int slot, int paws) {
		byte[] v = auslageGoblinValues[slot];
		anim(8, s, slot, auslageGoblins[slot], paws, 0);
		sendSound(4);
		spielerGoblins[s].addElement(auslageGoblins[slot]);
		gefangen[s]++;
		auslageGoblins[slot] = -1;
		// The paid coins include the upgrades the other goblins gave this one, since modifyGoblins
		// runs only afterwards.
		pay(s, v[1] + v[2] + goblinGeld[slot], slot, -1);
		goblinGeld[slot] = 0;
		// Loot treasures stop once the treasure stack is empty.
		for (int k = 0; k < v[3] && schaetze.size() > 0; k++) {
			int t = take(schaetze);
			spielerSchaetze[s].addElement(t);
			anim(2, s, -1, t, 2, slot);
		}
		// Taking a goblin changes the upgrades on the remaining slots.
		modifyGoblins();
	}

	/** Hand card h of seat s goes to the round pile, and into the display when show. */
	void place(int s, int h, boolean show) {
		int c = removeAt(hand[s], h);
		rundenKarten[s].addElement(c);
		if (show)
			show(s, h, c);
		pay(s, kartenDef[c][0], -1, c);
	}

	void show(int s, int h, int c) {
		ausl[s].addElement(c);
		pfoten[s] += kartenDef[c][4];
		anim(5, s, h, c, kampfWert(s) << 10 | ausl[s].size() - 1, -1);
	}

	boolean lilaOffen(int s) {
		for (int j = 0; j < spielerSchaetze[s].size(); j++)
			if (schatzDef[spielerSchaetze[s].elementAt(j)][12] + schatzDef[spielerSchaetze[s].elementAt(j)][13] > 0)
				return true;
		return false;
	}

	/** Phase 12: fills the open purple treasures of seat s with the offered hand cards (bitmask m). */
	void lila(int s, int m) {
		int[] h = hand[s].getArray();
		boolean[] weg = new boolean[h.length];
		for (int j = 0; j < spielerSchaetze[s].size(); j++) {
			int t = spielerSchaetze[s].elementAt(j), a = schatzDef[t][12], b = schatzDef[t][13], k = 0;
			boolean[] nimm = new boolean[h.length];
			// A money card fills a money slot and a dog fills a dog slot. Other cards, and cards
			// already used for an earlier treasure, are skipped.
			for (int i = 0; i < h.length; i++)
				if ((m >> i & 1) == 1 && !weg[i] && (kartenDef[h[i]][7] == 0 && a > 0 ? a-- > 0 : kartenDef[h[i]][7] == 2 && b > 0 && b-- > 0))
					nimm[i] = true;
			// A partial fill takes nothing: the treasure stays and its nimm marks are dropped.
			if (schatzDef[t][12] + schatzDef[t][13] == 0 || a + b > 0)
				continue;
			for (int i = 0; i < h.length; i++)
				if (nimm[i]) {
					weg[i] = true;
					k++;
					anim(6, s, i, h[i], t, 0);
				}
			// j-- keeps the loop on the treasure that moves into this index. Each handed-in card
			// pays 4 coins.
			removeAt(spielerSchaetze[s], j--);
			pay(s, 4 * k, -1, -1);
		}
		// Cards are removed from the highest index down, so the lower hand indices used in the
		// anims stay valid. Handed-in cards do not join the round pile.
		for (int i = h.length - 1; i >= 0; i--)
			if (weg[i])
				removeAt(hand[s], i);
	}

	/** Gives the turn to the first seat from s on that has not passed and can play; passes the others. */
	void nextTurn(int s) {
		// This runs at most one lap. Seats with nothing playable are marked passed on the way, and
		// when no seat is left the phase ends.
		for (int k = 0; k < anzMitSpieler; k++, s = nxt(s))
			if (!done[s]) {
				if (playable(s) != 0) {
					currentPlayer = s;
					return;
				}
				done[s] = true;
			}
		endPhase();
	}

	boolean allDone() {
		for (boolean d : done)
			if (!d)
				return false;
		return true;
	}

	/** Starts phase p: its setup (with anims), then the state; the phases without input go straight on. */
	void begin(int p) {
		phase = p;
		currentPlayer = -1;
		for (int s = 0; s < anzMitSpieler; s++) {
			// In phase 12, seats without an open purple treasure count as done from the start.
			done[s] = p == 12 && !lilaOffen(s);
			// h-- is needed because place removes card h and the next card shifts into its index.
			// Phase 2 moves only money cards and phase 8 every card, neither into the display.
			if (p == 2 || p == 8)
				for (int h = 0; h < hand[s].size(); h++)
					if (p == 8 || def(hand[s], h)[7] == 0)
						place(s, h--, false);
			if (p >= 3 && p <= 8)
				ausl[s] = new IntVector();
			// Phase 6 Totems give 3 paws each before dogs and paw cards add theirs.
			if (p == 7)
				pfoten[s] = 3 * totems[s];
			for (int h = 0; (p >= 3 && p <= 5 || p == 7) && h < hand[s].size(); h++) {
				byte[] d = def(hand[s], h);
				if (p == 7 ? d[7] == 2 : d[7] == 1 && d[p - 2] > 0)
					place(s, h--, true);
			}
			// Phase 7 shows the round's coloured cards that have paws, with show adding the paws.
			// Phase 8 shows the whole round pile without anims.
			for (int j = 0; (p == 7 || p == 8) && j < rundenKarten[s].size(); j++) {
				int c = rundenKarten[s].elementAt(j);
				if (p == 8)
					ausl[s].addElement(c);
				else if (kartenDef[c][7] == 1 && kartenDef[c][4] > 0)
					show(s, -1, c);
			}
		}
		// Phases with setup send a state before the first turn; phases 6, 9 and 11 do not.
		if (p >= 2 && p <= 5 || p == 7 || p == 8 || p == 12)
			sendComplete();
		if (p == 7)
			goblinKampf();
		if (p == 2 || p == 7 || p == 8)
			endPhase();
		else if (p != 12) {
			// nextTurn may end this phase and begin the next itself, so the state is sent here
			// only if the phase is still p.
			nextTurn(startSpieler);
			if (phase == p)
				sendComplete();
		}
	}

	void endPhase() {
		currentPlayer = -1;
		int p = phase;
		if (p >= 3 && p <= 5)
			wertung(p - 3);
		if (p == 9)
			rundenEnde();
		else if (p == 1) {
			boolean lila = false;
			for (int s = 0; s < anzMitSpieler; s++)
				lila |= lilaOffen(s);
			// Phase 12 is entered only when some seat owns an open purple treasure.
			begin(lila ? 12 : 2);
		} else {
			boolean jagd = false;
			for (int s = 0; p == 6 && s < anzMitSpieler; s++)
				jagd |= jaeger[s] > 0;
			// Phase 12 goes to 2, and 6 goes to 11 when some seat played a Goblinjaeger. Phases 6
			// and 11 go to 7, any other to the next phase. begin and endPhase call each other
			// until a phase waits for input.
			begin(p == 12 ? 2 : p == 6 && jagd ? 11 : p == 6 || p == 11 ? 7 : p + 1);
		}
	}

	/** Seats in turn order from the start player. */
	int[] order() {
		int[] o = new int[anzMitSpieler];
		for (int k = 0, s = startSpieler; k < o.length; k++, s = nxt(s))
			o[k] = s;
		return o;
	}

	/** Max and min of place p take its treasures. */
	void wertung(int p) {
		// Each round and place has its own bit; round 2, place 1 gives bit 4.
		int max = -1, min = -1, bit = 1 << 3 * (round - 1) + p;
		for (int s : order()) {
			// Strict comparisons keep the earlier seat in turn order on ties. When all values are
			// equal, max and min are the same seat, and it gets both treasures.
			if (max < 0 || kampfWert(s) > kampfWert(max))
				max = s;
			if (min < 0 || kampfWert(s) < kampfWert(min))
				min = s;
			for (int j = 0; j < ausl[s].size(); j++)
				achTrack[11][s] |= def(ausl[s], j)[7] == 1 ? bit : 0;
		}
		achTrack[13][max] |= bit;
		achTrack[12][min] |= bit;
		achTrack[14][max] += max == min ? 1 : 0;
		for (int j = 0; j < 2; j++)
			if (auslage[p][j] >= 0) {
				int w = j == 0 ? max : min;
				spielerSchaetze[w].addElement(auslage[p][j]);
				anim(2, w, p, auslage[p][j], j, 0);
				sendSound(2);
				auslage[p][j] = -1;
			}
	}

	/** Phase 7: slot by slot the goblins go to the strongest pack of paws that reaches them. */
	void goblinKampf() {
		// rest is spent per capture, while robbing uses the unspent pfoten. hund holds the highest
		// dog number in each display.
		int[] rest = pfoten.clone(), hund = new int[anzMitSpieler];
		int wenig = Integer.MAX_VALUE;
		for (int s = 0; s < anzMitSpieler; s++) {
			wenig = Math.min(wenig, pfoten[s]);
			for (int j = 0; j < ausl[s].size(); j++)
				hund[s] = Math.max(hund[s], def(ausl[s], j)[7] == 2 ? def(ausl[s], j)[6] : 0);
		}
		for (int i = 0; i < auslageGoblins.length; i++) {
			if (auslageGoblins[i] < 0)
				continue;
			int w = -1, need = auslageGoblinValues[i][0];
			// Most remaining paws wins; ties go to the higher dog, then to the earlier seat. With
			// rests 5 and 5, need 4 and dogs 3 and 9, the dog-9 seat takes the goblin and keeps 1.
			for (int s : order())
				if (rest[s] >= need && (w < 0 || rest[s] > rest[w] || rest[s] == rest[w] && hund[s] > hund[w]))
					w = s;
			if (w >= 0) {
				rest[w] -= need;
				capture(w, i, need);
				continue;
			}
			anim(8, -1, i, auslageGoblins[i], 0, 0);
			for (int s = 0; s < anzMitSpieler; s++) {
				// Only seats at the lowest paw total lose coins, never more than they have. The
				// coins lie on the goblin for whoever takes it later.
				int r = pfoten[s] > wenig ? 0 : Math.min(geld[s], goblinDef[auslageGoblins[i]][4] == 8 ? 2 : 1);
				pay(s, -r, i, -1);
				goblinGeld[i] += r;
			}
		}
	}

	void rundenEnde() {
		for (int s = 0; s < anzMitSpieler; s++) {
			achTrack[6][s] += gefangen[s] > 0 ? 1 : 0;
			achTrack[7][s] += gefangen[s] > 1 ? 1 : 0;
		}
		if (round == 5) {
			ende();
			return;
		}
		// The start player always moves to seat+1, whatever the direction.
		startSpieler = (startSpieler + 1) % anzMitSpieler;
		// initRound sends nothing, so the refilled slots are found by comparing against this
		// snapshot.
		int[] alt = auslageGoblins.clone();
		initRound();
		for (int i = 0; i < alt.length; i++)
			if (alt[i] != auslageGoblins[i])
				anim(7, -1, i, auslageGoblins[i], 0, 0);
		sendComplete();
	}

	/** Game over: score sheet, ranks, statistics. */
	void ende() {
		int n = anzMitSpieler;
		int[] punkte = new int[n], platz = new int[n];
		score = new int[n][6];
		for (int s = 0; s < n; s++) {
			for (int j = 0; j < spielerSchaetze[s].size(); j++)
				score[s][1] += schatzDef[spielerSchaetze[s].elementAt(j)][0];
			score[s][2] = spielerGoblins[s].size();
			// Integer division, so 8 coins give 2 points.
			score[s][3] = geld[s] / 3;
			score[s][4] = geld[s];
			punkte[s] = score[s][0] = score[s][1] + score[s][2] + score[s][3];
		}
		for (int s = 0; s < n; s++) {
			platz[s] = 1;
			// Rank is 1 plus the number of seats ahead by points, then coins. Full ties share a
			// rank, e.g. 1, 1, 3.
			for (int o = 0; o < n; o++)
				platz[s] += punkte[o] > punkte[s] || punkte[o] == punkte[s] && geld[o] > geld[s] ? 1 : 0;
			score[s][5] = platz[s];
		}
		phase = 10;
		currentPlayer = -1;
		over = true;
		insertGame(0, punkte, platz);
		spielEnde();
		sendSound(5);
		sendComplete();
	}

	@Override
	public synchronized void doAnswer(int art, ServerThread spieler2, Data data) {
		if (art != 700 || !laufendesSpiel || data.v.size() < 1 || !(data.v.elementAt(0) instanceof Integer))
			return;
		// >>> keeps the action in 0..15. The phase is bits 23-27 and the value bits 0-22.
		int s = spieler2.getPlaying(), x = (Integer) data.v.elementAt(0), a = x >>> 28, v = x & 0x7FFFFF, seq = sent;
		if (s < 0 || s >= anzMitSpieler || (x >> 23 & 31) != phase)
			return;
		int r = act(s, a, v);
		if (r < 0)
			sendError(s, "Zug nicht erlaubt");
		// If act already sent a state through begin, rundenEnde or ende, sent has moved and no
		// second state goes out.
		if (r > 0 && seq == sent)
			sendComplete();
		wake();
	}

	/** Carries out action a with value v of seat s: 1 done, 0 not its move (ignored), -1 not allowed. */
	int act(int s, int a, int v) {
		if (phase == 1) {
			if (draftStatus[s] == 2)
				return 0;
			// Status 0 takes a keep (1) and status 1 a bin (2); a finished seat is ignored.
			if (a != draftStatus[s] + 1 || v >= schupfKarten[s].size())
				return -1;
			int c = removeAt(schupfKarten[s], v);
			if (a == 1)
				hand[s].addElement(c);
			// A keep leads to a bin only with two players.
			draftStatus[s] = a == 1 && anzMitSpieler == 2 ? 1 : 2;
			for (int d : draftStatus)
				if (d < 2)
					return 1;
			// All piles shrink in step, so an empty pile at seat 0 means every pile is empty.
			if (schupfKarten[0].size() == 0) {
				endPhase();
				return 1;
			}
			// Piles move on to nxt(i) only once every seat has finished this pick.
			IntVector[] alt = schupfKarten.clone();
			for (int i = 0; i < anzMitSpieler; i++) {
				schupfKarten[nxt(i)] = alt[i];
				draftStatus[i] = 0;
			}
			schupfRunde++;
			return 1;
		}
		if (phase == 12) {
			if (done[s])
				return 0;
			// The mask may name only existing hand cards.
			if (a != 0 || v >> hand[s].size() != 0)
				return -1;
			lila(s, v);
			done[s] = true;
			if (allDone())
				endPhase();
			return 1;
		}
		if (s != currentPlayer)
			return 0;
		// h addresses hand cards 0-15; for card 54 the bits from 4 up name the target display
		// card.
		int h = v & 15, t = Integer.numberOfTrailingZeros(v >> 4), m = playable(s);
		if (phase == 11) {
			if (v != 0 && (m >> Integer.numberOfTrailingZeros(v) & 1) == 0)
				return -1;
			if (v != 0)
				capture(s, Integer.numberOfTrailingZeros(v), -1);
			// Each hunt or pass uses up one Goblinjaeger, and the seat keeps the turn while it has
			// more and goblins remain.
			done[s] = --jaeger[s] <= 0;
			nextTurn(s);
			return 1;
		}
		if (a == 0 && v == 0) {
			done[s] = true;
			nextTurn(nxt(s));
			return 1;
		}
		// Card 54 must come with a target and every other card without one.
		if (a != 1 || phase == 9 && (v > 15 || (m >> v & 1) == 0) || phase != 9 && ((m >> h & 1) == 0
				|| (kartenDef[hand[s].elementAt(h)][6] == 1 && kartenDef[hand[s].elementAt(h)][7] == 3) != v > 15 || v > 15 && !target(s, t)))
			return -1;
		if (phase == 9) {
			int j = panel(s, v), w = rollenWert(s, v) & 0x3ff, id = spielerSchaetze[s].elementAt(j);
			// Schatz and Goblin scrolls stay and turn grey; other scrolls leave the panel.
			boolean bleibt = schatzDef[id][10] + schatzDef[id][11] != 0;
			anim(3, s, v, id, w, bleibt ? 1 : 0);
			if (bleibt)
				used[s].addElement(id);
			else
				removeAt(spielerSchaetze[s], j);
			pay(s, w, -1, -1);
			achTrack[8][s] = Math.max(achTrack[8][s], w);
		} else
			spiele(s, h, v > 15 ? t : -1);
		// Any play clears all passes.
		for (int i = 0; i < anzMitSpieler; i++)
			done[i] = false;
		nextTurn(nxt(s));
		return 1;
	}

	/** Seat s plays hand card h (card 54 onto display card t). */
	void spiele(int s, int h, int t) {
		int c = removeAt(hand[s], h);
		byte[] d = kartenDef[c];
		rundenKarten[s].addElement(c);
		// Card 54 records its target as bit 10+t, which asleep reads.
		ausl[s].addElement(t < 0 ? c : c | 1 << 10 + t);
		anim(5, s, h, c, kampfWert(s) << 10 | ausl[s].size() - 1, t);
		sendSound(1);
		// Only Totems of phase 6 add paws; in phases 3-5 they count through kampfWert.
		totems[s] += phase == 6 && d[6] == 4 ? 1 : 0;
		jaeger[s] += d[6] == 5 ? 1 : 0;
		for (int k = 0; d[6] == 3 && k < 2 && kartenStapel.size() > 0; k++) {
			int n = take(kartenStapel);
			byte[] e = kartenDef[n];
			// Drawn money cards pay and join the round pile. Because phase <= 5 is tested first,
			// the paw entry [4] is never read as a colour in phase 6. Anything else goes to the
			// hand.
			if (e[7] == 0) {
				rundenKarten[s].addElement(n);
				pay(s, e[0], -1, n);
			} else if (e[7] == 1 && phase <= 5 && e[phase - 2] > 0) {
				rundenKarten[s].addElement(n);
				show(s, -1, n);
				pay(s, e[0], -1, n);
			} else
				hand[s].addElement(n);
		}
	}

	/** Pushes an AI event for every AI seat that has to answer and has none queued. */
	void wake() {
		for (int s = 0; kirun != null && s < anzMitSpieler; s++)
			if (isKI[s] && kiPlayer[s] != null && kiPlayer[s].needsToAnswer())
				kiPlayer[s].rundo();
	}

	@Override
	public void sendComplete() {
		// doAnswer compares this counter to tell whether a state already went out.
		sent++;
		for (GameReceiver r : getReceiverArray())
			sendComplete(r);
	}

	@Override
	public void sendComplete(ServerThread t) {
		sendComplete((GameReceiver) t);
	}

	@Override
	public void sendComplete(GameReceiver r) {
		// AI seats get no state.
		if (r instanceof ServerThread && ((ServerThread) r).isKI())
			return;
		// Before a game and after reset, hand is null, so no seats are reported.
		int n = hand == null ? 0 : Math.min(anzMitSpieler, hand.length), s = r.getPlaying(), g = auslageGoblins == null ? 0 : auslageGoblins.length;
		if (s >= n)
			s = -1;
		Data d;
		if (s >= 0) {
			d = r.makeData(702);
			d.v.addElement(hand[s].getArray());
			r.sendDataObject(d);
		}
		int[][] a = new int[13][];
		a[0] = new int[] { s, n, phase, round, schupfRunde, currentPlayer, startSpieler, richtung,
				s >= 0 && s == currentPlayer && phase != 9 && phase != 11 ? playable(s) : 0, s >= 0 && s == currentPlayer && phase == 9 ? playable(s) : 0,
				phase == 11 ? currentPlayer : -1, (band ? 1 : 0) | (loot ? 2 : 0), over ? 1 : 0, kartenStapel == null ? 0 : kartenStapel.size() };
		for (int i = 1; i < 6; i++)
			a[i] = new int[n];
		for (int i = 0; i < n; i++) {
			a[1][i] = draftStatus[i];
			a[2][i] = done[i] ? 1 : 0;
			a[3][i] = geld[i];
			a[4][i] = kampfWert(i);
			a[5][i] = hand[i].size();
		}
		// Only the receiver's own pile is sent, and only while drafting.
		a[6] = s >= 0 && phase == 1 ? schupfKarten[s].getArray() : new int[0];
		a[7] = new int[6];
		for (int i = 0; i < 6; i++)
			a[7][i] = auslage == null ? -1 : auslage[i / 2][i % 2];
		a[8] = new int[g];
		a[9] = new int[4 * g];
		a[10] = new int[g];
		a[11] = new int[g];
		for (int i = 0; i < g; i++) {
			a[8][i] = auslageGoblins[i];
			for (int k = 0; k < 4; k++)
				a[9][4 * i + k] = auslageGoblinValues[i][k];
			a[10][i] = goblinGeld[i];
			a[11][i] = phase == 11 && s == currentPlayer && s >= 0 ? playable(s) >> i & 1 : 0;
		}
		int k = 0;
		while (s >= 0 && panel(s, k) >= 0)
			k++;
		a[12] = new int[k];
		for (int i = 0; i < k; i++)
			a[12][i] = rollenWert(s, i);
		d = r.makeData(701);
		for (int[] e : a)
			d.v.addElement(e);
		int[] sc = new int[score == null ? 0 : 6 * n];
		for (int i = 0; i < sc.length; i++)
			sc[i] = score[i / 6][i % 6];
		d.v.addElement(sc);
		for (int i = 0; i < n; i++) {
			// Bit j follows the treasure positions with purple ones included, unlike the panel
			// index.
			int u = 0;
			for (int j = 0; j < spielerSchaetze[i].size(); j++)
				for (int l = 0; l < used[i].size(); l++)
					u |= used[i].elementAt(l) == spielerSchaetze[i].elementAt(j) ? 1 << j : 0;
			d.v.addElement(ausl[i].getArray());
			d.v.addElement(spielerSchaetze[i].getArray());
			d.v.addElement(Integer.valueOf(u));
			d.v.addElement(spielerGoblins[i].getArray());
			d.v.addElement(spieler[i] == null ? spielerName[i] : spieler[i].name);
		}
		r.sendDataObject(d);
	}

	@Override
	public void reset() {
		stop();
		isKI = new boolean[6];
		hasKI = false;
		kiType = new int[6];
		kiPlayer = new SchatzjaegerKI[6];
		// With hand null, sendComplete reports zero seats.
		hand = null;
		auslage = null;
		auslageGoblins = null;
		phase = round = schupfRunde = 0;
		over = false;
		currentPlayer = -1;
		for (String o : new String[] { "bandofgoblins", "goblinsloot" })
			getOption(o).enabled = false;
		super.reset();
	}

	@Override
	public void stop() {
		if (kirun != null)
			kirun.stop();
		kirun = null;
	}
}
