/*
 * Shows a congratulation panel for a gained achievement. It draws a background, the level image
 * with the achievement icon over it, two localized text lines and the achievement name in green.
 * All sizes scale with the view width. The achievement sound plays the first time an animation
 * starts on the view. The view destroys itself when a finished animation carries a true "remove"
 * property.
 */
package de.nornelin.game;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.SJConfig;
import de.nornelin.menu.SchatzjaegerMAchievement;
import de.nornelin.nativ.Nativ;

public class AchivementView extends ImageView {
	Image achivementImg = null;
	Image levelImg = null;
	String achivementName = null;
	String txt[] = null;

	boolean playSound = true;

	boolean removeMeAfterAnimation = false;

	@Override
	public void animationFinished(NativAnimation anim) {
		super.animationFinished(anim);
		// Only animations tagged with a true "remove" property end the view; other finished
		// animations leave it in place.
		if ((Boolean) anim.getProperty("remove")) {
			destroy();
		}
	}

	public AchivementView(SchatzjaegerBoard board, SchatzjaegerMAchievement achivement, int level) {
		super("achivement_bg.png");
		achivementImg = MenuMaster.getImageLocal("menu/achivement_" + achivement.id + ".png");
		// The level picks one of the numbered achievement images, so each level needs its own file
		// under menu/.
		levelImg = MenuMaster.getImageLocal("menu/achivement_" + level + ".png");
		achivementName = achivement.name;
		txt = new String[] { MenuMaster.getText("grats"), MenuMaster.getText("gained") };
	}

	@Override
	public void animationStarted(NativAnimation anim) {
		super.animationStarted(anim);
		if (SJConfig.get().sound && playSound) {
			// The flag is cleared before playing, so later animations on the same view stay
			// silent.
			playSound = false;
			MenuMaster.playSoundFX("sound/achive.mp3");
		}
	}

	@Override
	public void draw(Object g) {
		super.draw(g);
		// all sizes and positions scale with the view width

		double wScale = getWidth() * .000652741514360313;

		// Icon size, top offset and both font sizes are fixed design values multiplied by the same
		// width factor, so the layout keeps its proportions at any width.
		int size = (int) (150 * wScale);
		int imgTop = (int) (120 * wScale);
		int smallFont = (int) (48 * wScale);
		int font = (int) (60 * wScale);

		// level image first, the achivement icon is drawn over it
		Nativ.drawImage(g, levelImg, (getWidth() - size) / 2, imgTop, size, size);
		Nativ.drawImage(g, achivementImg, (getWidth() - size) / 2, imgTop, size, size);

		int txtTop = (int) (imgTop + 160 * wScale);
		Nativ.setColor(g, 0x000000);
		Nativ.drawString(g, "Scheherazade-Bold", smallFont, txt[0], 0, txtTop, getWidth(), smallFont);

		txtTop += 112 * wScale;
		Nativ.drawString(g, "Scheherazade-Bold", smallFont, txt[1], 0, txtTop, getWidth(), smallFont);

		// Steps back up so the name lands between the two text lines, 50 scaled units below the
		// first.
		txtTop -= 62 * wScale;
		Nativ.setColor(g, 0x009000);
		Nativ.drawString(g, "Scheherazade-Bold", font, achivementName, 0, txtTop, getWidth(), font);
	};

	@Override
	public void motionEvent(GeneralMotionEvent event) {
		// A touch only redraws the view; removal happens solely through a tagged animation.
		if (event.lastAction == GeneralMotionEvent.ACTION_DOWN)
			repaint();
	}

}
