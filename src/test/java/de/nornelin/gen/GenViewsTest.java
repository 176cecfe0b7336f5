package de.nornelin.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import de.nornelin.nativ.Nativ;
import de.nornelin.nativ.android.AndroidImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The general views called directly, without the app: animations, hand cards, image, chat and frame views. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GenViewsTest {
	@Before
	public void activity() {
		// A new activity before each test, set before any image or view is made.
		Nativ.activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** An image of one colour, stored under its name as loaded images are. */
	static Image image(String name, int w, int h, int color) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		AndroidImage a = new AndroidImage(name, b);
		Nativ.storeImage(name, a);
		return a;
	}

	/** An animation that counts how often its thread began to play. */
	static class Counted extends AnimatedImage2 {
		/**
		 * Volatile, because the animation's thread writes it and the test thread reads it.
		 */
		volatile int started;

		@Override
		public void animationStarted() {
			started++;
		}
	}

	static Counted animation(int frames, int duration) {
		Counted a = new Counted();
		for (int i = 0; i < frames; i++)
			a.addFrame(image("frame" + i, 10, 10, Color.RED), duration);
		return a;
	}

	/** Waits until the animation's thread has begun to play the given number of times, or has ended. */
	static void waitFor(Counted a, int started, boolean running) throws InterruptedException {
		// Polls up to 100 × 20 ms = 2 s. The exact checks after it also fail on too many starts.
		for (int i = 0; i < 100 && (a.started < started || a.isRunnning() != running); i++)
			Thread.sleep(20);
		assertEquals(started, a.started);
		assertEquals(running, a.isRunnning());
	}

	/** The app's pause stops two running animations, and its resume starts them again as they ran. */
	@Test
	public void pauseAndResumeStopAndRestartAnimations() throws InterruptedException {
		// Frames of 1000 ms keep the animations on their first frames during the checks.
		Counted looping = animation(3, 1000), pingponging = animation(3, 1000);
		looping.loop();
		pingponging.pingpong();
		waitFor(looping, 1, true);
		waitFor(pingponging, 1, true);
		// Pause and resume are static and act on every running animation.
		AnimatedImage2.onPause();
		waitFor(looping, 1, false);
		waitFor(pingponging, 1, false);
		AnimatedImage2.onResume();
		waitFor(looping, 2, true);
		waitFor(pingponging, 2, true);
		// Resume restarts them as running, with their loop and pingpong modes kept.
		assertFalse(looping.isStopped());
		assertFalse(pingponging.isStopped());
		assertTrue(looping.loop && !looping.pingpong);
		assertTrue(pingponging.loop && pingponging.pingpong);
		// Stops their threads, so they don't outlive the test.
		looping.stop();
		pingponging.stop();
	}

	/** An animation started at its first frame shows that frame for its duration before the next. */
	@Test
	public void startAtShowsTheStartFrameFirst() throws InterruptedException {
		Counted a = animation(3, 1000);
		a.startAt(0);
		waitFor(a, 1, true);
		// 300 ms is well short of the 1000 ms frame, so frame 0 must still show.
		Thread.sleep(300);
		assertEquals(0, a.step);
		assertTrue(a.currentFrame == a.frames.get(0));
		a.stop();
	}

	/** Hand cards given a new, longer list of card views place the new views. */
	@Test
	public void handCardsPlaceTheNewViews() {
		List<JavaView> first = new ArrayList<JavaView>(), second = new ArrayList<JavaView>();
		for (int i = 0; i < 2; i++)
			first.add(new JavaView(new Rectangle(0, 0, 100, 150)));
		for (int i = 0; i < 3; i++)
			second.add(new JavaView(new Rectangle(0, 0, 100, 150)));
		Handkarten h = new Handkarten(first);
		// The position is set on the two-card list; setKarten has to place the three new views
		// there.
		h.setPos(300, 400);
		h.setKarten(second);
		for (int i = 0; i < 3; i++) {
			JvPoint p = h.getViewPosition(i);
			assertEquals(p.x, second.get(i).getCenter().x);
			assertEquals(p.y, second.get(i).getCenter().y);
		}
	}

	/** An image view whose image was taken away is drawn without an image. */
	@Test
	public void imageViewWithoutImageDraws() {
		ImageView v = new ImageView(image("card", 20, 30, Color.RED));
		v.setImage(null);
		Bitmap b = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		assertEquals(50, v.getWidth());
		// Pixel 0 means nothing was drawn.
		assertEquals(0, b.getPixel(25, 25));
	}

	/**
	 * A view runs a moving and a mix animation while a third waits: the first one's end starts the waiting one, the mix
	 * animation's end starts none a second time.
	 */
	@Test
	public void aWaitingAnimationStartsOnce() {
		final Map<NativAnimation, Integer> starts = new HashMap<NativAnimation, Integer>();
		JavaView v = new JavaView(new Rectangle(0, 0, 10, 10)) {
			@Override
			public void animationStarted(NativAnimation anim) {
				starts.merge(anim, 1, Integer::sum);
				super.animationStarted(anim);
			}
		};
		NativAnimation move = new NativAnimation(v), fade = new NativAnimation(v), back = new NativAnimation(v);
		move.setCenter(50, 50);
		fade.setType(NativAnimation.TYPE_MIXANIM);
		fade.setAlpha(0.5f);
		back.setCenter(5, 5);
		v.addAnimation(move);
		v.addAnimation(fade);
		v.addAnimation(back);
		// back waits behind move, so it hasn't started yet.
		assertEquals(null, starts.get(back));
		move.animationFinished();
		assertEquals(Integer.valueOf(1), starts.get(back));
		fade.animationFinished();
		// The mix animation's end must not start back a second time.
		assertEquals(Integer.valueOf(1), starts.get(back));
	}

	/** A tiled frame: the side tiles end where the bottom corners begin, whichever border is higher. */
	@Test
	public void tiledSidesEndAtTheBottomBorder() {
		// Top border 10 high, bottom border 30: the sides must not run over the bottom corners.
		assertEquals(Color.BLUE, tiledPixel(10, 30, 5, 80));
		// Top border 30 high, bottom border 10: the sides reach down to the bottom corners.
		assertEquals(Color.GREEN, tiledPixel(30, 10, 5, 80));
	}

	/** The colour at x,y of a 60x100 tiled frame with red top and blue bottom borders and 10x25 green sides. */
	static int tiledPixel(int top, int bottom, int x, int y) {
		// At y 80 of a 100-high frame, a 30-high bottom border starts at 70, so the pixel is blue.
		// A 10-high one starts at 90, leaving the green side there.
		Image t = image("top", 10, top, Color.RED), b = image("bottom", 10, bottom, Color.BLUE), s = image("side", 10, 25, Color.GREEN);
		NinePartView v = new NinePartView(new Image[] { t, t, t, s, b, b, b, s, null });
		// Tiles the images instead of stretching them.
		v.setStretchMode(false);
		v.setFrame(0, 0, 60, 100);
		Bitmap bm = Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bm));
		return bm.getPixel(x, y);
	}

	/** In a channel, a tell from a user with a short name is kept like any other line. */
	@Test
	public void channelTakesATellFromAShortName() {
		ChatField c = new ChatField(0, 0, 0, 400, 300);
		c.setMode(ChatField.MODUS_CHANNEL, "table");
		// A two-letter name, kept like any other.
		c.addLine("Al", "hello");
		assertEquals(Arrays.asList("hello"), c.getText("Al"));
	}
}
