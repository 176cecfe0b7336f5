package de.nornelin.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import de.daltatra.schatzjaeger.Jobs;
import de.nornelin.nativ.Nativ;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The about page from the start page's info button: the version label sits in the bottom right corner, its tiles open their pages, back returns. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class AboutPageTest {
	@Test
	public void aboutPageShowsAndLinks() {
		Jobs.firstStart("Anna");
		// Page 7 must be the about page: the cast on the next line fails otherwise.
		Jobs.go(() -> ((StartPage) MenuMaster.backGrounds[0]).action(3), 7);
		AboutPage p = (AboutPage) MenuMaster.backGrounds[7];
		Jobs.until(() -> p.getAlpha() == 1);
		assertEquals("V 1.0", p.versionString);
		p.layout(); // the version label stays in the bottom right corner (to a pixel: odd sizes round)
		assertEquals(MenuMaster.getScreenSize().width, p.version.getX() + p.version.getWidth(), 1);
		assertEquals(MenuMaster.getScreenSize().height, p.version.getY() + p.version.getHeight(), 1);
		// The tap goes five pixels inside the third tile's rectangle, so it lands on the tile and
		// not on its edge.
		Jobs.tap(p.box, p.box.imgRects[2].x + 5, p.box.imgRects[2].y + 5);
		// Robolectric records the started intent instead of opening a browser, so its data string
		// is the link the tile opens.
		assertEquals("http://www.portal.example/KB/", shadowOf((Activity) Nativ.activity).getNextStartedActivity().getDataString());
		Jobs.go(() -> p.action(0), 0);
	}
}
