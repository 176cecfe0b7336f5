/*
 * Shows one player slot with three states, closed, open and active, plus a state button under it.
 * Only the button whose index equals the current state is shown. A tap on the slot or on a button
 * goes to action, which changes the state, notifies the registered receiver, plays a click and
 * calls layout. The first layout sets positions and alphas at once; later layouts fade the alphas
 * through NativAnimation. When a user is set, layout builds the avatar, name and bot-level views,
 * and dropUserViews discards them whenever the user changes or the slot stops being active.
 */
package de.nornelin.menu.sub;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.CircularImageView;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.LocalPage;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.OnlinePage;
import de.nornelin.menu.SchatzjaegerMUser;
import de.nornelin.nativ.Nativ;

public class AvatarSelecter extends JavaView implements ActionReceiver {
    static final int STATE_DEACTIVATED = 0;
    static final int STATE_OPEN = 1;
    static final int STATE_ACTIVE = 2;
    ImageView avatarBGclosed, avatarBorder;
    ImageView levelView;
    ImageButton[] btn;
    int state;
    ActionReceiver actRec;
    int actId;
    int id;
    ImageView avatarBGopen, avatar;
    boolean init = true, mute = false;
    NameView nameView;
    SchatzjaegerMUser user;


    public AvatarSelecter(int id, int state, SchatzjaegerMUser user, boolean buttons) {
        super(new Rectangle(10, 10));
        this.id = id;
        this.state = state;
        this.user = user;
        // The open background is a button with action 10, so a tap on the slot reaches action as
        // 10.
        avatarBGopen = new ImageButton("menu/slot_open.png", 10, this);
        addView(avatarBGopen);
        avatarBGclosed = new ImageView("menu/slot_closed.png");
        addView(avatarBGclosed);

        // Taps on the border are forwarded to the open background so they count as slot taps.
        avatarBorder = new ImageView("menu/slot_border.png") {
            @Override
            public void motionEvent(GeneralMotionEvent e) {
                avatarBGopen.motionEvent(e);
            }
        };
        addView(avatarBorder);
        if (buttons == true) {
            // For id > 0, the button shown in each state leads on: closed sends 1 to open, while
            // open and active send 0 to close; closing from active also drops the user. Slot 0
            // gets three edit buttons instead, all with code 99.
            if (id > 0) {
                btn = new ImageButton[3];
                btn[0] = new ImageButton("menu/btn_slot_open.png", 1, this);
                btn[1] = new ImageButton("menu/btn_slot_close.png", 0, this);
                btn[2] = new ImageButton("menu/btn_slot_remove.png", 0, this);
            } else {
                btn = new ImageButton[3];
                btn[0] = new ImageButton("menu/btn_edit.png", 99, this);
                btn[1] = new ImageButton("menu/btn_edit.png", 99, this);
                btn[2] = new ImageButton("menu/btn_edit.png", 99, this);
            }
            for (int i = 0; i < btn.length; i++) {
                btn[i].setAlpha(i == state ? 1 : 0);
                btn[i].setZ(i == state ? 2 : 1);
                addView(btn[i]);
            }
        }
        layout();
    }

    private void dropUserViews() {
        if (avatar != null) {
            avatar.destroy();
            avatar = null;
        }
        if (nameView != null) {
            nameView.destroy();
            nameView = null;
        }
        if (levelView != null) {
            levelView.destroy();
            levelView = null;
        }
    }

    @Override
    public void action(int actionCode) {
        // Code 10 is a tap on the slot itself.
        if (actionCode == 10) {
            if (id > 0) {
                if (state == STATE_DEACTIVATED) {
                    setState(STATE_OPEN);
                }
                if (actRec != null) {
                    // The slot id goes above the low ten bits: actId 3 on slot 2 gives 3 | 2048 =
                    // 2051.
                    actRec.action(actId | (id << 10));
                }
            } else {
                ((LocalA) ((LocalPage) MenuMaster.backGrounds[3]).menus[0]).showSubSelecter(false);
                MenuMaster.addModalDialog(2);
            }
        } else if (actionCode == 99) {
            if (mute == false) {
                ((LocalA) ((LocalPage) MenuMaster.backGrounds[3]).menus[0]).showSubSelecter(false);
                MenuMaster.addModalDialog(2);
            }
        } else {
            // Any other code is taken as the new state.
            if (state != actionCode) {
                state = actionCode;
                if (actRec != null) {
                    // The receiver is told of a state change as id + 100.
                    actRec.action(id + 100);
                }
                if (state != STATE_ACTIVE) {
                    // Leaving the active state drops the user and its views.
                    user = null;
                    dropUserViews();
                }
                layout();
            }
            // The click sound plays even when the state did not change, unless the slot is muted.
            if (mute == false) {
                MenuMaster.playSoundFX("sound/button.mp3");
            }
        }
    }

    @Override
    public void animationFinished(NativAnimation anim) {
        if (anim.getProperty("hideMe") != null) {
            setVisibleState(false);
        }
        super.animationFinished(anim);
    }

    public void changeAlpha(JavaView view, float alpha) {
        // The animation is skipped when the view is already at the target alpha.
        if (view.getAlpha() != alpha) {
            NativAnimation a = new NativAnimation(view);
            a.setDuration(6);
            a.setAlpha(alpha);
            view.addAnimation(a);
        }
    }

    @Override
    public void layout() {
        // The user views are built only once per user; setUser and action drop them so that a new
        // user gets a fresh set.
        if (user != null && avatar == null) {
            Nativ.d("New Avatar...");
            String name = user.getName();
            Image img = null;
            // On page 4 the online name is used, with its cached player image when there is one;
            // otherwise the user's own avatar image is used.
            if (MenuMaster.curPage == 4 && user.onlineName != null && !user.onlineName.isEmpty()) {
                name = user.onlineName;
                img = ((OnlinePage) MenuMaster.backGrounds[4]).playerImages.get(name);
            }
            if (img == null) {
                avatar = new CircularImageView(user.getAvatarImage());
            } else {
                avatar = new CircularImageView(img);
            }
            addView(avatar);
            avatar.setIgnoreEvent(true);
            if (nameView == null) {
                nameView = new NameView();
                addView(nameView);
            }
            nameView.setName(name);
            if (user.bot > -1 && levelView == null) {
                levelView = new ImageView("menu/KI_power_" + user.kiLevel + ".png");
                levelView.setZ(5);
                addView(levelView);
                // The bot level badge is placed in the slot's top-left corner.
                levelView.setCenter(levelView.getWidth() / 2, levelView.getHeight() / 2);
            }

            int x = avatarBGclosed.getWidth() / 2;
            int y = avatarBGclosed.getHeight() / 2;

            avatar.setCenter(x, y);
            avatar.setZ(2);

            nameView.setCenter(x, avatarBGclosed.getHeight() - nameView.getHeight() / 2);
            nameView.setZ(4);

            // The avatar is scaled so its shorter side is 73% of the border height: border 200 and
            // an avatar of 300×280 give 146/280, about 0.52.
            double imgWidth = Math.min(avatar.getWidth(), avatar.getHeight());
            double borderHeight = avatarBorder.getHeight() * .73;
            double scale = borderHeight / imgWidth;
            avatar.setScale(scale);
        }

        if (init) {
            int w = avatarBGclosed.getWidth();
            int h = avatarBGclosed.getHeight();
            double buttonH = btn == null ? 0 : btn[0].getHeight() * 1.1;
            // The height adds 1.1 button heights below the slot so the buttons fit under it.
            setFrame(0, 0, w, h + (int) buttonH);
            int x = getWidth() / 2;
            int y = avatarBGclosed.getHeight() / 2;
            avatarBGclosed.setCenter(x, y);
            avatarBGclosed.setIgnoreEvent(true);
            avatarBGopen.setCenter(x, y);
            avatarBorder.setCenter(x, y);

            // Layer order is backgrounds at 1, avatar at 2, border at 3, name at 4, and level
            // badge and current button at 5.
            avatarBGclosed.setZ(1);
            avatarBGopen.setZ(1);
            avatarBorder.setZ(3);

            if (btn != null) {
                for (int i = 0; i < btn.length; i++) {
                    btn[i].setCenter(x, getHeight() - btn[i].getHeight() / 2);
                    btn[i].setZ(i == state ? 5 : 1);
                }
            }

            if (state == STATE_OPEN || state == STATE_DEACTIVATED) {
                // For the two inactive states, state ^ 1 makes closed and open mirror each other:
                // state 0 shows the closed background and state 1 the open one.
                avatarBGclosed.setAlpha(state ^ 1);
                avatarBGopen.setAlpha(state);
            } else if (state == STATE_ACTIVE) {
                avatarBGclosed.setAlpha(0f);
                avatarBGopen.setAlpha(0f);
            }

            float a = (state == STATE_ACTIVE) ? 1 : 0;
            avatarBorder.setAlpha(a);
            if (avatar != null) {
                avatar.setAlpha(a);
            }

            if (btn != null) {
                for (int i = 0; i < btn.length; i++) {
                    btn[i].setAlpha(i == state ? 1 : 0);
                }
            }
            if (nameView != null) {
                nameView.setAlpha(a);
            }
            // Later layouts only fade the views and do not move the backgrounds again.
            init = false;
        } else {
            if (state == STATE_OPEN || state == STATE_DEACTIVATED) {
                changeAlpha(avatarBGclosed, state ^ 1);
                changeAlpha(avatarBGopen, state);
            } else if (state == STATE_ACTIVE) {
                changeAlpha(avatarBGclosed, 0f);
                changeAlpha(avatarBGopen, 0f);
            }

            float alpha = (state == STATE_ACTIVE) ? 1 : 0;
            changeAlpha(avatarBorder, alpha);
            if (avatar != null) {
                changeAlpha(avatar, alpha);
            }

            if (btn != null) {
                for (int i = 0; i < btn.length; i++) {
                    changeAlpha(btn[i], i == state ? 1 : 0);
                    btn[i].setZ(i == state ? 5 : 1);
                }
            }

            if (nameView != null) {
                changeAlpha(nameView, alpha);
            }
        }
        if (avatar != null) {
            avatar.repaint();
        }
        super.layout();
    }

    @Override
    public void motionEvent(GeneralMotionEvent e) {
        // Every touch on this view is handled as a touch on the slot background.
        avatarBGopen.motionEvent(e);
    }

    public void setActionReceiver(ActionReceiver r, int i) {
        actRec = r;
        actId = i;
    }

    public void setState(int state) {
        // Going through action means a state change set here also notifies the receiver and plays
        // the click.
        action(state);
    }

    public void setUser(SchatzjaegerMUser user) {
        this.user = user;
        if (user != null) {
            // A null user leaves the state as it is and only drops the old views.
            setState(STATE_ACTIVE);
        }
        // This runs after the state change, so the next layout builds views for the new user.
        dropUserViews();
        layout();
    }

}
