/*
 * A tutorial board that only lets the player do what the current Tutor.step scripts. cardDragable
 * decides per phase and step which card may move, and checkShine uses it to make the first allowed
 * card shine and to place the tutor arrow. sendAction forwards only actions that match a whitelist
 * row. handleAnim holds back some animations by putting them first in dataBuffer, and rundo stalls
 * while certain steps wait for them. draftIndex scripts the draft picks, which sendDraft sends for
 * other players.
 */
package de.nornelin.game;

import de.nornelin.gen.IntVector;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.MenuMaster;
import de.nornelin.server.Data;
import de.nornelin.server.Vect;

public class SchatzjaegerTutorialBoard  extends SchatzjaegerBoard implements TutorialBoard{
	/**
	 * draftIndex[player][schupfRunde] is the card index to draft; sendDraft sets it to -1 once
	 * sent.
	 */
	int[][]draftIndex;
	int tutStep=-1;
	/**
	 * tutShow is the text shown when the tutShowIn countdown of rundo calls reaches zero; -1 means
	 * none.
	 */
	int tutShow=-1;
	int tutShowIn=-1;
	/**
	 * While true, rundo returns before the normal board processing.
	 */
	boolean tutLock=false;
	
	@Override
	public boolean cardDragable(Card v) {
		boolean locRes=true;
		int idx=-1;
		switch(phase){
		case 1://schupfen

			// Finds v among the draft views of player 0; idx stays -1 if v is not there.
			for(int i=0;i<schupfKartenViews[0].size();i++)
				if(schupfKartenViews[0].get(i)==v){
					idx=i;
					break;
				}
			// Steps 28 to 39 allow only the card at the scripted draft index; every other step
			// allows none.
			switch (Tutor.step) {
			case 28:
			case 29:
			
				if(idx!=draftIndex[0][schupfRunde])
					locRes=false;
				break;
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36://move card to next
				if(idx!=draftIndex[0][schupfRunde])locRes=false;
				break;
			case 37:
			case 38:
			case 39:
				if(idx!=draftIndex[0][schupfRunde])locRes=false;
				break;
				
			default:
				locRes=false;
				break;
			}
			
			break;
		case 3: //backpack
			locRes=false;
			for(int i=0;i<handKartenView.size();i++)
				if(handKartenView.get(i)==v){
					// Only the third hand card, index 2, may be dragged.
					locRes=(i==2);
					break;
				}
			break;
		case 5: //play card
			for(int i=0;i<handKartenView.size();i++){
				// idx is set only for a card whose def[7] is 3 and def[6] is 0, so any other card
				// is refused.
				if(v.def[7]==3 && v.def[6]==0 && handKartenView.get(i)==v){
					idx=i;
					break;
				}
			}
			locRes=(idx==2);
			break;
			
		case 6: 
			locRes=false;
			for(int i=0;i<handKartenView.size();i++)
				if(handKartenView.get(i)==v){
					locRes=(i==2);
					break;
				}
			break;
		case 9: 
			// Phase 9 falls back to the normal board rules.
			locRes=super.cardDragable(v);
			break;
		default:
			locRes=false;
			break;
		}
		
		return locRes;
	}
	public SchatzjaegerTutorialBoard(Rectangle computedBounds) {
		super(computedBounds);
	}
	@Override
	void checkShine() {
		JvPoint p;
		// At step 22 the arrow points at the first goblin, converted from the goblin area's inner
		// coordinates to outer ones.
		if(Tutor.step==22){
			p=goblinBg.goblinViews[0].getCenter();
			p=goblinBg.translateInnerToOuter(p);
			Tutor.setPfeilPos(p.x, p.y);
		}
		switch (phase) {
		case 1://draft
			for(int i=0;i<schupfKartenViews[0].size();i++){
				Card k=schupfKartenViews[0].get(i);
				if(cardDragable(k)){
					// cardShine is shared, so at most one card shines every 2000 ms.
					if(System.currentTimeMillis()-cardShine>2000){
						cardShine=System.currentTimeMillis();
						k.shine(0);
					}
					if(lock==0){
						// In these steps the arrow keeps its current position.
						if(Tutor.step<28||Tutor.step==30||Tutor.step==31){//before Card could be selected or explanation
						}
						else{
							p=null;
							// With no card selected the arrow sits up and to the left on the card;
							// once one is selected it moves above the last hand card.
							if(selCard==-1){
								p=k.getCenter();
								p.x=(int) (p.x-k.getWidth()*k.getScaleX()/4);
								p.y=(int) (p.y-k.getHeight()*k.getScaleY()/3);
							}else{
								if(!handKartenView.isEmpty()){
									p=handKartenView.get(handKartenView.size()-1).getCenter();
									p.y=(int) (p.y-k.getHeight()*k.getScaleY()/3);
								}
							}
							
							if(p!=null)
								Tutor.setPfeilPos(p.x, p.y);
							else
								Tutor.setPfeilPos(-1, -1);
						}
					}else{
						Tutor.setPfeilPos(-1, -1);
					}
					break;//just the first one
				}
			}

			break;
		default:
			if(playableAktionskarten>0){
				// Bit i of playableAktionskarten marks hand card i as playable; cards are checked
				// from the highest index down.
				for(int i=handKartenView.size()-1;i>=0;i--){
					if((playableAktionskarten&(1<<i))>0){
						Card k=handKartenView.get(i);
						if(cardDragable(k)){
							if(System.currentTimeMillis()-cardShine>2000){
								cardShine=System.currentTimeMillis();
								k.shine(0);
							}
							if(lock==0){
								if(Tutor.step!=23 && Tutor.step!=57&& Tutor.step!=60){
									Tutor.setPfeilPos(-1, -1);
								}
								else{
									p=null;
									if(selCard==-1){
										p=k.getCenter();
										p.y=(int) (p.y-k.getHeight()*k.getScaleY()/3);
									}else
										for(int j=0;j<auslagen[0].auslageViews.size();j++)//play to selected card from auslage
											if(auslagen[0].auslageViews.get(j).highlighted){
												k=auslagen[0].auslageViews.get(j);
												p=auslagen[0].translateInnerToOuter(k.getCenter());
												p.y=(int) (p.y-k.getHeight()*k.getScaleY()/3);
												break;
											}
									if(p!=null)
										Tutor.setPfeilPos(p.x, p.y);
								}
							}else{
								Tutor.setPfeilPos(-1, -1);
							}
							break;//just the first one
						}
					}
				}
			}
			break;
			
		}

		// In phase 4 this replaces any arrow set above: it points at the action button only while
		// the tutor text is hidden and the button is active.
		if(phase==4 ){
			if(Tutor.hidden && actionButton.active){
				p=actionButton.getCenter();
				Tutor.setPfeilPos(p.x, p.y);
			}
			else{
				Tutor.setPfeilPos(-1, -1);
			}
		}

	}
	@Override
	public void getBoard(Vect args) {
		super.getBoard(args);
		// On the first draft of a fresh round 1 with hidden tutor text, text 16 is scheduled to
		// show after 10 rundo calls.
		if(Tutor.step==-1 && Tutor.hidden && phase==1 && round==1 && schupfRunde==0){
			tutShow=16;
			tutShowIn=10;
		}
		
	}


	@Override
	public int getCurrentStep() {
		return Tutor.step;
	}
	
	/**
	 * overwrite for special Tutorial handling
	 */
	@Override
	public void handleAnim(int[] args) {
		// When cache is true the animation is queued instead of played now.
		boolean cache=false;
		switch (Tutor.step) {
		case 39:
		case 40:
		case 57:
		case 58:
		case 64:
		case 75:
		case 76:
			// During these steps, animations with these argument values are held back; all others
			// play normally.
			if(args[0]==5 && (args[4]==3075||args[4]==9219||args[4]==2051||args[3]==59)){//switch Bot
				cache=true;
			}			
			break;
		case 65://fool
			// Step 65 plays only animations whose args[3] is 43, 42 or 40; the others are held
			// back and text 65 shows again if hidden.
			if(args[0]==5 && (args[3]==43 || args[3]==42 || args[3]==40)){
			}else{
				if(Tutor.hidden)
					Tutor.showText(getTutorialBoard(), 65);
				cache=true;
			}
			break;
		case 66://fool
		case 67://fool
			cache=true;
			break;
		case 68:
			if(args[0]!=4)cache=true;
			break;
		default:
			break;
		}
		if(cache){
			// At step 39 the board moves to phase 3 before the animation is queued.
			if(Tutor.step==39)setPhase(3);
			Data d=makeData(703);
			d.v.addElement(args);
			dataBuffer.insertElementAt(d, 0);//processed first in rundo()
		}
		else
			super.handleAnim(args);
	}
	
	@Override
	public void initBoard() {
		tutStep=-1;
		tutShow=-1;
		tutShowIn=-1;
		tutLock=false;
		Tutor.step=-1;

		// Rows are players 0 to 2, columns draft rounds.
		draftIndex=new int[][]{{0,4,4,1,0,0,0,0,0},{3,4,1,1,1,1,1,0,0},{6,6,4,4,3,2,2,0,0}};
		// Tutorial state, including Tutor.step, is reset to -1 before the base initialisation
		// runs.
		super.initBoard();
	} 
	
	@Override
	public void rundo() {
		// Counts down once per call; at zero tutShow is shown once and cleared.
		if(tutShowIn>0){
			if(--tutShowIn==0 && tutShow>-1){
				int c=tutShow;
				tutShow=-1;
				Tutor.showText(this,c);
			}
		}
		if(tutLock)return;
		if(phase==6 && lock==0 && !dataBuffer.isEmpty()){
			Data data=dataBuffer.get(0);
			// In phase 6 at steps 60 to 63, a queued animation whose args[3] is not 58 stops
			// processing, so it stays first in the buffer; step 60 shows its text again if hidden.
			if(Tutor.step>=60 && Tutor.step<=63 && data.typ==703){
					int[] anim=(int[])data.v.elementAt(0);
					if(anim[3]!=58){
						if(Tutor.hidden && (Tutor.step==60))Tutor.showText(this, Tutor.step);
						return;
					}
			}
		}
		else if(phase==7 && lock==0 && !dataBuffer.isEmpty() && Tutor.step==68){
			Data data=dataBuffer.get(0);
			if(data.typ==703 && ((int[])data.v.elementAt(0))[0]==8){
				if(Tutor.hidden && (Tutor.step==68))Tutor.showText(this, Tutor.step);
				return;
			}
		}
		super.rundo();
	}
	
	//args:phase,msg,val,step
	@Override()
	public synchronized void sendAction(int action, int val) {
		// A row allows an action only when phase, action, value and step all match, e.g. at step
		// 32 in phase 1 only action 1 with value 4 passes.
		int[][]goodCommands=new int[][]{
				{1,1,0,28},{1,1,0,31},//draft first card
				{1,1,4,32},{1,1,4,33},{1,1,1,34},{1,1,0,35},{1,1,0,36},{1,1,0,37},{1,1,0,38},{1,1,0,39},//draft all other cards
				{3,1,2,23},
				{4,0,0,52},
				{4,0,0,55},
				{5,1,2,57},
				{6,1,2,60},
				{9,0,0,72},{9,1,1,72},
			}; 
		boolean sendOk=false;

		
		for(int o=0;o<goodCommands.length;o++)
			if(phase==goodCommands[o][0] && action==goodCommands[o][1] && val==goodCommands[o][2] && Tutor.step==goodCommands[o][3] ){
				sendOk=true;
				break;
			}
		
		if(sendOk)
			super.sendAction(action, val);
		else{
			// A refused action plays the error sound and lays out hand 0 again.
			MenuMaster.playSoundFX("sound/error.mp3");
			layoutHand(0);
		}
				
	}
	/**
	 * send action as an other player
	 * @param player - from player
	 */
	public synchronized void sendAction(int player, int action, int val) {
		Data data=makeData(700);
		// Packs action from bit 28, phase from bit 23 and val in the low bits, e.g. action 1,
		// phase 1, val 4 gives (1<<28)|(1<<23)|4.
		data.v.addElement(new Integer(action<<28 | phase<<23 | val));
		MenuMaster.server.dataToGame(player, 700, data);
	}
	public boolean sendDraft(int player){
		boolean locRes=true;
		// Returns false once the pick for this round was sent, since the entry is then -1.
		if(draftIndex[player][schupfRunde]>-1){
			sendAction(player,1,draftIndex[player][schupfRunde]);
			draftIndex[player][schupfRunde]=-1;
		}
		else{
			locRes=false;
		}
		return locRes;
	}
	@Override
	public void setCurrentStep(int step) {
		Tutor.step=step;
		
	}
	
	@Override
	public void setHandKarten(IntVector v) {
		super.setHandKarten(v);
		// At steps 28 or 29, when only one hand card is left, tutorial text 30 is shown.
		if((Tutor.step==28||Tutor.step==29) && handKarten.size()==1)
		Tutor.showText(this, 30);

	}
}
