/*
 * Carries the visible screen rectangle, the focused text view and that view's screen rectangle to
 * listeners. A listener calls consume to set the flag that isConsumed reports.
 */
package de.nornelin.menu;

import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;

public class VisibleScreenRectChangedEvent {
	public Rectangle visibleRect;
	public JavaView focusedTextView;
	public Rectangle focusedTextViewScreenRect;
	/**
	 * Starts false; nothing here resets it.
	 */
	public boolean consumed;

	public VisibleScreenRectChangedEvent(Rectangle visRect, JavaView textView, Rectangle focTextViewScreenRect) {
		visibleRect = visRect;
		focusedTextView = textView;
		focusedTextViewScreenRect = focTextViewScreenRect;
	}

	public void consume() {
		consumed = true;
	}

	public JavaView getFocusedTextView() {
		return focusedTextView;
	}

	public Rectangle getFocusedTextViewScreenRect() {
		return focusedTextViewScreenRect;
	}

	public Rectangle getVisibleRect() {
		return visibleRect;
	}

	public boolean isConsumed() {
		return consumed;
	}

}
