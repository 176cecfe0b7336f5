package de.nornelin.server;

import de.nornelin.gen.Image;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.elements.BSWElement;
import de.nornelin.server.elements.RunningGameElement;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the portal's web API: every request is a GET of
 * webUrl+"action=<method>&<parameters>&user=<onlineName>&pwd=<onlinePwd>" run by MenuMaster.doAsync.
 * The answer is wrapped in an envelope (responsecode, responsemessage, isjson, isimage, content,
 * payload) and handed to the matching ...Done callback from rundo() on the MenuMaster thread; a
 * request without an answer goes to onError instead.
 */
public abstract class BSWWeb {
	/** push channel of the portal; none is opened, so it stays null */
	protected Object websocket;
	private ImageView busy;
	private MUser user,startUser;
	private boolean loggedIn,loginRunning;
	private int pending;
	private RunningGameElement startGame;
	private AsyncGame asyncStart;
	private final Vector<Object[]> done=new Vector<Object[]>();

	public BSWWeb(ImageView busy) {
		this.busy=busy;
	}

	public boolean isLoggedIn(){
		return loggedIn;
	}

	/**
	 * Creates user.async when it is missing. A second call for the same user while the login
	 * runs is ignored.
	 */
	public void login(MUser u){
		if (u.async==null){
			u.async=new Async(Factory.getAsyncGameName(), u.onlineName, u.onlinePwd);
		}
		// u.async is still set up when this repeated call is then ignored.
		if (loginRunning && u==user)return;
		user=u;
		loggedIn=false;
		loginRunning=true;
		request("login",null,"login");
	}
	public void getActiveGames(int offset,int count){
		request("getActiveGames",new int[]{offset,count},"getActiveGames&offset="+offset+"&count="+count);
	}
	public void getSearches(int offset,int count,String filter){
		request("getSearches",new int[]{offset,count},"getSearches&offset="+offset+"&count="+count+"&filter="+filter);
	}
	public void loadPlayerInfo(String name){
		request("loadPlayerInfo",name,"loadPlayerInfo&name="+name);
	}
	/**
	 * The player info must carry the online name as "name"; the answer is the picture itself.
	 */
	public void loadUserPic(JSONObject info){
		String name=info.optString("name");
		request("loadUserPic",name,"loadUserPic&name="+name);
	}
	public void createAsyncSpielSuche(String filter){
		request("createAsyncSpielSuche",filter,"createAsyncSpielSuche&spiel="+Factory.getAsyncGameName()+"&filter="+filter);
	}
	public void copyAsyncSpielSuche(String searchId){
		request("copyAsyncSpielSuche",searchId,"copyAsyncSpielSuche&id="+searchId);
	}
	public void deleteSearch(String searchId){
		request("deleteSearch",searchId,"deleteSearch&id="+searchId);
	}
	public void modifySpielerAsyncSpielSuche(String searchId,String filter){
		request("modifySpielerAsyncSpielSuche",searchId,"modifySpielerAsyncSpielSuche&id="+searchId+"&filter="+filter);
	}
	/**
	 * Logs in when needed, looks the game up among the first 100 active games and starts it
	 * through onStartAsyncGame.
	 */
	public void startAsyncGame(String gameId,MUser u){
		if (!loggedIn)login(u);
		startUser=u;
		// The game id travels as payload and is matched against spielId in deliver.
		request("startAsyncGame",gameId,"getActiveGames&offset=0&count=100");
	}

	/** no portal messages are defined on the live connection */
	public void receiveData(Data d){
	}

	public void rundo(){
		// Drains answers queued by worker threads; the Vector itself synchronizes add and remove.
		while (!done.isEmpty()){
			Object[] r=done.remove(0);
			synchronized(done){pending--;}
			deliver((String)r[0],(JSONObject)r[1]);
		}
		// Waits until page changes are unblocked. onStartAsyncGame must run first because it sets
		// asyncStart, which the server call right after uses.
		if (startGame!=null && MenuMaster.blockSetPage==0){
			RunningGameElement rge=startGame;
			startGame=null;
			onStartAsyncGame(rge);
			MenuMaster.server.startAsyncGame(asyncStart,startUser);
		}
		int p;
		synchronized(done){p=pending;}
		// curPage>-1 guards the array index; game pages never get the spinner.
		if (p>0 && MenuMaster.curPage>-1 && !MenuMaster.backGrounds[MenuMaster.curPage].isGamePage()){
			JavaView page=MenuMaster.backGrounds[MenuMaster.curPage];
			if (busy.parentView!=page){
				page.addView(busy);
				busy.setCenter(page.getWidth()/2,page.getHeight()/2);
				busy.setZ(1000);
			}
			// Turns 20 degrees per pass and wraps, so 350 becomes 10.
			busy.setRotate((busy.getRotate()+20)%360);
		}else if (busy.parentView!=null){
			busy.removeView(null);
		}
	}

	private void request(final String op,final Object payload,String query){
		// Without a user the query carries no credentials; login sets user first, so its own
		// request carries them.
		final String url=Async.webUrl[Factory.ASYNC_CONNECT_TYPE]+"action="+query+(user==null?"":"&user="+user.onlineName+"&pwd="+user.onlinePwd);
		// Counted before the task is queued, so the spinner shows at once; rundo takes one off per
		// delivered answer.
		synchronized(done){pending++;}
		MenuMaster.doAsync(new Runnable(){
			public void run(){
				JSONObject jo=new JSONObject();
				try{
					int code=0;
					Object content=null;
					if (op.equals("loadUserPic")){
						// the picture is binary, which getUrlRequest cannot return
						try{
							HttpURLConnection c=(HttpURLConnection)new URL(url).openConnection();
							// A timeout throws and is reported as code 0.
							c.setConnectTimeout(15000);
							c.setReadTimeout(15000);
							code=c.getResponseCode();
							// Any other status leaves content null but the code nonzero, so the
							// callback gets isimage false instead of onError.
							if (code==200){
								InputStream in=c.getInputStream();
								ByteArrayOutputStream out=new ByteArrayOutputStream();
								byte[] b=new byte[4096];
								for (int n;(n=in.read(b))>0;)out.write(b,0,n);
								in.close();
								content=new Image((String)payload,out.toByteArray());
							}
						}catch(Exception e){code=0;}
					}else{
						// null means no answer and is reported as code 0.
						String s=Nativ.getUrlRequest(url);
						if (s!=null){
							code=200;
							content=s;
							// Text that is not a JSON object stays a String, with isjson false.
							try{content=new JSONObject(s);}catch(JSONException e){}
						}
					}
					jo.put("responsecode",code);
					jo.put("responsemessage",code==0?"No connection":"HTTP "+code);
					jo.put("isjson",content instanceof JSONObject);
					jo.put("isimage",content instanceof Image);
					jo.put("content",content);
					jo.put("payload",payload);
				}catch(JSONException e){}
				// Every request adds exactly one entry, even after a JSONException, which keeps
				// pending in step; a missing responsecode then reads as 0 and goes to onError.
				synchronized(done){done.add(new Object[]{op,jo});}
			}
		});
	}

	private void deliver(String op,JSONObject jo){
		// Cleared before the error check so a failed login can be retried.
		if (op.equals("login"))loginRunning=false;
		if (jo.optInt("responsecode")==0){
			onError(jo);
			return;
		}
		switch (op){
		case "login": loginDone(jo); break;
		case "getActiveGames": getActiveGamesDone(jo); break;
		case "getSearches": getSearchesDone(jo); break;
		case "loadPlayerInfo": loadPlayerInfoDone(jo); break;
		case "loadUserPic": loadUserPicDone(jo); break;
		case "createAsyncSpielSuche": createAsyncSpielSucheDone(jo); break;
		case "copyAsyncSpielSuche": copyAsyncSpielSucheDone(jo); break;
		case "deleteSearch": deleteSearchDone(jo); break;
		case "modifySpielerAsyncSpielSuche": modifySpielerAsyncSpielSucheDone(jo); break;
		case "startAsyncGame":
			try{
				JSONArray a=jo.getJSONObject("content").getJSONArray("data");
				// Only the first 100 active games are searched; the last match wins, and without
				// one startGame stays null and nothing starts.
				for (int i=0;i<a.length();i++){
					BSWElement el=BSWElement.create(a.getJSONObject(i));
					if (el instanceof RunningGameElement && ((RunningGameElement)el).spielId.equals(jo.getString("payload"))){
						startGame=(RunningGameElement)el;
					}
				}
			}catch(JSONException e){Nativ.e("Could not handle startAsyncGame response: "+e.getMessage());}
		}
	}

	public void loginDone(JSONObject jo){
		JSONObject c=jo.optJSONObject("content");
		// Any other content, or none, leaves the user logged out.
		loggedIn=c!=null && "done".equals(c.optString("login"));
	}
	public void onError(JSONObject jo){
		Nativ.e("BSWWeb: "+jo.optString("responsemessage"));
	}
	public void loadUserPicDone(JSONObject jo){
	}
	public void loadPlayerInfoDone(JSONObject jo){
	}
	public void createAsyncSpielSucheDone(JSONObject jo){
	}
	public void copyAsyncSpielSucheDone(JSONObject jo){
	}
	public void getSearchesDone(JSONObject jo){
	}
	public void getActiveGamesDone(JSONObject jo){
	}
	public void deleteSearchDone(JSONObject jo){
	}
	/** push event of the portal; without a push channel nothing calls it */
	public void newAsyncSearchInfo(String searchId,int status,Vect v){
	}
	/**
	 * Opens the running game as an async game, seated where the user's online name is (seat 0
	 * when absent). rundo starts it after this returns, so an override may clear the board first.
	 */
	public void onStartAsyncGame(RunningGameElement rge){
		MenuMaster.server.setModus(Server.MODUS_ASYNC);
		int seat=0;
		for (int i=0;i<rge.spieler.length;i++){
			if (rge.spieler[i].equals(startUser.onlineName)){
				seat=i;
				break;
			}
		}
		MenuMaster.setPage(2);
		asyncStart=new AsyncGame(rge.spielId, rge.spieler, seat, 0, "", "","");
	}
	public void modifySpielerAsyncSpielSucheDone(JSONObject jo){
	}
}
