/*
 * Decides whether a banner is shown from weighted ad types. The weights come from the server-info
 * line starting with "Advertisments:" and are kept in the file "advert" with one value per line in
 * fixed order. The constructor restores them and picks once; updateBanner makes a random choice in
 * proportion to the weights.
 */
package de.nornelin.menu;

import de.nornelin.nativ.Nativ;

import java.util.Vector;

public class AdvertisingHandler implements ServerInfoListener {

	int all = 0;
	int typeNone = 0;
	int typeAdMob = 0;
	int typeAdMobTest = 0;

	boolean interstitialInitialized = false;
	long checkAdvertismentTypesAt;

	public AdvertisingHandler() {
		checkAdvertismentTypesAt = System.currentTimeMillis() + 1000 * 30;
		MenuMaster.serverInfo.addServerInfoListener(this);
		readConfig();
	}

	public String getAdMobBannerUnitId() {
		// A positive test weight selects fixed test unit ids per platform; otherwise the ids come
		// from Factory.
		if (typeAdMobTest > 0)
			return Nativ.getSystem().equals("iOS") ? "ca-app-pub-3940256099942544/2934735716"
					: "ca-app-pub-3940256099942544/6300978111";
		else
			return Factory.getAdMobBannerUnitId();
	}

	public String getAdMobInterstitialUnitId() {
		if (typeAdMobTest > 0)
			return Nativ.getSystem().equals("iOS") ? "ca-app-pub-3940256099942544/4411468910"
					: "ca-app-pub-3940256099942544/1033173712";
		else
			return Factory.getAdMobInterstitialUnitId();
	}

	protected String getUpdateUrl() {
		return null;
	}

	/**
	 * True when any weight other than none is positive; e.g. none 100 with all 100 gives false,
	 * and all weights 0 also gives false.
	 */
	public boolean isEnabled() {
		return typeNone < all;
	}

	/**
	 * Entries are comma-separated, each a three-digit weight followed by a type name, e.g.
	 * "050none,050AdMob" gives none 50, live 50, all 100. Entries of three or fewer characters are
	 * ignored, an unparseable prefix gives weight 0, names ignore case, and a repeated name keeps
	 * the last weight. An empty string resets everything to 0; null changes nothing.
	 */
	public void parseTypes(String values) {
		if (values != null) {
			all = 0;
			typeNone = 0;
			typeAdMob = 0;
			typeAdMobTest = 0;

			String s[] = values.split(",");
			for (String val : s) {
				if (val.length() > 3) {
					int prob = 0;
					try {
						prob = Integer.parseInt(val.substring(0, 3));
					} catch (Exception e) {
						Nativ.e("", e);
					}
					val = val.substring(3);
					if (val.equalsIgnoreCase("none")) {
						typeNone = prob;
					} else if (val.equalsIgnoreCase("AdMob")) {
						typeAdMob = prob;
					} else if (val.equalsIgnoreCase("AdMobTest")) {
						typeAdMobTest = prob;
					}
				}
			}

			// When test and live weights are both set, the live one is dropped, so only test units
			// are used.
			if (typeAdMobTest > 0 && typeAdMob > 0)
				typeAdMob = 0;

			all = typeNone + typeAdMob + typeAdMobTest;

			writeConfig();
		}
	}

	protected void readConfig() {
		int oldTypeAdmob = typeAdMob;
		int oldTypeAdmobTest = typeAdMobTest;
		Vector<String> lines = Nativ.readFile("advert");
		if (lines != null && !lines.isEmpty()) {
			// Line order: 0 is the check time in seconds (stored divided by 1000), then all, none,
			// live and test. A missing or empty file is created from the current values instead.
			for (int i = 0; i < lines.size(); i++) {
				switch (i) {
				case 0:
					checkAdvertismentTypesAt = Nativ.toInt(lines.get(i)) * 1000l;
					break;
				case 1:
					all = Nativ.toInt(lines.get(i));
					break;
				case 2:
					typeNone = Nativ.toInt(lines.get(i));
					break;
				case 3:
					typeAdMob = Nativ.toInt(lines.get(i));
					break;
				case 4:
					typeAdMobTest = Nativ.toInt(lines.get(i));
					break;
				}
			}
		} else {
			writeConfig();
		}

		// A change in the live or test weight discards the existing banner, so the next add
		// creates a new one.
		if (oldTypeAdmob != typeAdMob || oldTypeAdmobTest != typeAdMobTest) {
			if (AdMobHandler.adMob != null)
				AdMobHandler.destroySmartBanner();
		}
		updateBanner();
	}

	public void removeBanner() {
		AdMobHandler.removeSmartBanner();
	}

	@Override
	public void serverInfoUpdated() {

		if (MenuMaster.serverInfo.hasValidInfo()) {
			String s = MenuMaster.serverInfo.getServerInfo();
			String split[] = s.split("\n");

			String startsWith = "Advertisments:";
			for (String zeile : split) {

				if (zeile.startsWith(startsWith)) {
					if (zeile.length() > startsWith.length()) {
						parseTypes(zeile.substring(startsWith.length()));
					} else {
						// A line that is exactly the prefix passes an empty value, which resets
						// all weights to zero.
						parseTypes("");
					}
				}
			}
		}
	}

	public void updateBanner() {
		// i is uniform in [0, all). With none 30 and live 70, i = 25 removes the banner and i = 60
		// adds it; when all weights are 0, no branch matches and nothing changes.
		int i = (int) (all * Math.random());
		if (typeNone > 0 && i < (0 + typeNone)) {
			AdMobHandler.removeSmartBanner();
		} else if (typeAdMob > 0 && i < (0 + typeNone + typeAdMob)) {
			AdMobHandler.addSmartBanner();
		} else if (typeAdMobTest > 0
				&& i < (0 + typeNone + typeAdMob + typeAdMobTest)) {
			AdMobHandler.addSmartBanner();
		}
	}

	protected void writeConfig() {

		Vector<String> lines = new Vector<String>();
		lines.add(String.valueOf(checkAdvertismentTypesAt / 1000l));
		lines.add(String.valueOf(all));
		lines.add(String.valueOf(typeNone));
		lines.add(String.valueOf(typeAdMob));
		lines.add(String.valueOf(typeAdMobTest));
		Nativ.writeText("advert", lines);

	}

}
