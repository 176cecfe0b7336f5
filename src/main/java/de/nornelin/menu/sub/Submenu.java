package de.nornelin.menu.sub;

import de.nornelin.game.Tutor;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MenuMaster;

/**
 * A page inside a menu page (SchatzjaegerBackgroundView.menus). The frame is the landscape screen in
 * pixels; the host scales it to 95% of the screen height and places it at getPos().
 */
public abstract class Submenu extends JavaView {

	/** @param subPage the number the host gives this menu; nothing reads it back */
	public Submenu(int subPage) {
		// Only the frame is set here: subclass fields are not initialised yet.
		super(new Rectangle(Tutor.getScreenDim()));
	}

	public JvPoint getPos() {
		Dimension d = MenuMaster.getScreenSize();
		return new JvPoint(d.width / 2, d.height / 2);
	}

	/**
	 * @param previousSubPage the sub-page shown before, or -1 / -2 when the host page starts
	 */
	public void start(int previousSubPage) {
		setIgnoreEvent(false);
	}

	/** The host slides a stopped menu out; it takes no touches meanwhile. */
	public void stop() {
		setIgnoreEvent(true);
	}

	/** Called every tick while the host page is shown; nothing to do for a plain submenu. */
	public void rundo() {
	}

	public void languageChanged() {
		repaint();
	}
}
