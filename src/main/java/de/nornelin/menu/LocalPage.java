/*
 * Local-play menu page with a single submenu. Starting the page rebuilds that submenu from
 * scratch. It then sets the static startMode to one or two start buttons, based on how the page
 * was entered and whether a saved "localGame" file exists.
 */
package de.nornelin.menu;

import de.nornelin.menu.sub.LocalA;
import de.nornelin.menu.sub.Submenu;
import de.nornelin.nativ.Nativ;

public class LocalPage extends SchatzjaegerBackgroundView {
	public static final int START_MODE_TWO_BUTTONS=1;
	public static final int START_MODE_ONE_BUTTON=0;
	public static int startMode=START_MODE_ONE_BUTTON;
	
	public LocalPage(String name, int id) {
		super(name, id);
		menus=new Submenu[]{new LocalA(0)};
	}
	
	public void start(int mode){
		super.start(mode);
		// Tears down any previous submenu before submenu 0 is recreated.
		if(currentMenu!=null){
			currentMenu.removeView(null);
			currentMenu.stop();
			currentMenu=null;
		}
		subPage=-1;
		setSubmenu(0);
		if(mode!=2){//kommt nicht von Spiel
			// Switches the server to mode 0, and offers dialog 14 when a saved local game exists.
			MenuMaster.server.setModus(0);
			if(Nativ.fileExists("localGame")){
				MenuMaster.addModalDialog(14);
			}
			LocalPage.startMode=START_MODE_ONE_BUTTON;
		}else{
			// Coming back from the game, a second button is offered only when a saved local game
			// exists.
			if(Nativ.fileExists("localGame")){
				LocalPage.startMode=START_MODE_TWO_BUTTONS;
			}else
				LocalPage.startMode=START_MODE_ONE_BUTTON;
		}
		layout();
	}
}
