/*
 * Provides a base for a dialog that shows word-wrapped text above accept, refuse and back-to-menu
 * buttons, which subclasses create and style. Subclasses also supply the background, font, button
 * height and the centre point the dialog moves to. localInit must run before setText or
 * updateAcceptRefuse, because both use the buttons. updateAcceptRefuse shows or hides the dialog,
 * and setText wraps the text, resizes the frame to fit the wrapped lines and places the buttons.
 */
package de.nornelin.gen;

import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A default View to ask for acceptance
 * 
 */

public abstract class DefaultAcceptRefuseWindow extends JavaView {
	public Button accept;
	public Button refuse;
	int actionTyp = -1;
	String[] lines = { "" };
	/**
	 * Wrapped results keyed by width, font, size and message joined into one string.
	 */
	HashMap<String, String[]> textArrayCache = new HashMap<String, String[]>();
	public Button back;
	JavaView parrent;

	public DefaultAcceptRefuseWindow(JavaView parrent) {
		super(new Rectangle(0, 0, 400, 150));
		this.parrent = parrent;
	}

	abstract public Button createAcceptButton();
	abstract public Button createRefuseButton();
	abstract public Button createBackToMenuButton();

	@Override
	public void draw(Object g) {
		drawBackground(g);
		int yOffset = 36;
		int ySchritt = 20;
		int sideOffset = 5;
		int width = frame.width;
		Nativ.setColor(g, getFontColor());
		// Lines start at y 36 and step 20 down, with a 5-pixel margin on each side.
		for (int i = 0; i < lines.length; i++) {
			Nativ.drawString(g, getFontName(), getFontSize(), lines[i],
					sideOffset, yOffset + (ySchritt * i), width - (sideOffset * 2), 100);
		}
	}

	abstract public void drawBackground(Object g);

	abstract public int getFontColor();

	abstract public String getFontName();

	abstract public int getFontSize();

	abstract public JvPoint getFrameCenter();

	abstract public int getButtonHeight();
	
	public String[] getBubbleArray(String message, String fontName, int minSize, int levelWidth) {
		String[] res;
		res = textArrayCache.get(levelWidth + fontName + minSize + message);
		if (res != null)
			return res;
		ArrayList<String> results = new ArrayList<String>();
		// Splits into paragraphs first; String.split treats the separator as a regular expression.
		String[] items = message.split(Nativ.getSplitString());
		for (int i0 = 0; i0 < items.length; i0++) {
			String[] words = items[i0].split(" ");
			String line = "";
			for (int i1 = 0; i1 < words.length; i1++) {
				String delimiter = (line.isEmpty() ? "" : " ");
				if (Nativ.getStringWidth(fontName, minSize, line + delimiter + words[i1]) > levelWidth) {
					// A word wider than the limit on an empty line becomes its own line, and line
					// stays empty.
					if (line.isEmpty()) {
						results.add(words[i1]);
					} else {
						results.add(line);
						line = words[i1];
					}
				} else {
					line += delimiter + words[i1];
				}
			}
			if (!line.isEmpty())
				results.add(line);
		}
		res = results.toArray(new String[results.size()]);
		textArrayCache.put(levelWidth + fontName + minSize + message, res);
		return res;
	}

	
	public void localInit() {
		accept = createAcceptButton();
		accept.setType(Button.TYPE_BUTTON);
		addView(accept);
		
		refuse = createRefuseButton();
		refuse.setType(Button.TYPE_BUTTON);
		addView(refuse);
		
		back = createBackToMenuButton();
		back.setType(Button.TYPE_BUTTON);
		addView(back);
		
		accept.setText(MenuMaster.getText("Zustimmen"));
		refuse.setText(MenuMaster.getText("Ablehnen"));
		back.setText(MenuMaster.getText("Zurueck zum Menue"));

		repaint();
	}

	public void setText(int type, String newText) {
		actionTyp = type;
		if (newText.isEmpty()) {
			lines = new String[] { "" };
		} else {
			// Wraps to 20 pixels less than the frame width, for example 380 for a 400-wide frame.
			lines = getBubbleArray(newText, getFontName(), getFontSize(), frame.width - 20);
		}
		int height = getButtonHeight();
		// Height is button height plus 70 plus 20 per line; 3 lines with button height 40 give
		// 170.
		setFrame(0, 0, 400, height + 70 + (lines.length) * 20);
		setCenter(getFrameCenter());
		// Buttons keep their positions when the button height is 0 or less.
		if (height > 0) {
			accept.setCenter(frame.width / 4, frame.height - height);
			refuse.setCenter(frame.width / 4 * 3, frame.height - height);
			back.setCenter(frame.width / 2, frame.height - height);
		}
	}

	
	public void updateAcceptRefuse(int action, String info, boolean acceptRefuseVisible) {
		Nativ.d("updateAcceptRefuse(" + action + ", " + info + ", " + acceptRefuseVisible + ")");
		// A negative action hides the dialog; actions of 10 and above also show the back button.
		if (action>-1) {
			this.setVisibleState(true);
			accept.setVisibleState(acceptRefuseVisible);
			refuse.setVisibleState(acceptRefuseVisible);
			back.setVisibleState(action >= 10);
			setText(action, info);
		} else {
			this.setVisibleState(false);
		}
	}
	
}
