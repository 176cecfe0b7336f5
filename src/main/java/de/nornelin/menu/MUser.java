/*
 * Holds one human or AI player and converts it to and from a single space-separated text line.
 * encode makes each text field space-free (spaces become tabs, empty becomes a lone tab), so
 * split(" ") in fromData gets the same fields back, and decode reverses it. The shared static user
 * list is searched by the static lookups, which tell humans (bot -1) from AI players (bot 0 or
 * more). Subclasses can append fields through getAdditionalData and read them back in
 * fromAdditionalData.
 */
package de.nornelin.menu;

import de.nornelin.nativ.Nativ;
import de.nornelin.server.Async;

import java.io.Serializable;
import java.util.Vector;

public class MUser implements Comparable<MUser>, Serializable {
	private static final long serialVersionUID = 889153153393613529L;

	/**
	 * Shared list of all known users; every lookup below scans it from index 0.
	 */
	public static Vector<MUser> user = new Vector<>();

	public Async async;
	public String name = "";
	public String onlineName = "";
	public String onlinePwd = "";
	/**
	 * -1 marks a human; 0 and up select the AI label in getScreenName.
	 */
	public int bot = -1;

	/**
	 * Reverses encode: a lone tab means the empty string, otherwise every tab becomes a space, so
	 * "Anna\tB" gives "Anna B"; a tab already in the original text also comes back as a space.
	 */
	protected static String decode(String s) {
		String res;
		if ("\t".equals(s)) {
			res = "";
		} else {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '\t')
					c = ' ';
				sb.append(c);
			}
			res = sb.toString();
		}
		return res;
	}

	/**
	 * Keeps the field free of spaces so it stays one slot after split(" "); an empty string
	 * becomes a tab so it still fills a slot. s must not be null.
	 */
	protected static String encode(String s) {
		String res;
		if (s.length() == 0) {
			res = "\t";
		} else {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == ' ')
					c = '\t';
				sb.append(c);
			}
			res = sb.toString();
		}
		return res;
	}

	/**
	 * Needs at least four fields (name, bot, online name, password) and returns null after logging
	 * if there are fewer. "Anna\tB -1 \t \t" gives name "Anna B", bot -1 and empty online name and
	 * password.
	 */
	public static MUser fromData(String s, int version) {
		MUser b = Factory.createMuser();
		String[] ss = s.split(" ");
		if (ss.length < 4) {
			Nativ.e("String split error:" + s);
			b = null;
		} else {
			b.name = decode(ss[0]);
			b.bot = Nativ.toInt(ss[1]);
			b.onlineName = decode(ss[2]);
			b.onlinePwd = decode(ss[3]);
			// With no extra fields nn is 0, so fromAdditionalData gets an empty array, never null.
			int nn = ss.length - 4;
			String[] sss = new String[nn];
			if (nn > 0) {
				System.arraycopy(ss, 4, sss, 0, nn);
			}
			b.fromAdditionalData(version, sss);
		}
		return b;
	}

	/**
	 * Returns the first AI user with this level; the bot > -1 check means a negative argument
	 * never matches a human.
	 */
	static MUser getKI(int bot) {
		MUser res = null;
		for (int i = 0; i < user.size(); i++) {
			if (user.elementAt(i).bot > -1 && user.elementAt(i).bot == bot) {
				res = user.elementAt(i);
				break;
			}
		}
		return res;
	}

	/**
	 * Returns the first AI user with this name; humans with the same name are skipped.
	 */
	static MUser getKIbyName(String name) {
		MUser res = null;
		for (int i = 0; i < user.size(); i++) {
			if (user.elementAt(i).bot > -1)
				if (user.elementAt(i).name != null && user.elementAt(i).name.equals(name)) {
					res = user.elementAt(i);
					break;
				}
		}
		return res;
	}

	/**
	 * Unlike the other lookups it has no break and no bot filter, so it returns the last user with
	 * this name, human or AI.
	 */
	public static MUser getUser(String name) {
		MUser res = null;
		for (int i = 0; i < user.size(); i++) {
			if (user.elementAt(i).getName() != null && user.elementAt(i).getName().equals(name)) {
				res = user.elementAt(i);
			}
		}
		return res;
	}

	/**
	 * Index of the first human with this name, or -1 if there is none.
	 */
	static int getUserAt(String name) {
		int res = -1;
		for (int i = 0; i < user.size(); i++) {
			if (user.elementAt(i).bot == -1) {
				if (user.elementAt(i).name != null && user.elementAt(i).name.equals(name)) {
					res = i;
					break;
				}
			}
		}
		return res;
	}

	/**
	 * Every pair compares as equal, so sorting the list keeps the current order.
	 */
	@Override
	public int compareTo(MUser value) {
		return 0;
	}

	/**
	 * Users are equal when their names match; bot and the online fields are ignored.
	 */
	@Override
	public boolean equals(Object o) {
		return (o == null || !(o instanceof MUser)) ? false : ((MUser) o).name.equals(name);
	}

	/**
	 * Hook for subclasses; ss holds the fields after the fourth and may be empty.
	 */
	protected void fromAdditionalData(int version, String[] ss) {
	}

	/**
	 * The base version returns null, which readDataN treats as no users recovered.
	 */
	Vector<MUser> fromOldData(Vector<String> v, int version) {
		return null;
	}

	/**
	 * A non-empty result is appended by toData after one more space.
	 */
	protected String getAdditionalData() {
		return "";
	}

	public Async getAsync() {
		return this.async;
	}

	public int getBot() {
		return bot;
	}

	public String getName() {
		return name;
	}

	public String getOnlineName() {
		return onlineName;
	}

	public String getOnlinePwd() {
		return onlinePwd;
	}

	/**
	 * Humans show their name. AI players get a label by level in German or English; any other
	 * language and any level above 3 get a generic "AI" or "KI". A null or empty language counts
	 * as English.
	 */
	public String getScreenName() {
		String lang = MenuMaster.language;
		if (lang == null || lang.length() == 0)
			lang = "en";
		return bot < 0 ? name : lang.equals("de") ? bot == 0 ? "Computer (neuling)"
				: bot == 1 ? "Computer (leicht)"
						: bot == 2 ? "Computer (mittel)" : bot == 3 ? "Computer (schwer)" : "KI"
				: lang.equals("en") ? bot == 0 ? "AI (beginner)"
						: bot == 1 ? "AI (easy)" : bot == 2 ? "AI (medium)" : bot == 3 ? "AI (hard)" : "AI" : "AI";
	}

	public void setAsync(Async async) {
		this.async = async;
	}

	public void setBot(int bot) {
		this.bot = bot;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOnlineName(String onlineName) {
		this.onlineName = onlineName;
	}

	public void setOnlinePwd(String onlinePwd) {
		this.onlinePwd = onlinePwd;
	}

	/**
	 * Builds the line fromData reads, e.g. name "Anna B", bot 2 and empty online fields give
	 * "Anna\tB 2 \t \t".
	 */
	public String toData() {
		String s2 = getAdditionalData();
		return encode(name) + " " + bot + " " + encode(onlineName) + " " + encode(onlinePwd)
				+ (s2.length() == 0 ? "" : " " + s2);
	}

}
