/*
 * Preloads a set of samples through Nativ and plays one of them by index, in round-robin order or
 * at random. Each play is gated by the shared mute flag and a probability f, and the last sample
 * started is remembered so stop can halt it.
 */
package de.nornelin.gen;

import de.nornelin.menu.Factory;
import de.nornelin.nativ.Nativ;

public class MultiSound {
	/**
	 * Read once at class initialisation from the config.
	 */
	public static boolean mute = !Factory.getMConfig().isSound();
	String[] sndNames;
	int pos = 0;

	String current;

	public MultiSound(String[] sndNames) {
		this.sndNames = sndNames;
		for (String name : sndNames) {
			Nativ.loadSample(name);
		}
	}

	private boolean playIt(float f) {
		// Math.random() lies in [0,1), so f 1 always plays unless muted, and f 0.25 plays about
		// one call in four.
		return !mute && Math.random() < f;
	}

	public void play(int n) {
		play(n, 1);
	}

	public boolean play(int n, float f) {
		if (n > -1 && n < sndNames.length && playIt(f)) {
			current = sndNames[n];
			Nativ.playSample(current);
			return true;
		}
		return false;
	}

	public void playOrdered() {
		playOrdered(1);
	}

	public boolean playOrdered(float f) {
		if (pos < sndNames.length && playIt(f)) {
			current = sndNames[pos];
			Nativ.playSample(current);
			// Wraps around: with three names, pos 2 plays the third one and resets pos to 0.
			pos = (pos + 1) % sndNames.length;
			return true;
		}
		return false;
	}

	public void playRandom() {
		playRandom(1);
	}

	public boolean playRandom(float f) {
		if (playIt(f)) {
			current = sndNames[(int) (Math.random() * sndNames.length)];
			Nativ.playSample(current);
			return true;
		}
		return false;
	}

	public void stop() {
		if (current != null)
			Nativ.stopSample(current);
	}
}
