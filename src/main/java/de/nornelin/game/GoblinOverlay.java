/*
 * Draws one badge on a goblin card, its image chosen by type and, except for GOBLIN, its value
 * written on top. set loads the image and relays out; layout puts the badge in a corner of the
 * parent card, or centres it for GOBLIN, and stores hScale and vScale for GoblinBackground to
 * apply when rotating. Touches pass to the parent, and animations run only when board.isActive
 * accepts them.
 */
package de.nornelin.game;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

public class GoblinOverlay extends ImageView {

	public static final int PFOTE = 0;
	public static final int GELD = 1;
	public static final int GOBLIN = 2;

	public static final int RAFFGIER = 8;
	public static final int SPAEHER = 9;
	public static final int KUMPEL = 10;
	public static final int HAUPTMANN = 11;
	public static final int TOLLPATSCH = 12;
	public double hScale = 1;
	public double vScale = 1;
	private int type = 0;
	private int val = 0;
	SchatzjaegerBoard board;

	public GoblinOverlay(SchatzjaegerBoard board, int type, int val) {
		super("GoblinPfote.png", Factory.getResizeScale() * 1.5);
		set(type, val);
		// Assigned only after set has run, so nothing set reaches may use board.
		this.board = board;
	}

	@Override
	public void addAnimation(NativAnimation anim) {
		if (board.isActive(anim)) {
			super.addAnimation(anim);
		}
	}
	@Override
	public void draw(Object gc) {
		super.draw(gc);
		// Nothing is drawn for a value of 0 or less; the text is 88% of the badge height.
		if (type != GoblinOverlay.GOBLIN && val > 0) {
			String s = String.valueOf(val);
			int fontWidth = getWidth();
			int fontHeight = getHeight();
			int fontSize = (int) (fontHeight * 0.88);

			if (type == GoblinOverlay.PFOTE) {
				BaseBoard.drawBorderedString(gc, "AlegreyaSans-ExtraBold", fontSize, s,
						(int) Nativ.getOsVal(0, -(fontWidth * .025), 0),
						(int) Nativ.getOsVal(0, -(fontHeight * .04), 0), fontWidth, fontHeight, 2, 6371856,
						16567137);
			} else {
				BaseBoard.drawBorderedString(gc, "AlegreyaSans-ExtraBold", fontSize, s, 0,
						(int) Nativ.getOsVal(-fontHeight * .12, -fontHeight * .3, -fontHeight * .2), fontWidth,
						fontHeight, 2, 6371856, 0xFFFFFF);
			}
		}
	}

	@Override
	public void layout() {
		super.layout();
		if (parentView != null) {
			int width = parentView.getWidth();
			int height = parentView.getHeight();
			int badgeWidth = size.width;
			int badgeHeight = size.height;

			// Both scales divide by the badge width, which lies along the parent's height once the
			// badge is turned a quarter; the current rotation picks which applies.
			if (type == GoblinOverlay.GOBLIN) {
				setCenter(width / 2, height / 2);
				hScale = width * 0.7 / badgeWidth;
				vScale = height * 0.75 / badgeWidth;
				setScale(getRotate() == 0.0 ? hScale : vScale);
			} else {
				// Example: parent 200 wide and 300 high gives dist 16 and a limit of 128.64, so a
				// badge 160 high is scaled by about 0.80; smaller badges keep scale 1.
				int dist = (int) (width * 0.08);
				if (badgeHeight > (height - 2 * dist) * 0.48) {
					vScale = (height - 2 * dist) * 0.48 / badgeHeight;
					hScale = vScale;
					badgeHeight *= hScale;
					badgeWidth *= hScale;
				} else {
					vScale = 1;
					hScale = 1;
				}
				setScale(hScale);
				if (type == GoblinOverlay.PFOTE)
					setCenter(badgeWidth / 2 + dist, height - dist - badgeHeight / 2);
				else if (type == GoblinOverlay.GELD)
					setCenter(width - dist - badgeWidth / 2, height - dist - badgeHeight / 2);
				else
					setCenter(width - dist - badgeWidth / 2, badgeHeight / 2 + dist);
			}
		}
	}

	@Override
	public void motionEvent(GeneralMotionEvent event) {
		if (parentView != null)
			parentView.motionEvent(event);
	}
	public void set(int type, int value){
		// Money 0 becomes 1, which picks GoblinGeld1.png and shows 1.
		if(type==GELD && value==0)
			value=1;
		boolean setRepaint=false;
		// Money and goblin image names contain the value, so their image reloads on a value change
		// too; other types only change the number.
		if (this.type != type || ((type==GELD || type==GOBLIN) && this.val!=value)) {
			this.type = type;
			switch (type) {
				case PFOTE: {
					this.img = MenuMaster.getImageLocal("GoblinPfote.png", 1.5);
					break;
				}
				case GELD: {
					this.img = MenuMaster.getImageLocal("GoblinGeld" + value + ".png", 1.5);
					break;
				}
				case GOBLIN: {
					this.img = MenuMaster.getImageLocal("g" + value + ".png", 1.5);
					break;
				}
				default: {
					this.img = MenuMaster.getImageLocal("GoblinOver" + type + ".png", 1.5);
					break;
					
				}
			}
			// Size, scale and frame are reset first, so layout measures the unscaled new image.
			size.setSize(this.img.getImgWidth(), this.img.getImgHeight());
			setScale(1);
			setFrame(0, 0, this.size.width, this.size.height);
			layout();
			setRepaint=true;
		}
		if (this.val != value) {
			this.val = value;
			setRepaint=true;
		}
		if(setRepaint)
			repaint();
		
	}

}
