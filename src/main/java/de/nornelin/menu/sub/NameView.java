/*
 * Image view that draws a name centered over a background image, shrinking the font until the name
 * fits.
 */
package de.nornelin.menu.sub;

import de.nornelin.game.BaseBoard;
import de.nornelin.gen.ImageView;
import de.nornelin.nativ.Nativ;

public class NameView extends ImageView {

    String name;

    public NameView() {
        super("menu/bg_name.png");
    }

    @Override
    public void draw(Object g) {
        super.draw(g);

        if (name != null && !name.isEmpty()) {
            // Starts at 80% of the height and steps down by one until the text is at most 90% of
            // the width, or the size reaches 1.
            int fs=(int)(getHeight()*0.8);
            while(fs>1 && Nativ.getStringWidth("AlegreyaSans-Regular",fs, name)>getWidth()*0.9) fs--;
             BaseBoard.drawBorderedString(g,"AlegreyaSans-Regular",fs, name,0,(int) ((getHeight()*0.8-fs)/2), getWidth(), getHeight(),1,0x883719,0xffffff);
         }
    }

    public void setName(String spieler) {
        name = spieler;
        repaint();
    }

}
