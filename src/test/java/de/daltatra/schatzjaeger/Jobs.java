package de.daltatra.schatzjaeger;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import de.nornelin.gen.JavaView;
import de.nornelin.menu.DialogView;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.android.AEditText;
import de.nornelin.nativ.android.BaseActivity;

import java.time.Duration;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Start's helpers for the menu job tests in other packages, plus taps on views and an activity re-creation. */
public class Jobs {
	public static View root() {
		// This depends on the current controller, so after recreate() it must be fetched again
		// rather than kept.
		return Start.controller.get().getWindow().getDecorView();
	}

	/** Launches and waits for the first start's profile dialog; a name of at least two letters is then saved. */
	public static void firstStart(String name) {
		Start.launch();
		until(() -> MenuMaster.initDone && MenuMaster.curPage == 0 && MenuMaster.modalDialog != null);
		// With null, the profile dialog stays open for the caller.
		if (name != null) {
			type(name);
			((DialogView) MenuMaster.modalDialog).action(0);
		}
	}

	/** Stops MenuMaster's thread once it runs; the test then makes the game-loop ticks itself with tick(). */
	public static void ownLoop() {
		// It waits at most 300 × 50 ms = 15 s for the thread to run.
		for (int i = 0; i < 300 && (BaseActivity.menuMaster == null || !BaseActivity.menuMaster.running); i++)
			Start.pump(50);
		BaseActivity.menuMaster.stop();
		// It gives the thread at most 2 s to leave its loop.
		for (int i = 0; i < 100 && BaseActivity.menuMaster.running; i++)
			Start.pump(20);
	}

	/** One game-loop tick as MenuMaster.run() makes it, with the UI clock moved on by its 60 ms. */
	public static void tick() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
		BaseActivity.menuMaster.runLike();
	}

	public static void pump(long ms) {
		Start.pump(ms);
	}

	/** Pumps until c holds (at most 30 s) and fails otherwise. */
	public static void until(BooleanSupplier c) {
		// 300 × 100 ms of real-time pumping gives the 30 s.
		for (int i = 0; i < 300 && !c.getAsBoolean(); i++)
			Start.pump(100);
		// The condition is checked once more, so one that became true during the last pump still
		// passes.
		if (!c.getAsBoolean())
			throw new AssertionError("condition not reached");
	}

	/** Waits until the menu takes page switches again, then switches with the given menu action. */
	public static void go(Runnable action, int page) {
		until(() -> MenuMaster.blockSetPage == 0);
		action.run();
		until(() -> MenuMaster.curPage == page);
	}

	/** Replaces the text of the open dialog's first text field, as a user types it. */
	public static void type(String text) {
		EditText e = find(root());
		e.setText(text);
		Start.pump(100);
	}

	static EditText find(View v) {
		// Only a field whose peer sits directly in the open dialog counts, so fields on the pages
		// behind it are passed over. The search is depth-first and the first match wins.
		if (v instanceof AEditText && ((JavaView) ((AEditText) v).peer).parentView == MenuMaster.modalDialog)
			return (EditText) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = find(((ViewGroup) v).getChildAt(i));
			if (e != null)
				return e;
		}
		return null;
	}

	/** Window position of point x,y of the view. */
	static float[] at(JavaView jv, int x, int y) {
		float[] p = { x, y };
		// The walk stops at the view root, which is not a View. Each level applies its own matrix
		// before adding its offset in its parent.
		for (View v = (View) jv.nativUIView; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			v.getMatrix().mapPoints(p);
			p[0] += v.getLeft();
			p[1] += v.getTop();
		}
		return p;
	}

	public static void tap(JavaView v, int x, int y) {
		drag(v, x, y, 0, 0);
	}

	/** Touches point x,y of the view and moves the finger by dx,dy on the screen before lifting it. */
	public static void drag(JavaView v, int x, int y, int dx, int dy) {
		Start.pump(100); // native views that the game thread has just added are attached on the UI thread
		float[] p = at(v, x, y);
		Start.touch(root(), MotionEvent.ACTION_DOWN, (int) p[0], (int) p[1]);
		// Five even steps with integer division: dx 100 moves by 20, 40, 60, 80, 100.
		for (int s = 1; s <= 5; s++)
			Start.touch(root(), MotionEvent.ACTION_MOVE, (int) p[0] + dx * s / 5, (int) p[1] + dy * s / 5);
		Start.touch(root(), MotionEvent.ACTION_UP, (int) p[0] + dx, (int) p[1] + dy);
	}

	/** The activity is destroyed with its saved state and a new one is built with it and its launch intent, behind the licence check as in launch. */
	public static void recreate() {
		Bundle b = new Bundle();
		// The state is saved before destroy, and the same bundle feeds the new activity.
		Start.controller.pause().saveInstanceState(b).stop().destroy();
		Start.pump(300);
		// The old launch intent is reused, so its extras arrive once more.
		Start.controller = Robolectric.buildActivity(SchatzjaegerActivity.class, Start.controller.get().getIntent());
		// As in launch, postOnCreate comes before start.
		Start.controller.get().postOnCreate(b);
		Start.controller.start().restoreInstanceState(b).postCreate(b).resume().visible();
	}
}
