/*
 * Opens an activity's assets, as typefaces, input streams or file descriptors, through the
 * AssetManager taken from its resources.
 */
package de.nornelin.nativ.android;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.IOException;
import java.io.InputStream;

public class AssetManagerWrapper {
	AssetManager assetManager;
	/**
	 * Leaves assetManager null, so the asset methods work only on instances built from an
	 * Activity.
	 */
	public AssetManagerWrapper() {
		
	}

	public AssetManagerWrapper(Activity act) {
		super();
		assetManager=act.getResources().getAssets();
	}
	public Typeface createFromAsset(String name) {
		return Typeface.createFromAsset(assetManager, name);
	}

	public InputStream open(String name) throws IOException {
		return assetManager.open(name);
	}

	public AssetFileDescriptor openFd(String name) throws IOException {
		return assetManager.openFd(name);
	}
}
