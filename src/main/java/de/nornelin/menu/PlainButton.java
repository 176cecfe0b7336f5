/*
 * Draws a menu image button with a centred text label and plays a click sound when it is pressed.
 * The label's font size and vertical offset are fitted on the first draw after the text changes,
 * then cached in fs and textY. setText clears that cache, so the next draw fits the label again.
 */
package de.nornelin.menu;

import de.nornelin.game.BaseBoard;
import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.ImageButton;
import de.nornelin.nativ.Nativ;

public class PlainButton extends ImageButton {

    public String text = "";
    /**
     * Cached font size; -1 means it has not yet been fitted to the current text.
     */
    int fs = -1;
    int textY;


    public PlainButton(String imgName, int action, ActionReceiver actionReceiver) {
        super(imgName, action, actionReceiver);
    }

    public PlainButton(String imgName, int action, ActionReceiver actionReceiver, String text) {
        super(imgName, action, actionReceiver);
        this.text = text;
    }

    @Override
    public void draw(Object g) {
        super.draw(g);
        if (text != null && !text.isEmpty()) {
            // Fitting starts at 60% of the height and shrinks by one until the text fits in 80% of
            // the width or the size reaches 1. For example, a 100-pixel-high button starts at 60,
            // and with factor 0.85 gives textY = 50 - 51 = -1.
            if (fs < 0) {
                fs = (int) (getHeight() * 0.6);
                int maxW = (int) (getWidth() * 0.80);
                String fontName = "Scheherazade-Regular";
                while (Nativ.getStringWidth(fontName, fs, text) > maxW && fs > 1)
                    fs--;
                double factor = 0.85;
                if (Nativ.getSystem().equals("Android")) factor = 0.72;
                else if (Nativ.getSystem().equals("iOS")) factor = 0.95;
                textY = (int) (getHeight() / 2 - factor * fs);
            }
            // The plain button image gets a three-layer embossed label: two colours drawn one
            // pixel off diagonally, then the main colour on top. Any other image gets a bordered
            // string.
            if (img.getName().indexOf("menu/btn_plain.png") > -1) {
                Nativ.setColor(g, 0xA45F45);
                Nativ.drawString(g, "Scheherazade-Regular", fs, text, 1, textY - 1, getWidth(), getHeight(), 1);
                Nativ.setColor(g, 0x4F1600);
                Nativ.drawString(g, "Scheherazade-Regular", fs, text, -1, textY + 1, getWidth(), getHeight(), 1);
                Nativ.setColor(g, 0x893718);
                Nativ.drawString(g, "Scheherazade-Regular", fs, text, 0, textY, getWidth(), getHeight(), 1);
            } else {
                BaseBoard.drawBorderedString(g, "Scheherazade-Regular", fs, text, 0, textY, getWidth(), getHeight(), 1, 0x555555, 0);
            }
        }
    }

    public void motionEvent(GeneralMotionEvent event) {
        // The sound plays only when an enabled button is pressed; the event still reaches super in
        // every case.
        if (isEnabled() && event.lastAction == GeneralMotionEvent.ACTION_DOWN) {
            MenuMaster.playSoundFX("sound/button.mp3");
        }
        super.motionEvent(event);
    }

    public void setText(String text) {
        this.text = text;
        fs = -1;
        repaint();
    }
}
