/*
 * Splash view that settles the menu language at construction, taking the platform language when
 * none is set and then applying it. The ISplashScreen callbacks do nothing.
 */
package de.nornelin.menu;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.nativ.ISplashScreen;
import de.nornelin.nativ.Nativ;

public class SplashScreen extends SchatzjaegerBackgroundView implements ISplashScreen {

	public SplashScreen() {
		super("Splash", -1);
		if (MenuMaster.language == null) {
			MenuMaster.language = Nativ.getLanguage();
		}
		// Only "de" and "en" are kept; any other value, for example "fr", becomes "en".
		if (!MenuMaster.language.equals("de") && !MenuMaster.language.equals("en")) {
			MenuMaster.language = "en";
		}
		setLanguage(MenuMaster.language);
	}

	@Override
	public void downloadStateChanged(int module, String state) {

	}

	@Override
	public void setActionReceiver(ActionReceiver actionReceiver) {

	}

	@Override
	public void setButtonText(String text, int state) {

	}

	@Override
	public void updateProgress(long entries, long bytes, long totalBytes, float percentage) {

	}

}
