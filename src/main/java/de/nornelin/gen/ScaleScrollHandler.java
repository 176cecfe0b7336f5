/*
 * Turns touch events for one JavaView into scrolling and scaling: one pointer drags the view
 * center, two pointers pinch to scale in ZOOM_MANUAL, and ZOOM_AUTO jumps to prefScale around the
 * first touch. handleScaleScroll is the entry point. It tracks up to two pointer IDs and positions
 * and updates the scale. Every change goes through checkScrollPos, which keeps the center inside
 * scrollRect, and then through startBoardScale or doBoardScroll, which apply it to the view.
 * setScale and setScrollrect reapply the center and scale the same way.
 */
package de.nornelin.gen;

import de.nornelin.nativ.Nativ;

public class ScaleScrollHandler {
	public static final int ZOOM_AUTO = 0, ZOOM_MANUAL = 1, ZOOM_OFF = 2;

	/**
	 * -1 marks a free slot; a third pointer held at the same time is ignored.
	 */
	private long activeTouchID1 = -1, activeTouchID2 = -1;
	private JvPoint touchPos1 = null, touchPos2 = null;
	private JvPoint scrollPos = null;
	private boolean scrollStarted = false;
	/**
	 * Finger distance at the last pinch step, so each move scales by the ratio since the previous
	 * move.
	 */
	private float distance = 0f;
	private boolean scaleStarted = false;
	private float startScale = 1;
	private JvPoint scaleStartAt = new JvPoint();
	private int zoomMode = ZOOM_MANUAL;
	private int mode = -1;
	private float scale = 1;
	private float maxScale = 1;
	private float minScale = 1;
	private float prefScale = 1;
	/**
	 * Set on the first pointer lift in ZOOM_AUTO or ZOOM_OFF; while it is 0, a touch down in
	 * ZOOM_AUTO triggers the automatic zoom.
	 */
	private long scaleInStart = 0;
	JavaView view;
	private Rectangle scrollRect;

	public ScaleScrollHandler(JavaView view) {
		this.view = view;
		// scrollRect is sized from the view's width and height at construction and changes only
		// through setScrollrect.
		scrollRect = new Rectangle(view.getWidth(), view.getHeight());
	}

	private float getFingerDistance() {
		return getDistance(touchPos1.x, touchPos1.y, touchPos2.x, touchPos2.y);
	}

	/**
	 * Clamps p in place so the scaled view, half-extents hw/hh, always covers scrollRect. Example:
	 * scrollRect 0..1000 wide, view 600 wide at scale 2 gives hw 600, so p.x stays within
	 * 400..600.
	 */
	void checkScrollPos(JvPoint p, float sc) {
		// Half the view size, halved as an integer before scaling.
		int hw = (int)(view.getWidth() / 2 * sc);
		int hh = (int)(view.getHeight() / 2 * sc);
		double hw1 = scrollRect.getWidth() / 2.0;
		double hh1 = scrollRect.getHeight() / 2.0;
		double cx = scrollRect.getX() + scrollRect.getWidth() / 2.0;
		double cy = scrollRect.getY() + scrollRect.getHeight() / 2.0;
		if (p.x < cx + hw1 - hw)
			p.x = (int)(cx + hw1 - hw);
		else if (p.x > cx - hw1 + hw)
			p.x = (int)(cx - hw1 + hw);
		if (p.y < cy + hh1 - hh)
			p.y = (int)(cy + hh1 - hh);
		else if (p.y > cy - hh1 + hh)
			p.y = (int)(cy - hh1 + hh);
	}

	public void doBoardScroll(JvPoint p) {
		view.setCenter(p);
	}

	/**
	 * Euclidean distance; the reversed y difference has no effect because it is squared.
	 */
	float getDistance(int x0, int y0, int x1, int y1) {
		int dx = x1 - x0;
		int dy = y0 - y1;
		return (float)Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * @return the maxScale
	 */
	public float getMaxScale() {
		return maxScale;
	}

	/**
	 * @return the minScale
	 */
	public float getMinScale() {
		return minScale;
	}

	/**
	 * @return the scale
	 */
	public float getScale() {
		return scale;
	}

	public void handleScaleScroll(GeneralMotionEvent e) {
		final int mx = e.lastX;
		final int my = e.lastY;
		// A pinch can only continue in ZOOM_MANUAL.
		scaleStarted = scaleStarted && zoomMode == ZOOM_MANUAL;
		// lastAction: 0 = gedrueckt, 1 = losgelassen, 2 = gezogen, 3 = abgebrochen
		if (e.lastAction == GeneralMotionEvent.ACTION_DOWN && zoomMode != ZOOM_OFF) {
			// A pointer that already holds a slot keeps it, and a new second pointer gets slot 2
			// only in ZOOM_MANUAL.
			if (activeTouchID1 == -1 || activeTouchID1 == e.lastId) {
				if (activeTouchID1 == -1)
					activeTouchID1 = e.lastId;
			} else if (activeTouchID2 == -1 || activeTouchID2 == e.lastId) {
				if (zoomMode == ZOOM_MANUAL)
					activeTouchID2 = e.lastId;
			} else
				return; //3te einfach ignorieren
			// Starting a pinch records the midpoint and finger distance as references and drops
			// scrollPos, then returns before the scroll handling, so the pinch never becomes a
			// scroll.
			if (e.lastId == activeTouchID2) {
				touchPos2 = new JvPoint(e.lastScreenX, e.lastScreenY);
				scaleStarted = true;
				startScale = scale;
				scaleStartAt.setLocation((touchPos1.x + touchPos2.x) / 2, (touchPos1.y + touchPos2.y) / 2);
				distance = getFingerDistance();
				scrollPos = null;
				return;
			} else if (e.lastId == activeTouchID1)
				touchPos1 = new JvPoint(e.lastScreenX, e.lastScreenY);
		} else if (e.lastAction == GeneralMotionEvent.ACTION_UP || e.lastAction == GeneralMotionEvent.ACTION_CANCEL) {
			switch (zoomMode) {
			case ZOOM_AUTO:
			case ZOOM_OFF:
				// Only the first pointer counts, and setting scaleInStart here stops the automatic
				// zoom from firing on later touches.
				if (activeTouchID1 == e.lastId) {
					activeTouchID1 = -1;
					scaleInStart = System.currentTimeMillis();
				} else
					return;
				break;
			case ZOOM_MANUAL:
				if (activeTouchID1 == e.lastId) {
					// If the second finger is still down it becomes the first, and the lifted ID
					// moves to slot 2, so the check below clears it and returns.
					if (activeTouchID2 > -1) { //zweiten benutzen
						long t = activeTouchID1;
						activeTouchID1 = activeTouchID2;
						activeTouchID2 = t;
						touchPos1 = touchPos2; //TODO nicht zurueckspringen
					} else {
						activeTouchID1 = -1;
						touchPos1 = null;
						// Lifting the last finger of a pinch ends the pinch and returns before the
						// scroll state is reset.
						if (scaleStarted) {
							scaleStarted = false;
							return;
						}
					}
				}
				if (activeTouchID2 == e.lastId) {
					activeTouchID2 = -1;
					touchPos2 = null;
					return;
				}
				break;
			}
		}
		if (!scrollStarted && scaleInStart == 0 && zoomMode == ZOOM_AUTO && e.lastAction == GeneralMotionEvent.ACTION_DOWN) {
			// Puts the touched point under the new center at prefScale. Example: a view 400 wide,
			// a touch at x 100 and prefScale 1 give p.x = 200 + 100 = 300.
			JvPoint p = new JvPoint(view.getWidth() / 2 + (int)((view.getWidth() / 2 - mx) * prefScale), view.getHeight() / 2 + (int)((view.getHeight() / 2 - my) * prefScale));
			checkScrollPos(p, prefScale);
			startBoardScale(prefScale, p, null, true);
			scrollStarted = true;
		}
		if (zoomMode != ZOOM_OFF) {
			// A scroll anchor is set only for a lone pointer.
			if (e.lastAction == GeneralMotionEvent.ACTION_DOWN && scrollPos == null && activeTouchID2 == -1) //mehrere parallel nicht
				scrollPos = new JvPoint(e.lastScreenX, e.lastScreenY);
			else if (e.lastAction == GeneralMotionEvent.ACTION_MOVE) {
				// Scrolling begins once the distance moved, divided by Nativ.getDensity(), exceeds
				// 0.12, so small jitter does not scroll.
				if (!scrollStarted && scrollPos != null && getDistance(scrollPos.x, scrollPos.y, e.lastScreenX, e.lastScreenY) / Nativ.getDensity() > 0.12)
					scrollStarted = true;
				// The center moves by the finger delta since the last event and is clamped, and
				// then the anchor advances to the current point.
				if (scrollStarted && !scaleStarted) {
					final JvPoint p = view.getCenter();
					p.x += e.lastScreenX - scrollPos.x;
					p.y += e.lastScreenY - scrollPos.y;
					checkScrollPos(p, scale);
					scrollPos.setLocation(e.lastScreenX, e.lastScreenY);
					doBoardScroll(p);
				}
				if (zoomMode == ZOOM_MANUAL) {
					if (activeTouchID1 == e.lastId)
						touchPos1.setLocation(e.lastScreenX, e.lastScreenY);
					else if (activeTouchID2 == e.lastId)
						touchPos2.setLocation(e.lastScreenX, e.lastScreenY);
					if (scaleStarted && activeTouchID2 != -1) {
						final float dst = getFingerDistance();
						// Scales by the ratio of the new to the previous finger distance. Example:
						// scale 1, distance 100 and dst 150 give 1.5 before clamping. With the
						// default min and max of 1, a pinch changes nothing until both are set.
						float sc = scale / distance * dst;
						if (sc > maxScale)
							sc = maxScale;
						if (sc < minScale)
							sc = minScale;
						if (scale != sc) {
							// Shifts the center by the midpoint's drift times the new scale, then
							// takes the current midpoint as the next reference.
							JvPoint p = new JvPoint(view.getCenter().x - (int)((scaleStartAt.x - (touchPos1.x + touchPos2.x) / 2) * sc), view.getCenter().y
									- (int)((scaleStartAt.y - (touchPos1.y + touchPos2.y) / 2) * sc));
							scaleStartAt.setLocation((touchPos1.x + touchPos2.x) / 2, (touchPos1.y + touchPos2.y) / 2);
							checkScrollPos(p, sc);
							startBoardScale(sc, p, null, false);
						}
						// Updated even when the clamped scale did not change, so the next ratio
						// starts from here.
						distance = dst;
					}
				}
			} else if (e.lastAction == GeneralMotionEvent.ACTION_UP || e.lastAction == GeneralMotionEvent.ACTION_CANCEL) {
				// Any lift ends the drag, and the next touch down sets a new anchor.
				scrollPos = null;
				if (scrollStarted) {
					scrollStarted = false;
				}
			}
		}
	}

	/**
	 * @param maxScale
	 *            the maxScale to set
	 */
	public void setMaxScale(float maxScale) {
		this.maxScale = maxScale;
	}

	/**
	 * @param minScale
	 *            the minScale to set
	 */
	public void setMinScale(float minScale) {
		this.minScale = minScale;
	}

	/**
	 * @param s
	 *            the scale to set
	 */
	public void setScale(float s) {
		// Does nothing when s equals the current scale; otherwise it clamps s to
		// minScale..maxScale and re-clamps the current center at the new scale.
		if (s != scale) {
			scale = Math.max(minScale, Math.min(s, maxScale));
			JvPoint p = view.getCenter();
			checkScrollPos(p, scale);
			startBoardScale(scale, p, null, false);
		}
	}

	/**
	 * The current center is re-clamped to the new bounds and reapplied at the current scale.
	 */
	public void setScrollrect(int x, int y, int width, int height) {
		scrollRect.setBounds(x, y, width, height);
		JvPoint p = view.getCenter();
		checkScrollPos(p, scale);
		startBoardScale(scale, p, null, false);
	}

	void startBoardScale(float sc, JvPoint p, String transitionName, boolean immediateScrollStart) {
		// Immediate mode hands scale and center to a NativAnimation of type TYPE_MIXANIM with
		// duration 5; otherwise both are set on the view directly. In either case the scale field
		// ends at sc.
		if (immediateScrollStart) {
			NativAnimation a = new NativAnimation(view);
			a.setRotateScale(sc, sc, 0.0);
			a.setType(NativAnimation.TYPE_MIXANIM);
			a.setCenter(p);
			a.setDuration(5L);
			if (transitionName != null)
				a.setProperty(transitionName, true);
			view.addAnimation(a);
		} else {
			view.setRotateScale(sc, sc, 0.0);
			view.setCenter(p);
		}
		scale = sc;
	}
}
