/*
 * Loads and saves the menu data (config, users, records, achievements) through Nativ file calls.
 * Each file starts with a "V:<version>" line that is removed and passed to the parsers; without it
 * version stays -1 and nothing is parsed. If stored users or records are missing or parse to
 * nothing, the matching bundled resource for the current language is read instead. As a Runnable
 * it also runs a background loop that lets the local board think while an offline game page is
 * shown.
 */
package de.nornelin.menu;

import de.nornelin.nativ.Nativ;

import java.util.Vector;

public class MenuData implements Runnable {

	/**
	 * Also empties the user list. The config needs only one line, but that line must be the
	 * version header before MConfig gets the rest.
	 */
	public static void readConfig() {
		MUser.user.removeAllElements();
		int version = -1;
		Vector<String> v = Nativ.readFile("config");
		if (v.size() >= 1) {
			if (v.size() > 0 && v.get(0).startsWith("V:")) {
				version = Nativ.toInt(v.get(0).substring(2));
				v.removeElementAt(0);
			}
			if (version > -1) {
				Factory.getMConfig().fromData(v, version);
			}
		}
	}

	/**
	 * Loads achievements, then records, then users, then saves if a fallback was used, and finally
	 * replaces spiel.
	 */
	public static void readData() {
		boolean useFallback = loadAchivements();

		MRecord.records.removeAllElements();
		Vector<String> v;
		int version = -1;

		v = Nativ.readFile("records");
		// A missing or empty records file switches to the bundled resource and marks the data to
		// be written back.
		if (v==null ||v.size() < 1) {
			useFallback = true;
			v= Nativ.readResourceFile("records_res_" + MenuMaster.language);
		}
		// Needs the header plus at least one data line; a file holding only the header leaves
		// version at -1, so nothing is parsed.
		if (v.size() >1 && v.get(0).startsWith("V:")) {
			version = Nativ.toInt(v.get(0).substring(2));
			v.removeElementAt(0);
		}
		if (version > -1) {
			try {
				readDataR(v, version);
			} catch (Exception e) {
				Nativ.e("", e);
				MRecord.records.removeAllElements();
			}
		}
		// A second try from the resource covers a stored file that parsed to no records or threw.
		if (MRecord.records.size() == 0) {
			useFallback = true;
			v = Nativ.readResourceFile("records_res_" + MenuMaster.language);
			if ( v.size() > 1 &&  v.get(0).startsWith("V:")) {
				version = Nativ.toInt(v.get(0).substring(2));
				v.removeElementAt(0);
			}
			if (version > -1) {
				try {
					readDataR(v, version);
				} catch (Exception e) {
					MRecord.records.removeAllElements();
				}
			}
		}

		MUser.user.removeAllElements();
		version = -1;
		// In the Simulator the system property usersFile can choose another file; writeData uses
		// the same rule, so reads and writes use the same file.
		v = Nativ.readFile(Nativ.getSystem().equals("Simulator") ? System.getProperty("usersFile", "users")
				: "users");
		if (v==null ||v.size() < 1) {
			v = Nativ.readResourceFile("users_res_" + MenuMaster.language);
		}
		if ( v.size() > 1 && v.get(0).startsWith("V:")) {
			version = Nativ.toInt(v.get(0).substring(2));
			v.removeElementAt(0);
		}
		if (version > -1) {
			try {
				readDataN(v, version);
			} catch (Exception e) {
				Nativ.e("", e);
				MUser.user.removeAllElements();
			}
		}
		if (MUser.user.size() == 0)
		{
			v = Nativ.readResourceFile("users_res_" + MenuMaster.language);
			if ( v.size() > 1 &&  v.get(0).startsWith("V:")) {
				version = Nativ.toInt(v.get(0).substring(2));
				v.removeElementAt(0);
			}
			if (version > -1) {
				try {
					readDataN(v, version);
				} catch (Exception e) {
					MUser.user.removeAllElements();
				}
			}
		}
		// loadAchivements always reports a fallback, so every call ends by writing all three
		// files.
		if (useFallback)
			writeData();
		spiel = Factory.createMSpiel();
	}

	/**
	 * Because v starts as null, the first branch always reads the resource. The block after it
	 * reads the same resource again if parsing gave no achievements or threw.
	 */
	public static boolean loadAchivements() {
		int version;
		boolean useFallback = false;
		MAchievement.achievements.removeAllElements();
		Vector<String> v;
		version = -1;

		// achievements are always taken from the bundled resource file
		v = null;
		if (v == null || v.size() < 1) {
			useFallback = true;
			v = Nativ.readResourceFile("achievements_res_" + MenuMaster.language);
		}
		if (v.size() > 1 && v.get(0).startsWith("V:")) {
			version = Nativ.toInt(v.get(0).substring(2));
			v.removeElementAt(0);
		}
		if (version > -1) {
			try {
				readDataA(v, version);
			} catch (Exception e) {
				Nativ.e("", e);
				MAchievement.achievements.removeAllElements();
			}
		}
		if (MAchievement.achievements.size() == 0)
		{
			useFallback = true;
			v = Nativ.readResourceFile("achievements_res_" + MenuMaster.language);
			if ( v.size() > 1 &&  v.get(0).startsWith("V:")) {
				version = Nativ.toInt(v.get(0).substring(2));
				v.removeElementAt(0);
			}
			if (version > -1) {
				try {
					readDataA(v, version);
				} catch (Exception e) {
					MAchievement.achievements.removeAllElements();
				}
			}
		}
		return useFallback;
	}

	/**
	 * Lines that parse to null or to an entry without an id are skipped.
	 */
	public static void readDataA(Vector<String> v, int version) {
		MAchievement a;
		if (v.size() > 0) {
			Nativ.i("Lese Achivements");
			for (int i = 0; i < v.size(); i++) {
				Nativ.d("Zeile: " + i);
				a = MAchievement.fromData(v.get(i), version);
				if (a != null && a.getId() != null) {
					MAchievement.achievements.add(a);
				}
			}
		}
	}

	/**
	 * Stops at the first line MUser.fromData cannot read. The users read before it stay, and
	 * fromOldData then gets the whole vector, including those lines, and its users are added after
	 * them.
	 */
	public static void readDataN(Vector<String> v, int version) {
		MUser b;
		boolean oldFormat = false;
		if (v.size() > 0) {
			for (int i = 0; i < v.size() && !oldFormat; i++) {
				b = MUser.fromData(v.get(i), version);
				if (b != null && b.getName() != null) {
					MUser.user.add(b);
				} else {
					oldFormat = true;
					break;
				}
			}
		}
		if (oldFormat) {
			Vector<MUser> oldUsers = Factory.createMuser().fromOldData(v, version);
			if (oldUsers != null) {
				for (MUser u : oldUsers) {
					MUser.user.add(u);
				}
			}
		}
	}

	/**
	 * Like readDataA: lines without a valid record are skipped.
	 */
	public static void readDataR(Vector<String> v, int version) {
		MRecord b;
		if (v.size() > 0) {
			for (int i = 0; i < v.size(); i++) {
				b = MRecord.fromData(v.get(i), version);
				if (b != null && b.getId() != null) {
					MRecord.records.add(b);
				}
			}
		}
	}

	/**
	 * Starts the background thread before the config is read.
	 */
	static void startUp() {
		new Thread(new MenuData(), "MenuData").start();
		readConfig();
	}

	/**
	 * If the write fails, the menu goes back to page 0 and modalAfter is set, the same reaction
	 * writeData uses.
	 */
	public static void writeConfig() {
		Vector<String> v = new Vector<>();
		v.add("V:" + Factory.CONFIG_FILE_VERSION);
		v.addAll(Factory.getMConfig().toData());
		if (!Nativ.writeText("config", v)) {
			MenuMaster.setPage(0);
			MenuMaster.modalAfter = 101;
		}
	}

	/**
	 * Writes users, achievements and records with their Factory version headers; each write is
	 * separate, so one failure does not stop the others.
	 */
	public static void writeData() {
		Vector<String> v = new Vector<>();
		v.add("V:" + Factory.USER_FILE_VERSION);
		for (int i = 0; i < MUser.user.size(); i++) {
			v.add(MUser.user.elementAt(i).toData());
		}
		if (!Nativ
				.writeText(Nativ.getSystem().equals("Simulator") ? System.getProperty("usersFile", "users") : "users",
						v)) {
			MenuMaster.setPage(0);
			MenuMaster.modalAfter = 101;
		}
		v = new Vector<>();
		v.add("V:" + Factory.ACHIEVEMENT_FILE_VERSION);
		for (int i = 0; i < MAchievement.achievements.size(); i++) {
			v.add(MAchievement.achievements.elementAt(i).toData());
		}
		if (!Nativ.writeText("achievements", v)) {
			MenuMaster.setPage(0);
			MenuMaster.modalAfter = 101;
		}
		v = new Vector<>();
		v.add("V:" + Factory.RECORD_FILE_VERSION);
		for (int i = 0; i < MRecord.records.size(); i++) {
			v.add(MRecord.records.elementAt(i).toData());
		}
		if (!Nativ.writeText("records", v)) {
			MenuMaster.setPage(0);
			MenuMaster.modalAfter = 101;
		}
	}

	public static final boolean demoMode = false;

	/**
	 * Replaced with a new instance at the end of each readData.
	 */
	public static MSpiel spiel = Factory.createMSpiel();

	/**
	 * While false, run lets the local board think on game pages.
	 */
	private static boolean online = false;

	/**
	 * Never ends: while the current page is a game page it calls think every 200 ms, otherwise it
	 * checks again every second; a curPage of -1 means no page. Interruptions during sleep are
	 * ignored.
	 */
	@Override
	public void run() {
		while (true) {
			if (MenuMaster.curPage > -1 && MenuMaster.backGrounds[MenuMaster.curPage].isGamePage() && !online) {
				MenuMaster.server.localBoard.think();
				try {
					Thread.sleep(200);
				} catch (Exception e1) {
				}
			} else {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
			}
		}
	}
}
