/*
 * Shows the goblin backdrop with one goblin card per row and moves, scales and rotates it for each
 * game phase. layout places the cards and, when the board's field rectangle has changed, stores
 * two placements in xPos, yPos and scalePos; setPhase animates the view to one of them, or to a
 * rotated placement in small mode, and turns the card overlays back so they stay upright.
 * setGoblins creates the cards that setAuslageGoblinValues, setGoblinGeld and getMuenzenPos index
 * directly, so it must run first.
 */
package de.nornelin.game;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

public class GoblinBackground extends ImageView {
	/**
	 * Right edge of the backdrop as left by the last setPhase; static, so one value for all
	 * instances.
	 */
	static int maxRight=-1;
	Card[] goblinViews;
	int[] goblins;
	ImageView horImg;
	/**
	 * -1 until the first setPhase, which makes that call jump instead of animate.
	 */
	int phase=-1;
	/**
	 * Index 0 is the smaller placement leaving room below, index 1 fills the field height; both
	 * filled by layout.
	 */
	int[] yPos=new int[2];
	int[] xPos=new int[2];
	double[] scalePos=new double[2];
	Rectangle rectPos=new Rectangle();
	SchatzjaegerBoard board;
	public GoblinBackground(SchatzjaegerBoard board) {
		super("goblin_bg.png");
		this.board = board;
	}

	@Override
	public void addAnimation(NativAnimation anim) {
		if(board.isActive(anim)) {
			super.addAnimation(anim);
		}
	}
	/**
	 * Point one eighteenth of the card's scaled height right of and below its scaled top-left
	 * corner. The row centre (ind + 0.5) · height / ng matches layout when ng is the card count:
	 * height 900, three cards, ind 1 gives 450.
	 */
	public JvPoint getMuenzenPos(int ind){
		int ng=1;
		if(goblinViews==null || goblinViews.length<=ind)
			ng=2;
		else
			ng=goblinViews.length;
		double scale = goblinViews[ind].getScaleX();
		double y = (goblinViews[ind].getHeight() * scale) / 18;
		return new JvPoint((int)(getWidth()/2-(goblinViews[ind].getWidth()*scale)/2 + y) , (int)((ind+0.5)*getHeight() / ng -(goblinViews[ind].getHeight()*scale)/2 + y));		
	}
	
	@Override
	public void layout() {
		// Rows split the view height evenly, each card centred and scaled to 80% of the view
		// width; three cards in height 600 get centres 100, 300 and 500.
		if (goblinViews != null) {

			for (int i = 0; i < goblinViews.length; i++) {
				if (goblinViews[i] != null) {
					goblinViews[i].setCenter(getWidth() / 2,
							(int) ((i + 0.5) * getHeight() / goblinViews.length));
					goblinViews[i].setScale(getWidth() * 0.8 / goblinViews[i].getWidth());
				}
			}
		}
		// rectPos caches the field rectangle, so placements are recomputed only when it changes.
		// Example: board height 1000, field 800 high, view 1600 high gives pf 200, dist 10,
		// scalePos[0] = 590/1600 ≈ 0.369 and scalePos[1] = 0.5, each right-aligned and top-aligned
		// to the field.
		if(rectPos.equals(board.fieldRect))
			super.layout();
		else{
			rectPos.setBounds(board.fieldRect);
			int dist=(int)(board.getHeight()*0.01);
			int pf=(int)(board.getHeight()*0.2);
			scalePos[0]=(double)(rectPos.height-pf-dist)/getHeight();
			scalePos[1]=(double)(rectPos.height)/getHeight();
			xPos[0]=(int)(rectPos.x+rectPos.width-(getWidth()/2)*scalePos[0]);
			xPos[1]=(int)(rectPos.x+rectPos.width-(getWidth()/2)*scalePos[1]);
			yPos[0]=(int)(rectPos.y+(getHeight()/2)*scalePos[0]);
			yPos[1]=(int)(rectPos.y+(getHeight()/2)*scalePos[1]);
			// In mode 0 both placements are the smaller one.
			if(board.mode==0){
				scalePos[1]=scalePos[0];
				xPos[1]=xPos[0];
				yPos[1]=yPos[0];
			}
			super.layout();
		}

	}

	public void motionEvent(GeneralMotionEvent event) {
		board.closeOpenable();
	}

	/**
	 * Row i goes to card i and its inCard, entry 0 to the paw overlay and entry 1 to the money
	 * overlay, so vals needs a row of two entries per card.
	 */
	public void setAuslageGoblinValues(byte[][] vals) {
		for (int i = 0; i < goblinViews.length; i++) {
			Card c = goblinViews[i];
			if (c != null) {
				c.auslageGoblinValues = vals[i];
				c.overlays[0].set(GoblinOverlay.PFOTE, vals[i][0]);
				c.overlays[1].set(GoblinOverlay.GELD, vals[i][1]);
				c = c.inCard;
				if (c != null) {
					c.auslageGoblinValues = vals[i];
					c.overlays[0].set(GoblinOverlay.PFOTE, vals[i][0]);
					c.overlays[1].set(GoblinOverlay.GELD, vals[i][1]);
				}
			}
		}

	}

	public void setGoblinGeld(int[] goblinGeld) {
		for (int i = 0; i < goblinViews.length; i++) {
			if (goblinViews[i] != null)
				goblinViews[i].goblinGeld = goblinGeld[i];
		}
	}

	/**
	 * A new goblin count destroys all cards, a changed id only that row's card. The overlay
	 * rotation comes from the stored phase, not the board's.
	 */
	public void setGoblins(int[] goblins) {
		if (goblinViews == null)
			goblinViews = new Card[goblins.length];
		if (goblinViews.length != goblins.length) {
			for (int i = 0; i < goblinViews.length; i++) {
				if (goblinViews[i] != null) {
					goblinViews[i].destroy();
				}
			}
			goblinViews = new Card[goblins.length];
		}
		boolean changed = false;
		boolean addedGoblins=false;
		int rotateOverlay=0;
		if(SchatzjaegerBoard.isSmallMode(phase))
			rotateOverlay=-90;
		// From board phase 7 on no card is created or replaced; only the stored ids change.
		if(board.phase<7){
			for (int i = 0; i < goblins.length; i++) {
				// A view whose goblin is new or changed is destroyed, and made again below.
				if (this.goblins == null || this.goblins.length <= i || this.goblins[i] != goblins[i]) {
					if (goblinViews[i] != null) {
						goblinViews[i].destroy();
						goblinViews[i] = null;
					}
				}
				if (goblinViews[i] == null) {
					addedGoblins=true;
					goblinViews[i] = board.createCard(goblins[i], Card.GOBLIN);
					goblinViews[i].setVisibleState(false);
					addView(goblinViews[i]);
					changed = true;
					for (int j = 0; j < goblinViews[i].overlays.length; j++) {
						if (goblinViews[i].overlays[j] != null) {
							goblinViews[i].overlays[j].setRotate(rotateOverlay);
						}
					}
		
				}
	
			}
		}
		if (changed)
			layout();
		// Every card, not only new ones, gets in with a first argument falling by 2 per row: 19,
		// 17 and 15 for three cards.
		if (addedGoblins) {
			for (int i = 0; i < goblinViews.length; i++)
				goblinViews[i].in(goblinViews.length + 16 - i * 2, 15);
		}
		this.goblins = goblins;
	}
	public void setPhase(int phase){
		int rotate=0;
		JvPoint center;
		double scaleY,scaleX;
		// Phases 3–6, 8, 9 and 12 use placement 0, all others placement 1.
		switch (phase) {
			case 3:
			case 4:
			case 5:
			case 6:
			case 8:
			case 9:
			case 12: {
				center = new JvPoint(xPos[0], yPos[0]);
				scaleY = scaleX = scalePos[0];
			}
				break;
			default:{
				center = new JvPoint(xPos[1], yPos[1]);
				scaleY = scaleX = scalePos[1];
			}
				break;		
		}
		// Mode 1 computes a placement from the field rectangle, resized to 62% × 78% of the board
		// outside small mode; phases 0 and 1 fall through to case 2 and use it.
		if(board.mode==1){
			Rectangle r=new Rectangle(board.fieldRect);
			if(!SchatzjaegerBoard.isSmallMode(phase))
				r.setSize((int)(board.getWidth()*0.62), (int)(board.getHeight()*0.78));
			double sc=(double)(r.height)/getHeight();
			int xS=(int)(r.x+r.width-(getWidth()/2)*sc);
			int yS=(int)(r.y+(getHeight()/2)*sc);
			switch (phase) {
				case 0 : {
				}
				case 1 : {}
				case 2 : {
					rectPos.setBounds(board.fieldRect);
					center = new JvPoint(xS, yS);
					scaleY = scaleX =sc;
				}
					break;
			default:{
				
			}
				break;		
			}
			maxRight=(int)(xS+(getWidth()*sc)/2.0+board.fieldRect.x);
		}else
			maxRight=(int)(xPos[0]+(getWidth()*scalePos[0])/2.0+board.fieldRect.x);
		// In small mode the view turns a quarter and sits at Ort's positions; width and height
		// swap in the scales because of that turn.
		if(SchatzjaegerBoard.isSmallMode(phase)){
			maxRight=board.getWidth()-PlayerView.co(811);
			rotate=90;
			if(horImg==null){
				horImg=new ImageView("goblin_bg_hor.png");
				horImg.setCenter(getWidth()/2, getHeight()/2);
				addView(horImg);
			}
			center=new JvPoint(Ort.xPos[3], Ort.yPos[10]);
			scaleX=board.orte[0].getHeight()*Ort.scalePos[2]/getWidth();
			scaleY=board.orte[0].getWidth()*Ort.scalePos[2]/getHeight();
			Nativ.d((board.orte[0].getWidth()*board.orte[0].getScaleX())+" "+(getHeight()*scaleY));
		}
		if(horImg!=null){
			NativAnimation anim=new NativAnimation(horImg);
			anim.setDuration(8);
			anim.setCurve(NativAnimation.CURVE_EASE_IN_OUT);
			if(SchatzjaegerBoard.isSmallMode(phase))
				anim.setAlpha(1);
			else
				anim.setAlpha(0);
			horImg.addAnimation(anim);
		}
		// Animates only after a first phase, outside a restore, and when position, scale or
		// rotation differ; otherwise the values are set at once.
		if(!board.doRestore && this.phase> -1 && (!getCenter().equals(center)||getScaleX()!=scaleX || getScaleY()!=scaleY || getRotate()!=rotate)){
			NativAnimation anim=new NativAnimation(this);
			anim.setCenter(center);
			anim.setRotateScale(scaleX, scaleY, rotate);
			anim.setDuration(8);
			anim.setCurve(NativAnimation.CURVE_EASE_IN_OUT);
			addAnimation(anim);
			// counter-rotate the overlays so they stay upright
			if(goblinViews!=null)
				for(int i=0;i<goblinViews.length;i++){
					if(goblinViews[i]!=null && goblinViews[i].overlays!=null)
						for(int j=0;j<goblinViews[i].overlays.length;j++){
							if(goblinViews[i].overlays[j]!=null && -goblinViews[i].overlays[j].getRotate()!=rotate){
								NativAnimation anim2=new NativAnimation(goblinViews[i].overlays[j]);
								anim2.setRotateScale(goblinViews[i].overlays[j].getScaleX(), goblinViews[i].overlays[j].getScaleY(), -rotate);
								anim2.setDuration(8);
								anim2.setCurve(NativAnimation.CURVE_EASE_IN_OUT);
								goblinViews[i].overlays[j].addAnimation(anim2);
							}
						}
				}
		}else{
			setCenter(center);
			setRotateScale(scaleX, scaleY, rotate);
		}
		// Overlays take vScale in small mode and hScale otherwise, the two scales
		// GoblinOverlay.layout stores.
		if(goblinViews!=null){
			int rotateOverlay=0;;
			if(SchatzjaegerBoard.isSmallMode(phase))
				rotateOverlay=-90;
			for(int i=0;i<goblinViews.length;i++){
				if(goblinViews[i]!=null && goblinViews[i].overlays!=null){
					for(int j=0;j<goblinViews[i].overlays.length;j++){
						if(goblinViews[i].overlays[j]!=null){
							double s;
							if(SchatzjaegerBoard.isSmallMode(phase))
								s=goblinViews[i].overlays[j].vScale;
							else
								s=goblinViews[i].overlays[j].hScale;
							if(goblinViews[i].overlays[j].getRotate()!=rotateOverlay){
								NativAnimation anim2=new NativAnimation(goblinViews[i].overlays[j]);
								anim2.setRotateScale(s,s, rotateOverlay);
								anim2.setDuration(8);
								anim2.setCurve(NativAnimation.CURVE_EASE_IN_OUT);
								goblinViews[i].overlays[j].addAnimation(anim2);
							}
						}
					}
				}
			}
		}
		this.phase=phase;
	}
	/**
	 * Maps a point inside this view to parent coordinates. Any non-zero rotation is treated as a
	 * quarter turn clockwise: the inner y axis points left and the inner x axis down.
	 */
	public JvPoint translateInnerToOuter(JvPoint p){
		// Example: centre (500, 400), size 200 × 100, scale 0.5, p = (0, 0) gives (450, 375)
		// unrotated and (525, 350) rotated.
		JvPoint c = getCenter();
		if(getRotate()==0.0){
			int x=(int)(c.x-(getWidth()/2-p.x)*getScaleX());
			int y=(int)(c.y-(getHeight()/2-p.y)*getScaleY());
			return new JvPoint(x,y);
		}
		else{
			int x=(int)(c.x+(getHeight()/2-p.y)*getScaleY());
			int y=(int)(c.y-(getWidth()/2-p.x)*getScaleX());
			return new JvPoint(x,y);
		}
	}
}
