/*
 * Callbacks through which BannerView forwards ad events, each passing the banner that raised it.
 */
package de.nornelin.gen;

public interface BannerViewListener {

	public void onAdClosed(BannerView bannerView);
	public void onAdFailedToLoad(BannerView bannerView,int errorCode) ;
	public void onAdLeftApplication(BannerView bannerView);
	public void onAdLoaded(BannerView bannerView) ;
	public void onAdOpened(BannerView bannerView);
	
}
