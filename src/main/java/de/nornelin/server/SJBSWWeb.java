/*
 * Turns the online server's JSON responses and search events into menu and game actions. Each
 * overridden handler calls the superclass first, then checks for response code 200 and the isjson
 * or isimage flag before passing content to the OnlinePage in MenuMaster.backGrounds[4] or the
 * GamePage board at index 2. Three kinds of state connect the handlers. sendGetSearches is a
 * delayed reload deadline, doStartGame is a pending game start, and the two AfterLogin fields hold
 * requests deferred until login succeeds. rundo runs both delayed actions on a later tick.
 */
package de.nornelin.server;

import de.nornelin.gen.Image;
import de.nornelin.gen.ImageView;
import de.nornelin.menu.DialogView;
import de.nornelin.menu.Factory;
import de.nornelin.menu.GamePage;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.OnlinePage;
import de.nornelin.menu.SJConfig;
import de.nornelin.menu.sub.OnlineD;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.elements.RunningGameElement;

import org.json.JSONException;
import org.json.JSONObject;

public class SJBSWWeb extends BSWWeb{
	/**
	 * Search ids to copy or delete once login succeeds; loginDone runs each one once and then
	 * clears it.
	 */
	public String copySearchAfterLogin;
	public String deleteSearchAfterLogin;
	
	public SJBSWWeb(ImageView p) {
		super(p);
	}
	/**
	 * Time in milliseconds after which rundo reloads the user's searches; 0 means no reload is
	 * pending, and search events reset it to 0.
	 */
	long sendGetSearches=0;
	
	@Override
	public void loginDone(JSONObject jo) {
		super.loginDone(jo);
		// Still logged out: a reply whose login field is anything but "done" shows dialog 5, or
		// queues it as modalAfter if a dialog is already open.
		if (!isLoggedIn()){
			try{if (jo.getInt("responsecode")==200){
				JSONObject content=null;
				if (jo.getBoolean("isjson")){
					content=jo.getJSONObject("content");
				}
				if (content!=null && content.has("login")){
					if (!content.getString("login").equals("done")){
						if (MenuMaster.modalDialog==null){
							MenuMaster.addModalDialog(5);
						}else{
							MenuMaster.modalAfter=5;
						}						
					}
				}
			}}catch(JSONException e){Nativ.e("Login Fehler",e);
				// A malformed login reply shows dialog 9, the same dialog used for errors.
				MenuMaster.addModalDialog(9);}
		}else{
			((OnlinePage)MenuMaster.backGrounds[4]).loginDone();
			if (copySearchAfterLogin!=null){
				copyAsyncSpielSuche(copySearchAfterLogin);
				copySearchAfterLogin=null;
			}
			if (deleteSearchAfterLogin!=null){
				deleteSearch(deleteSearchAfterLogin);
				deleteSearchAfterLogin=null;
			}
		}
	}
	@Override
	public void onError(JSONObject jo) {
		super.onError(jo);
		MenuMaster.addModalDialog(9);
		DialogView dv=(DialogView)MenuMaster.modalDialog;
		if (dv!=null){
			String s=MenuMaster.getText("Dialog_9");
			// Appends the server message after a "|" separator; if responsemessage is missing, the
			// dialog keeps the plain text.
			try{s+="|"+jo.getString("responsemessage");}catch(JSONException e){}
			dv.setText(s);
		}
	}
	@Override
	public void loadUserPicDone(JSONObject jo) {
		super.loadUserPicDone(jo);
		try{if (jo.getInt("responsecode")==200){
			if (jo.getBoolean("isimage")){
				((OnlinePage)MenuMaster.backGrounds[4]).newPlayerImage(jo.getString("payload"),(Image)jo.get("content"));
				((GamePage)MenuMaster.backGrounds[2]).board.newPlayerImage(jo.getString("payload"),(Image)jo.get("content"));
			}
		}}catch(JSONException e){Nativ.e("Could not handle loadUserPicDone response: "+e.getMessage());}
	}
	@Override
	public void loadPlayerInfoDone(JSONObject jo) {
		super.loadPlayerInfoDone(jo);
		try{if (jo.getInt("responsecode")==200){
			if (jo.getBoolean("isjson")){
				((OnlinePage)MenuMaster.backGrounds[4]).newPlayerInfo(jo.getString("payload"),jo.getJSONObject("content"));
			}
		}}catch(JSONException e){Nativ.e("Could not handle loadPlayerInfo response: "+e.getMessage());}
	}
	@Override
	public void createAsyncSpielSucheDone(JSONObject jo) {
		super.createAsyncSpielSucheDone(jo);

		try{if (jo.getInt("responsecode")==200){
			if (jo.getBoolean("isjson")){
				JSONObject content=jo.getJSONObject("content");
				if ("OK".equals(content.getString("status"))){
					if (jo.has("payload")){
						String sp= jo.getString("payload");
						if (sp!=null){
							// "mitspieler." is 11 characters long, so ind+11 is the text after it;
							// for payload "x.mitspieler.Anna" the dialog text is formatted with
							// "Anna".
							int ind=sp.indexOf("mitspieler.");
							if (ind>-1){
								MenuMaster.addModalDialog(10);
								DialogView dv=(DialogView)MenuMaster.modalDialog;
								if (dv!=null){
									String s=dv.getText();
									s=Pkg.GAMES.f(s, sp.substring(ind+11)).toString();
									dv.setText(s);
								}
							}
						}
					}
					((OnlinePage)MenuMaster.backGrounds[4]).newAsyncGameSearch(jo.getString("payload"), content.getJSONObject("data").getString("id"));
					// With a websocket, the reload waits 3000 ms and is dropped if a search event
					// arrives first; without one, searches are fetched at once.
					if (websocket!=null){
						sendGetSearches=System.currentTimeMillis()+3000;
					}else{
						getSearches(0,12, "g:"+Factory.getAsyncGameName()+"u:my");
					}
				}
			}
		}}catch(JSONException e){Nativ.e("Could not handle createAsyncSpielSucheDone response: "+e.getMessage());
		}
	}
	@Override
	public void copyAsyncSpielSucheDone(JSONObject jo) {
		super.copyAsyncSpielSucheDone(jo);
		try{if (jo.getInt("responsecode")==200){
			if (jo.getBoolean("isjson")){
				JSONObject content=jo.getJSONObject("content");
				if ("OK".equals(content.getString("status"))){
					((OnlinePage)MenuMaster.backGrounds[4]).newAsyncGameSearch(jo.getString("payload"), content.getJSONObject("data").getString("id"));
					if (websocket!=null){
						sendGetSearches=System.currentTimeMillis()+3000;
					}else{
						getSearches(0,12, "g:"+Factory.getAsyncGameName()+"u:my");
					}
				}
			}
		}}catch(JSONException e){Nativ.e("Could not handle createAsyncSpielSucheDone response: "+e.getMessage());
		}
	}
	
	
	@Override
	public void getSearchesDone(JSONObject jo) {
		super.getSearchesDone(jo);
		try{if (jo.getInt("responsecode")==200){
			if (jo.getBoolean("isjson")){
				// The payload is an int array whose first two entries are passed on as the paging
				// values of the reply.
				int[] paging=(int[])jo.get("payload");
				((OnlinePage)MenuMaster.backGrounds[4]).newSearches(paging[0], paging[1], jo.getJSONObject("content").getJSONArray("data"));
			}
		}}catch(JSONException e){Nativ.e("Could not handle getSearchesDone response: "+e.getMessage());}
	}
	@Override
	public void getActiveGamesDone(JSONObject jo) {
		super.getActiveGamesDone(jo);
		try{if (jo.getInt("responsecode")==200){
			if (jo.getBoolean("isjson")){
				int[] paging=(int[])jo.get("payload");
				((OnlinePage)MenuMaster.backGrounds[4]).newActiveGames(paging[0], paging[1], jo.getJSONObject("content").getJSONArray("data"));
			}
		}}catch(JSONException e){Nativ.e("Could not handle getActiveGamessDone response: "+e.getMessage());}
	}
	@Override
	public void deleteSearchDone(JSONObject jo) {
		super.deleteSearchDone(jo);
		try{if (jo.getInt("responsecode")==200){
			if (jo.getBoolean("isjson")){
				// The payload is the id of the deleted search, which the page removes from its
				// list.
				String id=(String)jo.get("payload");
				((OnlinePage)MenuMaster.backGrounds[4]).searchDeleted(id);
			}
		}}catch(JSONException e){Nativ.e("Could not handle deleteSearchDone response: "+e.getMessage());}
	}
	
	@Override
	public void newAsyncSearchInfo(String searchId, int status, Vect v) {
		super.newAsyncSearchInfo(searchId, status, v);
		int currentPage=MenuMaster.curPage;
		// Statuses 0 to 6 are handled; any other status does nothing beyond the superclass.
		switch (status){
		case 0:
			if (currentPage==4){
				((OnlinePage)MenuMaster.backGrounds[currentPage]).setSubmenu(3);
			}
			// falls through to reload the searches
		case 1:
		case 2:
			if (currentPage==4){
				getSearches(0,12, "g:"+Factory.getAsyncGameName()+"u:my");
			}
			sendGetSearches=0;
			return;
		case 3:
			((OnlinePage)MenuMaster.backGrounds[4]).searchDeleted(searchId);
			sendGetSearches=0;
			return;
		// Status 4 takes the game id from the first element of v, drops the search, then switches
		// to submenu 0 or reloads the first 12 active games.
		case 4:
			OnlinePage op=((OnlinePage)MenuMaster.backGrounds[4]);
			op.startGame=(String)v.elementAt(0);
			op.searchDeleted(searchId);
			if (op.subPage>0){
				op.setSubmenu(0);
			}else{
				MenuMaster.bswWeb.getActiveGames(0, 12);
			}
			sendGetSearches=0;
			return;
		case 5:
			if (MenuMaster.modalDialog==null){
				OnlineD od=(OnlineD)((OnlinePage)MenuMaster.backGrounds[4]).menus[3];
				// The dialog appears only the first time add reports this search id as new, so
				// repeated events for one search show it once.
				if (od.meSearchedInformed.add(searchId)){
					od.showID=searchId;
					MenuMaster.addModalDialog(6);
					DialogView dv=(DialogView)MenuMaster.modalDialog;
					if (dv!=null){
						String s=dv.getText();
						s=Pkg.GAMES.f(s, (String)v.elementAt(0)).toString();
						dv.setText(s);
					}
				}
			}
			// falls through
		case 6:
			// Shows dialog 7 with the first element of v appended after "|", but only while no
			// other dialog is open.
			if (MenuMaster.modalDialog==null){
				String s= (String)v.elementAt(0);		
				MenuMaster.addModalDialog(7);
				DialogView dv=(DialogView)MenuMaster.modalDialog;
				dv.setText(dv.getText()+"|"+s);
			}
			return;
		}
	}
	
	@Override
	public void onStartAsyncGame(RunningGameElement rge) {
		super.onStartAsyncGame(rge);
		((GamePage)MenuMaster.backGrounds[2]).board.initBoard();
		// Rebuilds the page stack as 0, 1, 4 so that the page history starts fresh for the async
		// game.
		MenuMaster.pageStack.removeAllElements();
		MenuMaster.pageStack.addElement(0);
		MenuMaster.pageStack.addElement(1);
		MenuMaster.pageStack.addElement(4);
	}
	@Override
	public void modifySpielerAsyncSpielSucheDone(JSONObject jo) {
		super.modifySpielerAsyncSpielSucheDone(jo);
		try{if (jo.getInt("responsecode")==200){
			if (jo.getBoolean("isjson")){
				getSearches(0,12, "g:"+Factory.getAsyncGameName()+"u:my");
			}
		}}catch(JSONException e){Nativ.e("Could not handle modifySpielerAsyncSpielSucheDone response: "+e.getMessage());}
	}

	
	/**
	 * Game waiting to be started by rundo once MenuMaster.blockSetPage is 0; it is cleared before
	 * starting, so it starts once.
	 */
	public RunningGameElement doStartGame;
	@Override
	public void rundo() {
		super.rundo();
		long now=System.currentTimeMillis();
		if (sendGetSearches>0 && sendGetSearches<now){
			getSearches(0,12, "g:"+Factory.getAsyncGameName()+"u:my");
			sendGetSearches=0;
		}
		if (doStartGame!=null && MenuMaster.blockSetPage==0){
			RunningGameElement rge=doStartGame;
			doStartGame=null;
			MUser mu=MUser.user.get(SJConfig.get().activeId);
			MenuMaster.server.setModus(Server.MODUS_ASYNC);
			// The local seat is the index of the player's online name; for spieler ["A","B"] and
			// name "B", mpNr is 1, and it stays 0 when the name is not found.
			int mpNr=0;
			for (int i=0;i<rge.spieler.length;i++){
				if (rge.spieler[i].equals(mu.onlineName)){
					mpNr=i;
					break;
				}
			}
			MenuMaster.setPage(2);
			AsyncGame ag= new AsyncGame(rge.spielId, rge.spieler, mpNr, 0, "", "","");
			MenuMaster.server.startAsyncGame(ag,mu);
		}
	}
}
