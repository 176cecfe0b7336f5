/*
 * Draws one of three places, chosen by id 0 to 2, on the board, with up to two cards shown on it
 * (the min card on the right, the max card on the left) and a looping shine shown while the board
 * phase equals id + 3. Layout fills static tables of x, y and scale slots from board.fieldRect,
 * which all three instances share. On each phase change, the instance with id 0 chooses the target
 * center and scale for every place in the static targetPoint and targetScale. Each instance then
 * moves there, animated or directly, and adjusts its z order, either at once or after an animation
 * ends.
 */
package de.nornelin.game;

import de.nornelin.gen.AnimatedImage2;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;

public class Ort extends ImageView {
    public static final int FROSTBERG = 0;
    public static final int JUNGEL = 1;
    public static final int LAVAHOELE = 2;

    /**
     * Indexed by id, so id must be 0, 1 or 2.
     */
    static final String[] shinePrefix = {"SFB_", "SFG_", "SFR_"};

    /**
     * Static, so all three places share these slots; setPhase on id 0 fills them and the other
     * places read them.
     */
    static JvPoint[] targetPoint = new JvPoint[3];
    static double targetScale = 1;
    /**
     * Nine entries hold three y positions for each of three layouts at index nr * 3 + k; entries 9
     * and 10 are the top and bottom slots for small mode.
     */
    static int[] yPos = new int[9 + 2];
    static int[] xPos = new int[4];
    static double[] scalePos = new double[3];
    static Rectangle rectPos = new Rectangle();

    /**
     * phase stays -1 until the first setPhase; zAfterAnim -1 means no z change is pending.
     */
    int phase = -1, zAfterAnim=-1;
    Card minCard, maxCard;
    AnimatedImage2 shine;
    /**
     * Scale last set through setRotateScale; used to test overlap with the neighbouring place.
     */
    double actScale = 0;
    int id;
    SchatzjaegerBoard board;

    public Ort(SchatzjaegerBoard board, int id) {
        super("ort"+id+".png");
        this.id = id;
        this.board = board;

        // The shine fades in when its animation starts and fades out when it ends; touches on it
        // go to the card under the touch, or else to the parent.
        shine = new AnimatedImage2() {
            public void animationFinished() {
                NativAnimation an = new NativAnimation(shine);
                an.setDuration(6);
                an.setAlpha(0);
                shine.addAnimation(an);
            }

            // Only x is tested. For a card centered at 100 with width 60 and scale 0.5, the half
            // width is 15, so x must lie strictly between 85 and 115.
            public void motionEvent(GeneralMotionEvent me) {
                if (minCard != null) {
                    int cx = minCard.getCenter().x;
                    int halfWidth = (int)(minCard.getWidth() * minCard.getScaleX() / 2);
                    if (me.lastX > cx - halfWidth && me.lastX < cx + halfWidth) {
                        minCard.motionEvent(me);
                        return;
                    }
                }
                if (maxCard != null) {
                    int cx = maxCard.getCenter().x;
                    int halfWidth = (int)(maxCard.getWidth() * maxCard.getScaleX() / 2);
                    if (me.lastX > cx - halfWidth && me.lastX < cx + halfWidth) {
                        maxCard.motionEvent(me);
                        return;
                    }
                }
                parentView.motionEvent(me);
            }
            public void animationStarted() {
                NativAnimation an = new NativAnimation(shine);
                an.setDuration(6);
                an.setAlpha(1);
                shine.addAnimation(an);
            }
            public void animationFinished(NativAnimation na) {
                super.animationFinished(na);
                // Only the fade-out ends below 0.5 alpha, so only then is the shine detached.
                if (shine.getAlpha() < 0.5) {
                    shine.removeView(null);
                    repaint();
                }
            }
        };
        // The last frame is held 4000 and every other frame 50.
        for (int n = 1; n <= 11; n++) {
            shine.addFrame("shine/"+shinePrefix[id]+n+".png", n == 11 ? 4000 : 50);
        }
        shine.setCenter(getWidth() / 2, getHeight() / 2);
        // Starts invisible; animationStarted fades it in.
        shine.setAlpha(0);
    }
    /**
     * Animations the board reports as inactive are dropped.
     */
    public void addAnimation(NativAnimation na) {
        if (board.isActive(na))
            super.addAnimation(na);
    }
    /**
     * Applies the z order that setPhase put off until an animation ends.
     */
    public void animationFinished(NativAnimation na) {
        super.animationFinished(na);
        if (zAfterAnim > -1) {
            setZ(zAfterAnim);
            zAfterAnim = -1;
        }
    }
    /**
     * x is a third of the field width; y is the middle of row id. With a field height of 300, each
     * row is 100 high, so id 2 gives y 250.
     */
    public JvPoint getPos() {
        int rowHeight = board.fieldRect.height / 3;
        return new JvPoint(board.fieldRect.width / 3, rowHeight / 2 + id * rowHeight);
    }
    /**
     * Cards sit a fifth of the width in from each edge and are scaled to 80% of this view's
     * height.
     */
    public void layout() {
        if (minCard != null) {
            minCard.setCenter(getWidth() - getWidth() / 5, getHeight() / 2);
            minCard.setScale(getHeight()*0.8 / minCard.getHeight());
        }
        if (maxCard != null) {
            maxCard.setCenter(getWidth() / 5, getHeight() / 2);
            maxCard.setScale(getHeight()*0.8 / maxCard.getHeight());
        }
        // rectPos also serves as a cache key, so the shared tables are rebuilt only when fieldRect
        // changes; the first place laid out after that rebuilds them for all three.
        if (!rectPos.equals(board.fieldRect)) {
            rectPos.setBounds(board.fieldRect);
            // dd is a gap of 1% of the board height; hg reserves 20% of the board height.
            int dd = (int)(0.01 * board.getHeight());
            final int hg = (int)(0.2 * board.getHeight());
            // scalePos and xPos do not depend on nr, so each pass writes the same values; only
            // fieldHeight and sc change per row set.
            for (int nr = 0; nr < 3; nr++) {
                int fieldHeight = rectPos.height - hg - dd;
                if (nr == 0)
                    fieldHeight = rectPos.height;

                // sc_0 fits the background image to the full field height and sc_1 to the reduced
                // height. scalePos then makes this view fill the width that is left over. For a
                // width of 1000, dd 10, ww0 300 and a view width of 345, scalePos[0] is 690 / 345
                // = 2.0.
                double sc, sc_1 = (double)(rectPos.height - hg - dd) / board.goblinBg.getHeight();
                double sc_0 = (double)rectPos.height / board.goblinBg.getHeight();

                int ww0 = (int)(board.goblinBg.getWidth() * sc_0);
                int ww1 = (int)(board.goblinBg.getWidth() * sc_1);
                scalePos[0] = (double)(rectPos.width - dd - ww0) / getWidth();
                scalePos[1] = (double)(rectPos.width - dd - ww1) / getWidth();
                // Half the remaining width, for the two-column small mode.
                scalePos[2] = (double)(rectPos.width - dd) / getWidth() / 2.0;
                // Each x is the left edge plus half the scaled width, so the view touches the
                // field's left edge; xPos[3] is the second column, one scaled width further right.
                xPos[0] = (int)(rectPos.x + getWidth() / 2 * scalePos[0]);
                xPos[1] = (int)(rectPos.x + getWidth() / 2 * scalePos[1]);
                xPos[2] = (int)(rectPos.x + getWidth() / 2 * scalePos[2]);
                xPos[3] = (int)(xPos[2] + getWidth() * scalePos[2]);

                // Layout 2 uses the reduced-height scale; layouts 0 and 1 use the full-height
                // scale.
                if (nr == 2)
                    sc = scalePos[1];
                else
                    sc = scalePos[0];
                var halfHeight = getHeight() / 2;
                // The three ys are top-aligned, centered and bottom-aligned within fieldHeight;
                // only layout 0 uses the full field height.
                yPos[nr * 3 + 0] = (int)(rectPos.y + halfHeight * sc);
                yPos[nr * 3 + 1] = rectPos.y + fieldHeight / 2;
                yPos[nr * 3 + 2] = (int)(rectPos.y + fieldHeight - halfHeight * sc);
            }
            var halfHeight = getHeight() / 2;
            yPos[9] = (int)(rectPos.y + halfHeight * scalePos[2]);
            yPos[10] = (int)(rectPos.y + rectPos.height - halfHeight * scalePos[2]);

            // In mode 0 every phase uses the reduced layout: its scale and x are copied into slot
            // 0, and layout 2's ys are copied into layouts 0 and 1.
            if (board.mode == 0) {
                scalePos[0] = scalePos[1];
                xPos[0] = xPos[1];

                for (int nr = 0; nr < 3; nr++) {
                    yPos[nr] = yPos[nr + 3] = yPos[nr + 6];
                }
            }

            super.layout();
        } else
            super.layout();
    }
    /**
     * A touch down closes whatever is open, then toggles: when already in this place's phase id +
     * 3, it returns to board.phase, otherwise it enters id + 3.
     */
    public void motionEvent(GeneralMotionEvent me) {
        if (me.lastAction == GeneralMotionEvent.ACTION_DOWN) {
            board.closeOpenable();
            if (phase == id + 3)
                board.setChildPhase(board.phase);
            else
                board.setChildPhase(id + 3);
        }
    }
    /**
     * A null card destroys the current one. When a card already exists, only its def is copied,
     * and the passed card is never added. Otherwise the new card is added hidden and laid out,
     * then card.in is called; for id 2 that is in(10, 15), and board.lock is raised to at least
     * 16. When both the card and maxCard are null, nothing happens.
     */
    public void setMaxCard(Card card) {
        if (card == null && maxCard != null) {
            maxCard.destroy();
            maxCard = card;
        } else if (card != null && maxCard != null) {
            maxCard.setDef(card.def);
        } else if (card != null && maxCard == null) {
            maxCard = card;
            maxCard.setVisibleState(false);
            addView(card);
            layout();
            card.in(id * 4 + 2, 15);
            board.lock = Math.max(board.lock, id * 4 + 2 + 6);
        }
    }
    /**
     * Same cases as setMaxCard, but the first argument to card.in is id * 4 (4 for id 1) and
     * board.lock is left alone.
     */
    public void setMinCard(Card card) {
        if (card == null && minCard != null) {
            minCard.destroy();
            minCard = card;
        } else if (card != null && minCard != null) {
            minCard.setDef(card.def);
        } else if (card != null && minCard == null) {
            minCard = card;
            minCard.setVisibleState(false);
            addView(card);
            layout();
            card.in(id * 4, 15);
        }
    }
    /**
     * Row 0 is used for every doIn phase except 4 and 5, row 1 for phase 4 and row 2 for phase 5;
     * the column is the id. In phase 5, place 2 gets the top z of 3.
     */
    public static final int[][] ZPOS = {{3, 2, 1},{2, 3, 2},{0, 1, 3}};
    public void setPhase(int phase) {
        NativAnimation startIn = null;
        // The shine loops only while the phase belongs to this place; otherwise it stops at its
        // last frame.
        if (phase == id + 3) {
            if (!shine.isRunnning()) {
                addView(shine);
                shine.loop(360);
            }
        } else {
            shine.stopAt(11);
        }
        boolean doIn = phase == 1 || phase == 3 || phase == 4 || phase == 5;

        // Only id 0 computes the shared targets, so id 0 must receive setPhase before the others
        // in the same change. targetScale ends as the value for n = 2, which equals the value for
        // every n in each branch.
        if (id == 0) {
            JvPoint gt;
            for (int n = 0; n < 3; n++) {
                double sc;

                // Phases 0 to 2 and unlisted phases use the full-scale column and ys 0 to 2;
                // phases 3 to 6, 8, 9 and 12 use the reduced column and ys 6 to 8; phase 7 uses
                // the full-scale x with ys 3 to 5.
                switch (phase) {
                    case 0:
                    case 1:
                    case 2:
                        gt = new JvPoint(xPos[0], yPos[n]);
                        sc = scalePos[0];
                        break;
                    case 5:
                    case 3:
                    case 4:
                    case 6:
                    case 8:
                    case 12:
                        gt = new JvPoint(xPos[1], yPos[n + 6]);
                        sc = scalePos[1];
                        break;
                    case 9:
                        gt = new JvPoint(xPos[1], yPos[n + 6]);
                        sc = scalePos[1];
                        break;
                    case 7:
                        gt = new JvPoint(xPos[0], yPos[3 + n]);
                        sc = scalePos[0];
                        break;
                    default:
                        gt = new JvPoint(xPos[0], yPos[n]);
                        sc = scalePos[0];
                        break;
                }

                // In small mode there are two columns and two rows: n 0 gets the top left slot, n
                // 1 the bottom left and n 2 the top right.
                if (SchatzjaegerBoard.isSmallMode(phase)) {
                    gt = new JvPoint(xPos[2 + n / 2], yPos[9 + (n % 2)]);
                    sc = scalePos[2];
                } else if (board.mode == 1) {
                    switch (phase) {
                        case 0:
                        case 1:
                        case 2:
                            rectPos.setBounds(board.fieldRect);
                            Rectangle r3 = new Rectangle(rectPos);
                            r3.setSize((int) (board.getWidth() * 0.62), (int) (board.getHeight() * 0.78));

                            var dd = (int) (0.01 * board.getHeight());
                            double sc_1 = (double) r3.height / board.goblinBg.getHeight();
                            int ww1 = (int) (board.goblinBg.getWidth() * sc_1);
                            sc = (double) (r3.width - dd - ww1) / getWidth();

                            int x = (int) (r3.x + getWidth() / 2 * sc);
                            int y = 0;
                            switch (n) {
                                case 0:
                                    y = (int) (r3.y + getHeight() / 2 * sc);
                                    break;
                                case 1:
                                    y = r3.y + r3.height / 2;
                                    break;
                                case 2:
                                    y = (int) (r3.y + r3.height - getHeight() / 2 * sc);
                                    break;
                            }
                            gt = new JvPoint(x, y);
                            break;
                    }
                }

                targetScale = sc;
                targetPoint[n] = gt;
            }

        }
        // Stays the current center unless the staging move below replaces it.
        var center = getCenter();
        zAfterAnim = -1;
        if (doIn) {
            // For example, phase 5 with id 2 gives ZPOS[2][2] = 3; phases 1 and 3 use row 0.
            int targetZ = phase == 4 || phase == 5 ? ZPOS[phase - 3][id] : ZPOS[0][id];
            // During a restore, or when the z order does not change, z is set at once and no
            // move-in is needed.
            if (board.doRestore || targetZ == getZ()) {
                setZ(targetZ);
                doIn = false;
            } else {
                // When this place overlaps the one below both at the target scale and at the
                // current scale, and neither the old nor the new phase is small mode, the z change
                // waits. A staging animation is then added toward a point above place 2.
                if (id < 2 && (int)(targetScale * getHeight()) > targetPoint[id + 1].y - targetPoint[id].y
                        && (int)(actScale * getHeight()) > board.orte[id + 1].getCenter().y - getCenter().y
                   && !SchatzjaegerBoard.isSmallMode(phase) && !SchatzjaegerBoard.isSmallMode(this.phase)) {
                    zAfterAnim = targetZ;
                    center = board.orte[2].getCenter();
                    // The point is raised by one scaled height plus fieldRect.x for each place
                    // between this one and place 2: twice for id 0, once for id 1.
                    center.y -= (2 - id) * (targetScale * getHeight() + board.fieldRect.x);
                    startIn = new NativAnimation(this);
                    startIn.setCenter(center);
                    startIn.setRotateScale(targetScale, targetScale, 0);
                    startIn.setDuration(8);
                    startIn.setCurve(NativAnimation.CURVE_EASE_OUT);
                    addAnimation(startIn);
                } else if (id < 2 && (int)(actScale * getHeight()) > board.orte[id + 1].getCenter().y - getCenter().y) {
                    zAfterAnim = targetZ;
                } else if (id == 2 && (int)(actScale * getHeight()) > getCenter().y - board.orte[id - 1].getCenter().y) {
                    zAfterAnim = targetZ;
                    // Scales down by a factor of 0.9999, a change too small to see.
                    setScale(getScaleX() * 0.9999);
                } else {
                    setZ(targetZ);
                }
            }
        }

        // The first setPhase (phase -1) and any restore jump straight to the target. Otherwise the
        // move is animated when a move-in is due or the center or scale differs from the target.
        if (!board.doRestore && this.phase > -1 && (doIn || !center.equals(targetPoint[id])
                || actScale != targetScale)) {
            NativAnimation moveAn = new NativAnimation(this);
            moveAn.setCenter(targetPoint[id]);
            moveAn.setRotateScale(targetScale, targetScale, 0);
            moveAn.setDuration(8);
            moveAn.setCurve(NativAnimation.CURVE_EASE_IN_OUT);
            if (startIn != null)
                moveAn.setFollowOnAnimation(startIn);
            addAnimation(moveAn);
        } else {
            setCenter(targetPoint[id]);
            setRotateScale(targetScale, targetScale, 0);
        }

        // The round marker follows the x and scale of the first column.
        if (id == 0) {
            board.rundenanzeiger.setTarget(targetPoint[0].x, targetScale);
        }
        // Stored last, because the checks above compare against the previous phase.
        this.phase = phase;
    }

    public void setRotateScale(double sc0, double sc1, double deg) {
        super.setRotateScale(sc0, sc1, deg);
        // Keeps actScale equal to the horizontal scale for the overlap checks in setPhase.
        actScale = sc0;
    }
}
