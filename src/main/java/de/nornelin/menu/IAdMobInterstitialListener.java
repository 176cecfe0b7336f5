/*
 * Callbacks for a full-screen interstitial ad opening and closing.
 */
package de.nornelin.menu;

public interface IAdMobInterstitialListener {
	public void interstitialClosed();
	public void interstitialOpened();

}
