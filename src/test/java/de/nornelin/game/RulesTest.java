package de.nornelin.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.nornelin.gen.IntVector;
import de.nornelin.server.Data;
import de.nornelin.server.ServerThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;

/**
 * The rules of SchatzjaegerInformer: seats joined as Server.addPlayer joins them, moves sent into
 * doAnswer as the table's sendAction builds them, results read from what the seats receive. Where a
 * case needs certain cards, the test deals them before the last draft pick.
 */
public class RulesTest {
	/** A local seat that keeps what it receives. */
	static class Seat extends ServerThread {
		/**
		 * Everything the game sent to this seat, in order.
		 */
		final List<Data> got = new ArrayList<>();

		@Override
		public void sendDataObject(Data d) {
			got.add(d);
		}

		/** Part i of the last state (701). */
		int[] part(int i) {
			// Scans newest first, so the latest 701 wins. Null if none came yet.
			for (int k = got.size() - 1; k >= 0; k--)
				if (got.get(k).typ == 701)
					return (int[]) got.get(k).v.elementAt(i);
			return null;
		}

		List<String> anims(int kind) {
			List<String> l = new ArrayList<>();
			for (Data d : got)
				if (d.typ == 703 && ((int[]) d.v.elementAt(0))[0] == kind)
					l.add(Arrays.toString((int[]) d.v.elementAt(0)));
			return l;
		}

		/** The phases of the states received, each run counted once. */
		List<Integer> phases() {
			List<Integer> l = new ArrayList<>();
			for (Data d : got)
				if (d.typ == 701 && (l.isEmpty() || l.get(l.size() - 1) != ((int[]) d.v.elementAt(0))[2]))
					l.add(((int[]) d.v.elementAt(0))[2]);
			return l;
		}
	}

	/**
	 * The initializer gives a game to the tests that never call start.
	 */
	SchatzjaegerInformer game = new SchatzjaegerInformer();
	Seat[] seats;

	/** Joins n seats and starts as Server.start does. */
	void start(int n, String options) {
		// A fresh game per call, so one test can start twice.
		game = new SchatzjaegerInformer();
		seats = new Seat[n];
		for (int i = 0; i < n; i++) {
			seats[i] = new Seat();
			seats[i].name = "P" + i;
			// Each seat is registered before it joins.
			game.register(seats[i]);
			game.join(seats[i]);
		}
		game.setOptionsFromString(options);
		game.spielStart();
		game.sendComplete();
	}

	/** Seat s's move as sendAction builds it, with the phase the seat last saw. */
	void send(int s, int action, int value) {
		// Action from bit 28, phase in bits 23 to 27, value in the low 23 bits. For example,
		// action 1, phase 3 and value 16 give 268435456 + 25165824 + 16 = 293601296. A larger
		// value would spill into the phase.
		send(seats[s], action << 28 | seats[s].part(0)[2] << 23 | value);
	}

	void send(ServerThread t, Object x) {
		Data d = t.makeData(700);
		d.v.addElement(x);
		// doAnswer runs synchronously, so results can be read right after.
		game.doAnswer(700, t, d);
	}

	int[] sizes() {
		int[] n = new int[seats.length];
		for (int s = 0; s < n.length; s++)
			n[s] = seats[s].got.size();
		return n;
	}

	/** Seat s holds hands[s] without its last card, which is all its pile holds; then every seat keeps it. */
	void deal(int start, int[]... hands) {
		game.startSpieler = start;
		for (int s = 0; s < hands.length; s++) {
			// A hand needs at least one card. An empty array gives copyOf a negative length and
			// throws.
			game.hand[s] = new IntVector(Arrays.copyOf(hands[s], hands[s].length - 1), 5);
			game.schupfKarten[s] = new IntVector(new int[] { hands[s][hands[s].length - 1] }, 5);
		}
		// Every seat keeps index 0, the only card left in its pile, in seat order.
		for (int s = 0; s < hands.length; s++)
			send(s, 1, 0);
	}

	@Test
	public void draftMoves() {
		start(3, "");
		Seat a = seats[0];
		int[] pile = a.part(6), n = sizes();
		assertEquals(9, pile.length);
		send(0, 2, 0); // binning is for two players, after the keep
		send(0, 1, 9); // past the pile
		send(a, 1 << 28 | 3 << 23); // another phase
		send(a, "1");
		// Four rejected moves add just two messages to seat 0, both 704, and nothing to the
		// others.
		assertEquals(704, a.got.get(n[0]).typ);
		assertEquals(704, a.got.get(n[0] + 1).typ);
		assertArrayEquals(new int[] { n[0] + 2, n[1], n[2] }, sizes());
		send(0, 1, 4);
		// The kept card is the second-to-last message of the pick.
		assertArrayEquals(new int[] { pile[4] }, (int[]) a.got.get(a.got.size() - 2).v.elementAt(0));
		assertArrayEquals(new int[] { 2, 0, 0 }, a.part(1));
		n = sizes();
		send(0, 1, 0); // has picked already
		assertArrayEquals(n, sizes());
		send(1, 1, 0);
		send(2, 1, 0);
		int[] rest = new int[8];
		// The pile without the kept card at index 4, as passed on.
		for (int i = 0, j = 0; i < 9; i++)
			if (i != 4)
				rest[j++] = pile[i];
		assertArrayEquals(rest, seats[1].part(6)); // round 1: piles go to seat+1
		assertEquals(1, a.part(0)[4]);
		List<Integer> picks = new ArrayList<>(Arrays.asList(pile[4]));
		// Every seat keeps its first card until the draft phase ends.
		while (a.part(0)[2] == 1) {
			picks.add(a.part(6)[0]);
			for (int s = 0; s < 3; s++)
				send(s, 1, 0);
		}
		picks.removeIf(c -> SchatzjaegerInformer.kartenDef[c][7] == 0); // money leaves in phase 2
		int k = 0;
		// Finds the first phase-2 state; the message just before it holds the kept cards.
		while (a.got.get(k).typ != 701 || ((int[]) a.got.get(k).v.elementAt(0))[2] != 2)
			k++;
		assertEquals(picks.toString(), Arrays.toString((int[]) a.got.get(k - 1).v.elementAt(0)));

		start(2, ""); // two players: piles of 18, keep one, then bin one
		a = seats[0];
		assertEquals(18, a.part(6).length);
		send(0, 1, 0);
		// After the keep, seat 0's draft status is 1.
		assertEquals(1, a.part(1)[0]);
		n = sizes();
		send(0, 1, 0);
		// A second keep is rejected; binning comes next.
		assertEquals(704, a.got.get(n[0]).typ);
		send(0, 2, 0);
		send(1, 1, 0);
		send(1, 2, 0);
		// Two cards left each pile: one kept, one binned.
		assertEquals(16, a.part(6).length);
		assertEquals(1, a.part(5)[0]);
	}

	@Test
	public void turnMoves() {
		start(3, "");
		// 0: b9 Soeldner Schlaftrunk g1 r1 m2 h1 b2 Flammenschwert; 1: b5 Schrumpftrunk g3 r2 h2 b4; 2: b6 b7 b8
		deal(0, new int[] { 9, 55, 54, 18, 30, 0, 38, 3, 37 }, new int[] { 4, 51, 19, 31, 39, 14 }, new int[] { 6, 7, 8 });
		Seat a = seats[0];
		assertEquals(3, a.part(0)[2]);
		assertEquals(0, a.part(0)[5]);
		assertEquals(0b100011, a.part(0)[8]); // hand: Soeldner Schlaftrunk g1 r1 h1 Flammenschwert
		assertEquals(0, seats[1].part(0)[8]);
		int[] n = sizes();
		// Only the seat whose turn it is may act; nothing is sent back.
		send(1, 1, 0); // out of turn
		assertArrayEquals(n, sizes());
		send(0, 1, 2); // g1 is no special
		send(0, 1, 1); // Schlaftrunk without a card to sleep on
		send(0, 1, 1 << 4); // Soeldner onto a card
		// Each of the three rejected plays answers seat 0 alone with a 704.
		assertArrayEquals(new int[] { n[0] + 3, n[1], n[2] }, sizes());
		for (int k = 0; k < 3; k++)
			assertEquals(704, a.got.get(n[0] + k).typ);
		send(0, 1, 1 | 1 << 4); // Schlaftrunk onto b9
		assertArrayEquals(new int[] { 9, 3, 54 | 1 << 10 }, a.part(14));
		assertEquals(2, a.part(4)[0]);
		assertEquals(1, a.part(0)[5]);
		// Seat 1 passes; seat 2 then passes without a move of its own.
		send(1, 0, 0); // seat 2 has nothing to play and passes at once
		assertArrayEquals(new int[] { 0, 1, 1 }, a.part(2));
		assertEquals(0, a.part(0)[5]);
		send(0, 1, 0); // Soeldner: a play clears the passes
		assertEquals(10, a.part(4)[0]);
		assertArrayEquals(new int[] { 0, 0, 0 }, a.part(2));
		assertEquals(1, a.part(0)[5]);
		send(1, 0, 0);
		send(0, 0, 0);
		assertEquals(4, a.part(0)[2]);
	}

	@Test
	public void roundEnd() {
		start(3, "");
		game.auslage = new int[][] { { 0, 1 }, { 2, 3 }, { 4, 5 } };
		game.auslageGoblins = new int[] { 0, 3, 7 }; // paws 2, 4, 6
		game.modifyGoblins();
		game.spielerSchaetze[2].addElement(31); // scroll: 2 coins per money card
		// turn order 2 0 1; blue 9 5 5, green 0 0 0, red 1 12 0; paws 6 8 0 (top dogs 6, 14)
		deal(2, new int[] { 13, 8, 30, 38, 39, 42, 43, 0 }, new int[] { 4, 17, 66, 67, 1 }, new int[] { 3, 34, 2, 71 });
		Seat a = seats[0], c = seats[2];
		// Phase 6 is missing because no seat can play there.
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 7, 8, 9), a.phases()); // each place shown, nobody can play there
		assertEquals(Arrays.asList("[2, 0, 0, 0, 0, 0]", "[2, 2, 0, 1, 1, 0]", "[2, 2, 1, 2, 0, 0]", "[2, 2, 1, 3, 1, 0]",
				"[2, 1, 2, 4, 0, 0]", "[2, 2, 2, 5, 1, 0]"), a.anims(2));
		assertEquals(Arrays.asList("[8, 1, 0, 0, 2, 0]", "[8, 1, 1, 3, 4, 0]", "[8, 0, 2, 7, 6, 0]"), a.anims(8));
		assertArrayEquals(new int[] { 5, 5, 5 }, a.part(3));
		assertEquals(1, c.part(0)[9]);
		assertEquals(4, c.part(12)[0] & 0x3ff);
		int[] n = sizes();
		send(0, 1, 0); // out of turn
		assertArrayEquals(n, sizes());
		send(2, 1, 1); // a treasure, no scroll
		assertEquals(704, c.got.get(n[2]).typ);
		send(2, 1, 0);
		assertEquals(Arrays.asList("[3, 2, 0, 31, 4, 0]"), a.anims(3));
		assertArrayEquals(new int[] { 5, 5, 9 }, a.part(3));
		int[] h = a.part(0);
		// Phase, round and the other parts of the new round's state.
		assertArrayEquals(new int[] { 1, 2, 0, 0, -1 }, new int[] { h[2], h[3], h[4], h[6], h[7] });
		assertArrayEquals(new int[] { 1, 2, 3, 5 }, a.part(14 + 11));
		assertEquals(3, a.anims(7).size());
		for (int i = 0; i < 6; i++)
			assertTrue(a.part(7)[i] >= 0 && a.part(8)[i / 2] >= 0);
		int[] pile = c.part(6);
		assertEquals(9, pile.length);
		for (int s = 0; s < 3; s++)
			send(s, 1, 0);
		// The seat after seat 1 in round 2's order is seat 2. Seat 1 gets c's pile without c's
		// kept card at index 0.
		assertArrayEquals(Arrays.copyOfRange(pile, 1, 9), seats[1].part(6)); // round 2: piles go to seat-1
	}

	@Test
	public void goblinHunt() {
		start(3, "bandofgoblins");
		game.auslage = new int[][] { { 0, 1 }, { 2, 3 }, { 4, 5 } };
		game.auslageGoblins = new int[] { 0, 3, 7 };
		game.modifyGoblins();
		// 0: Goblinjaeger b1; 1: b2 m2; 2: b3. Nobody has paws.
		deal(0, new int[] { 69, 13 }, new int[] { 3, 0 }, new int[] { 34 });
		Seat a = seats[0];
		// With these hands, play starts at phase 6.
		assertEquals(6, a.part(0)[2]);
		send(0, 1, 0);
		assertEquals(11, a.part(0)[2]);
		assertEquals(0, a.part(0)[10]);
		assertArrayEquals(new int[] { 1, 1, 1 }, a.part(11));
		assertArrayEquals(new int[] { 0, 0, 0 }, seats[1].part(11));
		int[] n = sizes();
		// Only the hunter's move counts.
		send(1, 1, 1 << 1); // not the hunter
		assertArrayEquals(n, sizes());
		send(0, 1, 1 << 1);
		// Phase 11, the hunt, comes between 6 and 7 with this option.
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 11, 7, 8, 1), a.phases());
		// the hunt, then the goblins nobody reaches rob a coin from the fewest paws (all)
		assertEquals(Arrays.asList("[8, 0, 1, 3, -1, 0]", "[8, -1, 0, 0, 0, 0]", "[8, -1, 2, 7, 0, 0]"), a.anims(8));
		assertArrayEquals(new int[] { 3 }, a.part(14 + 3));
		assertArrayEquals(new int[] { 0, 0, 0 }, a.part(3));
		assertEquals(0, a.part(8)[0]);
		assertEquals(7, a.part(8)[2]);
		assertArrayEquals(new int[] { 2, 0, 1 }, a.part(10)); // the robbed coins stay on them
	}

	@Test
	public void scoresAndRanks() {
		start(4, "");
		game.round = 5;
		game.auslage = new int[][] { { -1, -1 }, { -1, -1 }, { -1, -1 } };
		game.auslageGoblins = new int[] { -1, -1, -1 };
		int[][] treasures = { { 9 }, { 1, 0 }, { 13, 4 }, { 3 } }, goblins = { { 0 }, {}, { 1, 2 }, { 3, 4 } };
		int[] coins = { 5, 7, 9, 7 };
		for (int s = 0; s < 4; s++) {
			game.spielerSchaetze[s] = new IntVector(treasures[s], 5);
			game.spielerGoblins[s] = new IntVector(goblins[s], 5);
			game.geld[s] = coins[s];
		}
		deal(0, new int[] { 13 }, new int[] { 3 }, new int[] { 34 }, new int[] { 14 });
		Seat a = seats[0];
		assertEquals(10, a.part(0)[2]);
		assertEquals(1, a.part(0)[12]);
		// per seat: total, treasure points, goblins, coins/3, coins, rank (more coins break ties, full ties share)
		assertArrayEquals(new int[] { 10, 8, 1, 1, 5, 4, 10, 8, 0, 2, 7, 2, 12, 7, 2, 3, 9, 1, 10, 6, 2, 2, 7, 2 }, a.part(13));
		int[] n = sizes();
		send(0, 0, 0);
		// After the last sheet no move is answered.
		assertArrayEquals(n, sizes());
	}

	/** Two bots and a seat played by a third bot's rules, with random moves from all seats in between. */
	@Test
	public void botGame() {
		game.setOptionsFromString("bandofgoblins,goblinsloot");
		Seat me = new Seat();
		game.register(me);
		game.join(me);
		SchatzjaegerKI brain = new SchatzjaegerKI(me, game, 6);
		ServerThread[] t = { me, null, null };
		for (int i = 1; i < 3; i++) { // as Factory and SchatzjaegerServer.addPlayer seat a bot
			SchatzjaegerKI ki = new SchatzjaegerKI(null, game, i + 3);
			// A bot is its own seat thread.
			ki.st = t[i] = game.kiPlayer[i] = ki;
			game.register(ki);
			game.join(ki);
			game.isKI[i] = game.hasKI = true;
		}
		game.spielStart();
		brain.playing = 0;
		game.kirun = new KiRunner();
		game.kirun.setGame(game);
		game.wake();
		// Seed 7 makes the random moves, and so the whole game, repeatable.
		Random r = new Random(7);
		for (int i = 0; i < 20000 && game.laufendesSpiel; i++) {
			// Every third step a random seat sends a random action in the current phase, mostly
			// invalid ones that must be rejected.
			if (i % 3 == 0)
				send(t[r.nextInt(3)], r.nextInt(3) << 28 | game.phase << 23 | (r.nextBoolean() ? r.nextInt(16) : 1 << r.nextInt(23)));
			// Pending bot events go first; the seat's own brain answers only when the runner is
			// idle.
			if (!game.kirun.events.isEmpty())
				game.kirun.rundo();
			else if (brain.needsToAnswer())
				brain.gameEventSingleThread(1, 0);
		}
		int[] h = me.part(0), sheet = me.part(13), coins = me.part(3);
		assertEquals(1, h[12]);
		assertEquals(5, h[3]);
		List<Integer> order = Arrays.asList(1, 12, 2, 3, 4, 5, 6, 11, 7, 8, 9, 10), ph = me.phases();
		for (int k = 1; k < ph.size(); k++)
			assertTrue(ph.toString(), ph.get(k) == 1 || order.indexOf(ph.get(k)) > order.indexOf(ph.get(k - 1)));
		List<String> rounds = new ArrayList<>();
		for (Data d : me.got)
			if (d.typ == 701 && ((int[]) d.v.elementAt(0))[2] == 1) {
				int[] e = (int[]) d.v.elementAt(0);
				// The +15 keeps the difference non-negative for %, which in Java keeps the sign.
				// For example, e[6] 0 and e[3] 2 give 13 % 3 = 1.
				String x = e[3] + ":" + (e[6] - e[3] + 15) % 3 + ":" + e[7];
				if (!rounds.contains(x))
					rounds.add(x);
			}
		String s0 = rounds.get(0).split(":")[1];
		// The same value every round, with e[7] switching between 1 and -1 over five rounds.
		assertEquals(Arrays.asList("1:" + s0 + ":1", "2:" + s0 + ":-1", "3:" + s0 + ":1", "4:" + s0 + ":-1", "5:" + s0 + ":1"), rounds);
		for (int s = 0; s < 3; s++) {
			int p = 0, rank = 1;
			// Five state parts per seat from index 14: +1 holds its treasures, +3 its goblins.
			for (int id : me.part(14 + 5 * s + 1))
				p += SchatzjaegerInformer.schatzDef[id][0];
			int g = me.part(14 + 5 * s + 3).length;
			assertArrayEquals(new int[] { p + g + coins[s] / 3, p, g, coins[s] / 3, coins[s] }, Arrays.copyOfRange(sheet, 6 * s, 6 * s + 5));
			for (int o = 0; o < 3; o++)
				rank += sheet[6 * o] > sheet[6 * s] || sheet[6 * o] == sheet[6 * s] && coins[o] > coins[s] ? 1 : 0;
			assertEquals(rank, sheet[6 * s + 5]);
		}
	}

	/** A rating that sat a period out: its deviation grows, and the change is on the traditional scale like the rest. */
	@Test
	public void ratingWithoutGames() {
		Glicko2 g = new Glicko2();
		double[] change = g.updateValues();
		// 173.7178 is the Glicko-2 factor between its own scale and the traditional one.
		assertEquals(g.getDeviation() * 173.7178, g.getTradDeviation(), 1e-9);
		// 350 is the traditional deviation a new rating starts from.
		assertEquals(g.getTradDeviation() - 350, change[1], 1e-9);
		assertTrue(change[1] > 0.1);
	}

	/** The AI runner stopped and started again while its thread sleeps keeps one thread. */
	@Test
	public void kiRunnerStartedAgain() throws InterruptedException {
		KiRunner k = new KiRunner();
		k.start(game);
		Thread.sleep(100);
		k.stop();
		k.start(game);
		// Sleeps past the idle time, so a second thread would have woken and shown up.
		Thread.sleep(KiRunner.sleepTimeIdle + 500);
		int threads = 0;
		// Counts KiRunner.run frames over all live threads.
		for (StackTraceElement[] trace : Thread.getAllStackTraces().values())
			for (StackTraceElement e : trace)
				threads += e.getClassName().equals(KiRunner.class.getName()) && e.getMethodName().equals("run") ? 1 : 0;
		// Stops before asserting, so the thread ends even when the check fails.
		k.stop();
		assertEquals(1, threads);
	}
}
