package de.daltatra.schatzjaeger;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.android.BaseActivity;
import de.nornelin.standin.GameServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the program under Robolectric and follows a step file (-Dsteps=FILE), one step a line:
 * tap x y, drag x1 y1 x2 y2 [ms held before the lift], type text, back, restart, wait ms, shot name. Shots and the log go to target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	static final File OUT = new File("target/start");
	static ActivityController<SchatzjaegerActivity> controller;

	/**
	 * Builds and attaches the launcher; the start-up begins behind BaseActivity's signature check.
	 * The launch intent carries the extras of the system property extras (key=value;key=value).
	 */
	public static SchatzjaegerActivity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// Entries without = are skipped, and an empty property gives one such entry. Only the
		// first = splits, so a=b=c puts value b=c under key a.
		for (String e : System.getProperty("extras", "").split(";"))
			if (e.contains("="))
				intent.putExtra(e.substring(0, e.indexOf('=')), e.substring(e.indexOf('=') + 1));
		controller = Robolectric.buildActivity(SchatzjaegerActivity.class, intent);
		SchatzjaegerActivity a = controller.get();
		// null means the start has no saved state, unlike recreate().
		a.postOnCreate(null);
		controller.start().postCreate(null).resume().visible();
		return a;
	}

	/** The program's next start, as after its process ended: a new launcher and MenuMaster; the app's files stay. */
	static SchatzjaegerActivity restart() {
		controller.pause().stop().destroy();
		// Cleared so that launch builds a new MenuMaster instead of finding the old one.
		BaseActivity.menuMaster = null;
		return launch();
	}

	/** Runs the main looper in step with real time, so that MenuMaster's thread and the UI go on together. */
	public static void pump(long ms) {
		// Each step moves the looper's clock by 16 ms and sleeps 16 ms. The do-while runs one step
		// even for ms 0.
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			try {
				Thread.sleep(16);
			} catch (InterruptedException e) {
				// The throw clears the interrupt flag, and nothing sets it again.
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	static void touch(View root, int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// Down time equals event time, and the coordinates are window coordinates at the root.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		root.dispatchTouchEvent(e);
		e.recycle();
		// 60 ms is one game-loop tick, as in Jobs.tick.
		pump(60);
	}

	static void shot(View root, String name) throws Exception {
		// root must be laid out, since a width or height of 0 makes createBitmap throw.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream f = new FileOutputStream(new File(OUT, name + ".png"))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
	}

	@Test
	public void start() throws Exception {
		OUT.mkdirs();
		// Autoflush keeps the log complete up to a failing step.
		ShadowLog.stream = new PrintStream(new FileOutputStream(new File(OUT, "log.txt")), true);
		if (System.getProperty("standin") != null)
			System.setProperty("serverUrl", GameServer.start(0));
		SchatzjaegerActivity a = launch();
		View root = a.getWindow().getDecorView();
		// This waits at most 30 s and goes on even if the start page never comes.
		for (int i = 0; i < 300 && !(MenuMaster.initDone && MenuMaster.curPage == 0); i++)
			pump(100);
		pump(1000);
		String steps = System.getProperty("steps");
		if (steps == null || steps.isEmpty()) {
			shot(root, "start");
			return;
		}
		for (String line : Files.readAllLines(new File(steps).toPath())) {
			// Only the command is split off, so type and shot keep the rest with its spaces.
			String[] w = line.trim().split("\\s+", 2);
			String[] n = w.length > 1 ? w[1].split("\\s+") : new String[0];
			ShadowLog.stream.println("step: " + line);
			switch (w[0]) {
			case "tap":
				touch(root, MotionEvent.ACTION_DOWN, Integer.parseInt(n[0]), Integer.parseInt(n[1]));
				touch(root, MotionEvent.ACTION_UP, Integer.parseInt(n[0]), Integer.parseInt(n[1]));
				break;
			case "drag":
				int x1 = Integer.parseInt(n[0]), y1 = Integer.parseInt(n[1]), x2 = Integer.parseInt(n[2]), y2 = Integer.parseInt(n[3]);
				touch(root, MotionEvent.ACTION_DOWN, x1, y1);
				// Ten even steps: x1 100 and x2 200 give 110, 120, up to 200.
				for (int s = 1; s <= 10; s++)
					touch(root, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * s / 10, y1 + (y2 - y1) * s / 10);
				if (n.length > 4)
					pump(Long.parseLong(n[4]));
				touch(root, MotionEvent.ACTION_UP, x2, y2);
				break;
			case "type":
				((TextView)root.findFocus()).append(w[1]);
				pump(60);
				break;
			case "back":
				a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				pump(60);
				break;
			case "restart":
				// The new activity has a new decor view, so root is taken again.
				a = restart();
				root = a.getWindow().getDecorView();
				break;
			case "wait":
				pump(Long.parseLong(n[0]));
				break;
			case "shot":
				shot(root, w[1]);
				break;
			// Blank lines and unknown commands are skipped.
			default:
			}
		}
	}
}
