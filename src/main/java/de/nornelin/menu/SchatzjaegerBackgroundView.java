/*
 * Draws the menu background with two animated torches, a fixed logo and a language-specific title
 * logo, and hosts the submenus that slide in and out over it. All artwork uses one factor,
 * imgScale, computed from the screen size. layout() places the torches at offsets inside the
 * right-aligned background image. setSubmenu swaps the visible submenu with paired slide
 * animations, and back() chooses between closing a dialog, advancing the tutorial, showing a
 * dialog and leaving the page. start and stop run and halt the torches, and stop also halts the
 * active submenu.
 */
package de.nornelin.menu;

import de.nornelin.game.Tutor;
import de.nornelin.gen.AnimatedImage2;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.menu.sub.Submenu;
import de.nornelin.nativ.Nativ;

public class SchatzjaegerBackgroundView extends BackgroundView {
	AnimatedImage2 fackelGr, fackelKl ;
	ImageView logo;
	ImageView bg;
	ImageView logoSchatzjaeger;
	public Submenu currentMenu;
	public Submenu[] menus;
	/**
	 * -1 means no submenu is shown; any other value is an index into menus.
	 */
	public int subPage = -1;
	double imgScale;
	
	public SchatzjaegerBackgroundView(String name, int page) {
		super(name,page);
		
		// Takes the larger of long side/3640 and short side/2048, so the scaled reference size
		// covers both screen sides. For example, 1920x1080 gives about 0.527 for both, while
		// 2048x1536 gives max(0.563, 0.75) = 0.75.
		imgScale = Math.max(Math.max(Nativ.getScreenWidth(), Nativ.getScreenHeight()) / 3640., Math.min(Nativ.getScreenWidth(), Nativ.getScreenHeight()) / 2048.);
		bg = new ImageView("menu/bg.png",imgScale);
		if(bg.img == null) { 
			// Hintergrundbild nicht verfügbar: Bildschirmgröße als Notlösung verwenden
			bg.getSize().setSize(Nativ.getScreenWidth(), Nativ.getScreenHeight());
			bg.setFrame(0, 0, Nativ.getScreenWidth(), Nativ.getScreenHeight());
		}
		
		addView(bg);
		fackelGr = new AnimatedImage2();
		fackelGr.setZ(1);
		addView(fackelGr);
		// Each torch has four frames; the small torch's frames last 150 against 100 for the large
		// one.
		for (int i = 0; i < 4; i++) {
			fackelGr.addFrame("menu/fackelGr_"+(i+1)+".png", 100,imgScale);
		}
		
		fackelKl = new AnimatedImage2();
		fackelKl.setZ(1);
		addView(fackelKl);
		for (int i = 0; i < 4; i++) {
			fackelKl.addFrame("menu/fackelKl_"+(i+1)+".png", 150,imgScale);
		}
		// Only pages below 2 get logos, and setLanguage applies the same test for the title logo;
		// layout skips either logo while it is null.
		if (page < 2) {
			logo = new ImageView("menu/logo_queen.png");
			logo.setZ(2);
			addView(logo);
		}
	}
	
	@Override
	public void back() {
		// es wird grade ein Dialog angezeigt
		if (MenuMaster.modalDialog != null){
			MenuMaster.delModalDialog();
		}
		else if (!Tutor.hidden) {
			// An open tutorial consumes the back action to move to its next step, before any page
			// navigation.
			Tutor.next();
		
		} else if(MenuMaster.curPage==2 && (MenuMaster.server.modus == 5 || MenuMaster.server.localGame.isRunningGame())) {
			// On page 2, while server mode is 5 or a local game is running, modal dialog 8 is
			// shown instead of leaving the page.
			MenuMaster.addModalDialog(8);
		}
		else MenuMaster.back();
		
			

	}

	public int getSubmenu() {
		return subPage;
	}
	
	/**
	 * Converts a position measured in unscaled background pixels into screen pixels, truncating;
	 * for example, 3105 at scale 0.5 becomes 1552.
	 */
	int imgCo(int num) {
		return (int) (num * imgScale);
	}
	
	@Override
	public void layout() {
		super.layout();
		JavaView v = (JavaView) MenuMaster.modalDialog;
		Dimension d = MenuMaster.getScreenSize();

		
		if (v != null && v.parentView != null) {
			// The dialog gets the preferred scale, lowered if needed so that both its height and
			// its width fit the screen.
			v.setScale(Math.min(Math.min(Nativ.getPrefferedScale(),(double) d.height/v.getHeight() ),(double) d.width/v.getWidth()));
			v.setCenter(v.parentView.getWidth()/2, v.parentView.getHeight()/2);
		}
		
		
		
		
		// Aligns the background's right edge with the screen's right edge and centers it
		// vertically, so any extra width falls off the left side.
		bg.setCenter(d.width-bg.getWidth()/2, d.height/2);
		// dwXOff and dwYOff are the background's top-left corner, so the torches stay at fixed
		// points on the image whatever the screen shape.
		int dwXOff = d.width-bg.getWidth();
		int dwYOff = d.height/2-bg.getHeight()/2;
		fackelGr.setCenter(imgCo(3105)+dwXOff, imgCo(410)+dwYOff);
		fackelKl.setCenter(imgCo(125)+dwXOff, imgCo(925)+dwYOff);
		if (logo != null) {
			// Sizes the logo to a fifth of this view's height and places it near the bottom-right
			// corner.
			double scale = getHeight()/5. /logo.getHeight();
			
			logo.setScale(scale);
			logo.setCenter((int) (d.getWidth() - logo.getWidth()*1.5*scale), (int) (d.getHeight()-logo.getHeight()/2*scale));
		}
		if (logoSchatzjaeger != null) {
			double scale = getHeight()/3.5 /logoSchatzjaeger.getHeight();
			// Screens with an aspect ratio below 1.5, such as 1024x768 at 1.33, put the title logo
			// at 95% size in the top-left, with a margin of d.height/40. Wider screens, such as
			// 1920x1080 at 1.78, center it at the top.
			if ((double) Math.max(Nativ.getScreenWidth(), Nativ.getScreenHeight())/ Math.min(Nativ.getScreenWidth(), Nativ.getScreenHeight())< 1.5) {
				scale *= 0.95;
				int margin = d.height/40;
				logoSchatzjaeger.setScale(scale);
				logoSchatzjaeger.setCenter(margin+(int) (logoSchatzjaeger.getWidth()/2*scale), margin*2+(int) (logoSchatzjaeger.getHeight()/2*scale));
				logoSchatzjaeger.setScale(scale);
			}else {
				logoSchatzjaeger.setCenter((d.width/2), (int) (d.getHeight()/30.0+logoSchatzjaeger.getHeight()/2*scale));
				logoSchatzjaeger.setScale(scale);
			}
			
		}
		if (menus != null) {
			for (int i = 0; i < menus.length; i++) {
				// Z 5 keeps the submenus above the logos at 2 and the torches at 1.
				menus[i].setZ(5);
			}
		}
	}

	@Override
	public void rundo() {
		super.rundo();
		if (currentMenu != null)
			currentMenu.rundo();
		Tutor.rundo();
	}

	@Override
	public void setLanguage(String language) {
		super.setLanguage(language);

		if (page < 2) {
			if (logoSchatzjaeger != null) logoSchatzjaeger.removeView(null);
			logoSchatzjaeger = new ImageView("menu/logo_schatzjaeger_??.png");
			logoSchatzjaeger.setZ(2);
			addView(logoSchatzjaeger);	
		}
		
		if (menus != null) {
			for (int i = 0; i < menus.length; i++) {
				if (menus[i] != null)
					menus[i].languageChanged();
			}
		}
		// layout() must follow so that the new title logo is scaled and positioned.
		layout();
	}

	public void setSubmenu(int p) {
		if (this.subPage == p)
			return;

		int oldPage = this.subPage;
		this.subPage = p;
		Tutor.setBackDoCheck();

		Dimension d = MenuMaster.getScreenSize();
		// The outgoing submenu slides past the right screen edge over a duration of 14, easing in.
		// It is stopped at once, so only the animation still moves it.
		if (currentMenu != null) {
			JvPoint old = currentMenu.getPos();
			NativAnimation a = new NativAnimation(currentMenu);

			a.setCenter((int) (d.width + currentMenu.getWidth() * currentMenu.getScaleX()), old.y);
			a.setDuration(14);
			a.setCurve(NativAnimation.CURVE_EASE_IN);

			currentMenu.stop();
			currentMenu.addAnimation(a);
			currentMenu = null;
		}
		// p must be a valid index into menus; -1 only removes the current submenu.
		if (p > -1) {
			currentMenu = menus[p];
			currentMenu.start(oldPage);

			// A submenu is added on first use only, scaled so that its height is 95% of the screen
			// height.
			if (currentMenu.parentView == null) {
				double s = d.height * 0.95 / currentMenu.getHeight();
				currentMenu.setScale(s);
				addView(currentMenu);
				currentMenu.layout();
			}

			JvPoint newC = currentMenu.getPos();
			// With no previous submenu, the new one appears in place. Otherwise it starts
			// off-screen to the right and slides in after a delay of 12, so it begins shortly
			// before the outgoing slide of 14 ends.
			if (oldPage == -1) {
				currentMenu.setCenter(newC);
			} else {
				currentMenu.setCenter((int) (d.width + currentMenu.getWidth() * currentMenu.getScaleX()), newC.y);
				NativAnimation a = new NativAnimation(currentMenu);
				a.setCenter(newC);
				a.setDuration(14);
				a.setCurve(NativAnimation.CURVE_EASE_OUT);
				a.setDelay(12);
				currentMenu.addAnimation(a);
			}

		}
	}

	@Override
	public void start(int returnValue) {
		super.start(returnValue);
		Tutor.setBackDoCheck();
		// Both torches loop back and forth, with 200 passed to pingpong.
		fackelGr.pingpong(200);
		fackelKl.pingpong(200);

	}

	@Override
	public void stop() {
		super.stop();
		if (currentMenu != null)
			currentMenu.stop();
		fackelGr.stop();
		fackelKl.stop();
	}
}
