package de.nornelin.menu;

import java.io.Serializable;

/**
 * Serializable description of one game: player count, up to six player slots, mode, options text
 * and async game id.
 */
public class MSpiel implements Serializable{
	private static final long serialVersionUID = -4348124163560067490L;
	int anzSpieler=0;
	/**
	 * Fixed at six slots, so getPlayer(i) needs i from 0 to 5. anzSpieler is kept separately from
	 * this length.
	 */
	MUser[] player=new MUser[6];
	int modus=0;
	String optionsString;
	String asyncGameId;
	public MSpiel(){
		
	}
	public int getAnzSpieler() {
		return anzSpieler;
	}


	public String getAsyncGameId() {
		return asyncGameId;
	}
	public int getModus() {
		return modus;
	}


	public String getOptionsString() {
		return optionsString;
	}


	public MUser getPlayer(int i) {
		return player[i];
	}

	public MUser[] getPlayer() {
		return player;
	}


	public void setAnzSpieler(int anzSpieler) {
		this.anzSpieler = anzSpieler;
	}
	public void setAsyncGameId(String asyncGameId) {
		this.asyncGameId = asyncGameId;
	}
	public void setModus(int modus) {
		this.modus = modus;
	}


	public void setOptionsString(String optionsString) {
		this.optionsString = optionsString;
	}
	public void setPlayer(MUser[] player) {
		this.player = player;
	}

}
