/*
 * Shows the online players panel: two tab buttons load either the friend list or the
 * available-player list from the active user's async connection into a scrollable list, and a
 * search field filters that list with collapse animations. Button actions arrive at action as one
 * int whose low four bits select the command and whose upper bits hold the row index, so each
 * row's buttons are built with (id << 4) | command. The list scrolls by dragging inside a clipped
 * container, and rundo continues a fling by one step per call. Server replies that begin with OK
 * or ERROR are turned into modal dialogs.
 */
package de.nornelin.menu;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.gen.TextInputListener;
import de.nornelin.menu.sub.OnlineC;
import de.nornelin.menu.sub.OnlineD;
import de.nornelin.nativ.Nativ;

import java.util.Vector;

public class PlayersView extends JavaView implements ActionReceiver {

    /**
     * Background drawn over the whole view; its pixel size also sets the overlay's scale in
     * layout.
     */
    Image bg = MenuMaster.getImageLocal("menu/BG_Freunde.png");

    /**
     * Action 1 loads the friend list; btnAvailable uses action 2 for the available players.
     */
    PlainButton btnFriends = new PlainButton("menu/btn_plain_sm.png",1,this);

    PlainButton btnAvailable;
    ImageView overlay;
    SearchBox searchBox;
    ImageButton search;
    JavaView listContainer;
    List list;

    public PlayersView(Rectangle r) {
        super(r);
        btnFriends.setZ(4);
        addView(btnFriends);

        btnAvailable = new PlainButton("menu/btn_plain_sm.png",2,this);
        btnAvailable.setZ(4);
        addView(btnAvailable);

        // The overlay ignores events so touches pass through to the list; the z order is list 1,
        // overlay 3, tabs 4, search box 5.
        overlay = new ImageView("menu/BG_Freunde_over.png");
        overlay.setZ(3);
        overlay.setIgnoreEvent(true);
        addView(overlay);

        listContainer = new JavaView(new Rectangle(10,10));
        addView(listContainer);
        list = new List();
        list.setZ(1);
        listContainer.addView(list);
        // Sized from the width at construction time: 70% of the width wide and 10% of the width
        // tall.
        searchBox = new SearchBox(new Rectangle((int) (getWidth() * 0.7), (int) (getWidth() * 0.1)));
        searchBox.setZ(5);
        addView(searchBox);

    }

    @Override
    public void draw(Object g) {
        Nativ.drawImage(g, bg, 0, 0, getWidth(), getHeight());
        super.draw(g);
    }

    @Override
    public void layout() {
        super.layout();
        // Both tabs share one factor; for example, a 1000-pixel view with a 200-pixel button gives
        // f = 2.0.
        double f = 0.4 * getWidth() / btnFriends.getWidth();
        btnFriends.setScale(f);
        btnAvailable.setScale(f);
        btnFriends.setCenter((int) (getWidth() * 0.3), (int) (getHeight() * 0.27));
        btnAvailable.setCenter((int) (getWidth() * 0.7), (int) (getHeight() * 0.27));
        overlay.setCenter(getWidth() / 2, getHeight() / 2);
        overlay.setScaleX((double) getWidth() / bg.getImgWidth());
        overlay.setScaleY((double) getHeight() / bg.getImgHeight());
        // The list area spans 30% to 90% of the height, and clipping hides rows scrolled outside
        // it.
        listContainer.setFrame(0, (int) (getHeight() * 0.3), getWidth(), (int) (getHeight() * 0.6));
        searchBox.setCenter(getWidth() / 2, (int) (getHeight() / 6.5));
        listContainer.setClipToBounds(true);
    }

    @Override
    public void action(int action) {
        // upper bits carry the list index, the low nibble the command
        int param = action >> 4;
        // For example, 0x23 gives param 2 and command 3, which is an add-friend request for row 2.
        action = action & 0x0F;
        // The user is looked up for every command, including the two tab commands, which look it
        // up again.
        SchatzjaegerMUser user = (SchatzjaegerMUser) MUser.user.get(SJConfig.get().activeId);

        if (action == 1) {
            friends();
        } else if (action == 2) {
            available();
        } else if (action == 3) {
            // addFriend
            ListItem li = list.items.get(param);
            String ret = user.async.addFriend(li.name);
            // A null reply opens dialog 4. An OK reply updates the row and, if the reply is longer
            // than 3 characters, shows the text after the prefix and its separator in dialog 3.
            if (ret == null) {
                MenuMaster.addModalDialog(4);
            } else if (ret.startsWith("OK")) {
                li.setFriend(true);
                if (ret.length() > 3) {
                    MenuMaster.addModalDialog(3);
                    DialogView dialog = (DialogView) MenuMaster.modalDialog;
                    if (dialog != null) dialog.setText(ret.substring(3));
                }
            } else if (ret.startsWith("ERROR")) {
                // An ERROR reply appends the text after its 6-character prefix to the dialog's
                // existing text; a bare ERROR changes nothing.
                if (ret.length() > 6) {
                    MenuMaster.addModalDialog(3);
                    DialogView dialog = (DialogView) MenuMaster.modalDialog;
                    if (dialog != null) dialog.setText(dialog.getText() + ret.substring(6));
                }
            }
        } else if (action == 4) {
            // delFriend
            ListItem li = list.items.get(param);
            // Handles replies the same way as adding, but clears the friend flag.
            String ret = user.async.delFriend(li.name);
            if (ret == null) {
                MenuMaster.addModalDialog(4);
            } else if (ret.startsWith("OK")) {
                li.setFriend(false);
                if (ret.length() > 3) {
                    MenuMaster.addModalDialog(3);
                    DialogView dialog = (DialogView) MenuMaster.modalDialog;
                    if (dialog != null) dialog.setText(ret.substring(3));
                }
            } else if (ret.startsWith("ERROR")) {
                if (ret.length() > 6) {
                    MenuMaster.addModalDialog(3);
                    DialogView dialog = (DialogView) MenuMaster.modalDialog;
                    if (dialog != null) dialog.setText(dialog.getText() + ret.substring(6));
                }
            }
        } else if (action == 5) {
            // mitspieler adden
            OnlinePage op = (OnlinePage) MenuMaster.backGrounds[4];
            // getNameAt returns null for an index outside the list, so subpages 0 and 3 skip such
            // rows.
            String name = getNameAt(param);
            // Any subpage other than 0, 2 and 3 ignores the invite.
            switch (op.subPage) {
                case 0:
                    if (name != null) {
                        String data = "asyncautostart.~;mitspieler." + name;
                        MenuMaster.bswWeb.createAsyncSpielSuche(data);
                    }
                    break;
                // Forwards the row index without a range check, adds one to it and shifts it into
                // bits 10 and up, with 1 in the low bits; row 0 gives 1025.
                case 2:
                    ((OnlineC) op.menus[op.subPage]).action(((param + 1) << 10) + 1);
                    break;
                case 3:
                    if (name != null) {
                        ((OnlineD) op.menus[op.subPage]).addMitspieler(name);
                    }
                    break;
            }
        }

    }

    public void languageChanged() {
        // setText resets each button's cached font size, so the new labels are fitted again on the
        // next draw.
        btnFriends.setText(MenuMaster.getText("BtnFriends"));
        btnAvailable.setText(MenuMaster.getText("BtnAvailable"));
        Nativ.setTextViewProp(searchBox.textView.nativUIView, MenuMaster.getText("PlaceholderSearch"), "", 0);
    }

    public String getNameAt(int index) {
        if (index < 0 || index >= list.items.size()) return null;
        ListItem li = list.items.get(index);
        return li.name;
    }

    public void available() {
        SchatzjaegerMUser user = (SchatzjaegerMUser) MUser.user.get(SJConfig.get().activeId);
        String[] lines = user.async.getAvailable("");
        // A null result opens dialog 4. A single line starting with ERROR and a space becomes an
        // error dialog. Anything else replaces the list.
        if (lines == null) {
            MenuMaster.addModalDialog(4);
        } else if (lines.length == 1 && lines[0].startsWith("ERROR ")) {
            if (lines[0].length() > 6) {
                MenuMaster.addModalDialog(3);
                DialogView dialog = (DialogView) MenuMaster.modalDialog;
                if (dialog != null) dialog.setText(dialog.getText() + lines[0].substring(6));
            }
        } else {
            list.setList(lines);
        }
    }

    public void friends() {
        SchatzjaegerMUser user = (SchatzjaegerMUser) MUser.user.get(SJConfig.get().activeId);
        String[] lines = user.async.getFriends();
        // Handles replies the same way as available().
        if (lines == null) {
            MenuMaster.addModalDialog(4);
        } else if (lines.length == 1 && lines[0].startsWith("ERROR ")) {
            if (lines[0].length() > 6) {
                MenuMaster.addModalDialog(3);
                DialogView dialog = (DialogView) MenuMaster.modalDialog;
                if (dialog != null) dialog.setText(dialog.getText() + lines[0].substring(6));
            }
        } else {
            list.setList(lines);
        }
    }

    public void rundo() {
        // Advances the list's fling by one step; the list moves only while a fling is running.
        if (list != null) list.rundo();
    }

    /**
     * A scrollable column of rows inside the clipped container; its frame is as tall as all rows
     * plus one more, and scrolling moves its centre.
     */
    class List extends JavaView {

        /**
         * Screen y of the last touch, updated on every move.
         */
        int dragY;
        /**
         * Size of the last move step, reset to 0 on release.
         */
        int dragDelta;
        /**
         * Fling speed consumed by rundo; 0 means no fling.
         */
        int moveDelta;
        /**
         * Time of the last move; a press sets it to 0.
         */
        long lastDrag;

        Vector<ListItem> items = new Vector<ListItem>();
        /**
         * Lower-cased, trimmed search text; null or empty shows every row.
         */
        String filter;

        public List() {
            super(new Rectangle(10,10));
        }

        void setFilter(String text) {
            filter = text != null ? text.trim().toLowerCase() : null;
            // Row height is the container width divided by 6.9, e.g. 100 for 690 pixels; the first
            // visible row is centred at y = h.
            int h = (int)(parentView.getWidth() / 6.9);
            int y = h;
            for (int i = 0; i < items.size(); i++) {
                ListItem li = items.get(i);
                boolean visible = filter == null || filter.isEmpty() || li.name.toLowerCase().indexOf(filter) > -1;
                NativAnimation anim = null;
                if (visible) {
                    // Only rows whose state has to change get an animation, so applying the same
                    // filter again starts none.
                    if (li.getScaleY() < li.getScaleX()) {
                        anim = new NativAnimation(li);
                        anim.setRotateScale(li.getScaleX(),li.getScaleX(),0);
                    }
                    if (li.getCenter().y != y) {
                        if (anim == null) anim = new NativAnimation(li);
                        anim.setCenter(getWidth()/2,y);
                    }
                    y += h;
                } else {
                    if (li.getScaleY() > 0.1) {
                        anim = new NativAnimation(li);
                        anim.setRotateScale(li.getScaleX(),0.0001,0);
                    }
                    if (li.getCenter().y != y - h/2) {
                        if (anim == null) anim = new NativAnimation(li);
                        anim.setCenter(getWidth()/2,y - h/2);
                    }
                }
                // The mix type moves and scales a row together, over a duration of 6.
                if (anim != null) {
                    anim.setType(NativAnimation.TYPE_MIXANIM);
                    anim.setDuration(6);
                    li.addAnimation(anim);
                }
            }

        }

        /**
         * Replaces every row: old rows are removed and destroyed first, then each line becomes a
         * row whose id is its index, which is also the row index in the action codes. A line may
         * start with a one-digit state and a space, then a one-digit friend flag and a space; "2 1
         * xyz" gives state 2, a friend, name xyz. The array's strings are overwritten with the
         * stripped names.
         */
        void setList(String[] srcLines) {
            while(!items.isEmpty()) items.remove(0).destroy();
            for (int i = 0; i < srcLines.length; i++) {
                ListItem li = new ListItem(i);
                if (srcLines[i].indexOf(' ') == 1) {
                    // State!
                    li.setState(Integer.parseInt(srcLines[i].substring(0,1)));
                    srcLines[i] = srcLines[i].substring(2);
                }
                li.setName(srcLines[i]);
                if (srcLines[i].indexOf(' ') == 1) {
                    // Freund!
                    li.setFriend(Integer.parseInt(srcLines[i].substring(0,1)) == 1);
                    srcLines[i] = srcLines[i].substring(2);
                }
                li.setName(srcLines[i]);
                addView(li);
                items.add(li);
            }
            // Sizes the list and positions the new rows at once.
            layout();
        }

        @Override
        public void layout() {
            JavaView parent = parentView;
            if (parent != null) {
                int h = (int) (parent.getWidth() / 6.9);
                // The height counts every row, hidden ones too, plus one extra row; 5 rows of 100
                // give 600.
                setFrame(0, 0, parent.getWidth(), (items.size() + 1) * h);
                int y = h;
                for (int i = 0; i < items.size(); i++) {
                    ListItem li = items.get(i);
                    li.setFrame(0, 0, getWidth(), h);
                    boolean visible = filter == null || filter.isEmpty() || li.name.toLowerCase().indexOf(filter) > -1;
                    if (visible) {
                        // Visible rows get scaleY back to scaleX, undoing a collapse; here hidden
                        // rows are squashed without animation.
                        li.setRotateScale(li.getScaleX(), li.getScaleX(),0);
                        li.setCenter(getWidth()/2,y);
                        y += h;
                    } else {
                        li.setRotateScale(li.getScaleX(),0.0001,0);
                        li.setCenter(getWidth()/2,y - h/2);
                    }
                }
            }
            super.layout();
        }

        @Override
        public void motionEvent(GeneralMotionEvent event) {
            JavaView parent = parentView;
            // Scrolls only when the list is at least as tall as its container; shorter lists
            // ignore drags.
            if (getHeight() >= parent.getHeight()) {
                switch (event.lastAction) {
                    case GeneralMotionEvent.ACTION_DOWN:
                        dragY = event.lastScreenY;
                        // A press stops any running fling.
                        lastDrag = 0;
                        moveDelta = 0;
                        break;
                    case GeneralMotionEvent.ACTION_MOVE:
                        // Positive when the finger moves up, which moves the list up.
                        dragDelta = dragY - event.lastScreenY;
                        dragY = event.lastScreenY;
                        int y = getCenter().y - dragDelta;
                        // The centre is clamped so the bottom edge cannot rise above the
                        // container's bottom and the top edge cannot drop below the container's
                        // top.
                        if (y < parent.getHeight() - getHeight()/2) y = parent.getHeight() - getHeight()/2;
                        else if (y > getHeight()/2) y = getHeight()/2;
                        setCenter(getCenter().x, y);
                        lastDrag = System.currentTimeMillis();
                        break;
                    case GeneralMotionEvent.ACTION_UP:
                    case GeneralMotionEvent.ACTION_CANCEL:
                        // A release within 100 ms of the last move starts a fling at ten times the
                        // last step.
                        if (dragDelta != 0 && System.currentTimeMillis() - lastDrag < 100)
                            moveDelta = dragDelta * 10;
                        dragDelta = 0;
                        break;
                }
            }
        }

        public void rundo() {
            JavaView parent = parentView;
            if (parent != null && moveDelta != 0) {
                // Each call moves by a tenth of moveDelta and keeps 90% of it. A last step of 8
                // gives moveDelta 80 and moves of 8, 7, 6 and so on, stopping once the tenth
                // truncates to 0 or an edge is hit.
                int diff = (int)(moveDelta * 0.1);
                if (diff == 0) moveDelta = 0;
                else {
                    moveDelta *= 0.9;
                    int y = getCenter().y - diff;
                    if (y < parent.getHeight() - getHeight()/2) {
                        y = parent.getHeight() - getHeight()/2;
                        moveDelta = 0;
                    }
                    else if (y > getHeight()/2) {
                        y = getHeight()/2;
                        moveDelta = 0;
                    }
                    setCenter(getCenter().x, y);
                }
            }
        }
    }

    /**
     * One row: the name text, an optional state icon, a divider at the top, and friend and invite
     * buttons on the right.
     */
    class ListItem extends JavaView {

        String name;
        /**
         * -1 means the row has no state icon yet.
         */
        int state = -1;
        ImageView stateView;
        boolean friend = false;
        int fs = -1;
        int textY;

        boolean toRemove = false;
        boolean toAdd = false;

        /**
         * Row index in the list, packed into the buttons' action codes.
         */
        int id;
        ImageView divider;

        ImageButton friendButton;
        ImageButton inviteButton;

        public ListItem(int id) {
            super(new Rectangle(10,10));
            this.id = id;
            divider = new ImageView("menu/freunde_teiler.png");
            addView(divider);
            // Actions go to the players view of the online page at backGrounds[4]; row 2 gives
            // add-friend 35 and invite 37.
            friendButton = new ImageButton("menu/btn_add_friend.png",(id << 4) | 3,
                    ((OnlinePage) MenuMaster.backGrounds[4]).players);
            inviteButton = new ImageButton("menu/btn_invite.png",(id << 4) | 5,
                    ((OnlinePage) MenuMaster.backGrounds[4]).players);
            addView(friendButton);
            addView(inviteButton);

        }

        public void setFriend(boolean b) {
            // Only a real change swaps the icon and switches the action between add (3) and remove
            // (4).
            if (friend != b) {
                friend = b;
                friendButton.img = MenuMaster.getImageLocal("menu/btn_" + (b ? "remove" : "add") + "_friend.png");
                friendButton.action = b ? ((id << 4) | 4) : ((id << 4) | 3);
                friendButton.repaint();
            }
        }

        @Override
        public void draw(Object g) {
            super.draw(g);
            if (name != null) {
                int miniSpaceY = getHeight() / 20;
                // The font size is fitted once per name: 40% of the row height, reduced to fit 43%
                // of the width. A 100-pixel row gives fs 40 and textY = 50 + 5 - 26 = 29.
                if (fs < 0) {
                    fs = (int) (getHeight() * 0.4);
                    int maxW = (int) (getWidth() * 0.43);
                    String fontName = "AlegreyaSans-ExtraBold";
                    while (Nativ.getStringWidth(fontName, fs, name) > maxW && fs > 1)
                        fs--;
                    textY = (int) (getHeight() / 2 + miniSpaceY - fs * 0.65);
                }
                Nativ.setColor(g, 0x000000);
                Nativ.drawString(g, "AlegreyaSans-ExtraBold", fs, name, (int) (getWidth() * 0.2), textY, getWidth(), getHeight(), 0);
            }
        }

        @Override
        public void motionEvent(GeneralMotionEvent event) {
            // Every touch on a row goes to the list, so dragging over a row scrolls the list.
            parentView.motionEvent(event);
        }

        @Override
        public void layout() {
            super.layout();
            // The divider is scaled to 70% of the row width and placed at the top of the row.
            double f = 0.7 * getWidth() / divider.getWidth();
            divider.setCenter(getWidth()/2,(int)(divider.getHeight() * f / 2) + 1);
            divider.setScale(f);
            int dH = (int) (f * divider.getHeight());
            // A divider thinner than 2 pixels gets a fixed y-scale so it stays visible, and dH is
            // taken as 2.
            if (dH < 2) {
                f = 2.9 / divider.getHeight();
                dH = 2;
                divider.setScaleY(f);
            }
            // Row icons are scaled from the tab button's height to 95% of the row height left
            // below the divider.
            double f2 = (getHeight() - dH) * 0.95 / btnFriends.getHeight();
            if (stateView != null) {
                stateView.setCenter((int) (getWidth() * 0.14), getHeight() / 2 + dH);
                stateView.setScale(f2);
            }
            // The invite button's right edge sits at 90% of the width, with the friend button one
            // scaled width to its left, both centred below the divider offset.
            inviteButton.setCenter((int)(getWidth() * 0.9 - inviteButton.getWidth() * f2 / 2),getHeight() / 2 + dH);
            inviteButton.setScale(f2);
            friendButton.setCenter((int)(inviteButton.getCenter().x - friendButton.getWidth() * f2),getHeight() / 2 + dH);
            friendButton.setScale(f2);
        }

        public void setName(String name) {
            this.name = name;
            fs = -1;
            repaint();
        }

        public void setState(int state) {
            if (this.state != state) {
                this.state = state;
                // The state icon is created and laid out at once on the first state; later states
                // only swap its image.
                if (stateView == null) {
                    stateView = new ImageView("menu/state_" + state + ".png");
                    addView(stateView);
                    layout();
                } else {
                    stateView.img = MenuMaster.getImageLocal("menu/state_" + state + ".png");
                    stateView.repaint();
                }
            }
        }
    }

    /**
     * A rounded text field with a search button; editing, pressing return or tapping the button
     * all filter the list again with the current text.
     */
    class SearchBox extends JavaView implements ActionReceiver {

        ImageButton search;
        JavaView textView;

        public SearchBox(Rectangle r) {
            super(r);

            // Initial frame only; layout resets it to fill the space to the left of the button.
            textView = new JavaView("TextField",new Rectangle(r.x + (int)(r.height * 0.3),r.y,r.width - (int)(r.height * 1.4), r.height));
            Nativ.setTextViewListener(textView.nativUIView, new TextInputListener() {
                @Override
                public void changeEdit(Object nativUIView, int action) {
                    ((PlayersView) parentView).list.setFilter(Nativ.getText(searchBox.textView.nativUIView));
                }

                @Override
                public void shouldReturn(Object nativUIView) {
                    ((PlayersView) parentView).list.setFilter(Nativ.getText(searchBox.textView.nativUIView));
                }

                @Override
                public int getMaxLength(Object nativUIView) {
                    // Input is limited to 20 characters.
                    return 20;
                }
            });

            search = new ImageButton("menu/btn_search.png",0,this);
            addView(textView);
            addView(search);
        }

        @Override
        public void draw(Object g) {
            Nativ.setColor(g, 0xFFFFFF);
            // The width is shortened by an eighth of the height, and a radius of half the height
            // makes the ends round.
            Nativ.fillRoundRect(g, 1, 1, getWidth() - getHeight() / 8, getHeight() - 2, (getHeight() - 2) / 2);
            Nativ.setColor(g, 0x000000);
            Nativ.drawRoundRect(g, 1, 1, getWidth() - getHeight() / 8, getHeight() - 2, (getHeight() - 2) / 2);
            super.draw(g);
        }

        @Override
        public void layout() {
            super.layout();
            // The search button is scaled to the box height and aligned to the right.
            double f = getHeight() / (double)search.getHeight();
            search.setCenter((int)(getWidth() - search.getWidth() * f / 2),getHeight()/2);
            search.setScale(f);
            textView.setFrame(0,0,(int)(getWidth() - search.getWidth() * f),getHeight());
        }

        /**
         * The action code is ignored; every press filters the list again.
         */
        @Override
        public void action(int action) {
            ((PlayersView) parentView).list.setFilter(Nativ.getText(searchBox.textView.nativUIView));
        }
    }
}
