/*
 * Callback that receives an integer action id, such as WertungsView's button ids.
 */
package de.nornelin.gen;

public interface ActionReceiver {
	public void action(int id);
}
