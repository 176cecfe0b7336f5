/*
 * Holds one message: who and typ default to -1 around a fresh Vect buffer, and sender stays null
 * until set.
 */
package de.nornelin.server;

public class Data{
	public int who=-1;
	public int typ=-1;
	public Vect v = new Vect();
	public Object sender=null;
}
