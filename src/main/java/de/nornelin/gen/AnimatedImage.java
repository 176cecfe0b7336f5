/*
 * Plays frames from either one horizontal strip image or an array of images, and starts in the
 * running state. Each step() call advances one frame, wrapping around, but only while visible and
 * running. When stopped with an idle image set, that image is drawn instead.
 */
package de.nornelin.gen;

import de.nornelin.nativ.Nativ;

public class AnimatedImage extends JavaView {

	Image idleImg;
	
	int step;
	
	
	boolean run=false;
	Image img;
	int steps;
	int width;
	int height;
	Image[]imgs;

	public AnimatedImage(Image img, int width, int height) {
		super(new Rectangle(0,0,width, height));
		setCenter(width/2, height/2);
		this.img=img;
		
		// A 400-pixel strip of 100-wide frames gives 4 steps; step 2 is drawn at x -200.
		steps=Nativ.getImageWidth(img.getName())/width;
		this.width=width;
		this.height=height;
		start();
	}
	
	public AnimatedImage(Image[]imgs, int width, int height) {
		super(new Rectangle(0,0,width, height));
		setCenter(width/2, height/2);
		this.imgs=imgs;
		
		steps=imgs.length;
		this.width=width;
		this.height=height;
		start();
	}

	@Override
	public void draw(Object g) {
		if (!run&&idleImg!=null) {
			Nativ.drawImage(g, idleImg, 0, 0);
		} else {
			if (img!=null) {
				Nativ.drawImage(g, img, -width*step, 0);
			} else if (imgs!=null) {
				Nativ.drawImage(g, imgs[step], 0, 0);
			}
		}
	}
	
	public void setIdleImg(Image img) {
		this.idleImg=img;
	}

	public void start() {
		run=true;
	}
	
	public void stop() {
		run=false;
		if (idleImg!=null) {
			repaint();
		}
	}

	public void step() {
		if (visibility&&run) {
			step=(step+1)%steps;
			repaint();
		}
	}
	
	public void setStep(int step) {
		// Clamped: with 4 steps, 9 becomes 3 and -2 becomes 0.
		this.step=Math.max(0,Math.min(steps-1,step));
	}
	

}
