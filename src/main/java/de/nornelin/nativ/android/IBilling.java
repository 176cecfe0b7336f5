package de.nornelin.nativ.android;

import android.os.Bundle;

/** An in-app billing service, loaded by BaseActivity when the store's library is present. */
public interface IBilling {
	void onCreate(BaseActivity a, Bundle savedInstanceState);

	void onResume(BaseActivity a);

	void onPause(BaseActivity a);

	void onStop(BaseActivity a);

	void onDestroy(BaseActivity a);
}
