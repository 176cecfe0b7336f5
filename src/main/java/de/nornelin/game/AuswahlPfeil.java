/*
 * Shows a selection plate with yes and no buttons. It swaps its image between a large plate, a
 * narrow plate and a trash image, depending on the player count and the draft status. setPos
 * stores a target centre and reruns setDraftStatus. An image change either happens at once or
 * after a slide-out animation tagged "switch", which animationFinished completes. Taps on the
 * plate and on the buttons both reach the board as action 100 (yes) or 101 (no).
 */
package de.nornelin.game;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

public class AuswahlPfeil extends ImageView {

	/**
	 * Status 0 shows the plate (narrow from five players on), 1 shows the trash image, and 2
	 * slides the view out when there are two players and animation is on. Any other value chooses
	 * no new image.
	 */
	int draftstatus = 0;
	/**
	 * Target centre given by setPos and used when sliding back in; getOutPos starts from this
	 * point.
	 */
	JvPoint pos = new JvPoint();
	/**
	 * Forces setDraftStatus to rerun its image and position logic even when the status has not
	 * changed.
	 */
	boolean rePos = false;

	SchatzjaegerBoard board;

	Image platteLarge;
	Image platteSmall;
	Image muell;
	ImageButton yes;
	ImageView yesOff;
	ImageButton no;
	ImageView noOff;

	/**
	 * Starts with the large plate. Each active button sits above its off image (z 1 over z 0), so
	 * hiding the button reveals the off image. Both buttons stay hidden until setActive(true).
	 */
	public AuswahlPfeil(SchatzjaegerBoard b) {
		super("Pfeilplatte_Auswahl.png", Card.largeScale);
		board = b;
		platteLarge = img;
		platteSmall = MenuMaster.getImageLocal("Pfeilplatte_Auswahl_schmal.png", Card.largeScale);
		muell = MenuMaster.getImageLocal("muell.png", Card.largeScale);
		yes = new ImageButton("An_An.png", 100, b, Card.largeScale);
		yesOff = new ImageView("An_Aus.png", Card.largeScale);
		no = new ImageButton("Aus_An.png", 101, b, Card.largeScale);
		noOff = new ImageView("Aus_Aus.png", Card.largeScale);
		yes.setZ(1);
		yesOff.setZ(0);
		addView(yes);
		addView(yesOff);
		no.setZ(1);
		noOff.setZ(0);
		addView(no);
		addView(noOff);
		layoutButtons();
		yes.setVisibleState(false);
		no.setVisibleState(false);

	}

	/**
	 * Animations the board does not report as active are dropped silently.
	 */
	@Override
	public void addAnimation(NativAnimation anim) {
		if (board.isActive(anim)) {
			super.addAnimation(anim);
		}
	}

	@SuppressWarnings("deprecation")
	public boolean animateTo(JavaView view, double x, double y, Double scale, int duration, int delay) {
		JvPoint cntr = new JvPoint((int) x, (int) y);
		boolean ret = true;
		if (view.getCenter().equals(cntr)) {
			if (view.getScaleX() != scale) {
				view.setScale(scale);
			}
			ret = false;
		} else if (duration > 0 && board.conf.animation) {
			NativAnimation anim = new NativAnimation(view);
			anim.setCenter(cntr);
			if (scale != null && (view.getScaleX() != scale || view.getScaleY() != scale)) {
				anim.setRotateScale(scale, scale, 0.0);
			}
			anim.setDuration(duration);
			anim.setDelay(delay);
			anim.setType(NativAnimation.TYPE_MIXANIM);
			anim.setCurve(NativAnimation.CURVE_EASE_OUT);
			view.addAnimation(anim);
		} else {
			view.setCenter((int) x, (int) y);
			view.setScale(scale);
		}
		return ret;
	}

	@Override
	public void animationFinished(NativAnimation a) {
		super.animationFinished(a);
		if (a.getProperty("switch") != null) {
			img = (Image) a.getProperty("switch");
			JvPoint centr = getCenter();
			double scale = getScaleX();
			size.setSize(img.getImgWidth(), img.getImgHeight());
			// Scale is reset to 1 so the frame takes the unscaled image size; the old scale and
			// centre are then restored.
			setScale(1.0);
			setFrame(0, 0, size.width, size.height);
			setBounds(0, 0, size.width, size.height);
			setCenter(centr);
			setScale(scale);
			repaint();
			layoutButtons();
			board.layoutHand(board.iAmId);
		}

	}

	/**
	 * If the target lies above the lowest fifth of the board, the view exits past the left edge by
	 * half its scaled width; otherwise it exits below the bottom. Example: board height 1000 gives
	 * a threshold of 800, so pos.y 500 exits left.
	 */
	JvPoint getOutPos() {
		JvPoint outPos = pos;
		if (outPos.y < board.getHeight() - board.getHeight() / 5) {
			outPos.x = (int) (-getWidth() * getScaleX() / 2);
		} else {
			outPos.y = (int) (board.getHeight() + getHeight() * getScaleY() / 2);
		}
		return outPos;
	}

	void layoutButtons() {
		double s = 1.5;
		// Upper button centre with factor 1.5. Example: plate height 300 and button height 40 give
		// (300 - 120) / 3 + 30 = 90, so the lower button sits at 210. s is lowered to 1.1 only
		// afterwards, so that value affects the scale but not dy.
		int dy = (int) ((getHeight() - yes.getHeight() * 2 * s) / 3 + yes.getHeight() * s / 2);
		int cx;
		// In trash status (1) the buttons move left to 45% of the width; otherwise they sit at
		// 60%.
		cx = (int) (getWidth() * (draftstatus == 1 ? 0.45 : 0.6));
		if (board.anzSpieler >= 5) {
			s = 1.1;
		}
		yes.setCenter(cx, dy);
		yesOff.setCenter(cx, dy);
		yes.setScale(s);
		yesOff.setScale(s);
		no.setCenter(cx, getHeight() - dy);
		noOff.setCenter(cx, getHeight() - dy);
		no.setScale(s);
		noOff.setScale(s);
	}

	@Override
	public void motionEvent(GeneralMotionEvent ev) {
		super.motionEvent(ev);

		if (ev.lastAction == GeneralMotionEvent.ACTION_DOWN) {
			if (ev.lastY < getHeight() / 2) {
				board.action(100);// Yes
			} else {
				board.action(101);// No
			}
		}
	}

	/**
	 * Only the active buttons toggle; the off images underneath stay visible.
	 */
	public void setActive(boolean activ) {
		yes.setVisibleState(activ);
		no.setVisibleState(activ);
	}

	@Override
	public void setCenter(JvPoint point) {
		super.setCenter(point);
	}

	@SuppressWarnings("deprecation")
	public void setDraftStatus(int status) {
		Nativ.d("Set draftstaus to " + status);

		if (board.anzSpieler < 5 && size.width == platteSmall.getImgWidth()) {
			JvPoint centr = getCenter();

			size.setSize(platteLarge.getImgWidth(), platteLarge.getImgHeight());
			setFrame(0, 0, size.width, size.height);
			setCenter(centr);
			if (img == platteSmall) {
				img = platteLarge;
				repaint();
			}
			layoutButtons();
		} else if (board.anzSpieler >= 5 && size.width == platteLarge.getImgWidth()) {
			JvPoint centr = getCenter();

			size.setSize(platteSmall.getImgWidth(), platteSmall.getImgHeight());
			setFrame(0, 0, size.width, size.height);
			setCenter(centr);
			if (img == platteLarge) {
				img = platteSmall;
				repaint();
			}
			layoutButtons();
		}
		if (draftstatus != status || rePos) {
			rePos = false;
			draftstatus = status;
			JvPoint centr = getCenter();
			Image nImg = null;
			// Normal/Müll Rausschub animieren
			switch (status) {
			case 0:
				if (board.anzSpieler < 5) {
					nImg = platteLarge;
				} else {
					nImg = platteSmall;
				}
				break;
			case 1:
				nImg = muell;
				break;
			case 2:
				// The slide-out only starts while the view is still above the board bottom. It
				// also raises the board lock to at least 6.
				if (board.anzSpieler == 2 && board.conf.animation) {
					if (centr.getY() < board.getHeight()) {
						NativAnimation a = new NativAnimation(this);
						a.setDuration(6L);
						a.setCurve(NativAnimation.CURVE_EASE_OUT);
						a.setCenter(getOutPos());
						board.startAnimIfAnimationActive(a);
						if (board.lock < 6) {
							board.setLock(6);
						}
					}
				}
				break;
			}
			if (nImg != null && nImg != img) {
				// During board init, or when the view is already off-screen below or to the left,
				// the image swaps at once and the view slides back to pos. Otherwise it first
				// slides out, and animationFinished swaps the image.
				if (board.initBoard || centr.getY() > board.getHeight() || centr.getX() < 0) {
					img = nImg;
					JvPoint centre = getCenter();
					double scale = getScaleX();
					size.setSize(img.getImgWidth(), img.getImgHeight());
					setScale(1.0);
					setFrame(0, 0, size.width, size.height);
					setCenter(centre);
					setScale(scale);
					repaint();
					layoutButtons();
					board.layoutHand(board.iAmId);
					animateTo(this, pos.x, pos.y, getScaleX(), 6, 0);
				} else {
					NativAnimation a = new NativAnimation(this);
					a.setDuration(6L);
					a.setCurve(NativAnimation.CURVE_EASE_OUT);
					a.setProperty("switch", nImg);
					a.setCenter(getOutPos());
					board.startAnimIfAnimationActive(a);
				}

			} else {
				// No image change: the bounds are restored at the current centre. Statuses 0 and 1
				// then slide back to pos.
				setBounds(0, 0, size.width, size.height);
				setCenter(centr);
				if (status == 0 || status == 1) {
					animateTo(this, pos.x, pos.y, getScaleX(), 6, 0);
				}
			}
		}
	}

	/**
	 * An unchanged position is ignored. A new one sets rePos so setDraftStatus re-lays out even
	 * with the same status.
	 */
	public void setPos(int x, int y) {
		if (pos.x == x && pos.y == y) {
			return;
		}
		pos.x = x;
		pos.y = y;
		rePos = true;
		setDraftStatus(draftstatus);
	}

}
