/*
 * Menu page that hosts an AboutBox on a scaled background image, with a back button and a version
 * label in the bottom-right corner. The box, the button and the background are created once in
 * start(), so doLayout and setLanguage check for null before then. doLayout sizes everything
 * against the screen treated as landscape and hands the inner area of the background to the box,
 * which lays out its images inside it.
 */
package de.nornelin.menu;

import de.nornelin.game.BaseBoard;
import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

public class AboutPage extends SchatzjaegerBackgroundView implements ActionReceiver {
	AboutBox box;
	PlainButton back;
	ImageView boxBg;
	String versionString = "V " + Nativ.getVersion();
	/**
	 * The label is sized from its text: the font size is ten times the preferred scale, the width
	 * is the text width plus one font size, and the height is two font sizes.
	 */
	JavaView version = new JavaView() {

		@Override
		public void draw(Object g) {
			super.draw(g);
			BaseBoard.drawBorderedString(g, "Helvetica", (int) (Nativ.getPrefferedScale() * 10),
					versionString, 0, 0, getWidth(), getHeight(), 1, 0, 0xffffff);
		}

		@Override
		public void layout() {
			super.layout();
			float s = Nativ.getPrefferedScale() * 10;
			setFrame(getX(), getY(), Nativ.getStringWidth("Helvetica", (int) (s), versionString) + (int) (s),
					(int) (2 * s));
		}
	};

	public AboutPage(String name, int page) {
		super(name, page); 
		version.setZ(5);
		addView(version);
	}

	@Override
	public void action(int id) {
		switch (id) {

		// Id 0 is the one given to the back button in start().
		case 0:
			MenuMaster.back();
			break;

		default:
			break;
		}
	}

	public void doLayout() {
		Dimension dim = MenuMaster.getScreenSize();
		// Width and height are swapped when needed, so the page always lays out as landscape.
		if (dim.width < dim.height) {
			int x = dim.width;
			dim.width = dim.height;
			dim.height = x;
		}
		if (box != null) {
			// back
			back.setScale(0.7);
			back.setCenter(dim.width / 2, (int) (dim.height - back.getHeight() / 2 * 0.7));
			int wantedWidth = dim.width - 2;
			int wantedHeight = (int) (dim.height - back.getHeight() * 0.7);

			// Largest factor that fits the background into the space above the button; the
			// background is then centered within that space.
			double factor = Math.min(wantedWidth / (double) boxBg.getWidth(), wantedHeight
					/ (double) boxBg.getHeight());
			int y = (int) (wantedHeight / 2 - factor * boxBg.getHeight() / 2);
			int x = (int) (dim.width / 2 - factor * boxBg.getWidth() / 2);
			int width = (int) (factor * boxBg.getWidth());
			int height = (int) (factor * boxBg.getHeight());

			// box
			boxBg.setScale(factor);
			boxBg.setCenter(x + width / 2, y + height / 2);
			// The usable area is inset from the scaled background by 10% at the left and right,
			// 11% at the top and 13% at the bottom; e.g. a 1000x600 scaled background gives an
			// area 800x456, starting 100 pixels in and 66 pixels down.
			box.setUseableRect(new Rectangle((int) (x + boxBg.getWidth() * factor * 0.1),
					(int) (y + boxBg.getHeight() * factor * 0.11), (int) (width - boxBg.getWidth()
							* factor * 0.2), (int) (height - boxBg.getHeight() * factor * 0.24)));
		}

		version.setCenter(dim.width - version.getWidth() / 2,
				dim.height - version.getHeight() / 2);

	}

	@Override
	public void layout() {

		// doLayout runs before the inherited layout, so the box already has its new area when
		// layout continues.
		doLayout();
		super.layout();
	}

	@Override
	public void setLanguage(String l) {
		super.setLanguage(l);
		if (back != null) {
			back.setText(MenuMaster.getText("BtnZurueck"));
		}
		if (box != null) {
			box.languageChanged();
		}
	}

	@Override
	public void start(int returnValue) {
		super.start(returnValue);

		if (box == null) {
			box = new AboutBox();
			box.setZ(6);
			addView(box);

			back = new PlainButton("menu/btn_plain.png", 0, this, MenuMaster.getText("BtnZurueck"));
			back.setZ(7);
			addView(back);

			boxBg = new ImageView("wertung_bg.png");
			boxBg.setZ(5);
			addView(boxBg);
		}
		doLayout();
		// Called explicitly so the image rectangles follow the usable area that doLayout just set.
		box.layout();

		repaint();

	}

}
