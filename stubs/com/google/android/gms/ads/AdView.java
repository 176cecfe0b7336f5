// Ad-service stand-in for the Google Mobile Ads AdView (its repository is not reachable): a View that loads and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
	private AdListener listener;

	public AdView(Context context) {
		super(context);
	}

	/**
	 * The size is ignored in this stub. The real AdView throws on loadAd when no size is set.
	 */
	public void setAdSize(AdSize size) {
	}

	public void setAdUnitId(String id) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/** There is never an ad: the listener hears of a failed load, later on the main thread as from the service. */
	public void loadAd(AdRequest request) {
		if (listener != null)
			new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
	}

	public void destroy() {
	}

	public void pause() {
	}

	public void resume() {
	}
}
