/*
 * Hosts a native ad banner inside a child container whose native view is the banner itself. Each
 * setFrame that changes the width drops the current banner, then reuses one cached for that width
 * if it was created under a minute ago, or else requests a new one. Ad events are passed to the
 * listener; a failed load marks the view blocked for three minutes.
 */
package de.nornelin.gen;

import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

import java.util.HashMap;

public class BannerView extends JavaView {
	
	public Object adView;
	public JavaView container;
	
	private BannerViewListener listener;
	
	private HashMap<Integer,Object>loadedBanners;
	private HashMap<Integer,Long>loadedBannersAt;

	private long blockedUntil;
	private boolean addLoaded=false;
	
	public BannerView(Rectangle frame,BannerViewListener listener) {
		super(frame);
		this.listener=listener;
	}
	
	@Override
	public void draw(Object g) {
		Nativ.setColor(g, 0);
		Nativ.fillRect(g, 0, 0, getWidth(), getHeight());
		super.draw(g);
	}
	
	public int currentWidth=-1;
	
	@Override
	public void setFrame(int x, int y, int width, int height) {
		// Cache maps are keyed by banner width.
		if (loadedBanners==null) {
			loadedBanners=new HashMap<Integer, Object>();
			loadedBannersAt=new HashMap<Integer, Long>();
		}
		if (container==null) {
			container=new JavaView(new Rectangle(0,0,width,height));
			addView(container);
			// The container's own native view is removed so that its nativUIView slot can hold the
			// ad view instead.
			Nativ.removeFromSuperview(container.nativUIView);
			container.nativUIView=null;
		}
		super.setFrame(x, y, width, height);
		
		container.frame=new Rectangle(0, 0, width, height);
		// A new width discards the live banner, which stays in the cache for reuse.
		if (currentWidth!=width) {
			currentWidth=width;
			if (adView!=null) {
				pause();
				
				Nativ.removeFromSuperview(adView);
				container.nativUIView=null;
				adView=null;
				Nativ.i("Banner removed");
			}
		}
		if (adView==null) {// advertising load
			if (loadedBanners.get(width)!=null
					&&loadedBannersAt.get(width)!=null) {
				Long diff=loadedBannersAt.get(width);
				adView=loadedBanners.get(width);
				// Reuse happens only within 60 000 ms of creation: a banner cached 45 s ago is
				// shown again, and one 75 s old is destroyed.
				if ((System.currentTimeMillis()-diff)<60*1000) {
					container.nativUIView=adView;
					Nativ.addView(nativUIView, adView);
					if (listener!=null) {
						// Re-reports a load only if the previous banner had already loaded.
						if (addLoaded) listener.onAdLoaded(this);
					}
					Nativ.i("Banner recycled");
				} else {
					Nativ.destroyBannerView(this);
					adView=null;
					Nativ.i("Banner destroyed");
				}
			}
			if (adView==null&&MenuMaster.advertisingHandler!=null) {
				adView = Nativ.createBannerView(this, MenuMaster.advertisingHandler.getAdMobBannerUnitId());
				Nativ.i("Banner created for width: "+width);
				loadedBanners.put(width, adView);
				// The timestamp marks creation, not the later load callback.
				loadedBannersAt.put(width, System.currentTimeMillis());
				container.nativUIView=adView;
				Nativ.addView(nativUIView, adView);
				container.setBounds(0, 0, width, height);
				// Stays false until onAdLoaded reports the requested banner.
				addLoaded=false;
				Nativ.requestBanner(this);
			}
			
		}
		resume();
	}
	
	public boolean isAddLoaded() {
		return addLoaded;
	}
	
	public boolean isBlocked() {
		return blockedUntil>System.currentTimeMillis();
	}

	public void onAdClosed() {
		if (listener!=null) {
			listener.onAdClosed(this);
		}
	}

	public void onAdFailedToLoad(int errorCode) {
		addLoaded=false;
		// 3*60*1000 = 180 000 ms, which isBlocked compares against.
		blockedUntil=System.currentTimeMillis()+3*60*1000;
		if (listener!=null) {
			listener.onAdFailedToLoad(this, errorCode);
		}
	}

	public void onAdLeftApplication() {
		if (listener!=null) {
			listener.onAdLeftApplication(this);
		}
	}

	public void onAdLoaded() {
		addLoaded=true;
		if (listener!=null) {
			listener.onAdLoaded(this);
		}
	}

	public void onAdOpened() {
		if (listener!=null) {
			listener.onAdOpened(this);
		}
	}
	
	public void pause() {
		if (adView!=null) {
			Nativ.pauseAdMobBanner(this);
		}
	}
	
	public void resume() {
		if (adView!=null) {
			Nativ.resumeAdMobBanner(this);
		}
	}
	
}
