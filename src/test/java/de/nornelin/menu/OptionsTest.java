package de.nornelin.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.daltatra.schatzjaeger.Jobs;
import de.nornelin.gen.MultiSound;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The options page: the sliders are dragged off, English (already chosen) and German (twice) are chosen, and the config read at the next start keeps it all. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class OptionsTest {
	@Test
	public void optionsTakeEffectAndAreKept() {
		Jobs.firstStart("Anna");
		Jobs.go(() -> ((StartPage) MenuMaster.backGrounds[0]).action(1), 5);
		OptionsPage p = (OptionsPage) MenuMaster.backGrounds[5];
		Jobs.until(() -> p.getAlpha() == 1);
		// Each knob is dragged left by its slider's full drawn width (width times scale), so it
		// ends at the low end wherever it started.
		for (OptionsPage.Slider s : p.slider)
			Jobs.drag(s.but, s.but.getWidth() / 2, s.but.getHeight() / 2, -(int) (s.getWidth() * s.getScaleX()), 0);
		p.action(6); // EN, already chosen
		assertTrue(p.langButton[1].isOn() && !p.langButton[0].isOn());
		// A second press on the language already chosen must leave German on, not toggle it off.
		p.action(5);
		p.action(5); // DE again
		SJConfig c = SJConfig.get();
		assertEquals("Aus", MenuMaster.getText("Off"));
		assertTrue(p.langButton[0].isOn() && !p.langButton[1].isOn());
		assertFalse(c.effects || c.sound || c.animation || c.help || MenuMaster.soundFlag || !MultiSound.mute);
		Jobs.go(() -> p.action(0), 0);

		// The in-memory values are spoiled first, so readConfig must restore them from what was
		// stored rather than merely keep them.
		c.effects = c.sound = c.animation = c.help = true;
		c.language = "en";
		MenuData.readConfig();
		MenuData.readData();
		assertFalse(c.effects || c.sound || c.animation || c.help || MenuMaster.soundFlag);
		assertEquals("de", c.language);
	}
}
