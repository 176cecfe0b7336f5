// Ad-service stand-in for the Google Mobile Ads AdView (its repository is not reachable): a View that loads and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	public void destroy() {
	}

	public void pause() {
	}

	public void resume() {
	}
}
