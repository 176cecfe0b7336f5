/*
 * Gives the active user some progress on the first achievement, opens the achievements page and
 * checks the listed rows and the first row's text. It then drags a row to show that the list
 * scrolls vertically and stays centred horizontally.
 */
package de.nornelin.menu.sub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.daltatra.schatzjaeger.Jobs;
import de.nornelin.menu.AchivementsPage;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.SJConfig;
import de.nornelin.menu.SchatzjaegerMUser;
import de.nornelin.menu.StartPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The achievements page lists every achievement with what the active user still has to do, and its list scrolls. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class AchievementsPageTest {
	@Test
	public void showsAchievementsWithProgress() {
		Jobs.firstStart("Anna");
		SchatzjaegerMUser u = (SchatzjaegerMUser) MUser.user.get(SJConfig.get().activeId);
		// With these four increments, the first achievement's row must ask for 6 more games.
		for (int i = 0; i < 4; i++)
			u.progress.get(0).incProgress();
		u.progress.get(0).checkFullfillment();
		Jobs.go(() -> ((StartPage) MenuMaster.backGrounds[0]).action(2), 6);
		Achivements a = (Achivements) ((AchivementsPage) MenuMaster.backGrounds[6]).menus[0];
		assertEquals(12, a.list.items.size());
		assertArrayEquals(new String[] { "1", "play", "Player", "Finish games.", "Finish 6 more games" }, a.achivements.get(0));

		// Waits until the page is fully faded in, so the drags reach a shown list.
		Jobs.until(() -> a.getAlpha() == 1);
		// The list's centre before scrolling is the reference point for the check below.
		int y = a.list.getCenter().y;
		Achivements.ListItem row = a.list.items.get(1);
		// Two upward drags of 200 pixels each must move the list's centre up, while its x stays at
		// the middle of the container.
		Jobs.drag(row, row.getWidth() / 2, row.getHeight() / 2, 0, -200);
		Jobs.drag(row, row.getWidth() / 2, row.getHeight() / 2, 0, -200);
		assertTrue("scrolled", a.list.getCenter().y < y);
		assertEquals("rows stay in place across", a.listContainer.getWidth() / 2, a.list.getCenter().x);
	}
}
