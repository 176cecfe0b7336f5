/*
 * Wraps a native view handle created through Nativ in a Java-side tree of views, and keeps frame,
 * center, alpha, scale, rotation, visibility and z order in fields so that this state outlives the
 * native object. Children sit in childs, sorted by ascending z; setZ re-sorts them and brings
 * native views to the front in list order. Animations are queued per view: addAnimation starts one
 * when the queue is idle, and animationFinished, called back through NativAnimation, removes the
 * finished one and starts the next waiting one. release drops the native handles of a subtree
 * while keeping the Java state, rebuild recreates them from that state, and destroy drops them for
 * good, after which the guarded methods only log a warning and return.
 */
package de.nornelin.gen;

import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

import java.util.ArrayList;
import java.util.Vector;

public class JavaView {

	protected final static String COOPER_BT_BLACK = "CooperBT-Black";

	/**
	 * Set only by setBounds and kept apart from frame, which positioning reads.
	 */
	Rectangle bounds;

	/**
	 * Position and size in the parent's coordinates, with x and y as the top-left corner;
	 * setCenter recomputes x and y from the center.
	 */
	public Rectangle frame;

	/**
	 * Kept in ascending z order by setZ; later entries are brought to the native front later, so
	 * they stack above earlier ones.
	 */
	public ArrayList<JavaView> childs = new ArrayList<JavaView>();

	private boolean needRepaint;

	public Object nativParentView;

	public JavaView parentView;

	/**
	 * Sort key among siblings; equal values keep their insertion order.
	 */
	private int z = 0;

	/**
	 * Empty for a plain view, "WebView" or another native type name; rebuild passes it back to
	 * Nativ.createView.
	 */
	String type = "";

	/**
	 * Cached center; getCenter prefers the native view's center whenever a native view exists.
	 */
	public JvPoint center = new JvPoint(0, 0);

	double scaleX = 1;

	double scaleY = 1;

	double rotate = 0;

	Vector<NativAnimation> queue = new Vector<NativAnimation>();

	/**
	 * released means the native handles are gone but can be rebuilt; destroyed, below, is final.
	 */
	private boolean released = false;

	private boolean destroyed = false;

	public boolean visibility = true;

	public boolean ignoreEvent = false;

	/**
	 * One event object reused across a gesture, created on its first touch.
	 */
	GeneralMotionEvent gme = null;

	private float alpha = 1.0F;

	/**
	 * Null after release or destroy; each setter still updates the Java fields and calls Nativ
	 * only when this is non-null.
	 */
	public Object nativUIView;

	public JavaView() {
		// The rectangle constructor already enables clipping, so the extra call only repeats it.
		this(new Rectangle(10, 10));
		setClipToBounds(true);
	}

	public JavaView(Rectangle rectangle) {
		nativUIView = Nativ.createView(this, rectangle.x, rectangle.y, rectangle.width, rectangle.height);
		setFrame(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
		setClipToBounds(true);
	}

	/**
	 * The type picks the native factory: empty gives a plain view, "WebView" a web view, anything
	 * else a named native type. Unlike the other constructors, this one does not turn on clipping.
	 */
	public JavaView(String type, Rectangle rectangle) {
		this.type = type;
		if (type.length() == 0)
			nativUIView = Nativ.createView(this, rectangle.x, rectangle.y, rectangle.width, rectangle.height);
		else if (type.equals("WebView")) {
			nativUIView = Nativ.createWebView(this, rectangle.x, rectangle.y, rectangle.width, rectangle.height);
		} else {
			nativUIView = Nativ.createView(this, type, rectangle.x, rectangle.y, rectangle.width, rectangle.height);
		}
		setFrame(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
	}

	/**
	 * Logs only when asked; the public guards pass true, while status queries such as isDestroyed
	 * pass false to stay silent.
	 */
	private boolean destroyed(boolean checkForOutput) {
		if (checkForOutput && destroyed)
			Nativ.w("Trying to call a function on destoyed view!");
		return destroyed;
	}

	private void zOrderChanged(JavaView jv) {
	}

	/**
	 * Starts the animation right away when the queue is empty, or when it is a mix animation with
	 * no follow-on; otherwise it waits in the queue for animationFinished. An animation that
	 * changes neither alpha, rotate/scale nor center is neither queued nor run. With no native
	 * view the target state is applied at once and animationFinished removes the entry again, so
	 * an empty queue plus an alpha target of 0.5 ends with alpha 0.5 and an empty queue.
	 */
	public void addAnimation(NativAnimation anim) {
		if (destroyed(true))
			return;
		boolean start = false;
		if (queue.size() == 0) {
			start = true;
		} else if (anim.getType() == NativAnimation.TYPE_MIXANIM && anim.getFollowOnAnimation() == null) {
			start = true;
		}
		if (anim.isAlphaChangeing() || anim.isRotateScaleChangeing() || anim.isCenterChangeing()) {
			queue.add(anim);
			if (start) {
				anim.markAsRunning();
				if (nativUIView != null) {
					Nativ.startAnimation(anim);
					Nativ.d("Start anim on " + anim.view + " delay " + anim.getDelay());
				} else {
					// no native view: apply the target state immediately
					anim.animationStarted();
					if (anim.isCenterChangeing()) {
						setCenter(anim.getCenter());
					}
					if (anim.isAlphaChangeing()) {
						setAlpha(anim.getAlpha());
					}
					if (anim.isRotateScaleChangeing()) {
						double[] rs = anim.getRotateScale();
						setRotateScale(rs[0], rs[1], rs[2]);
					}
					anim.animationFinished();
				}
			}
		}
	}

	public void addView(JavaView jv) {
		if (destroyed(true))
			return;
		// Detaches the child from any previous parent first, so that it never sits in two child
		// lists; the argument is ignored.
		jv.removeView(null);
		jv.parentView = this;
		jv.nativParentView = nativUIView;
		childs.add(jv);
		if (nativUIView != null && jv.nativUIView != null) {
			Nativ.addView(nativUIView, jv.nativUIView);
		}
		// change the stored z so that setZ re-sorts the child
		int tmp = jv.z;
		// Flipping the low bit makes the stored z differ, so setZ does not return early. For
		// example, z 4 becomes 5, and setZ(4) then inserts the child at its sorted place.
		jv.z = tmp ^ 1;
		jv.setZ(tmp);
	}

	/**
	 * Walks the subtree breadth-first: it unlinks this view from its parent, removes each native
	 * view, empties each child list and marks every node destroyed.
	 */
	public void destroy() {
		Vector<JavaView> vector = new Vector<JavaView>();
		vector.add(this);
		JavaView current;
		if (parentView != null)
			synchronized (parentView.childs) {
				parentView.childs.remove(this);
			}
		while (vector.isEmpty() == false) {
			current = vector.remove(0);
			if (current.nativUIView != null)
				Nativ.removeFromSuperview(current.nativUIView);
			current.nativUIView = null;
			current.nativParentView = null;
			// remove(0) moves each child into the work list while emptying the current view's
			// list.
			while (current.childs.isEmpty() == false) { // removes child from
				// parent also
				vector.add(current.childs.remove(0));
			}
			parentView = null;
			current.destroyed = true;
		}
	}

	// Gets called when an animation finished; removes it from the queue and
	// starts the next one
	public void animationFinished(NativAnimation anim) {
		// anim may be null, which only tries to start a waiting animation. The stored scale and
		// rotation take the finished target values, so later setters start from the end state.
		if (anim != null) {
			if (nativUIView != null && destroyed(false) == false) {
				if (anim.getProperty("stopSoundFx") != null) {
					MenuMaster.playSoundFX((String) anim.getProperty("stopSoundFx"));
				}
			}
			if (anim.isRotateScaleChangeing()) {
				scaleX = anim.getRotateScale()[0];
				scaleY = anim.getRotateScale()[1];
				rotate = anim.getRotateScale()[2];
			}
			queue.remove(anim);
			if (anim.isHideAfterAnim()) {
				anim.view.setVisibleState(false);
			}
			if (anim.isRemoveAfterAnim()) {
				anim.view.release();
			}
		}
		// Among the entries that are not running, the first one without a follow-on is the default
		// choice, but an entry whose follow-on is the finished animation wins. With queue [B
		// following A, C without follow-on], finishing A starts B, while finishing some unrelated
		// D starts C.
		NativAnimation candidate = null;
		if (queue.size() > 0) {
			if (nativUIView != null && destroyed(false) == false) {
				for (int i = 0; i < queue.size(); i++) {
					NativAnimation queued = queue.get(i);
					if (!queued.isRunning()) {
						if (candidate == null && queued.getFollowOnAnimation() == null) {
							candidate = queued;
						}
						if (anim != null) {
							if (anim.equals(queued.getFollowOnAnimation())) {
								candidate = queued;
								break;
							}
						}
					}
				}
				if (candidate != null) {
					candidate.markAsRunning();
					Nativ.startAnimation(candidate);
				}
				// Returns here so the queue is kept; the clear below is reached only with an empty
				// queue, with no native view or after destroy.
				return;
			}
		}
		queue.clear();
	}

	// Gets called when an animation starts
	public void animationStarted(NativAnimation anim) {
		// The "startsound" property plays through Nativ, "startSoundFx" through MenuMaster. A
		// hidden view is shown when its animation starts, so an animation can reveal a view.
		if (anim.getProperty("startsound") != null) {
			Nativ.playSample((String) anim.getProperty("startsound"));
		}
		if (anim.getProperty("startSoundFx") != null) {
			MenuMaster.playSoundFX((String) anim.getProperty("startSoundFx"));
		}
		if (isVisible() == false) {
			setVisibleState(true);
		}
	}

	public void clear() {
		// Runs backwards because removeView deletes the entry from childs during the loop.
		for (int i = childs.size() - 1; i >= 0; i--) {
			childs.get(i).removeView(null);
		}
	}

	public void down(int x,int y,int x2,int y2) { // override me;
	}

	public void draw(Object graphics) { // override me
	}

	public double getAlpha() {
		if (destroyed(true))
			return 0;
		// Uses the native value when a native view exists, otherwise the cached field; returns 0
		// once destroyed.
		return nativUIView == null ? alpha : (Nativ.getAlpha(nativUIView));
	}

	public JvPoint getCenter() {
		if (destroyed(true))
			return new JvPoint(center.x, center.y);
		return nativUIView == null ? new JvPoint(center.x, center.y) : new JvPoint(Nativ.getCenterX(nativUIView), Nativ.getCenterY(nativUIView));
	}

	public Rectangle getFrame() {
		return frame;
	}

	public int getHeight() {
		return frame.height;
	}

	public Vector<NativAnimation> getQueue() {
		return queue;
	}

	public double getRotate() {
		return rotate;
	}

	public double getScaleX() {
		return scaleX;
	}

	public double getScaleY() {
		return scaleY;
	}

	public int getWidth() {
		return frame.width;
	}

	public int getX() {
		return frame.x;
	}

	public int getY() {
		return frame.y;
	}

	public int getZ() {
		return z;
	}

	// this means the native ui object is destroyed but java machine only does
	// if refered
	public boolean isDestroyed() {
		return destroyed(false);
	}

	public boolean isIgnoreEvent() {
		return ignoreEvent;
	}

	public boolean isReleased() {
		return released;
	}

	public boolean isVisible() {
		return visibility;
	}

	public void layout() {
		for (int i = 0; i < childs.size(); i++) {
			childs.get(i).layout();
		}
	}

	public JvPoint loacalToScreenCoor(JvPoint point) {
		JvPoint cn = getCenter();
		// Takes the center minus half the size as the top-left corner. With center (100,50), size
		// 40x20 and point (5,5), the result is (85,45).
		return new JvPoint(cn.x - frame.width / 2 + point.x, cn.y - frame.height / 2 + point.y);
	}

	public void motionEvent(GeneralMotionEvent gme) {
		// override me
	}

	public void move(int x,int y,int x2,int y2) { // override me
	}

	/**
	 * Acts only after release. Breadth-first order recreates each parent before its children, so
	 * each child attaches to its parent's fresh handle and then gets its stored center,
	 * visibility, rotation (cast to int), scale and alpha back.
	 */
	public void rebuild() {
		if (released) {
			Vector<JavaView> vector = new Vector<JavaView>();
			vector.add(this);
			JavaView current;
			while (vector.isEmpty() == false) {
				current = vector.remove(0);
				current.nativUIView = Nativ.createView(current, current.type, current.frame.x, current.frame.y, current.frame.width, current.frame.height);
				if (current.parentView != null) {
					current.nativParentView = current.parentView.nativUIView;
					Nativ.addView(current.nativParentView, current.nativUIView);
				}
				Nativ.setCenter(current.nativUIView, current.center.x, current.center.y);
				Nativ.setHidden(current.nativUIView, !current.visibility);
				Nativ.rotateScaleView(current.nativUIView, (int) current.rotate, current.scaleX, current.scaleY);
				Nativ.setAlpha(current.nativUIView, current.alpha);
				int tmp = current.z;
				// A temporary value different from the stored one stops setZ from returning early,
				// so it re-sorts the view and restores the native stacking.
				current.z = -1000;
				current.setZ(tmp);
				current.released = false;
				for (int i = 0; i < current.childs.size(); i++) {
					vector.add(current.childs.get(i));
				}
			}
			released = false;
		}
	}

	/**
	 * Recreates this view unconditionally as a plain view without its type or center, then calls
	 * rebuild on each child, which acts only on children flagged released.
	 */
	public void rebuild2() {
		nativUIView = Nativ.createView(this, frame.x, frame.y, frame.width, frame.height);
		if (parentView != null) {
			nativParentView = parentView.nativUIView;
			Nativ.addView(nativParentView, nativUIView);
		}
		Nativ.setHidden(nativUIView, !visibility);
		Nativ.rotateScaleView(nativUIView, (int) rotate, scaleX, scaleY);
		Nativ.setAlpha(nativUIView, alpha);
		int tmp = z;
		z = -1000;
		setZ(tmp);
		System.err.println("Setting " + visibility + " " + z);
		for (int i = childs.size() - 1; i >= 0; i--) {
			childs.get(i).rebuild();
		}
	}

	public void refresh() {
		if (needRepaint) {
			needRepaint = false;
		}
	}

	/**
	 * Breadth-first over the subtree, it removes the native views but keeps the child lists and
	 * parent links, so rebuild can restore the same tree.
	 */
	public void release() {
		if (released == false) {
			Vector<JavaView> vector = new Vector<JavaView>();
			vector.add(this);
			JavaView current;
			while (vector.isEmpty() == false) {
				current = vector.remove(0);
				if (current.nativUIView != null) {
					Nativ.removeFromSuperview(current.nativUIView);
				}
				current.nativUIView = null;
				current.nativParentView = null;
				current.released = true;
				for (int i = 0; i < current.childs.size(); i++) {
					vector.add(current.childs.get(i));
				}
			}
			released = true;
		}
	}

	/**
	 * The argument is ignored; this detaches the receiver itself from its parent.
	 */
	public void removeView(JavaView jv) {
		if (destroyed(true))
			return;
		if (parentView != null) {
			synchronized (parentView.childs) {
				parentView.childs.remove(this);
			}
		}
		if (nativUIView != null)
			Nativ.removeFromSuperview(nativUIView);
		parentView = null;
		nativParentView = null;
	}

	public void repaint() {
		if (destroyed(true))
			return;
		if (nativUIView != null) {
			Nativ.repaint(nativUIView);
		}
	}

	public void setAlpha(float a) {
		// An unchanged value skips the native call.
		if (destroyed(true) || alpha == a)
			return;
		alpha = a;
		if (nativUIView != null) {
			Nativ.setAlpha(nativUIView, a);
		}
	}

	public void setBounds(int x, int y, int width, int height) {
		if (destroyed(true))
			return;
		this.bounds = new Rectangle(x, y, width, height);
		if (nativUIView != null) {
			Nativ.setBounds(nativUIView, x, y, width, height);
		}
	}

	// Point to userSpace
	public void setCenter(int x, int y) {
		setCenter(new JvPoint(x, y));
	}

	// Point to userSpace
	public void setCenter(JvPoint p) {
		if (destroyed(true))
			return;
		center = p;
		// The frame's top-left follows from the center using integer halves: center (100,50) with
		// size 40x20 gives frame x 80, y 40.
		frame.x = center.x - frame.width / 2;
		frame.y = center.y - frame.height / 2;

		if (nativUIView != null) {
			Nativ.setCenter(nativUIView, p.x, p.y);
		}
	}

	public void setClipToBounds(boolean b) {
		if (destroyed(true))
			return;
		if (nativUIView != null) {
			Nativ.setViewClipped(nativUIView, b);
		}
	}

	public void setFrame(int x, int y, int width, int height) {
		if (destroyed(true))
			return;
		// Replaces the frame without updating the cached center.
		this.frame = new Rectangle(x, y, width, height);
		if (nativUIView != null) {
			Nativ.setFrame(nativUIView, x, y, width, height);
		}
	}

	public void setIgnoreEvent(boolean ignoreEvent) {
		this.ignoreEvent = ignoreEvent;
	}

	public void setQueue(Vector<NativAnimation> queue) {
		// Keeps the given vector itself, so the caller and this view share one queue.
		this.queue = queue;
	}

	public void setRotate(double angle) {
		if (destroyed(true))
			return;
		rotate = angle;
		if (nativUIView != null) {
			// The angle is stored as a double but passed to the native view truncated to int.
			Nativ.rotateScaleView(nativUIView, (int) angle, scaleX, scaleY);
		}
	}

	public void setRotateScale(double sx, double sy, double angle) {
		if (destroyed(true))
			return;
		scaleX = sx;
		scaleY = sy;
		rotate = angle;
		if (nativUIView != null)
			Nativ.rotateScaleView(nativUIView, (int) angle, sx, sy);
	}

	public void setScale(double scale) {
		if (destroyed(true))
			return;
		scaleY = scale;
		scaleX = scale;
		if (nativUIView != null)
			Nativ.rotateScaleView(nativUIView, (int) rotate, scale, scale);
	}

	public void setScaleX(double sx) {
		if (destroyed(true))
			return;
		scaleX = sx;
		if (nativUIView != null) {
			Nativ.rotateScaleView(nativUIView, (int) rotate, scaleX, scaleY);
		}
	}

	public void setScaleY(double sy) {
		if (destroyed(true))
			return;
		scaleY = sy;
		if (nativUIView != null) {
			Nativ.rotateScaleView(nativUIView, (int) rotate, scaleX, scaleY);
		}
	}

	public void setVisibleState(boolean visible) {
		if (destroyed(true))
			return;
		visibility = visible;
		if (nativUIView != null) {
			Nativ.setHidden(nativUIView, !visible);
			repaint();
		}
	}

	/**
	 * Reinserts this view before the first sibling with a larger z, then brings it and every later
	 * sibling to the native front in order. Siblings with z [0,2,5] and setZ(3) give [0,2,3,5]; 3
	 * is raised and then 5. A view without a parent only stores the value.
	 */
	public void setZ(int z) {
		if (destroyed(true) || z == this.z)
			return;
		if (parentView == null) {
			this.z = z;
			return;
		}
		synchronized (parentView.childs) {
			parentView.childs.remove(this);
			int size = parentView.childs.size();
			boolean added = false;
			for (int i = 0; i < size; i++) {
				JavaView child = parentView.childs.get(i);
				if (added == false && z < child.z) {
					parentView.childs.add(i, this);
					size++;
					if (nativParentView != null && nativUIView != null)
						Nativ.bringToFront(nativParentView, nativUIView);
					added = true;
				}
				if (added) {
					if (child.nativParentView != null && child.nativUIView != null) {
						Nativ.bringToFront(child.nativParentView, child.nativUIView);
					}
				}
			}
			// No sibling has a larger z, so the view goes to the end and the front.
			if (!added) {
				parentView.childs.add(this);
				if (nativParentView != null && nativUIView != null)
					Nativ.bringToFront(nativParentView, nativUIView);
			}
			this.z = z;
		}
	}

	/**
	 * Changes only the native z position; the sibling list and z stay as they are.
	 */
	public void setZVisual(int z) {
		if (destroyed(true))
			return;
		Nativ.zpos(nativUIView, z);
	}

	public void soundFinished(String sndName) {
		// Override me
	}

	public void toBack() {
		if (destroyed(true))
			return;
		// Moves the view to index 0 and copies the first sibling's z, so the two tie.
		Nativ.sendToBack(nativParentView, nativUIView);
		if (parentView.childs.size() > 0) {
			z = parentView.childs.get(0).z;
			parentView.childs.remove(this);
			parentView.childs.add(0, this);
		}
	}

	public void toFront() {
		if (destroyed(true))
			return;
		if (parentView.childs.size() > 0) {
			// Sets z one below the last sibling's z so that setZ does not return early; with an
			// equal z the view lands after that sibling. If the last z is 7, z becomes 6 and
			// setZ(7) appends the view.
			z = parentView.childs.get(parentView.childs.size() - 1).z - 1;
			setZ(z + 1);
		}
	}

	public final void touchEvent(long ts, int lastx, int lasty, int x, int y, int actionType) {
		if (gme == null)
			gme = new GeneralMotionEvent();
		// Passes the current wall-clock time along with the event's own timestamp.
		gme.event(ts, lastx, lasty, x, y, actionType, System.currentTimeMillis());
		motionEvent(gme);
		// action types 1 and 3 end the gesture
		if (actionType == GeneralMotionEvent.ACTION_UP || actionType == GeneralMotionEvent.ACTION_CANCEL) {
			gme = null;
		}
	}

	public void up(int x,int y,int x2,int y2) { // override me;
	}
}
