package de.nornelin.nativ.android;

import android.os.Bundle;

/** An in-app billing service, loaded by BaseActivity when the store's library is present. */
public interface IBilling {
	/**
	 * Each lifecycle call mirrors the BaseActivity callback of the same name and receives that
	 * activity.
	 */
	void onCreate(BaseActivity a, Bundle savedInstanceState);

	void onResume(BaseActivity a);

	void onPause(BaseActivity a);

	void onStop(BaseActivity a);

	void onDestroy(BaseActivity a);

	/** Whether owned products are to be restored at start. */
	boolean isAutoCheckState();

	/** The owned products go to MenuMaster.inAppBillingHandler.onRestoreState. */
	void restoreState();

	/** The product details go to MenuMaster.inAppBillingHandler.onRequestInAppBillingDetaills. */
	void requestDetails(String[] productIds);

	/** A bought product goes to onProductBought, a failure to BillingMessageHandler.sendMessage. */
	void buy(String productId);
}
