/*
 * Draws a layered game background that cross-fades between five coloured images according to the
 * game phase. It also draws rising sparks on top. setPhase picks the colour index, and each rundo
 * tick steps the fades, adds or removes the background views, and spawns, moves and drops sparks.
 * A touch-down on the background or on any background image asks the board to close open elements.
 */
package de.nornelin.game;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.SJConfig;
import de.nornelin.nativ.Nativ;

public class Background extends JavaView {
	/**
	 * Each code builds the background name bg_<code>.png and the spark image bg_<code>1.png. The
	 * array index is the colour chosen by setPhase.
	 */
	static final String[] COLORS = { "ws", "bl", "gn", "rt", "ge" };
	JavaView[] bgs;
	Image[] funkenImages;

	JvPoint center;
	int phase = -1;
	/**
	 * -1 until setPhase is called: no background fades in and no sparks spawn.
	 */
	int curCol = -1;
	SchatzjaegerBoard board;

	class BgView extends ImageView {
		public BgView(String imgName) {
			super(imgName);
		}

		@Override
		public void animationFinished(NativAnimation a) {
			super.animationFinished(a);
			// A background view removes itself when its finished animation carries the "remove"
			// flag.
			if ((Boolean) a.getProperty("remove")) {
				removeView(null);
			}

		}

		@Override
		public void motionEvent(GeneralMotionEvent ev) {
			super.motionEvent(ev);
			if (ev.lastAction == GeneralMotionEvent.ACTION_DOWN) {
				board.closeOpenable();
			}
		}
	}

	public Background(SchatzjaegerBoard b) {
		super(new Rectangle(10, 10));
		board = b;
		bgs = new JavaView[COLORS.length];
		funkenImages = new Image[COLORS.length];

		for (int i = 0; i < COLORS.length; i++) {
			bgs[i] = new BgView("bg_" + COLORS[i] + ".png");
			funkenImages[i] = MenuMaster.getImageLocal("bg_" + COLORS[i] + "1.png");
		}

		// 25 spark slots; null marks a free slot.
		funken = new Funke[25];

		setFrame(0, 0, bgs[0].getWidth(), bgs[0].getHeight());
	}

	@Override
	public void draw(Object canvas) {
		super.draw(canvas);

		for (int i = 0; i < funken.length; i++) {

			if (funken[i] != null) {
				Nativ.drawImage(canvas, funken[i].image, (int) funken[i].dX, (int) funken[i].dY, funken[i].alpha);
			}
		}
	}

	@Override
	public void layout() {
		super.layout();
		// Backgrounds are centred horizontally and aligned to the bottom edge.
		JvPoint center = new JvPoint(getWidth() / 2, getHeight() - bgs[0].getHeight() / 2);
		for (int i = 0; i < COLORS.length; i++) {
			bgs[i].setCenter(center);
		}

	}

	@Override
	public void motionEvent(GeneralMotionEvent ev) {
		super.motionEvent(ev);
		if (ev.lastAction == GeneralMotionEvent.ACTION_DOWN) {
			board.closeOpenable();
		}
	}

	/**
	 * A single spark: its position (dX, dY), its per-tick step (ddX, ddY) and its fading alpha.
	 */
	class Funke {

		int startX;
		Image image;
		float alpha;
		double startScale, dY, ddY, dX, ddX;

		public Funke(Image image) {
			super();
			this.image = image;
			// Alpha ranges from 0.5 to 1.0. Fainter sparks start further from the centre: with
			// height 800, alpha 0.75 and d = -1, dX = width/2 - 200.
			alpha = (float) (1.0 - Math.random() * 0.5);
			this.startScale = 0.8 + Math.random();
			dY = Background.this.getHeight();
			ddY = (1.0 + Math.random());
			int d = (Math.random() > 0.5) ? 1 : -1;

			dX = Background.this.getWidth() / 2 + Background.this.getHeight() * (1 - alpha) * d;
			ddX = Math.random() * 0.6;
			// On the right side the step is negated, so since dX -= ddX, sparks on either side
			// drift outward while they rise.
			if (dX > Background.this.getWidth() / 2) {
				ddX *= -1;
			}
		}
	}

	Funke[] funken;

	public void rundo() {
		boolean sthVisible = false;
		for (int i = 0; i < bgs.length; i++) {
			double alpha = bgs[i].getAlpha();
			if (i == curCol) {
				if (bgs[i].parentView == null) {
					// Wieder anzeigen
					addView(bgs[i]);
					bgs[i].setCenter(getWidth() / 2, getHeight() - bgs[0].getHeight() / 2);
				}
				// Each tick moves alpha by 0.1, so a full fade takes about ten ticks.
				if (alpha < 1) {
					bgs[i].setAlpha((float) Math.min(1.0, 0.1 + alpha));
				}
			} else if (alpha > 0) { // wird aus geblended
				bgs[i].setAlpha((float) Math.max(0.0, alpha - 0.1));
			} else if (bgs[i].parentView != null) {
				bgs[i].removeView(null);
			}
		}

		// Funken
		boolean effects = SJConfig.get().effects;
		for (int i = 0; i < funken.length; i++) {
			if (effects && funken[i] == null) {
				// Each free slot spawns a spark with about a 5% chance per tick, and only once a
				// colour is set.
				if (curCol < 0 || Math.random() > 0.05) {
					continue;
				}
				funken[i] = new Funke(funkenImages[curCol]);
				sthVisible = true;
			}

			if (funken[i] != null) {
				// A spark is dropped when effects are off, once it passes the top, or when its
				// alpha falls below 0.05. At 0.002 per tick, a spark starting at alpha 1.0 lasts
				// about 475 ticks.
				if (!effects || funken[i].dY < 0 || funken[i].alpha < 0.05) {
					funken[i] = null;
				} else {
					funken[i].dX -= funken[i].ddX;
					funken[i].dY -= funken[i].ddY;
					funken[i].alpha -= 0.002;
				}
				sthVisible = true;
			}

		}
		if (sthVisible) {
			repaint();
		}

	}

	/**
	 * Phases 3, 4, 5 and 9 map to colours 1 to 4, and every other phase maps to 0. Live sparks
	 * switch to the new colour's image.
	 */
	public void setPhase(int ph) {
		phase = ph;
		switch (ph) {

		case 3:
			curCol = 1;
			break;
		case 4:
			curCol = 2;
			break;
		case 5:
			curCol = 3;
			break;
		case 9:
			curCol = 4;
			break;

		default:
			curCol = 0;
			break;
		}

		for (int i = 0; i < funken.length; i++) {
			if (funken[i] != null) {
				funken[i].image = funkenImages[curCol];
			}

		}

	}
}
