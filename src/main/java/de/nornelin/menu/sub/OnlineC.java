/*
 * Sets up a search for a new asynchronous online game. The user picks extension modules on
 * sliders, a range of player counts and optionally one partner from the shared players view. Start
 * turns these choices into a semicolon-separated option string, sends it as a game search and
 * tells the OnlinePage to go to subpage 3 afterwards. start loads the saved player range into the
 * selector, and stop writes the slider values and range back to the config.
 */
package de.nornelin.menu.sub;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.JvPoint;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.OnlinePage;
import de.nornelin.menu.PlainButton;
import de.nornelin.menu.PlayersView;
import de.nornelin.menu.SJConfig;
import de.nornelin.menu.SchatzjaegerMUser;
import de.nornelin.nativ.Nativ;

public class OnlineC extends Submenu implements ActionReceiver {
	PlainButton start,zurueck;
	public Extensions extView;
	AvatarSelecter player;
	PlayerSelecter anzSpieler;

	public OnlineC(int subpage) {
		super(subpage);
		start=new PlainButton("menu/btn_plain.png", 1,this);  
		addView(start);
		zurueck=new PlainButton("menu/btn_plain.png", 0,this);  
		addView(zurueck);
		extView = new Extensions(2);
		addView(extView);
		player=new AvatarSelecter(0, AvatarSelecter.STATE_DEACTIVATED, null, false);
		addView(player);
		player.setActionReceiver(this, 10);
		anzSpieler = new PlayerSelecter();
		addView(anzSpieler);
		layout();
	}

	@Override
	public void action(int param) {
		// The bits above the low 10 carry a player index; 0 means no chosen partner, and n picks
		// the name at n-1.
		int index=param>>10;
		switch(param&1023) {
		case 0: // Zurueck
			((OnlinePage)MenuMaster.backGrounds[4]).setSubmenu(0);
			break;
		case 1: //Start
			String sm="asyncautostart.~";
			// Mode 0 leaves a module unspecified. Value 0 requires it and value 2 excludes it with
			// a leading "!", while other values add nothing. Example: slider 0 at value 0 and a
			// 3–4 range yields "asyncautostart.~;bandofgoblins.~;anzMitSpieler.3%25204".
			if(extView.slider[0].mode!=0) {
				if(extView.slider[0].value==0) sm+=";bandofgoblins.~";
				if(extView.slider[0].value==2) sm+=";!bandofgoblins.~";
			}
			if(extView.slider[1].mode!=0) {
				if(extView.slider[1].value==0) sm+=";goblinsloot.~";
				if(extView.slider[1].value==2) sm+=";!goblinsloot.~";
			}
			// The count option is only sent when the range is narrower than 2 to 6.
			if(anzSpieler.getMinPlayer()>2 || anzSpieler.getMaxPlayer()<6) {
				sm+=";anzMitSpieler."+anzSpieler.getMinPlayer();
				for(int i=anzSpieler.getMinPlayer()+1;i<=anzSpieler.getMaxPlayer();i++) {
					sm+="%2520"+i;
				}
			}
			if(index>0) {
				String pn=((OnlinePage)MenuMaster.backGrounds[4]).players.getNameAt(index-1);
				if(pn!=null) {
					sm+=";mitspieler."+pn;
				}
			}
			((OnlinePage)MenuMaster.backGrounds[4]).subPageAfterSearch=3;
			MenuMaster.bswWeb.createAsyncSpielSuche(sm);
			break;
		}
	}
	@Override
	public JvPoint getPos() {
		Dimension d=MenuMaster.getScreenSize();
		PlayersView pv = ((OnlinePage)MenuMaster.backGrounds[4]).players;
		// Centers this submenu to the right of the players view, with a gap of two fiftieths of
		// the screen height; the half width is added because the position is a center.
		int left = (int) ( 2.0*(d.height/50.0)+pv.getWidth()*pv.getScaleX()+getWidth()*getScaleX()/2.0); 
		return new JvPoint(left,d.height/2);
	}

	@Override
	public void languageChanged() {
		start.setText(MenuMaster.getText("BtnStart"));
		zurueck.setText(MenuMaster.getText("BtnZurueck"));
		extView.languageChanged();
		super.languageChanged();
	}

	@Override
	public void layout() {
		super.layout();
		if(MenuMaster.backGrounds!=null) {
			Dimension sc=MenuMaster.getScreenSize();
			JvPoint pos=getPos();
			// right is the width from this view's left edge to the screen's right edge, in this
			// view's unscaled units.
			int right = (int)((sc.width-(pos.x-getWidth()/2*getScaleX()))/getScaleX());
			
			int lw=right-extView.getWidth()/3;
			// The extension panel is normally inset by a third of its width, or by half when it is
			// narrow; lw then becomes the free width left of it.
			if(extView.getWidth()<0.6*right)
				lw=right-extView.getWidth()/2;
			extView.setCenter(lw, (int)(getHeight()*0.33));
			start.setCenter(right/2, (int)(getHeight()*0.78));
			zurueck.setCenter(right/2,(int)(getHeight()*0.92));
			zurueck.setScale(0.7);
			lw-=extView.getWidth()/2;
			// The avatar scale is limited by 30% of the height and 60% of the left column. The
			// player selector is centered between the avatar's bottom and 61% of the height,
			// shrunk only if wider than 95% of the column.
			double sp = Math.min(getHeight()*0.3/player.getWidth(), lw*0.6/player.getWidth());
			player.setScale(sp);
			player.setCenter((int)(lw/2+getWidth()*0.005),(int)(player.getWidth()*sp*0.7));
			
			double t = player.getWidth()*sp*1.25+anzSpieler.getHeight()/2;
			double n = getHeight()*0.61;
			anzSpieler.setCenter((int)(lw/2+getWidth()*0.005), (int)(t+(n-t)/2));
			anzSpieler.setScale(Math.min(1,lw*0.95/anzSpieler.getWidth()));
		}
	}
	public void newPlayerImage(String image) {
		// Only an image for the shown user's own name drops the current avatar view and lays the
		// selector out again.
		if(player.user!=null) {
			if(image.equals(player.user.onlineName)) {
				if(player.avatar!=null) {
					Nativ.d("Delete Avatar...");
					player.avatar.destroy();
					player.avatar=null;
					player.layout();
				}
			}
		}
	}

	@Override
	public void start(int param) {
		super.start(param);
		player.mute=true;
		SJConfig config = SJConfig.get();
		player.setUser((SchatzjaegerMUser)MUser.user.get(SJConfig.get().activeId));
		
		// A saved count of 0 means unset and falls back to the full 2 to 6 range.
		anzSpieler.setMin(config.onlineGameAnzSpieler[0]!=0?config.onlineGameAnzSpieler[0]:2);
		anzSpieler.setMax(config.onlineGameAnzSpieler[1]!=0?config.onlineGameAnzSpieler[1]:6);
		player.mute=false;
	}

	@Override
	public void stop() {
		SJConfig config = SJConfig.get();
		for(int i=0;i<extView.slider.length;i++) {
			config.onlineGameModuleSelection[i]=extView.slider[i].value;
		}
		config.onlineGameAnzSpieler[0]=anzSpieler.getMinPlayer();
		config.onlineGameAnzSpieler[1]=anzSpieler.getMaxPlayer();
		MenuData.writeConfig();
		super.stop();
	}
	
}
