/*
 * Keeps a set of banner AdViews and forwards pause, resume and destroy calls to them. onPause and
 * onResume pause or resume each banner, then remove or add the smart banner. onDestroy destroys
 * each banner, empties the set and destroys the smart banner. Being a set, a view added twice is
 * held once.
 */
package de.nornelin.nativ.android;

import android.util.Log;

import com.google.android.gms.ads.AdView;

import java.util.HashSet;
import java.util.Set;

public class AdMobHandler {
	
	static Set<AdView> views=new HashSet<AdView>();
	
	public static void addBanner(AdView view)
		{
			Log.d("AdMobHandler", "addBanner");
			views.add(view);
		}

	/**
	 * Each banner is destroyed and the set is cleared, then the smart banner is destroyed.
	 */
	static void onDestroy()
		{
			Log.d("AdMobHandler", "onDestroy");
			for (AdView view: views){
				view.destroy();
				}
			views.clear();
			de.nornelin.menu.AdMobHandler.destroySmartBanner();
		}


	static void onPause()
		{
			Log.d("AdMobHandler", "onPause");
			for (AdView view: views){
				view.pause();
				}
			de.nornelin.menu.AdMobHandler.removeSmartBanner();
		}


	static void onResume()
		{
			Log.d("AdMobHandler", "onResume");
			for (AdView view: views){
				view.resume();
				}
			de.nornelin.menu.AdMobHandler.addSmartBanner();
		}


	public static void removeBanner(AdView view)
		{
			Log.d("AdMobHandler", "removeBanner");
			views.remove(view);
		}

}
