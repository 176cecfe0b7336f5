// Ad-service stand-in for the Google Mobile Ads AdSize: only the smart banner (screen wide, 32, 50 or 90 dp high by screen height).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();

	public int getWidthInPixels(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public int getHeightInPixels(Context context) {
		DisplayMetrics m = context.getResources().getDisplayMetrics();
		float dp = m.heightPixels / m.density;
		return Math.round((dp <= 400 ? 32 : dp <= 720 ? 50 : 90) * m.density);
	}
}
