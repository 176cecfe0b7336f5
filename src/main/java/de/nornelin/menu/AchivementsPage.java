/*
 * Page with one achievements submenu whose data is reloaded when the language changes and which is
 * re-selected on every start.
 */
package de.nornelin.menu;

import de.nornelin.menu.sub.Achivements;
import de.nornelin.menu.sub.Submenu;

/**
 * Achievements page with a single achievements submenu.
 *
 */
public class AchivementsPage extends SchatzjaegerBackgroundView {
	public String curLang = "notSet";

	public AchivementsPage(String name, int page) {
		super(name, page);
		menus = new Submenu[] {
		new Achivements(0) };
	}

	@Override
	public void setLanguage(String language) {
		// curLang starts as a value that no language matches, so the first call always loads the
		// data; later calls with the same language skip the reload.
		if (!language.equals(curLang)) {
			MenuData.loadAchivements();
			curLang = language;
		}

		super.setLanguage(language);
	}

	@Override
	public void start(int returnValue) {
		super.start(returnValue);
		if (currentMenu != null) {
			currentMenu.removeView(null);
			currentMenu.stop();
			currentMenu = null;
		}
		subPage = -1;
		setSubmenu(0);
	}

}
