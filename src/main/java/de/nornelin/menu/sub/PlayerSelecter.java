package de.nornelin.menu.sub;

import de.nornelin.game.BaseBoard;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.ImageView;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

/**
 * Range of player counts for an online search: the numbers 2 to 6 on a slider track, the chosen
 * range filled. A touch picks the nearer end of the range and moves it while dragging.
 */
public class PlayerSelecter extends ImageView {
	int min = 2, max = 6;
	boolean dragMin;
	Image fill = MenuMaster.getImageLocal("menu/regler_2_fill.png");

	public PlayerSelecter() {
		super("menu/regler_2_bg.png");
	}

	public int getMinPlayer() {
		return min;
	}

	public int getMaxPlayer() {
		return max;
	}

	public void setMin(int m) {
		min = Math.max(2, Math.min(6, m));
		max = Math.max(min, max);
		repaint();
	}

	public void setMax(int m) {
		max = Math.max(2, Math.min(6, m));
		min = Math.min(min, max);
		repaint();
	}

	@Override
	public void motionEvent(GeneralMotionEvent mev) {
		int n = Math.max(2, Math.min(6, 2 + mev.lastX * 5 / getWidth()));
		if (mev.lastAction == GeneralMotionEvent.ACTION_DOWN)
			dragMin = n < min || (n < max && n - min <= max - n);
		if (dragMin) min = Math.min(n, max);
		else max = Math.max(n, min);
		repaint();
	}

	@Override
	public void draw(Object g) {
		super.draw(g);
		int w = getWidth() / 5, h = getHeight();
		Nativ.drawImage(g, fill, (min - 2) * w, 0, (max - min + 1) * w, h);
		for (int n = 2; n <= 6; n++)
			BaseBoard.drawBorderedString(g, "AlegreyaSans-ExtraBold", (int) (0.6 * h), "" + n, (n - 2) * w, (int) (0.2 * h), w, h, 1, 0, n < min || n > max ? 0x888888 : 0xFFFFFF);
	}
}
