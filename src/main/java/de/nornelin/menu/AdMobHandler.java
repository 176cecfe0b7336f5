/*
 * Static holder for one banner view and one interstitial object. The banner is created lazily
 * while advertising is enabled, attached to the base view, and framed at the top or bottom of the
 * screen with a border. The height getters report space only while the banner is attached, so page
 * layout can reserve room for it. Native callbacks report interstitial open and close; after a
 * close, a new interstitial is requested and the listener is told.
 */
package de.nornelin.menu;

import de.nornelin.gen.BannerView;
import de.nornelin.gen.BannerViewListener;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

public class AdMobHandler implements BannerViewListener {

	private static IAdMobInterstitialListener interstitialListener;

	private static AdMobHandler instance;
	public static BannerView adMob;

	private static Object interstitial;

	private AdMobHandler() {
	}

	/**
	 * The banner is built once, sized to the native banner plus a border on each side. Each call
	 * re-attaches it if it is detached and not blocked, relayouts the menu so pages account for
	 * its height, and resumes it.
	 */
	public static void addSmartBanner() {
		if (MenuMaster.advertisingHandler != null && MenuMaster.advertisingHandler.isEnabled()) {
			if (adMob == null) {
				if (instance == null)
					instance = new AdMobHandler();

				adMob = new BannerView(new Rectangle(0, 0, Nativ.getAdMobBannerWidth()
						+ Factory.getAdMobBorderWidth() * 2, Nativ.getAdMobBannerHeight()
						+ Factory.getAdMobBorderWidth() * 2), instance);
			}
			if (!adMob.isBlocked()) {
				if (adMob.parentView == null)
					MenuMaster.baseJavaView.addView(adMob);
				adMob.setZ(2);
				MenuMaster.layout();

				adMob.resume();
			}
		}
	}

	/**
	 * Loads only when no interstitial exists, yet replaces the listener on every call; true means
	 * an interstitial object exists, not that it has finished loading.
	 */
	public static boolean createAndLoadInterstitial(IAdMobInterstitialListener l) {
		boolean ret = false;
		if (MenuMaster.advertisingHandler != null && MenuMaster.advertisingHandler.isEnabled()) {
			if (interstitial == null)
				interstitial = Nativ.createAndLoadInterstitial(interstitial,
						MenuMaster.advertisingHandler.getAdMobInterstitialUnitId());
			interstitialListener = l;
			if (interstitial != null)
				ret = true;
		}
		return ret;
	}

	/**
	 * Unlike removeSmartBanner, which detaches and pauses but keeps the instance, this drops the
	 * reference, so the next add builds a new BannerView.
	 */
	public static void destroySmartBanner() {
		removeSmartBanner();
		if (adMob != null) {
			adMob.removeView(null);
			MenuMaster.layout();
			adMob = null;
		}
	}

	/**
	 * At most one of the top and bottom heights is nonzero, chosen by Factory.adMobAtTop().
	 */
	public static int getSmartBannerBottomHeight() {
		if (adMob != null && adMob.parentView != null && !Factory.adMobAtTop())
			return getSmartBannerHeight();
		return 0;
	}

	public static int getSmartBannerHeight() {
		// Banner height plus one border. At the bottom of an 800-high screen with a 50-high banner
		// and a border of 2, the frame starts at 748 and is 54 high, so 52 rows are on screen,
		// which matches this value.
		if (adMob != null && adMob.parentView != null)
			return Nativ.getAdMobBannerHeight() + Factory.getAdMobBorderWidth();
		return 0;
	}

	public static int getSmartBannerTopHeight() {
		if (adMob != null && adMob.parentView != null && Factory.adMobAtTop())
			return getSmartBannerHeight();
		return 0;
	}

	public static int getSmartBannerWidth() {
		if (adMob != null && adMob.parentView != null)
			return Nativ.getAdMobBannerWidth();
		return 0;
	}

	public static boolean isInterstitialLoaded() {
		// Requires both an existing object and the native loaded state.
		return interstitial != null && Nativ.isInterstitialLoaded(interstitial);
	}

	public static void layoutSmartBanner() {
		if (adMob != null && adMob.parentView != null)
			adMob.setFrame(
					-Factory.getAdMobBorderWidth(),
					Factory.adMobAtTop() ? 0 : Nativ.getScreenHeight() - Nativ.getAdMobBannerHeight()
							- Factory.getAdMobBorderWidth(),
					Nativ.getAdMobBannerWidth() + Factory.getAdMobBorderWidth() * 2,
					Nativ.getAdMobBannerHeight() + Factory.getAdMobBorderWidth() * 2);
	}

	public static void nativInterstitialClosed() {
		// Requests the next interstitial right away, passing in the old object.
		interstitial = Nativ.createAndLoadInterstitial(interstitial,
				MenuMaster.advertisingHandler.getAdMobInterstitialUnitId());
		if (interstitialListener != null)
			interstitialListener.interstitialClosed();
	}

	public static void nativInterstitialOpened() {
		if (interstitialListener != null)
			interstitialListener.interstitialOpened();
	}

	public static void removeSmartBanner() {
		if (adMob != null) {
			adMob.removeView(null);
			MenuMaster.layout();
			adMob.pause();
		}
	}

	public static boolean showInterstitial() {
		boolean ret = false;
		if (isInterstitialLoaded()) {
			// The listener hears about the opening before the native show is called.
			interstitialListener.interstitialOpened();
			Nativ.showInterstitial(interstitial);
			ret = true;
		}
		return ret;
	}

	@Override
	public void onAdClosed(BannerView v) {
	}

	@Override
	public void onAdFailedToLoad(BannerView v, int name) {
		// A failed load detaches and pauses the banner but keeps it for a later add.
		removeSmartBanner();
	}

	@Override
	public void onAdLeftApplication(BannerView v) {
	}

	@Override
	public void onAdLoaded(BannerView v) {
	}

	@Override
	public void onAdOpened(BannerView v) {
	}

}
