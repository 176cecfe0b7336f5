package de.nornelin.game;

import de.nornelin.server.SpielInformer;

import java.util.Vector;

/** Arbeitet die eingetroffenen GameEvents nacheinander durch
 * Aufruf der rundo-Methode ab, jedes Element wird zum Aufruf der 
 * Methode gameEventSingleThread mit den passenden Informationen an die
 *  KI weitergeleitet.
 */
public class KiRunner implements Runnable{
	/**
	 * Pause between two processed events, in milliseconds, so the AI answers one event at a time
	 * with a short gap.
	 */
	public static final long sleepTime = 10;
	/**
	 * Pause in milliseconds while the queue is empty; an event can wait up to this long before it
	 * is picked up.
	 */
	public static final long sleepTimeIdle = 1000;
	/**Speicherung eintreffender GameEvents
	 * 
	 */
	Vector<GameEvent> events = new Vector<GameEvent>();

	/**Das in aktivem Spiel umgebende Spiel
	 * 
	 */
	SpielInformer game = null;

	/**wird in stop gesetzt um den Thread zu beenden
	 * 
	 */
	private boolean quit = false;
	
	/**Instanz des Threads, der in der run-Methode rundo aufruft
	 * 
	 */
	private Thread runThread = null;
	/**wird in stop gesetzt, wenn kein Thread läuft; rundo setzt dann
	 * kirun des Spiels auf null
	 * 
	 */
	private boolean appStop = false;
	int slowDown = 0;
	
	public int getSlowDown() {
		return slowDown;
	}
	/**Erhöht slowDown um eins und gibt den neuen Wert zurück
	 * 
	 */
	public int incSlowDown() {
		slowDown ++;
		return slowDown;
	}

	/**
	 * Appends to the end of the queue; rundo always takes from the front, so events are handled in
	 * arrival order.
	 */
	public void pushEvent(int pos, int eventType) {
		events.addElement(new GameEvent(pos, eventType));
	}

	/**
	 * Runs until stop sets quit or a later start gives the runner a new thread; handles at most
	 * one event per loop pass, then sleeps.
	 */
	public void run() {
		while(!quit && runThread == Thread.currentThread()) {
			if (events.size() > 0) {
				rundo();
				try {
					Thread.sleep(sleepTime);
				} catch (Exception e) {
				}
			} else {
				try {
					Thread.sleep(sleepTimeIdle);
				} catch (Exception e) {
				}
			}
		}
	}



	/**
	 * Handles only the oldest event. The event is passed on only if the player at ge.pos is an AI
	 * that currently needs to answer; otherwise it is dropped without effect.
	 */
	public void rundo() {
		if (events.size() > 0) {
			try {
				GameEvent ge = events.elementAt(0);
				
				
				
				if (game instanceof SchatzjaegerInformer) {
					SchatzjaegerInformer informer = (SchatzjaegerInformer)game;
					
					if (informer.isKI[ge.pos]) {
						SchatzjaegerKI ki = informer.kiPlayer[ge.pos];
						if (ki.needsToAnswer()) {
							ki.gameEventSingleThread(ge.eventType, ge.pos);
						}
					}
				}

				// The event is removed only after it was handled, so pushEvent may add new ones
				// meanwhile without losing the front element.
				if ((events != null) && (events.size() > 0))
					events.remove(0);
				else if (events == null)
					events = new Vector<GameEvent>();

			} 
			catch (Exception e) {
				// Any failure, including a pos outside the player arrays, clears the whole queue,
				// not just the failing event.
				events = new Vector<GameEvent>();
				e.printStackTrace();
			}
		}
		// After stop was called with no thread running, each rundo call unhooks this runner from
		// the game.
		if (appStop )		{
			if (game instanceof SchatzjaegerInformer) {
				SchatzjaegerInformer informer = (SchatzjaegerInformer)game;
				informer.kirun = null;
			}
		}
	}

	public void setGame(SpielInformer game) {
		this.game = game;
	}


	public void setSlowDown(int slowDown) {
		this.slowDown = slowDown;
	}
	public boolean start(SpielInformer game) {
		this.game = game;
		quit = false;
		if (runThread == null) {
			quit = false;
			runThread = new Thread(this);
			runThread.start();			
		}		
		return true;	
	}

	/**
	 * Returns true only if a running thread was told to end. Clearing the queue here means events
	 * pushed before stop are never handled.
	 */
	public boolean  stop() {
		boolean ok = true;
		if (runThread != null) {
			quit = true;
			runThread = null;
			game = null;
			events.removeAllElements();
		} else {
			appStop = true;
			ok = false;
		}
		
		// Once appStop is set it stays set, so every later call also returns false.
		return appStop ? false : ok;
	}

}
