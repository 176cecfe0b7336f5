package de.nornelin.menu.sub;

import de.nornelin.game.BaseBoard;
import de.nornelin.game.Tutor;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.SJConfig;
import de.nornelin.nativ.Nativ;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The extension sliders of the local setup (type 1: value 0 on, 1 off) and of the online search
 * (type 2: 0 required, 1 any, 2 excluded), and the purchase state of the extensions, kept in
 * SJConfig.moduleSelections (1 = bought). A slider of an extension not bought has mode 0, stays
 * off and shows the buy offer (Tutor text 108) when touched.
 */
public class Extensions extends JavaView {
	/** Store product ids, index as in ExtensionsName<i>. */
	public static String[] extNames = { "bandofgoblins", "goblinsloot" };
	/** Price texts per extension; null until the store answered. */
	public static String[] prices;
	static ArrayList<Extensions> views = new ArrayList<>();

	public Slider[] slider;
	int type;

	public Extensions(int type) {
		super(new Rectangle(10, 10));
		this.type = type;
		SJConfig conf = SJConfig.get();
		int[] sel = type == 1 ? conf.localGameModuleSelection : conf.onlineGameModuleSelection;
		slider = new Slider[extNames.length];
		for (int i = 0; i < slider.length; i++) {
			slider[i] = new Slider(i);
			slider[i].value = sel[i];
			addView(slider[i]);
		}
		// A header row, then a name row and a slider row per extension.
		setFrame(0, 0, slider[0].getWidth(), slider[0].getHeight() * (1 + 2 * slider.length));
		views.add(this);
		update();
	}

	public static void onProductBought(String productId) {
		int i = Arrays.asList(extNames).indexOf(productId);
		if (i < 0) return;
		SJConfig.get().moduleSelections[i] = 1;
		stateChanged();
	}

	/** @param states the product ids the store reports as owned */
	public static void onRestoreState(String[] states) {
		List<String> owned = Arrays.asList(states);
		for (int i = 0; i < extNames.length; i++)
			SJConfig.get().moduleSelections[i] = owned.contains(extNames[i]) ? 1 : 0;
		stateChanged();
	}

	/** @param details one {product id, price} per product */
	public static void onRequestInAppBillingDetaills(String[][] details) {
		String[] p = new String[extNames.length];
		Arrays.fill(p, "");
		for (String[] d : details) {
			int i = Arrays.asList(extNames).indexOf(d[0]);
			if (i > -1) p[i] = d[1];
		}
		prices = p;
	}

	static void stateChanged() {
		MenuData.writeConfig();
		for (Extensions e : views) e.update();
	}

	void update() {
		for (Slider s : slider) {
			s.mode = SJConfig.get().moduleSelections[s.index] != 0 ? 1 : 0;
			// An extension not bought is never used: its slider stays at off / excluded.
			if (s.mode == 0) s.value = type;
			s.setAlpha(s.mode == 0 ? 0.5f : 1f);
			s.layout();
		}
	}

	public void languageChanged() {
		for (Slider s : slider) s.repaint();
		repaint();
	}

	@Override
	public void layout() {
		int h = slider[0].getHeight();
		for (int i = 0; i < slider.length; i++)
			slider[i].setCenter(getWidth() / 2, h * (2 + 2 * i) + h / 2);
		super.layout();
	}

	@Override
	public void draw(Object g) {
		int h = slider[0].getHeight();
		BaseBoard.drawBorderedString(g, "AlegreyaSans-ExtraBold", (int) (0.6 * h), MenuMaster.getText("ExtensionsHeader"), 0, 0, getWidth(), h, 1, 0, 0xFFFFFF);
		for (int i = 0; i < slider.length; i++)
			BaseBoard.drawBorderedString(g, "AlegreyaSans-Regular", (int) (0.5 * h), MenuMaster.getText("ExtensionsName" + i), 0, h * (1 + 2 * i), getWidth(), h, 1, 0, 0xFFFFFF);
	}

	/** Drawn like OptionsPage.Slider, with type+1 stops; the filled right end means on/required. */
	public class Slider extends ImageView {
		public int value, mode;
		int index;
		Image bg = MenuMaster.getImageLocal("menu/regler_2_bg.png"), fill = MenuMaster.getImageLocal("menu/regler_2_fill.png");
		ImageView knob = new ImageView("menu/slider_btn.png");
		int offX = (int) (34 * Factory.getResizeScale()), offY = (int) (18 * Factory.getResizeScale()), fillOff = (int) (20 * Factory.getResizeScale());

		Slider(int index) {
			super("menu/regler_2.png");
			this.index = index;
			size.setSize(img.getImgWidth() + 2 * offX, img.getImgHeight() + offY);
			setFrame(0, 0, size.width, size.height);
			knob.setIgnoreEvent(true);
			knob.setScale((knob.getHeight() + 2 * offY) / (double) knob.getHeight());
			addView(knob);
		}

		/** x of the first stop; the last one is as far from the right edge. */
		int x0() {
			return (int) (knob.getWidth() / 2 * knob.getScaleX());
		}

		@Override
		public void layout() {
			knob.setCenter(x0() + (getWidth() - 2 * x0()) * (type - value) / type, (int) (knob.getHeight() * 0.6));
			repaint();
		}

		@Override
		public void motionEvent(GeneralMotionEvent mev) {
			if (mev.lastAction != GeneralMotionEvent.ACTION_UP) return;
			if (mode == 0) {
				Tutor.showText(MenuMaster.backGrounds[MenuMaster.curPage], 108, MenuMaster.getText("ExtensionsName" + index), prices == null ? "" : prices[index], index);
				return;
			}
			int pos = Math.round((mev.lastX - x0()) * type / (float) (getWidth() - 2 * x0()));
			value = type - Math.max(0, Math.min(type, pos));
			MenuMaster.playSoundFX("sound/button.mp3");
			layout();
		}

		@Override
		public void draw(Object g) {
			int bPos = knob.getCenter().x;
			Nativ.drawImage(g, bg, offX + fillOff, offY + fillOff, (int) (bg.getImgWidth() * 1.02), (int) (bg.getImgHeight() * 1.02));
			if (offX < bPos) {
				Nativ.drawImage(g, fill, offX + fillOff, offY + fillOff);
				Nativ.drawImage(g, fill, fill.getImgWidth() - 3, 0, 2, fill.getImgHeight(), offX + fillOff + fill.getImgWidth() - 1, offY + fillOff, bPos - offX - fill.getImgWidth() - fillOff, fill.getImgHeight());
			}
			Nativ.drawImage(g, img, offX, offY);
			String t = value == type ? "Off" : value == 0 ? "On" : null;
			if (t != null)
				BaseBoard.drawBorderedString(g, "AlegreyaSans-ExtraBold", (int) (0.3 * getHeight()), MenuMaster.getText(t), (int) (0.4 * getWidth()), (int) (0.62 * getHeight()), (int) (getWidth() * 0.2), (int) (getHeight() * 0.35), 1, 0, 0xFFFFFF);
		}
	}
}
