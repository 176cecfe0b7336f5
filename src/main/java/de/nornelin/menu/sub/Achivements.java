/*
 * Builds a menu page that lists the active player's achievements with their fulfilled level and
 * what is still left to do, plus a back button. start calls languageChanged, which turns the
 * player's progress records into rows of strings and passes them to the inner ListView. The
 * ListView makes one ListItem per row and stacks them inside a clipped container. It scrolls them
 * by dragging, with a decaying fling that rundo advances each frame. ListItem.draw reads the
 * shared levelImages and achivementImages maps to paint each row.
 */
package de.nornelin.menu.sub;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MAchievement;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.PlainButton;
import de.nornelin.menu.SJConfig;
import de.nornelin.menu.SchatzjaegerMAchievement;
import de.nornelin.menu.SchatzjaegerMUser;
import de.nornelin.menu.SchatzjaegerMUserAchievementProgress;
import de.nornelin.nativ.Nativ;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class Achivements extends Submenu implements ActionReceiver {
    /**
     * Each row is {fulfilled level, achievement id, name, description, remaining text}.
     * ListItem.draw parses the level back into an index into the four levelImages, so it must lie
     * in 0..3.
     */
    public List<String[]> achivements;
    PlainButton zurueck;
    ListView list;
    HashMap<String, Image> achivementImages = new HashMap<>();
    /**
     * Stays true until a pass of languageChanged has found at least one known achievement, so
     * achievement images are loaded only on that first pass.
     */
    boolean initAchivements = true;
    Image[] levelImages;

    JavaView listContainer;

    public Achivements(int subPage) {
        super(subPage);
        achivements = new ArrayList<String[]>();
        // Action code 0 is the value that action() treats as going back.
        zurueck = new PlainButton("menu/btn_plain.png", 0, this);
        addView(zurueck);
        listContainer = new JavaView(new Rectangle(10, 10));
        addView(listContainer);
        list = new ListView();
        listContainer.addView(list);

        levelImages = new Image[4];
        for (int i = 0; i < levelImages.length; i++) {
            String lvl = "menu/achivement_" + i + ".png";
            levelImages[i] = MenuMaster.getImageLocal(lvl, Factory.getResizeScale());
        }

        layout();
    }

    @Override
    public void action(int action) {
        // Only the low ten bits count, so 0 and 1024 both give 0 and both go back.
        int b = action & 1023;
        if (b == 0) {
            MenuMaster.back();

        }

    }

    @Override
    public JvPoint getPos() {
        Dimension dim = MenuMaster.getScreenSize();
        return new JvPoint(dim.width / 2, dim.height / 2);
    }

    @Override
    public void languageChanged() {
        zurueck.setText(MenuMaster.getText("BtnZurueck"));

        // The rows are rebuilt from scratch on every call, so a language switch and every start
        // both refresh the texts.
        achivements = new ArrayList<>();
        SchatzjaegerMUser u = null;
        boolean newImages = false;
        // Without users or an active id, u stays null, the loop below never runs and the list ends
        // up empty.
        if (!MUser.user.isEmpty() && SJConfig.get().activeId > -1) {
            u = (SchatzjaegerMUser) MUser.user.get(SJConfig.get().activeId);
        }
        for (int i = 0; u != null && i < u.progress.size(); i++) {
            SchatzjaegerMUserAchievementProgress pr = u.progress.get(i);
            SchatzjaegerMAchievement a = (SchatzjaegerMAchievement) MAchievement.getAchievement(pr.achievementId);
            // Progress records for unknown achievement ids are skipped and get no row.
            if (a == null) {
                continue;
            }
            if (initAchivements) {
                newImages = true;
                Image img = MenuMaster.getImageLocal("menu/achivement_" + a.id + ".png", Factory.getResizeScale());
                achivementImages.put(a.id, img);
            }
            String str = "";
            // From level 3 on there is nothing left to reach, so the remaining text stays empty.
            if (pr.levelFullfilled < 3) {
                if (a.anzahlTextBausteine == 3) {
                    // The remaining count picks piece 1 when exactly one is left and piece 2
                    // otherwise; target 10 with progress 7 gives piece 0, then "3", then piece 2.
                    if (a.targets[pr.levelFullfilled] - pr.progress == 1) {
                        str = a.nochZuErfuellen[0] + " " + (a.targets[pr.levelFullfilled] - pr.progress) + " " + a.nochZuErfuellen[1];
                    } else {
                        str = a.nochZuErfuellen[0] + " " + (a.targets[pr.levelFullfilled] - pr.progress) + " " + a.nochZuErfuellen[2];
                    }
                }
                // progress holds one bit per completed step
                else if (a.anzahlTextBausteine == 6) {
                    // Only the low six bits are counted: progress 0b101 gives did = 2, and a
                    // target of 3 then leaves 1, which uses piece 1.
                    int did = 0;
                    for (int j = 0; j < 6; j++) {
                        if (((pr.progress >> j) & 1) == 1) {
                            did++;
                        }
                    }
                    if (a.targets[pr.levelFullfilled] - did == 1) {
                        str = a.nochZuErfuellen[0] + " " + (a.targets[pr.levelFullfilled] - did) + " " + a.nochZuErfuellen[1];
                    } else {
                        str = a.nochZuErfuellen[0] + " " + (a.targets[pr.levelFullfilled] - did) + " " + a.nochZuErfuellen[2];
                    }

                } else if (a.anzahlTextBausteine == 5) {
                    // With five pieces, piece 0 is followed by the piece for the next level; any
                    // other piece count leaves the text empty.
                    str = a.nochZuErfuellen[0] + " " + (a.nochZuErfuellen[pr.levelFullfilled + 1]);
                } else if (a.anzahlTextBausteine == 4) {
                    str = a.nochZuErfuellen[pr.levelFullfilled];
                }
            }
            achivements.add(new String[]{pr.levelFullfilled + "", a.id, a.name, a.beschreibung, str});
        }
        if (newImages) {
            initAchivements = false;
        }
        list.setList(achivements);
        super.languageChanged();
    }

    @Override
    public void layout() {
        super.layout();
        // The container gets 3% side padding, starts at 0.7% of the height and is 64.2% tall; the
        // back button sits below it at 82%.
        int y = (int) (getHeight() * 0.007);
        int globalXPadding = (int) (getWidth() * 0.03);
        listContainer.setFrame(globalXPadding, y, getWidth() - globalXPadding * 2, (int) (getHeight() * 0.642));
        list.layout();
        zurueck.setCenter(getWidth() / 2, (int) (getHeight() * 0.82));
        // Clipping hides the rows that have scrolled outside the container.
        listContainer.setClipToBounds(true);
    }

    @Override
    public void rundo() {
        list.rundo();
        super.rundo();
    }

    @Override
    public void start(int oldMenu) {
        // The rows must exist before the superclass starts showing the page.
        languageChanged();
        super.start(oldMenu);
    }

    @Override
    public void stop() {
        super.stop();
    }

    class ListView extends JavaView {
        /**
         * dragY is the last touch y, dragDelta is the last move step, moveDelta is the fling
         * momentum, and lastDrag is the time of the last move.
         */
        int dragDelta, dragY, moveDelta;
        long lastDrag;
        String filter;
        Vector<ListItem> items;

        public ListView() {
            super(new Rectangle(10, 10));
            items = new Vector<ListItem>();
        }

        @Override
        public void layout() {
            if (parentView != null) {
                int listItemHeight = 10;
                if (!items.isEmpty()) {
                    // All rows share one height, so laying out the first row gives the height used
                    // for every row.
                    items.get(0).layout();
                    listItemHeight = items.get(0).getHeight();
                }
                // The extra sixth of a row height leaves room for the 10% top offset each ListItem
                // adds. Resetting the frame to 0,0 also scrolls back to the top.
                setFrame(0, 0, parentView.getWidth(), (items.size() > 0 ? items.size() * listItemHeight + listItemHeight / 6 : 10));
            }
            super.layout();
        }

        @Override
        public void motionEvent(GeneralMotionEvent e) {
            JavaView parentView = this.parentView;
            // Scrolling is handled only when the list is at least as tall as its container.
            if (getHeight() >= parentView.getHeight()) {
                switch (e.lastAction) {
                    case GeneralMotionEvent.ACTION_DOWN: {
                        dragY = e.lastScreenY;
                        lastDrag = 0;
                        moveDelta = 0;
                        break;
                    }
                    case GeneralMotionEvent.ACTION_UP:
                    case GeneralMotionEvent.ACTION_CANCEL: {
                        // A fling happens only if the finger moved within the last 100 ms before
                        // release; its momentum is ten times the last step.
                        if (dragDelta != 0 && System.currentTimeMillis() - lastDrag < 100) {
                            moveDelta = dragDelta * 10;
                        }
                        dragDelta = 0;
                    }
                    break;
                    case GeneralMotionEvent.ACTION_MOVE: {
                        dragDelta = dragY - e.lastScreenY;
                        dragY = e.lastScreenY;
                        int newY = getCenter().y - dragDelta;

                        // The center is held between bottom-aligned and top-aligned; with a
                        // container of 500 and a list of 800, the center y stays in 100..400.
                        if (newY < parentView.getHeight() - getHeight() / 2) {
                            newY = parentView.getHeight() - getHeight() / 2;
                        } else if (newY > getHeight() / 2) {
                            newY = getHeight() / 2;
                        }
                        setCenter(getCenter().x, newY);
                        lastDrag = System.currentTimeMillis();
                    }
                    break;
                }
            }

        }

        public void rundo() {
            JavaView parentView = this.parentView;
            if (parentView == null || moveDelta == 0) {
                return;
            }
            // Each frame moves by a tenth of the momentum, then the momentum keeps 90%: 50 moves
            // 5, then 45 moves 4, and so on until the step truncates to 0.
            int yDelta = (int) (moveDelta * 0.1);
            if (yDelta == 0) {
                moveDelta = 0;
                return;
            }
            moveDelta = (int) (moveDelta * 0.9);

            int newY = getCenter().y - yDelta;


            if (newY < parentView.getHeight() - getHeight() / 2) {
                newY = parentView.getHeight() - getHeight() / 2;
                // Reaching either edge ends the fling at once.
                moveDelta = 0;
            } else if (newY > getHeight() / 2) {
                newY = getHeight() / 2;
                moveDelta = 0;
            }
            setCenter(getCenter().x, newY);
        }

        void setList(List<String[]> list) {
            // Old rows are destroyed before the new ones are built. Each new row's index becomes
            // its id, which fixes its vertical slot.
            while (!items.isEmpty()) {
                ListItem item = items.remove(0);
                item.destroy();
            }
            for (int i = 0; i < list.size(); i++) {
                ListItem item = new ListItem(i, list.get(i));
                addView(item);
                items.add(item);
            }
            layout();
            repaint();
        }

    }

    class ListItem extends JavaView {
        Image achivement;
        int x;
        int fs;
        int textY;
        String[] contents;
        int state = -1;
        int id;
        boolean toRemove = false, toAdd = false;

        public ListItem(int id, String[] contents) {
            super(new Rectangle(10, 10));
            fs = -1;
            this.id = id;
            this.contents = contents;
            // This image is only used for its height, which sets the row height in layout.
            achivement = MenuMaster.getImageLocal("menu/slot_open.png");
        }

        @Override
        public void draw(Object g) {
            super.draw(g);
            int aWidth = levelImages[0].getImgWidth();
            int aHeight = levelImages[0].getImgHeight();

            // Text starts 10% past the badge width; the level frame and the achievement image are
            // both drawn at x 0, centered by the level image's height.
            int b = (int) (aWidth * 1.1);

            x = b;
            Nativ.drawImage(g, levelImages[Integer.parseInt(contents[0])], 0, (getHeight() - aHeight) / 2);
            Nativ.drawImage(g, achivementImages.get(contents[1]), 0, (getHeight() - aHeight) / 2);

            // The font size is a fifth of the row height, and the name at index 2 is drawn 1.5
            // times as large.
            fs = getHeight() / 5;
            for (int i = 2; i < contents.length; i++) {
                int fs2 = fs;
                if (i == 2) {
                    fs2 += fs / 2;
                }
                String cont = contents[i];
                int len = cont.length();
                String sc = cont;
                // The text is shortened one character at a time, with " ..." appended, until it
                // fits in 98% of the space left of the badge.
                while (len > 1 && Nativ.getStringWidth("AlegreyaSans-ExtraBold", fs2, sc) > (getWidth() - b) * 0.98) {
                    len--;
                    sc = cont.substring(0, len) + " ...";
                }
                // The cut text is written back, so later draws start from a string that already
                // fits.
                contents[i] = sc;
            }
            Nativ.setColor(g, 0xffffff);
            for (int i = 2; i < contents.length; i++) {
                int fs2 = fs;
                if (i == 2) {
                    fs2 += fs / 2;
                }
                // The name is drawn at y 0 and the other lines at 2·fs and 3·fs; a row 100 tall
                // gives the name size 30 at 0, then 40 and 60.
                Nativ.drawString(g, "AlegreyaSans-ExtraBold", fs2, contents[i], x,
                        (i - (i == 2 ? 2 : 1)) * fs2, getWidth() - x, fs2);
            }
        }

        @Override
        public void layout() {
            super.layout();
            if (parentView != null) {
                int h = (int) (achivement.getImgHeight() * 1.08);
                int width = parentView.getWidth();
                setFrame(0, 0, width, h);
                // A row of height h is centered at id·h + 0.6h, so it spans id·h + 0.1h to id·h +
                // 1.1h.
                setCenter(width / 2, id * h + (int) (h * 0.6));
            }

        }

        @Override
        public void motionEvent(GeneralMotionEvent e) {
            if (parentView != null) {
                // Drags that start on a row are passed to the list so it scrolls.
                parentView.motionEvent(e);
            }
        }

        public void setContents(String[] contents) {
            this.contents = contents;
            repaint();
        }
    }
}
