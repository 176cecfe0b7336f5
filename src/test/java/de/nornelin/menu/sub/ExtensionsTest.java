/*
 * Opens page 3 and taps the first extension's slider, whose value 1 means off. It then waits for
 * tutor step 108 and a buy-now button, and taps that button. The resulting dialog must say that
 * purchases are unavailable, while the module selection stays 0 and the slider stays 1.
 */
package de.nornelin.menu.sub;

import static org.junit.Assert.assertEquals;

import de.daltatra.schatzjaeger.Jobs;
import de.nornelin.game.Tutor;
import de.nornelin.gen.JavaView;
import de.nornelin.menu.DialogView;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.PlainButton;
import de.nornelin.menu.SJConfig;
import de.nornelin.menu.SchatzjaegerBackgroundView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A not-bought extension on the Local page offers itself for sale; with no store the purchase fails and it stays off. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class ExtensionsTest {
	/**
	 * Searches the view tree depth first, in child order, for a PlainButton whose text equals the
	 * localized BtnBuyNow text. It returns the first match, or null if there is none.
	 */
	static PlainButton buyNow(JavaView v) {
		if (v instanceof PlainButton && MenuMaster.getText("BtnBuyNow").equals(((PlainButton) v).text))
			return (PlainButton) v;
		for (int i = 0; i < v.childs.size(); i++) {
			PlainButton b = buyNow(v.childs.get(i));
			if (b != null)
				return b;
		}
		return null;
	}

	@Test
	public void buyingAnExtensionFailsWithoutAStore() {
		Jobs.firstStart("Anna");
		Jobs.go(() -> MenuMaster.setPage(3), 3);
		LocalA local = (LocalA) ((SchatzjaegerBackgroundView) MenuMaster.backGrounds[3]).menus[0];
		Extensions.Slider s = local.extView.slider[0];
		assertEquals(1, s.value); // off
		Jobs.until(() -> MenuMaster.backGrounds[3].getAlpha() == 1);
		Jobs.tap(s, s.getWidth() / 2, s.getHeight() / 2);
		// Both conditions are awaited, because the button appears only after the tutor has reached
		// step 108.
		Jobs.until(() -> Tutor.curId == 108 && buyNow(MenuMaster.backGrounds[3]) != null);
		PlainButton b = buyNow(MenuMaster.backGrounds[3]);
		Jobs.tap(b, b.getWidth() / 2, b.getHeight() / 2);
		Jobs.until(() -> MenuMaster.modalDialog != null);
		assertEquals("Purchases are not available in this version.", ((DialogView) MenuMaster.modalDialog).getText());
		// The failed purchase must not switch the module on.
		assertEquals(0, SJConfig.get().moduleSelections[0]);
		assertEquals(1, s.value);
	}
}
