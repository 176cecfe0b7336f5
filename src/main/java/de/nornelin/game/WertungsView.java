/*
 * Shows the end-of-game score table over the board: five column symbols, one row per player sorted
 * by rank, and two buttons. setScore hands in the table, and each draw lays out columns, rows and
 * font size from the image sizes. Either button slides the view off the board, after which it
 * removes itself.
 */
package de.nornelin.game;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.Image;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.PlainButton;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Server;

public class WertungsView extends ImageView implements ActionReceiver {
	
	/**
	 * Rows are player indices; draw reads the rank, counted from 1, at index 5 and prints every
	 * column before the last.
	 */
	int[][]score;
	
	SchatzjaegerBoard board;
	Image[]sym;
	Rectangle bounds;
	PlainButton[]buttons;
	
	public WertungsView(SchatzjaegerBoard ref) {
		super("wertung_bg.png");
		board=ref;
		sym=new Image[5];
		for (int i = 0; i < sym.length; i++) {
			sym[i]=MenuMaster.getImageLocal("wertung_"+i+".png");
		}
		int iw=img.getImgWidth();
		int ih=img.getImgHeight();
		
		// Fractions of the background image: a 1000 x 800 image gives x 120, y 112, width 759,
		// height 546.
		bounds=new Rectangle((int)(iw*0.12),(int)(ih*0.141),(int)(iw*0.759),(int)(ih*0.683));
		buttons=new PlainButton[2];
		buttons[0]=new PlainButton("menu/btn_plain.png",0, this);
		buttons[0].setText(MenuMaster.getText("BtnClose"));
		buttons[0].setScale(0.5);
		// Overwritten on every draw, which moves both buttons to 0.75 instead of 1.5 scaled widths
		// from the center.
		buttons[0].setCenter((int)(bounds.x+bounds.width/2-buttons[0].getWidth()*buttons[0].getScaleX()*1.5),
				(int)(bounds.y+bounds.height+buttons[0].getHeight()*buttons[0].getScaleY()));
		
		addView(buttons[0]);
		buttons[1]=new PlainButton("menu/btn_plain.png",1, this);
		buttons[1].setText(MenuMaster.getText("BtnMenu"));
		buttons[1].setScale(0.5);
		buttons[1].setCenter((int)(bounds.x+bounds.width/2+buttons[1].getWidth()*buttons[1].getScaleX()*1.5),
				(int)(bounds.y+bounds.height+buttons[1].getHeight()*buttons[1].getScaleY()));
		addView(buttons[1]);
	}
	
	public void setScore(int[][]score) {
		this.score=score;
		repaint();
	}
	
	public void languageChanged() {
		buttons[0].setText(MenuMaster.getText("BtnClose"));
		buttons[1].setText(MenuMaster.getText("BtnMenu"));
	}
	
	@Override
	public void action(int id) {
		// Slides the view's center half its scaled width past the board's right edge; the "remove"
		// property lets animationFinished detach it afterwards.
		NativAnimation a=new NativAnimation(this);
		a.setCenter((int)(board.getWidth()+getWidth()*getScaleX()/2), board.getHeight()/2);
		a.setDuration(15);
		a.setCurve(NativAnimation.CURVE_EASE_OUT);
		a.setProperty("remove", true);
		addAnimation(a);
		if (id==1) {
			// In local mode the menu button also deletes the "localGame" file.
			if (MenuMaster.server.modus==Server.MODUS_LOCAL&&Nativ.fileExists("localGame")) {
				Nativ.deleteFile("localGame");
			}
			MenuMaster.back();
		}
	}
	
	@Override
	public void addAnimation(NativAnimation a) {
		// Animations the board does not report as active are dropped.
		if (board.isActive(a)) {
			super.addAnimation(a);
		}
	}
	
	@Override
	public void animationFinished(NativAnimation animation) {
		super.animationFinished(animation);
		if (animation.getProperty("remove")!=null) {
			if (parentView!=null)
			removeView(null);
		}
	}
	
	@Override
	public void draw(Object g) {
		buttons[0].setCenter((int)(bounds.x+bounds.width/2-buttons[0].getWidth()*buttons[0].getScaleX()*0.75),
				(int)(bounds.y+bounds.height+buttons[0].getHeight()*buttons[0].getScaleY()));
		buttons[1].setCenter((int)(bounds.x+bounds.width/2+buttons[1].getWidth()*buttons[1].getScaleX()*0.75),
				(int)(bounds.y+bounds.height+buttons[1].getHeight()*buttons[1].getScaleY()));
		super.draw(g);
		
		// h gives six rows below the symbol row, and the font starts at 80% of h: height 546 with
		// 96-high symbols gives h 75 and font 60.
		int sw=sym[0].getImgWidth();
		int sh=sym[0].getImgHeight();
		int gap=sw/20;
		int[]sx=new int[5];;
		int h=(bounds.height-sh)/6;
		int fts=(int)(h*0.8);
		
		// Symbole über Spalten
		for (int i = 0; i < sym.length; i++) {
			if (i==0) {
				// Symbol 0 is flush right and symbols 1 to 4 run left to right before it: with sw
				// 100 and gap 5, sx[0]=R-100 and sx[1]=R-525.
				sx[i]=bounds.x+bounds.width-sw;
			} else {
				sx[i]=sx[0]-sym.length*gap-(sym.length-1)*sw+(i-1)*(sw+gap);
			}
			Nativ.drawImage(g, sym[i], sx[i], bounds.y);
		}
		if (score!=null) {
			// Player indices by ascending rank: ranks {2,1,3} give ord {1,0,2}.
			int[]ord=new int[board.anzSpieler];
			int p=0;
			for (int i = 1; i <= board.anzSpieler; i++) {
				for (int j = 0; j < board.anzSpieler; j++) {
					if (i==score[j][5]) {
						ord[p]=j;
						p++;
					}
				}
			}
			String[]text=new String[board.anzSpieler];
			for (int j = 0; j < board.anzSpieler; j++) {
				try {
					text[j]=score[ord[j]][5]+". "+board.spielerName[ord[j]];
					// Cut to 12 characters plus "...": "3. Maximilian" becomes "3. Maximilia...".
					if (text[j].length()>12) {
						text[j]=text[j].substring(0,12)+"...";
					}
				} catch (Exception e) {
					text[j]="";
					e.printStackTrace();
				}
			}
			
			boolean resize=true;
			// Lowers the font until every name fits between the avatar and column sx[1].
			while (resize) {
				resize=false;
				for (int j = 0; j < board.anzSpieler; j++) {
					if (Nativ.getStringWidth("AlegreyaSans-ExtraBold", fts, text[j])>sx[1]-bounds.x-h-gap) {
						fts--;
						resize=true;
					}
				}
			}
			
			int y=bounds.y+sh+h/2-fts/2;
			for (int i = 0; i < ord.length; i++) {
				Nativ.drawImage(g, board.playerViews[(ord[i])].avatarContainer.avatar, bounds.x, y, h-gap, h-gap);
				Nativ.drawImage(g, board.playerViews[(ord[i])].avatarContainer.ring, bounds.x, y, h-gap, h-gap);
				BaseBoard.drawBorderedString(g, "AlegreyaSans-ExtraBold", fts, text[i], bounds.x+h+gap, y, bounds.width, h, 1,  0x805c36, 0xffe0a7, 0);
				for (int j = 0; j < score[ord[i]].length-1; j++) {
					BaseBoard.drawBorderedString(g, "AlegreyaSans-ExtraBold", fts, ""+score[ord[i]][j], sx[j]-gap, y, sw+gap*2, h, 1,  0x805c36, 0xffe0a7);
				}
				y+=h;
			}
		}
	}
	
}
