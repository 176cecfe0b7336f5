/*
 * Draws a rectangle framed by nine images: four corners, four edges and an optional center, placed
 * around an inner rectangle whose insets are the largest image sizes on each side. The static draw
 * does all the work, and instances hold the images, stretch flag, tile overlap and four center
 * extensions and pass them in from draw(Object). Edges and center are either scaled to fill their
 * span or repeated as tiles. A null top, right, bottom or left edge is replaced by the opposite
 * edge, both when images are set and when drawn.
 */
package de.nornelin.gen;

import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

/**
 * Besteht aus 3 Zeilen mit je 3 Bildern. Rand1 Rand1 Rand1 Rand2 Mitte Rand2
 * Rand3 Rand3 Rand3 Es ist sinnvoll, wenn die erste Spalte und Zeile gleich
 * gross sind. Die Mitte darf null sein; ist ein Rand null, wird statt dessen
 * der entgegengesetzte Rand verwendet. Ecken und Umrandlinien werden niemals
 * verzerrt. Je nach stretch Wert wird die Mitte gezerrt oder aufgefuellt.
 */
public class NinePartView extends JavaView {
	//entgegengesetzte Gegenueber bei null  0=oben links, ... von links oben rum
	private static final int[] REPLACEMENTS = {-1, 5, -1, 7, -1, 1, -1, 3}; //r[1]=5 wenn bild[1] null

	/**
	 * Tile mode: edges and center are repeated, each tile stepping by its size minus overlap, and
	 * the center gets no extension beyond that overlap.
	 */
	public static void draw(Object g, Image[] images, int x, int y, int w, int h, int overlap) {
		draw(g, images, false, x, y, w, h, overlap, 0, 0, 0, 0);
	}

	/**
	 * Stretch mode: edges and center are scaled, and the center is drawn beyond the inner
	 * rectangle by the four given amounts so it can reach under the frame.
	 */
	public static void draw(Object g, Image[] images, int x, int y, int w, int h, int ctop, int cright, int cbottom, int cleft) {
		draw(g, images, true, x, y, w, h, 0, ctop, cright, cbottom, cleft);
	}

	protected static void draw(Object g, Image[] images, boolean stretch, int x, int y, int w, int h, int overlap, int ctop, int cright, int cbottom, int cleft) {
		// Indices run clockwise from top-left, with corners and edges alternating from 0 to 7 and
		// the center at 8; only index 8 may be null without a substitute.
		if (images.length != 9)
			throw new IllegalArgumentException("Es muessen 9 Bilder uebergeben werden. center darf null sein.");
		// Missing edges are filled in the caller's array itself, so they stay replaced after the
		// call. Corners map to -1 and must be present, and an edge fails only when its opposite is
		// null too.
		for (int i = 0; i < 8; i++) {
			if (images[i] == null && (REPLACEMENTS[i] < 0 || images[REPLACEMENTS[i]] == null))
				throw new NullPointerException("Bild " + i + " ist null.");
			if (images[i] == null)
				images[i] = images[REPLACEMENTS[i]];
		}
		// Width and height for each image; a null center keeps 0x0.
		int[][] sizes = new int[9][2];
		for (int i = 0; i < 9; i++) {
			if (images[i] != null) {
				sizes[i][0] = images[i].getImgWidth();
				sizes[i][1] = images[i].getImgHeight();
			}
		}
		Rectangle cr = new Rectangle();
		// Insets of the inner rectangle cr are d1 left, d2 top, d3 right and d4 bottom, each the
		// largest extent of the three images on that side. Example: 10 px corners and edges in a
		// 100x60 area give cr at (x+10, y+10), sized 80x40.
		int d1 = Math.max(sizes[0][0], Math.max(sizes[6][0], sizes[7][0]));
		int d2 = Math.max(sizes[0][1], Math.max(sizes[1][1], sizes[2][1]));
		int d3 = Math.max(sizes[2][0], Math.max(sizes[3][0], sizes[4][0]));
		int d4 = Math.max(sizes[4][1], Math.max(sizes[5][1], sizes[6][1]));
		cr.x = x + d1;
		cr.y = y + d2;
		cr.width = w - d1 - d3;
		cr.height = h - d2 - d4;
		// The center is drawn first, so corners and edges are painted over it.
		if (images[8] != null) {
			if (stretch)
				Nativ.drawImage(g, images[8], cr.x - cleft, cr.y - ctop, cr.width + cleft + cright, cr.height + ctop + cbottom);
			else {
				// The tiles are drawn between Nativ.create and Nativ.release on g, with a size
				// that reaches past the right and bottom insets by the extension and the overlap.
				Nativ.create(g, 0, 0, w - d3 + cright + overlap, h - d4 + cbottom + overlap);
				final int ww = sizes[8][0];
				final int wh = sizes[8][1];
				// Tiles start overlap before the extended center and continue until they pass its
				// far side plus twice the overlap. The step (tile size minus overlap) must stay
				// positive for the loop to end. Example: cr.x 10, width 80, overlap 2 and a
				// 20-wide tile give ix 8, 26, 44, 62 and 80.
				for (int ix = cr.x - cleft - overlap; ix < cr.x + cr.width + overlap * 2 + cleft + cright; ix += ww - overlap)
					for (int iy = cr.y - ctop - overlap; iy < cr.y + cr.height + overlap * 2 + ctop + cbottom; iy += wh - overlap)
						Nativ.drawImage(g, images[8], ix, iy);
				Nativ.release(g, 0, 0);
			}
		}
		// Corners sit outside cr at their own size and are never scaled.
		Nativ.drawImage(g, images[0], cr.x - sizes[0][0], cr.y - sizes[0][1]);
		Nativ.drawImage(g, images[2], cr.x + cr.width, cr.y - sizes[2][1]);
		Nativ.drawImage(g, images[4], cr.x + cr.width, cr.y + cr.height);
		Nativ.drawImage(g, images[6], cr.x - sizes[6][0], cr.y + cr.height);

		if (stretch) {
			// When the area is smaller than its insets, the inner span is zero or negative, so the
			// stretched edges are skipped while the corners are still drawn.
			if (cr.width > 0) {
				Nativ.drawImage(g, images[1], cr.x, cr.y - sizes[1][1], cr.width, sizes[1][1]);
				Nativ.drawImage(g, images[5], cr.x, cr.y + cr.height, cr.width, sizes[5][1]);
			}
			if (cr.height > 0) {
				Nativ.drawImage(g, images[3], cr.x + cr.width, cr.y, sizes[3][0], cr.height);
				Nativ.drawImage(g, images[7], cr.x - sizes[7][0], cr.y, sizes[7][0], cr.height);
			}
		} else {
			// Top and bottom edges are tiled inside one create/release pair sized to the width
			// minus the right inset plus overlap.
			Nativ.create(g, x, y, w - d3 + overlap, h);
			final int iw = sizes[1][0]; //oben
			for (int ix = cr.x - overlap; ix < cr.x + cr.width + overlap * 2; ix += iw - overlap)
				Nativ.drawImage(g, images[1], ix, cr.y - sizes[1][1]);
			final int iww = sizes[5][0]; //unten
			for (int ix = cr.x - overlap; ix < cr.x + cr.width + overlap * 2; ix += iww - overlap)
				Nativ.drawImage(g, images[5], ix, cr.y + cr.height);
			Nativ.release(g, x, y);

			// Left and right edges use a second pair, sized to the full width and to the height
			// minus the bottom inset plus overlap.
			Nativ.create(g, x, y, w, h - d4 + overlap);
			final int ih = sizes[3][1]; //rechts
			for (int iy = cr.y - overlap; iy < cr.y + cr.height + overlap * 2; iy += ih - overlap)
				Nativ.drawImage(g, images[3], cr.x + cr.width, iy);
			final int ihh = sizes[7][1]; //links
			for (int iy = cr.y - overlap; iy < cr.y + cr.height + overlap * 2; iy += ihh - overlap)
				Nativ.drawImage(g, images[7], cr.x - sizes[7][0], iy);
			Nativ.release(g, x, y);
		}
	}
	/**
	 * Index layout as in the static draw; setImages(Image[]) replaces it with the very array it
	 * was given.
	 */
	protected Image[] images = new Image[9];
	/**
	 * true scales edges and center; false tiles them.
	 */
	protected boolean stretchMode = true;
	int overlap = 0;
	/**
	 * Center extensions, passed on as ctop, cright, cbottom and cleft; this cr has nothing to do
	 * with the local inner rectangle in the static draw.
	 */
	int ct = 0, cr = 0, cb = 0, cl = 0;

	public NinePartView(Image topleft, Image t, Image topright, Image r, Image bottomright, Image b, Image bottomleft, Image l, Image center) {
		super(new Rectangle());
		setImages(topleft, t, topright, r, bottomright, b, bottomleft, l, center);
	}

	public NinePartView(String topleft, String t, String topright, String r, String bottomright, String b, String bottomleft, String l, String center) {
		super(new Rectangle());
		setImages(topleft, t, topright, r, bottomright, b, bottomleft, l, center);
	}

	public NinePartView(Image[] images) {
		super(new Rectangle());
		setImages(images);
	}

	public NinePartView(String[] filenames) {
		super(new Rectangle());
		setImages(filenames);
	}

	@Override
	public void draw(Object g) {
		// Draws at the view's own origin with its current width and height.
		draw(g, images, stretchMode, 0, 0, getWidth(), getHeight(), overlap, ct, cr, cb, cl);
	}

	public int getCenterOverlapBottom() {
		return cb;
	}

	public int getCenterOverlapLeft() {
		return cl;
	}

	public int getCenterOverlapRight() {
		return cr;
	}

	public int getCenterOverlapTop() {
		return ct;
	}

	public int getOverlap() {
		return overlap;
	}

	public boolean isStretchMode() {
		return stretchMode;
	}

	/**
	 * draw(Object) passes these values in both modes, so they widen either the stretched center or
	 * the tiled center area.
	 */
	public void setCenterOverlap(int ctop, int cright, int cbottom, int cleft) {
		ct = ctop;
		cr = cright;
		cb = cbottom;
		cl = cleft;
	}

	public void setImages(Image topleft, Image t, Image topright, Image r, Image bottomright, Image b, Image bottomleft, Image l, Image center) {
		setImages(new Image[] {topleft, t, topright, r, bottomright, b, bottomleft, l, center});
	}

	public void setImages(String topleft, String t, String topright, String r, String bottomright, String b, String bottomleft, String l, String center) {
		setImages(new String[] {topleft, t, topright, r, bottomright, b, bottomleft, l, center});
	}

	/**
	 * Same null rules as the static draw: nulls are replaced in the passed array, which is then
	 * kept by reference.
	 */
	public void setImages(Image[] images) {
		if (images.length != 9)
			throw new IllegalArgumentException("Es muessen 9 Bilder uebergeben werden. center, t oder b und l oder r duerfen null sein.");
		for (int i = 0; i < 8; i++) {
			if (images[i] == null && (REPLACEMENTS[i] < 0 || images[REPLACEMENTS[i]] == null))
				throw new NullPointerException("Bild " + i + " ist null.");
			if (images[i] == null)
				images[i] = images[REPLACEMENTS[i]];
		}
		this.images = images;
	}

	/**
	 * Names are checked before any image is loaded, so a bad combination fails without loading
	 * anything.
	 */
	public void setImages(String[] filenames) {
		if (filenames.length != 9)
			throw new IllegalArgumentException("Es muessen 9 Namen uebergeben werden. center, t oder b und l oder r duerfen null sein.");
		for (int i = 0; i < 8; i++) {
			if (filenames[i] == null && (REPLACEMENTS[i] < 0 || filenames[REPLACEMENTS[i]] == null))
				throw new NullPointerException("Name " + i + " ist null.");
		}
		// Only non-null names are loaded, and setImages(Image[]) then fills the null slots from
		// their opposites.
		Image[] imgs = new Image[9];
		for (int i = 0; i < 9; i++) {
			if (filenames[i] != null)
				imgs[i] = MenuMaster.getImageLocal(filenames[i]);
		}
		setImages(imgs);
	}

	public void setOverlap(int overlap) {
		this.overlap = overlap;
	}

	/**
	 * Soll die Mitte verzerrt oder wiederholt werden.
	 */
	public void setStretchMode(boolean stretch) {
		stretchMode = stretch;
	}
}
