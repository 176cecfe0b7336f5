/*
 * Shows one online game search at a time beside the players view: a headline for its type, the
 * sought and active co-players, the chosen extensions, and Yes/No buttons with a ten-second
 * countdown. setElementList sorts server search entries into three lists by the filter value "typ"
 * ("2" own, "1" naming the local user, "0" others), and the element to show is taken from them in
 * that priority unless showID names one. setShowElement restarts the inner Counter, which counts
 * seconds down in rundo, toggles the Yes/No buttons and treats expiry as a Yes press. Button
 * presses arrive through action, which asks MenuMaster.bswWeb to copy, delete or create searches.
 */
package de.nornelin.menu.sub;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.menu.DialogView;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.OnlinePage;
import de.nornelin.menu.PlainButton;
import de.nornelin.menu.PlayersView;
import de.nornelin.menu.SJConfig;
import de.nornelin.menu.SchatzjaegerMUser;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Pkg;
import de.nornelin.server.elements.BSWElement;
import de.nornelin.server.elements.SearchRequestElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OnlineD extends Submenu implements ActionReceiver {
    /**
     * True between start and stop; the Counter only counts down while it is set.
     */
    boolean active = false;
    /**
     * Tracks whether ja and nein are currently visible, so Counter.setTime only toggles them when
     * that state changes.
     */
    boolean jaNeinVisible = false;
    /**
     * Wenn beim Start keine Spielsuche angezeigt wird, wird automatisch eine neue angelegt.
     */
    boolean needSearch = false;
    /**
     * Meine offenen Suchen
     */
    List<SearchRequestElement> mySearches = new ArrayList<>();
    /**
     * Suchen, in denen ich gesucht werde
     */
    List<SearchRequestElement> meSearched = new ArrayList<>();
    /**
     * Sonstige Suchen
     */
    List<SearchRequestElement> otherSearches = new ArrayList<>();
    /**
     * Suchen, von denen ich ein Modaldialog gezeigt habe.
     */
    public Set<String> meSearchedInformed = new HashSet<>();

    PlainButton abbrechen;
    ImageButton ja;
    ImageButton nein;

    AvatarSelecter player;
    Counter counter;
    /**
     * The shown element's own "aktiv" and "mitspieler" filter lists with the local user's name
     * removed, or null when absent or nothing is shown; changing them changes the element's
     * filter.
     */
    List<String> aktive, mitspieler;
    /**
     * The search being drawn; change it only through setShowElement so the counter and the player
     * lists follow it.
     */
    SearchRequestElement showElement;
    /**
     * Id of a search to prefer when a new list arrives; it is set when the dialog for a search
     * naming the local user opens.
     */
    public String showID;
    
    /**
     * The buttons report ids 0 (cancel), 1 (yes) and 2 (no) to action; ja, nein and the counter
     * start hidden until a countdown is set.
     */
    public OnlineD(int subPage) {
        super(subPage);
        abbrechen = new PlainButton("menu/btn_plain.png", 0, this);
        addView(abbrechen);
        ja = new ImageButton("Button_Yes.png", 1, this);
        addView(ja);
        ja.setVisibleState(false);
        nein = new ImageButton("Button_No.png", 2, this);
        addView(nein);
        nein.setVisibleState(false);
        player = new AvatarSelecter(0, AvatarSelecter.STATE_DEACTIVATED, null, false);
        addView(player);
        player.setActionReceiver(this, 10);

        counter = new Counter();
        addView(counter);
        counter.setAlpha(0f);
        layout();
    }

    /**
     * Returns the first own search, else the first search naming the local user, else the first
     * other search, and null when all three lists are empty.
     */
    private SearchRequestElement getNextShowElement() {
        return !mySearches.isEmpty() ? mySearches.get(0) : !meSearched.isEmpty() ? meSearched.get(0) : !otherSearches.isEmpty() ? otherSearches.get(0) : null;
    }

    /**
     * When nothing is left to show and the online page is on submenu 3, creates an automatic
     * search once; clearing needSearch keeps later empty lists from creating another before the
     * next start.
     */
    private void updateShowElement(SearchRequestElement nextShowElement) {
        setShowElement(nextShowElement);
        if (showElement == null && ((OnlinePage) MenuMaster.backGrounds[4]).getSubmenu() == 3 && needSearch) {
            // Keine Suchen zurzeit aktiv.
            MenuMaster.bswWeb.createAsyncSpielSuche("asyncautostart.~");
            needSearch = false;
        }
    }

    @Override
    public void action(int action) {
        // Only the low ten bits select the action, so higher bits in the id are ignored.
        int ac = action & 1023;
        // Cancel leaves the submenu, deletes the shown search on the server if it is closeable,
        // and clears the display.
        if (ac == 0) {
            ((OnlinePage) MenuMaster.backGrounds[4]).setSubmenu(0);
            if (showElement != null && showElement.closeable) {
                MenuMaster.bswWeb.deleteSearch(showElement.searchId);
            }
            setShowElement(null);
        } else if (ac == 1) {
            // Ja
            if (showElement != null && !showElement.filter.get("typ").get(0).equals("2")) {
                needSearch = false;
                MenuMaster.bswWeb.copyAsyncSpielSuche(showElement.searchId);
                // A time of -1 hides Yes/No and the counter.
                counter.setTime(-1);
            }
        } else if (ac == 2) {
            // Nein
            if (showElement != null) {
                MenuMaster.bswWeb.deleteSearch(showElement.searchId);
                // The refused search leaves the lists Ja/Nein are shown for, so it is not picked
                // again as the next element.
                otherSearches.remove(showElement);
                meSearched.remove(showElement);
            }
            // Moves on to the next search in priority order, which may trigger an automatic search
            // when none is left.
            updateShowElement(getNextShowElement());
        } else if (ac == 3) {
            // Aktualisiere Partienanzeige.
            MenuMaster.bswWeb.getActiveGames(0, 12);
        } else if (ac == 4) {
            // Id 4 opens modal dialog 5; ids not handled here, such as the avatar selector's 10,
            // do nothing.
            MenuMaster.addModalDialog(5);
        }
    }

    /**
     * Asks the server to add the player to the shown search unless its filter already lists them;
     * nothing is sent when no search is shown.
     */
    public void addMitspieler(String onlineName) {
        // Diese Spielersuche aktualisieren und den Spieler ggfs. hinzufügen.
        if (showElement != null) {
            List<String> g = showElement.filter.get("mitspieler");
            if (g == null || !g.contains(onlineName)) {
                MenuMaster.bswWeb.modifySpielerAsyncSpielSuche(showElement.searchId, "mitspieler." + onlineName);
            }
        }
    }

    /**
     * Closes the view only when the removed search is the one being shown; other ids are ignored.
     */
    public void delSearch(String searchId) {
        if (showElement != null && showElement.searchId.equals(searchId)) {
            ((OnlinePage) MenuMaster.backGrounds[4]).setSubmenu(0);
            setShowElement(null);
            repaint();
        }
    }

    @Override
    public void draw(Object canvas) {
        super.draw(canvas);
        // Text zeichen.
        if (showElement != null) {
            // All text is sized from the view height: with a height of 480 each row is 20 units
            // tall and rows advance by 24.
            int stringHeight = getHeight() / 24;
            Dimension d = MenuMaster.getScreenSize();
            JvPoint p = getPos();
            int x = 0;
            // Text starts a third of a row below the bottom edge of the scaled avatar.
            int y = (int) (player.getCenter().y + (player.getHeight()/2)*player.getScaleY() + stringHeight / 3);
            // Width from this view's scaled left edge to the screen's right edge, converted back
            // to unscaled view units; layout uses the same formula to centre the buttons.
            int width = (int) ((d.width - (p.x - (getWidth() / 2) * getScaleX())) / getScaleX());

            // The headline key depends on the search type, for example typ "1" looks up Text1.
            String text = MenuMaster.getText("Text" + showElement.filter.get("typ").get(0));
            Nativ.setColor(canvas, 0xffffff);
            Nativ.drawString(canvas, "AlegreyaSans-ExtraBold", stringHeight, text, x, y, width, stringHeight);
            y += stringHeight * 1.2;
            text = MenuMaster.getText("Text4");
            Nativ.drawString(canvas, "AlegreyaSans-Regular", stringHeight, text, x, y, width, stringHeight);

            // Zunächst mache ich einen Bildschirm-Breite Iterations-Durchgang um die Anzahl der Zeilen zu ermitteln.
            y += stringHeight * 1.2;
            List<String> names = mitspieler;
            if (names == null) {
                names = new ArrayList<>();
            }
            // names may be the same list as mitspieler, so adding the active players here also
            // adds them to the shown element's filter.
            if (aktive != null && names != null) {
                for (String name : aktive) {
                    if (!names.contains(name)) {
                        names.add(name); // Das ist hier kein Performance-Issue, weil eine Spielsuche nie Millionen von Beteiligten hat.
                    }
                }
                // Sorting gives a fixed name order whatever order the server sent.
                Collections.sort(names);
            }
            // One colour per sorted name: green for active players, red for players only sought.
            int[] colors = new int[(names == null ? 0 : names.size())];
            List<List<String>> lines = new ArrayList<>();
            List<Integer> widths = new ArrayList<>();
            List<String> current_line = new ArrayList<>();
            // Holds the current line's names joined with ",X" and is measured to decide where
            // lines wrap.
            String past_names = "";
            if (names != null && !names.isEmpty()) {
                widths.add(0);
                for (int q = 0; q < names.size(); q++) {

                    String name = names.get(q);
                    if (aktive != null && aktive.contains(name)) {
                        colors[q] = 0xa000;
                    } else {
                        colors[q] = 0xf03030;
                    }
                    past_names += (past_names.isEmpty() ? "" : ",X") + name;

                    int w = Nativ.getStringWidth("AlegreyaSans-ExtraBold", stringHeight, past_names);
                    // A name stays on the line if it is the first there or the joined line still
                    // fits within width minus two rows. Example: width 600 and row height 20 give
                    // a limit of 560; if "A,XB" measures 300 and "A,XB,XC" 580, C opens a new line
                    // and widths gets C's own width.
                    if (current_line.isEmpty() || w <= width - stringHeight * 2) {
                        // widths holds each line's measured width, indexed by line number, for
                        // centring when drawing.
                        widths.set(lines.size(), w);
                    } else {
                        past_names = name;
                        lines.add(current_line);
                        current_line = new ArrayList<>();
                        widths.add(0);
                        widths.set(lines.size(), (w = Nativ.getStringWidth("AlegreyaSans-ExtraBold", stringHeight, name)));
                    }
                    current_line.add(name);
                }
            }
            if (!current_line.isEmpty()) {
                lines.add(current_line);
            }

            // Nun zeige ich den String Zeile für Zeile, die Spieler-Namen farbig.
            if (lines.isEmpty()) {
                // With no names at all a single "-" is drawn in the list's place.
                Nativ.setColor(canvas, 0xffffff);
                Nativ.drawString(canvas, "AlegreyaSans-ExtraBold", stringHeight, "-", x, y, width, stringHeight);
                y += stringHeight * 1.2;
            } else {
                int nr = 0;
                for (int q = 0; q < lines.size(); q++) {
                    List<String> line = lines.get(q);
                    // Each line starts where its measured width ends up centred.
                    int w = (width - widths.get(q)) / 2;
                    for (int i = 0; i < line.size(); i++) {
                        String name = line.get(i);
                        // nr counts across all lines, so colors indexing stays in step with
                        // names; the last name overall gets no separator.
                        boolean trenner = nr + 1 < colors.length;
                        Nativ.setColor(canvas, colors[nr]);
                        // Hier unterscheide ich die breite der Zeile mit und ohne das Trennkomma.
                        int tw = Nativ.getStringWidth("AlegreyaSans-ExtraBold",stringHeight, (trenner ? ",X" : "") + name);
                        Nativ.setColor(canvas, colors[nr]);
                        // tw covers separator plus name and serves as the advance to the next
                        // name.
                        Nativ.drawString(canvas, "AlegreyaSans-ExtraBold", stringHeight, name, w, y, width, stringHeight,0);
                        if (trenner) {
                            Nativ.setColor(canvas, 0xffffff);// Hier der ","-Separator.
                            // The comma is drawn near the end of the name's advance, pulled back
                            // by about three quarters of a row.
                            Nativ.drawString(canvas, "AlegreyaSans-ExtraBold", stringHeight, ",", w + tw - (int) (stringHeight / 1.3), y, width, stringHeight, 0);
                        }
                        nr++;
                        w += tw;
                    }
                    y += stringHeight * 1.2;
                }
            }
            String bandofgoblins = "";
            String loot = "";
            int bobc = 0xa000;
            int lc = 0xa000;
            // An extension shows when its key or the "!"-prefixed key is in the filter; the
            // prefixed form draws it red instead of green.
            if (showElement.filter.get("bandofgoblins") != null || showElement.filter.get("!bandofgoblins") != null) {
                bandofgoblins = MenuMaster.getText("ExtensionsName0");
                if (showElement.filter.get("!bandofgoblins") != null) {
                    bobc = 0xf03030;
                }
            }
            if (showElement.filter.get("goblinsloot") != null || showElement.filter.get("!goblinsloot") != null) {
                loot = MenuMaster.getText("ExtensionsName1");
                if (showElement.filter.get("!goblinsloot") != null) {
                    lc = 0xf03030;
                }
            }
            Nativ.setColor(canvas, 0xffffff);
            Nativ.drawString(canvas, "AlegreyaSans-Regular", stringHeight, MenuMaster.getText("ExtensionsHeader"), x, y, width, stringHeight);
            y += stringHeight * 1.2;

            // The names are joined with ",X" only when both are present, so the measured width w
            // matches the line that is drawn.
            String ext = bandofgoblins + (bandofgoblins.isEmpty() ? "" : loot.isEmpty() ? "" : ",X") + loot;
            if (!ext.isEmpty()) {
                int w = Nativ.getStringWidth("AlegreyaSans-ExtraBold", stringHeight, ext);
                // e is the left edge that centres the whole extension line.
                int e = (width - w) / 2;
                if (!bandofgoblins.isEmpty()) {
                    int ww = Nativ.getStringWidth("AlegreyaSans-ExtraBold", stringHeight, bandofgoblins);
                    Nativ.setColor(canvas, bobc);
                    Nativ.drawString(canvas, "AlegreyaSans-ExtraBold", stringHeight, bandofgoblins, e, y, width, stringHeight,0);
                    if (!loot.isEmpty()) {
                        Nativ.setColor(canvas, 0xffffff);
                        // The comma sits a fifth of a row after the first name.
                        Nativ.drawString(canvas, "AlegreyaSans-ExtraBold", stringHeight, ",", e + ww + (stringHeight / 5), y, width, stringHeight,0);
                    }
                }
                if (!loot.isEmpty()) {
                    int ww = Nativ.getStringWidth("AlegreyaSans-ExtraBold",stringHeight, loot);
                    Nativ.setColor(canvas, lc);
                    // The second name is right-aligned to the end of the centred line, leaving the
                    // gap for the comma between the two.
                    Nativ.drawString(canvas, "AlegreyaSans-ExtraBold", stringHeight, loot, e + w - ww, y, width, stringHeight,0);
                }
            }
        }
    }

    @Override
    public JvPoint getPos() {
        Dimension d = MenuMaster.getScreenSize();
        PlayersView pv = ((OnlinePage) MenuMaster.backGrounds[4]).players;
        // Puts the view's centre right of the players view: a margin of two fiftieths of the
        // screen height, the players view's scaled width, then half this view's scaled width.
        // Example: height 1000, players 300 wide and this view 400 wide, both at scale 1, give x =
        // 40 + 300 + 200 = 540.
        int x = (int) (2d * (d.height / 50d) + (pv.getWidth() * pv.getScaleX()) + getWidth()*getScaleX() / 2d);
        return new JvPoint(x, d.height / 2);
    }

    /**
     * @return kann null sein!
     */
    public SearchRequestElement getShowElement() {
        return showElement;
    }

    @Override
    public void languageChanged() {
        // The cancel label is set here; the other texts are looked up on each draw.
        abbrechen.setText(MenuMaster.getText("BtnAbbrechen"));
        super.languageChanged();
    }

    @Override
    public void layout() {
        super.layout();
        // Skipped while the backgrounds do not exist yet, as during construction, because getPos
        // reads the online page from them.
        if (MenuMaster.backGrounds != null) {
            Dimension d = MenuMaster.getScreenSize();
            JvPoint p = getPos();
            int x = (int) ((d.width - (p.x - (getWidth() / 2) * getScaleX())) / getScaleX());
            abbrechen.setCenter(x / 2, (int) (getHeight() * 0.74));
            ja.setCenter((int) (x / 2 - (ja.getWidth()) * 0.7), (int) (getHeight() * 0.855));
            nein.setCenter((int) (x / 2 + (nein.getWidth()) * 0.7), (int) (getHeight() * 0.855));
            // The avatar is scaled to 30% of the view height; ja and nein sit 0.7 button widths
            // left and right of the horizontal centre.
            double s = getHeight() * 0.3 / player.getWidth();
            player.setScale(s);
            player.setCenter(x / 2, (int) (player.getWidth() * s * 0.7));
            // The counter fills the bottom tenth of the view across the same visible width.
            counter.setFrame(0, (int) (getHeight() * 0.9), x, (int) (getHeight() * 0.1));
        }
    }

    @Override
    public void motionEvent(GeneralMotionEvent event) {
        // Any motion event relayouts and repaints the whole view.
        layout();
        repaint();
    }

    public void newPlayerImage(String onlineName) {
        // Releases the avatar only when the reported player is the one shown, then relayouts the
        // selector.
        if (player.user != null && onlineName.equals(player.user.onlineName) && player.avatar != null) {
            Nativ.d("Delete Avatar...");
            player.avatar.destroy();
            player.avatar = null;
            player.layout();
        }
    }

    @Override
    public void rundo() {
        super.rundo();
        // The counter is advanced on every tick so its fade and countdown run with the view.
        counter.rundo();
    }

    public boolean searchesAvailable() {
        return mySearches.size() + meSearched.size() + otherSearches.size() > 0;
    }

    /**
     * Entries arrive in pages: a page starting at 0 replaces the lists and later pages append;
     * synchronized so deliveries are processed one at a time.
     */
    public synchronized void setElementList(List<BSWElement> list, int startIndex, int count) {
        if (startIndex == 0) {
            mySearches.clear();
            meSearched.clear();
            otherSearches.clear();
        }
        SearchRequestElement search = null;
        for (BSWElement e : list) {
            SearchRequestElement s = (SearchRequestElement) e;
            // Every entry is cast to SearchRequestElement and must carry a "typ" entry.
            String typ = s.filter.get("typ").get(0);
            if ("2".equals(typ)) {
                mySearches.add(s);
            } else if ("1".equals(typ)) {
                // A search naming the user whose owner is the string "null" is deleted on the
                // server instead of being listed.
                if ("null".equals(s.filter.get("owner").get(0))) {
                    MenuMaster.bswWeb.deleteSearch(s.searchId);
                } else {
                    meSearched.add(s);
                    // A dialog opens only when none is open, and since meSearchedInformed.add
                    // returns false for known ids, each search is announced at most once.
                    if (MenuMaster.modalDialog == null) {
                        // Darüber hinaus wird nur angezeigt, wenn für diese Suche noch kein Dialog gezeigt wurde.
                        if (meSearchedInformed.add(s.searchId)) {
                            showID = s.searchId;
                            MenuMaster.addModalDialog(6);
                            DialogView dv = (DialogView) MenuMaster.modalDialog;
                            if (dv != null) {
                                // Passes the dialog's text and the owner name to Pkg.GAMES.f and
                                // shows the result.
                                dv.setText(Pkg.GAMES.f(dv.getText(), s.filter.get("owner").get(0)).toString());
                            }
                        }
                    }
                }
            } else if ("0".equals(typ)) {
                otherSearches.add(s);
            }
            // The search named by showID takes precedence over the priority order, so an announced
            // search stays shown.
            if (s.searchId.equals(showID)) {
                search = s;
            }
        }
        updateShowElement(search == null ? getNextShowElement() : search);
        // Überzählige Spiele-Suchen löschen.
        while (mySearches.size() > 1) {
            // Keeps the first own search and asks the server to delete each further one.
            String del = mySearches.remove(1).searchId;
            Nativ.d("Deleteing search " + del);
            MenuMaster.bswWeb.deleteSearch(del);
        }
    }

    public void setShowElement(SearchRequestElement showElement) {
        // Nothing happens when both the old and the new element are null.
        if (showElement != null || this.showElement != null) {
            // last is true only for a search with a new id; showing the same search again sets -1
            // instead of restarting the countdown.
            boolean last = showElement != null && (this.showElement == null || !this.showElement.searchId.equals(showElement.searchId));
            this.showElement = showElement;
            if (last) {
                // A search of another owner starts a ten-second countdown with Yes/No; an own
                // search (typ "2") shows none.
                if (!"2".equals(showElement.filter.get("typ").get(0))) {
                    counter.setTime(10);
                } else {
                    counter.setTime(-1);
                }
            } else {
                counter.setTime(-1);
            }
            mitspieler = null;
            aktive = null;
            // The local player's online name is removed from both filter lists so only the others
            // are listed.
            final String name = MUser.user.get(SJConfig.get().activeId).onlineName;
            if (showElement != null) {
                List<String> list = showElement.filter.get("aktiv");
                if (list != null) {
                    aktive = list;
                    aktive.remove(name);
                }
                list = showElement.filter.get("mitspieler");
                if (list != null) {
                    mitspieler = list;
                    mitspieler.remove(name);
                }
            }
            Nativ.d("Aktiv: " + aktive + " Gesucht: " + mitspieler);
            repaint();
        }
    }

    @Override
    public void start(int oldPage) {
        super.start(oldPage);
        // Armed on each start so one automatic search may be created while nothing is shown.
        needSearch = true;
        player.mute = true;
        SJConfig config = SJConfig.get();
        player.setUser((SchatzjaegerMUser) MUser.user.get(config.activeId));

        active = true;
        // Resets the countdown base so time spent away from the page is not subtracted.
        counter.startTime = System.currentTimeMillis();
        player.mute = false;
        repaint();
    }

    @Override
    public void stop() {
        // Clearing active pauses the countdown in Counter.rundo.
        active = false;
        super.stop();
    }

    /**
     * Shows the remaining seconds at the bottom of the view; it fades in while counting and out
     * otherwise.
     */
    class Counter extends JavaView {

        /**
         * Seconds left; while it is negative rundo does not count down.
         */
        int time = 0;
        /**
         * Last non-negative time, kept so the number stays visible while the counter fades out.
         */
        int drawTime = 0;
        long startTime = 0;
        /**
         * +1 fades in and -1 fades out, by 0.1 of alpha per rundo.
         */
        int alphaDir = -1;

        @Override
        public void draw(Object canvas) {
            int s = (int) (getHeight() * 0.4);

            Nativ.setColor(canvas, 0xffffff);
            Nativ.drawString(canvas, "AlegreyaSans-Regular", s, MenuMaster.getText("Text3"), 0, 0, getWidth(), getHeight());
            Nativ.drawString(canvas, "AlegreyaSans-ExtraBold", getHeight() / 2, "" + drawTime, 0, (int) (getHeight() * 0.35), getWidth(), getHeight());
            super.draw(canvas);
        }

        public void rundo() {
            float alpha = (float) getAlpha();
            if (alphaDir < 0 && alpha > 0) {
                setAlpha(Math.max(0, alpha - 0.1f));
            } else if (alphaDir > 0 && alpha < 1) {
                setAlpha(Math.min(1, alpha + 0.1f));
            }
            if (OnlineD.this.active && time >= 0) {
                // Zeit herunter zählen
                long t = System.currentTimeMillis();
                long difference = t - startTime;
                // Whole seconds are subtracted and the remainder carried: at time 10 with 2300 ms
                // elapsed, the time becomes 8 and startTime is set 300 ms back.
                if (difference > 1000) {
                    setTime((int) (time - (difference / 1000)));
                    startTime = System.currentTimeMillis() - (difference % 1000);
                }
            }
        }

        public void setTime(int time) {
            // Yes/No are visible exactly while the time is positive.
            boolean ja_nein = time > 0;
            if (ja_nein != jaNeinVisible) {
                jaNeinVisible = ja_nein;
                Nativ.d("Set ja/nein in setTime: " + ja_nein);
                ja.setVisibleState(ja_nein);
                nein.setVisibleState(ja_nein);
            }
            if (!ja_nein) {
                // While not counting, the base follows the clock so a later countdown starts with
                // a full second.
                startTime = System.currentTimeMillis();
            }
            if (this.time != time) {
                // Only a step from exactly 1 to 0 counts as expiry, and it fires before the new
                // time is stored.
                if (this.time == 1 && time == 0) {
                    // Countdown abgelaufen: wie "Ja" behandeln.
                    OnlineD.this.action(1);
                }
                this.time = time;
                // A time of -1 keeps the last number drawn while the counter fades.
                if (time > -1) {
                    drawTime = time;
                    repaint();
                }
                // Zero or less fades the counter out; a positive time fades it in.
                if (time <= 0) {
                    alphaDir = -1;
                } else {
                    alphaDir = 1;
                }
            }
        }
    }
}
