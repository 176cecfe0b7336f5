package de.nornelin.gen;

import de.nornelin.nativ.Nativ;

import java.util.Vector;

/**
 * A view that plays a sequence of images
 * 
 */
public class GenericAnimatedImage extends JavaView {
	/**
	 * Sent to the native view by setImages.
	 */
	protected Vector<Image> images = new Vector<Image>();
	boolean runOnce = false;
	double duration = 1f;

	public GenericAnimatedImage(Rectangle rect) {
		super("AnimatedImage", rect);
	}

	public double getDuration() {
		return duration;
	}

	public Vector<Image> getImages() {
		return images;
	}

	/**
	 * Asks the native view, unlike the other getters, which return the stored fields.
	 */
	public boolean isAnimating() {
		return Nativ.isAnimatedImageRunning(nativUIView);
	}

	public boolean isRunOnce() {
		return runOnce;
	}

	/**
	 * Each setter stores the value and passes it to the native view.
	 */
	public void setDuration(double duration) {
		this.duration = duration;
		Nativ.setAnimatedImageDuration(nativUIView, duration);
	}

	public void setImages(Vector<Image> images) {
		this.images = images;
		Nativ.setAnimatedImageImages(nativUIView, images);
	}


	public void setRunOnce(boolean runOnce) {
		this.runOnce = runOnce;
		Nativ.setAnimatedImageRunOnce(nativUIView, runOnce);
	}

	public void start() {
		Nativ.startAnimatedImage(nativUIView);
	}

	public void stop() {
		Nativ.stopAnimatedImage(nativUIView);
	}
}
