/*
 * Runs the first start's player dialog through the Jobs helpers, then reopens the profile from the
 * local page's seat 0 and renames it. The first part checks that a one-letter name keeps the same
 * dialog open with an error and creates no human user, then that "Anna" becomes the active user
 * and is written to the users file. The second part checks that a rename changes the active user
 * in place, without adding a user. The state is static (MenuMaster, MUser.user, SJConfig), so each
 * step relies on the one before it.
 */
package de.nornelin.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import de.daltatra.schatzjaeger.Jobs;
import de.nornelin.menu.sub.LocalA;
import de.nornelin.nativ.Nativ;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The first start's player pass (dialog 2) and editing the profile from the local game's seat 0. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class ProfileTest {
	/**
	 * Counts the users whose bot value is negative, which the test takes as the human players.
	 */
	static long humans() {
		return MUser.user.stream().filter(u -> u.bot < 0).count();
	}

	@Test
	public void createAndEditProfile() {
		Jobs.firstStart(null);
		DialogView d = (DialogView) MenuMaster.modalDialog;
		assertEquals(2, d.getId());
		Jobs.type("A");
		d.action(0);
		// A refused name must leave the very same dialog instance as the modal dialog, so the
		// identity is compared.
		assertSame("a one-letter name is refused", d, MenuMaster.modalDialog);
		assertNotNull(d.errText[0]);
		assertEquals(0, humans());

		Jobs.type("Anna");
		d.action(10001);
		d.action(0);
		assertEquals(null, MenuMaster.modalDialog);
		SchatzjaegerMUser u = (SchatzjaegerMUser) MUser.user.get(SJConfig.get().activeId);
		assertEquals("Anna", u.name);
		assertEquals("Profilbild_1.png", u.avatarImage);
		// The stored users file holds the new user on its second line, beginning with the name and
		// -1.
		assertEquals("Anna -1", Nativ.readFile("users").get(1).substring(0, 7));

		Jobs.go(() -> ((StartPage) MenuMaster.backGrounds[0]).action(0), 1);
		Jobs.go(() -> ((StartPage) MenuMaster.backGrounds[1]).action(5), 3);
		// The user count is taken before editing, so the rename can be shown to add no user.
		int all = MUser.user.size();
		((LocalA) ((LocalPage) MenuMaster.backGrounds[3]).menus[0]).selecter[0].action(99);
		d = (DialogView) MenuMaster.modalDialog;
		assertEquals("Anna", Nativ.getText(d.dialogViews[0].nativUIView));
		Jobs.type("Bert");
		d.action(0);
		assertEquals("Bert", MUser.user.get(SJConfig.get().activeId).name);
		assertEquals(1, humans());
		// Renaming keeps exactly one human, and the list size stays what it was before the dialog
		// opened.
		assertEquals(all, MUser.user.size());
	}
}
