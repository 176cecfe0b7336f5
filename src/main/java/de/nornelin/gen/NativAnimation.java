/*
 * Describes one animation of a JavaView: optional center, alpha and rotate/scale targets, where
 * null means unchanged, plus curve, duration, delay and post-actions. The view queues it, Nativ
 * runs it, and animationStarted and animationFinished forward to the view so it can update its
 * state and start the next entry. A follow-on link makes an entry wait until that animation has
 * finished; a mix animation without a follow-on starts immediately. Extra keys, such as the sound
 * names JavaView reads, sit in the properties table.
 */
package de.nornelin.gen;

import java.util.Hashtable;

public class NativAnimation {
	private static int ID_COUNTER = 0;

	public static final int CURVE_EASE_IN = 1, CURVE_EASE_IN_OUT = 3, CURVE_EASE_OUT = 2, CURVE_LINEAR = 0;

	public static final int TYPE_FOLLOWANIM = 0, TYPE_MIXANIM = 1;

	/**
	 * The animation that must finish before JavaView starts this one.
	 */
	NativAnimation followOnAnimation;

	/**
	 * Created on the first setProperty call; until then getProperty returns null.
	 */
	Hashtable<String, Object> properties;
	int type = TYPE_FOLLOWANIM;
	public JavaView view;

	/**
	 * Null means that aspect is not animated; the is...Changeing methods test exactly these
	 * fields.
	 */
	JvPoint center = null;
	double rotateScale[] = null;
	Float alpha = null;

	int curve = CURVE_LINEAR;

	boolean hideAfterAnim = false;
	boolean removeAfterAnim = false;

	/**
	 * Duration and delay count game ticks (Nativ.MS_PER_TICK ms each); the default duration is 50 ticks.
	 */
	long duration = 50, delay = 0;

	/**
	 * Set when started, cleared on finish; JavaView skips running entries when choosing the next
	 * one.
	 */
	boolean running = false;

	public NativAnimation(JavaView view) {
		this.view = view;
	}

	public void animationFinished() {
		running = false;
		view.animationFinished(this);
	}

	public void animationStarted() {
		view.animationStarted(this);
	}

	public Float getAlpha() {
		return alpha;
	}

	public JvPoint getCenter() {
		// Without a target, the view's current center is returned.
		return center != null ? center : view.getCenter();
	}

	public int getCurve() {
		return curve;
	}

	public long getDelay() {
		return delay;
	}

	public long getDuration() {
		return duration;
	}

	public NativAnimation getFollowOnAnimation() {
		return followOnAnimation;
	}

	public Object getProperty(String key) {
		return properties != null ? properties.get(key) : null;
	}

	public double[] getRotateScale() {
		return rotateScale;
	}

	public int getType() {
		return type;
	}

	public boolean isAlphaChangeing() {
		return alpha != null;
	}

	public boolean isCenterChangeing() {
		return center != null;
	}

	public boolean isHideAfterAnim() {
		return hideAfterAnim;
	}

	public boolean isRemoveAfterAnim() {
		return removeAfterAnim;
	}

	public boolean isRotateScaleChangeing() {
		return rotateScale != null;
	}

	public boolean isRunning() {
		return running;
	}

	public void markAsRunning() {
		running = true;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public void setCenter(int x, int y) {
		setCenter(new JvPoint(x, y));
	}

	public void setCenter(JvPoint p) {
		center = p;
	}

	public void setCurve(int curve) {
		this.curve = curve;
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setFollowOnAnimation(NativAnimation followOnAnim) {
		this.followOnAnimation = followOnAnim;
	}

	public void setHideAfterAnim(boolean hideAfterAnim) {
		this.hideAfterAnim = hideAfterAnim;
	}

	public void setProperty(String key, Object value) {
		if (properties == null) {
			properties = new Hashtable<String, Object>();
		}
		properties.put(key, value);
	}

	public void setRemoveAfterAnim(boolean removeAfterAnim) {
		this.removeAfterAnim = removeAfterAnim;
	}

	public void setRotateScale(double scalex, double scaley, double angle) {
		// Stored as scale x, scale y, angle, matching the indices 0, 1 and 2 that JavaView reads.
		this.rotateScale = new double[] { scalex, scaley, angle };
	}

	public void setType(int type) {
		this.type = type;
	}
}
