/*
 * Static facade whose play and stop calls forward to one shared MultiSound held in a private
 * field.
 */
package de.nornelin.menu;

import de.nornelin.gen.MultiSound;

public class Sound {
	private Sound() {
	}

	private static MultiSound sound;

	public static MultiSound getMultiSound() {
		return sound;
	}

	public static void play(int n) {
		getMultiSound().play(n);
	}

	public static void stop() {
		getMultiSound().stop();
	}
}
