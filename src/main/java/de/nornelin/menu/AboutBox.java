/*
 * Shows four tappable info images inside an area set by the owner, each drawn over a shared
 * background image, with a store badge on the last two. layout() turns useableRect into one
 * rectangle per image, so setUseableRect must come before layout for a new area to take effect.
 * draw() fits each image into its rectangle, and motionEvent() hit-tests the same rectangles to
 * open one web page per image. The constructor calls languageChanged() so the badge exists before
 * the first draw.
 */
package de.nornelin.menu;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

public class AboutBox extends JavaView implements ActionReceiver {

	public static final int IMG_SETTINGS = 0;
	public static final int IMG_SOUND = 1;
	public static final int IMG_SOUND_ON = 2;
	public static final int IMG_SOUND_OFF = 3;
	Image store;

	/**
	 * Indexed like imageNames: entries 2 and 3 get the store badge in their bottom-right corner.
	 */
	boolean[] isStoreLink = new boolean[] { false, false, true, true };
	String imageNames[] = { "menu/info_queen.png", "menu/info_bsw.png",
			"menu/info_kibu.png", "menu/info_alhambra.png" };
	boolean valuesChanged = false;

	/**
	 * Placeholder area until setUseableRect supplies the real one; each imgRects entry stays null
	 * until layout runs, and draw and motionEvent skip null entries.
	 */
	Rectangle useableRect = new Rectangle(100, 100);
	Image bg = MenuMaster.getImageLocal("menu/info_bg.png");

	Image imgs[] = new Image[imageNames.length];
	Rectangle imgRects[] = new Rectangle[imageNames.length];

	public AboutBox() {

		for (int i = 0; i < imageNames.length; i++) {
			imgs[i] = MenuMaster.getImageLocal(imageNames[i]);
		}
		languageChanged();
	}

	@Override
	public void action(int id) {

	}

	@Override
	public void draw(Object g) {
		super.draw(g);
		if (imgRects != null) {
			for (int i = 0; i < imgRects.length; i++) {
				if (imgRects[i] != null) {
					// Aspect-preserving fit, then centering: a 200x100 rectangle holding a 100x80
					// image gives scale min(2, 1.25) = 1.25, so the image is drawn at 125x100,
					// shifted 37 pixels right and 0 down.
					float scale = Math.min(imgRects[i].width / (float) imgs[i].getImgWidth(),
							imgRects[i].height / (float) imgs[i].getImgHeight());
					int rectWidth = (int) (imgs[i].getImgWidth() * scale);
					int rectHeight = (int) (imgs[i].getImgHeight() * scale);

					int rectX = imgRects[i].x;
					int rectY = imgRects[i].y;
					rectX += (imgRects[i].width - rectWidth) / 2;
					rectY += (imgRects[i].height - rectHeight) / 2;

					// The background is drawn at the fitted size first, so the image sits on top
					// of it.
					Nativ.drawImage(g, bg, rectX, rectY, rectWidth, rectHeight);
					Nativ.drawImage(g, imgs[i], rectX, rectY, rectWidth, rectHeight);

					if (isStoreLink[i]) {
						// The badge is a third of the drawn height tall, with a margin of a
						// fifteenth of it; e.g. rectHeight 150 gives a badge 50 pixels high, 10
						// pixels in from the right and bottom edges.
						double storeScale = rectHeight / 3.0 / (double) store.getImgHeight();
						int borderDist = rectHeight / 15;
						int storeW = (int) (store.getImgWidth() * storeScale);
						int storeH = (int) (store.getImgHeight() * storeScale);
						Nativ.drawImage(g, store, rectX + rectWidth - borderDist - storeW, rectY
								+ rectHeight - borderDist - storeH, storeW, storeH);
					}
				}
			}
		}
	}

	public void languageChanged() {
		// Runs again on every language change so the badge is reloaded; the name is the native
		// subsystem prefix plus a fixed suffix.
		store = MenuMaster.getImageLocal(Nativ.getSubSystem() + "Store_??.png");
	}

	@Override
	public void layout() {
		super.layout();
		setFrame(useableRect.x, useableRect.y, useableRect.width, useableRect.height);
		setCenter(useableRect.x + useableRect.width / 2, useableRect.y + useableRect.height / 2);
		// Uses the largest width and the largest height over all images, so every cell can hold
		// any image; draw later fits each image into its own cell.
		float pictWidth = 0;
		float pictHeight = 0;
		for (int i = 0; i < imgs.length; i++) {
			if (imgs[i].getImgWidth() > pictWidth)
				pictWidth = imgs[i].getImgWidth();
			if (imgs[i].getImgHeight() > pictHeight)
				pictHeight = imgs[i].getImgHeight();

		}
		// pick the arrangement (row, column or 2x2 grid) that allows the largest scale
		int mode = -1;
		float availX = useableRect.width - 40;
		float availY = useableRect.height - 40;
		float scale = 0;

		// Each candidate leaves a 20-pixel margin per side and 10-pixel gaps. Example with a
		// 1000x500 area and 200x100 images: row min(960/830, 460/100) = 1.16, column min(960/200,
		// 460/430) = 1.07, grid min(960/410, 460/210) = 2.19, so the grid wins. If no candidate is
		// above zero, mode stays -1 and the grid branch runs with scale 0.
		float val = Math.min(availX / (pictWidth * imgs.length + (imgs.length - 1) * 10), availY
				/ pictHeight);
		if (val > 0) {
			scale = val;
			mode = 0;
		}
		val = Math.min(availX / pictWidth, availY / (pictHeight * imgs.length + (imgs.length - 1)
				* 10));
		if (val > scale) {
			scale = val;
			mode = 1;
		}
		val = Math.min(availX / (pictWidth * 2 + 10), availY / (pictHeight * 2 + 10));
		if (val > scale) {
			scale = val;
			mode = 2;
		}

		pictWidth *= scale;
		pictHeight *= scale;

		if (mode == 0) {
			// The gap is the leftover width divided by the image count, and imgX centers the row,
			// which leaves half a gap at each end.
			int dist = (int) ((useableRect.width - (pictWidth * imgs.length)) / imgs.length);
			int imgX = (int) ((useableRect.width - (pictWidth * imgs.length) - dist
					* (imgs.length - 1)) / 2);
			int imgY = (int) ((useableRect.height - pictHeight) / 2);
			for (int i = 0; i < imgs.length; i++) {
				imgRects[i] = new Rectangle(imgX, imgY, (int) (pictWidth), (int) (pictHeight));
				imgX += (dist + pictWidth);
			}
		} else if (mode == 1) {
			int dist = (int) ((useableRect.height - (pictHeight * imgs.length) - 40) / imgs.length);
			int imgX = (int) ((useableRect.width - pictWidth) / 2);
			int imgY = (int) ((useableRect.height - (pictHeight * imgs.length) - dist
					* (imgs.length - 1)) / 2);
			for (int i = 0; i < imgs.length; i++) {
				imgRects[i] = new Rectangle(imgX, imgY, (int) (pictWidth), (int) (pictHeight));
				imgY += (dist + pictHeight);
			}
		} else {
			// In the grid, x is the column from i % 2, and y puts indices 0 and 1 on the lower row
			// and 2 and 3 on the upper one.
			int distX = (int) ((useableRect.width - (pictWidth * 2) - 40) / 2);
			int distY = (int) ((useableRect.height - (pictHeight * 2) - 40) / 2);
			int imgX = (int) ((useableRect.width - (pictWidth * 2) - distX) / 2);
			int imgY = (int) ((useableRect.height - (pictHeight * 2) - distY) / 2);
			for (int i = 0; i < imgs.length; i++) {
				int x = i % 2;
				int y = i > 1 ? 0 : 1;
				imgRects[i] = new Rectangle((int) (imgX + (pictWidth + distX) * x),
						(int) (imgY + (pictHeight + distY) * y), (int) (pictWidth),
						(int) (pictHeight));
			}
		}

	}

	@Override
	public void motionEvent(GeneralMotionEvent event) {
		// Only touch-down counts. The index of the rectangle that was hit picks the page, so
		// reordering imageNames changes which image opens which page.
		if (event.lastAction == GeneralMotionEvent.ACTION_DOWN) {
			for (int i = 0; i < imgRects.length; i++) {
				if (imgRects[i] != null) {
					if (imgRects[i].contains(event.lastX, event.lastY)) {
						if (i == 0) {
							Nativ.openBrowser("http://www.publisher.example/");
						}
						if (i == 1) {
							Nativ.openBrowser("http://www.portal.example/");
						}
						if (i == 2) {
							Nativ.openBrowser("http://www.portal.example/KB/");
						}
						if (i == 3) {
							Nativ.openBrowser("http://www.portal.example/app/");
						}

					}
				}
			}

		}
	}

	public void setUseableRect(Rectangle useableRect) {
		this.useableRect = useableRect;
	}

}
