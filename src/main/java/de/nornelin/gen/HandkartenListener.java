package de.nornelin.gen;

public interface HandkartenListener {

	/** Wird aufgerufen wenn zum ersten Mal über einer Karte gefahren wird */
	public void cardHoover(int cardIndex);
	
	/** Wird beim MouseUp aufgerufen */
	public void cardSelect(int cardIndex);

}
