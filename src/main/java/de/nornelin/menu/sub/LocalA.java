/*
 * Local multiplayer setup screen with six avatar slots in a 3x2 grid, a module slider panel and
 * start, restore and back buttons. Tapping a slot fades in a row of picker avatars, built from
 * every user with bot >= 0. Choosing a picker fills that slot and fades the row out again. While
 * the row is open, the start button is faded out and the back button closes the row instead of
 * leaving the page. A new game needs at least two active slots. Slot states, chosen users and
 * slider values are loaded from SJConfig in start and written back in stop.
 */
package de.nornelin.menu.sub;

import de.nornelin.game.SchatzjaegerBoard;
import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.NativAnimation;
import de.nornelin.menu.LocalPage;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.PlainButton;
import de.nornelin.menu.SJConfig;
import de.nornelin.menu.SchatzjaegerMUser;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.SchatzjaegerServer;

import java.util.ArrayList;

public class LocalA extends Submenu implements ActionReceiver {
    /**
     * Shares action code 1 with start2_new, so both launch a new game; layout decides which of
     * them is visible.
     */
    public PlainButton start =new PlainButton("menu/btn_plain.png",1,this);

        public PlainButton start2_new ,start2_restore, zurueck;
    public Extensions extView;
    /**
     * Six player slots; slot i reports action code 10+i.
     */
    public AvatarSelecter[] selecter;
    /**
     * Picker row, null until the first slot tap, then created once and reused.
     */
    public AvatarSelecter[] subSelecter;
        public LocalA(int subPage){
        super(subPage);
        addView(start);
        start2_new= new PlainButton("menu/btn_plain.png",1,this);
        addView(start2_new);

        start2_restore= new PlainButton("menu/btn_plain.png",2,this);
        addView(start2_restore);
        zurueck= new PlainButton("menu/btn_plain.png",0,this);
        addView(zurueck);
            extView=new Extensions(1);
            addView(extView);
            selecter=new AvatarSelecter[6];
            for(int i=0;i<6;i++){
                selecter[i]= new AvatarSelecter(i,AvatarSelecter.STATE_DEACTIVATED,null,true);
                addView(selecter[i]);
                selecter[i].setActionReceiver(this,10+i);
            }
        layout();
    }

    @Override
    public void action(int it) {
        // Codes carry the sender's id above the low ten bits; for a picker that id is 10 + its
        // index, which is why caller-10 is used as a picker index further down.
        int caller=it>>10;
        it= it & 0b1111111111;
        // Code 0 is the back button; while the picker row is open start.ignoreEvent is true, so
        // back closes the row instead of leaving the page.
        if (it==0) {

            if (start.ignoreEvent) showSubSelecter(false);
            else MenuMaster.back();
        } else if ( it==1) {
            // Inactive slots stay null, so each user keeps its slot position in the array given to
            // setPlayer; z counts only the filled slots.
            MUser [] users=new MUser[6];
            int z=0;
            for(int i=0;i<6;i++) {
                users[i]=selecter[i].state==AvatarSelecter.STATE_ACTIVE?selecter[i].user:null;
                if (users[i]!=null) z++;
            }
            if (z>1) {
                String options = "";
                // A slider at value 0 adds its module name: both at 0 gives
                // "bandofgoblins,goblinsloot", neither at 0 leaves the string empty.
                if (extView.slider[0].value==0) options="bandofgoblins";
                if (extView.slider[1].value==0) {
                    if (!options.isEmpty()) options+=",";
                    options+="goblinsloot";
                }
                MenuData.spiel.setAnzSpieler(z);
                MenuData.spiel.setModus(0);
                MenuData.spiel.setPlayer(users);
                MenuData.spiel.setOptionsString(options);
                MenuMaster.server.setModus(0);
                MenuMaster.setPage(2);
                MenuMaster.server.start(MenuData.spiel);
            } else {
                // With fewer than two players, dialog 16 is shown and nothing is started.
                MenuMaster.addModalDialog(16);
            }
        } else if ( it==2) {

            // The page switch and sending of the restored game happen only if loading the saved
            // game succeeds.
            if (((SchatzjaegerServer) MenuMaster.server).loadLocalGame()) {
                ((SchatzjaegerBoard) MenuMaster.server.localBoard).doRestore=true;
                MenuMaster.setPage(2);
                MenuMaster.server.localGame.sendComplete();
            }

        }
        else if ( it>=100) {
           // This range is tested before the 10..19 and 20+ ranges, so codes of 100 and up never
           // reach them; it-100 is a slot index.
           Nativ.d("action "+it+" state "+selecter[it-100].state);
            // Closes the row only if that slot is still deactivated, the row is fully shown, and
            // the slot matches: pickers are redirected to code 20+slot below, and subtracting 20
            // from subSelecter[0].actId is compared with this slot.
            if (selecter[it-100].state==AvatarSelecter.STATE_DEACTIVATED && subSelecter!=null && subSelecter[0].getAlpha()==1.0 && (it-100)== subSelecter[0].actId -20 ) {
                // close AvatarSelect SubView

                showSubSelecter(false);

            }

        } else if (it>=10 && it<20) {
            // open AvatarSelect SubView
            if (subSelecter==null) {
                // The user list is filtered on bot >= 0 and built only once; later, updateUser
                // only swaps the users shown in it.
                ArrayList<MUser> userL = new ArrayList<>();
                for (MUser user : MUser.user) {
                    if (user.bot >= 0) userL.add(user);
                }
                subSelecter = new AvatarSelecter[userL.size()];
                for (int i = 0; i < userL.size(); i++) {
                    subSelecter[i] = new AvatarSelecter(i + 10, AvatarSelecter.STATE_ACTIVE, ((SchatzjaegerMUser) userL.get(i)), false);
                    // This initial code 10+slot is replaced at once by showSubSelecter(true,
                    // it+10).
                    subSelecter[i].setActionReceiver(this, it);
                    subSelecter[i].setAlpha(0);
                    addView(subSelecter[i]);
                }
                layout();
            }
            // Redirects every picker to code 20+slot; for example, tapping slot 3 (code 13) makes
            // later picks arrive as 23.
            showSubSelecter(true,it+10);
        } else if (it>=20) {
            // Example: picker 2 sends caller 12 with code 23, so slot 3 gets subSelecter[2].user
            // and becomes active.
            selecter[it-20].setUser(subSelecter[caller-10].user);
            selecter[it-20].setState(AvatarSelecter.STATE_ACTIVE);
            showSubSelecter(false);
        }
    }


    @Override
    public void languageChanged(){

        start.setText(MenuMaster.getText("BtnStart"));
        start2_new.setText(MenuMaster.getText("BtnStartNew"));
        start2_restore.setText(MenuMaster.getText("BtnStartRestore"));
        zurueck.setText(MenuMaster.getText("BtnZurueck"));
        extView.languageChanged();
        super.languageChanged();
    }
    @Override

    public void layout(){
        super.layout();

        start.setCenter(getWidth()/2,(int)(getHeight()*0.78));
        start2_new.setCenter(getWidth()/4,(int)(getHeight()*0.78));
        start2_restore.setCenter(getWidth()/4*3,(int)(getHeight()*0.78));
        // Visibility follows LocalPage.startMode: one-button mode shows start, and two-button mode
        // shows the new/restore pair in its place.
        start.setVisibleState(LocalPage.startMode==LocalPage.START_MODE_ONE_BUTTON);
        start2_new.setVisibleState(LocalPage.startMode==LocalPage.START_MODE_TWO_BUTTONS);
        start2_restore.setVisibleState(LocalPage.startMode==LocalPage.START_MODE_TWO_BUTTONS);
        zurueck.setCenter(getWidth()/2,(int)(getHeight()*0.92));
        zurueck.setScale(0.7);
        extView.setCenter((int) (getWidth()*0.77),(int)(getHeight()*0.33));
        // Grid of 3 columns by 2 rows: x = 12% + column*18% of the width, y = 3% + half the slot
        // height + row*31% of the height; slot 4 is column 1, row 1, at 30% across.
        for(int i=0;i<6;i++){
            int y=i/3;
            int x=i%3;
            selecter[i].setCenter((int) (getWidth()*0.12+ getWidth()*x*0.18),(int) (getHeight()*0.03+selecter[i].getHeight()/2+ getHeight()*y*0.31));
        }
        if (subSelecter!=null) {
            // Each picker gets 97% of the width divided by the count, and scale fits it into that
            // share minus a 1% gap, never above 1. Example: width 1000 and 5 pickers 200 wide give
            // a share of 194, scale 0.92, first center 20+92=112, then 306, 500 and so on.
            double width = getWidth() * 0.97 / subSelecter.length;
            double scale = Math.min(1, (width - getWidth() * 0.01) / subSelecter[0].getWidth());
            int x = (int) (getWidth() * 0.02 + subSelecter[0].getWidth() * scale / 2);
            for (int i = 0; i < subSelecter.length; i++) {
                subSelecter[i].setCenter((int) (x + i * width), (int) (getHeight() * 0.77));
                subSelecter[i].setScale(scale);
            }
        }
    }

    void showSubSelecter(boolean show) {
        showSubSelecter(show,-1);
    }
    /**
     * Sets start.ignoreEvent to show, then fades the pickers to alpha 1 or 0 and the start button
     * the opposite way with duration 6. Views already at their target alpha get no new animation,
     * and hideMe is set only on fade-outs. Any redirect above -1 re-targets every picker's action
     * code.
     */
    void showSubSelecter(boolean show,int redirect) {
       if (subSelecter!=null) {
           start.ignoreEvent=show;
           float alpha = show?1f:0f;
           float alpha2 = (show)?0f:1f;
           for (AvatarSelecter aS:subSelecter) {
               if (redirect>-1) aS.setActionReceiver(this,redirect);
               if (aS.getAlpha() != alpha) {
                   NativAnimation anim = new NativAnimation(aS);
                   anim.setDuration(6);
                   anim.setAlpha(alpha);
                   if (alpha == 0) anim.setProperty("hideMe", true);
                   aS.addAnimation(anim);
               }
           }
           if (start.getAlpha()!=alpha2) {
               NativAnimation an = new NativAnimation(start);
               an.setDuration(6);
               an.setAlpha(alpha2);
               if (alpha2 == 0) an.setProperty("hideMe", true);
               start.addAnimation(an);
           }
       }
    }
    @Override
    public void start(int oldPage){
        super.start(oldPage);
        updateUser();
    }

    public void updateUser() {
        for(AvatarSelecter as:selecter) as.mute=true;

            SJConfig conf= SJConfig.get();
        // Slot 0 always shows the user at conf.activeId, whatever its saved state.
        selecter[0].setUser(((SchatzjaegerMUser) MUser.user.get(conf.activeId)));
        for(int i=1;i< 6;i++) {
            // A saved active slot gets its user back only if the index lies inside MUser.user;
            // otherwise a saved active state falls back to deactivated, and any other saved state
            // is applied as it is.
            if (conf.localGameState[i] == AvatarSelecter.STATE_ACTIVE && conf.localGameUsers[i]>-1 && conf.localGameUsers[i]<MUser.user.size())
                 selecter[i].setUser(((SchatzjaegerMUser) MUser.user.get(conf.localGameUsers[i])));
            else {
                selecter[i].setState(conf.localGameState[i]==AvatarSelecter.STATE_ACTIVE?AvatarSelecter.STATE_DEACTIVATED:conf.localGameState[i]);
            }
        }
            if (subSelecter!=null) {
                ArrayList<MUser> userL = new ArrayList<>();
                for (MUser user : MUser.user) {
                    if (user.bot >= 0) userL.add(user);
                }
                // Refreshes the existing pickers in list order without resizing the row.
                for (int i = 0; i < userL.size(); i++) {
                    subSelecter[i].setUser((SchatzjaegerMUser) userL.get(i));
                }
            }
            for(AvatarSelecter as:selecter) as.mute=false;
    }
    @Override
    public void stop() {
        SJConfig conf= SJConfig.get();
        conf.localGameState[0]=AvatarSelecter.STATE_ACTIVE;
        // Each user is saved as its index in MUser.user, found by identity; -1 marks an inactive
        // slot or a user not in the list, and updateUser reads these indices back.
        for(int i=0;i<6;i++) {
            conf.localGameState[i]=selecter[i].state;
            conf.localGameUsers[i]= -1;
            if (selecter[i].state==AvatarSelecter.STATE_ACTIVE && selecter[i].user!=null){
                for(int s=0;s< MUser.user.size();s++) {
                     if ((MUser.user.get(s) == selecter[i].user)) {
                         conf.localGameUsers[i] = s;break;}
                }
            }
        }
        // Slider values are copied in slider order into localGameModuleSelection before the config
        // is written.
        for (int i=0;i<extView.slider.length;i++){
            conf.localGameModuleSelection[i]=extView.slider[i].value;
        }
        MenuData.writeConfig();
        super.stop();

    }
}
