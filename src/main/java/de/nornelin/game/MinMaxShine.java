/*
 * Builds an eleven-frame animation from the MIN or the MAX shine images; the first frame is held
 * 1000 and each later frame 50.
 */
package de.nornelin.game;

import de.nornelin.gen.AnimatedImage2;

public class MinMaxShine extends AnimatedImage2 {
	public int curId = -1;
	public MinMaxShine(boolean min) {
		for (int n = 1; n <= 11; n++) {
			if (min) {
				addFrame("shine/MIN_"+n+".png", n == 1 ? 1000 : 50);
			} else {
				addFrame("shine/MAX_"+n+".png", n == 1 ? 1000 : 50);
			}
		}
	}
}
