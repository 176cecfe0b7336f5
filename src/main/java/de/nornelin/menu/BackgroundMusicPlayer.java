/*
 * Loads a music sample on a background thread and loops it. A start() while still loading only
 * sets shoudStart, and the loader thread starts playback once the sample is ready. The native
 * finish callback calls soundFinished, which plays the sample again. A failed load clears musik,
 * which turns start and stop into no-ops.
 */
package de.nornelin.menu;

import de.nornelin.nativ.Nativ;

public class BackgroundMusicPlayer
{

	String musik = "sound/bg.mp3";
	boolean playing = false;
	boolean loading = false;
	boolean shoudStart = false;

	public BackgroundMusicPlayer(String musik) {

		this.musik = musik;
		if (musik == null) {
			this.musik = null;
		} else {

			loading = true;
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (Nativ.loadSample( BackgroundMusicPlayer.this.musik ) != null)
					{
						// Locks the player so that clearing loading and checking shoudStart cannot
						// interleave with start() or stop().
						synchronized (BackgroundMusicPlayer.this) {
							loading = false;
							if (shoudStart) {
								start();
							}
						}
					}
					else
					{
						BackgroundMusicPlayer.this.musik = null;
						loading = false;
					}
					shoudStart = false;
				}
			}, "Musicloader").start();

		}
	}

	/**
	 * Restarting on each finish is what makes the music loop.
	 */
	public void soundFinished(String asset) {
		Nativ.playSample( musik );
	}

	public synchronized void start() {
		if( musik != null )
		{
			if (loading) {
				shoudStart = true;
			} else {
				if (!playing) {
					Nativ.playSample( musik );
					Nativ.callbackSample( musik, this );
					playing = true;
				}
			}
		}

	}

	public synchronized void stop() {
		shoudStart = false;
		// While loading, stop only cancels a pending start, since the sample is not playing yet.
		if( musik != null && !loading )
		{
			Nativ.stopSample( musik );
			playing = false;
		}
	}

}
