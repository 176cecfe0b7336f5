package de.daltatra.schatzjaeger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import de.nornelin.gen.ImageView;
import de.nornelin.menu.DialogView;
import de.nornelin.menu.INotificationListener;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.SJConfig;
import de.nornelin.server.BSWWeb;
import de.nornelin.standin.GameServer;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A tapped notification's launch intent: Anna's your-turn notice for her game with Bob opens that game; a stored notice
 * goes to the menu on the main thread as well, and the screen made again with the same intent shows the notice no more.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationTest {
	/**
	 * This is static so the anonymous client can set it. It is cleared before each request so that
	 * an earlier answer is not taken.
	 */
	static JSONObject answer;

	/** One web API request of u through the app's client; its answer's content. */
	static JSONObject ask(String name, String pwd, Consumer<BSWWeb> request) throws Exception {
		MUser u = new MUser();
		u.onlineName = name;
		u.onlinePwd = pwd;
		answer = null;
		BSWWeb w = new BSWWeb(new ImageView("menu/ladekreis.png")) {
			public void createAsyncSpielSucheDone(JSONObject jo) {
				answer = jo;
			}

			public void copyAsyncSpielSucheDone(JSONObject jo) {
				answer = jo;
			}

			public void getActiveGamesDone(JSONObject jo) {
				answer = jo;
			}
		};
		w.login(u);
		request.accept(w);
		// rundo runs in every poll, until one of the callbacks above has set answer.
		Jobs.until(() -> {
			w.rundo();
			return answer != null;
		});
		return answer.getJSONObject("content");
	}

	@Test
	public void yourTurnNoticeOpensTheGame() throws Exception {
		System.setProperty("serverUrl", GameServer.start(0));
		Jobs.firstStart("Anna");
		MUser anna = MUser.user.get(SJConfig.get().activeId);
		anna.onlineName = "anna";
		anna.onlinePwd = "pw1";
		// Anna opens a search for a game with Bob and takes its id.
		String search = ask("anna", "pw1", w -> w.createAsyncSpielSuche("mitspieler.bob")).getJSONObject("data").getString("id");
		// Bob joins through that id.
		ask("bob", "pw2", w -> w.copyAsyncSpielSuche(search));
		// Their shared game is Anna's first active game.
		String game = ask("anna", "pw1", w -> w.getActiveGames(0, 10)).getJSONArray("data").getJSONObject(0).getString("spielId");

		Start.controller.pause().stop().destroy(); // Anna leaves the app, then taps the notification
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("notifications.db", 0, null);
		db.execSQL("CREATE TABLE notificationids (id INTEGER, locked INTEGER)");
		db.execSQL("CREATE TABLE notifications (id INTEGER, msgkey TEXT, msgvalue TEXT)");
		db.execSQL("INSERT INTO notificationids VALUES (1, 0)");
		// This notice is stored with id 1 and read at the next launch.
		db.execSQL("INSERT INTO notifications VALUES (1, 'spielId', '131')"); // a stored notice of another game
		db.close();
		// The menu's own listener is kept, and every call is passed on to it, so the wrapper only
		// records.
		INotificationListener menu = MenuMaster.getNotificationListener();
		List<String> delivered = new Vector<String>();
		MenuMaster.setNotificationListener(new INotificationListener() {
			public boolean onNewNotification(Hashtable<String, String> n, int mode) {
				// A delivery off the main thread is marked in the entry, so the list comparison
				// below fails on it.
				delivered.add(n.get("spielId") + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread"));
				return menu.onNewNotification(n, mode);
			}

			public void onNewNotificationId(String id) {
				menu.onNewNotificationId(id);
			}
		});
		// These are the extras of the tapped notification: spielId 130, type 1002 and the real
		// game id.
		System.setProperty("extras", "de.nornelin.msg.spielId=130;de.nornelin.msg.type=1002;de.nornelin.msg.gameId=" + game);
		Start.launch();
		Jobs.until(() -> MenuMaster.modalDialog instanceof DialogView && ((DialogView) MenuMaster.modalDialog).getId() == 12);
		((DialogView) MenuMaster.modalDialog).action(0); // To game
		Jobs.until(() -> MenuMaster.server.asyncGame != null && "bob".equals(MenuMaster.server.localBoard.spielerName[1]));
		assertEquals(game, MenuMaster.server.asyncGame.getGameId());
		// The stored notice 131 comes before the intent's 130, and both arrive on the main thread.
		assertEquals(Arrays.asList("131", "130"), delivered);

		Jobs.go(() -> MenuMaster.setPage(0), 0); // back on the start page the screen turns: the activity is made again
		// The new activity gets the same launch intent, extras included.
		Jobs.recreate();
		// This gives 3 s for any late delivery to show up.
		Jobs.pump(3000);
		// No third entry appears: the same intent after the re-creation is not delivered again.
		assertEquals(Arrays.asList("131", "130"), delivered);
		assertFalse(MenuMaster.modalDialog instanceof DialogView && ((DialogView) MenuMaster.modalDialog).getId() == 12);
	}
}
