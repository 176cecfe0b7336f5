package de.nornelin.game;

import de.nornelin.menu.MUser;
import de.nornelin.menu.SchatzjaegerMUser;
import de.nornelin.server.Data;
import de.nornelin.server.ServerThread;

import java.util.Random;

/**
 * AI seat. Reads the informer directly and answers with type 700. Bots 0-6 (Simplimus, Maxima,
 * Minimus, Monetamus, Optima, Catella, Superior) value cards by their aim; level 1 adds chance,
 * level 3 plays a special only when it changes who is max or min.
 */
public class SchatzjaegerKI extends ServerThread {
	private static final long serialVersionUID = 1L;
	public ServerThread st;
	SchatzjaegerInformer game;
	int bot, level;
	Random rnd = new Random();

	public SchatzjaegerKI(ServerThread st, SchatzjaegerInformer game, int bot) {
		this.st = st;
		this.game = game;
		this.bot = bot;
		level = bot < 2 ? 1 : bot < 6 ? 2 : 3;
	}

	/** The level shown for the bot user (1-3) wins over the default of its bot number. */
	@Override
	public void setMuser(MUser mUser) {
		super.setMuser(mUser);
		if (mUser instanceof SchatzjaegerMUser && ((SchatzjaegerMUser) mUser).kiLevel > 0)
			level = ((SchatzjaegerMUser) mUser).kiLevel;
	}

	@Override
	public boolean isKI() {
		return true;
	}

	@Override
	public void sendDataObject(Data dat) {
	}

	/** Keeps an event queued while this seat has to answer. */
	@Override
	public void rundo() {
		KiRunner k = game.kirun;
		if (k == null || !needsToAnswer())
			return;
		for (int i = 1; i < k.events.size(); i++)
			if (k.events.get(i).pos == playing)
				return;
		k.pushEvent(playing, 1);
	}

	public boolean needsToAnswer() {
		SchatzjaegerInformer g = game;
		int s = playing;
		return g.laufendesSpiel && g.hand != null && s >= 0 && s < g.anzMitSpieler
				&& (g.phase == 1 ? g.draftStatus[s] < 2 : g.phase == 12 ? !g.done[s] : g.currentPlayer == s);
	}

	public void gameEventSingleThread(int eventType, int pos) {
		int x;
		try {
			x = zug();
		} catch (RuntimeException e) {
			x = game.phase == 1 ? game.draftStatus[playing] + 1 << 28 : 0;
		}
		Data d = makeData(700);
		d.v.addElement(Integer.valueOf(x | game.phase << 23));
		game.doAnswer(700, st == null ? this : st, d);
	}

	/** Worth of a card to this bot's aim. */
	int wert(int c) {
		byte[] d = SchatzjaegerInformer.kartenDef[c];
		int v = d[1] + d[2] + d[3], w = d[7] == 3 ? new int[] { d[5] < 0 ? 4 : d[5], 3, 5, 4, 5, 4 }[d[6]] : d[7] == 2 ? 2 * d[4] : d[0] + v;
		switch (bot) {
		case 0:
			return rnd.nextInt(10);
		case 2:
			w = d[7] == 1 ? 13 - v : d[5] < 0 || d[6] == 1 ? 9 : w;
			break;
		case 3:
			w += 2 * d[0] + (d[6] == 3 && d[7] == 3 ? 5 : 0);
			break;
		case 4:
		case 6:
			w = d[7] == 1 ? Math.max(v, 13 - v) + d[0] + 2 * d[4] : w;
			if (bot == 4)
				break;
		case 5:
			w += d[7] == 2 || d[6] == 4 && d[7] == 3 ? 6 : 0;
		}
		return w + (level == 1 ? rnd.nextInt(5) : 0);
	}

	/** The seat whose fight value is highest (min: lowest), ties to the earlier seat in turn order. */
	int platz(int[] kw, boolean min) {
		int b = -1;
		for (int s : game.order())
			if (b < 0 || (min ? kw[s] < kw[b] : kw[s] > kw[b]))
				b = s;
		return b;
	}

	/** Chooses the next action (without the phase bits). */
	int zug() {
		SchatzjaegerInformer g = game;
		int s = playing, m = g.playable(s), best = -1, bw = 0;
		if (g.phase == 1) {
			boolean weg = g.draftStatus[s] == 1;
			for (int i = 0; i < g.schupfKarten[s].size(); i++) {
				int w = wert(g.schupfKarten[s].elementAt(i)) * (weg ? -1 : 1);
				if (best < 0 || w > bw) {
					best = i;
					bw = w;
				}
			}
			return (weg ? 2 : 1) << 28 | best;
		}
		if (g.phase == 12) {
			for (int h = 0; level > 1 && h < g.hand[s].size(); h++)
				m |= SchatzjaegerInformer.def(g.hand[s], h)[7] % 2 == 0 ? 1 << h : 0;
			return m;
		}
		for (int i = 0; i < 23; i++) {
			if ((m >> i & 1) == 0)
				continue;
			int w = g.phase == 9 ? g.rollenWert(s, i) & 0x3ff : g.phase == 11 ? g.auslageGoblinValues[i][0] + 2 * g.auslageGoblinValues[i][1] : 1;
			if (best < 0 || w > bw) {
				best = i;
				bw = w;
			}
		}
		if (best < 0 || g.phase == 9 && bw == 0 && level > 1)
			return 0;
		if (g.phase == 9 || g.phase == 11)
			return 1 << 28 | (g.phase == 11 ? 1 << best : best);
		if (bot == 0 || g.phase == 6)
			return rnd.nextInt(3) == 0 && bot == 0 ? 0 : spiel(best);
		// places: play the card that best serves the aim
		int[] kw = new int[g.anzMitSpieler];
		for (int i = 0; i < kw.length; i++)
			kw[i] = g.kampfWert(i);
		boolean min = bot == 2 || bot >= 4 && platz(kw, true) == s && platz(kw, false) != s;
		for (int h = 0; h < g.hand[s].size(); h++) {
			if ((m >> h & 1) == 0)
				continue;
			byte[] d = SchatzjaegerInformer.def(g.hand[s], h);
			int t = spiel(h) >> 4 & 0xffff, e = d[6] == 0 ? d[5] : d[6] == 2 ? d[g.phase - 2] : d[6] == 4 ? 3 : 0;
			if (t != 0)
				e = -SchatzjaegerInformer.def(g.ausl[s], Integer.numberOfTrailingZeros(t))[g.phase - 2];
			kw[s] += e;
			boolean gut = d[6] == 3 || (min ? e < 0 && (level < 3 || platz(kw, true) == s) : e > 0 && (level < 3 || platz(kw, false) == s));
			kw[s] -= e;
			if (gut && (level > 1 || rnd.nextBoolean()) && (min ? platz(kw, true) != s : platz(kw, false) != s || d[6] == 3))
				return spiel(h);
		}
		return 0;
	}

	/** Plays hand card h; card 54 goes onto the highest card of the own display. */
	int spiel(int h) {
		SchatzjaegerInformer g = game;
		int s = playing, t = -1;
		for (int j = 0; SchatzjaegerInformer.def(g.hand[s], h)[6] == 1 && g.phase < 6 && j < g.ausl[s].size(); j++)
			if (g.target(s, j) && (t < 0 || SchatzjaegerInformer.def(g.ausl[s], j)[g.phase - 2] > SchatzjaegerInformer.def(g.ausl[s], t)[g.phase - 2]))
				t = j;
		return 1 << 28 | h | (t < 0 ? 0 : 1 << 4 + t);
	}
}
