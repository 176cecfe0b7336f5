/*
 * Receives billing results: purchases, errors, product detail tables and restored purchase states.
 */
package de.nornelin.menu;

public interface IInAppBillingHandler {
	public void onProductBought(String id);
	public void onError(String msg);
	public void onRequestInAppBillingDetaills(String[][] products);
	public void onRestoreState(String[] states);
}
