package de.daltatra.schatzjaeger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import de.nornelin.game.SchatzjaegerBoard;
import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.menu.DialogView;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.OnlinePage;
import de.nornelin.menu.SJConfig;
import de.nornelin.menu.StartPage;
import de.nornelin.menu.sub.OnlineA;
import de.nornelin.menu.sub.OnlineB;
import de.nornelin.menu.sub.OnlineC;
import de.nornelin.menu.sub.OnlineD;
import de.nornelin.server.Async;
import de.nornelin.server.BSWWeb;
import de.nornelin.server.Data;
import de.nornelin.server.elements.RunningGameElement;
import de.nornelin.standin.GameServer;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The online job against the stand-in server: Anna through the app's menus, Bob through the client classes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineTest {
	static View root;
	/**
	 * This is set only by the callback of Bob's client below.
	 */
	static JSONObject bobJoined;

	/**
	 * It waits at most 300 × 50 ms = 15 s and asserts afterwards.
	 */
	static void until(BooleanSupplier c) {
		for (int i = 0; i < 300 && !c.getAsBoolean(); i++)
			Start.pump(50);
		assertTrue(c.getAsBoolean());
	}

	static DialogView dialog() {
		return (DialogView) MenuMaster.modalDialog;
	}

	static int dialogId() {
		// -1 means no dialog is open.
		return MenuMaster.modalDialog == null ? -1 : dialog().getId();
	}

	/** Types into the open dialog's text field with this hint. */
	static void type(View v, String hint, String text) {
		// The hint is a text key, resolved through MenuMaster.getText. The walk covers the whole
		// tree, so every field with that hint gets the text.
		if (v instanceof EditText && MenuMaster.getText(hint).equals(String.valueOf(((EditText) v).getHint())))
			((EditText) v).setText(text);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			type(((ViewGroup) v).getChildAt(i), hint, text);
	}

	static void login(String name, String pwd) {
		type(root, "Dialog_5_nick", name);
		type(root, "Dialog_5_pass", pwd);
		dialog().action(0);
	}

	/** Anna's seat in Bob's view of the game: 0 keep, 1 bin, 2 done. */
	static int annasDraftStatus(Async bob, String game) {
		for (Data d : bob.examineGame(game))
			if (d.typ == 701)
				return ((int[]) d.v.elementAt(2))[0]; // after the leading element the client drops
		// -1 means Bob's view has no 701 entry.
		return -1;
	}

	/** Against a new stand-in with bob registered: Anna's first start, then Play, Online up to the login dialog. */
	static void toOnlineLogin() throws Exception {
		if (System.getProperty("serverUrl") == null) // read once when Async loads, so one stand-in serves the JVM
			System.setProperty("serverUrl", GameServer.start(0));
		root = Start.launch().getWindow().getDecorView();
		until(() -> MenuMaster.initDone && dialogId() == 2);
		// An empty answer is taken as bob being registered with pw2.
		assertEquals("", Async.isRegisteredUserOnline("bob", "pw2", 0));
		type(root, "Dialog_5_name", "Anna");
		dialog().action(0);
		// Each start page action waits until blockSetPage is 0 again.
		until(() -> MenuMaster.blockSetPage == 0);
		((StartPage) MenuMaster.backGrounds[0]).action(0);
		until(() -> MenuMaster.blockSetPage == 0);
		((StartPage) MenuMaster.backGrounds[1]).action(4);
		until(() -> dialogId() == 5);
	}

	@Test
	public void loginSearchMatchAndMove() throws Exception {
		toOnlineLogin();
		// A wrong password keeps the login dialog, id 5, open.
		login("bob", "wrong");
		assertEquals(5, dialogId());
		// 1 << 16 | 5 = 65541: dialog 5 in the low 16 bits, sub id 1 above them.
		MenuMaster.addModalDialog(1 << 16 | 5); // the login dialog again, with a sub id
		login("anna", "pw1");
		until(() -> MenuMaster.bswWeb.isLoggedIn());
		OnlinePage page = (OnlinePage) MenuMaster.backGrounds[4];
		assertEquals("bob", page.players.getNameAt(0));

		SJConfig.get().onlineGameAnzSpieler = new int[] { 2, 2 };
		page.setSubmenu(2);
		((OnlineC) page.menus[2]).action(1);
		OnlineD searches = (OnlineD) page.menus[3];
		// Anna's new search shows up here, and its searchId is what Bob joins.
		until(() -> searches.getShowElement() != null);
		MUser b = new MUser();
		b.onlineName = "bob";
		b.onlinePwd = "pw2";
		BSWWeb bob = new BSWWeb(new ImageView("menu/ladekreis.png")) {
			public void copyAsyncSpielSucheDone(JSONObject jo) {
				bobJoined = jo;
			}
		};
		bob.login(b);
		bob.copyAsyncSpielSuche(searches.getShowElement().searchId);
		until(() -> {
			bob.rundo();
			// Polling needs rundo each time; both the login and the join answer must be in.
			return bob.isLoggedIn() && bobJoined != null;
		});
		bob.rundo();
		assertEquals("OK", bobJoined.getJSONObject("content").getString("status"));

		((OnlineA) page.menus[0]).action(3); // running games
		OnlineB running = (OnlineB) page.menus[1];
		JavaView rows = running.childs.get(1).childs.get(0);
		// The rows must be built, and the menu must take page switches again, before the list is
		// replaced.
		until(() -> !rows.childs.isEmpty() && MenuMaster.blockSetPage == 0);
		running.setElementList(Arrays.asList(new RunningGameElement(new JSONObject( // another game's entry first
				"{spieler:[carl,dora],spielId:'1',name:Othergame,createDate:0,lastMove:0,currentPlayer:0,rest:['1','1']}")),
				running.runningGames.get(0)), 0, 12);
		JavaView row = rows.childs.get(0);
		assertTrue(row.getY() + row.getHeight() <= rows.getHeight()); // within the scroll range
		((ActionReceiver) row).action(0); // tap on the game
		until(() -> MenuMaster.server.asyncGame != null && "bob".equals(MenuMaster.server.localBoard.spielerName[1])); // examined
		String game = MenuMaster.server.asyncGame.getGameId();
		SchatzjaegerBoard board = (SchatzjaegerBoard) MenuMaster.server.localBoard;
		board.sendAction(1, 99);
		until(() -> dialogId() == 7); // the referee refuses: keep a card beyond the pile
		dialog().action(0);
		// This is Bob's own client, separate from Anna's app.
		Async bobAsync = new Async("Schatzjaeger", "bob", "pw2");
		// 0 means Anna's seat still keeps before her move.
		assertEquals(0, annasDraftStatus(bobAsync, game));
		Jobs.tap(board, 650, 490); // a card near the pile's left end, shown enlarged over the arrow
		Jobs.tap(board, 567, 430); // the arrow's OK
		// 1 means the card Anna chose is binned.
		until(() -> annasDraftStatus(bobAsync, game) == 1);
	}
}
