/*
 * Settings page with four two-state sliders for effects, sound, animation and help, a DE/EN button
 * pair and a back button. All of them report to action() through codes: 0 is back, 1 to 4 are the
 * sliders, 5 and 6 are the languages. start() copies SJConfig into the controls, action() writes
 * each change back into SJConfig, and stop() saves the config. layout() fits the content box above
 * the back button and stacks the controls in five rows, while a separate view draws the localized
 * row labels on the left.
 */
package de.nornelin.menu;

import de.nornelin.game.BaseBoard;
import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.MultiSound;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.nativ.Nativ;

public class OptionsPage extends SchatzjaegerBackgroundView implements ActionReceiver {
	/**
	 * Toggle whose "on" image is an overlay faded by rundo(): alpha moves 0.15 per call toward 1
	 * when on and toward 0 when off, so a full fade takes 7 calls (7 × 0.15 = 1.05, clamped to 1).
	 * setOn only flips the flag and repaints; the fade follows on later ticks.
	 */
	class LangButton extends ImageButton {

		ImageView imgOn;
		TextView text;
		boolean on=false;
		
		public LangButton(String string, int act, ActionReceiver rec) {
			super("menu/btn_aus.png", act, rec);
			imgOn = new ImageView("menu/btn_an.png");
			// Overlay and label ignore events so touches reach the button itself.
			imgOn.setIgnoreEvent(true);
			imgOn.setAlpha(0);
			imgOn.setCenter(getWidth()/2, getHeight()/2);
			addView(imgOn);
			text= new TextView(string, getWidth(), getHeight());
			text.setIgnoreEvent(true);
			text.setCenter(getWidth()/2, getHeight()/2);
			addView(text);
		}

		@Override
		public void draw(Object g) {
			super.draw(g);
		}

		public boolean isOn() {
			return on;
		}

		public void layout() {
			super.layout();
			text.setFrame(0, 0, getWidth(), getHeight());
			text.setCenter(getWidth()/2, getHeight()/2);
		}

		public void rundo() {
			if(on && imgOn.getAlpha()<1) {
				imgOn.setAlpha(Math.min(1f, (float)imgOn.getAlpha()+0.15f));
			} else if(!on && imgOn.getAlpha()>0) {
				imgOn.setAlpha(Math.max(0f, (float)imgOn.getAlpha()-0.15f));
			}
		}

		public void setOn(boolean b) {
			if(on!=b) {
				on=b;
				repaint();
			}
		}
		
	}
	/**
	 * Two-position switch: a draggable SliderButton snaps to xPos[0] (off) or xPos[1] (on), a fill
	 * bar is stretched up to the button, and check() redraws the On/Off label only when it
	 * changes.
	 */
	class Slider extends ImageView {

		Image bg, fill;
		int fillOff; 
		int [] xPos=new int[2];
		int deltaPos;
		int offX;
		int offY;


		class SliderButton extends ImageView {
			int pos=0;
			int dragX;
			NativAnimation curAnim;
			boolean drag=false;
			Slider slider;
			public SliderButton(Slider s) {
				super("menu/slider_btn.png");
				slider=s;
			}

			/**
			 * Remembers the running animation so calcPos can use its target instead of the current
			 * position.
			 */
			@Override
			public void addAnimation(NativAnimation na) {
				if(curAnim!=null && curAnim.getCenter().x==na.getCenter().x) return; // ignore second animation to same pos
				super.addAnimation(na);
				curAnim=na;
			}

			@Override
			public void animationFinished(NativAnimation na) {
				curAnim=null;
				slider.repaint();
			}
			
			/**
			 * Returns the first stop whose x plus half the stop spacing exceeds x, using the
			 * animation target while one runs. Example: xPos {30,130}, deltaPos 100, mid 50: x 79
			 * gives 0 and x 80 gives 1. An x at or past the last stop plus mid falls through to 0.
			 */
			public int calcPos() {				
				int x=curAnim!=null ? curAnim.getCenter().x : getCenter().x;
				int mid=deltaPos/2;
				for(int i=0;i<xPos.length;i++) {
					if(x< (xPos[i]+mid)) {
						return i;
					}
				}
				return 0;
			}

			public int getPos() {
				return pos;
			}

			public void motionEvent(GeneralMotionEvent mev) {
				int tx = (int) (mev.lastX*getScaleX());					
				switch(mev.lastAction) {
				case GeneralMotionEvent.ACTION_DOWN:
					drag = true;
					dragX=tx;
					break;
				case GeneralMotionEvent.ACTION_UP:
					// released: take the nearest position and report it, then snap like a cancel
					pos =calcPos();
					if(slider.rec!=null)
						slider.rec.action(slider.action);
				// UP falls through to this case; a plain CANCEL snaps back to the stored pos, so a
				// cancelled drag returns to the last reported stop without calling the receiver.
				case GeneralMotionEvent.ACTION_CANCEL:
					drag=false; // disable drag
					NativAnimation na=new NativAnimation(this);
					na.setCenter(xPos[pos], getCenter().y);
					na.setDuration(4);
					na.setCurve(NativAnimation.CURVE_EASE_IN_OUT);
					na.setType(NativAnimation.TYPE_MIXANIM);
					addAnimation(na);
					break;
				case GeneralMotionEvent.ACTION_MOVE:
					// The button follows the finger by the change since the last event; at either
					// end it is clamped and dragX is kept, so the overshoot still counts on the
					// next move.
					int nx = getCenter().x + tx-dragX;
					System.err.println(mev.lastX);
					if(nx<xPos[0]) {
						setCenter(xPos[0], getCenter().y);
					} else if(nx>xPos[xPos.length-1]) {
						setCenter(xPos[xPos.length-1], getCenter().y);
					} else {
						setCenter(nx, getCenter().y);
						dragX=tx;
					}
					slider.repaint();
					break;
				}
				// The label is rechecked after every event, so it flips between On and Off during
				// a drag, before release.
				slider.check();
			}

			public void setPos(int p) {
				pos=p;
				setCenter(xPos[p], getCenter().y);
				slider.repaint();
			}
			
		}
		ActionReceiver rec;
		int action;
		SliderButton but;
		private String text="";
		
		public Slider(ActionReceiver rec, int action) {
			super("menu/regler_2.png");
			this.rec=rec;
			this.action=action;
			// Padding around the track image, offX on both sides and offY on top, scaled by the
			// resize factor; a factor of 1 gives 34 and 18 px.
			offX = (int) (34*Factory.getResizeScale());
			offY = (int) (18*Factory.getResizeScale());
			size.setSize(img.getImgWidth()+2*offX, img.getImgHeight()+offY);
			setFrame(0, 0, size.width, size.height);
			bg=MenuMaster.getImageLocal("menu/regler_2_bg.png");
			fill=MenuMaster.getImageLocal("menu/regler_2_fill.png");
			but = new SliderButton(this);
			
			addView(but);
		}

		private void check() {
			final String tostring = MenuMaster.getText(but.calcPos()==0? "Off" : "On");
			if(!tostring.equals(text)) {
				text=tostring;
				repaint();
			}
		}

		@Override
		public void draw(Object g) {
			// Draws the background, then the fill image (but only when the button is right of
			// offX) with a 2-pixel column from its right edge stretched to the button centre, then
			// the track image and the label.
			int bPos=but.getCenter().x;
			Nativ.drawImage(g, bg, offX+fillOff, offY+fillOff,(int) (bg.getImgWidth()*1.02), (int) (bg.getImgHeight()*1.02));
			if(offX<bPos) {
				Nativ.drawImage(g, fill, offX+fillOff, offY+fillOff);
				Nativ.drawImage(g, fill, fill.getImgWidth()-3, 0, 2, fill.getImgHeight(), offX+fillOff + fill.getImgWidth()-1, offY+fillOff, bPos-offX-fill.getImgWidth()-fillOff, fill.getImgHeight());
			}
			Nativ.drawImage(g, img, offX, offY);
			Nativ.setColor(g, 0xFFFFFF);
			BaseBoard.drawBorderedString(g, "AlegreyaSans-ExtraBold", (int) (0.3*getHeight()), text, (int)(0.4*getWidth()), (int)(0.62*getHeight()), (int)(getWidth()*0.2), (int)(getHeight()*0.35), 1, 0, 0xFFFFFF);
		}

		public int getPos() {
			return but.getPos();
		}

		@Override
		public void layout() {
			// Stops keep the scaled button inside the slider: xPos[0] is half the button width,
			// and xPos[1] lies deltaPos (slider width minus button width) further, half a button
			// from the right edge.
			xPos[0]=(int) (but.getWidth()/2*but.getScaleX());
			fillOff = (int) (20*Factory.getResizeScale());
			deltaPos=(int) (getWidth()-(but.getWidth())*but.getScaleX());
			for(int i=1; i<xPos.length;i++) {
				xPos[i]=xPos[0]+deltaPos*i;
			}
			// The button scale makes it 2*offY taller than its image; a height of 40 with offY 18
			// gives 76/40 = 1.9.
			but.setScale((but.getHeight()+2*offY)/(double)but.getHeight());
			but.setCenter(xPos[but.getPos()], (int) (but.getHeight()*0.6));
			super.layout();
		}

		@Override
		public void motionEvent(GeneralMotionEvent mev) {
			// A touch on the slider outside the button only re-lays out and repaints; it does not
			// move the button.
			layout();
			repaint();
		}

		public void setPos(int p) {
			but.setPos(p);
			check();
		}
		
	}
	
	class TextView extends JavaView {

		String text;

		public TextView(String text, int w, int h) {
			super(new Rectangle(w,h));
			this.text=text;
		}
		
		@Override
		public void draw(Object g) {
			Nativ.setColor(g, 0xFFFFFF);
			BaseBoard.drawBorderedString(g, "AlegreyaSans-ExtraBold", (int) (0.7*getHeight()), text, 0, 					(int) (0.11*getHeight()), getWidth(), (int)(getHeight()*0.35), 1, 0, 0xFFFFFF);
			super.draw(g);
		}
		
	}
	
	static int[] pos=null;

	Rectangle inRect=new Rectangle();
	ImageView optBg = new ImageView("Contentbox.png");
	PlainButton zurueck;
	Slider[] slider;
	LangButton[] langButton;
	JavaView textView;
	/**
	 * Label keys for the five rows; setLanguage replaces them with localized text, and the fifth
	 * row has no slider and labels the language buttons.
	 */
	String[] texte = new String[]{"Effects", "Sound", "Animation", "Help", "Language"};
	
	public OptionsPage(String name, int id) {
		super(name, id);
		optBg.setZ(5);
		addView(optBg);
		zurueck = new PlainButton("menu/btn_plain.png", 0, this);
		zurueck.setZ(7);
		addView(zurueck);
		slider = new Slider[4];
		for(int i=0; i<slider.length; i++) {
			// Slider i reports action 1+i, matching cases 1 to 4 in action().
			slider[i]=new Slider(this,1+i);
			slider[i].setZ(7);
			addView(slider[i]);
		}
		langButton = new LangButton[2];
		for(int i=0; i<langButton.length; i++) {
			langButton[i]=new LangButton(""+(i==0?"DE":"EN"), 5+i, this);
			langButton[i].setZ(7);
			addView(langButton[i]);
		}
		textView=new JavaView() {
			public void draw(Object g) {
				super.draw(g);
				// Rows start at the top of the first scaled slider and are spaced by the distance
				// between the first two slider centres, so the labels follow layout(); the text
				// height is half a scaled slider.
				int y = (int) (slider[0].getCenter().y-slider[0].getHeight()/2*slider[0].getScaleY());
				int delta = slider[1].getCenter().y-slider[0].getCenter().y;
				int size = (int) (slider[0].getHeight()/2*slider[0].getScaleY());
				for( int n=0; n<texte.length; n++) {
					BaseBoard.drawBorderedString(g, "AlegreyaSans-ExtraBold", size, texte[n], 0, 
							y+n*delta, (int)(0.46*getWidth()), delta, 
							1, 0, 0xFFFFFF, 2);
				}
			}
		};
		textView.setZ(6);
		addView(textView);
	}

	@Override
	public void action(int act) {
		SJConfig conf = SJConfig.get();
		// Every action except back plays the click sound.
		if(act!=0)
			MenuMaster.playSoundFX("sound/button.mp3");
		switch(act) {
		case 0:
			MenuMaster.back();
			break;
		case 1:
			conf.effects=(slider[0].getPos()>0);
			break;
		case 2:
			conf.sound=(slider[1].getPos()>0);
			// Sound also sets the global sound flag and the MultiSound mute, so the change reaches
			// playback and not only the stored config.
			MenuMaster.soundFlag=conf.sound;
			MultiSound.mute=!conf.sound;
			break;
		case 3:
			conf.animation=(slider[2].getPos()>0);
			break;
		case 4:
			conf.help=(slider[3].getPos()>0);
			break;
		case 5: //DE + EN Button
			langButton[0].setOn(true);
			// The tapped language's button is on, the other one off.
			langButton[1].setOn(!langButton[0].isOn());
			MenuMaster.setLanguage("de");
			// The config stores MenuMaster.language as read back after setLanguage, not the
			// literal that was passed in.
			conf.language=MenuMaster.language;
			break;
		case 6:
			langButton[1].setOn(true);
			langButton[0].setOn(!langButton[1].isOn());
			MenuMaster.setLanguage("en");
			conf.language=MenuMaster.language;
			break;
		}
	}

	public void layout() {
		super.layout();
		zurueck.setScale(0.5);
		zurueck.setCenter(getWidth()/2, (int) (getHeight()-zurueck.getHeight()*0.3));
		

		// Scale that fits the content box into the height above 30% of the back button.
		double bgdelta = ((getHeight()-zurueck.getHeight()*0.3)/(double)optBg.getHeight());
		textView.setFrame(0, 0, getWidth(), getHeight());
		textView.setCenter(getWidth()/2, getHeight()/2);
		
		optBg.setScale(bgdelta);
		optBg.setCenter(getWidth()/2, (int) ((getHeight()-zurueck.getHeight()*0.7)/2));
		int x =  (int) (optBg.getWidth()*bgdelta), y = (int) (optBg.getHeight()*bgdelta);
		int offx = (getWidth()-x)/2, offy = (int) (getHeight()-zurueck.getHeight()*0.7-y)/2;
		// The inner area spans 14% to 84% of the box across and 16% to 84% down.
		inRect.setBounds((int)(offx+x*0.14),(int) (offy+y*0.16), (int) (x*0.7),(int) (y*0.68));
		
		// Each of five rows gets one fifth of the inner height; an inner height of 500 with a
		// slider height of 80 gives d = 100/80 = 1.25.
		double d = inRect.height/5.0/(double)slider[0].getHeight();
		for(int i=0; i<slider.length; i++) {
			slider[i].setScale(d);
			// Sliders sit in the right half of the inner area with their left edge at its centre;
			// the offset within the area is stretched by 1.1 to spread the rows.
			slider[i].setCenter((int) (inRect.x+inRect.width/2+slider[i].getWidth()/2*d), (int) (inRect.y+((inRect.height/5*i)+slider[i].getHeight()/2*slider[i].getScaleY())*1.1)-0);				
		}
		Slider b = slider[slider.length-1];
		for(int i=0; i<langButton.length; i++) {
			langButton[i].setScale(d);
			// Language buttons go one scaled slider height below the last slider, left and right
			// of its centre, so their outer edges line up with the slider's edges.
			langButton[i].setCenter((int) (b.getCenter().x+(i==0?-1:1)*((b.getWidth())-langButton[i].getWidth())/2*d), (int) (b.getCenter().y+(b.getHeight())*d)) ;
		}
		repaint();
	}


	@Override
	public void rundo() {
		super.rundo();
		if(langButton!=null)
			for(LangButton b : langButton) {
				b.rundo();
			}
	}

	@Override
	public void setLanguage(String lang) {
		super.setLanguage(lang);
		zurueck.setText(MenuMaster.getText("BtnZurueck"));
		// Sliders are only rechecked once they exist.
		if(slider!=null)
			for(Slider s : slider)
				s.check();
		
		String[] tt = new String[]{"Effects", "Sound", "Animation", "Help", "Language"};
		for(int i=0; i<tt.length; i++)
			texte[i]=MenuMaster.getText(tt[i]);
		textView.repaint();
	}

	@Override
	public void start(int lastPage) {
		super.start(lastPage);
		SJConfig conf = SJConfig.get();
		String lang = conf.language;
		// "notSet" falls back to the current menu language; any value other than "de" turns EN on.
		if(lang.equals("notSet"))
				lang=MenuMaster.language;
		
		slider[0].setPos(conf.effects?1:0);
		slider[1].setPos(conf.sound?1:0);
		slider[2].setPos(conf.animation?1:0);
		slider[3].setPos(conf.help?1:0);
		langButton[0].setOn(lang.equals("de"));
		langButton[1].setOn(!langButton[0].isOn());
	}

	@Override
	public void stop() {
		super.stop();
		// Config speichern
		MenuData.writeConfig();
	}
	
}
