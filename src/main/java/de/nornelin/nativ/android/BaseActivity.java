/*
 * Connects the Android activity lifecycle, touch input and launch notifications to a framework
 * held in static state (Nativ, MenuMaster). postOnCreate publishes this activity and its views in
 * Nativ, shows a splash, loads optional modules by reflection, and then calls createFramework from
 * a background thread; createFramework builds MenuMaster on the UI thread. onTouch hit-tests the
 * view tree through getHitView, records a Hit per pointer id in motionTargets, and forwards down,
 * move and up events in local coordinates to the hit view's JavaView peer. Notification extras
 * from intents, plus rows in a private SQLite database, are delivered through loadNotifications.
 * Page and game state are saved to and rebuilt from the instance-state bundle.
 */
package de.nornelin.nativ.android;

import android.animation.Animator;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import de.nornelin.game.TutorialBoard;
import de.nornelin.gen.IntVector;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.BackgroundView;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MSpiel;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.BSWConnection;
import de.nornelin.nativ.ISplashScreen;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Async;
import de.nornelin.server.AsyncGame;
import de.nornelin.server.Server;
import de.nornelin.server.ServerThread;
import de.nornelin.server.SpielInformer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;

public class BaseActivity extends Activity implements View.OnTouchListener {

	/**
	 * Shared by every instance of the activity and null until createFramework's UI runnable
	 * creates it; much of the code uses its nullness to tell whether the framework exists yet.
	 */
	public static MenuMaster menuMaster;

	public ISplashScreen splashScreen;
	/**
	 * Keyed by pointer id; entries are added on a down event and looked up by move and up events.
	 * A fresh ACTION_DOWN clears any stale entries.
	 */
	public SparseArray<Hit> motionTargets=new SparseArray<Hit>(10);
	
	public BSWConnection[] net=new BSWConnection[4];
	public IBilling billing;
	
	/**
	 * Caches the launcher activity class, which is resolved once by getMainActivityClass.
	 */
	private static Class<?> mainActivityClass;
	
	

	 /**
	  * Compares the hash code of the first signing certificate with a fixed value and kills the
	  * process when they differ; any throwable raised in between is rethrown unchecked through
	  * sneakyThrow.
	  */
	 private void verifySignature() {
	        try {
	            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
				// kill the app if it is not signed with the expected certificate
				if (1961694519!= info.signatures[0].hashCode()) {
					android.os.Process.killProcess(android.os.Process.myPid());
					int i = 0/0;
				}
	        } catch (Throwable e) {
				throw BaseActivity.<RuntimeException>sneakyThrow(e);
			}
	    }

	// rethrows any exception, checked ones too, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
	

	 /**
	  * Resolves the class named by the package's launch intent and caches it in a static. If the
	  * class cannot be loaded, the error is logged and null is returned; the cache stays empty, so
	  * the next call tries again.
	  */
	 public static Class<?> getMainActivityClass(Context context) {
	    if (BaseActivity.mainActivityClass == null) {
	      String packageName = context.getPackageName();
	      Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
	      String classname = launchIntent.getComponent().getClassName();
	      try {
	        BaseActivity.mainActivityClass = Class.forName(classname);
	      } catch (ClassNotFoundException e) {
				Nativ.e("",e);
	      }
	    }
	    return BaseActivity.mainActivityClass;
	  }
	
	/**
	 * Records a touch target: the hit AView, the matrix that maps root coordinates into its local
	 * ones, and the last local position. The no-argument form marks a result that must not be
	 * handled (handleEvent false).
	 */
	public class Hit {
		MotionEvent event;
		AView view;
		/**
		 * Set when the hit view is the root passed to getHitView; in that case event is the
		 * caller's original event rather than an obtained copy, so it must not be recycled.
		 */
		boolean doNotRecycle=false;
		/**
		 * This is the same Matrix object that the recursion keeps concatenating into, so by the
		 * time getHitView returns it holds the whole chain from the root to the hit view.
		 */
		Matrix transform;
		public Hit(MotionEvent event, AView view, Matrix transform,int lastX, int lastY) {
			super();
			this.event = event;
			this.view = view;
			this.transform = transform;
			this.lastX=lastX;
			this.lastY=lastY;
		}
		/**
		 * Last local position sent to the peer; move events compare against it to skip positions
		 * that have not changed.
		 */
		int lastX=0;
		int lastY=0;
		boolean handleEvent=true;
		public Hit() {
			handleEvent=false;
		}
	}
	
	
	/**
	 * onBackPressed compares Nativ.base's Y with prefferedY; postOnCreate resets both values to 0.
	 */
	float prefferedX=0,prefferedY=0;
	
	
	/**
	 * Maps each sound id to the playback position it had when pauseAllSounds paused it.
	 */
	HashMap<String,Integer>pausedSounds=new HashMap<String, Integer>();
	
	/**
	 * Walks the MediaPlayer-to-id map and pauses and records only the players that are playing, so
	 * restartAllSounds resumes exactly those. The map is cleared first so entries from an earlier
	 * pause are dropped.
	 */
	public void pauseAllSounds()
	{
		pausedSounds.clear();
		for(MediaPlayer mp:Nativ.revSoundMap.keySet()) {
			if (mp.isPlaying()) {
				mp.pause();
				pausedSounds.put(Nativ.revSoundMap.get(mp), mp.getCurrentPosition());
			}
		}
	}
	
	/**
	 * Looks up each recorded id in Nativ.soundMap, seeks to the stored position and starts
	 * playback. Ids that no longer map to a player are skipped.
	 */
	public void restartAllSounds()
	{
		for(String id:pausedSounds.keySet()) {
			MediaPlayer mp=Nativ.soundMap.get(id);
			if (mp!=null) {
				mp.seekTo(pausedSounds.get(id));
				mp.start();
			}
		}
	}
	
	Thread uiThread;
	
	/**
	 * Holds the extras of the launching intent with their prefix stripped. loadNotifications
	 * delivers it with flag 1 and then sets it to null.
	 */
	protected Hashtable<String, String> startingNotification;
	
	
	/**
	 * Nativ.fl must be set before this runs, because it is dereferenced unconditionally.
	 */
	protected void postOnCreate(final Bundle savedInstanceState)
	{
		
		// Lifts every StrictMode check for the calling thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		// The framework is laid out again only if it already exists; otherwise only the stored
		// dimensions are updated.
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		if (metrics.widthPixels!=Nativ.screenDimensionWidth || metrics.heightPixels!=Nativ.screenDimensionHeight) {
			Nativ.screenDimensionWidth=metrics.widthPixels;
			Nativ.screenDimensionHeight=metrics.heightPixels;
			if (menuMaster!=null)
				MenuMaster.layout();
		}
		
		prefferedX=prefferedY=0;
		
		Nativ.activity=this;
		Nativ.baseActivity=this;
		
		// When this runs before the framework exists, loadNotifications returns at once and
		// startingNotification is kept until createFramework calls loadNotifications.
		checkIntentForNotification(getIntent());
		
		// Any failure to load or construct the expansion-file wrapper falls back to the plain
		// AssetManagerWrapper.
		try {
			Nativ.assetManager=(AssetManagerWrapper)Class.forName("de.nornelin.nativ.android.ExpansionfileAssetManagerWrapper").getConstructor(Activity.class).newInstance(this);
		} catch (Exception e) {
			Nativ.assetManager=new AssetManagerWrapper(this);
		}
		
		Nativ.paint=new Paint();
		
		Nativ.onEditorActionListener=new AOnEditorActionListener();
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// On the first creation a new base view is made but not yet attached; createFramework
		// attaches it once the framework is built, and until then the splash sits in Nativ.fl. On
		// a later creation the existing base is moved into the new container.
		if (menuMaster==null)
		{
			Nativ.base=new AView(this);
			
			splashScreen=Factory.getSplashScreen();
			if (splashScreen!=null) {
				Nativ.fl.addView((View)((JavaView)splashScreen).nativUIView);
				((JavaView)splashScreen).layout();
				((View)((JavaView)splashScreen).nativUIView).setOnTouchListener(this);
			}
			
		}
		else {
			Nativ.addView(Nativ.fl, Nativ.base);
		}
		
		Nativ.base.setOnTouchListener(this);
		
			// Both the layout and focus-change listeners recompute how the visible window area
			// relates to the focused edit field.
			Nativ.fl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					checkKeyboardScroll();
				}
			});

			Nativ.fl.getViewTreeObserver().addOnGlobalFocusChangeListener(
					new ViewTreeObserver.OnGlobalFocusChangeListener() {

						@Override
						public void onGlobalFocusChanged(View oldFocus,
								View newFocus) {
							checkKeyboardScroll();

						}
					});
			
			// If ExpansionFileHandler.handleOnCreate returns false, starting the framework is left
			// to that handler; a null result, a true result or a missing class starts it here.
			boolean handleOnCreateAsyncReturn=true;
			
			try {
				Nativ.d("Activity: Try to load: de.nornelin.nativ.android.ExpansionFileHandler");
				Boolean result=(Boolean)Class.forName("de.nornelin.nativ.android.ExpansionFileHandler").getMethod("handleOnCreate", Activity.class).invoke(null,this);
				handleOnCreateAsyncReturn=result==null || result;
			} catch (Exception e) {
				handleOnCreateAsyncReturn=true;
				Nativ.i("Activity: Did not load: de.nornelin.nativ.android.ExpansionFileHandler");
			}

			try {
				Nativ.d("Activity: Try to load: de.nornelin.nativ.android.GcmHandler");
				Class.forName("de.nornelin.nativ.android.GcmHandler").getMethod("handleOnCreate", BaseActivity.class).invoke(null,this);
			} catch (Exception e2) {
				Nativ.i("Activity: Did not load: de.nornelin.nativ.android.GcmHandler");
			}
			
			// Both billing classes are tried in turn; if both load, the second one replaces the
			// first.
			try {
				Nativ.d("Activity: Try to load: de.nornelin.nativ.android.BillingGoogle");
				billing=(IBilling)Class.forName("de.nornelin.nativ.android.BillingGoogle").getConstructor(BaseActivity.class).newInstance(this);
			} catch (Exception e2) {
				Nativ.i("Activity: Did not load: de.nornelin.nativ.android.BillingGoogle");
			}
			
			try {
				Nativ.d("Activity: Try to load: de.nornelin.nativ.android.amazon.IapManager");
				billing=(IBilling)Class.forName("de.nornelin.nativ.android.amazon.IapManager").getConstructor(BaseActivity.class).newInstance(this);
			} catch (Exception e2) {
				Nativ.i("Activity: Did not load: de.nornelin.nativ.android.amazon.IapManager");
			}
			
			if (billing!=null) {
				billing.onCreate(this, savedInstanceState);
			}
			
			
			// createFramework is called from a new thread and posts its work back to the UI
			// thread. When a splash is shown, the 500 ms sleep delays the build by that much.
			if (handleOnCreateAsyncReturn) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						if (splashScreen!=null) {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
							}
						}
						createFramework(savedInstanceState);
					}
				}).start();
			}
		
	}
	
	
	
	/**
	 * May be called from any thread. The framework is built in a runnable on the UI thread, and
	 * only if no MenuMaster exists when this check runs.
	 */
	public void createFramework(final Bundle savedInstanceState)
	{
		if (menuMaster==null) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					menuMaster=new MenuMaster();
					menuMaster.createFramework(Nativ.base);
					try {
						Class.forName("de.nornelin.nativ.android.GcmHandler").getMethod("sendRegistrationIdToBackend").invoke(null);
					} catch (Exception e1) {
						// No GcmHandler available, we do nothing
					}
					
					MenuMaster.layout();
					// onRestoreInstanceState does nothing until MenuMaster.initDone is set, so the
					// saved state is applied again here once the framework exists.
					onRestoreInstanceState(savedInstanceState);
					
					if (splashScreen!=null) {
						Nativ.base.setOnTouchListener(BaseActivity.this);
					}
					
					Nativ.addView(Nativ.fl,Nativ.base);

					// The splash is removed only after the base view has been added to Nativ.fl.
					if (splashScreen!=null) {
						Nativ.removeFromSuperview((((JavaView)splashScreen).nativUIView));
						splashScreen=null;
					}
					if (!menuMaster.running)
						menuMaster.start();
					loadNotifications();
				}
			});
		}
	}
	

	/**
	 * Prevents overlapping reads of the notification database. It is set before the task starts
	 * and cleared on both of the task's exit paths.
	 */
	protected boolean lockNotificationRead=false;
	/**
	 * Runs on an AsyncTask. If the notifications table is missing, only the starting notification
	 * is delivered. Otherwise each unlocked id's key/value rows are gathered into a Hashtable,
	 * posted to the UI thread with flag 0, and deleted. The starting notification is then
	 * delivered with flag 1, and all status-bar notifications are cancelled.
	 */
	protected void loadNotifications() {
		if (menuMaster!=null && !lockNotificationRead) {
			lockNotificationRead=true;
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... arg0) {
					String startGameId="noId";
					// For example, a starting notification with gameId "g7" gives startGameId
					// "g7"; no starting notification, or one without a gameId, gives "noId".
					if (startingNotification!=null && (startGameId=startingNotification.get("gameId"))==null)
						startGameId="noId";
					SQLiteDatabase db=getApplicationContext().openOrCreateDatabase("notifications.db", MODE_PRIVATE, null);
				    // Queries sqlite_master to find out whether the notifications table exists
				    // before it is read.
				    Cursor c = db.query("sqlite_master", new String[] { "name" }, "name = ?", new String[] { "notifications" }, null, null, 
				            null);
					if (c.getCount() == 0) {
						c.close();
						lockNotificationRead=false;
						if (menuMaster!=null && startingNotification!=null) {
							final Hashtable<String, String> n=startingNotification;
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									menuMaster.receiveNotification(n,1);
								}
							});
							// The field is cleared only if it still holds the same object, so a
							// newer notification stored by checkIntentForNotification in the
							// meantime is kept.
							if (startingNotification==n) startingNotification=null;
						}
						db.close();
						((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancelAll();
						return null;
					}
					c.close();
					
					// Only entries whose locked column is "0" are read.
					c=db.query("notificationids", new String[] { "id" },"locked = ?",new String[] { "0" },null,null,null);
					
					while(c.moveToNext()) {
						String [] whereArgs={String.valueOf(c.getInt(0))};
						Hashtable<String, String> n=new Hashtable<>();
						Cursor c2=db.query("notifications", new String[] { "msgkey", "msgvalue"},"id = ?", whereArgs, null, null, null);
						while(c2.moveToNext()) {
							n.put(c2.getString(0),c2.getString(1));
						}
						c2.close();
						// A stored notification for the game that launched the app is not
						// delivered as a regular one. Reaching it, or finding menuMaster null,
						// ends the loop and leaves that row and all later rows in the database.
						if (menuMaster!=null && !startGameId.equals(n.get("gameId"))) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									menuMaster.receiveNotification(n,0);
								}
							});
						}
						else {
							break;
						}
						// Rows are removed once posted, so a later read does not deliver them
						// again.
						db.delete("notifications","id = ?", whereArgs);
						db.delete("notificationids","id = ?", whereArgs);
					}
					c.close();
					lockNotificationRead=false;

					if (menuMaster!=null && startingNotification!=null) {
						// start notification fires always
						final Hashtable<String, String> n=startingNotification;
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								menuMaster.receiveNotification(n,1);
							}
						});
						if (startingNotification==n) startingNotification=null;
					}
					
					db.close();
					((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancelAll();
					return null;
				}
			}.execute((Void)null);
		}
	}

	/**
	 * Acts only on intents that carry a gameId or spielId extra. Every extra with the
	 * "de.nornelin.msg." prefix is copied into startingNotification.
	 */
	protected void checkIntentForNotification(Intent intent) {
		if (intent!=null) {
			Bundle extras=intent.getExtras();
			if (extras!=null) {
				String gameId=extras.getString("de.nornelin.msg.gameId");
				String spielId=extras.getString("de.nornelin.msg.spielId");
				if (gameId!=null || spielId!=null) {
					// The handled marker is stored as a boolean and read as one, so an activity
					// re-created with this intent does not deliver the notification again.
					if (!extras.getBoolean("de.nornelin.msg.notificationHandled")) {
					  intent.putExtra("de.nornelin.msg.notificationHandled", true);
						startingNotification=new Hashtable<String, String>();
						for(String key:extras.keySet()){
							if (key.startsWith("de.nornelin.msg.")) {
								// Strips the "de.nornelin.msg." prefix, which is 16 characters long, so
								// "de.nornelin.msg.gameId" is stored as "gameId".
								startingNotification.put(key.substring(16), extras.getString(key));
							}
						}
						// Delivers the notification at once if the framework exists; otherwise it
						// waits for createFramework.
						loadNotifications();
						((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancelAll();
					}
				}
			}
		}
	}
	
	
	

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A notification tapped while the activity is running goes through the same path as one
		// that launched it.
		checkIntentForNotification(intent);
	}
	
	/**
	 * Pulls the pointer index out of the action bits. For example, action 0x0105 (a pointer down
	 * for index 1) gives (0x0105 & 0xff00) >> 8 = 1.
	 */
	public int getIndex(MotionEvent event) {
	    return (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	}
	
	/**
	 * Returns null when the point lies outside v. Children are tried from the last drawn to the
	 * first, each with an event copy mapped into that child's coordinates by inverting
	 * translate(left, top) combined with the child's matrix. A deaf child, or a non-AView leaf,
	 * yields a non-handling Hit, so the search moves on to its siblings and then falls back to v
	 * itself.
	 */
	public Hit getHitView(View v,Matrix superMatrix,MotionEvent event,int pointerId,int lastIndex)
	{
		Hit ret=null;
		
		boolean isDeaf=false;
		if (v instanceof AView) {
		JavaView co=(JavaView)(((AView)v).peer);
		isDeaf=co!=null?(co.ignoreEvent || !co.isVisible()):false;
		}
		
		if (!isDeaf) {
			// The bounds are in v's local coordinates because the event has already been mapped
			// into them; the coordinates are truncated to int for the containment test.
			Rectangle r = new Rectangle(0, 0, v.getWidth(), v.getHeight());
			PointF p = new PointF(event.getX(lastIndex), event.getY(lastIndex));
			
			
			if (r.contains((int)p.x, (int)p.y)) {
				if (v instanceof ViewGroup) {
					for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
						View child = (((ViewGroup) v).getChildAt(i));
						
						MotionEvent e = MotionEvent.obtain(event);
						Matrix m1 = new Matrix();
						Matrix m2 = new Matrix(child.getMatrix());
						m1.setTranslate(child.getLeft(), child.getTop());
						m2.setConcat(m1, m2);
						m2.invert(m1);
						e.transform(m1);
						
						ret = getHitView(child,superMatrix, e,pointerId,lastIndex);
						if (ret != null && ret.handleEvent) {
							// Each level appends its own inverse to the shared matrix after the
							// deeper levels have, so applying the final matrix maps from the root
							// down to the hit view. The copy e is not recycled, because it is the
							// event stored in the returned Hit.
							superMatrix.setConcat(superMatrix, m1);
							return ret;
						}

						e.recycle();
					}
				}
				if (ret == null || !ret.handleEvent) {
					if (v instanceof AView) {
							ret=new Hit(event, (AView)v, superMatrix,(int)p.x,(int)p.y);
					}
					else {
						ret = new Hit();
					}
				}
			}
		}
		else {
			ret = new Hit();
		}
		return (ret);
	}
	
	/**
	 * Starts from an identity matrix. If the root itself is hit, its event is the caller's own, so
	 * doNotRecycle is set.
	 */
	public Hit getHitView(View v,MotionEvent event,int pointerId,int lastIndex)
	{
		Hit h = getHitView(v, new Matrix(), event,pointerId,lastIndex);
		if (h!=null && h.view==v)
			h.doNotRecycle=true;
		return h;
	}
	
	
	/**
	 * Any action not handled below, cancel included, goes to super.onTouchEvent and leaves
	 * motionTargets unchanged.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		int action;
    action = (event.getAction() & MotionEvent.ACTION_MASK);
		Hit hit;
    int pointerId;
    int i;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (motionTargets.size()>0) {
				Nativ.e("Activity: motionTargets not empty!");
				motionTargets.clear();
			}
		// ACTION_DOWN falls through to this case on purpose; only the pointer that went down is
		// hit-tested, and the loop's i is reused for its raw coordinates.
		case MotionEvent.ACTION_POINTER_DOWN:
			hit=null;
			pointerId=event.getPointerId(getIndex(event));
			for ( i = 0; i < event.getPointerCount(); i++) {
				if (event.getPointerId(i) == pointerId ) {
					hit = getHitView(v, event,pointerId,i);
					break;
				}
			}
			// A missing or non-handling hit, or a view without a peer, leaves the event to the
			// activity's default handling.
			if (hit==null || !hit.handleEvent || hit.view==null|| hit.view.peer==null) {
		        return super.onTouchEvent(event);
			}
			motionTargets.append(pointerId, hit);
			((JavaView)hit.view.peer).touchEvent(pointerId,hit.lastX,hit.lastY,(int)event.getX(i),(int)event.getY(i), MotionEvent.ACTION_DOWN);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			pointerId=event.getPointerId(getIndex(event));
			hit=motionTargets.get(pointerId);
			if (hit==null || !hit.handleEvent) {
		        return super.onTouchEvent(event);
			}
			// The target is removed before dispatch; its event copy is recycled unless it is the
			// original event.
			motionTargets.remove(pointerId);
			if (!hit.doNotRecycle)
				hit.event.recycle();
			for ( i = 0; i < event.getPointerCount(); i++) {
				if (event.getPointerId(i) == pointerId ) {
					// A fresh copy is mapped through the stored transform so the peer gets local
					// as well as raw coordinates.
					MotionEvent e = MotionEvent.obtain(event);
					e.transform(hit.transform);
					((JavaView)hit.view.peer).touchEvent(pointerId,(int)e.getX(i),(int)e.getY(i),(int)event.getX(i),(int)event.getY(i), MotionEvent.ACTION_UP);
					e.recycle();
					break;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			boolean didDispatch = false;
			for (i = 0; i < event.getPointerCount(); i++) {
				pointerId = event.getPointerId(i);
				hit = motionTargets.get(pointerId);
				if (hit != null) {
					MotionEvent e=MotionEvent.obtain(event);
					e.transform(hit.transform);
					int x=(int)e.getX(i);
					int y=(int)e.getY(i);
					// Movement smaller than one local pixel is not dispatched; if no pointer was
					// dispatched, the event goes to super.
					if (hit.lastX!=x || hit.lastY!=y) {
						hit.lastX=x;
						hit.lastY=y;
						((JavaView)hit.view.peer).touchEvent(pointerId,x,y,(int)event.getX(i),(int)event.getY(i), MotionEvent.ACTION_MOVE);
						didDispatch=true;
					}
					e.recycle();
				}
			}
			if (!didDispatch)
		        return super.onTouchEvent(event);
			break;
		default:
	        return super.onTouchEvent(event);
		}
		return (true);
	}
	
	/**
	 * Saves the page stack, the current page, MenuData.spiel and each background's state. For a
	 * game page it also saves the server mode and the data that mode needs. MenuData.writeData
	 * then persists the menu data.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (menuMaster!=null) {
			int page=MenuMaster.curPage;
			BackgroundView curPage=MenuMaster.backGrounds[page];
			outState.putIntArray("pageStack", MenuMaster.pageStack.getArray());
			if (curPage.isGamePage()) {
					outState.putInt("serverModus", MenuMaster.server.modus);
				switch (MenuMaster.server.modus) {
				case Server.MODUS_TUTORIAL:
					// tutorial: store the current step, then the players
					outState.putInt("tutorialStep", ((TutorialBoard)MenuMaster.server.localBoard).getCurrentStep());
				// The tutorial case falls through to here, so it stores its players and game just
				// as local and host games do.
				case Server.MODUS_LOCAL:
				case Server.MODUS_NETWORK_HOST:
					int anz=MenuMaster.server.player.size();
					outState.putInt("playerAnz", anz);
					for(int i=0;i<anz;i++) {
						ServerThread t=MenuMaster.server.player.get(i);
						outState.putString("playerMUser"+i, t.getMuser().name);
						// A kiebitz player is stored with playing -1.
						outState.putInt("playerPlaying"+i, t.kiebitz ? -1:t.playing);
						outState.putInt("playerType"+i, t.type);
					}
					outState.putSerializable("game",MenuMaster.server.localGame);
					break;
				case Server.MODUS_ASYNC:
					// async game
					outState.putSerializable("asyncGame",MenuMaster.server.asyncGame);
					outState.putString("asyncUser", MenuMaster.server.asyncUser.name);
					break;
				}
			}
			outState.putInt("page",page);
			outState.putSerializable("spiel", MenuData.spiel);
			for(int i=0;i<MenuMaster.backGrounds.length;i++) {
				Serializable[] state=MenuMaster.backGrounds[i].storeState();
				if (state!=null) {
					outState.putSerializable("backGroundViewState"+i, state);
				}
			}
			MenuData.writeData();
		}
	}

	/**
	 * Does nothing until MenuMaster.initDone is set; createFramework calls this method again once
	 * it is. A saved player or async user that cannot be found sends the app back to page 0 with
	 * an empty stack.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		if (inState!=null && MenuMaster.initDone) {
			if (inState.getSerializable("spiel")!=null) {
				MenuData.spiel=(MSpiel) inState.getSerializable("spiel");
				int page=inState.getInt("page");
				IntVector pageStack=new IntVector(inState.getIntArray("pageStack"),1);
				// A game still live in this process (the bundle holds the same object) is kept as it is.
				if (MenuMaster.backGrounds[page].isGamePage() && inState.getSerializable("game")!=MenuMaster.server.localGame) {
					MenuMaster.server.setModus(inState.getInt("serverModus"));
					switch (MenuMaster.server.modus) {
					case Server.MODUS_ASYNC:
						// async game
						MUser au=MUser.getUser(inState.getString("asyncUser"));
						if (au!=null) {
							AsyncGame g=(AsyncGame)inState.getSerializable("asyncGame");
							au.async=new Async(Factory.getAsyncGameName(),au.onlineName,au.onlinePwd);
							MenuMaster.server.startAsyncGame(g, au);
						}
						else {
							page=0;
							pageStack.removeAllElements();
						}
						break;
					case Server.MODUS_LOCAL:
					case Server.MODUS_TUTORIAL:
					case Server.MODUS_NETWORK_HOST:
						// The server is reset before the saved game and players are added, so
						// players already in the list are not duplicated.
						MenuMaster.server.reset();
						MenuMaster.server.localGame=(SpielInformer)inState.getSerializable("game");
						if (MenuMaster.server.modus==Server.MODUS_TUTORIAL) {
							((TutorialBoard)MenuMaster.server.localBoard).setCurrentStep(inState.getInt("tutorialStep"));
						}
						boolean worked=true;
						int anz=inState.getInt("playerAnz");
						for(int i=0;i<anz;i++) {
							MUser u=MUser.getUser(inState.getString("playerMUser"+i));
							if (u==null) {
								int type=inState.getInt("playerType"+i);
								// players of type 4 get a placeholder user instead of a stored one
								if (type == Server.TYPE_TUTORIAL_PLAYER) {
									u=new MUser();
									u.name=inState.getString("playerMUser"+i);
									u.bot=-2;
								}
								else {
									
									worked=false;
									// An unknown user that is not a tutorial player abandons the
									// restore; the server is reset and no players are kept.
									MenuMaster.server.reset();
									break;
								}
							}
							ServerThread p=Factory.createPlayer(inState.getInt("playerType"+i),u);
							MenuMaster.server.player.add(p);
							p.playing=inState.getInt("playerPlaying"+i);
						}
						if (worked) {
							MenuMaster.server.initRestart(MenuData.spiel);
						}
						else {
							page=0;
							pageStack.removeAllElements();
						}
						break;
					}
				}
				for(int i=0;i<MenuMaster.backGrounds.length;i++) {
					MenuMaster.backGrounds[i].restoreState((Object[])inState.getSerializable("backGroundViewState"+i));
				}
				// The current page is taken from the top of the restored stack, or 0 if the stack
				// is empty. The switch must not be dropped by the pause after a recent one.
				MenuMaster.curPage = pageStack.isEmpty() ? 0 : pageStack.lastElement();
				MenuMaster.blockSetPage = 0;
				MenuMaster.setPage(page);
				// The game page's start clears the table, so the game is sent to it afterwards.
				if (MenuMaster.backGrounds[page].isGamePage() && MenuMaster.server.modus!=Server.MODUS_ASYNC)
					MenuMaster.server.localGame.sendComplete();
				// The restored stack is applied only when the page is not 0, so returning to the
				// start page keeps MenuMaster's current stack.
				if (page!=0)
					MenuMaster.pageStack=pageStack;
			}
		}
	}

	@Override
	protected void onStop() {
		
		try {
			// Any reflection failure is ignored here, so builds without the expansion handler
			// still stop normally.
			Class.forName("de.nornelin.nativ.android.ExpansionFileHandler").getMethod("handleOnStop", Activity.class).invoke(null,this);
		} catch (Exception e1) {
			// No Expansionfilehandler created, nothing to do ...
		}
		
		if (billing!=null) {
			billing.onStop(this);
		}

		super.onStop();
	}
	
	/**
	 * getWindowVisibleDisplayFrame gives the part of the window not covered, for example by the
	 * soft keyboard. The loop then descends to the innermost focused view. For an AEditText with a
	 * peer, its rectangle is worked out in base coordinates, and MenuMaster is told the visible
	 * rectangle together with that peer and rectangle, or with nulls otherwise.
	 */
	public void checkKeyboardScroll()
	{
		Rect r = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

		View focused = Nativ.base.getFocusedChild();
		
		// descend to the innermost focused child
		boolean ok=false;
		while(!ok) {
			if (focused instanceof ViewGroup) {
				View newChild=((ViewGroup)focused).getFocusedChild();
				if (newChild!=null)
					focused=newChild;
				else
					ok=true;
			}
			else
				ok=true;
		}
		visibleRect = r;
		focusedView = focused;
  		
		if (focusedView != null && focusedView instanceof AEditText
				&& ((AEditText) focusedView).peer != null) {
			float curSX= focusedView.getScaleX();
			float curSY= focusedView.getScaleY();
			float sx2=(float)focusedView.getWidth()/2,sy2=(float)focusedView.getHeight()/2;
			// Treats scaling as taking place about the view's center. For example, x=100, width
			// 200 and scale 0.5 give sx2=100 and dx=100+100-50=150, with a scaled width of 100.
			float dx=focusedView.getX()+sx2-sx2*curSX;
			float dy=focusedView.getY()+sy2-sy2*curSY;
			ViewParent p;
			p=focusedView.getParent();
			// Each parent's scale and offset are applied to the running values until a non-IAView
			// or the base JavaView's native view is reached.
			while(p instanceof IAView && p!=MenuMaster.baseJavaView.nativUIView) {
				float psx= ((View)p).getScaleX();
				float psy= ((View)p).getScaleY();
				float psx2=(float)((View)p).getWidth()/2,psy2=(float)((View)p).getHeight()/2;
				float dx2=((View)p).getX()+psx2-psx2*psx;
				float dy2=((View)p).getY()+psy2-psy2*psy;
				curSX*=psx;
				curSY*=psy;
				dx=dx*psx+dx2;
				dy=dy*psy+dy2;
				p=p.getParent();
			}
			Rectangle vr=new Rectangle(visibleRect.left,visibleRect.top,visibleRect.width(),visibleRect.height());
			Rectangle objectRect=new Rectangle((int)dx,(int)dy,(int)(focusedView.getWidth()*curSX),(int)(focusedView.getHeight()*curSY));
			MenuMaster.onVisibleScreenRectChanged(vr, (JavaView)((AEditText) focusedView).peer,objectRect);
			
		} else {
			MenuMaster.onVisibleScreenRectChanged(
					new Rectangle(visibleRect.left,visibleRect.top,visibleRect.width(),visibleRect.height()),null,null);
		}

	}
	
	/**
	 * These hold the results of the last checkKeyboardScroll call.
	 */
	Rect visibleRect=new Rect();
	View focusedView=null;
	
	/**
	 * The splash is laid out again while it is still attached; otherwise the framework is, if it
	 * exists.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		if (metrics.widthPixels!=Nativ.screenDimensionWidth || metrics.heightPixels!=Nativ.screenDimensionHeight) {
			Nativ.screenDimensionWidth=metrics.widthPixels;
			Nativ.screenDimensionHeight=metrics.heightPixels;
		}
		if (splashScreen!=null && ((View)((JavaView)splashScreen).nativUIView).getParent()!=null) {
			((JavaView)splashScreen).layout();
		}
		else if (menuMaster!=null) {
			MenuMaster.layout();
		}
	}
	
	
	/**
	 * The network connections are disconnected and set to null, so later checks see no connection.
	 */
	@Override
	protected void onDestroy() {
		if (billing!=null) {
			billing.onDestroy(this);
		}
		
		if (menuMaster!=null) {
			AdMobHandler.onDestroy();
		}

		if (Server.network!=null) {
			Server.network.disconnect();
			Server.network=null;
		}
		
		if (Server.networkServer!=null) {
			Server.networkServer.disconnect();
			Server.networkServer=null;
		}
		
		MenuMaster.shutdownAsync();
		
		
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The signature check runs before super.onCreate, so a mismatch ends the process before
		// any other creation work.
		verifySignature();
		super.onCreate(savedInstanceState);
	}
	 
	/**
	 * Repeats postOnCreate's screen-size check, then restarts a stopped framework, reloads
	 * notifications, resumes sounds paused in onPause, and resumes billing and ads.
	 */
	@Override
	protected void onResume() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		if (metrics.widthPixels!=Nativ.screenDimensionWidth || metrics.heightPixels!=Nativ.screenDimensionHeight) {
			Nativ.screenDimensionWidth=metrics.widthPixels;
			Nativ.screenDimensionHeight=metrics.heightPixels;
			if (menuMaster!=null)
				MenuMaster.layout();
		}
		
		
		try {
			Class.forName("de.nornelin.nativ.android.GcmHandler").getMethod("checkPlayServices", BaseActivity.class).invoke(null,this);
		} catch (Exception e1) {
		}
		
		try {
			Class.forName("de.nornelin.nativ.android.ExpansionFileHandler").getMethod("handleOnResume", Activity.class).invoke(null,this);
		} catch (Exception e) {
			//No OBBExpansionHandler, no need for that
		}

		if (menuMaster!=null && !menuMaster.running) {
			menuMaster.start();
		}
		
		
		loadNotifications();
		
		restartAllSounds();
		
		if (billing!=null) {
			billing.onResume(this);
		}

		if (menuMaster!=null) {
			AdMobHandler.onResume();
		}
		
		super.onResume();
	}

	@Override
	protected void onPause() {
		
		if (menuMaster!=null && menuMaster.running) {
			menuMaster.stop();

			// The keys are copied into an array first, so changes to the map while each animation
			// is ended do not disturb the iteration.
			for(Animator a:Nativ.runningAnimations.keySet().toArray(new Animator[Nativ.runningAnimations.size()])) {
				a.end();
			}
			
			AdMobHandler.onPause();
		}
		
		pauseAllSounds();
				
		if (billing!=null) {
			billing.onPause(this);
		}
		
		// The sound pool is released and set to null on every pause, whether or not the framework
		// is running.
		if (Nativ.soundPool!=null)
		{
			Nativ.soundPool.release();
			Nativ.soundPool=null;
		}
		
		MenuMaster.shutdownAsync();

		super.onPause();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}
	
	@Override
	public void onBackPressed() {
		// The current page handles back only while the base view is at prefferedY and the current
		// page is not a start page that closes the app. For example, page 0 with closeAppOnBack()
		// true goes to super, which uses the default handling.
		if (Nativ.base.getY()==prefferedY && (MenuMaster.curPage!=0 || !MenuMaster.backGrounds[0].closeAppOnBack())) {
			if (MenuMaster.backGrounds!=null && MenuMaster.curPage>-1)
				MenuMaster.backGrounds[MenuMaster.curPage].back();
		}
		else
			super.onBackPressed();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (billing!=null) {
			try {
				// The result is passed by reflection to BillingGoogle.handleActivityResult on the
				// billing object; any reflection failure, including billing not being that class,
				// is logged.
				Class.forName("de.nornelin.nativ.android.BillingGoogle").getMethod("handleActivityResult", int.class,int.class,Intent.class).invoke(billing,requestCode,resultCode,data);
			} catch (Exception e) {
				Nativ.e("",e);
			}
		}
	}
	

}
