/*
 * Central construction point for the menu layer. It builds the pages, boards, informers, players,
 * models and server objects the rest of the program asks for. It also supplies fixed settings such
 * as the log level, the channel name and the game names. Board and informer are chosen on the same
 * game number, so game 1 yields the tutorial board and the tutorial informer together. One
 * SJConfig instance is held for the whole run, and both config getters return it.
 */
package de.nornelin.menu;

import de.nornelin.game.BaseBoard;
import de.nornelin.game.RemotePlayer;
import de.nornelin.game.SchatzjaegerBoard;
import de.nornelin.game.SchatzjaegerInformer;
import de.nornelin.game.SchatzjaegerKI;
import de.nornelin.game.SchatzjaegerPadInformer;
import de.nornelin.game.SchatzjaegerTutorialBoard;
import de.nornelin.game.SchatzjaegerTutorialInformer;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.ISplashScreen;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.BSWWeb;
import de.nornelin.server.SJBSWWeb;
import de.nornelin.server.SchatzjaegerServer;
import de.nornelin.server.Server;
import de.nornelin.server.ServerThread;
import de.nornelin.server.SpielInformer;

public class Factory {
	/**
	 * Format version numbers for stored achievement, config, user and record data; readers such as
	 * MAchievement.fromData receive a version and can branch on it.
	 */
	public static final int ACHIEVEMENT_FILE_VERSION=0;
	public static final int CONFIG_FILE_VERSION=2;
	public static final int USER_FILE_VERSION=3;
	static public final int RECORD_FILE_VERSION=0;
	public static final int ASYNC_CONNECT_TYPE=0;
	/**
	 * Single shared config: getMConfig and getSchatzjaegerConfig hand out this same object, so a
	 * change made through either getter is seen by both.
	 */
	private static SJConfig config=new SJConfig();
	public static boolean adMobAtTop(){
		return false;
	}
	/**
	 * Cache for getResizeScale; null means the scale has not been computed yet.
	 */
	static Double resizeScale=null;

	public static BackgroundView[] createBackgrounds() {
		// Each page's id equals its array position, and GamePage follows this numbering: it treats
		// curPage 2 as the game page and casts backGrounds[4] to OnlinePage.
		BackgroundView[] backgrounds=new BackgroundView[]{new StartPage("Start1",0),new StartPage("Start2",1), new GamePage("Game",2),
				new LocalPage("Local",3),new OnlinePage("Online",4),new OptionsPage("Options",5),new AchivementsPage("Achivements",6), new AboutPage("About",7)};
		return backgrounds;
	}
	public static BaseBoard createBoard(int curGame) {
		BaseBoard result=null;
		// Game 1 selects the tutorial board; any other value, including 0 or negatives, gets the
		// normal board. Both use a 1024 by 768 rectangle.
		switch(curGame){
		case 1:
			result=new SchatzjaegerTutorialBoard(new Rectangle(0,0,1024,768));
			break;
		default:
			result=new SchatzjaegerBoard(new Rectangle(0,0,1024,768));
		}
		return result;
	}
	public static IInAppBillingHandler createInAppBillingHandler() {		
		return new InAppBillingHandler();
	}
	public static SpielInformer createInformer(int curGame) {
		SpielInformer result=null;
		// Mirrors createBoard: game 1 gets the tutorial informer, and every other number gets the
		// normal informer.
		switch(curGame){
		case 1:
			result=new SchatzjaegerTutorialInformer();
			break;
		default:
			result=new SchatzjaegerPadInformer();
		}
		return result;
	}
	public static MAchievement createMAchievement() {
		return new SchatzjaegerMAchievement();
	}
	public static MRecord createMRecord() {
		return new MRecord();
	}
	public static MSpiel createMSpiel() {
		return new MSpiel();
	}
	public static MUserAchievementProgress createMUserAchievementProgress() {
		return new SchatzjaegerMUserAchievementProgress();
	}
	public static MUserRecord createMUserRecord() {		
		return new MUserRecord();
	}

	public static IDialog createModalDialog(int id) {
		return new DialogView(id);
	}
	public static MUser createMuser() {		
		return new SchatzjaegerMUser();
	}
	public static ServerThread createPlayer(int type,MUser usr) {
		ServerThread result=null;
		// Type 1 builds an AI player tied to the server's local game and the user's bot setting,
		// type 0 a plain server thread for the user, and type 2 a remote player. Any other type
		// returns null, and no type is recorded.
		switch(type){
		case 1:
			// The server's local game must be a SchatzjaegerInformer, or this cast throws.
			SchatzjaegerKI ki=new SchatzjaegerKI(null, (SchatzjaegerInformer)MenuMaster.server.localGame,usr.bot);
			ki.setMuser(usr);
			ki.setPName(usr.name);
			// The AI's st field points back at the AI object itself.
			ki.st=ki;
			result=ki;
			break;
		case 0:
			result=new ServerThread(usr);
			break;
		case 2:
			result=new RemotePlayer(usr,false);
		}
		// Records which of the three player kinds was built.
		if(result!=null)
			result.type=type;
		return result;
	}
	public static Server createServer(){
		return new SchatzjaegerServer();
	}

	public static BSWWeb getBSWWeb() {
		return new SJBSWWeb(new ImageView("menu/ladekreis.png"));
	}

	public static int getLogLevel() {
		return 1;
	}
	public static String getLogTag() {
		return "Schatzjäger";
	}
	public static MConfig getMConfig() {
		return config;
	}
	public static boolean getMusicState() {
		// Reads the music flag straight from the shared config.
		return Factory.getSchatzjaegerConfig().music;
	}
	public static String getRevMobAdMediaId() {
		return null;
	}
	public static String getServerInfoID() {
		return "de.daltatra.schatzjaeger";
	}
	
	public static ISplashScreen getSplashScreen() {
		return new de.nornelin.menu.SplashScreen();
	}

	public static String getAdMobBannerUnitId() {
		return null;
	}
	public static int getAdMobBorderWidth() {
		return 0;
	}
	public static String getAdMobInterstitialUnitId() {
		return null;
	}
	public static AdvertisingHandler getAdvertisingHandler() {
		return new AdvertisingHandler();
	}
	public static String getChannelName() {
		return "SchatzjaegerGather";
	}
	public static String getAsyncGameName() {
		return "Schatzjaeger";
	}
	public static double getResizeScale() {
		// Computed once from the longer screen side and then reused for the rest of the run. For a
		// 1920 by 1080 screen it is 1920 / 2590.0, about 0.741.
		if(resizeScale==null){
			resizeScale=Math.max(Nativ.getScreenWidth(),Nativ.getScreenHeight())/2590.0;			
		}
		return resizeScale;
	}
	public static String getBoardName() {
		return "SchatzjaegerBoard";
	}
	public static SJConfig getSchatzjaegerConfig() {
		return config;
	}
}
