/*
 * Builds and drives a menu-based UI from static state: it puts a root view on a native base
 * object, creates page backgrounds, server objects and handlers through Factory, loads language
 * texts, and switches pages with animated transitions while keeping a back stack. A background
 * thread started by start(), or direct runLike calls, repeatedly invokes rundo. Each tick advances
 * the server, the current page, a modal-dialog z-order countdown, the page-switch cooldown and the
 * web connection, and now and then prunes the image cache. Nearly all state is static and shared.
 * createFramework must run before setPage, rundo or addModalDialog, because they index backGrounds
 * and use server and serverInfo.
 */
package de.nornelin.menu;

import de.nornelin.gen.ChatField;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.Image;
import de.nornelin.gen.IntVector;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.BSWWeb;
import de.nornelin.server.Data;
import de.nornelin.server.Server;
import de.nornelin.server.Vect;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MenuMaster implements Runnable{
    
    public static ServerInfo serverInfo;
   
    public static INotificationListener notificationListener;
    /**
     * Set to true only at the end of createFramework, after pages, server, handlers and music
     * exist.
     */
    public static boolean initDone = false;
    /**
     * Pending notifications; receiveNotification keeps at most one entry per non-null gameId.
     */
    public static Vector<Hashtable<String,String>> notifyQueue = new Vector<Hashtable<String,String>>();
    /**
     * Time in milliseconds after which rundo next checks memory: first 30 seconds after class
     * load, then every 10 seconds.
     */
    private static long checkMemAt = System.currentTimeMillis()+30000;
    /**
     * Index into backGrounds of the shown page; -1 until the first setPage.
     */
    public static int curPage=-1;
    public static String language=null;
    public static boolean soundFlag=true;
   
    public static AdvertisingHandler advertisingHandler;
    public static IInAppBillingHandler inAppBillingHandler = null;
    /**
     * Text for each key, loaded from the resource "lang"+language; getText returns the key itself
     * when no entry exists.
     */
    private static Hashtable<String,String> texte = new Hashtable<String,String>();
    public static Server server;
    public static BSWWeb bswWeb;
    static ChatField chat = new ChatField(0,0,0,10,10);
    public static IDialog modalDialog=null;
    public static IGamePage gamePage;
    public static INetworkPage netPage;
    public static BackgroundView backGrounds[];
    /**
     * Dialog type that setPage opens after its next switch; -1 means none.
     */
    public static int modalAfter=-1;
    /**
     * Countdown in rundo ticks; when it reaches 0, rundo changes the modal dialog's z between 999
     * and 998.
     */
    public static int modalToFront=-1;
    /**
     * Image cache keyed by cache token, which is the "pics/" path with any "_??" removed, so every
     * language variant of an image shares one slot.
     */
    private static Hashtable<String,Image> localLoadedImages = new Hashtable<String,Image>();
    /**
     * Pages visited before the current one; back() returns to the top entry.
     */
    public static IntVector pageStack = new IntVector();
    public static Vector<VisibleScreenRectChangedListener> vsrcListener = new Vector<>();
    /**
     * Number of rundo ticks during which setPage is ignored; setPage sets 16, so with the 60 ms
     * sleep in run this lasts roughly one second.
     */
    public static int blockSetPage = 0;
    
    public static BackgroundMusicPlayer backgroundMusic;
    
    public static Object base;
    public static JavaView baseJavaView;
    /**
     * Negative means not yet computed; getScreenDiagonal caches its result here.
     */
    public static float screenDiagonal = -1;
    
    public boolean running = false;
    /**
     * Volatile because stop() writes it from another thread while run() reads it.
     */
    public volatile boolean quit=false;
    
	/**
	 * Destroys any open dialog, then attaches the new one to the current page, so curPage must be
	 * a valid index. z 999 keeps it on top, and modalToFront=3 makes rundo change its z after
	 * three ticks.
	 */
	public static void addModalDialog(int type)
     {
		IDialog dia = Factory.createModalDialog(type);
		dia.setId(type);
		delModalDialog();
		modalDialog = dia;
		MenuMaster.backGrounds[MenuMaster.curPage].addView((JavaView) dia);
		MenuMaster.backGrounds[MenuMaster.curPage].layout();
		((JavaView) dia).setZ(999);
		modalToFront = 3;
     }
     public static void addVisibleScreenRectChangedListener(VisibleScreenRectChangedListener listener){
        vsrcListener.add(listener);
     }
     /**
      * An open dialog is closed first. Otherwise setPage(top of stack) runs, and setPage pops that
      * entry because the target equals lastElement.
      */
     public static void back()
     {
     	if (MenuMaster.modalDialog != null)
     	{
     		MenuMaster.delModalDialog();
     		return;
     	}
     	if (pageStack.size() > 0)
     	{
     		setPage(pageStack.lastElement());
     	}
     }
     
     /**
      * The cache is copied under its lock, so checkRemove runs without holding it. Garbage
      * collection is requested only if some image reports true, and never on iOS.
      */
     public  static void checkMemory()
     {
    	 HashMap<String, Image> localCopy;
    	 synchronized(localLoadedImages){
    		 localCopy = new HashMap<String, Image>(localLoadedImages);
    	 }
    	 boolean doGC = false;
    	 for (Image img : localCopy.values()){
    		 // With |=, every image is still checked after one returns true.
    		 doGC |= img.checkRemove();
    	 }
    	 if (doGC && !Nativ.getSystem().equals("iOS")){
    		 runGC();
    	 }
     }
     public static void delModalDialog()
     {
     	if (MenuMaster.modalDialog != null)
     	{
     		((JavaView) MenuMaster.modalDialog).destroy();
     		MenuMaster.modalDialog = null;
     	}
     }

     private static ExecutorService executor;
     /**
      * Null runnables are ignored. The pool is created lazily and recreated after shutdownAsync
      * has shut it down.
      */
     public  static void doAsync(Runnable runnable){
    	 
    	 if (runnable != null){
    		 if (executor == null || executor.isShutdown()){
    			 executor = Executors.newCachedThreadPool();
    		 }
    		 executor.execute(runnable);
    	 }
     }
     
     public static Image getImageLocal(String path)
     {
    	 return getImageLocal(path, Factory.getResizeScale());
     }
     
     /**
      * Example: "btn_??.png" with language "de" gives path "pics/btn_de.png" and token
      * "pics/btn.png". A cached image is reused only if its path equals the current-language path;
      * otherwise a new Image replaces it under the same token. resizeFactor only matters when a
      * new Image is created.
      */
     public static Image getImageLocal(String path, double resizeFactor)
     {
    	  //try to use the local loaded images first
    	  path="pics/"+path;
    	  String cacheToken=path;
          int pos1 = path.indexOf("_??");
          if (pos1 > -1) {
        	  cacheToken = path.substring(0, pos1) + path.substring(pos1 + 3);
              path = path.substring(0, pos1) + "_" + language + path.substring(pos1 + 3);
          } 
          Image img;
          if (localLoadedImages.containsKey(cacheToken) && localLoadedImages.get(cacheToken).path.equals(path)){
        	  img=localLoadedImages.get(cacheToken);
          }
          else{
        	  img= new Image(path, cacheToken,resizeFactor);
        	  localLoadedImages.put(cacheToken, img);
          }
          return img;
     }
     
     public static INotificationListener getNotificationListener (){
         return notificationListener;
     }
     
     public static float getScreenDiagonal()
     {
          if (screenDiagonal < 0){
             Dimension size = getScreenSize();
             int w = size.width;
             int h = size.height;
             // Width and height come from getScreenSize, so the smart banner height is excluded.
             // Dividing by density gives the diagonal in density-independent units.
             screenDiagonal = (float)Math.sqrt(w*w+h*h)/Nativ.getDensity();
          }
          return screenDiagonal;
     }
          
     public static  Dimension getScreenSize()
     {
    	 // Screen height minus the smart banner height, so pages are sized to the area above or
    	 // below the banner.
    	 return new Dimension(Nativ.getScreenWidth(), Nativ.getScreenHeight()-AdMobHandler.getSmartBannerHeight());
     }
     
     public static String getText(String key)
     {
     	String l = texte.get(key);
     	if (l != null) return l;
     	return key;
     }
     
     public static void initBackgroundMusic()
     {
         if(Factory.getMusicState()){
            backgroundMusic.start();
         }
         else{
            backgroundMusic.stop();
         }
     }
     
     /**
      * Only "de" and "en" count as supported; null is not.
      */
     static boolean isSupportetLanguage(String language) {
    	 if (language != null && (language.equals("de") || language.equals("en"))) {
    		 return true;
    	 }
    	 return false;
     }
     
	public static void layout() {
    	// The root view gets the full native screen size, unlike getScreenSize, which subtracts
    	// the banner.
    	baseJavaView.setFrame(0, 0, Nativ.getScreenWidth(), Nativ.getScreenHeight());
    	baseJavaView.layout();
    	AdMobHandler.layoutSmartBanner();
    }
     
     
	public static void onMemoryWarning()
     {
    	 checkMemory();
     }
     
     /**
      * Listeners see the event first. If none consumes it and the frame overlaps the screen, the
      * root view is animated so the frame's bottom sits inside the visible rect. Example: screen
      * height 800, visibleRect.height 500, frame.y 550 and height 50 give bottomOffset -100, so
      * the center y becomes min(400, 300) = 300 and the view moves up 100. A positive offset keeps
      * the center at 400, which restores the default position.
      */
     public static void onVisibleScreenRectChanged(Rectangle visibleRect, JavaView view, Rectangle frame){
    	 VisibleScreenRectChangedEvent e = new VisibleScreenRectChangedEvent(visibleRect, view, frame);
    	 for (int i=0; i<vsrcListener.size(); i++){
    		 vsrcListener.get(i).visibleScreenRectChanged(e);
    	 }
         if (!e.isConsumed() && view != null && frame != null){
             // if the frame lies on screen, move the base view up so it stays inside the visible rect
             Dimension size = getScreenSize();
             // The frame lies entirely off screen, so the view is not moved.
             if (frame.x > size.width
                     || frame.x + frame.width < 0
                     || frame.y > size.height
                     || frame.y + frame.height < 0){
                 return;
             }
             int bottomOffset = visibleRect.height - (frame.y + frame.height);
             JvPoint newCenter = new JvPoint(Nativ.getScreenWidth()/2, Math.min(Nativ.getScreenHeight()/2, Nativ.getScreenHeight()/2 + bottomOffset));
             // An animation is added only when the target center differs from the current one.
             if (!newCenter.equals(baseJavaView.getCenter())){
                 NativAnimation anim = new NativAnimation(baseJavaView);
                 anim.setCenter(newCenter);
                 anim.setDuration(4);
                 anim.setType(NativAnimation.TYPE_MIXANIM);
                 anim.setCurve(NativAnimation.CURVE_EASE_OUT);
                 baseJavaView.addAnimation(anim);
             }
         }
     }
     
     public static void playSoundFX(String file)
     {
    	 if (soundFlag) Nativ.playSoundFX(file);
     }
     
     /**
      * Types up to 5 also go to the chat. Every vect is wrapped in a Data and passed to the web
      * connection and to the server (with 0 as the first argument), whichever exist. Any exception
      * sends the user to page 0.
      */
     public static void receiveVect(int nr, int type, Vect vect)
     {
         try{
         if (type <= 5){
            chat.receiveVect(nr, type, vect);
         }
         if (server != null || bswWeb != null)
         {
        	 Data d = new Data();
        	 d.typ = type;
        	 d.v = vect;
        	 if (bswWeb != null){
        		 bswWeb.receiveData(d);
        	 }
        	 if (server != null){
        		 server.receiveData(0, d);
        	 }
         }
     }
     catch (Exception e){
    	 setPage(0);
     }
     }
     
     public static void removeVisibleScreenRectChangedListener(VisibleScreenRectChangedListener listener){
         vsrcListener.remove(listener);
     }
     
     /**
      * Requires backGrounds to be built, with every entry non-null.
      */
     public static void resetBack(int page)
     {
     	for(BackgroundView bv : backGrounds){
    		bv.resetBack(page);
     }
     }
     
     private static Method gc;
     
     /**
      * System.gc is looked up once by reflection and cached. Failures are logged instead of
      * thrown.
      */
     private static void runGC(){
    	 try{
    		 if (gc == null){
    			 gc = System.class.getDeclaredMethod("gc");
    		 }
    		 if (gc != null){
    			 gc.invoke(null);
    		 }
    	 }
    	 catch (Exception e){
    		 Nativ.e("Could not run gc()", e);
    	 }
     }
     
     /**
      * The string is wrapped in a Vect and handed to Nativ.sendData with 1 as the second argument.
      */
     public static void sendString(int iotype, String string)
     {
         Vect v = new Vect();
         v.putString(string);
         Nativ.sendData(iotype, 1, v);
     }
     
     public static void sendString(String string)
     {
    	 // Uses io type 0.
    	 sendString(0, string);
     }
     
     /**
      * A null or unsupported language falls back to "de" if the device language is "de", else to
      * "en". Texts are reloaded only when the language changes. Each line is split at its first
      * "=", so "title=Main=Menu" gives key "title" and value "Main=Menu"; lines without "=" are
      * skipped. The new language is then pushed to each non-null background and to the server's
      * local board.
      */
     public static void setLanguage(String language) {
    	if (!isSupportetLanguage(language)){
    		if(Nativ.getLanguage().equals("de")){
    			language="de";
    		}
    		else{
    			language="en";
    		}
    	}
    	 
         if(!language.equals(MenuMaster.language)){
             //muss neu geladen werden
             texte.clear();
             Vector<String> lines = Nativ.readResourceFile("lang"+language);
             for (int i=0; i<lines.size(); i++){
                 String l = lines.elementAt(i);
                 int pos = l.indexOf("=");
                 if (pos > -1){
                    texte.put(l.substring(0, pos), l.substring(pos+1));
                 }
             }
             MenuMaster.language = language;
             if (backGrounds != null){
            	 for (int i=0; i<backGrounds.length; i++){
            		 if (backGrounds[i] != null){
            			 backGrounds[i].setLanguage(language);
            		 }
            	 }
             }
             if (server != null){
            	if (server.localBoard!=null){
            		server.localBoard.setLanguage(MenuMaster.language);
            	}
            }

         }
     }
     
     public static void setNotificationListener (INotificationListener notificationListener){
         MenuMaster.notificationListener = notificationListener;
     }
     
     /**
      * Ignored when the page is already shown or during the cooldown. If the target is the top of
      * the stack, this is a back move and the entry is popped; otherwise the current page is
      * pushed. The old page fades out, shrinks to 0.7 of the scale and is removed after its
      * animation. The new page slides in from the right, starting at 1.3 times its scale. On the
      * first call (oldPage -1) the page is placed directly.
      */
     public static void setPage(int page)
     {
    	 if (curPage == page) return;
    	 if (blockSetPage > 0) return;
    	 
    	 NativAnimation measLeftAnim=null;
    	 if (curPage > -1 && backGrounds[curPage]!=null){
    		 backGrounds[curPage].setZ(0);
    		 backGrounds[curPage].stop();
             measLeftAnim= new NativAnimation(backGrounds[curPage]);
             measLeftAnim.setRotateScale(backGrounds[page].scale*0.7, backGrounds[page].scale*0.7, 0);
             measLeftAnim.setAlpha(0);
             measLeftAnim.setDuration(15);
             measLeftAnim.setRemoveAfterAnim(true);
    	 }
    	 if(pageStack.size()>0 && pageStack.lastElement()==page){
            pageStack.removeLast();
    	 }
    	 else if (curPage > -1){
           pageStack.addElement(curPage);
    	 }
    	 Dimension size = getScreenSize();
    	 // The center is pushed down by the top banner height so the page clears a top banner.
    	 JvPoint myCenter =  new JvPoint(size.width/2, (size.height/2)+AdMobHandler.getSmartBannerTopHeight());
         NativAnimation measAnim=null;
         int oldPage=curPage;
    	 curPage=page;
    	 // Rebuild and layout run before positioning, so the animation starts from the page's
    	 // fresh layout.
    	 backGrounds[curPage].rebuild();
    	 backGrounds[curPage].layout();

    	 if (oldPage>-1){
            backGrounds[page].setCenter(myCenter.x+size.width, myCenter.y);
            backGrounds[page].setAlpha(0);
            backGrounds[page].setRotateScale(backGrounds[page].scale * 1.3,backGrounds[page].scale * 1.3, 0);
            backGrounds[page].setZ(1);
            backGrounds[page].setVisibleState(true);
            measAnim= new NativAnimation(backGrounds[page]);
            measAnim.setRotateScale(backGrounds[page].scale, backGrounds[page].scale, 0);
            measAnim.setAlpha(1.0f);
            measAnim.setCenter(myCenter);
            measAnim.setDuration(15);
    	 }
    	 else{
    		 backGrounds[page].setCenter(myCenter);
    		 backGrounds[page].setAlpha(1);
    		 backGrounds[page].setRotateScale(backGrounds[page].scale, backGrounds[page].scale, 0);
    		 backGrounds[page].setZ(1);
    		 backGrounds[page].setVisibleState(true);
    	 }
    	 // The page is told which page preceded it (-1 on the first call).
    	 backGrounds[page].start(oldPage);
    	 
         
    	 if(backGrounds[page].isGamePage()) {
            if(Factory.getMusicState()){
                backgroundMusic.stop();
            }
            else{
            backgroundMusic.stop();
            }
         }
    	 else{
    		 if (Factory.getMusicState()){
    			 backgroundMusic.start();
    		 }
             else{
                 backgroundMusic.stop();
             }
    	 }

    	 // The queued dialog opens only now, after curPage points at the new page, so
    	 // addModalDialog attaches it there.
    	 if (modalAfter > -1){
    		 addModalDialog(modalAfter);
    		 modalAfter = -1;
    	 }
    	 // Reaching page 0 clears the history, so back() does nothing on the start page.
    	 if(curPage==0){
    		 pageStack.removeAllElements();
    	 }
         // The animations are queued last, after all view properties have been set.
         if (measLeftAnim != null) measLeftAnim.view.addAnimation(measLeftAnim);
         if (measAnim != null) measAnim.view.addAnimation(measAnim);
         blockSetPage = 16;
     }
     
     public static void shutdownAsync(){
    	 if (executor != null && !executor.isShutdown())
    		 executor.shutdown();
     }
     
    
     
     /**
      * Entries are removed through the iterator to avoid a ConcurrentModificationException. Each
      * image is unloaded natively by its cache token.
      */
     public static void unloadAllImage(){
    	 Iterator<String> it = localLoadedImages.keySet().iterator();
		 while (it.hasNext()){
			 String key = it.next();
			 it.remove();
			 Nativ.unloadImage(key);
		 }
    	 System.err.println("Remia: "+localLoadedImages.size());
     }
     
     /**
      * Derives the same cache token as getImageLocal and unloads it natively only if it is cached.
      */
     public static void unloadImage(String path)
     {
    	  path="pics/"+path;
    	  String cacheToken=path;
          int pos1 = path.indexOf("_??");
          if (pos1 > -1) {
        	  cacheToken = path.substring(0, pos1) + path.substring(pos1 + 3);
              path = path.substring(0, pos1) + "_" + language + path.substring(pos1 + 3);
          } 
          if (localLoadedImages.containsKey(cacheToken)){
        	  localLoadedImages.remove(cacheToken);
        	  Nativ.unloadImage(cacheToken);
          }
     }
     
     /**
      * Order matters here. While the backgrounds and the music player are created, the language is
      * forced to "de" or "en". It is then reset to null so that setLanguage always reloads texts,
      * using the previous language or the device language. Pages after index 0 start hidden. The
      * server and serverInfo exist before rundo needs them. Each background is released after
      * setup, and the start page is shown last.
      */
     public void createFramework(Object base)
     {
         curPage=-1;
         
    	MenuData.startUp();
         MenuMaster.base = base;
        // On a repeated call, or after startSplash, the old root view is detached before a new one
        // replaces it.
        if (baseJavaView != null){
            Nativ.removeFromSuperview(baseJavaView.nativUIView);
        }
    	baseJavaView = new JavaView(new Rectangle(getScreenSize()));
    	Nativ.addView(MenuMaster.base, baseJavaView.nativUIView);
    	
    	String oldLang = MenuMaster.language;
    	
    	if (MenuMaster.language == null){
    		MenuMaster.language = Nativ.getLanguage();
    	}
    	
    	if (!MenuMaster.language.equals("de") && !MenuMaster.language.equals("en")){
    		MenuMaster.language = "en";
    	}
    	 backGrounds = Factory.createBackgrounds();
    	 for (int i=0; i<backGrounds.length; i++){
    	 }
    	 backgroundMusic = new BackgroundMusicPlayer(Factory.getMConfig().getBackgroundMusicName());
    	 MenuMaster.language = null;
    	 
         setLanguage(oldLang!=null?oldLang:Nativ.getLanguage());
    	 MenuData.readData();
    	 for (int i=0; i<backGrounds.length; i++)
         {
    		 if (backGrounds[i] != null){
    			baseJavaView.addView(backGrounds[i]);
    			backGrounds[i].setLanguage(MenuMaster.language);
    			if (backGrounds[i].isNetworkPage()){
    				netPage = (INetworkPage)backGrounds[i];
    			}
    			if (backGrounds[i].isGamePage()){
    				gamePage = (IGamePage)backGrounds[i];
    			}
    			if (i > 0){
    				backGrounds[i].setVisibleState(false);
    			}
    			backGrounds[i].layout();
    		 }
         }
    	 bswWeb = Factory.getBSWWeb();
    	 server = Factory.createServer();
         server.setModus(0);
         serverInfo = new ServerInfo();
    	 advertisingHandler = Factory.getAdvertisingHandler();
    	 
         inAppBillingHandler = Factory.createInAppBillingHandler();
         
         if (inAppBillingHandler != null && Nativ.isInAppBillingAutoCheckState()){
        	 Nativ.restoreInAppBillingState();
         }
    	 
    	 initBackgroundMusic();
    	 initDone=true;
    	 for (int i=0; i<backGrounds.length; i++)
         {
             if (backGrounds[i] != null){
                 backGrounds[i].release();
             }
         }
    	 MenuMaster.setPage(Factory.getMConfig().getStartPage());
     }
     
	/**
	 * Earlier queued notifications with the same gameId are removed, and i-- compensates for the
	 * shift after each removal. A notification without a gameId never replaces another. Returns
	 * the listener's answer, or true when there is no listener.
	 */
	public boolean receiveNotification(Hashtable<String, String> notification, int execMode) {
        //check if there is already a notification for this game
        for (int i=0; i<notifyQueue.size(); i++){
            String gameId = notifyQueue.get(i).get("gameId");
            if (gameId != null && gameId.equals(notification.get("gameId"))){
                notifyQueue.remove(i);
                i--;
            }
        }
        notifyQueue.add(notification);
        if (notificationListener != null){
            return notificationListener.onNewNotification(notification, execMode);
        }
        return true;
    }
    
    /**
     * The id is stored on the server, if one exists, and passed on to the listener.
     */
    public void receiveNotificationID(String notId) {
       if (MenuMaster.server != null ){
    	   MenuMaster.server.asyncNotificationId = notId;
       }
       if (notificationListener != null){
           notificationListener.onNewNotificationId(notId);
       }
    }
	
	/**
	 * Ticks about every 60 ms until stop() is called. An interrupted sleep is logged and the loop
	 * continues. running reports whether the loop is active.
	 */
	public void run() {
		running = true;
		while(!quit){
			try{
				Thread.sleep(60);
			}
			catch (Exception e){
				Nativ.e("", e);
			}
			rundo();
		}
		running = false;
	}

	/**
	 * Runs a single tick on the caller's thread, for hosts that drive the timing themselves.
	 */
	public void runLike(){
        rundo();
    }
	
	public void rundo(){
		// Throwable is caught so that one failing tick never ends the run loop.
		try{
			server.rundo();
			if (curPage > -1 && curPage < backGrounds.length){
				backGrounds[curPage].rundo();
			}
			if (MenuMaster.modalToFront > 0)
	        {
	         	MenuMaster.modalToFront--;
	         	if (MenuMaster.modalToFront == 0 && MenuMaster.modalDialog != null)
	         		((JavaView) MenuMaster.modalDialog).setZ(((JavaView) MenuMaster.modalDialog).getZ() != 999 ? 999 : 998);
	        }
			if (blockSetPage>0){
				blockSetPage--;
			}
			if (bswWeb != null){
				bswWeb.rundo();
			}
			serverInfo.runDo();
			  
			// Runs on non-iOS systems once checkMemAt has passed. Images are tested only when
			// maxMemory is at least 90% of totalMemory; for example, max 256 MB and total 200 MB
			// gives 256 >= 180. Each cached image gets checkRemove(60000).
			if (System.currentTimeMillis() > checkMemAt && !Nativ.getSystem().equals("iOS")){
				if (Runtime.getRuntime().maxMemory() >= Runtime.getRuntime().totalMemory()*0.9){
					HashMap<String, Image> localCopy;
			   	 	synchronized(localLoadedImages){
			   	 		localCopy = new HashMap<String, Image>(localLoadedImages);
			   	 	}
		    	 	boolean doGC = false;
			   	 	for (Image img : localCopy.values()){
				   	 	doGC |= img.checkRemove(60000);
				   	}
			   	 	if (doGC){
			   	 		runGC();
			   	 	}
				}
			   	 // The next check is scheduled 10 seconds ahead, whether or not the memory
			   	 // condition held.
			   	 checkMemAt = System.currentTimeMillis()+10000;
			}
		}
		catch (Throwable e){
			Nativ.e("Error in Menumaster.rundo()", e);
		}
	}
	
	/**
	 * quit is reset so a stopped instance can run again on a new thread.
	 */
	public void start(){
		quit = false;
		Thread t = new Thread(this,"MenuMaster");
		t.start();
	}
	
	/**
	 * Shows only the splash screen on a fresh root view; createFramework later detaches this view.
	 */
	public void startSplash(Object base)
	{
		MenuMaster.base = base;
    	baseJavaView = new JavaView(new Rectangle(getScreenSize()));
    	Nativ.addView(MenuMaster.base, baseJavaView.nativUIView);
    	baseJavaView.addView((JavaView)Factory.getSplashScreen());
	}
	
	public void stop(){
		// The loop ends after its current sleep and tick.
		quit = true;
	}


}
