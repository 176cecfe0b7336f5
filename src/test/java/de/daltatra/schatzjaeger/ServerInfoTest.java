package de.daltatra.schatzjaeger;

import de.nornelin.menu.AdMobHandler;
import de.nornelin.menu.Factory;
import de.nornelin.nativ.Nativ;
import de.nornelin.standin.GameServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The ad weights of the server info: from the stand-in server into the "advert" file, at the next start the banner that gets no ad. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerInfoTest {
	@Test
	public void adWeightsMakeTheBannerAtTheNextStart() throws Exception {
		System.setProperty("serverUrl", GameServer.start(0));
		System.setProperty("serverInfo." + Factory.getServerInfoID(), "Info:made up\nAdvertisments:100AdMob");
		Jobs.firstStart("Anna");
		Jobs.pump(10000); // ServerInfo asks every 10 s, the text is there at its second question
		// subList's end is exclusive, so entries 1 to 4 are checked and entry 0 is not.
		Jobs.until(() -> Nativ.readFile("advert").subList(1, 5).equals(Arrays.asList("100", "0", "100", "0")));
		// The app's files stay, so this start reads the advert file written above.
		Start.restart();
		Jobs.until(() -> AdMobHandler.adMob != null && AdMobHandler.adMob.isBlocked()); // made, and its load failed
	}
}
