/*
 * Abstract touch button that subclasses complete with drawing, a hit rectangle and an action.
 * Touch events drive a small state machine: a down inside the inner rectangle marks it pressed, a
 * release inside fires action, and a release outside or a cancel restores the state from before
 * the press. A switch toggles between on and off, while a plain button returns to off.
 */
package de.nornelin.gen;

public abstract class Button extends JavaView {

	static final int TYPE_BUTTON = 0;
	static final int TYPE_SWITCH = 1;
	
	static final int STATE_ON = 0;
	static final int STATE_OFF = 1;
	static final int STATE_PRESSED = 2;
	
	int actionId;
	String text = "";
	boolean enabled = true;
	int type = TYPE_BUTTON;
	int state = STATE_OFF;
	int rememberState = STATE_OFF;
	Dimension size = new Dimension();
	Dimension scaledSize = new Dimension();
	
	public abstract void action();
	
	@Override
	public abstract void draw(Object g);
	
	public abstract Rectangle getInnerRect();
	
	/**
	 * The frame starts at the origin and is then centered on x, y.
	 */
	public Button(String text, int x, int y, int width, int height) {
		super(new Rectangle(0,0,width,height));
		setCenter(x, y);
		this.text = text;
		updateState();		
	}
	
	private void updateState() {
		
		switch (state) {
		case STATE_ON:
			size.setSize(0, 0);
			scaledSize.setSize(0, 0);
			break;
		case STATE_OFF:
			size.setSize(0, 0);
			scaledSize.setSize(0, 0);
			break;
		case STATE_PRESSED:
			size.setSize(0, 0);
			scaledSize.setSize(0, 0);
			break;
		}
		repaint();
	}
	
	public int getState() {
		return state;
	}
	
	public String getText() {
		return text;
	}
	
	@Override
	public void motionEvent(GeneralMotionEvent e) {
		// A disabled button ignores all motion events.
		if (enabled) {
		Rectangle r = getInnerRect();
			// 0 = down, 1 = up, 3 = cancel
			if (e.lastAction == GeneralMotionEvent.ACTION_DOWN) {
				// Saved on every down so that a release outside or a cancel can undo the press.
				rememberState = state;
				if (r.contains(e.lastX, e.lastY)) {
					state = STATE_PRESSED;
				}
				updateState();
			} else if (e.lastAction == GeneralMotionEvent.ACTION_UP) {
				if (state == STATE_PRESSED && r.contains(e.lastX, e.lastY)) {
					if (type == TYPE_BUTTON) {
						state = STATE_OFF;
					} else {
						// Toggles from the pre-press state: ON pressed and released becomes OFF,
						// and vice versa.
						state = rememberState == STATE_OFF ? STATE_ON : STATE_OFF;
					}
					action();
				} else {
					state = rememberState;
				}
				updateState();
			} else if (e.lastAction == GeneralMotionEvent.ACTION_CANCEL) {
				state = rememberState;
				updateState();
			} 
		}
	}

	public void setEnabled(boolean on) {
		enabled = on;
		updateState();
	}
	
	public void setState(int state) {
		this.state = state;
		updateState();
	}
	
	public void setText(String text) {
		this.text = text;
		repaint();
	}
	
	public void setType(int type) {
		// Changing the type clears an on state unless a press is in progress.
		if (state != STATE_PRESSED) {
			state = STATE_OFF;
		}
		this.type = type;
		updateState();
	}
}
