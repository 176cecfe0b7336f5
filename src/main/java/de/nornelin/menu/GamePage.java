/*
 * Page that hosts the game board and turns incoming push notifications into modal dialogs; it
 * registers itself as the notification listener when constructed. Adding a view either places a
 * modal dialog on the board or replaces the board itself, and layout then fits and centres any
 * open dialog. Starting the page initialises the board and keeps the screen awake, with
 * removeAwakeAt holding a deadline that userAction pushes three minutes ahead. Stopping resets the
 * local game in modes 0 and 1 and releases the screen.
 */
package de.nornelin.menu;

import de.nornelin.game.SchatzjaegerBoard;
import de.nornelin.game.Tutor;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.JavaView;
import de.nornelin.menu.sub.OnlineD;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Pkg;

import java.util.Hashtable;

public class GamePage extends BackgroundView implements IGamePage,INotificationListener{

	/**
	 * Three minutes in milliseconds (180000).
	 */
	public static final long KEEP_AWAKE = 1000*60*3;
	public static final int NOTIFICATION_YOUR_TURN=1002;
	public static final int NOTIFICATION_YOU_ARE_SEARCHED=1000;
	/**
	 * Zero means no keep-awake deadline is set.
	 */
	public static long removeAwakeAt=0;
	public static void userAction(){
		// A deadline is set only while page 2, the game page, is current; on any other page it is
		// cleared to 0.
		removeAwakeAt=MenuMaster.curPage==2?System.currentTimeMillis()+KEEP_AWAKE:0;
	}
	
	public SchatzjaegerBoard board;
	
	public GamePage(String name, int id) {
		super(name, id);
		MenuMaster.setNotificationListener(this);
	}
	public void addView(JavaView v){
		// Modal dialogs are attached to the board, not the page, and are not attached at all if no
		// board exists yet.
		if(v==MenuMaster.modalDialog){
			if(board!=null)
				board.addView(v);

		}else{
			// Any other view becomes the new board. Re-adding the current live board only detaches
			// it so it can be added again, while a different live board is destroyed first. A view
			// that is not a SchatzjaegerBoard fails at the cast below.
			if(board!=null&&!board.isDestroyed()){
				if(v==board)
					board.removeView(null);
				else
					board.destroy();
			}
			board=(SchatzjaegerBoard)v;
			super.addView(v);
			layout();
		}
	}
	public void back() {
		MenuMaster.backGrounds[0].back();
	}


	public boolean isGamePage() {
		return true;
	}

	public void layout() {
		super.layout();
		JavaView dv=(JavaView)MenuMaster.modalDialog;
		if(dv!=null&&dv.parentView!=null){
			Dimension targetSize=MenuMaster.getScreenSize();
			// The scale is the smallest of the preferred scale and the factors that fit the
			// dialog's height and width to the screen. For example, preferred 1.5, a 1024x768
			// screen and an 800x1000 dialog give min(1.5, 0.768, 1.28) = 0.768.
			double scale=Math.min(Math.min(Nativ.getPrefferedScale(),(double)targetSize.height/dv.getHeight()),(double)targetSize.width/dv.getWidth());
			dv.setScale(scale);
			dv.setCenter(dv.parentView.getWidth()/2,dv.parentView.getHeight()/2);
		}
	}

	@Override
	public boolean onNewNotification(Hashtable<String, String> txt,int exec_mode) {
		Nativ.i("New Notification: execMode:"+exec_mode+" notification:"+txt);
		boolean result=false;
		String gameId = txt.get("gameId");
		String sId = txt.get("spielId");
		String message = txt.get("message");
		int type=-1;
		// A missing or non-numeric type leaves -1, which falls through to the gameId or
		// plain-message branches.
		try{
			type=Integer.parseInt(txt.get("type"));
		}catch(NumberFormatException e){
		}
		if(sId != null && sId.equals("130")){
			result=true;
			if(type==NOTIFICATION_YOU_ARE_SEARCHED){
				String id = txt.get("searchId");
				String searched=txt.get(("searched"));
				String searcher=txt.get(("searcher"));
				// The ":(" placeholders are two characters long, so the length check below treats
				// them as no name given.
				if(searched==null)
					searched=":(";
				if(searcher==null)
					searcher=":(";
				MUser activeUser=MUser.user.get(SJConfig.get().activeId);
				// Logs the active user in when no async session exists yet.
				if(activeUser.async==null)
					MenuMaster.bswWeb.login(activeUser);
				// If someone other than the active user was searched, dialog 15 shows searcher and
				// searched. Otherwise the search id goes to the online page's fourth submenu, and
				// dialog 6 shows the searcher.
				if(searched.length()>2&&!searched.equals(activeUser.onlineName)){
					MenuMaster.addModalDialog(15);
					DialogView dv=(DialogView) MenuMaster.modalDialog;
					if(dv!=null)
						dv.setText(Pkg.GAMES.f(dv.getText(),searcher,searched).toString());

				}else{
					((OnlineD)((OnlinePage)MenuMaster.backGrounds[4]).menus[3]).showID=id;
					MenuMaster.addModalDialog(6);
					DialogView dv=(DialogView) MenuMaster.modalDialog;
					if(dv!=null)
						dv.setText(Pkg.GAMES.f(dv.getText(),searcher).toString());
				}
				
			}else if(type==NOTIFICATION_YOUR_TURN){
				// No dialog appears when the player is already on the game page in mode 5 with
				// this same game open. A different async game gets dialog 11, and every other
				// situation gets dialog 12.
				if(MenuMaster.curPage==2){
					if(MenuMaster.server.modus==5){
						if(!MenuMaster.server.asyncGame.gameId.equals(gameId)){
							MenuMaster.addModalDialog(11);							
						}
					}else{
						MenuMaster.addModalDialog(12);
					}
				}else{
					MenuMaster.addModalDialog(12);
				}
				// The game id is attached to whatever dialog is current at this point.
				if(MenuMaster.modalDialog!=null)
					((DialogView)MenuMaster.modalDialog).gameId=gameId;
				
			}else if(gameId!=null){
				// Generic game messages open dialog 11, unless that async game is already open on
				// the game page.
				if(MenuMaster.curPage!=2||MenuMaster.server.modus!=5||!MenuMaster.server.asyncGame.gameId.equals(gameId)){
					MenuMaster.addModalDialog(11);
					DialogView dv=(DialogView)MenuMaster.modalDialog;
					dv.setText(message);
					dv.gameId=gameId;
				}
			}else {
				MenuMaster.addModalDialog(7);
				DialogView dv=(DialogView)MenuMaster.modalDialog;
				// The message is appended to the dialog's own text after a "|" separator.
				dv.setText(dv.getText()+"|"+message);
			}
			
		}
		return result;
	}

	@Override
	public void onNewNotificationId(String id) {
		Nativ.i("New NotificationId: "+ id);
	}

	public void rundo() {
		super.rundo();
		Tutor.rundo();		
		if(removeAwakeAt>0&&removeAwakeAt<System.currentTimeMillis()){
		}
	}

	public void start(int mode) {
		super.start(mode);
		// The board must already have been set through addView, since it is used here without a
		// null check.
		board.initBoard();
		removeAwakeAt=System.currentTimeMillis()+KEEP_AWAKE;
		Nativ.setScreenStayAwake(true);
	}

	public void stop(){
		// Modes 0 and 1 reset the local game when the page is left; other modes keep their state.
		if(MenuMaster.server.modus==0||MenuMaster.server.modus==1)
			MenuMaster.server.localGame.reset();
		Nativ.setScreenStayAwake(false);
		removeAwakeAt=0;
		super.stop();
	}

}
