/*
 * Serializable pair of a position and an event type, both set by the constructor.
 */
package de.nornelin.game;

import java.io.Serializable;

class GameEvent implements Serializable {
	private static final long serialVersionUID = 1682489794066303787L;
	int eventType = -1;
	int pos = -1;

	public GameEvent(int pos, int type) {
		super();
		this.eventType = type;
		this.pos = pos;
	}

}
