/*
 * Base for full-screen menu pages. Only the page whose number equals MenuMaster.curPage gets a
 * screen-sized frame, moved down by the height of a top banner; every other page shrinks to a
 * clipped 10x10 frame. Most methods are empty defaults for subclasses to override.
 */
package de.nornelin.menu;

import de.nornelin.gen.Dimension;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;

import java.io.Serializable;

public class BackgroundView extends JavaView {

	public int page = 0;
	float scale = 1;
	String name = "menubg.jpg";

	public BackgroundView(String name, int page) {
		super(new Rectangle(0, 0, 10, 10));
		this.name = name;
		this.page = page;
		setClipToBounds(true);
	}

	@Override
	public void animationFinished(NativAnimation animationChange) {
		super.animationFinished(animationChange);
		// When an animation ends, inactive pages collapse again through layout, and the active
		// page is re-centered on the screen.
		if (MenuMaster.curPage != page) {
			layout();
		} else {
			setCenter(MenuMaster.getScreenSize().width / 2,
					MenuMaster.getScreenSize().height / 2);
		}
	}

	public void back() {

	}

	public boolean closeAppOnBack() {
		return true;
	}

	@Override
	public void draw(Object g) {
	}

	public boolean isGamePage() {
		return false;
	}

	public boolean isNetworkPage() {
		return false;
	}

	@Override
	public void layout() {
		Dimension dim = MenuMaster.getScreenSize();
		setRotateScale(1, 1, 0);
		// E.g. an 800x480 screen with a 50-high top banner gives frame (0, 50, 800, 480); the
		// height is not reduced.
		if (MenuMaster.curPage == page) {
			setFrame(0, 0 + AdMobHandler.getSmartBannerTopHeight(),
					dim.width, dim.height);
		} else {

			setFrame(0, 0, 10, 10);
		}

		// Every child is laid out again, so pages and their children follow screen or banner
		// changes.
		for (int i = 0; i < childs.size(); i++) {
			childs.get(i).layout();
		}
		repaint();

	}

	public void resetBack(int value) {

	}

	public void restoreState(Object[] s) {

	}

	public void rundo() {

	}

	public void setLanguage(String l) {

	}

	public void start(int returnValue) {

	}

	public void stop() {

	}

	public Serializable[] storeState() {
		return null;
	}

}
