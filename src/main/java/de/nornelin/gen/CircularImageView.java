/*
 * Draws its image clipped to a centred square ellipse whose side is the view's shorter edge.
 */
package de.nornelin.gen;

import de.nornelin.nativ.Nativ;

/**
 * A image view with circular clipping
 * 
 */
public class CircularImageView extends ImageView {
	
	public CircularImageView(Image image) {
		super(image);
	}
	
	public CircularImageView(String image) {
		super(image);
	}
	
	@Override
	public void draw(Object context) {
		int dim = Math.min(getWidth(), getHeight());
		int dx = (getWidth()-dim)/2;
		int dy = (getHeight()-dim)/2;
		Nativ.createWithEllipse(context, dx, dy, dim, dim);
		Nativ.drawImage(context, img, -dx, -dy);
		Nativ.release(context, dx, dy);
	}
}
