/*
 * Online lobby panel showing the active user's avatar with buttons to search games, open advanced
 * search, list active games, edit and go back. Button actions request data through
 * MenuMaster.bswWeb and switch the OnlinePage submenu. The panel places itself just right of the
 * page's players view and centers its controls in the screen width left over from its own left
 * edge.
 */
package de.nornelin.menu.sub;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.JvPoint;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.OnlinePage;
import de.nornelin.menu.PlainButton;
import de.nornelin.menu.PlayersView;
import de.nornelin.menu.SJConfig;
import de.nornelin.menu.SchatzjaegerMUser;
import de.nornelin.nativ.Nativ;

public class OnlineA extends Submenu implements ActionReceiver {
    PlainButton suchen=new PlainButton("menu/btn_plain.png",1,this);
    PlainButton erweitert, zurueck;
    AvatarSelecter player;
    public PlainButton activeGames;
    ImageButton edit ;
    public OnlineA(int subPage){
        super(subPage);
        addView(suchen);

        erweitert= new PlainButton("menu/btn_plain.png",2,this);
        addView(erweitert);
        zurueck= new PlainButton("menu/btn_plain.png",0,this);
        addView(zurueck);
        player= new AvatarSelecter(0,AvatarSelecter.STATE_DEACTIVATED,null,false);
        addView(player);
        player.setActionReceiver(this,10);
        activeGames = new PlainButton("menu/btn_plain_lg.png",3,this);
        addView(activeGames);
        edit =new ImageButton("menu/btn_edit.png",4,this);
        addView(edit);
        layout();
    }

    @Override
    public void action(int it) {
        // Only the low ten bits form the action code; the avatar's code 10 has no branch and is
        // ignored.
        it= it & 0b1111111111;
        if (it==0) {
            MenuMaster.back();

        } else if ( it==1) {

           // Requests searches with a filter built from Factory.getAsyncGameName(), then switches
           // OnlinePage to submenu 3.
           MenuMaster.bswWeb.getSearches(0,12, "g:"+Factory.getAsyncGameName()+"u:meu:myu:other");

            ((OnlinePage) MenuMaster.backGrounds[4]).setSubmenu(3);
        }
         else if ( it==2) {
            ((OnlinePage) MenuMaster.backGrounds[4]).setSubmenu(2);

        }
        else if ( it==3) {
            MenuMaster.bswWeb.getActiveGames(0,12);
            ((OnlinePage) MenuMaster.backGrounds[4]).setSubmenu(1);
        }
        else if ( it==4) {
            MenuMaster.addModalDialog(5);
        }
    }
    @Override
    public JvPoint getPos() {
       Dimension dim=MenuMaster.getScreenSize();
        PlayersView pW=((OnlinePage) MenuMaster.backGrounds[4]).players;
        // x is a gap of twice 1/50 of the screen height, plus the players view's scaled width,
        // plus half this view's scaled width; y is mid-height.
        return new JvPoint((int)(2*(dim.height/50.0)+pW.getWidth()*pW.getScaleX()+getWidth()*getScaleX()/2),(dim.height/2));
    }
    @Override
    public void languageChanged(){
        suchen.setText(MenuMaster.getText("BtnSuchen"));
        erweitert.setText(MenuMaster.getText("BtnErweitert"));
        zurueck.setText(MenuMaster.getText("BtnZurueck"));
        activeGames.setText(MenuMaster.getText("BtnActiveGames")+" (-)");
        super.languageChanged();
    }
    @Override
    public void layout() {
        super.layout();
        // getPos reads MenuMaster.backGrounds, so layout does nothing until it exists.
        if (MenuMaster.backGrounds!=null) {
            Dimension dim = MenuMaster.getScreenSize();
           JvPoint position = getPos();

            // vW is the span from this view's left edge to the screen's right edge in unscaled
            // units; screen width 1920, center 900, width 600 and scale 1 give 1320, so controls
            // center at 660.
            int vW = (int) ((dim.width - (position.x - (getWidth() / 2) * getScaleX())) / getScaleX());

            suchen.setCenter(vW / 2, (int) (getHeight() * 0.730));
            erweitert.setCenter(vW / 2, (int) (getHeight() * 0.845));
            erweitert.setScale(0.7);
            zurueck.setCenter(vW / 2, (int) (getHeight() * 0.940));
            zurueck.setScale(0.7);
            // The avatar is scaled so its width is 30% of the panel height, and its center sits
            // 0.7 of that scaled width from the top.
            double scaleP=getHeight() * 0.3/player.getWidth();
            player.setScale(scaleP);
            player.setCenter( vW /2,(int) (player.getWidth()*scaleP*0.7));
            edit.setCenter(vW/2,(int) (getHeight()*0.47));
            activeGames.setCenter(vW/2,(int) (getHeight()*0.60));
        }
    }
    /**
     * Drops the avatar only when the shown user's onlineName equals name and an avatar exists,
     * then lays the selector out again.
     */
    public void newPlayerImage(String name) {
        // wenn der belegte Avatar gleich mit name ist
        if ((player.user!=null) && name.equals(player.user.onlineName) && player.avatar!=null) {
            Nativ.d("Delete Avatar...");
            player.avatar.destroy();
            player.avatar=null;
            player.layout();
        }
    }
    @Override
    public void start(int oldPage) {
        super.start(oldPage);
        // The player view is muted while its user is set from conf.activeId.
        player.mute=true;
        SJConfig cnf=SJConfig.get();
        player.setUser((SchatzjaegerMUser) MUser.user.get(cnf.activeId));
        if (MenuMaster.bswWeb.isLoggedIn()) {
            MenuMaster.bswWeb.getActiveGames(0,12);
            // Searches are not requested again when the previous page number is 3.
            if (oldPage!=3) MenuMaster.bswWeb.getSearches(0,12, "g:"+Factory.getAsyncGameName()+"u:meu:myu:other");
        }
        player.mute=false;
    }
    @Override
    public void stop() {
        SJConfig c = SJConfig.get();
        // Marks slot 0 of the local setup as active before saving the config.
        c.localGameState[0] = AvatarSelecter.STATE_ACTIVE;
        MenuData.writeConfig();
        super.stop();

    }
}
