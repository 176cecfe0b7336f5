/*
 * Drives an on-screen tutor figure that slides in at the bottom-right, shows a text bubble with
 * optional pictures, and walks the player through tutorial and help texts keyed by numeric ids.
 * All state is static and shared: one Tutor, one Bubble, one full-screen Overlay, the hidden flag,
 * curId, step and the doCheck tick counter. rundo must be called once per frame: it fades the
 * Bubble, hides the figure after the bubble empties, and while hidden calls check every 15 ticks
 * to pick a text from the current page, saved tutor states and the tutorial board. showText(id)
 * gathers images and the localized "Tutor_<id>" text, and the string overload then builds a
 * TextContent for the Bubble. Any tap on the overlay, bubble, content or a picture calls next,
 * which chains to a follow-up id, advances step, or records the id as seen.
 */
package de.nornelin.game;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.BackgroundView;
import de.nornelin.menu.Factory;
import de.nornelin.menu.GamePage;
import de.nornelin.menu.LocalPage;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.OnlinePage;
import de.nornelin.menu.PlainButton;
import de.nornelin.menu.SJConfig;
import de.nornelin.menu.sub.Extensions;
import de.nornelin.menu.sub.LocalA;
import de.nornelin.menu.sub.OnlineA;
import de.nornelin.menu.sub.OnlineB;
import de.nornelin.menu.sub.OnlineC;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Pkg;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Extends ImageView to be the tutor figure itself and implements ActionReceiver, so every
 * ImageButton that showText builds with tutor as receiver reports clicks to action. The
 * constructor is private, and showText alone creates the instance held in tutor.
 */
public class Tutor extends ImageView implements ActionReceiver {

    /**
     * Single speech bubble, created by the constructor and destroyed together with tutor and
     * overlay whenever showText rebuilds them for another parent view.
     */
    private static Bubble bubble;
    /**
     * True while the figure is off-screen or sliding out. show and hide flip it, showText resets
     * it to true when it first attaches the figure, and rundo only counts doCheck and runs check
     * while it is true.
     */
    public static boolean hidden = true;
    /**
     * Full-screen tap catcher above the page; show adds it and hide takes it away, so while the
     * tutor speaks a tap anywhere advances via next.
     */
    private static Overlay overlay;
    private static Tutor tutor;
    /**
     * Tick counter for automatic checks. rundo raises it by one per tick while hidden and pins it
     * to 0 while shown; check folds it into 0..449, and the value 300 marks the moment a repeat
     * hint may appear, so hints recur every 450 hidden ticks.
     */
    private static int doCheck = 0;
    /**
     * Half of the scaled figure size, used to park the figure either just outside the right edge
     * (center x = width + half.width) or flush inside it (width - half.width).
     */
    private Dimension half;
    /**
     * Images named Hilfe_Kreis, Hilfe_Pfeil and Hilfe_X, created once at z 500; rundo only ever
     * places help[1].
     */
    private static ImageView[] help;
    /**
     * Target point for help[1], replaced by each call of the low-level showText (null removes the
     * image) or changed by setPfeilPos.
     */
    private static JvPoint pfeilPos;
    /**
     * Phase in radians for the back-and-forth motion of help[1], advanced by .3 per tick and
     * wrapped at 2π, so one swing takes about 21 ticks.
     */
    private static double pfeilOff;
    /**
     * step is the tutorial progress; showText sets it to every non-negative id it shows, and check
     * and next move it on. curId is the id on display, or -1 after next records it.
     */
    public static int step, curId = -1;

    /**
     * Builds the figure, bubble and overlay together and adds bubble and overlay to parentView
     * right away; the figure itself is attached later by the low-level showText, which positions
     * it off-screen.
     */
    private Tutor(String imgName, JavaView parentView) {
        super(imgName);
        Dimension size = getScreenDim();
        setZ(1001);
        // Scales the figure to half the landscape screen height; for a 1080-pixel-high screen and
        // a 600-pixel image the scale is 0.9, giving a 540-pixel figure.
        setScale(size.height / 2d / getHeight());
        half = new Dimension();
        // Computed after setScale so half reflects the displayed size: a 400x600 image at scale
        // 0.9 gives half = 180x270.
        half.setSize(.5 * getWidth() * getScaleX(), .5 * getHeight() * getScaleY());
        bubble = new Bubble();
        // The bubble sits at z 1002, above the figure and the overlay, which both use 1001.
        bubble.setZ(1002);
        parentView.addView(bubble);

        // The overlay spans the whole landscape screen rectangle from getScreenDim.
        overlay = new Overlay(new Rectangle(size));
        overlay.setZ(1001);
        parentView.addView(overlay);

        // The help images are only created here; none is added to a view until rundo needs
        // help[1].
        String[] names = new String[]{"Hilfe_Kreis", "Hilfe_Pfeil", "Hilfe_X"};
        ImageView[] h = new ImageView[names.length];
        for (int i = 0; i < h.length; i++) {
            h[i] = new ImageView(names[i] + ".png");
            h[i].setZ(500);
        }
        help = h;
    }

    /**
     * Runs from rundo every 15 ticks while the figure is hidden and chooses what to show from
     * MenuMaster.curPage. Outside the game, each text appears until next records its id in
     * SJConfig, and again at the repeat moment when help is on.
     */
    public static void check() {
        SJConfig c = SJConfig.get();
        // Keeps doCheck in 0..449: at 450 it becomes 0 here and rundo's next increment makes it 1,
        // so the 300 moment comes back every 450 hidden ticks.
        doCheck = doCheck % 450;
        BackgroundView view = null;
        int curPage = MenuMaster.curPage;
        if (curPage > -1) {
            view = MenuMaster.backGrounds[curPage];
        }
        // help is true only on the one tick per cycle where doCheck is 300, with help enabled in
        // the config and no modal dialog open; it forces an already recorded text to show again.
        boolean help = c.help && MenuMaster.modalDialog == null && doCheck == 300;
        switch (curPage) {
            case MASTER:
                // Only with an active user; text 0 comes first with that user's name as its
                // argument, and 101 follows on a later check once 0 is recorded.
                if (c.activeId > -1) {
                    if (!SJConfig.isTutorState(0)) {
                        showText(view, 0, MUser.user.get(SJConfig.get().activeId).name);
                    } else {
                        if (!SJConfig.isTutorState(101))
                            showText(view, 101);
                    }
                }
                break;
            case USERNEW:
                // Text 102 shows until recorded, and again at each help moment.
                if (!SJConfig.isTutorState(102) || help) {
                    showText(view, 102);
                }
                break;
            case GAME:
                // With a tutorial board the scripted lesson runs by phase and step; otherwise
                // hints for the live game come from the server's local board.
                SchatzjaegerTutorialBoard bo = SchatzjaegerBoard.getTutorialBoard();
                if (bo != null) {
                    SchatzjaegerBoard board = ((GamePage) view).board;
                    int phase = bo.phase;
                    if (phase == 1) {
                        // Text 72 is shown whenever step is 72 and the board lock is 0; its next
                        // then runs the chain 73, 74, 100.
                        if (step == 72 && bo.lock == 0) {
                            showText(bo, step);
                        }
                        // next parks step at 28 after 28 or 29, and here text 29 comes back on the
                        // board view at each repeat moment while the tutor is hidden.
                        if ((step == 28 || step == 29) && hidden && doCheck == 300) {
                            showText(board, 29);
                        }
                        // Steps 31 to 38 wait for schupfRunde to reach step - 30 before showing
                        // step + 1: at step 32 with schupfRunde 2, text 33 appears and step
                        // becomes 33. Step 33 with schupfRunde 3 is the exception and shows 25,
                        // whose next leads to 34. While in this range, drafts for players 1 and 2
                        // are sent on every check.
                        if (step == 33 && bo.schupfRunde == 3) {
                            showText(bo, 25);
                        } else if (step > 30 && step < 39) {
                            if (bo.schupfRunde == step - 30) {
                                showText(bo, step + 1);
                            }
                            bo.sendDraft(1);
                            bo.sendDraft(2);
                        }
                    } else if (phase == 3) {

                        // Entering phase 3 at step 39 shows 40, and next then chains 41, 42 and
                        // 43.
                        if (step == 39) {
                            showText(bo, step + 1);
                        }
                        // Steps 43 and 47 show no text: they send actions for the other players
                        // and bump step, so the following check sees 44 or 48. Each branch waits
                        // for lock 0 before acting.
                        if (step == 43 && bo.lock == 0) {
                            bo.sendAction(1, 1, 0);
                            bo.sendAction(2, 0, 0);
                            step++;
                        } else if (step == 44 && bo.lock == 0) {
                            showText(bo, step + 1);
                        } else if (step == 46 && bo.lock == 0) {
                            showText(bo, step + 1);
                        } else if (step == 47 && bo.lock == 0) {
                            bo.sendAction(1, 0, 0);
                            bo.sendAction(2, 0, 0);
                            bo.sendAction(0, 0, 0);
                            step++;
                        } else if (step == 23 && bo.lock == 0 && bo.currentPlayer != 0) {
                            showText(bo, 47);
                        }

                    } else if (phase == 4) {
                        // Phase 4 alternates text and scripted moves: next after 48 sets step 49,
                        // the checks then send the moves for players 1 and 2 and reach 51, whose
                        // next shows 52. At 53 with player 2 current, showText first sets step to
                        // 53 and the increment then makes it 54.
                        if (bo.lock == 0) {
                            if (step == 48) {
                                showText(bo, step);
                            } else if (step == 49) {
                                bo.sendAction(1, 0, 0);
                                step++;
                            } else if (step == 50) {
                                bo.sendAction(2, 1, 4);
                                step++;
                            } else if (step == 51) {
                                showText(bo, step);
                            } else if (step == 52 && bo.currentPlayer == 1) {
                                bo.sendAction(1, 1, 4);
                                step++;
                            } else if (step == 53 && bo.currentPlayer == 2) {
                                showText(bo, step);
                                bo.sendAction(2, 0, 0);
                                step++;
                            } else if (step == 54 && !bo.done[0]) {
                                showText(bo, step);
                            }
                        }

                    } else if (phase == 5) {
                        if (bo.lock == 0) {
                            // Step 54 carried over from phase 4 is bumped so the same check
                            // already shows 55.
                            if (step == 54) {
                                step++;
                            }
                            if (step == 55) {
                                showText(bo, step);
                            } else if (step == 56 && bo.currentPlayer == 1) {
                                bo.sendAction(1, 0, 0);
                            } else if (step == 56 && bo.currentPlayer == 2) {
                                bo.sendAction(2, 1, 17);
                            } else if (step == 56 && bo.currentPlayer == 0) {
                                showText(bo, step);
                            } else if (step == 57 && bo.currentPlayer == 0 && bo.handKarten.size() == 3) {
                                showText(bo, step);
                            } else if (step == 57 && bo.currentPlayer == 2) {
                                showText(bo, step);
                            }
                        }
                    } else if (phase == 6) {
                        if (bo.lock == 0) {
                            // Player 0 gets text 59 at step 59, and player 1 is moved on at steps
                            // 59 and 60.
                            if (step == 59 && bo.currentPlayer == 0) {
                                showText(bo, step);
                            }
                            if ((step == 59 || step == 60) && bo.currentPlayer == 1) {
                                bo.sendAction(1, 0, 0);
                            }
                        }
                    } else if (phase == 8) {

                        if (bo.lock == 0) {
                        }
                    } else if (phase == 9) {
                        if (bo.lock == 0) {
                            // Phase 9 shows 69 and, at step 72, makes whichever player other than
                            // 0 is current act.
                            if (step == 69) {
                                showText(bo, step);
                            }
                            if (step == 72 && bo.currentPlayer != 0) {
                                bo.sendAction(bo.currentPlayer, 0, 0);
                            }
                        }
                    }
                    JvPoint pfeilPos = null;
                    if (pfeilPos != null) {
                        setPfeilPos(pfeilPos.x, pfeilPos.y);
                    }

                } else {
                    SchatzjaegerBoard board = (SchatzjaegerBoard) MenuMaster.server.localBoard;
                    // Live game hints apply only when this device holds a seat (iAmId not -1)
                    // whose avatarBg reports isCurPl; each hint then waits for the help moment.
                    if (board.iAmId > -1 && board.playerViews[board.iAmId].avatarBg.isCurPl()) {
                        switch (board.phase) {
                            case 1:
                            case 13:
                                if (help) {
                                    // Phases 1 and 13 choose between 110 and 111 by this player's
                                    // draftStatus; other draftStatus values show nothing.
                                    if (board.draftStatus[board.iAmId] == 0) {
                                        showText(board, 110);
                                    } else if (board.draftStatus[board.iAmId] == 1) {
                                        showText(board, 111);
                                    }
                                }
                                break;
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                                if (help) {
                                    showText(board, 112);
                                }
                                break;
                            case 9:
                                if (help) {
                                    showText(board, 113);
                                }
                                break;
                            case 11:
                                // Phase 11 additionally requires currentPlayer to equal iAmId.
                                if (help && board.currentPlayer == board.iAmId) {
                                    showText(board, 115);
                                }
                                break;
                            case 12:
                                if (help) {
                                    // Counts this player's lila cards: press counts cards not
                                    // highlighted; highlighted ones whose drawImageName does not
                                    // end in "red" count as hund when def[4] is positive, else as
                                    // geld when def[0] is positive. Highlighted cards with a null
                                    // drawImageName count nowhere.
                                    Vector<Card> cards = board.lilaViews[board.iAmId];
                                    if (cards != null && !cards.isEmpty()) {
                                        int press = 0;
                                        int geld = 0;
                                        int hund = 0;
                                        for (int i = 0; i < cards.size(); i++) {
                                            Card card = cards.get(i);
                                            if (!card.highlighted) {
                                                press++;
                                            } else if (card.drawImageName != null) {
                                                if (!card.drawImageName.endsWith("red")) {
                                                    if (card.def[4] > 0) {
                                                        hund++;
                                                    } else if (card.def[0] > 0) {
                                                        geld++;
                                                    }
                                                }
                                            }

                                        }
                                        // The counts pick text keys: press 2, geld 1 and hund 1
                                        // give s1 = text of "Tutor_114_lila2" and s2 = text of
                                        // "Tutor_114_geld1", a space, text of "Tutor_114_und", a
                                        // space, text of "Tutor_114_hund1". With geld 0, s2 is
                                        // just the hund text, and with both zero s2 stays empty.
                                        String s1 = MenuMaster.getText("Tutor_114_lila" + press);
                                        String s2 = "";
                                        if (geld > 0) {
                                            s2 = MenuMaster.getText("Tutor_114_geld" + geld);
                                        }
                                        if (hund > 0) {
                                            if (!s2.isEmpty()) {
                                                s2 += " " + MenuMaster.getText("Tutor_114_und") + " ";
                                            }
                                            s2 += MenuMaster.getText("Tutor_114_hund" + hund);
                                        }
                                        // s1 and s2 fill the first two arguments of text 114.
                                        showText(board, 114, s1, s2);
                                    }
                                }
                                break;
                        }
                    }
                }
                break;
            case USERINFO:
                // The first menu of the USERINFO page is cast to LocalA; its start button's
                // ignoreEvent flag selects 103 or 104.
                LocalA aV = (LocalA) ((LocalPage) MenuMaster.backGrounds[USERINFO]).menus[0];
                if (!aV.start.ignoreEvent && (!SJConfig.isTutorState(103) || help)) {
                    showText(view, 103);
                } else if (aV.start.ignoreEvent && (!SJConfig.isTutorState(104) || help)) {
                    showText(view, 104);
                }
                break;
            case INTERNET:
                OnlinePage page = (OnlinePage) MenuMaster.backGrounds[INTERNET];
                OnlineA aVi = (OnlineA) page.menus[0];
                OnlineB aVb = (OnlineB) page.menus[1];
                OnlineC aVc = (OnlineC) page.menus[2];
                // On subPage 0, 105 comes first and again at each help moment, then 106 and 107
                // one by one as each is recorded; subPage 2 separately shows 109 until recorded or
                // on help.
                if (page.subPage == 0) {
                    if (!SJConfig.isTutorState(105) || help) {
                        showText(view, 105);
                    } else if (!SJConfig.isTutorState(106)) {
                        showText(view, 106);
                    } else if (!SJConfig.isTutorState(107)) {
                        showText(view, 107);
                    }
                } else if (page.subPage == 0) {
                    showText(view, 104);
                }
                if (page.subPage == 2 && (!SJConfig.isTutorState(109) || help)) {
                    showText(view, 109);
                }
                break;
        }
    }

    /**
     * Shows id on parentView only while SJConfig has not recorded it, so a caller-triggered text
     * appears until next marks it.
     */
    public static void check(JavaView parentView, int id) {
        if (!SJConfig.isTutorState(id)) {
            showText(parentView, id);
        }
    }

    /**
     * Returns landscape dimensions whatever the device orientation: a 1080x1920 report becomes
     * 1920x1080, so width is never smaller than height.
     */
    public static Dimension getScreenDim() {
        int h = Nativ.getScreenHeight();
        int w = Nativ.getScreenWidth();
        if (h > w) {
            int s = w;
            w = h;
            h = s;
        }
        return new Dimension(w, h);
    }

    /**
     * Does nothing unless the figure is shown; hidden is set first so later calls return early,
     * while the slide-out moves the center half a figure width beyond the right edge at the
     * bottom. The overlay is removed at once rather than after the animation, and the bubble
     * content is left alone.
     */
    public static void hide() {
        if (!hidden && tutor != null) {
            hidden = true;
            JavaView p = tutor.parentView;
            if (p != null) {
                NativAnimation na = new NativAnimation(tutor);
                na.setCenter(p.getWidth() + tutor.half.width, p.getHeight() - tutor.half.height);
                na.setDuration(8);
                na.setType(NativAnimation.TYPE_MIXANIM);
                na.setCurve(NativAnimation.CURVE_EASE_OUT);
                tutor.addAnimation(na);
                if (overlay.parentView != null) {
                    overlay.removeView(null);
                }
            }
        }
    }

    /**
     * Only queues an empty content; Bubble.rundo fades it out, and once the bubble is empty and
     * transparent rundo calls hide.
     */
    public static void hideText() {
        if (bubble != null) {
            bubble.setContent(null);
        }
    }

    /**
     * Reacts to a tap on the current text by curId. Ids in the listed runs show the next id on the
     * figure's parent, some jump elsewhere (21 to 77, 77 to 22, 22 to 27, 45 to 23, 56 to 24), and
     * some only move step and hide so that check continues the lesson. Within next, only the
     * default branch records the id and clears curId; 8 and 15 hide without recording. tutor must
     * not be null here.
     */
    public static void next() {
        int c = curId;
        switch (c) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                showText(tutor.parentView, c + 1);
                break;
            case 8:
                hideText();
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                showText(tutor.parentView, c + 1);
                break;
            case 15:
                hideText();
                break;
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
                showText(tutor.parentView, c + 1);
                break;
            case 21:
                showText(tutor.parentView, 77);
                break;
            case 22:
                showText(tutor.parentView, 27);
                break;
            case 23:
                hideText();
                break;
            // Text 24 is reached from 56 and leaves the lesson at step 57 for the phase 5 check.
            case 24:
                step = 57;
                hideText();
                break;
            case 25:
                showText(tutor.parentView, 34);
                break;
            case 27:
            case 30:
                showText(tutor.parentView, c + 1);
                break;
            // Both park step at 28, which lets the phase 1 check bring text 29 back at each repeat
            // moment.
            case 28:
            case 29:
                step = 28;
                hideText();
                break;
            case 40:
            case 41:
            case 42:
                showText(tutor.parentView, c + 1);
                break;
            case 45:
                showText(tutor.parentView, 23);
                break;
            case 48:
                step++;
                hideText();
                break;
            case 51:
                showText(tutor.parentView, c + 1);
                break;
            case 54:
            case 55:
                step++;
                hideText();
                break;
            case 56:
                showText(tutor.parentView, 24);
                break;
            // Sends the scripted move for player 0 and shows 75 on the tutorial board view rather
            // than on the figure's parent; the tutorial board must exist here.
            case 57:
                SchatzjaegerBoard.getTutorialBoard().sendAction(0, 0, 0);
                showText(SchatzjaegerBoard.getTutorialBoard(), 75);
                break;
            // step already equals 58 from showText, so the increment shows 59.
            case 58:
                step++;
                showText(tutor.parentView, step);
                break;
            case 59:
                step++;
                hideText();
                break;
            case 60:
            case 61:
            case 62:
                showText(tutor.parentView, c + 1);
                break;
            // Jumps step to 65 for the following checks.
            case 63:
                step = 65;
                hideText();
                break;
            case 64:
                showText(SchatzjaegerBoard.getTutorialBoard(), 76);
                break;
            case 65:
            case 66:
                showText(tutor.parentView, c + 1);
                break;
            case 67:
            case 68:
                step++;
                hideText();
                break;
            case 69:
            case 70:
                showText(tutor.parentView, c + 1);
                break;
            case 71:
                step++;
                hideText();
                break;
            case 72:
            case 73:
                showText(tutor.parentView, c + 1);
                break;
            case 74:
                showText(tutor.parentView, 100);
                break;
            // Together with 57, 64 and 76 these form the chain 57, 75, 64, 76, 58, 59, moving
            // between the board view and the figure's parent.
            case 75:
                showText(SchatzjaegerBoard.getTutorialBoard(), 64);
                break;
            case 76:
                showText(SchatzjaegerBoard.getTutorialBoard(), 58);
                break;
            case 77:
                showText(tutor.parentView, 22);
                break;
            // Text 100 ends the lesson: step moves on, the bubble empties and the menu goes back
            // one page.
            case 100:
                step++;
                hideText();
                MenuMaster.back();
                break;
            // Covers every id not listed, including the page texts from check such as 0 and 101 to
            // 115; recording the id stops check from showing it again unless help forces it.
            default:
                if (curId > -1) {
                    SJConfig.setTutorState(curId, true);
                    curId = -1;
                }
                hideText();
                break;
        }
    }

    /**
     * Called for clicks on images created with tutor as receiver. While 108 is shown, funcId is
     * the id given to its PlainButton (arg2 of showText), used as an index into
     * Extensions.extNames for the purchase. Any click then advances like a tap on the bubble.
     */
    @Override
    public void action(int funcId) {
        if (curId == 108) {
            de.nornelin.nativ.Nativ.buyInAppBillingProduct(Extensions.extNames[funcId]);
        }
        next();
    }

    /**
     * Per-frame driver; the bubble fades first so the hide test sees this tick's alpha, then
     * doCheck is counted, then help[1] is placed.
     */
    public static void rundo() {
        if (bubble != null && !bubble.isDestroyed()) {
            bubble.rundo();
            // The figure leaves only after the bubble has no content and has faded below .01
            // alpha, that is after the fade-out started by hideText completes.
            if (!hidden && bubble.content == null && bubble.getAlpha() < .01) {
                hide();
            }
        }
        if (hidden) {
            // check runs on positive multiples of 15 and never at 0, so right after setBackDoCheck
            // or a hide there are 15 quiet ticks.
            if (doCheck > 0 && doCheck % 15 == 0) {
                check();
            }
            doCheck++;
        } else {
            doCheck = 0;
        }
        if (help != null) {
            // Clearing pfeilPos takes help[1] off its parent on the next tick.
            if (pfeilPos == null && help[1].parentView != null) {
                help[1].removeView(null);
            }
            JvPoint pos = pfeilPos;
            if (pos != null) {
                // help[1] is attached to the figure's parent on demand; the size and offsets below
                // rely on that parent being present.
                JavaView p = tutor.parentView;
                if (help[1].parentView == null && p != null) {
                    p.addView(help[1]);
                }
                int x = pos.x;
                int y = pos.y;
                pfeilOff += .3;
                if (pfeilOff > 2 * Math.PI) {
                    pfeilOff -= 2 * Math.PI;
                }
                // Sizes help[1] to a tenth of the parent height: a parent 1080 high and an image
                // 180 high give scale 0.6.
                double scale = p.getHeight() / 10d / help[1].getHeight();
                // Swing amplitude is an eighth of the scaled image width: a 200-pixel-wide image
                // at 0.6 swings up to about 15 pixels each way along the diagonal.
                int off = (int) (Math.sin(pfeilOff) * help[1].getWidth() / 8 * scale);
                // The target's half of the screen picks the rotation and moves the image center
                // diagonally toward the screen center, so the image sits on the inner side of the
                // target; for (1500, 900) on 1920x1080 both tests are true, giving 45 degrees and
                // a center up and to the left.
                boolean negX = x > p.getWidth() / 2;
                boolean negY = y > p.getHeight() / 2;
                double angle;
                int nX;
                int nY;

                if (negY && negX) {
                    angle = 45;
                    nX = x - off;
                    nY = y - off;
                } else if (negY && !negX) {
                    angle = 135;
                    nX = x + off;
                    nY = y - off;
                } else if (!negY && negX) {
                    angle = 315;
                    nX = x - off;
                    nY = y + off;
                } else {
                    angle = 225;
                    nX = x + off;
                    nY = y + off;
                }
                // diag is the unscaled image diagonal; diag / 3 is integer division before
                // scaling, and the result is the distance kept between target and image center on
                // each axis.
                int diag = (int) Math.sqrt(Math.pow(help[1].getWidth(), 2) + Math.pow(help[1].getHeight(), 2));
                int dx, dy;
                if (negX) {
                    dx = (int) (nX - diag / 3 * scale);
                } else {
                    dx = (int) (nX + diag / 3 * scale);
                }
                if (negY) {
                    dy = (int) (nY - diag / 3 * scale);
                } else {
                    dy = (int) (nY + diag / 3 * scale);
                }
                help[1].setRotateScale(scale, scale, angle);
                help[1].setCenter(dx, dy);
            }
        }
    }

    /**
     * Restarts the hidden-tick count, postponing the next check by 15 ticks and the next help
     * moment to 300 ticks away.
     */
    public static void setBackDoCheck() {
        doCheck = 0;
    }

    /**
     * Clears the target only when both coordinates are negative; otherwise the existing JvPoint is
     * reused, so a point earlier handed in through showText is itself changed.
     */
    public static void setPfeilPos(int x, int y) {
        if (x < 0 & y < 0) {
            pfeilPos = null;
        } else {
            if (pfeilPos == null) {
                pfeilPos = new JvPoint(x, y);
            } else {
                pfeilPos.setLocation(x, y);
            }
        }
    }

    /**
     * Does nothing unless hidden. The overlay is taken off first so it is added once to the
     * figure's current parent and centered there; the figure then slides so its right edge meets
     * the parent's right edge at the bottom. The bubble fades in on its own through Bubble.rundo.
     */
    public static void show() {
        if (hidden && tutor != null) {
            hidden = false;
            if (overlay.parentView != null) {
                overlay.removeView(null);
            }
            JavaView p = tutor.parentView;
            if (p != null) {
                p.addView(overlay);
                overlay.setCenter(p.getWidth() / 2, p.getHeight() / 2);

                NativAnimation na = new NativAnimation(tutor);
                na.setCenter(p.getWidth() - tutor.half.width, p.getHeight() - tutor.half.height);
                na.setDuration(8);
                na.setType(NativAnimation.TYPE_MIXANIM);
                na.setCurve(NativAnimation.CURVE_EASE_OUT);
                tutor.addAnimation(na);
            }
        }
    }

    /**
     * Overloads pass null for the missing text arguments; a non-null argument makes the main
     * overload fill the text.
     */
    public static void showText(JavaView parentView, int showTextId) {
        showText(parentView, showTextId, null, null, null);
    }

    public static void showText(JavaView parentView, int showTextId, Object arg0) {
        showText(parentView, showTextId, arg0, null, null);
    }

    public static void showText(JavaView parentView, int showTextId, Object arg0, Object arg1) {
        showText(parentView, showTextId, arg0, arg1, null);
    }

    /**
     * Resolves an id into pictures, an optional help[1] target and the text, then hands off to the
     * string overload. The figure is created first because the picture buttons need it as
     * receiver; every non-negative id becomes step, and curId is set even for negative ids.
     */
    public static synchronized void showText(JavaView parentView, int showTextId, Object arg0, Object arg1, Object arg2) {
        if (tutor == null) {
            tutor = new Tutor("tutor.png", parentView);
        }
        curId = showTextId;
        if (showTextId > -1) {
            step = showTextId;
        }
        JvPoint pfeilPos = null;
        SchatzjaegerTutorialBoard tb = SchatzjaegerBoard.getTutorialBoard();
        ImageView[] pics = null;
        // Ids not listed get text only, with no pictures and no target, which also clears any
        // current target.
        switch (showTextId) {

            case 2:
                pics = new ImageView[6];
                pics[0] = new ImageButton("aktion/04_blau_0_1.png", -1, tutor, Card.largeScale);
                pics[1] = new ImageButton("aktion/04_rot_0_1.png", -1, tutor, Card.largeScale);
                pics[2] = new ImageButton("aktion/04_gruen_0_1.png", -1, tutor, Card.largeScale);
                pics[3] = new ImageButton("aktion/05_blau_2_0.png", -1, tutor, Card.largeScale);
                pics[4] = new ImageButton("aktion/05_rot_2_0.png", -1, tutor, Card.largeScale);
                pics[5] = new ImageButton("aktion/05_gruen_2_0.png", -1, tutor, Card.largeScale);
                break;
            case 3:
                pics = new ImageView[1];
                pics[0] = new ImageButton("aktion/05_blau_2_0.png", -1, tutor, Card.largeScale);
                break;
            case 4:
                pics = new ImageView[1];
                pics[0] = new ImageButton("aktion/04_blau_0_1.png", -1, tutor, Card.largeScale);
                break;
            case 5:
                pics = new ImageView[3];
                // defIds is declared inside this case and reassigned by cases 9 to 15, which
                // compiles because all cases share one block; moving the declaration breaks them.
                int[] defIds = new int[]{11, 14, 19};
                for (int i = 0; i < defIds.length; i++) {
                    byte[] def = SchatzjaegerBoard.getGoblinDef(defIds[i]);
                    Card card = new Card(null, Card.getImageName(def, Card.GOBLIN), def, Card.GOBLIN);
                    // The card also gets its def as auslageGoblinValues.
                    card.auslageGoblinValues = def;
                    pics[i] = card;
                }
                break;
            case 6:
                pics = new ImageView[3];
                pics[0] = new ImageButton("aktion/Hund_13.png", -1, tutor, Card.largeScale);
                pics[1] = new ImageButton("aktion/Hund_14.png", -1, tutor, Card.largeScale);
                pics[2] = new ImageButton("aktion/Hund_15.png", -1, tutor, Card.largeScale);
                break;
            case 7:
                pics = new ImageView[1];
                pics[0] = new ImageButton("aktion/Goblinjaeger.png", -1, tutor, Card.largeScale);
                break;
            case 8:
                pics = new ImageView[3];
                pics[0] = new ImageButton("schaetze/Schatz_Lila_0_2.png", -1, tutor, 1.5 * Factory.getResizeScale());
                pics[1] = new ImageButton("schaetze/Schatz_Lila_2_0.png", -1, tutor, 1.5 * Factory.getResizeScale());
                pics[2] = new ImageButton("schaetze/Schatz_Lila_1_1.png", -1, tutor, 1.5 * Factory.getResizeScale());
                break;
            case 9:
                defIds = new int[]{20, 22, 23, 21, 24, 25};
                pics = new ImageView[defIds.length];
                for (int i = 0; i < defIds.length; i++) {
                    byte[] def = SchatzjaegerBoard.getGoblinDef(defIds[i]);
                    Card card = new Card(null, Card.getImageName(def, Card.GOBLIN), def, Card.GOBLIN);
                    card.auslageGoblinValues = def;
                    pics[i] = card;
                }
                break;
            case 10:
                defIds = new int[]{20};
                pics = new ImageView[defIds.length];
                for (int i = 0; i < defIds.length; i++) {
                    byte[] def = SchatzjaegerBoard.getGoblinDef(defIds[i]);
                    Card card = new Card(null, Card.getImageName(def, Card.GOBLIN), def, Card.GOBLIN);
                    card.auslageGoblinValues = def;
                    pics[i] = card;
                }
                break;
            case 11:
                defIds = new int[]{22};
                pics = new ImageView[defIds.length];
                for (int i = 0; i < defIds.length; i++) {
                    byte[] def = SchatzjaegerBoard.getGoblinDef(defIds[i]);
                    Card card = new Card(null, Card.getImageName(def, Card.GOBLIN), def, Card.GOBLIN);
                    card.auslageGoblinValues = def;
                    pics[i] = card;
                }
                break;
            case 12:
                defIds = new int[]{23};
                pics = new ImageView[defIds.length];
                for (int i = 0; i < defIds.length; i++) {
                    byte[] def = SchatzjaegerBoard.getGoblinDef(defIds[i]);
                    Card card = new Card(null, Card.getImageName(def, Card.GOBLIN), def, Card.GOBLIN);
                    card.auslageGoblinValues = def;
                    pics[i] = card;
                }
                break;
            case 13:
                defIds = new int[]{21};
                pics = new ImageView[defIds.length];
                for (int i = 0; i < defIds.length; i++) {
                    byte[] def = SchatzjaegerBoard.getGoblinDef(defIds[i]);
                    Card card = new Card(null, Card.getImageName(def, Card.GOBLIN), def, Card.GOBLIN);
                    card.auslageGoblinValues = def;
                    pics[i] = card;
                }
                break;
            case 14:
                defIds = new int[]{24};
                pics = new ImageView[defIds.length];
                for (int i = 0; i < defIds.length; i++) {
                    byte[] def = SchatzjaegerBoard.getGoblinDef(defIds[i]);
                    Card card = new Card(null, Card.getImageName(def, Card.GOBLIN), def, Card.GOBLIN);
                    card.auslageGoblinValues = def;
                    pics[i] = card;
                }
                break;
            case 15:
                defIds = new int[]{25};
                pics = new ImageView[defIds.length];
                for (int i = 0; i < defIds.length; i++) {
                    byte[] def = SchatzjaegerBoard.getGoblinDef(defIds[i]);
                    Card card = new Card(null, Card.getImageName(def, Card.GOBLIN), def, Card.GOBLIN);
                    card.auslageGoblinValues = def;
                    pics[i] = card;
                }
                break;
            case 17:
                if (tb != null) {
                    // Texts 17 to 19 point help[1] at the centers of the board's first three orte;
                    // without a tutorial board they show no target.
                    pfeilPos = tb.orte[0].getCenter();
                }
                break;
            case 18:
                if (tb != null) {
                    pfeilPos = tb.orte[1].getCenter();
                }
                break;
            case 19:
                if (tb != null) {
                    pfeilPos = tb.orte[2].getCenter();
                }
                break;
            case 20:
                pics = new ImageView[3];
                pics[0] = new ImageButton("aktion/10_blau.png", -1, tutor, Card.largeScale);
                pics[1] = new ImageButton("aktion/11_blau.png", -1, tutor, Card.largeScale);
                pics[2] = new ImageButton("aktion/12_blau.png", -1, tutor, Card.largeScale);
                if (tb != null) {
                    JvPoint pos = tb.orte[0].getCenter();
                    // Texts 20 and 21 aim a third of the scaled width of orte[0] left or right of
                    // its center: center x 800, width 300 and scaleX 0.5 give 750 for 20 and 850
                    // for 21.
                    pfeilPos = new JvPoint((int) (pos.x - tb.orte[0].getWidth() / 3 * tb.orte[0].getScaleX()), pos.y);
                }
                break;
            case 21:
                pics = new ImageView[2];
                pics[0] = new ImageButton("aktion/01_blau.png", -1, tutor, Card.largeScale);
                pics[1] = new ImageButton("aktion/02_blau.png", -1, tutor, Card.largeScale);
                if (tb != null) {
                    JvPoint pos = tb.orte[0].getCenter();
                    pfeilPos = new JvPoint((int) (pos.x + tb.orte[0].getWidth() / 3 * tb.orte[0].getScaleX()), pos.y);
                }
                break;
            case 22:
                pics = new ImageView[4];
                pics[0] = new ImageButton("aktion/Hund_01.png", -1, tutor, Card.largeScale);
                pics[1] = new ImageButton("aktion/Hund_04.png", -1, tutor, Card.largeScale);
                pics[2] = new ImageButton("aktion/Hund_08.png", -1, tutor, Card.largeScale);
                pics[3] = new ImageButton("aktion/Hund_12.png", -1, tutor, Card.largeScale);
                break;
            case 25:
                pics = new ImageView[3];
                pics[0] = new ImageButton("aktion/Begleiter_Baer.png", -1, tutor, Card.largeScale);
                pics[1] = new ImageButton("aktion/Begleiter_Tiger.png", -1, tutor, Card.largeScale);
                pics[2] = new ImageButton("aktion/Begleiter_Drache.png", -1, tutor, Card.largeScale);
                break;
            case 26:
                pics = new ImageView[2];
                pics[0] = new ImageButton("aktion/Totem.png", -1, tutor, Card.largeScale);
                pics[1] = new ImageButton("aktion/Muli.png", -1, tutor, Card.largeScale);
                break;
            case 38:
                pics = new ImageView[1];
                pics[0] = new ImageButton("aktion/Schrumpftrunk.png", -1, tutor, Card.largeScale);
                break;
            case 39:
                pics = new ImageView[1];
                pics[0] = new ImageButton("aktion/Muli.png", -1, tutor, Card.largeScale);
                break;
            case 45:
                pics = new ImageView[1];
                pics[0] = new ImageButton("aktion/Soeldner.png", -1, tutor, Card.largeScale);
                break;
            case 52:
                pics = new ImageView[1];
                pics[0] = new ImageButton("Button_passen.png", -1, tutor);
                break;
            case 53:
                pics = new ImageView[1];
                pics[0] = new ImageButton("aktion/Flammensschwert.png", -1, tutor, Card.largeScale);
                break;
            case 56:
                pics = new ImageView[1];
                pics[0] = new ImageButton("aktion/Schlaftrunk.png", -1, tutor, Card.largeScale);
                break;
            case 58:
                pics = new ImageView[1];
                pics[0] = new ImageButton("aktion/Totem.png", -1, tutor, Card.largeScale);
                break;
            case 76:
                pics = new ImageView[1];
                pics[0] = new ImageButton("tut_2.png", -1, tutor);
                break;
            case 77:
                pics = new ImageView[1];
                pics[0] = new ImageButton("tut_1.png", -1, tutor);
                break;
            case 104:
                pics = new ImageView[3];
                pics[0] = new ImageButton("menu/KI_power_1.png", -1, tutor);
                pics[1] = new ImageButton("menu/KI_power_2.png", -1, tutor);
                pics[2] = new ImageButton("menu/KI_power_3.png", -1, tutor);
                break;
            case 106:
                pics = new ImageView[1];
                pics[0] = new ImageButton("menu/btn_add_friend.png", -1, tutor);
                break;
            case 107:
                pics = new ImageView[1];
                pics[0] = new ImageButton("menu/btn_invite.png", -1, tutor);
                break;
            case 108:
                pics = new ImageView[1];
                // arg2 must be an Integer here; it becomes the button id, which action later uses
                // as the index into Extensions.extNames.
                pics[0] = new PlainButton("menu/btn_plain.png", (Integer) arg2, tutor);
                ((PlainButton) pics[0]).setText(MenuMaster.getText("BtnBuyNow"));
                break;
        }
        // The text comes from key "Tutor_" plus the id; the result must be non-empty because its
        // first character is read without a length check.
        String s = MenuMaster.getText("Tutor_" + showTextId);
        // Arguments are applied through Pkg.GAMES.f only when at least one is non-null, so texts
        // without arguments pass through unchanged.
        if (arg0 != null || arg1 != null || arg2 != null) {
            s = Pkg.GAMES.f(s, arg0, arg1, arg2).toString();
        }
        String speaker = null;
        // A leading ":Name:" prefix is split off as the bubble header: ":Abc:Hello" gives header
        // "Abc" and text "Hello". With "::Hello", end is 1 and the text stays as it is.
        if (s.charAt(0) == ':') {
            int end = s.indexOf(':', 1);
            if (end > 1) {
                speaker = s.substring(1, end);
                if (s.length() > end) {
                    s = s.substring(end + 1);
                } else {
                    s = "";
                }
            }
        }
        showText(parentView, speaker, s, pics, pfeilPos);
    }

    public static void showText(JavaView parentView, String text) {
        showText(parentView, null, text);
    }

    public static void showText(JavaView parentView, String header, String text) {
        showText(parentView, header, text, null);
    }

    public static void showText(JavaView parentView, String header, String text, ImageView[] pics) {
        showText(parentView, header, text, pics, null);
    }

    /**
     * Low-level entry. When the figure's native view is gone or it belongs to another parent,
     * figure, bubble and overlay are destroyed and rebuilt, since the constructor ties bubble and
     * overlay to one parent. The target is replaced on every call, null included.
     */
    public static synchronized void showText(JavaView parentView, String header, String text, ImageView[] pics, JvPoint pfeilPos) {
        if (tutor != null && (tutor.nativUIView == null || tutor.parentView != parentView)) {
            tutor.destroy();
            bubble.destroy();
            overlay.destroy();
            tutor = null;
            bubble = null;
            overlay = null;
        }
        if (tutor == null) {
            tutor = new Tutor("tutor.png", parentView);
        }
        Tutor.pfeilPos = pfeilPos;
        if (tutor.parentView != null && tutor.parentView != parentView) {
            tutor.removeView(null);
        }
        // A freshly attached figure starts just outside the right edge and is marked hidden, so
        // show below slides it in.
        if (tutor.parentView == null) {
            parentView.addView(tutor);
            tutor.setCenter(parentView.getWidth() + tutor.half.width, parentView.getHeight() - tutor.half.height);
            hidden = true;
        }
        // TextContent is an inner class created against tutor; pictures are laid out after the
        // text because setImages fits them below the text height.
        TextContent c = tutor.new TextContent(header, text);
        if (pics != null) {
            c.setImages(pics);
        }
        // The content is only queued; the visible swap happens in Bubble.rundo after the old
        // content fades out.
        bubble.setContent(c);
        show();
    }

    /**
     * Invisible full-screen view whose only job is to call next on a touch-down; other touch
     * actions are ignored.
     */
    class Overlay extends JavaView {

        public Overlay(Rectangle r) {
            super(r);

        }

        @Override
        public void motionEvent(GeneralMotionEvent mMotionEvent) {
            if (mMotionEvent.lastAction == GeneralMotionEvent.ACTION_DOWN) {
                Tutor.next();
            }
        }
    }

    /**
     * Bubble frame built from nine images: imgs[0] is drawn at the right edge near the bottom and
     * shifted by pfeilOff, imgs[1], [3], [5] and [7] sit at the top-left, top-right, bottom-right
     * and bottom-left, and imgs[2], [4], [6] and [8] are one-pixel slices stretched along the top,
     * right, bottom and left.
     */
    class Bubble extends JavaView {

        /**
         * content is on display and nextContent waits to replace it; hidden is true while the last
         * setContent was null.
         */
        JavaView content, nextContent;
        /**
         * w holds the widths of imgs[1], imgs[2], imgs[3] and imgs[0]; h holds the heights of
         * imgs[1], imgs[0] and imgs[7]. w[1] and h[1] are the minimum inner area, so the inner
         * area is never shorter than imgs[0].
         */
        int[] w, h;
        /**
         * How far the bubble was pushed below its default position; draw raises imgs[0] by the
         * same amount so it keeps its place on screen.
         */
        int pfeilOff;
        Image[] imgs;
        boolean hidden;

        /**
         * Starts with no content, fully transparent and hidden, so nothing appears until content
         * arrives and rundo fades it in.
         */
        public Bubble() {
            String[] names = new String[]{"pfeil", "lo", "o", "ro", "r", "ru", "u", "lu", "l"};
            imgs = new Image[names.length];
            for (int i = 0; i < names.length; i++) {
                imgs[i] = MenuMaster.getImageLocal("tut_" + names[i] + ".png");
            }
            w = new int[]{imgs[1].getImgWidth(), imgs[2].getImgWidth(), imgs[3].getImgWidth(), imgs[0].getImgWidth()};
            h = new int[]{imgs[1].getImgHeight(), imgs[0].getImgHeight(), imgs[7].getImgHeight()};
            setContent(null);
            setAlpha(0);
            hidden = true;
        }

        /**
         * Runs only when rundo has faded the bubble out. It drops the old content, sizes the frame
         * around nextContent, places the bubble to the left of and above the figure's bottom-right
         * position, pushes it down if help[1] targets the top half, then attaches nextContent.
         */
        private void switchContent() {
            if (content != null) {
                content.removeView(null);
                content = null;
            }
            Dimension d = Tutor.getScreenDim();
            int screenH = d.height;
            int screenW = d.width;
            if (screenH > screenW) {
                int s = screenW;
                screenW = screenH;
                screenH = s;
            }

            int w1 = w[1];
            int h1 = h[1];
            if (nextContent != null) {
                // The unscaled content size is used here, whereas draw uses the scaled size.
                w1 = Math.max(w[1], nextContent.getWidth());
                h1 = Math.max(h[1], nextContent.getHeight());
            }
            // Margin of 5 scaled pixels from the screen edges.
            int off = (int) (de.nornelin.nativ.Nativ.getPrefferedScale() * 5);
            setFrame(off, off, w[0] + w1 + w[3], h[0] + h1 + h[2]);
            // x puts the bubble's right part over the figure: with screen width 1920, figure width
            // 400 and bubble width 600, x = 1920 - 328 - 300 = 1292.
            int x = (int) (screenW - Tutor.tutor.half.width * 2 * .82 - getWidth() / 2);
            int y = (int) (screenH - Tutor.tutor.half.height * 2 * .9 + h[2] + h[1] / 2 - getHeight() / 2);
            int minY = off + getHeight() / 2;
            // When help[1] targets the top half, the bubble must start 1.5 scaled image heights
            // below the target, but no lower than the limit tied to the figure's height or the
            // screen-bottom margin.
            if (Tutor.pfeilPos != null && Tutor.pfeilPos.y < screenH / 2) {
                minY = (int) (Tutor.pfeilPos.y + Tutor.help[1].getHeight() * Tutor.help[1].getScaleY() * 1.5 + getHeight() / 2);
                int maxFrameY = (int) (screenH - Tutor.tutor.half.height * 2 * .9 - h[0] - h[1] / 2 + getHeight() / 2);
                minY = Math.min(minY, maxFrameY);
                int maxScreenY = screenH - off - getHeight() / 2;
                minY = Math.min(minY, maxScreenY);
            }
            // The bubble only ever moves down: pfeilOff records the shift, so a default y of 500
            // and a minY of 620 give pfeilOff 120.
            if (minY > y) {
                pfeilOff = minY - y;
                y = minY;
            } else {
                pfeilOff = 0;
            }
            setCenter(x, y);
            content = nextContent;
            if (nextContent != null) {
                addView(nextContent);
                // Content is centered in the inner area between the borders.
                nextContent.setCenter(w[0] + w1 / 2, h[0] + h1 / 2);
            }
            nextContent = null;
            repaint();
        }

        /**
         * Draws a white inner area, stretches the edge slices, places the corner images and
         * imgs[0], then lets super.draw paint the content on top. The 2-pixel overlaps cover seams
         * between slices and fill.
         */
        @Override
        public void draw(Object g) {
            Nativ.setColor(g, 0xffffff);
            int w1 = Math.max(w[1], content == null ? 0 : (int) (content.getWidth() * content.getScaleX())) + 2;
            int h1 = Math.max(h[1], content == null ? 0 : (int) (content.getHeight() * content.getScaleY())) + 2;
            Nativ.fillRect(g, w[0] - 2, h[0] - 2, w1 + 2, h1 + 2);
            Nativ.drawImage(g, imgs[2], 0, 0, 1, imgs[2].getImgHeight(), w[0] - 1, 0, w1, h[0]);
            Nativ.drawImage(g, imgs[4], 0, 0, imgs[4].getImgWidth(), 1, getWidth() - w[3], h[0] - 1, w[2], h1);
            Nativ.drawImage(g, imgs[6], 0, 0, 1, imgs[6].getImgHeight(), w[0] - 1, getHeight() - h[2], w1, h[2]);
            Nativ.drawImage(g, imgs[8], 0, 0, imgs[8].getImgWidth(), 1, 0, h[0] - 1, w[0], h1);

            Nativ.drawImage(g, imgs[1], 0, 0);
            Nativ.drawImage(g, imgs[3], getWidth() - w[3], 0);
            Nativ.drawImage(g, imgs[5], getWidth() - w[3], getHeight() - h[2]);
            Nativ.drawImage(g, imgs[7], 0, getHeight() - h[2]);
            Nativ.drawImage(g, imgs[0], getWidth() - w[3], getHeight() - h[2] - h[1] - pfeilOff);
            super.draw(g);
        }

        @Override
        public void motionEvent(GeneralMotionEvent mMotionEvent) {
            if (mMotionEvent.lastAction == GeneralMotionEvent.ACTION_DOWN) {
                Tutor.next();
            }
        }

        /**
         * Fades by 0.1 per tick: while a different content is pending, or the bubble is hiding,
         * alpha drops until under .01 and switchContent swaps; once shown with nothing pending it
         * rises back to 1. From full alpha a change takes about ten ticks out and ten in.
         */
        public void rundo() {
            float a = (float) getAlpha();
            // After hideText, content is non-null and nextContent null, so the bubble fades and
            // switchContent sets content to null; both then match and nothing more happens until
            // new content arrives.
            if (nextContent != content && (hidden || nextContent != null)) {
                if (a > .01) {
                    setAlpha(Math.max(0, a - .1f));
                }
                if (getAlpha() < .01) {
                    switchContent();
                }
            } else if (!hidden && nextContent == null && content != null && a < 1) {
                setAlpha(Math.min(1f, a + .1f));
            }
        }

        /**
         * Only queues the content; a null content also marks the bubble as hiding.
         */
        public void setContent(JavaView content) {
            this.nextContent = content;
            hidden = content == null;
        }
    }

    /**
     * Text panel: wrapped header and text lines drawn from the top, with an optional fan of
     * pictures added below by setImages.
     */
    class TextContent extends JavaView {

        List<String> header = new ArrayList<String>();
        List<String> text = new ArrayList<String>();
        int fontSize, headerSize;
        ImageView[] imgs;

        public TextContent(String text) {
            this(null, text);
        }

        public TextContent(String header, String text) {
            setText(header, text);
        }

        /**
         * Header lines take headerSize each and text lines fontSize each, with text indented by
         * fontSize / 4.
         */
        @Override
        public void draw(Object g) {
            super.draw(g);
            Nativ.setColor(g, 0);
            int y = 0;
            for (String s : header) {
                Nativ.drawString(g, "AlegreyaSans-ExtraBold", headerSize, s, 0, y, getWidth(), headerSize);
                y += headerSize;
            }
            for (String s : text) {
                Nativ.drawString(g, "AlegreyaSans-Regular", fontSize, s, fontSize / 4, y, getWidth(), fontSize, 0);
                y += fontSize;
            }
        }

        @Override
        public void motionEvent(GeneralMotionEvent mMotionEvent) {
            if (mMotionEvent.lastAction == GeneralMotionEvent.ACTION_DOWN) {
                Tutor.next();
            }
        }

        /**
         * Must run after setText, since the picture area is fitted below the current frame height.
         * The area is at most a fifth of 90% of the screen height on small screens (diagonal under
         * 6) or half of it otherwise, and pictures are added only when that leaves more than a
         * sixth of the screen height.
         */
        public void setImages(ImageView[] imgs) {
            if (imgs != null) {
                Dimension d = Tutor.getScreenDim();
                int maxH = (int) (d.height * .9);
                int height = Math.min(maxH - getHeight(), maxH / (MenuMaster.getScreenDiagonal() < 6 ? 5 : 2));
                int width = Math.max(getWidth(), d.width / 2);
                if (height > d.height / 6) {
                    int gap = d.height / 20;
                    int offY = 0;
                    int startAngle = 0;
                    int startX = 0;
                    double stepX = 0;
                    double scale = 1;
                    int startY = 0;
                    int dy = 0;
                    this.imgs = imgs;
                    for (int i = 0; i < imgs.length; i++) {
                        // scale is the smallest fit so far across cards, each limited by the panel
                        // width and half the screen height.
                        scale = Math.min(scale, Math.min((double) width / this.imgs[i].getWidth(),
                                d.height / 2d / this.imgs[i].getHeight()));
                        if (i == 0) {
                            // cards are fanned out: 6 degrees rotation per card, centered around 0
                            int maxC = (imgs.length + 1) / 2;
                            // dy is the vertical step between neighbouring cards and offY the
                            // total rise toward the middle; with 3 cards and height 400, dy is 10
                            // and offY 10.
                            dy = height / 40;
                            offY = (maxC - 1) * dy;
                            startAngle = (imgs.length - 1) * 6 / -2;
                            double x = this.imgs[i].getWidth() / 2d * scale;
                            double y = this.imgs[i].getHeight() / 2d * scale;
                            double radius = Math.sqrt(x * x + y * y);
                            double alpha = Math.toDegrees(Math.acos(x / radius));
                            // rotX and rotY are the horizontal and vertical reach of the card's
                            // corner from its center after turning by startAngle; 3 cards give
                            // startAngle -6.
                            int rotX = (int) (Math.cos(Math.toRadians(startAngle + alpha)) * radius);
                            int rotY = (int) (Math.sin(Math.toRadians(-startAngle + alpha)) * radius);
                            height = offY + rotY * 2;
                            // The gap below the text is kept only if it still fits under 90% of
                            // the screen height.
                            if (getHeight() + height + gap < maxH) {
                                height += gap;
                            } else {
                                gap = 0;
                            }
                            scale = Math.min(scale, (height - offY) / (rotY * 2));
                            // Cards overlap: the horizontal step is at most half a card width and
                            // is spread so the outer cards' rotated reach fits the width; a single
                            // card gets step 0 and sits in the middle.
                            stepX = Math.min(x, imgs.length == 1 ? 0.0
                                    : (double) (width - (int) (rotX * scale) * 2) / (imgs.length - 1));
                            startX = (int) ((width - (imgs.length - 1) * stepX) / 2d);
                            startY = getHeight() + rotY + gap;
                        }
                        this.imgs[i].setRotateScale(scale, scale, i * 6 + startAngle);
                        // The first half rises toward the middle and the rest falls back: for 3
                        // cards, y is startY + dy, startY, startY + dy, an arch.
                        if (i < imgs.length / 2) {
                            this.imgs[i].setCenter((int) (startX + i * stepX), startY + offY - i * dy);
                        } else {
                            this.imgs[i].setCenter((int) (startX + i * stepX), (i - imgs.length / 2) * dy + startY);
                        }
                        addView(this.imgs[i]);
                    }
                    // The panel widens to at least half the screen and grows by the picture area.
                    setFrame(getX(), getY(), width, getHeight() + height);
                }
            }
        }

        void setText(String text) {
            setText(null, text);
        }

        /**
         * Destroys earlier pictures, then wraps header and text by repeated trial: each paragraph
         * (split with Nativ.getSplitString) is split into words and packed greedily while a line
         * stays within 60 characters and 70% of the screen width. If the result is too wide or
         * taller than 90% of the screen, the character limit grows by 5 up to 100 when width is
         * well below the limit, else the font shrinks by 1, stopping at 5.
         */
        void setText(String header, String text) {
            if (imgs != null) {
                for (ImageView iV : imgs) {
                    iV.destroy();
                }
            }
            imgs = null;
            // The font starts at 20 scaled pixels and the header at 1.4 times that: scale 2 gives
            // 40 and 56.
            fontSize = (int) (20 * de.nornelin.nativ.Nativ.getPrefferedScale());
            headerSize = (int) (fontSize * 1.4);
            Dimension d = Tutor.getScreenDim();
            int maxW = (int) (d.width * .7);
            int maxH = (int) (d.height * .9);
            int maxCount = 60;
            String[] hp;
            String[][] hlines;
            if (header == null) {
                hp = new String[0];
            } else {
                hp = header.split(de.nornelin.nativ.Nativ.getSplitString());
            }
            hlines = new String[hp.length][];
            for (int i = 0; i < hp.length; i++) {
                hlines[i] = hp[i].split(" ");
            }
            String[] p = text.split(de.nornelin.nativ.Nativ.getSplitString());
            String[][] lines = new String[p.length][];
            for (int i = 0; i < p.length; i++) {
                lines[i] = p[i].split(" ");
            }

            // Starting from full-screen values guarantees at least one pass of the loop.
            int width = d.width;
            int height = d.height;
            while (width > maxW || height > maxH) {
                width = 0;
                this.header.clear();
                this.text.clear();
                for (String[] hs : hlines) {
                    String s = "";
                    for (String h : hs) {
                        if (s.length() == 0) {
                            s = h;
                            width = Math.max(width, Nativ.getStringWidth("AlegreyaSans-ExtraBold", headerSize, h));
                        } else {
                            String test = s + " " + h;
                            int w = Nativ.getStringWidth("AlegreyaSans-ExtraBold", headerSize, test);
                            // A word that alone exceeds the limits still gets its own line; width
                            // then exceeds maxW and drives the loop on.
                            if (test.length() <= maxCount && w <= maxW) {
                                s = test;
                                width = Math.max(width, w);
                            } else {
                                this.header.add(s);
                                s = h;
                                width = Math.max(width, Nativ.getStringWidth("AlegreyaSans-ExtraBold", headerSize, h));
                            }
                        }
                    }
                    if (s.length() > 0) {
                        this.header.add(s);
                    }
                }
                for (String[] lineWords : lines) {
                    String line = "";
                    for (String s : lineWords) {
                        if (line.length() == 0) {
                            if (!s.isEmpty()) {
                                // The token ":emptyLine:" at the start of a line adds a blank line
                                // instead of text.
                                if (s.equals(":emptyLine:")) {
                                    this.text.add("");
                                    line = "";
                                } else {
                                    line = s;
                                    width = Math.max(width, Nativ.getStringWidth("AlegreyaSans-Regular", fontSize, s));
                                }
                            }
                        } else {
                            String test = line + " " + s;
                            int w = Nativ.getStringWidth("AlegreyaSans-Regular", fontSize, test);
                            if (test.length() <= maxCount && w <= maxW) {
                                line = test;
                                width = Math.max(width, w);
                            } else {
                                this.text.add(line);
                                line = s;
                                width = Math.max(width, Nativ.getStringWidth("AlegreyaSans-Regular", fontSize, s));
                            }
                        }
                    }
                    if (line.length() > 0) {
                        this.text.add(line);
                    }
                }
                // Height counts header lines, text lines and a third of a line as padding: 2
                // header lines at 56 plus 5 text lines at 40 give 112 + 200 + 13 = 325.
                height = headerSize * this.header.size() + fontSize * this.text.size() + fontSize / 3;
                if (width <= maxW && height <= maxH) {
                    break;
                }
                // Widening the character limit is tried first when lines stay well below 90% of
                // maxW, since then the limit rather than the pixel width is what breaks them.
                if (width < maxW * .9 && maxCount < 100) {
                    maxCount += 5;
                } else if (fontSize == 5) {
                    break;
                } else {
                    fontSize -= 1;
                    headerSize = (int) (fontSize * 1.4);
                }
            }
            // The extra fontSize / 2 makes room for the fontSize / 4 indent used in draw.
            setFrame(0, 0, fontSize / 2 + width, height);
        }
    }

    /**
     * Page indices compared with MenuMaster.curPage in check and used to index
     * MenuMaster.backGrounds.
     */
    private static final int MASTER = 0,
            USERNEW = 1,
            GAME = 2,
            USERINFO = 3,
            INTERNET = 4;
}
