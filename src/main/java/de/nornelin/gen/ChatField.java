/*
 * Keeps a separate list of chat lines for each conversation and draws the newest lines of the one
 * being shown, plus a member list when a channel is shown. Conversations are keyed by the
 * localized "Deine Umgebung" text for the main chat, by "C #" plus the name for channels, and by
 * the bare name for tells. receiveVect routes incoming server messages into these lists or
 * switches the mode. Typed input is sent as plain text, a /gtell or a /tell command, depending on
 * mode. The constructor runs setMode before any line can arrive, because addLine compares keys
 * against name.
 */
package de.nornelin.gen;

import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Vect;

import java.util.HashMap;
import java.util.Vector;

/**
 * A ChatField is for chatting in groups, all normal users or Tellings
 * 
 */
public class ChatField extends JavaView implements TextInputListener {
	public static final int MODUS_MAINCHAT = 0;
	public static final int MODUS_CHANNEL = 1;
	public static final int MODUS_TELL = 2;
	/**
	 * Selects the key prefix in draw and addLine and the command format in sendText.
	 */
	public int mode = MODUS_MAINCHAT;
	Vector<String> text = new Vector<String>();
	/**
	 * Chat lines per conversation key; getText adds an empty list on a miss, so every looked-up
	 * key stays in the map.
	 */
	HashMap<String, Vector<String>> chats = new HashMap<String, Vector<String>>();
	/**
	 * Member lists per "C #"-prefixed channel key, kept current by message type 6 in receiveVect.
	 */
	HashMap<String, Vector<String>> channelUsers = new HashMap<String, Vector<String>>();
	public JavaView input;
	public String name;
	/**
	 * Holds the same Vector stored in channelUsers, so later type 6 updates show up in draw
	 * without calling setMode again.
	 */
	Vector<String> currentChannelUsers = null;
	protected Rectangle textRect;
	protected boolean showChannelUser = true;
	int fontSize = 18;
	/**
	 * fontSize scaled by coD and capped at 32; layout recomputes it, and draw uses it.
	 */
	private int internalFontSize = 18;
	String font = "Helvetica";
	int chatColor = 0xffffff;
	/**
	 * Stays at -1 until setShift is called; changeEdit uses the fixed-centre branch only when the
	 * value is above 0.
	 */
	private int shiftUp = -1;
	int owner;

	public ChatField(int owner, int x, int y, int w, int h) {
		super(new Rectangle(x, y, w, h));
		setFrame(x, y, w, h);
		layout();
		setMode(MODUS_MAINCHAT, null);
		text.removeAllElements();
		this.owner = owner;
	}

	public void addLine(String c, String txt) {
		if (c == null) {
			c = MenuMaster.getText("Deine Umgebung");
		}
		Vector<String> text = getText(c);
		text.add(txt);
		// In channel mode a channel's key carries a three-character "C #" prefix, which is stripped
		// so it can be compared with the bare channel name held in name.
		String x = mode == MODUS_CHANNEL && c.startsWith("C #") ? c.substring(3) : c;
		if (name.equals(x)) {
			repaint();
		}
	}

	@Override
	public void changeEdit(Object view, int pos) {
		// Walks up to the root view so the whole screen slides, not just this field.
		JavaView v = this;
		while (v.parentView != null) {
			v = v.parentView;
		}
		NativAnimation a = new NativAnimation(v);
		a.setDuration(5);
		if (shiftUp > 0) {
			a.setCenter(v.getCenter().x, 384 + (pos == 0 ? -shiftUp : 0));
		} else {

			// Input centre in root coordinates. With root height 768 and input height 40, the
			// limit is 384-20-5 = 359; a centre at y 700 gives cy = 384-(700-359) = 43, which
			// lifts the input above that limit.
			JvPoint center = getInputCenter();

			int cy = v.frame.height / 2;
			if (pos == 0 && cy - (input.frame.height / 2) - 5 < center.y) {
				cy = cy - (center.y - (cy - (input.frame.height / 2) - 5));
			}

			a.setCenter(v.getCenter().x, cy);

		}
		Nativ.startAnimation(a);
	}

	protected int coD(int value) {
		// Scales by screen density relative to 132; at density 264, coD(18) = 36.
		return (int) (value * (Nativ.getDensity() / 132f));
	}

	@Override
	public void draw(Object canvas) {
		drawBackground(canvas);
		Nativ.setColor(canvas, chatColor, 255);

		// --- Draw Text ---

		int y = 0;
		String refText = mode == MODUS_CHANNEL ? "C #" + name : name;
		Vector<String> text = getText(refText);
		// Line height is the font size plus a quarter, so 18 gives 22.
		int textFontHeight = internalFontSize + (internalFontSize / 4);
		int visibleTextAreas = textRect.height / textFontHeight;

		int line_y = textRect.y;
		// Draws only the newest lines that fit. With 15 lines and room for 9, drawing starts at
		// index 6.
		int y0 = (text.size() > visibleTextAreas ? text.size()
				- visibleTextAreas : 0);
		for (int i = y0; i < text.size(); i++) {
			String t = text.elementAt(i);
			Nativ.drawString(canvas, font, internalFontSize, t, textRect.x,
					line_y, textRect.width, textFontHeight, 0);
			line_y += textFontHeight;
			y++;
		}

		// --- Draw Users ---

		if (currentChannelUsers != null && showChannelUser) {
			y = 0;
			// Users go in the right fifth of the view, one per line, and stop once
			// (height-8)/lineHeight rows are filled.
			int allUsers = (textRect.height - 8) / textFontHeight;

			for (int i = 0; i < currentChannelUsers.size(); i++) {
				if (i >= allUsers)
					break;
				String t = currentChannelUsers.elementAt(i);
				Nativ.drawString(canvas, font, internalFontSize, t, frame.width
						/ 5 * 4 - 4, textRect.y + 4 + (y * textFontHeight),
						textRect.width / 5 - 8, textFontHeight, 0);
				y++;
			}
		}
	}

	protected void drawBackground(Object canvas) {
		Nativ.setColor(canvas, chatColor, 255);
		Nativ.setLineStyle(canvas, chatColor, 4d);
		if (mode == MODUS_CHANNEL && showChannelUser) {
			Nativ.drawRoundRect(canvas, frame.width / 5 * 4 - 8, 10,
					frame.width / 5, frame.height - (2 * 18) - 16, 20);
		}
		Nativ.drawRoundRect(canvas, 2, 2, frame.width - 4, frame.height - 4, 20);
		Nativ.setColor(canvas, chatColor, 255);
		Nativ.fillRoundRect(canvas, 2, frame.height - (1 * 40) - 4 + 2,
				frame.width - 4, 40, 20);
	}

	protected Vector<String> getChannelUsers(String name) {
		Vector<String> uList = channelUsers.get(name);
		if (uList == null) {
			uList = new Vector<String>();
			channelUsers.put(name, uList);
		}
		return uList;
	}

	public JvPoint getInputCenter() {
		JvPoint center = this.input.getCenter();
		JavaView t1 = this.input;
		while (t1.parentView != null) {
			t1 = t1.parentView;
			center.x += t1.frame.x;
			center.y += t1.frame.y;
		}
		return center;
	}

	@Override
	public int getMaxLength(Object view) {
		return 100;
	}

	protected Vector<String> getText(String key) {
		Vector<String> text = chats.get(key);
		if (text == null) {
			text = new Vector<String>();
			chats.put(key, text);
		}
		return text;
	}

	@Override
	public void layout() {
		super.layout();
		internalFontSize = Math.min(coD(fontSize), 32);
		if (input == null) {
			// The input is created on the first call only; later calls just move it.
			input = new JavaView("TextField", new Rectangle(0,
					coD(10), getWidth() - coD(20), 40));
			Nativ.setTextViewProp(input.nativUIView, "Chat ...", "", 0);
			Nativ.setTextViewListener(input.nativUIView, this);
			addView(input);
		} else {
			input.setFrame(0, coD(10), getWidth()
					- coD(20), 40);
		}
		// Centres the input horizontally and sits its bottom edge on the view's bottom edge.
		input.setCenter(getWidth() / 2, this.getHeight() - input.getHeight()
				/ 2);
		// Text area runs from coD(10) down to coD(20) above the input.
		textRect = new Rectangle(coD(10), coD(10),
				Integer.MAX_VALUE, input.getY() - coD(20));
	}

	public void receiveVect(int fromWer, int what, final Vect vect) {
		switch (what) {
		// Type 1 is a main chat line.
		case 1: {
			String line = (String) vect.elementAt(0);
			addLine(null, line);
			return;
		}
		case 2: {
			String text = (String) vect.elementAt(0);
			String name = (String) vect.elementAt(1);
			String wen = (String) vect.elementAt(2);
			// An empty conversation name falls back to "C " followed by the third element.
			if (name.length() == 0)
				name = "C " + wen;
			addLine(name, text);
			return;
		}
		// Type 3 switches mode: an empty tell name opens the channel given in the second element,
		// otherwise a tell.
		case 3: {
			String tellName = (String) vect.elementAt(0);
			String name = (String) vect.elementAt(1);
			if (tellName.length() == 0) {
				setMode(ChatField.MODUS_CHANNEL, name);
			} else {
				setMode(ChatField.MODUS_TELL, tellName);
			}
			return;
		}
		case 6: {

			String channel = "C #" + (String) vect.elementAt(0);
			Vector<String> uList = getChannelUsers(channel);
			// Sub-code 0 replaces the list with elements 2 onward, 1 adds element 2, and 2 removes
			// the first entry equal to element 2. Any other code leaves the list unchanged.
			switch ((Integer) vect.elementAt(1)) {
			case 0: {
				uList.clear();
				for (int i = 2; i < vect.size(); i++) {
					uList.add((String) vect.elementAt(i));
				}
				break;
			}
			case 1: {
				uList.add((String) vect.elementAt(2));
				break;
			}
			case 2: {
				uList.remove((String) vect.elementAt(2));
				break;
			}
			}
			// Repaints only when this channel is the one on screen.
			if (mode == MODUS_CHANNEL) {
				String curChannel = "C #" + name;
				if (curChannel.equals(channel)) {
					repaint();
				}
			}

			break;
		}
		}
	}

	public void sendText(String text2) {
		switch (mode) {
		case MODUS_MAINCHAT: {
			MenuMaster.sendString(owner, text2);
			break;
		}
		case MODUS_CHANNEL: {
			MenuMaster.sendString(owner, "/gtell " + name + " " + text2);
			break;
		}
		case MODUS_TELL: {
			MenuMaster.sendString(owner, "/tell " + name + " " + text2);
			break;
		}
		}
	}

	public void setChatColor(int chatColor) {
		this.chatColor = chatColor;
	}

	public void setFont(String font) {
		this.font = font;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
		input.removeView(input);
		input = null;
		layout();
	}

	@Override
	public void setFrame(int x, int y, int width, int height) {
		super.setFrame(x, y, width, height);
		layout();
	}

	public void setMode(int newmode, String n) {
		if (newmode == MODUS_MAINCHAT) {
			// The main chat ignores the given name and always uses the localized default.
			n = MenuMaster.getText("Deine Umgebung");
		}
		mode = newmode;
		// name stays unprefixed for sendText and draw; only the map key gets "C #".
		name = n;
		if (mode == MODUS_CHANNEL) {
			n = "C #" + n;
			currentChannelUsers = getChannelUsers(n);
		} else {
			currentChannelUsers = null;
		}
		text = getText(n);
		repaint();
	}

	public void setShift(int shift) {
		this.shiftUp = shift;
	}

	public void setShowChannelUser(boolean showChannelUser) {
		this.showChannelUser = showChannelUser;
	}

	@Override
	public void shouldReturn(Object view) {
		sendText(Nativ.getText(((JavaView) view).nativUIView));
		// Resets the field to its placeholder with empty text, which clears it after each send.
		Nativ.setTextViewProp(input.nativUIView, "Chat ...", "", 0);
	}
}
