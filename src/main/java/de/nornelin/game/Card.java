/*
 * Cards on the Schatzjäger board are drawn, flipped, enlarged and dragged here, covering action
 * cards, treasures, goblins and coins. When a card is touched, a copy is placed on the board by
 * clone and maximize. The touch handler moves that copy, snaps it onto a drop target that depends
 * on the board phase, and either sends an action to the board or animates the copy back so the
 * original reappears. Animation property keys carry the follow-up work (money transfers, removal,
 * reveal) that animationStarted and animationFinished carry out. The shared static state is the
 * running list that rundo steps each tick to animate flips, one active pointer id, and
 * reference-counted tinted highlight images.
 */
package de.nornelin.game;

import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MenuMaster;
import de.nornelin.nativ.Nativ;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 * Each instance is either an on-board original or a copy linked to it through masterCard. The copy
 * exists while the original is enlarged or being dragged, and the original is hidden during that
 * time.
 */
public class Card extends ImageView implements Openable {
	/**
	 * Card kinds passed as the type argument. They choose the image name in getImageName, the load
	 * scale, the goblin overlays and the sound played when an animation starts.
	 */
	public static final int KARTE = 0, SCHATZ = 1, GOBLIN = 2, MUENZE=3;
	static Image[]goblinImgs;
	
	/**
	 * Scale for action card images: a fifth of the shorter screen side, doubled when the screen
	 * diagonal is under 8, then times 1.5 and divided by 404. For example, a 1080 by 1920 screen
	 * with a large diagonal gives 1080/5*1.5/404, about 0.80.
	 */
	public static double largeScale = Math.min(Nativ.getScreenWidth(), Nativ.getScreenHeight()) / 5.0 * (MenuMaster.getScreenDiagonal()<8?2:1) * 1.5 / 404.0;
	/**
	 * Goblin overlays by slot: 0 paw, 1 money, 2 upgrade (only when def[4] is 8 to 12, otherwise
	 * null), 3 goblin. Face-down goblins fill only slot 3.
	 */
	GoblinOverlay[]overlays;
	/**
	 * Paw and money values for the goblin overlays. Index 0 feeds the paw and index 1 the money.
	 * When null, the paw gets 0 and the money gets 1.
	 */
	public byte[]auslageGoblinValues;
	/**
	 * Definition the flip animation is heading to; null means the card ends face down.
	 */
	byte[]flipTo;
	/**
	 * Flip progress from 0 (back shown) to 1 (face shown). The face is swapped when rundo carries
	 * it past 0.5.
	 */
	float flip;
	/**
	 * Index of the drop target the dragged copy is snapped to, in the list that fits the board
	 * phase, or -1. lilaTarget is the chosen lila card index in phase 12.
	 */
	int target = -1, lilaTarget = -1;
	boolean red = false;
	/**
	 * Once set, every further event of the current touch is swallowed until UP or CANCEL arrives.
	 */
	boolean ignoreEventUntilUp = false;
	boolean dragable = false, highlighted = false;
	SchatzjaegerBoard board;
	/**
	 * masterCard is set on an enlarged copy and points back to its original, so touches on the
	 * copy are forwarded. sourceCard is a card that waits for this card to be tapped as its
	 * target.
	 */
	Card masterCard,sourceCard;
	/**
	 * Number of coins drawn on a goblin card. It goes up when a goblinGeld animation finishes and
	 * down when geldFromGoblinToPlayer starts.
	 */
	int goblinGeld;
	byte[]def;
	int type;
	/**
	 * Cards per tinted image name, so a tinted image is made only for its first user and unloaded
	 * after its last.
	 */
	static Hashtable<String,Set<Card>>highlightedCards = new Hashtable<String, Set<Card>>();
	/**
	 * Cards whose flip is in progress. rundo steps them and drops each one when its flip reaches 0
	 * or 1.
	 */
	static Vector<Card>running = new Vector<Card>();
	String imageName;
	String drawImageName;
	boolean down = false;
	/**
	 * Pointer id that owns touch handling for all cards. -1 means free, and it is set back to -1
	 * on UP and CANCEL.
	 */
	static long activeId = -1;
	/**
	 * startCenter is the original's position in board coordinates, recorded by clone. startDrag is
	 * the finger position at DOWN. offCenter is the shift maximize applied to keep the copy on
	 * screen, so dragging keeps that same offset.
	 */
	JvPoint startCenter,startDrag, offCenter;
	static Image disziplinBg;
	static Rectangle disziplinFrame;
	/**
	 * Extra properties stored until the next addAnimation call, then copied onto that animation
	 * once and cleared.
	 */
	HashMap<String, Object> addAnimProperties;
	/**
	 * Links a card and the copy that slides in for it in method in. Both sides are cleared before
	 * the card is destroyed by a removeMe animation.
	 */
	Card inCard;
	int dragX, dragY;
	/**
	 * Short text drawn over the card in large yellow letters. Null draws nothing.
	 */
	String value;

	public Card(SchatzjaegerBoard board, String imageName, byte[]def){
		this(board, imageName, def, KARTE);
	}
	
	public Card(SchatzjaegerBoard board, String imageName, byte[]def,int type){
		// Action cards load at largeScale; every other kind loads at the shared resize scale times
		// 1.5, the same rule setImageName uses.
		super(imageName, type==KARTE?largeScale:Factory.getResizeScale()*1.5);
		this.board = board;
		this.imageName = imageName;
		this.def = def;
		this.type = type;
		if(type==GOBLIN){
			// The paw and the three coin images are loaded once for all goblin cards. Index i from
			// 1 to 3 holds the coin of value i, which is the indexing draw relies on.
			if(goblinImgs == null){
				goblinImgs= new Image[4];
				goblinImgs[0] = MenuMaster.getImageLocal("GoblinPfote.png", Factory.getResizeScale()*1.5);
				for(int i=1;i<=3;i++){
					goblinImgs[i] = MenuMaster.getImageLocal("GoblinGeld"+i+".png", Factory.getResizeScale()*1.5);
				}
			}
			overlays = new GoblinOverlay[4];
			// A face-down goblin gets only the goblin overlay. Its value is 4 when any goblin
			// listed in goblinBg.goblins lies in 8 to 19, and 1 otherwise.
			if(def==null) {
				boolean mitUpgrades = false;
				for(int i=0;i<board.goblinBg.goblins.length;i++) {
					if(board.goblinBg.goblins[i]>-1 && board.goblinBg.goblins[i]>=8 && board.goblinBg.goblins[i]<=19) {
						mitUpgrades = true;
						break;
					}
				}
				overlays[3] = new GoblinOverlay(board,GoblinOverlay.GOBLIN,mitUpgrades?4:1);
				addView(overlays[3]);
				overlays[3].layout();
			}else {
				for(int i=0;i<4;i++) {
					switch(i) {
						case 0:
							// auslageGoblinValues is always still null inside the constructor, so
							// these overlays start at paw 0 and money 1. clone sets the real
							// values afterwards.
							overlays[i] = new GoblinOverlay(board,GoblinOverlay.PFOTE,auslageGoblinValues!=null?auslageGoblinValues[0]:0);
							break;
						case 1:
							overlays[i] = new GoblinOverlay(board,GoblinOverlay.GELD, auslageGoblinValues!=null?auslageGoblinValues[1]:1);
							break;
						case 2:
							switch(def[4]) {
							case 8:
							case 9:
							case 10:
							case 11:
							case 12:
								overlays[i] = new GoblinOverlay(board,def[4],0);
							}
							break;
						case 3:
							overlays[i] = new GoblinOverlay(board,GoblinOverlay.GOBLIN,def[4]);
					}
					if(overlays[i]!=null) {
						addView(overlays[i]);
						overlays[i].layout();
						// The goblin overlay sits at z 1, below the paw, money and upgrade
						// overlays at z 10.
						overlays[i].setZ(i==3?1:10);
					}
				}
			}
		}

		// The card starts at rest: fully face up when def is given, face down when it is null, so
		// nothing flips until setFlipTo is called.
		flipTo = def;
		flip = def==null?0:1;
	}
	
	/**
	 * Plain Euclidean distance. The sign of the y difference does not matter because it is
	 * squared.
	 */
	public static float getDistance(int x1,int y1,int x2,int y2){
		int xd = x2-x1;
		int yd = y1-y2;
		return (float)Math.sqrt(xd*xd+yd*yd);
	}
	
	/**
	 * Maps a definition to an asset path. For KARTE, def[7] picks the category. For SCHATZ, the
	 * first nonzero field from def[0] to def[11] decides the image, and def[12] or def[13] being
	 * positive picks a lila treasure. An unmatched definition is logged and gives null, which
	 * setImageName ignores.
	 */
	public static String getImageName(byte[]def,int type){
		if(type==Card.KARTE){//Aktionskarte				
			if(def==null)return "aktion/bg.png";
			switch(def[7]){
			case 0:
				return "aktion/0"+def[0]+"_geld.png";
			case 1:
				// Colour defaults to blue with the number from def[1]. A positive def[2] switches
				// to green and, failing that, a positive def[3] to red. For example, def[1]=5,
				// def[0]=2, def[4]=0 gives "aktion/05_blau_2_0.png".
				String add = "blau";
				byte farbe = def[1];
				if(def[2]>0){
					add = "gruen";
					farbe = def[2];
				}else if(def[3]>0){
					add = "rot";
					farbe = def[3];
				}
				
				// The value suffix is added only when def[0] or def[4] is positive, and then it
				// lists both.
				String val = def[0]>0||def[4]>0?"_"+def[0]+"_"+def[4]:"";
				return "aktion/"+(farbe<10?"0":"")+farbe+"_"+add+val+".png";				
			case 2:
				return "aktion/Hund_"+(def[6]<10?"0":"")+def[6]+".png";					
			case 3:
				switch(def[6]){					
					case 0:
						if(def[5]==-2)return "aktion/Schrumpftrunk.png";
						if(def[5]==4)return "aktion/Flammensschwert.png";
						if(def[5]==8)return "aktion/Soeldner.png";					
					case 1: return "aktion/Schlaftrunk.png";
					case 2:
						String art = "Baer";
						if(def[2]>0){
							art = "Tiger";
						}else if(def[3]>0){
							art = "Drache";
						}
						return "aktion/Begleiter_"+art+".png";
					case 3: return "aktion/Muli.png";
					case 4: return "aktion/Totem.png";
					case 5: return "aktion/Goblinjaeger.png";
				}
			}
			Nativ.e("No image for Karte def "+Arrays.toString(def));
		}else if(type==Card.SCHATZ){
			if(def[0]!=0){
				// Numbers are padded to two digits and negatives get "-0" before their magnitude,
				// so def[0]=-3 gives "Schatz_-03.png" and def[0]=7 gives "Schatz_07.png".
				return "schaetze/Schatz_"+(def[0]<0?"-0"+(def[0]*-1):( (def[0]<10?"0":"")+def[0]) )+".png";
			}else if(def[1]!=0){
				return "schaetze/Schatzpleattchen_Sonder_Gold"+def[1]+".png";
			}else if(def[2]!=0){
				return "schaetze/Schatzpleattchen_Sonder_Blau"+def[2]+".png";
			}else if(def[3]!=0){
				return "schaetze/Schatzpleattchen_Sonder_Gruen"+def[3]+".png";
			}else if(def[4]!=0){
				return "schaetze/Schatzpleattchen_Sonder_Rot"+def[4]+".png";
			}else if(def[5]!=0){
				return "schaetze/Schatzpleattchen_Sonder_Hund"+def[5]+".png";			
			}else if(def[6]!=0){
				return "schaetze/Schatzpleattchen_Sonder_123.png";		
			}else if(def[7]!=0){
				return "schaetze/Schatzpleattchen_Sonder_456.png";		
			}else if(def[8]!=0){
				return "schaetze/Schatzpleattchen_Sonder_789.png";		
			}else if(def[9]!=0){
				return "schaetze/Schatzpleattchen_Sonder_101112.png";	
			}else if(def[10]!=0){
				return "schaetze/Schatzpleattchen_Sonder_Schatz"+def[10]+".png";		
			}else if(def[11]!=0){
				return "schaetze/Schatzpleattchen_Sonder_Goblin"+def[11]+".png";	
			}else if(def[12]>0||def[13]>0){
				return "schaetze/Schatz_Lila_"+def[12]+"_"+def[13]+".png";
			}
			Nativ.e("No image for Schatz def "+Arrays.toString(def));
		}else if(type==Card.GOBLIN) {
			return "gKarte.png";
		}else if(type==Card.MUENZE) {
			return "GoblinGeld"+def[0]+".png";
		}
		return null;
	}
	
	/**
	 * Runs one tick of every card flip in progress. Each card waits out its flipDelay first, then
	 * flip moves 0.05 toward its goal, so a full flip takes 20 ticks. With animations turned off,
	 * the delay is cleared and flip jumps to the goal. The card's width follows scaleY times
	 * |flip-0.5|*2, so the card narrows to zero at the midpoint and widens again. For example,
	 * flip 0.75 gives half the height scale.
	 */
	static void rundo(){
		try {
		for(int i=0;i<running.size();){
			// i is advanced when reading, and moved back after a removal, so the next card moves
			// into the same index and is not skipped.
			Card s = running.get(i++);
			if(s.flipDelay>0){
				if(s.board.conf.animation)s.flipDelay--;
				else s.flipDelay = 0;
				continue;
			}
			float oldVal = s.flip;
			if(s.board.conf.animation)s.flip += (s.flipTo==null?-0.05f:0.05f);
			else s.flip = (s.flipTo==null?0.0f:1.0f);
			if(s.flip<=0){
				s.flip = 0;
				s.setScale(s.targetFlipScale);
				running.remove(s);
				i--;
			}
			if(s.flip>=1){
				s.flip = 1;
				s.setScale(s.targetFlipScale);
				running.remove(s);
				i--;
			}
			// The face changes exactly when flip crosses 0.5, in whichever direction, while the
			// card is edge-on and cannot be seen.
			if( (s.flipTo==null && oldVal>.5f && s.flip<=0.5) || (s.flipTo!=null && oldVal<.5f && s.flip>=0.5)){
				s.setDef(s.flipTo);
			}
			if(s.flip<0.5) s.setScaleX(s.getScaleY()*(0.5-s.flip)*2.0);
			else s.setScaleX(s.getScaleY()*(s.flip-0.5f)*2.0);
			// scaleY is interpolated only when the flip also changes size. flip runs toward 1 when
			// a face is shown and toward 0 when not, so the way done is flip or 1 - flip.
			if(s.startFlipScale != s.targetFlipScale) {
				double diff = s.targetFlipScale-s.startFlipScale;
				s.setScaleY(s.startFlipScale + (s.flipTo==null?1-s.flip:s.flip)*diff);
			}
		}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The property is not added to any animation now. It goes onto the next animation given to
	 * addAnimation.
	 */
	public void addAnimProperty(String key, Object val) {
		if(addAnimProperties == null)addAnimProperties = new HashMap<String, Object>();
		addAnimProperties.put(key, val);
	}
	
	@Override
	public void addAnimation(NativAnimation anim) {
		// Animations the board does not accept are dropped, and any stored extra properties then
		// remain for a later animation.
		if(!board.isActive(anim))return;
		if(anim!=null && addAnimProperties != null) {
			HashMap<String,Object>tmp = addAnimProperties;
			addAnimProperties=null;
			for(String s: tmp.keySet())anim.setProperty(s, tmp.get(s));
		}
		super.addAnimation(anim);
	}

	@Override
	public void animationFinished(NativAnimation an){
		super.animationFinished(an);	
		Card bleib = (Card)an.getProperty("replaceMeWith");
		if(bleib != null){
			// A replacement on the board takes this card's center directly. Inside another view it
			// keeps its own x, and its y becomes this card's offset from the local player view's
			// center, added to half the parent's height.
			if(bleib.parentView==null || bleib.parentView==board){				
				bleib.setCenter(getCenter());				
			}else{
				JvPoint p = getCenter();
				int dy = p.y-board.playerViews[board.iAmId].getCenter().y;
				p.y = dy+bleib.parentView.getHeight()/2;
				p.x = bleib.getCenter().x;
				bleib.setCenter(p);
			}
			bleib.setScale(getScaleX());
			bleib.setVisibleState(true);
		}
		// The finished animation belonged to an enlarged copy returning home. The copy fades out
		// over one tick, is removed by removeMe, and the original is shown again.
		Card orgCard = (Card)an.getProperty("removeOrgCard");
		if(orgCard!=null){
			NativAnimation removeAn = new NativAnimation(this);
			removeAn.setAlpha(0);
			removeAn.setDuration(1);
			removeAn.setProperty("removeMe", true);
			removeAn.setType(NativAnimation.TYPE_MIXANIM);
			addAnimation(removeAn);
			if(orgCard.maximizeCard==this)orgCard.maximizeCard=null;
			orgCard.setVisibleState(true);
		}
		Boolean b = (Boolean)an.getProperty("removeMe");
		if(b!=null && b==true){
			if(inCard!=null) {
				if(inCard.inCard==this) {
					inCard.inCard=null;
				}
				inCard = null;
			}
			destroy();
		}
		b = (Boolean)an.getProperty("removeShine");
		if(b!=null && b==true){
			board.minShine.curId = -1;
			board.maxShine.curId = -1;
		}
		Integer z = (Integer)an.getProperty("z");
		if(z!=null){
			setZ(z);
		}
		// goblinGeld holds goblin slot, amount and player index. animationStarted has already
		// taken the amount from that player, and it is added to the goblin here.
		int[]pp = (int[])an.getProperty("goblinGeld");
		if(pp!=null){
			Card goblinCard = board.goblinBg.goblinViews[pp[0]];
			if(goblinCard!=null) {
				goblinCard.goblinGeld+=pp[1];
				goblinCard.repaint();
			}//else does its living goblin still have money?
		}
		// Gives this card's coins to player pp[0] as pp[1] split into coin views: threes first,
		// then one two, then one single if needed. Each coin starts 3 ticks after the previous one
		// and flies for 12 ticks. Afterwards this card itself flies away. For 8 coins that is two
		// threes and one two with delays 0, 3 and 6, a lock of 30 ticks, and the card starting at
		// tick 21.
		pp = (int[])an.getProperty("coinsFromHereToPlayer");
		if(pp!=null){
			int delay = 0;
			Boolean istGrau = (Boolean)an.getProperty("grau");
			PlayerView pv = board.playerViews[pp[0]];
			Card grauOrgCard = null;
			JvPoint zielGrauCenter = null;
			double zielGrauScale = 0;
			// "grau" sends the coins to a fixed spot in the player view, at one x for the active
			// player and another otherwise, instead of to the player's coin position.
			JvPoint ziel = istGrau==null?pv.translateInnerToOuter(pv.getMuenzenPos()):null;
			if(istGrau!=null){
				grauOrgCard = (Card)an.getProperty("orgCard");
				zielGrauCenter = (JvPoint)an.getProperty("grauCenter");
				zielGrauScale = (Double)an.getProperty("grauScale");
				if(pv.active){
					ziel = pv.translateInnerToOuter(new JvPoint(pv.getWidth()-PlayerView.co(354), PlayerView.co(138)));
				}else{
					ziel = pv.translateInnerToOuter(new JvPoint(PlayerView.co(270), PlayerView.co(138)));
				}
			}
			if(pp[1]>0){

				int[]m = new int[]{pp[1],0,0};
				
				m[2] = m[0]/3;
				m[0] = m[0]%3;
				m[1] = m[0]/2;
				m[0] = m[0]%2;
				for(int i=0;i<m.length;i++){
					for(int j=0;j<m[i];j++){
						Card c = board.getMuenzenView(i+1);
						c.setCenter(getCenter());
						c.setZ(101);
						c.setScale(getWidth()*0.33/c.getWidth());
						board.addView(c);
						NativAnimation an2 = new NativAnimation(c);
						an2.setCenter(ziel);
						an2.setDuration(12);
						an2.setDelay(delay);					
						an2.setProperty("removeMe", true);
						an2.setRotateScale(PlayerView.innerScale,PlayerView.innerScale,0);
						if(istGrau!=null){
							// The goblin slot is null here, so animationStarted takes nothing from
							// any goblin. The finished coin adds its face value, c.def[0], to the
							// player's money.
							an2.setProperty("geldFromGoblinToPlayer", new Object[]{null,pv,new Integer(c.def[0])});
						}
						c.addAnimation(an2);
						delay+=3;
					}
				}
			}else delay=9;
			setZ(100);
			// The board lock covers the coins and most of this card's 12 tick exit, which starts
			// at delay+12.
			board.addLock(delay+24-3);
			an = new NativAnimation(this);
			an.setDuration(12);
			an.setDelay(delay+12);
			an.setProperty("removeMe", true);
			an.setRotateScale(.3, .3, 0);
			if(istGrau!=null){
				an.setCenter(zielGrauCenter);
				an.setRotateScale(zielGrauScale, zielGrauScale, 0);
				an.setProperty("makeVisible", grauOrgCard);
			}else{
				// Without grau, the card shrinks to 0.3 and leaves toward the top-left corner,
				// ending just outside the view.
				an.setCenter(-getWidth()/2,-getHeight()/2);
				an.setRotateScale(.3, .3, 0);
			}
			addAnimation(an);
		}

		Object[]pp2 = (Object[])an.getProperty("geldFromGoblinToPlayer");
		if(pp2!=null){
			Nativ.d("geldFromGoblinToPlayer: "+Arrays.toString(pp2));
			PlayerView pv = (PlayerView)pp2[1];
			pv.geld += (Integer)pp2[2];
			pv.avatarContainer.repaint();
		}
		PlayerView pv = (PlayerView)an.getProperty("goblinToPlayer");
		if(pv != null) {
			pv.goblinsAnz++;
			pv.avatarContainer.repaint();
		}
		JavaView jv = (JavaView)an.getProperty("makeVisible");
		if(jv!=null){
			Nativ.d("makeVisible at "+jv.getCenter());
			jv.setVisibleState(true);
		}
		// A treasure with a nonzero def[0] adds that many points; otherwise it counts one scroll
		// for the player.
		Integer tmpint = (Integer)an.getProperty("treasureForPlayer");
		if(tmpint!=null && tmpint>-1){
			if(def[0]!=0){
				board.playerViews[tmpint].schatzPunkte+=def[0];
			}else{
				board.playerViews[tmpint].schriftrollen++;
			}
			board.playerViews[tmpint].avatarContainer.repaint();
		}
		pp2 = (Object[])an.getProperty("kampfWert");
		if(pp2 != null) {
			((Auslage)pp2[0]).setKampfWert((Integer)pp2[1]);
		}
	}
		
	@Override
	public void animationStarted(NativAnimation an){
		super.animationStarted(an);
		Object[]pp2 = (Object[])an.getProperty("geldFromGoblinToPlayer");
		if(pp2!=null){
			Card goblinCard = (Card)pp2[0];
			if(goblinCard!=null) {
				goblinCard.goblinGeld -= (Integer)pp2[2];
				goblinCard.repaint();
			}
		}
		int[]pp = (int[])an.getProperty("goblinGeld");
		if(pp!=null){
			board.playerViews[pp[2]].geld -= pp[1];
			board.playerViews[pp[2]].avatarContainer.repaint();
		}
		if(an.getProperty("dontDrawKampfWert")!=null) {
			board.dontDrawKampfWert = true;
			for(int i=0;i<board.anzSpieler;i++) {
				board.auslagen[i].repaint();
			}
		}
		if(type==MUENZE) {
			MenuMaster.playSoundFX("sound/coin.mp3");
		}else if((type==SCHATZ || type==GOBLIN) && (an.isCenterChangeing() || an.isRotateScaleChangeing())){
			MenuMaster.playSoundFX("sound/treasure.mp3");
		}
	}
	
	/**
	 * Returns a card placed in parent with the same on-screen position, scale and rotation as this
	 * card. To do that it walks up the parent chain to parent, converting the center level by
	 * level. It records the result in startScale, startRotate and startCenter, which maximize and
	 * the drag code use later. With master set and parent equal to the current parent, this same
	 * card is moved instead of being copied. Without a parent, it only removes the native view and
	 * returns null.
	 */
	public Card clone(JavaView parent,boolean master){
		startScale = getScaleX();
		startRotate = getRotate();
		startCenter = getCenter();
		JavaView tmp = parentView;
		if(parentView!=null){
			do{
				startScale*=tmp.getScaleX();
				startRotate+=tmp.getRotate();
				int x=startCenter.x;
				int y=startCenter.y;
				if(tmp.getRotate()==0){
					// Unrotated parent: the child center, measured in the parent's unscaled frame,
					// is scaled about the parent's center. For example, parent center x 500, frame
					// width 400, scale 0.5 and child x 100 give 500-100+50 = 450.
					startCenter.x = (int)(tmp.getCenter().x - tmp.getFrame().width/2*tmp.getScaleX() + x*tmp.getScaleX());
					startCenter.y = (int)(tmp.getCenter().y - tmp.getFrame().height/2*tmp.getScaleY() + y*tmp.getScaleY());
				}else if(tmp.getRotate()==90){
					// Parent rotated by 90: the axes swap, and the child's y runs against the new
					// x. Other angles leave the center unchanged at that level.
					startCenter.x = (int)(tmp.getCenter().x + tmp.getHeight()/2*tmp.getScaleY()	- y*tmp.getScaleY() );
					startCenter.y = (int)(tmp.getCenter().y - tmp.getWidth()/2*tmp.getScaleX() + x*tmp.getScaleX());
				}
				if(tmp==parent)break;
				tmp = tmp.parentView;
			}while(tmp != null);
			Card c = this;
			if(!master || parent != parentView) {
				c = new Card(board,imageName,def,type);
				c.auslageGoblinValues = auslageGoblinValues;
				c.goblinGeld = goblinGeld;
				// The copy is rebuilt with the new constructor defaults, so its goblin overlays
				// are set here from the original's values. In small mode they are turned by -90 to
				// match the board.
				if(overlays!=null && auslageGoblinValues!=null) {
					c.overlays[0].set(GoblinOverlay.PFOTE, auslageGoblinValues[0]);
					c.overlays[1].set(GoblinOverlay.GELD, auslageGoblinValues[1]);
					switch(def[4]) {
					case 8:
					case 9:
					case 10:
					case 11:
					case 12://Goblinverbesserung
						c.overlays[2].set(def[4], 0);
						break;
					}
					c.overlays[3].set(GoblinOverlay.GOBLIN, def[4]);
					for(int i=0;i<4;i++) {
						if(c.overlays[i]!=null && SchatzjaegerBoard.isSmallMode(board.phase))
							c.overlays[i].setRotate(-90);
					}
				}
				c.value = value;
				c.repaint();
			}
			c.setCenter(startCenter);
			c.setRotateScale(startScale, startScale, startRotate);
			parent.addView(c);
			return c;
		}else{
			Nativ.removeFromSuperview(nativUIView);
		}
		return null;
	}
	
	@Override
	public void close(){
		maximize(false);
	}

	/**
	 * Highlighted cards draw their tinted image by name instead of the normal image. Coins, the
	 * discipline badge and the value text are drawn on top.
	 */
	@Override
	public void draw(Object painter) {
		if(!highlighted)super.draw(painter);
		else Nativ.drawImage(painter, drawImageName, 0, 0);
		//draw goblin money
		if(goblinGeld>0) {
			// Splits goblinGeld the same way as the coin flight. For example, 7 gives two threes
			// and one single, drawn from the highest value down, each shifted by a third of its
			// width so they overlap.
			int[]m = new int[]{goblinGeld,0,0};
			m[2] = m[0]/3;
			m[0] = m[0]%3;
			m[1] = m[0]/2;
			m[0] = m[0]%2;
			int width = getHeight() / 3;
			int gap = width/3;
			int x = getHeight()/18;
			int y = getHeight()/18;					
			for(int i=2;i>=0;i--){
				for(int j=0;j<m[i];j++){
					Nativ.drawImage(painter, goblinImgs[i+1], x , y,width,width);
					x+=gap;
				}
			}
		}
		if(!highlighted && type==KARTE && def!=null && def[7]==2) {
			// The badge image and its frame are made once, from the size of the first card that
			// draws one, and reused for every card.
			if(disziplinBg==null) {
				disziplinBg = MenuMaster.getImageLocal("aktion/disziplin.png", largeScale);
				disziplinFrame = new Rectangle((int)(getWidth()*.33), (int)(getHeight()*.755), (int)(getWidth()*.33), (int)(getHeight()*.2));
			}
			Nativ.drawImage(painter, disziplinBg,disziplinFrame.x, disziplinFrame.y);
			BaseBoard.drawBorderedString(painter, "Helvetica", getHeight()/8, String.valueOf(def[6]), disziplinFrame.x+ Nativ.getOsVal(disziplinFrame.width/30,(int)(-disziplinFrame.width*.0357),0), disziplinFrame.y+Nativ.getOsVal((int)(getHeight()*.03),(int)(getHeight()*.03),(int)(getHeight()*.038)), disziplinFrame.width, disziplinFrame.height, 1, 0x774A18, 0xFFE06C);
		}
		if(value!=null) {
			// Values longer than two characters use a smaller font, a third of the card's height
			// instead of half, and sit lower.
			if(value.length()>2)BaseBoard.drawBorderedString(painter, "AlegreyaSans-ExtraBold", getHeight()/3, value, 0, (int)(getHeight()*.24), getWidth(), getHeight()/2,1, 0x000000, 0xFFFF00);
			else BaseBoard.drawBorderedString(painter, "AlegreyaSans-ExtraBold", getHeight()/2, value, 0, (int)(getHeight()*.11), getWidth(), getHeight()/2,1, 0x000000, 0xFFFF00);
		}
	}
	
	/**
	 * Returns this card's frame in the coordinates of view, an ancestor, by walking up the parent
	 * chain as clone does but ignoring rotation. It returns null when view is not reached.
	 */
	public Rectangle getFrameFor(JavaView view) {
		JavaView tmp = parentView;
		Rectangle back= null;
		double scale = getScaleX();
		JvPoint center = getCenter();
		do{
			scale *= tmp.getScaleX();						
			center.x = (int)(tmp.getCenter().x - tmp.getFrame().width/2*tmp.getScaleX() + center.x*tmp.getScaleX());
			center.y = (int)(tmp.getCenter().y - tmp.getFrame().height/2*tmp.getScaleY() + center.y*tmp.getScaleY());
			if(tmp==view)break;
			tmp = tmp.parentView;
		}while(tmp != null);			
		if(tmp!=null){
			int width = (int)(getWidth()*scale);
			int height = (int)(getHeight()*scale);
			return new Rectangle(center.x-width/2,center.y-height/2, width, height); 
		}
		return back;
	}
	
	/**
	 * Slides the card in from just outside the board's top-left corner. A copy travels to the
	 * card's place while the card stays hidden, and the copy's finished animation removes the copy
	 * and shows the card.
	 */
	public void in(int delay,int duration){
		setVisibleState(false);
		Card c = clone(board, false);
		inCard = c;
		c.inCard = this;
		NativAnimation an = new NativAnimation(c);
		an.setCenter(c.getCenter());
		an.setCurve(NativAnimation.CURVE_EASE_OUT);
		an.setDuration(duration);
		an.setDelay(delay);
		an.setProperty("removeMe", true);
		an.setProperty("makeVisible", this);
		c.setZ(50);
		// The center is set to minus half the scaled size, which puts the copy exactly off the
		// top-left corner.
		c.setCenter((int)(-c.getWidth()/2*c.getScaleX()),(int)(-c.getHeight()/2*c.getScaleY()));
		c.addAnimation(an);
	}

	Card maximizeCard;
	public void maximize(boolean max){
		maximize(max, true);
	}
	/**
	 * Enlarging puts a copy on the board above the other cards, grown toward hand size and kept
	 * inside the board. Shrinking animates that copy back to the recorded start position, where it
	 * removes itself and shows the original. Both directions set a click lock of 6 ticks.
	 */
	public void maximize(boolean max,boolean autoClick){
		if(board != null){
			board.setActiveCard(max?this:null);
			board.setClickLock(6);
			if(max){
				maximizeCard = clone(board, false);
				if(maximizeCard!=null) {
					maximizeCard.masterCard = this;					
					maximizeCard.setZ(100);
					if(type==KARTE)
						maximizeCard.setAlpha(0.2f);
					NativAnimation an = new NativAnimation(maximizeCard);
					JvPoint zielCenter = new JvPoint(startCenter);				
					Rectangle frame = board.getHandRect(board.iAmId);
					double scaleToHandify = 1;
					if(type == KARTE) {
						// Below phase 3 the scale stays at 1. Otherwise the card is fitted to the
						// hand height minus two margins, then times 1.5. For example, hand 300,
						// margin 10 and card 400 give 280/400*1.5 = 1.05.
						if(board.phase<3)scaleToHandify = 1;
						else scaleToHandify = (double)(frame.height - board.fieldRect.x*2)/getHeight()*1.5;
					}
					// The center is clamped so the scaled card stays at least a margin of
					// fieldRect.x away from each board edge.
					int border = (int)(getWidth()/2*scaleToHandify+board.fieldRect.x);
					int borderY = (int)(getHeight()/2*scaleToHandify+board.fieldRect.x);
					if(zielCenter.x < border){
						zielCenter.x = border;
					}else if(zielCenter.x>board.getWidth()-border){
						 zielCenter.x = board.getWidth()-border;
					}
					if(zielCenter.y<borderY){
						zielCenter.y = borderY;
					}else if(zielCenter.y>board.getHeight()-borderY){
						zielCenter.y = board.getHeight()-borderY;
					}
					if(!startCenter.equals(zielCenter)){
						if( (board.phase == 1 || board.phase == 13) && !board.schupfKartenViews[board.iAmId].isEmpty() && this==board.schupfKartenViews[board.iAmId].get(0)) {
							// The first card in the schupf row gets x equal to its current left
							// edge plus half its unscaled width.
							zielCenter.x = (int)(getCenter().x-getWidth()*getScaleX()/2+getWidth()/2);
						}
						an.setCenter(zielCenter);
						offCenter = new JvPoint(zielCenter.x-startCenter.x,zielCenter.y-startCenter.y);
					}
					an.setDuration(6);
					an.setRotateScale(scaleToHandify, scaleToHandify, 0);
					an.setType(NativAnimation.TYPE_MIXANIM);
					an.setCurve(NativAnimation.CURVE_EASE_IN_OUT);
					if(maximizeCard.getAlpha()<0.9f)
						an.setAlpha(1);
					maximizeCard.addAnimation(an);
					if(maximizeCard.overlays!=null && SchatzjaegerBoard.isSmallMode(board.phase)) {
						for(int i=0;i<4;i++) {
							if(maximizeCard.overlays[i]!=null) {
								NativAnimation an1 = new NativAnimation(maximizeCard.overlays[i]);
								an1.setRotateScale(maximizeCard.overlays[i].hScale, maximizeCard.overlays[i].hScale, 0);
								an1.setDuration(6);
								an1.setType(NativAnimation.TYPE_MIXANIM);
								an1.setCurve(NativAnimation.CURVE_EASE_IN_OUT);
								maximizeCard.overlays[i].addAnimation(an1);
							}
						}
					}
				}
			}else if(maximizeCard!=null){
				NativAnimation an = new NativAnimation(maximizeCard);
				an.setDuration(6);
				an.setRotateScale(startScale,startScale,startRotate);
				an.setCenter(startCenter);
				an.setType(NativAnimation.TYPE_MIXANIM);
				an.setCurve(NativAnimation.CURVE_EASE_IN_OUT);
				an.setProperty("removeOrgCard",this);
				if(type==KARTE)
					an.setAlpha(0.2f);				
				maximizeCard.addAnimation(an);
				// The returning copy ignores touches, and the link is cleared now, so a new touch
				// on the original starts a new enlargement.
				maximizeCard.setIgnoreEvent(true);
				if(maximizeCard.overlays!=null && SchatzjaegerBoard.isSmallMode(board.phase)) {
					for(int i=0;i<4;i++) {
						if(maximizeCard.overlays[i]!=null) {
							NativAnimation an1 = new NativAnimation(maximizeCard.overlays[i]);
							an1.setRotateScale(maximizeCard.overlays[i].vScale, maximizeCard.overlays[i].vScale, -90);
							an1.setDuration(6);
							an1.setType(NativAnimation.TYPE_MIXANIM);
							an1.setCurve(NativAnimation.CURVE_EASE_IN_OUT);
							maximizeCard.overlays[i].addAnimation(an1);
						}
					}
				}
				maximizeCard = null;
			}
		}
	}
	
	@Override
	public void motionEvent(GeneralMotionEvent ev){
		super.motionEvent(ev);
		if(board == null)return;
		// While the owning pointer is still down, events from any other pointer are ignored.
		// Otherwise this event's pointer takes ownership.
		if(activeId>=0 && ev.getTouches(activeId)!=null){
			if(activeId != ev.lastId)return;
		}else{
			activeId = ev.lastId;
		}
		if(ev.lastAction==GeneralMotionEvent.ACTION_DOWN){
			Tutor.setBackDoCheck();
			// Touching a copy whose original is the open item only closes it, and the rest of that
			// touch is ignored.
			if(masterCard!=null && masterCard==board.openable){
				ignoreEventUntilUp = true;
				board.closeOpenable();
			}else if(type!=SCHATZ || parentView!=null && parentView.parentView!=board.openable){
				board.closeOpenable();
				board.clickLock = 0;
			}
		}
		if(ignoreEventUntilUp){
			if(ev.lastAction==GeneralMotionEvent.ACTION_UP || ev.lastAction==GeneralMotionEvent.ACTION_CANCEL){
				ignoreEventUntilUp = false;
				activeId = -1;
			}
			return;
		}
		if(sourceCard!=null){
			// Another card waits for a target. A tap that it accepts clears the wait; a refused
			// tap leaves it waiting. Either way nothing else happens for this touch.
			if(ev.lastAction==GeneralMotionEvent.ACTION_DOWN && sourceCard.targetTapped(this)){
				sourceCard = null;
				ignoreEventUntilUp = true;
			}
			return;
		}
		if(board.phase==12){
			Vector<Card> lilaCards = board.lilaViews[board.iAmId];
			for(int i=0;i<lilaCards.size();i++){
				Card lila = lilaCards.get(i);
				if(lila==this){
					if(lila.highlighted && !lila.drawImageName.endsWith("red") && board.selCard>-1){
						Card sel = board.handKartenView.get(board.selCard);
						// A hand card fits a lila card when both have a positive def[0] or both
						// have a positive def[4].
						if(sel.def[0]>0 && lila.def[0]>0 || sel.def[4]>0 && lila.def[4]>0){
							sel.setLilaTarget(i);
							Nativ.d("Lila match on "+board.selCard);
							NativAnimation an = new NativAnimation(sel);
							an.setRotateScale(lila.getScaleX(), lila.getScaleY(), 0);
							an.setCenter(lila.getCenter());
							an.setDuration(6);
							an.setCurve(NativAnimation.CURVE_EASE_OUT);
							an.setType(NativAnimation.TYPE_MIXANIM);
							Nativ.startAnimation(an);
						}
					}
					ignoreEventUntilUp = true;
					return;
				}
			}
		}
		if(this==board.jaegerGoblin){
			if(board.selCard>-1 && board.possibleJaegerTarget[board.selCard]){
				// Sends the hunt for the selected goblin as a one-bit mask. The goblin's enlarged
				// copy moves onto the hunter and replaces the original in goblinViews.
				board.sendAction(0, 1<<board.selCard);
				Card goblinMax = board.goblinBg.goblinViews[board.selCard].maximizeCard;
				if(goblinMax!=null){
					NativAnimation an = new NativAnimation(goblinMax);
					an.setCenter(board.jaegerGoblin.getCenter());
					an.setDuration(12);
					an.setRotateScale(board.jaegerGoblin.getScaleX(), board.jaegerGoblin.getScaleY(), 0);
					an.setCurve(NativAnimation.CURVE_EASE_OUT);
					an.setType(NativAnimation.TYPE_MIXANIM);
					goblinMax.addAnimation(an);
					board.goblinBg.goblinViews[board.selCard].removeView(null);
					board.goblinBg.goblinViews[board.selCard] = goblinMax;
				}
			}
			ignoreEventUntilUp = true;
			return;
		}
		if(masterCard!=null){
			masterCard.motionEvent(ev);
			return;
		}
		boolean minimize = true;
		int oldTarget = target;
		switch(ev.lastAction){
		case GeneralMotionEvent.ACTION_DOWN:
			// Face-down action cards do not react to touch.
			if(type==KARTE && def==null){
				ignoreEventUntilUp = true;
				return;
			}
			Nativ.d("Click at phase "+board.phase+" dragable="+dragable+" lock="+(board.lock>0));
			if(board.clickLock>0){
				ignoreEventUntilUp = true;
				return;
			}
			// Selecting needs the board unlocked (phase 1 is exempt) and the player not done yet,
			// except in phase 11 when it is this player's turn.
			if((board.lock<=0 || board.phase==1) && (!board.done[board.iAmId] || board.phase==11 && board.currentPlayer==board.iAmId)){
				down = true;
				Vector cardViews;
				if(board.phase!=1 && board.phase!=13){
					if(board.phase==9){
						cardViews = board.playerViews[board.iAmId].cardViews;
					}else if(board.phase==11){
						cardViews = new Vector<Card>();
						// Empty goblin slots are filled with the dummy card so that the list index
						// matches the goblin slot number.
						for(int i=0;i<board.goblinBg.goblinViews.length;i++){
							if(board.goblinBg.goblinViews[i]!=null)cardViews.add(board.goblinBg.goblinViews[i]);
							else cardViews.add(board.dummyCard);
						}
					}else{
						cardViews = board.handKartenView;
					}
				}else{
					cardViews = board.schupfKartenViews[board.iAmId];
				}
				if(cardViews!=null){
					for(int i=0;i<cardViews.size();i++){
						if(cardViews.get(i)==this){
							// Tapping the card that is already selected clears the selection, lays
							// out the hand again and ends the touch.
							if(board.selCard==i){
								board.setSelCard(-1);
								setLilaTarget(-1);
								board.layoutHand(board.iAmId);
								if(type==KARTE && def[7]==3 && def[6]==1){
									board.auslagen[0].layout();
								}
								board.setClickLock(6);
								ignoreEventUntilUp = true;
								if(board.phase==11){
									board.goblinBg.goblinViews[i].maximize(false);
								}
								return;
							}
							// In phases 3 to 6 only cards with def[7]==3 can be selected. Any
							// selection also needs phase 1, 11 or 12, or an active action button.
							if((board.phase!=3 && board.phase!=4 && board.phase!=5 && board.phase!=6 || def[7]==3) && (board.phase==1 || board.phase==12 || board.phase==11 || board.actionButton.active)){
								boolean hadSelection = board.selCard>-1;
								board.setSelCard(i);
								if(hadSelection){
									if(board.phase==11){
										board.goblinBg.layout();
										break;
									}
									board.layoutHand(board.iAmId);
								}
							}
							break;
						}
					}
				}
			}
			// The card is enlarged even when no selection was made. The original is hidden and the
			// finger position is recorded for dragging.
			maximize(true, !board.cardDragable(this) || !down);
			if(type==KARTE){
				MenuMaster.playSoundFX("sound/card.mp3");
			}
			setVisibleState(false);
			dragX = ev.lastScreenX;
			dragY = ev.lastScreenY;
			startDrag = new JvPoint(dragX, dragY);
			return;
		case GeneralMotionEvent.ACTION_UP:{
			activeId = -1;
			float dist = startDrag==null?0:getDistance(startDrag.x, startDrag.y, ev.lastScreenX, ev.lastScreenY);
			// A release within 0.12 of the screen density from the press counts as a tap on a
			// draggable selected card. The copy settles at the bottom of the hand area, or in
			// phase 11 at its start height, and the card stays selected.
			if(down && board.cardDragable(this) && dist/Nativ.getDensity()<0.12 && board.selCard>-1){
				Rectangle frame = board.getHandRect(board.iAmId);
				double scaleToHandify;
				if(board.phase<3)scaleToHandify = 1;
				else scaleToHandify = (double)(frame.height - board.fieldRect.x*2)/getHeight()*1.5;
				NativAnimation an = new NativAnimation(maximizeCard);
				an.setRotateScale(scaleToHandify, scaleToHandify, 0);
				JvPoint zielCenter = startCenter;
				if((board.phase==1 || board.phase==13) && !board.schupfKartenViews[board.iAmId].isEmpty() && this==board.schupfKartenViews[board.iAmId].get(0)){
					zielCenter.x = (int)(getCenter().x-getWidth()*getScaleX()/2.0+getWidth()*scaleToHandify/2.0);
				}
				if(board.phase==11){
					an.setCenter(zielCenter.x, startCenter.y);
				}else{
					an.setCenter(zielCenter.x, (int)(frame.y+frame.height-getHeight()*scaleToHandify/2.0-board.fieldRect.x));
				}
				an.setDuration(8);
				an.setCurve(NativAnimation.CURVE_EASE_OUT);
				an.setType(NativAnimation.TYPE_MIXANIM);
				// Outside phase 11, the copy's finished animation removes the copy and shows the
				// original. A click lock of 8 ticks covers the 8 tick move.
				if(board.phase!=11){
					an.setProperty("removeOrgCard", this);
					an.setProperty("replaceMeWith", this);
					board.setClickLock(8);
				}
				maximizeCard.addAnimation(an);
				setZ(100);
				return;
			}
			if(target>-1){
				if(board.phase==9){
					board.sendAction(1, board.selCard);
					minimize = false;
					break;
				}
				Vector views;
				if(board.phase!=1 && board.phase!=13){
					if(board.phase==11){
						views = new Vector<Card>();
						for(int i=0;i<board.goblinBg.goblinViews.length;i++){
							if(board.goblinBg.goblinViews[i]!=null)views.add(board.goblinBg.goblinViews[i]);
							else views.add(board.dummyCard);
						}
					}else{
						views = board.handKartenView;
					}
				}else{
					views = board.schupfKartenViews[board.iAmId];
				}
				for(int i=0;i<views.size();i++){
					if(views.get(i)==this){
						if(board.phase==1){
							// During drafting, the action number is one more than the player's
							// draft status, and the argument is the card's position in the schupf
							// row.
							board.sendAction(board.draftStatus[board.iAmId]+1, i);
							minimize = false;
							break;
						}
						if(type==KARTE && def[7]==3 || board.phase==12){
							// Cards with def[6]==1 send nothing on release; for them, MOVE has
							// already enabled the action button with the slot plus 4.
							if(def[6]!=1){
								if(board.phase!=12){
									board.sendAction(1, i);
								}else{
									setLilaTarget(target);
								}
							}
							setCenter(maximizeCard.getCenter());
							setScale(maximizeCard.getScaleX());
							setVisibleState(true);
							maximizeCard.removeView(null);
							maximizeCard = null;
							target = -1;
							return;
						}
						if(board.phase==11){
							board.sendAction(1, 1<<i);
							down = false;
							return;
						}
						break;
					}
				}
			}
			break;
		}
		case GeneralMotionEvent.ACTION_MOVE:
			// The copy follows the finger from startCenter plus the finger's movement plus
			// offCenter. It stops following once it is snapped onto a target, because p is then
			// null.
			if(down && board.cardDragable(this) && board.selCard>=0){
				JvPoint p = new JvPoint(startCenter.x+ev.lastScreenX-dragX, startCenter.y+ev.lastScreenY-dragY);
				if(offCenter!=null){
					p.x+=offCenter.x;
					p.y+=offCenter.y;
				}
				int newTarget = -1;
				Rectangle rect = null;
				switch(board.phase){
				case 1:
				case 13:{
					Vector<Card> hand = board.handKartenView;
					JvPoint touch = new JvPoint(ev.lastScreenX, ev.lastScreenY);
					// In phases 1 and 13, a highlighted hand card becomes the target when the
					// finger is in the area left of and below the selection arrow's top-left
					// corner. The last such card in the hand wins.
					for(int i=hand.size()-1;i>=0;i--){
						Card c = hand.get(i);
						if(c.highlighted){
							AuswahlPfeil pfeil = board.auswahlPfeil;
							int right = (int)(pfeil.getCenter().x-pfeil.getWidth()/2*pfeil.getScaleX());
							int top = (int)(pfeil.getCenter().y-pfeil.getHeight()/2*pfeil.getScaleY());
							int height = board.getHeight()-top;
							rect = new Rectangle(0, top, right, height);
							if(rect.contains(touch)){
								rect = c.getFrameFor(board);
								newTarget = i;
								break;
							}
						}
					}
					break;
				}
				case 3:
				case 4:
				case 5:
				case 6:
					if(def[7]==3){
						Vector<Card> auslageViews = board.auslagen[0].auslageViews;
						JvPoint touch = new JvPoint(ev.lastScreenX, ev.lastScreenY);
						for(int i=auslageViews.size()-1;i>=0;i--){
							Card c = auslageViews.get(i);
							if(c.highlighted){
								rect = c.getFrameFor(board);
								if(rect.contains(touch)){
									newTarget = i;
									break;
								}
							}
						}
					}
					break;
				case 9:{
					Card auslageTarget = board.auslagen[0].target;
					if(auslageTarget!=null){
						rect = auslageTarget.getFrameFor(board);
						if(rect.contains(new JvPoint(ev.lastScreenX, ev.lastScreenY))){
							newTarget = 0;
							break;
						}
					}
				}
				//falls through to the lila check
				case 12:
					for(int i=0;i<board.lilaViews[board.iAmId].size();i++){
						Card lila = board.lilaViews[board.iAmId].get(i);
						// Lila cards use the same fit rule as a tap. A lila card another hand card
						// has already claimed cannot be a target.
						if(lila!=null && (lila.def[0]>0 && def[0]>0 || lila.def[4]>0 && def[4]>0) && lila.highlighted && !lila.drawImageName.endsWith("red")){
							rect = lila.getFrameFor(board);
							if(rect.contains(new JvPoint(ev.lastScreenX, ev.lastScreenY))){
								newTarget = i;
								for(int j=0;j<board.handKartenView.size();j++){
									Card handCard = board.handKartenView.get(j);
									if(handCard!=this && handCard.lilaTarget==i){
										newTarget = -1;
									}
								}
								break;
							}
						}
					}
					break;
				case 11:
					if(board.jaegerGoblin!=null){
						rect = board.jaegerGoblin.getFrameFor(board);
						if(rect.contains(new JvPoint(ev.lastScreenX, ev.lastScreenY))){
							for(int i=0;i<board.goblinBg.goblinViews.length;i++){
								if(board.goblinBg.goblinViews[i]==this){
									newTarget = i;
								}
							}
						}
					}
					break;
				}
				// The copy is animated only when the target changes and a frame was checked. It
				// snaps centered onto the target, scaled to the target's height, or grows back to
				// the large card scale when the target is lost.
				if(rect!=null && target!=newTarget){
					Nativ.d("New Target is "+newTarget);
					target = newTarget;
					NativAnimation an = new NativAnimation(maximizeCard);
					if(target==-1){
						double s = SchatzjaegerBoard.largeCardScale*1.5;
						an.setRotateScale(s, s, 0);
					}else{
						JvPoint targetCenter = new JvPoint(rect.x+rect.width/2, rect.y+rect.height/2);
						if((board.phase==3 || board.phase==4 || board.phase==5 || board.phase==6) && def[7]==3 && def[6]==1){
							// For def[7]==3 cards with def[6]==1 in phases 3 to 6, the snap point
							// is a fifth of the target's height lower.
							targetCenter.y += rect.height/5;
						}
						double s = (double)rect.height/maximizeCard.getHeight();
						an.setCenter(targetCenter);
						an.setRotateScale(s, s, 0);
						p = null;
					}
					an.setDuration(6);
					an.setCurve(NativAnimation.CURVE_EASE_OUT);
					an.setType(NativAnimation.TYPE_MIXANIM);
					Nativ.startAnimation(an);
					if(def[7]==3 && def[6]==1){
						if(target>-1){
							board.actionButton.setCanSend(true, target+4);
						}else{
							board.actionButton.setCanSend(false);
						}
					}
				}else if(target>-1){
					p = null;
				}
				if(maximizeCard!=null && p!=null){
					maximizeCard.setCenter(p);
					return;
				}
			}
			return;
		case GeneralMotionEvent.ACTION_CANCEL:
			break;
		default:
			return;
		}
		activeId = -1;
		Nativ.d("minimize: "+minimize);
		if(minimize){
			// Cards that cannot be dragged open as a detail view instead. A treasure inside the
			// open item first records that item as the parent openable.
			if(!board.cardDragable(this) && def!=null){
				if(type==SCHATZ && parentView.parentView==board.openable){
					board.parentOpenable = board.openable;
					board.openable = null;
				}
				board.open(this);
			}else{
				maximize(false);
			}
		}else{
			// After an action has been sent, the original takes the copy's place. In phase 9 it is
			// also moved onto the board view.
			if(oldTarget>-1){
				if(board.phase==1){
					setCenter(maximizeCard.getCenter());
					setScale(maximizeCard.getScaleX());
					setCenter(maximizeCard.getCenter());
					setScale(maximizeCard.getScaleX());
				}else if(board.phase==9){
					removeView(null);
					setCenter(maximizeCard.getCenter());
					setScale(maximizeCard.getScaleX());
					board.addView(this);
				}
			}
			maximizeCard.destroy();
			maximizeCard = null;
			setVisibleState(true);
		}
		target = -1;
		down = false;
		board.setSelCard(-1);
		offCenter = null;
	}
	
	@Override
	public void open(){}
	
	/**
	 * Sets a new face and loads its image. For goblins it also updates the overlays, creating or
	 * removing the upgrade overlay as def[4] requires and turning all of them by -90 when the
	 * goblin area is rotated.
	 */
	public void setDef(byte[]def){
		this.def = def;
		setImageName(getImageName(def, type));
		if(type == GOBLIN) {
			for(int i=0;i<4;i++) {
				switch(i) {
					case 0:
						overlays[i].set(GoblinOverlay.PFOTE, auslageGoblinValues!=null?auslageGoblinValues[0]:0);
						break;
					case 1:
						overlays[i].set(GoblinOverlay.GELD, auslageGoblinValues!=null?auslageGoblinValues[1]:1);
						break;
					case 2:
						switch(def[4]) {
							case 8:
							case 9:
							case 10:
							case 11:
							case 12:
								if(overlays[i]==null)
									overlays[i] = new GoblinOverlay(board,def[4],0);
								else
									overlays[i].set(def[4], 0);
								break;
							default:
								if(overlays[i]!=null) {
									overlays[i].destroy();
									overlays[i]=null;
								}
						}
						break;
					case 3:
						overlays[i].set(GoblinOverlay.GOBLIN, def[4]);
				}
				if(overlays[i]!=null) {
					if(overlays[i].parentView==null)
						addView(overlays[i]);
					if(board.goblinBg.getRotate()!=0) {
						overlays[i].setRotate(-90);
					}
					overlays[i].layout();
					overlays[i].setZ(i==3?5:10);
					overlays[i].repaint();
				}
			}
		}
		repaint();
	}
	
	double startScale,startRotate,startFlipScale,targetFlipScale;
	int flipDelay;
	/**
	 * Starts a flip toward def after delay ticks while the scale moves to targetScale. When the
	 * card already shows the matching side, the new def is applied now, because the flip will not
	 * cross 0.5. Asking for the flip already in progress only updates the scales.
	 */
	public void setFlipTo(byte[]def,int delay,double targetScale){
		startFlipScale = getScaleY();
		targetFlipScale = targetScale;
		if(flipTo == def)return;
		if(def!=null && flip>0.5 || def==null && flip <=0.5)setDef(def);
		
		flipTo = def;
		flipDelay = delay;
		if(!running.contains(this))running.add(this);
	}
	
	public void setHighlighted(boolean high){
		// In phase 1 with draft status 1, highlights are red.
		setHighlighted(high, board.phase == 1 && board.draftStatus[board.iAmId]==1);
	}
	
	public void setHighlighted(boolean high,boolean red){
		if(highlighted!=high){
			this.red = red;
			highlighted = high;
			// The tinted image is made the first time a card with this name and colour is
			// highlighted, and unloaded again when the last card using it is released, under the
			// name it was highlighted with.
			String grauName = high?img.getName()+"_highlight"+(red?"_red":""):drawImageName;
			Set<Card> cards = highlightedCards.get(grauName);
			// Highlighted cards are tinted red with 0xFF6060 and grey with 0xB0B0B0, based on the
			// current image.
			if(high){
				if(cards==null){
					cards = new HashSet<Card>();
					highlightedCards.put(grauName, cards);
				}
				if(cards.isEmpty()){					
					Nativ.getColorfilteredImage(img.getName(), grauName, red?0xFF6060:0xB0B0B0);
				}
				cards.add(this);
				drawImageName = grauName;
			}else{
				// Removing the highlight also cancels any pending target tap.
				sourceCard = null;
				if(cards!=null){
					cards.remove(this);
					if(cards.isEmpty())Nativ.unloadImage(grauName);
				}
				drawImageName = null;
			}	
			repaint();
		}
	}
	
	public void setImageName(String name){
		// A null name or the current name changes nothing, so an unmatched definition leaves the
		// old image in place.
		if(name!=null && !name.equals(this.imageName)){
			imageName = name;
			img = MenuMaster.getImageLocal(imageName, type==KARTE?largeScale:Factory.getResizeScale()*1.5);
			repaint();
		}
	}
	
	public void setLilaTarget(int t){
		// Lila targets are kept only in phase 12, and each change makes the board check whether
		// the lila choice can be sent. Other phases store -1.
		if(board.phase==12){
			lilaTarget = t;
			board.checkLilaSend();
		}else{
			lilaTarget = -1;
		}
	}
	
	public void setValue(String s) {
		value = s;
		repaint();
	}
	
	/**
	 * The shine effect is added as a child centered on the card and started with the score.
	 */
	public void shine(int score) {
		CardShine cs = new CardShine(this);
		cs.setCenter(getWidth()/2, getHeight()/2);
		addView(cs);
		cs.start(score);
	}
	
	/**
	 * Handles the tap on this card's target when the card wants a tap. It returns true when a card
	 * is selected and the tapped card is highlighted; the slot choice below returns false instead.
	 * Phase 1 sends draft actions only while the draft status is below 2, and phase 13 sends
	 * nothing.
	 */
	public boolean targetTapped(Card tapped){
		boolean back = false;
		if(board.selCard>=0 && tapped.highlighted){
			back = true;
			switch(board.phase){
			case 1:
			case 13:
				if(board.phase == 1 && board.draftStatus[board.iAmId]<2) {
					board.sendAction(board.draftStatus[board.iAmId]+1, board.selCard);
				}
				break;
			case 3:
			case 4:
			case 5:
			case 6:
				if(def[7]==3){
					// For def[6]==1, tapping a slot enables the action button with slot plus 4.
					// This card moves to the bottom of that slot in Auslage coordinates, scaled to
					// match the slot, and the tapped card moves up so its top meets the top of the
					// Auslage.
					if(def[6]==1){
						Vector<Card> soeldnerSlots = board.auslagen[0].auslageViews;
						for(int i=0;i<soeldnerSlots.size();i++) {
							if(soeldnerSlots.get(i)==tapped) {
								board.actionButton.setCanSend(true, i+4);
								Auslage auslage = board.auslagen[0];
								JvPoint start = auslage.getCardCenter(i);
								start.y = (int)(auslage.getHeight()-tapped.getHeight()*tapped.getScaleY()/2);
								NativAnimation anim = new NativAnimation(this);								
								anim.setCenter(auslage.translateInnerToOuter(start));
								anim.setRotateScale(auslage.getScaleY()*tapped.getScaleY(), auslage.getScaleY()*tapped.getScaleY(), 0);
								anim.setDuration(12);
								anim.setCurve(NativAnimation.CURVE_EASE_OUT);
								addAnimation(anim);
								start.y = (int)(tapped.getHeight()*tapped.getScaleY()/2);
								NativAnimation tappedAnim = new NativAnimation(tapped);								
								tappedAnim.setCenter(start);
								tappedAnim.setDuration(12);
								tappedAnim.setCurve(NativAnimation.CURVE_EASE_OUT);
								tapped.addAnimation(tappedAnim);
								return false;
							}
						}
					}else{						
						board.sendAction(1, board.selCard);
					}
					// Once the action is sent, the enlarged copy is dropped and the original is
					// shown again.
					if(maximizeCard!=null){
						maximizeCard.destroy();
						maximizeCard = null;
					}
					setVisibleState(true);
				}
				break;
			case 9:
				board.sendAction(1, board.selCard);
				break;
			}
		}
		return back;
	}

}
