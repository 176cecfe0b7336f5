/*
 * Callback receiving an event with the visible screen area and the focused text view.
 */
package de.nornelin.menu;

public interface VisibleScreenRectChangedListener {

	public void visibleScreenRectChanged(VisibleScreenRectChangedEvent visibleChangedEvent);

}
