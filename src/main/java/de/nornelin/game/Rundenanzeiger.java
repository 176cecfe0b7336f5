/*
 * Draws the round counter "n / 5" on a marker image at the top edge, following the first place's
 * column. setTarget moves it to an x and scale with its top edge at y 0. For rounds above 1,
 * setRound first flies the marker up off the view. animationFinished then shows the new number and
 * flies it back to the latest target. The animating flag marks the fly-out, during which setTarget
 * uses a one-step animation.
 */
package de.nornelin.game;

import de.nornelin.gen.ImageView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;

public class Rundenanzeiger extends ImageView {
    SchatzjaegerBoard board;

    int round = 0, targetX;
    double targetScale;
    boolean animating = false;
    public Rundenanzeiger(SchatzjaegerBoard board) {
        super("Marker.png");
        this.board = board;
    }
    public void addAnimation(NativAnimation na) {
        if (board.isActive(na))
            super.addAnimation(na);
    }
    /**
     * When nativUIView is null, the animation's end center and scale are copied onto the view
     * itself.
     */
    public void animationFinished(NativAnimation na) {
        if (nativUIView == null) {
            setCenter(na.getCenter());
            if (na.getRotateScale() != null)
                setScale(na.getRotateScale()[0]);
        }
        // Only the fly-out carries the round property; at its end the number changes and the
        // return flight starts.
        Integer round = (Integer)na.getProperty("round");
        if (round != null) {
            this.round = round;
            repaint();
            var na1 = new NativAnimation(this);
            // A y of half the scaled height puts the top edge at 0; with height 80 and scale 0.5,
            // y is 20.
            na1.setCenter(targetX, (int)(getHeight() * targetScale / 2));
            na1.setRotateScale(targetScale, targetScale, 0);
            na1.setDuration(8);
            na1.setCurve(NativAnimation.CURVE_EASE_OUT);
            addAnimation(na1);
            animating = false;
        }
        super.animationFinished(na);
    }
    public void draw(Object g) {
        super.draw(g);
        // The text is half the view's height tall, placed a fifth down, white with a border, for
        // example "3 / 5".
        BaseBoard.drawBorderedString(g, "Helvetica", getHeight() / 2, round + " / 5", 0, getHeight()/5, getWidth(), getHeight(), 1, 0, 0xffffff);
    }
    public void setRound(int round) {
        if (round != this.round) {
            JvPoint center;
            // Round 1 or below is shown at once, with no fly-out.
            if (round > 1) {
                center = getCenter();
                var na = new NativAnimation(this);
                // Negating y moves the marker above the view: a center at (500, 40) goes to (500,
                // -40).
                na.setCenter(center.x, -center.y);
                na.setDuration(8);
                na.setCurve(NativAnimation.CURVE_EASE_OUT);
                na.setProperty("round", new Integer(round));
                addAnimation(na);
                animating = true;
            } else {
                this.round = round;
                repaint();
            }
        }
    }
    public void setTarget(int x, double scale) {
        // During a restore the marker jumps to the target and the stored target stays unchanged.
        if (board.doRestore) {
            setCenter(x, (int)(getHeight() * scale / 2));
            setScale(scale);
            return;
        }
        // The target is stored even during the fly-out, so the return flight in animationFinished
        // uses the latest value.
        if (targetX != x || targetScale != scale) {
            targetX = x;
            targetScale = scale;
            if (!animating) {
                var na = new NativAnimation(this);
                na.setCenter(x, (int)(getHeight() * scale / 2));
                na.setRotateScale(scale, scale, 0);
                na.setDuration(8);
                na.setCurve(NativAnimation.CURVE_EASE_OUT);
                addAnimation(na);
            } else {
                var na = new NativAnimation(this);
                na.setCenter(x, (int)(getHeight() * scale / 2));
                na.setRotateScale(scale, scale, 0);
                na.setDuration(1);
                na.setCurve(NativAnimation.CURVE_EASE_IN);
                addAnimation(na);
            }
        }
    }
}
