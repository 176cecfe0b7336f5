/*
 * Online lobby page that holds four online submenus plus a players panel, and fills them with
 * answers from the web service. start() ensures the active user has an Async session and is logged
 * in, then lays out the page and opens submenu 0. loginDone() requests active games, searches and
 * player info; the answers come back through newActiveGames, newSearches and newPlayerInfo. Player
 * info triggers a picture load, and newPlayerImage caches each picture and notifies the submenus
 * that show players.
 */
package de.nornelin.menu;

import de.nornelin.gen.Dimension;
import de.nornelin.gen.Image;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.sub.OnlineA;
import de.nornelin.menu.sub.OnlineB;
import de.nornelin.menu.sub.OnlineC;
import de.nornelin.menu.sub.OnlineD;
import de.nornelin.menu.sub.Submenu;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Async;
import de.nornelin.server.SJBSWWeb;
import de.nornelin.server.elements.BSWElement;
import de.nornelin.server.elements.RunningGameElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlinePage extends SchatzjaegerBackgroundView {
	public Map<String, Image> playerImages = new HashMap<String, Image>();
	public Map<String, JSONObject> playerInfos = new HashMap<String, JSONObject>();
	public PlayersView players;
	/**
	 * Game id to open once it appears in an active-games result; newActiveGames clears it on a
	 * match.
	 */
	public String startGame;
	/**
	 * Submenu to open after the next search result; -1 means none. As an int field it starts at 0,
	 * so until it is set the first search result opens submenu 0.
	 */
	public int subPageAfterSearch;
	public OnlinePage(String name, int id) {
		super(name, id);
		menus=new Submenu[] {
			    new OnlineA(1), 
			    new OnlineB(2), 
			    new OnlineC(3), 
			    new OnlineD(4), 
		};


		Dimension size=MenuMaster.getScreenSize();
		// Forces landscape by treating the larger side as width. Example: 1080x1920 becomes
		// 1920x1080, giving deltaB 21.6 and a panel of 782x1036.
		if(size.height>size.width){
			int tmp = size.width;
			size.width=size.height;
			size.height=tmp;
		}
		double deltaB=size.height/50.0; //border
		players = new PlayersView(new Rectangle(0,0,(int)(size.width*0.43 - 2*deltaB),(int)(size.height-2*deltaB)));
		players.setZ(5);
		addView(players);
	}



	
	@Override
	public void setLanguage(String lang) {
		super.setLanguage(lang);
		players.languageChanged();
	}

	@Override
	public void start(int lastPage) {
		super.start(lastPage);
		SchatzjaegerMUser user = (SchatzjaegerMUser) MUser.user.get(SJConfig.get().activeId);
		// A session is built only from stored non-empty credentials; without one the page shows
		// modal dialog 5 and skips the layout and submenu setup below.
		if(user.async==null && !user.onlineName.isEmpty() && !user.onlinePwd.isEmpty()) {
			user.async=new Async(Factory.getAsyncGameName(), user.onlineName, user.onlinePwd);
		}
		if(user.async!=null) {
			if(!MenuMaster.bswWeb.isLoggedIn()) {
				MenuMaster.bswWeb.login(user);
			}
			players.available();
		} else {
			MenuMaster.addModalDialog(5);
		}

		// Drops any submenu left from an earlier visit, so submenu 0 is opened fresh.
		if(currentMenu!=null){
			//entferne vorhandene SubMenus
			currentMenu.removeView(null); //remove all
			currentMenu.stop();
			currentMenu=null;
		}
		subPage=  (lastPage==4) ? -2 :-1;
		if(user.async!=null) {
			layout();
			setSubmenu(0); //im zentrum auf 0 anzeigen
		}
	}
	
	public void loginDone() {
		SchatzjaegerMUser user = (SchatzjaegerMUser) MUser.user.get(SJConfig.get().activeId);
		// Both lists are requested as a first page of 12 entries.
		MenuMaster.bswWeb.getActiveGames(0, 12);
		MenuMaster.bswWeb.getSearches(0, 12, "g:"+Factory.getAsyncGameName()+"u:meu:myu:other");
		MenuMaster.bswWeb.loadPlayerInfo(user.onlineName);
	}

	public void newPlayerImage(String name, Image img) {
		// Only OnlineA, OnlineC and OnlineD are told about new images; OnlineB is not.
		playerImages.put(name, img);
		( (OnlineA) menus[0]).newPlayerImage(name);
		( (OnlineC) menus[2]).newPlayerImage(name);
		( (OnlineD) menus[3]).newPlayerImage(name);
	}

	public void newPlayerInfo(String name, JSONObject info) {
		// The info is cached either way, but the picture is only requested while logged in.
		playerInfos.put(name, info);
		if(MenuMaster.bswWeb.isLoggedIn())	
			MenuMaster.bswWeb.loadUserPic(info);
	}

	public void newActiveGames(int offset, int count, JSONArray list) {
		Nativ.d("New ActiveGames: from="+offset+" count="+count+" list="+list);
		List<BSWElement> elements = new ArrayList<>();
		for (int i = 0; i < list.length(); i++) {
			// Entries that fail to parse are skipped silently.
			try {
				BSWElement  el = BSWElement.create(list.getJSONObject(i));
				if(el!=null) {
					elements.add(el);

					// When the pending startGame id matches a running game, it is handed over as
					// doStartGame and the method returns at once, so this batch never reaches
					// OnlineB and the button count is not refreshed.
					if(startGame!=null && el.type==BSWElement.Type.RUNNING_GAME) {
						RunningGameElement rg=(RunningGameElement)el;
						if(startGame.equals(rg.spielId)) {
							startGame=null;
							((SJBSWWeb)MenuMaster.bswWeb).doStartGame=rg;
							return; //stop processing
						}
					}
				}
			} catch (JSONException e) {}
		}
		( (OnlineB) menus[1]).setElementList(elements, offset, count);
		// The count on OnlineA's button is read from OnlineB after the update; zero shows as "-",
		// and 3 games give "label (3)".
		int ac=((OnlineB) menus[1]).runningGames.size();
		((OnlineA) menus[0]).activeGames.setText( MenuMaster.getText("BtnActiveGames")+" ("+(ac==0? "-" : ac)+")" );
	}

	public void newSearches(int offset, int count, JSONArray list) {
		Nativ.d("New Searches: from="+offset+" count="+count+" list="+list);
		List<BSWElement> elements = new ArrayList<>();
		for (int i = 0; i < list.length(); i++) {
			try {
				BSWElement  el = BSWElement.create(list.getJSONObject(i));
				// Only search requests are kept; other element types are dropped.
				if(el!=null && el.is(BSWElement.Type.SEARCH_REQUEST))
					elements.add(el);					
			} catch (JSONException e) {}
		}
		( (OnlineD) menus[3]).setElementList(elements, offset, count);		
		// One-shot switch: the stored submenu opens once, then the field is reset to -1.
		if(subPageAfterSearch>-1) {
			setSubmenu(subPageAfterSearch);
			subPageAfterSearch=-1;
		}
	}

	public void newAsyncGameSearch(String msg1, String msg2) {
		Nativ.d("New GameSearch: filter='"+msg1+"' id='"+msg2+"'");		
	}

	public void searchDeleted(String filter) {
		( (OnlineD) menus[3]).delSearch(filter);
	}

	@Override
	public void rundo() {
		super.rundo();
		if(players!=null) {
			players.rundo();
		}
	}


	@Override
	public void layout() {
		super.layout();
		Dimension size=MenuMaster.getScreenSize();
		double deltaB=size.height/50.0;
		int activeId = SJConfig.get().activeId;
		// The panel sits at x = half its width plus the border when the active user has a session,
		// and at the mirrored negative x otherwise, which places it left of the screen. Example
		// 1920x1080: 782/2 + 21.6 = 412.6, so x is 412 or -412.
		boolean active= (activeId>=0 && MUser.user.size()>activeId && MUser.user.get(activeId).async!=null);
		players.setCenter((activeId>=0 && active?1:-1)*(int) ((int)(size.width*0.43 - 2*deltaB)/2+deltaB), size.height/2);
	}

	@Override
	public void setSubmenu(int idx) {
		super.setSubmenu(idx);
		Dimension size=MenuMaster.getScreenSize();
		JvPoint pp=new JvPoint();
		switch(idx) {
		// Submenu 1 parks the panel at minus half its width, putting its right edge on the
		// screen's left edge; every other submenu uses the same spot as layout().
		case 1:
			pp.setLocation(-players.getWidth()/2, size.height/2);
			break;
		default:
			double deltaB=size.height/50.0;
			int activeId = SJConfig.get().activeId;
			boolean active= (activeId>=0 && MUser.user.get(activeId).async!=null);
			pp.setLocation((activeId>=0 && active?1:-1)*(int) ((int)(size.width*0.43 - 2*deltaB)/2+deltaB), size.height/2);
			break;
		}
		// Animates only when the target differs, so repeating the same submenu adds no animation.
		if(!pp.equals(players.getCenter())) {
			NativAnimation na=new NativAnimation(players);
			na.setCenter(pp);
			na.setDuration(14);
			na.setCurve(NativAnimation.CURVE_EASE_OUT);
			na.setDelay(12);
			players.addAnimation(na);		
		}
	}
	
	

}
