/*
 * Parses one line of the game list into an AsyncGame, or builds one from given fields, and answers
 * simple questions about players and turns.
 */
package de.nornelin.server;

import de.nornelin.menu.Factory;

import java.io.Serializable;

public class AsyncGame implements Serializable{
	private static final long serialVersionUID = 8807329062614145785L;
	public String gameId;
	public String[] playerNames;
	public int iAmId=-1;
	public int currentPlayer=-1;
	public String lastMove="";
	public String createDate="";
	public String otherInfo="";
	/**
	 * The part before " - " holds space-separated fields: id, an optional game name skipped when
	 * it equals Factory.getAsyncGameName(), current player, last move, create date, then player
	 * names. For user "u2", "42 1 x y u1 u2" gives currentPlayer 1, playerNames {u1,u2} and iAmId
	 * 1.
	 */
	public AsyncGame(String user,String line) {
		line=line.replaceAll("  "," ");
		int pos=line.indexOf(" - ");
		if(pos==-1)pos=line.length();
		String head=line.substring(0,pos);
		int next=0;
		String[] parts = head.split(" ");
		gameId = parts[next++];
		String spielname = parts[next];
		if(spielname.equals(Factory.getAsyncGameName()))next++;
		currentPlayer=Integer.parseInt(parts[next++]);
		lastMove=parts[next++];
		// A last move starting with "19" is shown as "---".
		if(lastMove.startsWith("19"))lastMove="---";
		createDate=parts[next++];
		otherInfo="";
		playerNames=new String[parts.length-next];
		// iAmId stays -1 if the user is absent, and it ends on the last match if the name repeats.
		for(int i=0;i<playerNames.length;i++){
			playerNames[i]=parts[i+next];
			if(playerNames[i].equals(user))
				iAmId=i;
		}		
	}
	
	public AsyncGame(String gameId, String[] playerNames, int iAmId, int currentPlayer, 
			String lastMove,String createDate,String otherInfo) {
		this.gameId=gameId;
		this.playerNames=playerNames;
		this.iAmId = iAmId;
		this.currentPlayer = currentPlayer;
		this.lastMove=lastMove;
		this.createDate=createDate;
		this.otherInfo=otherInfo;
	}

	public int getAnzSpieler(){
		return playerNames.length;
	}
	public int getCurrentPlayer(){
		return currentPlayer;		
	}
	public String getGameId() {
		return gameId;
	}
	public String getPlayerName(int i) {
		return playerNames[i];
	}
	public int getiAmId() {
		return iAmId;
	}
}
