package de.nornelin.nativ.android;

import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;

/** An Android view that shows a JavaView (its peer). */
public interface IAView {
	int getCenterX();

	int getCenterY();

	JavaView getPeer();

	Rectangle getPeerFrame();

	/**
	 * Positions by center, the counterpart of getCenterX and getCenterY.
	 */
	void setCenter(int x, int y);
}
