/*
 * Builds HTTP GET requests to the asynchronous game servlets and turns their text replies into
 * strings, string arrays or Data arrays. The base address comes from baseUrl, indexed by the
 * connection type chosen in a constructor, and every per-game request appends the stored name and
 * password from getReg. Replies are split into lines. List calls return the lines as they are,
 * while exam, move and peek skip the first line and decode the game lines with
 * Base64.stringToData.
 */
package de.nornelin.server;

import de.nornelin.menu.Factory;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

import java.io.Serializable;

/**
 * Diese Klasse dient dem Zugriff auf die asynchronen Partieen.
 * 
 * Die Kommunikation erfolgt ueber Servlets, u.a.:
 * 
 * exam: gibt eine Beschreibung der Partie zurück.
 * 		Anstelle der Spieldaten eines Zugs kann auch der String: Your Turn zurückgegeben werden.
 * move: sendet die Spieldaten des aktuellen Zugs ein.
 * peek: gibt die Spieldaten ALLER Zuege eines Spiels zurück.
 * 
 * Jedes Servlet gibt einen String zurück.
 * 
 */
public class Async implements Serializable {
	
	/**
	 * These values index baseUrl and webUrl, so their order must match the arrays' entries.
	 */
	public static final int CONNECTION_LIVE_SERVER=0;
	public static final int CONNECTION_TEST_SERVER=1;
	public static final int CONNECTION_LOCAL_SERVER=2;
	private static final int CONNECTION_MANUAL_ENTRY=3;
	/**
	 * LOCALHOST muss ggf woanders gesetzt werden
	 */
	public static final String LOCALHOST="devhost.example";
	/** System property serverUrl (e.g. http://127.0.0.1:8081) replaces the live server's hosts. */
	private static final String SERVER_URL=System.getProperty("serverUrl");
	/**
	 * The fourth slot belongs to CONNECTION_MANUAL_ENTRY and is overwritten by the constructor
	 * that takes a URL string; being static, that value is shared by all instances.
	 */
	static final String[] baseUrl={SERVER_URL!=null?SERVER_URL+"/async":"https://game.gameportal.example:8081/async",
		"https://forum.gameportal.example:8081/async"
		,"http://"+LOCALHOST+":8081/async"
		,""};
	static final String[] webUrl={SERVER_URL!=null?SERVER_URL+"/api?":"https://m.gameportal.example/api?"
			,"https://m.gameportal.example/api?mode=test&"
			,"http://"+LOCALHOST+":8082/Portal2.0Web/ajax.jsp?"
			,""};
	
	/**
	 * Returns an extra query part only when a notification id is known; otherwise nothing is
	 * appended.
	 */
	public static final String getDeviceId(){
		return MenuMaster.server.asyncNotificationId!=null?("&dev="+MenuMaster.server.asyncNotificationId):"";
	}
	
	private static final long serialVersionUID = 8690144487735545632L;
	String	name,pwd;
	int connectionType=CONNECTION_LIVE_SERVER;
	String spiel;


	/**
	 * Query fragment of name and password joined by '&', used by every per-game request.
	 */
	private String getReg(){
		return name+"&"+pwd;
		
	}
	public static String isRegisteredUserOnline(String u,String p,int type){
		return isRegisteredUserOnline(u,p,baseUrl[type]);
		
	}
	/**
	 * Returns "" for an accepted user, a server message for a rejected one, and null when the
	 * request or parsing fails, since exceptions are swallowed.
	 */
	public static String isRegisteredUserOnline(String u,String p,String url){
		String result=null;
		try {
			String s = Nativ.getUrlRequest(url+"isreg?"+u+"&"+p+"&lang="+MenuMaster.language);
			result = parseResponse(s);
			
		} catch (Exception e) {	}

		return result;		
	}
	/**
	 * Replies shorter than three characters or without " - " give null, and a reply starting with
	 * "OK." gives "". Otherwise the text after " - " is used, and a three-character numeric code
	 * right after it is stripped: "ERR - 404 Not found" gives "Not found".
	 */
	private static String parseResponse(String s){
		String result=null;
		if(s!=null && s.length()>=3){
				if(s.indexOf("OK.")==0){
					result="";
				}else{		
					// indexOf returns -1 when the separator is missing, so i becomes 2 and the
					// check below rejects it.
					int i=s.indexOf(" - ")+3;
					if(i>2){
						result=s.substring(i).trim();
						int i2 = s.indexOf(" ",i);
						if(i2-i==3){
							String mes = s.substring(i2).trim();
							if(!mes.isEmpty()){
								String rest=s.substring(i,i2);
								try{
									Integer.parseInt(rest);
									result=mes;
								}catch(Exception e){}
							}
						}
					}			
				}
		}
		return result;
	}

	private void register(String n,String p) {
		name=n;
		pwd=p;
	
	}

	public static String registerUserOnline(String user,String pwd,int type){
		return registerUserOnline(user,pwd,baseUrl[type]);
		
	}
	public static String registerUserOnline(String user,String pwd,String url){
		String result=null;
		try {
			String s = Nativ.getUrlRequest(url+"reg?"+user+"&"+pwd+"&lang="+MenuMaster.language);
			result = parseResponse(s);
		} catch (Exception e) {	}

		return result;		
	}
	
	public Async(String spiel,String user, String pwd) {
		this.spiel=spiel;
		connectionType=CONNECTION_LIVE_SERVER;
		register(user, pwd);
	}


	public Async(String spiel,String user,String pwd,String WSURL) {
		this.spiel=spiel;
		// Writes the shared static array, so every Async using the manual type will use this URL
		// from now on.
		baseUrl[CONNECTION_MANUAL_ENTRY]=WSURL;
		connectionType=CONNECTION_MANUAL_ENTRY;
		register(user, pwd);
	}


	public Async(String spiel,String user, String pwd, int conType) {
		this.spiel=spiel;
		connectionType=conType;
		register(user, pwd);
	}

	/**
	 * Liste aller Partieen des angemeldeten Spielers
	 */
	public String[] getAsyncList() {
		String liste=Nativ.getUrlRequest(baseUrl[connectionType] + "list?"+ getReg()+"&lang="+MenuMaster.language+"&"+Factory.getAsyncGameName());
		if(liste==null){
			return null;
		}
		return  liste.split("\n");
	}

	public String[] getAvailable(String mitspieler) {
		// The game and partner parts are appended only when present. An empty reply becomes an
		// empty array and a failed request gives null.
		String s = Nativ.getUrlRequest(baseUrl[connectionType] + "listavailable?"+ getReg()+"&lang="+MenuMaster.language+(spiel==null?"":("&"+spiel))+(mitspieler==null||mitspieler.trim().isEmpty()?"":("&"+mitspieler)));
		return s==null?null:(s.isEmpty()?new String[0]:s.split("\n"));
	}
	public String[] getFriends() {
		String s = Nativ.getUrlRequest(baseUrl[connectionType] + "listfriends?"+ getReg()+"&lang="+MenuMaster.language+(spiel==null?"":("&"+spiel)));
		return s==null?null:(s.isEmpty()?new String[0]:s.split("\n"));
	}
	public boolean isRegistered(String user,String pwd) {
		// Compares against the stored credentials only; no request is made.
		return user!=null && pwd!=null && user.equals(name) && pwd.equals(this.pwd);
	}
	public String addFriend(String friend) {
		return Nativ.getUrlRequest(baseUrl[connectionType] + "addfriend?"+ getReg()+"&lang="+MenuMaster.language+(spiel==null?"":("&"+spiel))+(friend==null?"":("&"+friend)));
	}
	public String delFriend(String friend) {
		return Nativ.getUrlRequest(baseUrl[connectionType] + "delfriend?"+ getReg()+"&lang="+MenuMaster.language+(spiel==null?"":("&"+spiel))+(friend==null?"":("&"+friend)));
	}
	
	
	public String createGame(int anz,boolean autostart,String options){
		return createGame(anz,autostart,options,null);
	}

	/**
	 * When addUrl is given it is appended as one more '&' part. Only the first line of the reply
	 * is returned.
	 */
	public String createGame(int anz,boolean autostart,String options,String addUrl){
		if(addUrl==null)addUrl="";
		else addUrl="&"+addUrl;
		if(options==null)options="";
		String liste=Nativ.getUrlRequest(baseUrl[connectionType] + "start?"+ spiel+"&"+getReg()+"&"+anz+"&"+autostart+"&"+options+addUrl);
		return liste==null?null:liste.split("\n")[0];
	} 


	public Data[] examineGame(String gameId) {
		String liste=Nativ.getUrlRequest(baseUrl[connectionType] + "exam?"+ gameId+"&"+getReg()+"&lang="+MenuMaster.language+getDeviceId());
		if(liste==null){
			return null;
		}
		String[] daten=liste.split("\n");
		int len=daten.length-1;
		// The first line is skipped and a final "Your Turn" line is dropped. With the lines
		// header, a, b, Your Turn, len stays 3; with header, a, b, len grows from 2 to 3. In both
		// cases a and b are decoded.
		if(len>=0 && !daten[len].startsWith("Your Turn"))len++;
		Data[] result;
		result = new Data[len-1];
		for(int i=1;i<len;i++){
			result[i-1]=Base64.stringToData(daten[i]);
		}
		return result;
	}

	

	/**
	 * gibt ein Array mit je einem Data Objekt fuer den ganzen Gang zurück oder null wenn die Anfrage fehlschlaegt
	 */
	public Data[] sendData(String gameId, Data d) {
		String liste=Nativ.getUrlRequest(baseUrl[connectionType] + "move?"+ gameId+"&"+getReg()+"&lang="+MenuMaster.language+getDeviceId()+"&"+Base64.dataToString(d, true));
		if(liste==null){
			return null;
		}
		String[] daten=liste.split("\n");
		Data[] result;
		// The first and last lines are skipped, so the three lines header, x, footer decode only
		// x; fewer than two lines give an empty array.
		if(daten.length<2){
			result = new Data[0];
		}else{
			result = new Data[daten.length-2];
			for(int i=1;i<daten.length-1;i++){
				result[i-1]=Base64.stringToData(daten[i]);
			}	
		}
		return result;
	}


	public Data[] peekGame(String gameId) {
		String liste=Nativ.getUrlRequest(baseUrl[connectionType] + "peek?"+ gameId+"&"+getReg());
		if(liste==null){
			return null;
		}
		String[] daten=liste.split("\n");
		// Unlike sendData, fewer than two lines give null rather than an empty array, and the loop
		// then does not run.
		Data[] result = daten.length<2?null:new Data[daten.length-2];
		for(int i=1;i<daten.length-1;i++){
			result[i-1]=Base64.stringToData(daten[i]);
		}
		return result;
	}
	
	public Boolean poll(String gameId) {
		String liste=Nativ.getUrlRequest(baseUrl[connectionType] + "poll?"+ gameId+"&"+getReg());
		// Any occurrence of "true" in the reply counts as true; null comes only from a failed
		// request.
		return liste==null?null:(liste.indexOf("true")>-1);
	}

}
