/*
 * Shows a marker made of a down and an up image next to the start player's view, only with more
 * than two players. When the start player changes, setStartspieler moves the marker onto the board
 * and animates it to the new player's view. animationFinished then reattaches it there, using the
 * view stored as a property on the animation. Each new round rotates the marker to 0 or 180
 * degrees and fades the up image out or in.
 */
package de.nornelin.game;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;

public class Richtungsanzeiger extends JavaView {
    SchatzjaegerBoard board;
    ImageView down, up;
    /**
     * round starts at -1, so the first round above 0 triggers the rotation step.
     */
    int round = -1, startspieler;
    boolean animating = false;


    public Richtungsanzeiger(SchatzjaegerBoard board) {
        // A placeholder frame, resized to the down image below.
        super(new Rectangle(10, 10));
        down = new ImageView("Next_Player_DOWN.png");
        addView(down);
        down.setZ(0);
        up = new ImageView("Next_Player_UP.png");
        addView(up);
        // up lies above down (z 1) but stays invisible until an even round fades it in.
        up.setAlpha(0);
        up.setZ(1);
        setFrame(0, 0, down.getWidth(), down.getHeight());
        down.setCenter(getWidth() / 2, getHeight() / 2);
        up.setCenter(getWidth() / 2, getHeight() / 2);
        this.board = board;
    }
    public void addAnimation(NativAnimation na) {
        if (board.isActive(na))
            super.addAnimation(na);
    }

    /**
     * Only the move animation carries the addRichtungToPlayer property; at its end the marker
     * leaves the board and is added to that player's view at its marker position.
     */
    public void animationFinished(NativAnimation na) {
        var view = (PlayerView)na.getProperty("addRichtungToPlayer");
        if (view != null) {
            animating = false;
            removeView(null);
            view.addView(this);
            setCenter(view.getRichtungsPos());
        }
        super.animationFinished(na);
    }
    /**
     * Touches always pass to the parent, so the marker never takes them.
     */
    public void motionEvent(GeneralMotionEvent me) {
        parentView.motionEvent(me);
    }

    public void setStartspieler(int startspieler) {
        if (board.anzSpieler > 2) {
            PlayerView view = board.playerViews[startspieler];
            boolean anim = true;
            // The first call with no parent attaches the marker without animation, and only once
            // board.phase is above 0.
            if (parentView == null) {
                if (board.phase > 0) {
                    view.addView(this);
                    setCenter(view.getRichtungsPos());
                }
                anim = false;
            }
            // Scales the marker so its height equals 164 times PlayerView.innerScale.
            setScale(PlayerView.innerScale * 164.0 / getHeight());
            // From round 1 on, a new start player moves the marker: its position is turned into
            // board coordinates, the marker is placed on the board, and it animates over 40 to the
            // target view's marker position in board coordinates. startspieler is updated even
            // when no animation runs.
            if (this.startspieler != startspieler && board.round > 0) {
                if (anim) {
                    animating = true;
                    JvPoint pt = board.playerViews[this.startspieler].translateInnerToOuter(getCenter());
                    removeView(null);
                    setCenter(pt);
                    board.addView(this);
                    var na = new NativAnimation(this);
                    na.setDuration(40);
                    na.setType(NativAnimation.TYPE_MIXANIM);
                    na.setCenter(view.translateInnerToOuter(view.getRichtungsPos()));
                    na.setProperty("addRichtungToPlayer", view);
                    addAnimation(na);
                }
                this.startspieler = startspieler;
            }
            // Runs once per round: odd rounds turn the marker to 0 degrees and hide up; even
            // rounds, such as round 2, turn it to 180 degrees and show up.
            if (round != board.round && board.round > 0) {
                round = board.round;
                var na = new NativAnimation(this);
                var na1 = new NativAnimation(up);
                na.setDuration(40);
                na1.setDuration(40);
                na.setType(NativAnimation.TYPE_MIXANIM);
                na1.setType(NativAnimation.TYPE_MIXANIM);
                if (round % 2 == 1) {
                    na.setRotateScale(getScaleX(), getScaleY(), 0);
                    na1.setAlpha(0);
                } else {
                    na.setRotateScale(getScaleX(), getScaleY(), 180);
                    na1.setAlpha(1);
                }
                addAnimation(na);
                up.addAnimation(na1);
            }
        }
    }
}
