/*
 * Each test builds one Android view, or drives AdMobHandler, inside Robolectric with native
 * graphics, without starting the app. setUp puts a fresh activity into the static Nativ.activity,
 * so code that reaches for the activity finds the current one. The tests cover a full text field
 * dropping a key, banner lifecycle order, an animated image's frame drawn over its background, an
 * animation started before it has images, a view add posted from another thread, and a web view's
 * line breaks.
 */
package de.nornelin.nativ.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.google.android.gms.ads.AdView;

import de.nornelin.gen.GenericAnimatedImage;
import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.Rectangle;
import de.nornelin.gen.TextInputListener;
import de.nornelin.nativ.Nativ;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The Android views and the banner list, each called directly without the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativViewsTest {
	Activity activity;

	@Before
	public void setUp() {
		// Nativ.activity is static, so it is replaced before every test.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Nativ.activity = activity;
	}

	@Test
	public void digitKeyOnAFullFieldIsDropped() {
		AEditText t = new AEditText(activity, null);
		t.setTextInputListener(new TextInputListener() {
			public void changeEdit(Object edit, int state) {
			}

			public int getMaxLength(Object edit) {
				// The limit of 4 makes the four-character text below fill the field.
				return 4;
			}

			public void shouldReturn(Object edit) {
			}
		});
		t.setText("2024");
		t.setSelection(4);
		// The key goes through the input connection, as a keyboard would send it, rather than
		// through setText. The field must then keep "2024" with the cursor still at 4.
		t.onCreateInputConnection(new EditorInfo()).sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_5));
		assertEquals("2024", t.getText().toString());
		assertEquals(4, t.getSelectionStart());
	}

	@Test
	public void aRecreatedActivityDoesNotResumeDestroyedBanners() {
		boolean[] resumedAfterDestroy = { false };
		// The banner records, in the captured one-element array, whether resume arrives after
		// destroy. The array serves as a cell the inner class can write to.
		AdView banner = new AdView(activity) {
			boolean destroyed;

			public void destroy() {
				destroyed = true;
			}

			public void resume() {
				resumedAfterDestroy[0] |= destroyed;
			}
		};
		AdMobHandler.addBanner(banner);
		AdMobHandler.onPause();
		// The order pause, destroy, resume is the order in which one activity goes away and the
		// next comes up.
		AdMobHandler.onDestroy(); // the activity goes, the next one resumes
		AdMobHandler.onResume();
		assertFalse(resumedAfterDestroy[0]);
	}

	/**
	 * Measures the view at exactly w by h, lays it out at the origin and draws it into an
	 * ARGB_8888 bitmap, so that single pixels can be read.
	 */
	static Bitmap drawn(View v, int w, int h) {
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	@Test
	public void animatedImageShowsItsFrameOnItsBackground() {
		Bitmap red = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		// Storing the red bitmap under "frame" lets Image("frame") below resolve to it.
		Nativ.storeImage("frame", new AndroidImage("frame", red));
		GenericAnimatedImage ai = new GenericAnimatedImage(new Rectangle(0, 0, 20, 20));
		Vector<Image> frames = new Vector<Image>();
		frames.add(new Image("frame"));
		ai.setImages(frames);
		AAnimatedImage a = (AAnimatedImage) ai.nativUIView;
		a.bgColor = Color.BLUE;
		// With a blue background, a red centre pixel shows that the frame is drawn over the
		// background.
		assertEquals(Color.RED, drawn(a, 20, 20).getPixel(10, 10));
	}

	@Test
	public void animatedImageStartedBeforeItsImagesPlaysThemLater() throws Exception {
		AAnimatedImage a = new AAnimatedImage(activity);
		a.start();
		// The view runs for 300 ms with no images before any are given to it.
		Thread.sleep(300);
		GenericAnimatedImage ai = new GenericAnimatedImage(new Rectangle(0, 0, 20, 20));
		Vector<Image> frames = new Vector<Image>();
		frames.add(new Image("one"));
		frames.add(new Image("two"));
		ai.setImages(frames);
		ai.setRunOnce(true);
		a.ai = ai;
		// Polls for up to 50 times 100 ms, which is 5 seconds, until the run-once animation stops.
		for (int i = 0; i < 50 && a.running; i++)
			Thread.sleep(100);
		assertFalse(a.running); // played once to its last frame
	}

	@Test
	public void aViewDestroyedBeforeItsAddFromTheGameThreadRanStaysOut() throws Exception {
		JavaView parent = new JavaView(new Rectangle(0, 0, 20, 20));
		JavaView dialog = new JavaView(new Rectangle(0, 0, 10, 10));
		// The add runs on a non-UI thread and is posted. The join makes sure the post exists
		// before destroy runs.
		Thread game = new Thread(() -> parent.addView(dialog)); // the add is posted to the UI thread
		game.start();
		game.join();
		dialog.destroy(); // closed on the UI thread at once
		// Running the main looper now executes the posted add after the destroy, and the parent
		// must still have no child.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((AView) parent.nativUIView).getChildCount());
	}

	@Test
	public void webViewKeepsTheWordsOfTwoLinesApart() {
		AssetManagerWrapper assets = Nativ.assetManager;
		// Any asset name opens this fixed page. Because the asset manager is static, the old one
		// is restored in the finally block.
		Nativ.assetManager = new AssetManagerWrapper() {
			public InputStream open(String name) {
				return new ByteArrayInputStream("<html><body><p>Gold\nand jewels</p></body></html>".getBytes());
			}
		};
		try {
			AWebView w = new AWebView(activity, null);
			w.setBundleURL("page.html");
			// The text is passed as the failure message. The line break inside the paragraph must
			// come out as a space between the words.
			assertTrue(w.getText().toString(), w.getText().toString().startsWith("Gold and jewels"));
		} finally {
			Nativ.assetManager = assets;
		}
	}
}
