/*
 * Forwards each billing callback to Extensions. Errors instead open a modal dialog with id -1 that
 * shows the message, and product details are logged in full before they are passed on.
 */
package de.nornelin.menu;

import de.nornelin.menu.sub.Extensions;
import de.nornelin.nativ.Nativ;

import java.util.Arrays;

public class InAppBillingHandler implements IInAppBillingHandler {
	
	public void onProductBought(String productId){
		Extensions.onProductBought(productId);
	}

	@Override
	public void onError(String msg) {
		MenuMaster.addModalDialog(-1);
		((DialogView)MenuMaster.modalDialog).setText(msg);
	}

	@Override
	public void onRequestInAppBillingDetaills(String[][] details) {
		Nativ.d("Detaills: "+Arrays.deepToString(details));
		Extensions.onRequestInAppBillingDetaills(details);
	}

	@Override
	public void onRestoreState(String[] states) {
		Extensions.onRestoreState(states);
	}
}
