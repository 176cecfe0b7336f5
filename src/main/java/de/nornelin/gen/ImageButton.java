/*
 * An image view that calls the receiver's action with its stored action code when pressed while
 * enabled, and shows the disabled state as half transparency.
 */
package de.nornelin.gen;

import de.nornelin.menu.Factory;

public class ImageButton  extends ImageView {

	public int action;
	
	protected boolean enabled = true;
	
	protected ActionReceiver receiver;
	
	public ImageButton(String file, int action, ActionReceiver receiver)
	{
		this(file, action, receiver, Factory.getResizeScale());
	}

	public ImageButton(String file, int action, ActionReceiver receiver, double scale) 
	{
		super(file, scale);
		this.action = action;
		this.receiver = receiver;
	}
	
	public ActionReceiver getReceiver() {
		return receiver;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	@Override
	public void motionEvent(GeneralMotionEvent e) {
		// Fires on the press itself, not on release; with no receiver the press is dropped.
		if (enabled && e.lastAction == GeneralMotionEvent.ACTION_DOWN) {
			if (receiver != null) receiver.action(action);
		}
	}

	public void setEnabled(boolean enabled) 
	{
		// Acting only on a real change keeps repeated calls from queuing fade animations; hidden
		// buttons get the alpha set directly.
		if (this.enabled != enabled) {
			this.enabled = enabled;
			if (isVisible()) { // Animation einbauen
				NativAnimation anim = new NativAnimation(this);
				anim.setType(NativAnimation.TYPE_MIXANIM);
				anim.setDuration(5);
				anim.setAlpha(enabled ? 1.0f : 0.5f);
				addAnimation(anim);
			} else {
				setAlpha(enabled ? 1.0f : 0.5f);
			}
		}
	}
	
	public void setReceiver(ActionReceiver rec) {
		receiver = rec;
	}
	
}
