/*
 * A four-button menu page whose page number picks which four of eight actions it offers. Button i
 * fires id page * 4 + i, so page 0 fires 0 to 3 and page 1 fires 4 to 7; the same index selects
 * button texts and layout. action maps ids to page switches, back navigation or the start of a
 * local three-player game. On first entry, start picks the active human user, and page 1 may
 * request billing details.
 */
package de.nornelin.menu;

import de.nornelin.game.Tutor;
import de.nornelin.gen.ActionReceiver;
import de.nornelin.menu.sub.Extensions;
import de.nornelin.nativ.Nativ;

public class StartPage extends SchatzjaegerBackgroundView implements ActionReceiver {

	PlainButton buttons[] = new PlainButton[4];

	public StartPage(String name, int page_) {
		super(name, page_);

		for (int i = 0; i < buttons.length; i++) {
			// Only button id 3 on page 0 uses the info image; its text key is empty.
			buttons[i] = new PlainButton(i == 3 && page_ == 0 ? "menu/btn_info.png" : "menu/btn_plain.png", page_ * 4 + i,
					this);
			buttons[i].setZ(5);
			addView(buttons[i]);
		}
	}

	@Override
	public void action(int id) {
		switch (id) {
		case 0:
			MenuMaster.setPage(1);
			break;
		case 1:
			MenuMaster.setPage(5);
			break;
		case 2:
			MenuMaster.setPage(6);
			break;
		case 3:
			MenuMaster.setPage(7);
			break;
		case 4: {
			SchatzjaegerMUser user = (SchatzjaegerMUser) MUser.user.get(SJConfig.get().activeId);
			if (user.onlineName != null && !user.onlineName.isEmpty() && user.onlinePwd != null && !user.onlinePwd.isEmpty()) {
				MenuMaster.setPage(4);
			} else {
				MenuMaster.setPage(4);
			}
			break;
		}
		case 5:
			MenuMaster.setPage(3);
			break;
		case 6: {
			// Local game: the active user plus two generated players. Their avatars follow on from
			// the first digit 0 to 5 found in the active avatar name, for example
			// "Profilbild_2.png" gives Profilbild_3 and Profilbild_4, and 5 wraps to 0. With no
			// digit they start at 0.
			SchatzjaegerMUser[] user = new SchatzjaegerMUser[3];
			user[0] = (SchatzjaegerMUser) MUser.user.get(SJConfig.get().activeId);
			int nextAvatar = 0;
			for (int j = 0; j < 6; j++) {
				if (user[0].avatarImage.indexOf("" + j) > -1) {
					nextAvatar = (j + 1) % 6;
					break;
				}
			}
			for (int j = 1; j < user.length; j++) {
				user[j] = (SchatzjaegerMUser) Factory.createMuser();
				user[j].avatarImage = "Profilbild_" + nextAvatar + ".png";
				user[j].name = "Player" + (j);
				nextAvatar = (nextAvatar + 1) % 6;
			}
			MenuData.spiel.setAnzSpieler(3);
			MenuData.spiel.setModus(1);
			MenuData.spiel.setPlayer(user);
			MenuData.spiel.setOptionsString("!bandofgoblins,!goblinsloot");
			MenuMaster.server.setModus(1);
			MenuMaster.setPage(2);
			MenuMaster.server.start(MenuData.spiel);
			break;
		}
		case 7:// back
			MenuMaster.back();
			break;
		}

	}

	/**
	 * Shows the buttons again, which start hides while no human user exists.
	 */
	public void activated() {
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setVisibleState(true);
		}
		Tutor.check();
	}

	@Override
	public void layout() {
		super.layout();
		// Buttons are stacked from half the height in steps of height / 8, for example 400, 500,
		// 600 and 700 for height 800. On page 1, ids 4 and 5 trade places, giving 500 and 400.
		// Each button is scaled to a height of dh, and button 3 uses its own image height.
		int h = getHeight() / 2;
		int dh = h / 4;
		double scale = (double) dh / buttons[0].getHeight();
		for (int i = 0; i < buttons.length; i++) {
			if (page * 4 + i == 4) {
				buttons[i].setCenter(getWidth() / 2, h + dh);
			} else if (page * 4 + i == 5) {
				buttons[i].setCenter(getWidth() / 2, h - dh);
			} else {
				buttons[i].setCenter(getWidth() / 2, h);
			}
			h += dh;
			buttons[i].setScale(i == 3 ? (double) dh / buttons[3].getHeight() : scale);
		}
	}

	@Override
	public void setLanguage(String language) {
		String texts[] = new String[] { "BtnSpielen", "BtnOptionen", "BtnArchiv", "", "BtnOnline", "BtnLokal", "BtnTutorial", "BtnZurueck" };
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] != null) {
				buttons[i].setText(MenuMaster.getText(texts[page * 4 + i]));
			}
		}
		super.setLanguage(language);
	}

	@Override
	public void start(int prevPageNo) {
		super.start(prevPageNo);
		// On first entry to page 0, the first non-bot user becomes active. If none exists, the
		// buttons are hidden and modal dialog 2 is shown instead of the tutor check.
		if (page == 0 && prevPageNo == -1) {
			boolean found = false;
			for (int i = 0; i < MUser.user.size(); i++) {
				MUser u = MUser.user.get(i);
				Nativ.d("Found " + (u.bot >= 0 ? "KI" : "User") + " " + u.name);
				if (!found && u.bot < 0) {
					found = true;
					SJConfig.get().activeId = i;
				}
			}
			if (!found) {
				for (int i = 0; i < buttons.length; i++) {
					buttons[i].setVisibleState(false);
				}
				MenuMaster.addModalDialog(2);
			} else {
				Tutor.check();
			}
		}
		// On page 1, if prices are unknown and any module selection is 0, billing details for all
		// extensions are requested once.
		if (page == 1 && Extensions.prices == null) {
			SJConfig conf = SJConfig.get();
			for (int i = 0; i < Extensions.extNames.length; i++) {
				if (conf.moduleSelections[i] == 0) {
					// nachfragen, ob da
					Nativ.requestInAppBillingDetaills(Extensions.extNames);
					return;
				}
			}
		}
	}
}
