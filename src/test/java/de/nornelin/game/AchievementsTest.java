package de.nornelin.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.daltatra.schatzjaeger.Start;
import de.nornelin.gen.IntVector;
import de.nornelin.menu.Factory;
import de.nornelin.server.Data;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.SchatzjaegerMUser;
import de.nornelin.menu.SchatzjaegerMUserAchievementProgress;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * What SchatzjaegerPadInformer grants at the end of a local game started as the Lokal page starts
 * it: a profile against two bots, the last round dealt, the profile's moves sent by the table.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class AchievementsTest {
	/**
	 * It waits at most 300 × 100 ms = 30 s.
	 */
	static void await(BooleanSupplier c) {
		for (int i = 0; i < 300 && !c.getAsBoolean(); i++)
			Start.pump(100);
		assertTrue(c.getAsBoolean());
	}

	/** The profile's move as the table's sendAction builds and sends it. */
	static void send(SchatzjaegerInformer g, int action, int value) {
		Data d = new Data();
		d.typ = 700;
		// The action sits from bit 28 up, the phase from bit 23 and the value below it. Action 1
		// in phase 9 with value 0 gives 268435456 + 75497472 = 343932928.
		d.v.addElement(Integer.valueOf(action << 28 | g.phase << 23 | value));
		// The move is sent as seat 0, the profile.
		MenuMaster.server.dataToGame(0, 700, d);
	}

	static String progress(MUser u) {
		StringBuilder b = new StringBuilder();
		for (SchatzjaegerMUserAchievementProgress p : ((SchatzjaegerMUser) u).progress)
			b.append(p.getAchievementId()).append(' ').append(p.getProgress()).append('/').append(p.getLevelFullfilled()).append(' ');
		return b.toString().trim();
	}

	@Test
	public void lastRoundGrants() {
		Start.launch();
		await(() -> MenuMaster.initDone && MenuMaster.curPage == 0);
		SchatzjaegerMUser me = (SchatzjaegerMUser) Factory.createMuser();
		me.init();
		me.setName("Tester");
		MUser.user.add(0, me);
		// Six seats are allocated, but only the first three are filled for the three-player game.
		MUser[] users = new MUser[6];
		users[0] = me;
		// Bots 0 and 1 take seats 1 and 2.
		for (MUser u : MUser.user)
			if (u.bot == 0 || u.bot == 1)
				users[1 + u.bot] = u;
		MenuData.spiel.setAnzSpieler(3); // as LocalA starts a game
		MenuData.spiel.setModus(0);
		MenuData.spiel.setPlayer(users);
		MenuData.spiel.setOptionsString("");
		MenuMaster.server.setModus(0);
		MenuMaster.server.start(MenuData.spiel);
		SchatzjaegerInformer g = (SchatzjaegerInformer) MenuMaster.server.localGame;
		SchatzjaegerBoard board = (SchatzjaegerBoard) MenuMaster.server.localBoard;
		synchronized (g) { // the last round: seat 0 is the profile, 1 and 2 the bots
			g.round = 5;
			g.achTrack[6][0] = 4; // a goblin caught in rounds 1 to 4
			g.auslage = new int[][] { { -1, -1 }, { -1, -1 }, { -1, -1 } };
			g.auslageGoblins = new int[] { 0, -1, -1 };
			g.modifyGoblins();
			g.spielerSchaetze[0] = new IntVector(new int[] { 31, 29, 23, 4, 10 }, 5); // scroll (2 coins a money card), 15 12 -2 -3
			// The bots hold no cards.
			int[][] hands = { { 9, 18, 30, 66, 0, 1 }, {}, {} }; // b9 g1 r1 h13 m2 m3; last picks m4, h1, m1
			int[] last = { 2, 38, 71 };
			for (int s = 0; s < 3; s++) {
				g.hand[s] = new IntVector(hands[s], 5);
				g.schupfKarten[s] = new IntVector(new int[] { last[s] }, 5);
				g.draftStatus[s] = 0;
			}
		}
		send(g, 1, 0);
		await(() -> g.phase == 9);
		// send reads g.phase at the call, so this move carries phase 9.
		send(g, 1, 0); // 3 money cards: 6 coins
		await(() -> g.over);
		// 22 treasure points + 1 goblin + 16 coins / 3 = 28, first place; the bots 0 and 1 coin
		assertEquals("[[28, 22, 1, 5, 16, 1], [0, 0, 0, 0, 0, 3], [0, 0, 0, 0, 1, 2]]", Arrays.deepToString(g.score));
		// One game, one win and 28 points.
		assertEquals("1 1 28", me.getAnzSpiele() + " " + me.getAnzSiege() + " " + me.getAnzPunkte());
		assertEquals("play 1/1 won 1/1 KIs 2/1 maxPoints 28/1 minPoints 5/1 goblins 2/2 maxRole 6/1 money 2/2 colors 2/2 allMin 0/0 "
				+ "allMax 2/2 both 0/0", progress(me));
		// The bot's game counts, without a win.
		assertTrue(progress(users[1]).startsWith("play 1/0 won 0/0 KIs 0/0 "));
		assertTrue(board.achView != null || !board.achievements.isEmpty());
	}
}
