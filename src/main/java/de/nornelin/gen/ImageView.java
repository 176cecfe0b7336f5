/*
 * Shows one Image at the view's origin and sizes the view to the image's pixel size, falling back
 * to a 50x50 placeholder when loading failed. getWidth and getHeight report this stored size
 * rather than the frame. setImage swaps the picture while keeping the view centred where it was.
 */
package de.nornelin.gen;

import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

public class ImageView extends JavaView {

	/**
	 * Natural size of the shown image; getSize hands out a copy so callers cannot change it.
	 */
	public Dimension size = new Dimension();
	
	public Image img;

	public ImageView(Image img) { 
		super(new Rectangle(0, 0, 50, 50));
		this.img = img;
		if (this.img.loadedSuccessfull) {
			size.setSize(this.img.getImgWidth(), this.img.getImgHeight());
			setFrame(0,0,size.width, size.height);
		} else {
			size.setSize(50, 50);
		}
	}

	public ImageView(String file) {
		super(new Rectangle(0, 0, 50, 50));
		this.img = MenuMaster.getImageLocal(file);
		if (this.img.loadedSuccessfull) {
			size.setSize(this.img.getImgWidth(), this.img.getImgHeight());
			setFrame(0,0,size.width, size.height);
		} else {
			size.setSize(50, 50);
		}
	}
	
	public ImageView(String file, double scale) {
		super(new Rectangle(0, 0, 50, 50));
		this.img = MenuMaster.getImageLocal(file, scale);
		if (this.img.loadedSuccessfull) {
			size.setSize(this.img.getImgWidth(), this.img.getImgHeight());
			setFrame(0,0,size.width, size.height);
		} else {
			size.setSize(50, 50);
		}
	}

	@Override
	public void draw(Object g) {
		// The image is painted before super.draw, so whatever JavaView draws appears over it.
		if (img != null && img.loadedSuccessfull) Nativ.drawImage(g, img, 0, 0);
		super.draw(g);
	}
	
	@Override
	public int getHeight() {
		return size.height;
	}
	
	public Dimension getSize() {
		return new Dimension(size);
	}


	@Override
	public int getWidth() {
		return size.width;
	}
	
	public void setImage(Image i) {
		img = i;
		// The frame is reset to the origin below, so the centre is saved first and restored to
		// keep the view in place.
		JvPoint c = getCenter();
		// A null image gives the 50x50 placeholder size, and draw then paints no image.
		if (img != null) {
			size.setSize(this.img.getImgWidth(), this.img.getImgHeight());
			setFrame(0,0,size.width, size.height);
		} else {
			size.setSize(50, 50);
		}
		setCenter(c);
		repaint();
	}
	

	
}
