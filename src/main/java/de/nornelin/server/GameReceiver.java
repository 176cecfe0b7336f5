/*
 * Lets game code send Data, create Data by type with or without a string, and translate text.
 */
package de.nornelin.server;

public interface GameReceiver {

	public abstract void sendDataObject(Data d);

	public abstract int  getPlaying();
	public String translate(Object s);

	public abstract Data makeData(int type, String n);

	public abstract Data makeData(int type);

}
