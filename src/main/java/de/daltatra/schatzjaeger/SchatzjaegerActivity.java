/*
 * Builds the launcher screen. After the base start-up, postOnCreate creates a FrameLayout, stores
 * it in Nativ.fl and makes it the content view, and only then runs the base postOnCreate.
 */
package de.daltatra.schatzjaeger;

import android.os.Bundle;
import android.widget.FrameLayout;

import de.nornelin.nativ.Nativ;
import de.nornelin.nativ.android.BaseActivity;

/**
 * The launcher: BaseActivity.onCreate checks the signature, then the start-up runs.
 */
public class SchatzjaegerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		postOnCreate(savedInstanceState);
	}

	@Override
	protected void postOnCreate(Bundle savedInstanceState) {
		Nativ.fl = new FrameLayout(this);
		setContentView(Nativ.fl);
		super.postOnCreate(savedInstanceState);
	}
}
