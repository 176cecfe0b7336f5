// Stand-in for the game's server (async servlets under /async<cmd>, web API under /api, server info under /serverinfo/<id>), kept in memory, on loopback only, for tests and local runs.
package de.nornelin.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.nornelin.game.SchatzjaegerInformer;
import de.nornelin.server.Base64;
import de.nornelin.server.Data;
import de.nornelin.server.ServerThread;
import de.nornelin.server.Vect;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queries are split on '&' as sent, without percent-decoding. Any name+password pair is registered
 * on first use. A search group starts a game as soon as it has its minimum of players (anzMitSpieler,
 * else 2) and every invited player has joined or declined; SchatzjaegerInformer is the referee.
 * In player lists the state digit is 1 for a player seen in the last 5 minutes, else 0.
 * Requests are served one at a time on the server's single thread.
 */
public class GameServer {
	static HttpServer http;
	static final Map<String, User> users = new HashMap<String, User>();
	static final Map<String, Search> searches = new LinkedHashMap<String, Search>();
	static final Map<String, Game> games = new LinkedHashMap<String, Game>();
	static int ids;

	static class User {
		String pwd;
		Set<String> friends = new TreeSet<String>();
		long seen;
	}

	/** Players who share a search: the creator's filter, the joined (aktiv) and the invited players. */
	static class Group {
		String spiel, rest = "";
		long datum = System.currentTimeMillis();
		List<String> aktiv = new ArrayList<String>(), mitspieler = new ArrayList<String>();
		Set<String> declined = new HashSet<String>();
	}

	static class Search {
		String id, owner;
		Group g;
	}

	/** One seat of a game: collects what the informer sends it as Base64 lines, and the last 701 state. */
	static class Seat extends ServerThread {
		List<String> out = new ArrayList<String>();
		Data state;

		@Override
		public void sendDataObject(Data d) {
			Data c = new Data();
			c.typ = d.typ;
			if (d.typ >= 100 && d.typ < 5000)
				c.v.addElement(playing); // the one extra leading element the client drops
			c.v.addAll(d.v);
			out.add(Base64.dataToString(c, true));
			if (d.typ == 701)
				state = d;
		}
	}

	static class Game {
		String id;
		String[] names;
		Seat[] seats;
		SchatzjaegerInformer inf = new SchatzjaegerInformer();
		long created = System.currentTimeMillis(), last = created;
	}

	/** Serves on 127.0.0.1 (port 0 = any free one) and returns the URL to put into -DserverUrl. */
	public static synchronized String start(int port) throws IOException {
		users.clear();
		searches.clear();
		games.clear();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				int code = 200;
				Object body;
				try {
					String path = ex.getRequestURI().getPath(), q = ex.getRequestURI().getRawQuery();
					String[] t = q == null ? new String[0] : q.split("&");
					if (path.startsWith("/async"))
						body = async(path.substring(6).replace("/", ""), t);
					else if (path.equals("/api"))
						body = api(t);
					else if (path.startsWith("/serverinfo/")) // the text a try or test gives an app id in the system property serverInfo.<id>
						body = System.getProperty("serverInfo." + path.substring(12));
					else
						body = null;
				} catch (Exception e) {
					e.printStackTrace();
					body = null;
					code = 500;
				}
				if (body instanceof Integer) {
					code = (Integer) body;
					body = "";
				} else if (body == null && code == 200) {
					code = 404;
					body = "";
				}
				byte[] b = body instanceof byte[] ? (byte[]) body : String.valueOf(body).getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
				OutputStream o = ex.getResponseBody();
				o.write(b);
				o.close();
			}
		});
		http.start();
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (http != null)
			http.stop(0);
		http = null;
	}

	static String text(String lang, String en, String de) {
		return "lang=de".equals(lang) ? de : en;
	}

	/** The user if the pair fits; a new name is registered with its password. */
	static User login(String name, String pwd) {
		if (name == null || name.isEmpty() || pwd == null)
			return null;
		User u = users.get(name);
		if (u == null) {
			u = new User();
			u.pwd = pwd;
			users.put(name, u);
		} else if (!u.pwd.equals(pwd))
			return null;
		u.seen = System.currentTimeMillis();
		return u;
	}

	// ---- async servlets: positional tokens ----

	static Object async(String cmd, String[] t) {
		String lang = t.length > 2 ? t[2] : "";
		if (cmd.equals("exam") || cmd.equals("move") || cmd.equals("peek")) {
			if (t.length < 3 || login(t[1], t[2]) == null)
				return 403;
			Game g = games.get(t[0]);
			int seat = g == null ? -1 : Arrays.asList(g.names).indexOf(t[1]);
			if (seat < 0)
				return 404;
			Seat s = g.seats[seat];
			StringBuilder r = new StringBuilder(cmd.equals("exam") ? g.id : "OK");
			if (cmd.equals("exam")) {
				s.out.clear(); // the full state replaces whatever was still queued
				g.inf.sendComplete(s);
			} else if (cmd.equals("move")) {
				Data d = Base64.stringToData(t[t.length - 1]);
				g.inf.doAnswer(d.typ, s, d);
				g.last = System.currentTimeMillis();
			}
			for (String line : s.out)
				r.append('\n').append(line);
			s.out.clear();
			if (!cmd.equals("exam"))
				r.append("\nEND");
			else if (turn(g).contains(seat))
				r.append("\nYour Turn");
			return r.toString();
		}
		User u = t.length > 1 ? login(t[0], t[1]) : null;
		if (cmd.equals("isreg"))
			return u != null ? "OK." : "ERROR - 401 " + text(lang, "Wrong password", "Falsches Passwort");
		if (u == null)
			return "ERROR " + text(lang, "Wrong password", "Falsches Passwort");
		String other = t.length > 4 ? t[4] : "";
		if (cmd.equals("listavailable") || cmd.equals("listfriends")) {
			StringBuilder r = new StringBuilder();
			for (String n : new TreeSet<String>(cmd.equals("listfriends") ? u.friends : users.keySet())) {
				if (n.equals(t[0]) || !n.contains(other))
					continue;
				boolean online = System.currentTimeMillis() - users.get(n).seen < 300000;
				r.append(r.length() > 0 ? "\n" : "").append(online ? 1 : 0).append(u.friends.contains(n) ? " 1 " : " 0 ").append(n);
			}
			return r.toString();
		}
		if (cmd.equals("addfriend")) {
			if (!users.containsKey(other) || other.equals(t[0]))
				return "ERROR " + text(lang, "Unknown player ", "Unbekannter Spieler ") + other;
			return u.friends.add(other) ? "OK" : "OK " + text(lang, "Already a friend: ", "Schon befreundet: ") + other;
		}
		if (cmd.equals("delfriend"))
			return u.friends.remove(other) ? "OK" : "ERROR " + text(lang, "Not a friend: ", "Kein Freund: ") + other;
		return null;
	}

	/** The informer's 701 state as an onlooker (seat -1) gets it: head, draftStatus, done, ... */
	static Vect state(Game g) {
		Seat p = new Seat();
		g.inf.sendComplete(p);
		return p.state.v;
	}

	/** Seats that have to act now: the current player, or in the draft (1) and purple (12) phases all still open. */
	static List<Integer> turn(Game g) {
		List<Integer> r = new ArrayList<Integer>();
		Vect v = state(g);
		int[] head = (int[]) v.elementAt(0), draft = (int[]) v.elementAt(1), done = (int[]) v.elementAt(2);
		for (int i = 0; i < head[1] && head[12] == 0; i++)
			if (head[5] == i || head[5] < 0 && (head[2] == 1 && draft[i] != 2 || head[2] == 12 && done[i] == 0))
				r.add(i);
		return r;
	}

	// ---- web API: action=<op>&key=value...&user=U&pwd=P, JSON ----

	static Object api(String[] t) throws JSONException {
		Map<String, String> p = new HashMap<String, String>();
		for (String s : t) {
			int i = s.indexOf('=');
			p.put(i < 0 ? s : s.substring(0, i), i < 0 ? "" : s.substring(i + 1));
		}
		String op = p.get("action"), me = p.get("user");
		User u = login(me, p.get("pwd"));
		if ("login".equals(op))
			return new JSONObject().put("login", u != null ? "done" : "failed");
		if (u == null)
			return 401;
		JSONObject ok = new JSONObject().put("status", "OK");
		Search s = searches.get(p.get("id"));
		if ("getActiveGames".equals(op)) {
			List<Game> l = new ArrayList<Game>();
			for (Game g : games.values())
				if (g.inf.isRunningGame() && Arrays.asList(g.names).contains(me))
					l.add(0, g); // newest first
			JSONArray a = new JSONArray();
			for (Game g : page(l, p))
				a.put(running(g));
			return new JSONObject().put("data", a);
		}
		if ("getSearches".equals(op)) {
			String f = p.get("filter"), spiel = f.substring(f.indexOf("g:") + 2).split("u:")[0];
			List<JSONObject> l = new ArrayList<JSONObject>();
			Set<Group> seen = new HashSet<Group>();
			for (Search x : searches.values()) {
				Group g = x.g;
				int typ = x.owner.equals(me) ? 2 : g.aktiv.contains(me) || g.declined.contains(me) || !seen.add(g) ? -1
						: g.mitspieler.contains(me) ? 1 : g.mitspieler.isEmpty() ? 0 : -1;
				if (g.spiel.equals(spiel) && typ >= 0 && f.contains(new String[] { "u:other", "u:me", "u:my" }[typ]))
					l.add(0, searchElement(x, typ)); // newest first
			}
			return new JSONObject().put("data", new JSONArray(page(l, p)));
		}
		if ("loadPlayerInfo".equals(op)) {
			String n = p.get("name");
			if (!users.containsKey(n))
				return 404;
			int count = 0;
			for (Game g : games.values())
				if (Arrays.asList(g.names).contains(n))
					count++;
			return new JSONObject().put("name", n).put("games", count).put("friends", new JSONArray(users.get(n).friends));
		}
		if ("loadUserPic".equals(op))
			return 404; // there is no way to upload a picture, so nobody has one
		if ("createAsyncSpielSuche".equals(op)) {
			Group g = new Group();
			g.spiel = p.get("spiel");
			for (String e : p.get("filter").split(";")) {
				if (e.startsWith("mitspieler."))
					invite(g, e.substring(11));
				else if (!e.isEmpty())
					g.rest += (g.rest.isEmpty() ? "" : ";") + e;
			}
			g.aktiv.add(me);
			g.mitspieler.remove(me);
			return ok.put("data", new JSONObject().put("id", add(me, g)));
		}
		if ("copyAsyncSpielSuche".equals(op)) {
			if (s == null)
				return new JSONObject().put("status", "ERROR");
			String id = null;
			for (Search x : searches.values())
				if (x.g == s.g && x.owner.equals(me))
					id = x.id;
			if (id == null) {
				s.g.aktiv.add(me);
				id = add(me, s.g);
			}
			return ok.put("data", new JSONObject().put("id", id));
		}
		if ("deleteSearch".equals(op) && s != null) {
			if (s.owner.equals(me)) {
				searches.remove(s.id);
				s.g.aktiv.remove(me);
			} else {
				s.g.declined.add(me);
				s.g.mitspieler.remove(me);
				check(s.g);
			}
		} else if ("modifySpielerAsyncSpielSuche".equals(op) && s != null && s.owner.equals(me)) {
			String f = p.get("filter");
			if (f != null && f.startsWith("mitspieler."))
				invite(s.g, f.substring(11));
		} else if (!"deleteSearch".equals(op) && !"modifySpielerAsyncSpielSuche".equals(op))
			return null;
		return new JSONObject();
	}

	static <T> List<T> page(List<T> l, Map<String, String> p) {
		int o = Math.min(l.size(), Integer.parseInt(p.get("offset")));
		return l.subList(o, Math.min(l.size(), o + Integer.parseInt(p.get("count"))));
	}

	static void invite(Group g, String name) {
		g.declined.remove(name);
		if (!g.mitspieler.contains(name) && !g.aktiv.contains(name))
			g.mitspieler.add(name);
	}

	/** Adds a search of owner to the group and starts the game if the group is complete now. */
	static String add(String owner, Group g) {
		Search s = new Search();
		s.id = "s" + ++ids;
		s.owner = owner;
		s.g = g;
		searches.put(s.id, s);
		check(g);
		return s.id;
	}

	static void check(Group g) {
		int min = 2;
		for (String e : g.rest.split(";"))
			if (e.startsWith("anzMitSpieler."))
				min = Integer.parseInt(e.substring(14).split("%2520")[0]);
		for (String n : g.mitspieler)
			if (!g.aktiv.contains(n))
				return;
		if (g.aktiv.size() < Math.max(2, min))
			return;
		searches.values().removeIf(x -> x.g == g);
		Game game = new Game();
		game.id = "g" + ++ids;
		game.names = g.aktiv.toArray(new String[0]);
		game.seats = new Seat[game.names.length];
		StringBuilder opt = new StringBuilder();
		for (String e : g.rest.split(";"))
			opt.append(opt.length() > 0 ? "," : "").append(e.split("\\.")[0]); // unknown names are ignored
		for (int i = 0; i < game.names.length; i++) {
			game.seats[i] = new Seat();
			game.seats[i].name = game.names[i];
			game.seats[i].position = i;
			game.inf.register(game.seats[i]);
			game.inf.join(game.seats[i]);
		}
		game.inf.setOptionsFromString(opt.toString());
		game.inf.spielStart();
		games.put(game.id, game);
	}

	static JSONObject searchElement(Search s, int typ) throws JSONException {
		Group g = s.g;
		StringBuilder f = new StringBuilder("typ." + typ + ";owner." + s.owner);
		for (String n : g.aktiv)
			f.append(";aktiv.").append(n);
		for (String n : g.mitspieler)
			f.append(";mitspieler.").append(n);
		if (!g.rest.isEmpty())
			f.append(';').append(g.rest);
		return new JSONObject().put("element", "search-request").put("search_id", s.id).put("filter", f)
				.put("closeable", typ == 2).put("spiel", g.spiel).put("movetime", "Zug: 0").put("datum", g.datum);
	}

	static JSONObject running(Game g) throws JSONException {
		int[] head = (int[]) state(g).elementAt(0);
		StringBuilder at = new StringBuilder();
		for (int i : turn(g))
			at.append(at.length() > 0 ? "," : "").append(g.names[i]);
		return new JSONObject().put("element", "running-gen-game").put("spieler", new JSONArray(Arrays.asList(g.names)))
				.put("spielId", g.id).put("name", "Schatzjaeger").put("createDate", g.created).put("lastMove", g.last)
				.put("currentPlayer", g.inf.currentPlayer)
				.put("rest", new JSONArray(Arrays.asList(String.valueOf(head[3]), String.valueOf(head[2]), at.toString())));
	}
}
