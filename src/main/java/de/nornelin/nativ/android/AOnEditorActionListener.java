/*
 * Handles an AEditText's editor action by calling its listener's shouldReturn with the peer, if a
 * listener is set, and hiding the soft keyboard. Other TextViews are reported unhandled.
 */
package de.nornelin.nativ.android;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class AOnEditorActionListener implements TextView.OnEditorActionListener
	{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean handled=false;
				if (v instanceof AEditText){
					AEditText ae=((AEditText)v);
					if (ae.tiListener!=null)ae.tiListener.shouldReturn(ae.peer);
					InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					handled=true;
					}

				return handled;
			}

	}
