/*
 * Runs the Schatzjaeger game on top of the generic Server. It assigns each MSpiel player a player
 * type, records bot players in the SchatzjaegerInformer, and advances the KiRunner on every fifth
 * tick. It also saves a game in progress to bytes under "localGame" and restores it from them.
 * saveLocalGame writes the game and then the MSpiel; loadLocalGame reads them in that same order,
 * then rebuilds and registers the players.
 */
package de.nornelin.server;

import de.nornelin.game.KiRunner;
import de.nornelin.game.SchatzjaegerBoard;
import de.nornelin.game.SchatzjaegerInformer;
import de.nornelin.game.SchatzjaegerKI;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MSpiel;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SchatzjaegerServer extends Server {
	public static final int GAME_MODE_SINGLE_PLAYER=0;
	public static final int GAME_MODE_MULTI_PLAYER_PASS_AND_PLAY=1;
	public static final int GAME_MODE_MULTI_PLAYER_WLAN=2;
	public static final int GAME_MODE_MULTI_PLAYER_INTERNET=3;
	public static final int GAME_MODE_MULTI_PLAYER_TURNBASED=4;
	/**
	 * Holds one of the GAME_MODE constants; it is set only through setGameMode.
	 */
	int gameMode=GAME_MODE_SINGLE_PLAYER;
	public SchatzjaegerInformer getGame(){
		return (SchatzjaegerInformer)localGame;
	}
	public SchatzjaegerBoard getBoard(){
		return (SchatzjaegerBoard)localBoard;
	}
	public void setGameMode(int gameMode){
		this.gameMode=gameMode;
	}
	public int getGameMode(){
		return gameMode;
	}
	@Override
	public void start(MSpiel spiel){
		setModus(spiel.getModus());
		MUser[] players=spiel.getPlayer();
		// cp counts only non-null players, so positions stay packed; for players [A, null, B], A
		// gets 0 and B gets 1.
		int cp=0;
		for (int i=0;i<players.length;i++){
			if (players[i]!=null){
				// In async mode a player with async data is local and others are remote; otherwise
				// a bot value of -1 is local, -2 is tutorial and any other value is a bot.
				if (spiel.getModus()==MODUS_ASYNC){
					addPlayer(players[i],players[i].async!=null?TYPE_LOCAL_PLAYER:TYPE_REMOTE_PLAYER,cp++);
				}else{
					addPlayer(players[i],players[i].bot==-1?TYPE_LOCAL_PLAYER:(players[i].bot== -2?TYPE_TUTORIAL_PLAYER:TYPE_KI_PLAYER),cp++);
				}
			}
		}
		((SchatzjaegerBoard)localBoard).doRestore=true;
		super.start(spiel);
		initRestart(spiel);
	}
	@Override
	public boolean addPlayer(MUser mUser, int type, int position) {
		boolean flag = super.addPlayer(mUser, type, position);
		// Only an accepted player that reports itself as a bot is recorded in the game's bot
		// tables at its position.
		if(flag && player.get(position).isKI()){
			getGame().isKI[position] = true;
			getGame().hasKI = true;
			getGame().kiType[position] = mUser.bot;
			getGame().kiPlayer[position] = (SchatzjaegerKI)player.get(position);
		}
		return flag;
	}
	@Override
	public void initRestart(MSpiel spiel){
		super.initRestart(spiel);
		SchatzjaegerInformer game=getGame();
		// A new KiRunner is created on each restart; every bot that still owes an answer gets
		// event 1 so it acts without waiting for input.
		if (game.isHasKI()) {
			game.kirun = new KiRunner();
			game.kirun.setGame(game);
			int pcount=spiel.getAnzSpieler();
			for(int i = 0; i < pcount; i++){
				if(player.get(i).isKI()){
					if (((SchatzjaegerKI)player.get(i)).needsToAnswer()){
						getGame().kirun.pushEvent(i, 1);
					}
				}
			}
		}
	}
	
	@Override
	public int getConnectionLostDialog() {
		return 9;
	}
	@Override
	public void rundo() {
		super.rundo();
		if (getGame().kirun!=null){
			// The bot runner runs only when the counter value is a multiple of five, and the
			// counter is then reset to 0.
			if (getGame().kirun.incSlowDown()%5==0){
				getGame().kirun.setSlowDown(0);
				getGame().kirun.rundo();	
			}
		}
	}
	public boolean loadLocalGame(){
		ObjectInputStream o = null;
		try { 
		    byte[] bytArr = Nativ.readBytes("localGame");
		    // Returns false when nothing is stored; any failure during reading is printed and also
		    // ends in false.
		    if (bytArr==null)return false;
			o=new ObjectInputStream( new ByteArrayInputStream(bytArr) );
			MenuMaster.server.localGame=(SpielInformer)o.readObject();
			MenuData.spiel=(MSpiel)o.readObject(); 
			MUser[] mu=MenuData.spiel.getPlayer();
			MenuMaster.server.player.clear();
			for (int i=0;i<mu.length;i++){
				if (mu[i]!=null){
					// A restored player is a bot unless bot is -1. The tutorial and remote types used
					// in start are not restored here.
					ServerThread st=Factory.createPlayer(mu[i].bot==-1?TYPE_LOCAL_PLAYER:TYPE_KI_PLAYER, mu[i]);
					MenuMaster.server.player.add(st);
					MenuMaster.server.localGame.register(st);
					MenuMaster.server.localGame.join(st);
					// The seat is the array index, not a packed count, so seats keep any gaps left
					// by null entries.
					st.playing=i;
				}
			}
			MenuMaster.server.initRestart(MenuData.spiel);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (o!=null)
			try {
				o.close();
			} catch (IOException e) {}
		}
		return false;
	}
	public void saveLocalGame(){
		ObjectOutputStream o = null;
		try { 
			ByteArrayOutputStream bytArr = new ByteArrayOutputStream();
			// Every receiver is deregistered before the game is written; loadLocalGame registers
			// and joins new players after reading.
			for (GameReceiver gr : MenuMaster.server.localGame.getReceiverArray()){
				MenuMaster.server.localGame.deregister((ServerThread)gr);
			}
		    o=new ObjectOutputStream( bytArr );
			o.writeObject(MenuMaster.server.localGame);
			o.writeObject(MenuData.spiel);
			Nativ.writeBytes("localGame", bytArr.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (o!=null)
			try {
				o.close();
			} catch (IOException e) {}
		}
	}
}
