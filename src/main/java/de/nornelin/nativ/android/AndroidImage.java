/*
 * Holds an Android Bitmap as a named Image and creates, on first request, one Canvas that draws
 * into that bitmap.
 */
package de.nornelin.nativ.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import de.nornelin.gen.Image;

public class AndroidImage extends Image {
	private Canvas canvas;
	public AndroidImage(String name, Bitmap bitmap) {
		super();
		setName(name);
		this.bitmap=bitmap;
	}
	public boolean loRes=false;
	public boolean hiRes=false;
	public Bitmap bitmap;
	public Canvas getCanvas() {
		if (canvas==null)
			canvas=new Canvas(bitmap);
		return canvas;
	}

}
