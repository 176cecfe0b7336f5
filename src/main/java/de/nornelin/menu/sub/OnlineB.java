/*
 * Shows the signed-in user's running online games as a scrollable list of rows, each of which
 * starts its game when tapped. setElementList receives one page of server elements at a time and
 * sorts them into running games and search requests. It then rebuilds the ListView from whichever
 * list matches mode, and asks for the next page while pages come back full. ListView owns the rows
 * and handles dragging and fling scrolling, which rundo advances frame by frame. ListItem draws
 * four title/value lines beside a BtnGame, which paints a cropped background image under its
 * button graphic.
 */
package de.nornelin.menu.sub;

import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.Dimension;
import de.nornelin.gen.GeneralMotionEvent;
import de.nornelin.gen.Image;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.JvPoint;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.menu.Factory;
import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuData;
import de.nornelin.menu.MenuMaster;
import de.nornelin.menu.OnlinePage;
import de.nornelin.menu.PlainButton;
import de.nornelin.menu.SJConfig;
import de.nornelin.menu.SchatzjaegerMUser;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.AsyncGame;
import de.nornelin.server.elements.BSWElement;
import de.nornelin.server.elements.RunningGameElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class OnlineB extends Submenu implements ActionReceiver {
	BSWElement.Type mode=BSWElement.Type.RUNNING_GAME;
	/**
	 * Row labels drawn by every ListItem; draw pairs each index with the same index of its
	 * contents array.
	 */
	String []titles = {"Spieler:", "Runde:" , "Phase:", "Am Zug:"};
	public List<BSWElement> runningGames = new ArrayList<>();
	public List<BSWElement> searchRequests = new ArrayList<>();
	PlainButton zurueck;
	JavaView listContainer;
	ListView list;
	long nextReload;
	public OnlineB(int subpage) {
		super(subpage);
		zurueck = new PlainButton("menu/btn_plain.png",0,this);
		addView(zurueck);
		listContainer = new JavaView(new Rectangle(10,10));
		addView(listContainer);
		list = new ListView();
		listContainer.addView(list);
		layout();
	}

	@Override
	public void action(int param) {
		// Only the low 10 bits carry the button index; the back button was created with index 0.
		switch(param&1023) {
		case 0: // Zurueck
			((OnlinePage)MenuMaster.backGrounds[4]).setSubmenu(0);
			break;
		}
	}

	@Override
	public JvPoint getPos() {
		Dimension d=MenuMaster.getScreenSize();
		return new JvPoint(d.width/2,d.height/2);
	}

	@Override
	public void languageChanged() {
		zurueck.setText(MenuMaster.getText("BtnZurueck"));
		super.languageChanged();
	}

	@Override
	public void layout() {
		super.layout();
		// The list area sits 0.7% of the height from the top with 3% side margins and takes 64.2%
		// of the height; clipping hides rows scrolled outside it.
		int th=(int)(getHeight()*0.007);
		int lm = (int)(getWidth()*0.03);
		int lw=getWidth()-lm*2;
		int lh=(int)(getHeight()*0.642);
		listContainer.setBounds(0, 0, lw, lh);
		listContainer.setFrame(lm, th, lw, lh);
		list.layout();
		listContainer.setClipToBounds(true);
		
		if(MenuMaster.backGrounds!=null) {
			MenuMaster.getScreenSize();
			getPos();
			
			zurueck.setCenter(getWidth()/2, (int)(getHeight()*0.82));
		}
	}

	@Override
	public void rundo() {
		list.rundo();
		super.rundo();
	}
	/**
	 * Offset 0 starts a fresh load and clears both lists, while later pages append to them. The
	 * shown list is rebuilt from the whole accumulated list after every page. Example: with limit
	 * 20, a full page of 20 at offset 0 requests offset 20, and a page of 7 there ends the chain.
	 */
	public void setElementList(List<BSWElement> elements, int offset, int limit) {
		if(offset==0) {
			runningGames.clear();
			searchRequests.clear();
		}
		for(int i=0;i<elements.size();i++) {
			BSWElement e=elements.get(i);
			// Elements of any type other than these two are logged and dropped.
			Nativ.d("Element "+i+" is of Type."+e.getType());
			switch(e.getType()) {
			case RUNNING_GAME:
				runningGames.add(e);
				break;
			case SEARCH_REQUEST:
				searchRequests.add(e);
				break;
			}
		}
		switch(mode) {
		case RUNNING_GAME:
			list.setList(runningGames);
			break;
		case SEARCH_REQUEST:
			list.setList(searchRequests);
			break;
		}
		// a full page means more games may follow
		if(elements.size()==limit) {
			MenuMaster.bswWeb.getActiveGames(offset+limit, limit);
		}

		// Each delivered page pushes the reload time 5 seconds ahead, as start does.
		nextReload=System.currentTimeMillis()+5000;
		repaint();
		
	}
	public void setMode(BSWElement.Type mode) {
		// Only stores the mode; the visible list follows it on the next setElementList call.
		if(this.mode==mode)
			return;
		this.mode=mode;
		
	}
	@Override
	public void start(int param) {
		super.start(param);
		nextReload=System.currentTimeMillis()+5000;
	}

	@Override
	public void stop() {
		// Leaving this screen marks the first local game slot active and persists the config.
		SJConfig.get().localGameState[0]=AvatarSelecter.STATE_ACTIVE;
		MenuData.writeConfig();
		super.stop();
	}

	class ListView extends JavaView {
		String filter;
		int dragY;
		int dragDelta;
		long lastDrag;
		int moveDelta;
		Vector<ListItem> items = new Vector<ListItem>();
		public ListView() {
			super(new Rectangle(10,10));
		}

		/**
		 * The height is rows times the first row's height plus a sixth of a row. Example: 3 rows
		 * of 100 gives 316, or 10 when empty. Centering at half the height puts the top edge at 0,
		 * which means scrolled to the top.
		 */
		@Override
		public void layout() {
			JavaView p=parentView;
			if(p!=null) {
				int itemHeight=10;					
				if(!items.isEmpty()) {
					items.get(0).layout();
					itemHeight=items.get(0).getHeight();
				}
				int cy = this.getCenter().y;
				setFrame(0, 0, p.getWidth(), items.size()>0 ? items.size()*itemHeight+itemHeight/6 : 10);			
				setCenter(getWidth()/2, getHeight()/2);
			}
			
			super.layout();
		}

		@Override
		public void motionEvent(GeneralMotionEvent event) {
			JavaView p=parentView;
			// Drag scrolling is active only when the list is at least as tall as its container.
			if(getHeight()>=p.getHeight()) {
				switch(event.lastAction) {
				case GeneralMotionEvent.ACTION_DOWN: // TOUCH DOWN
					dragY=event.lastScreenY;
					lastDrag=0;
					moveDelta=0;
					break;
				case GeneralMotionEvent.ACTION_UP: //TOUCH UP
				case GeneralMotionEvent.ACTION_CANCEL:
					// A release within 100 ms of the last move turns the last step into a fling
					// ten times as large, which rundo then consumes.
					if(dragDelta!=0) {
						if(System.currentTimeMillis()-lastDrag<100)
							moveDelta=dragDelta*10;
					}
					dragDelta=0;
					break;
				case GeneralMotionEvent.ACTION_MOVE: //TOUCH MOVE		
					// A positive delta means the finger moved up, so the list moves up. The center
					// is clamped between bottom-aligned (container height minus half the list) and
					// top-aligned (half the list).
					dragDelta=dragY-event.lastScreenY;
					dragY=event.lastScreenY;
					
					int ny=getCenter().y-dragDelta;
					if(ny<p.getHeight()-getHeight()/2)
						ny=p.getHeight()-getHeight()/2;
					else if(ny>getHeight()/2)
						ny=getHeight()/2;
					
					setCenter(getCenter().x, ny);
					
					lastDrag=System.currentTimeMillis();
				}
			}
		}
		/**
		 * Each frame moves the list by a tenth of moveDelta and then keeps 90% of it. Example:
		 * moveDelta 150 steps 15, then 135 steps 13, and so on. It stops once the step truncates
		 * to 0 (moveDelta below 10) or the list reaches either edge.
		 */
		public void rundo() {
			JavaView p=parentView;
			if(p!=null ) {
				if(moveDelta!=0) {
					int n = (int)(moveDelta*0.1);
					if(n==0)
						moveDelta=0;
					else {
						moveDelta*=0.9;
						int ny=getCenter().y-n;
						if(ny<p.getHeight()-getHeight()/2) {
							ny=p.getHeight()-getHeight()/2;
							moveDelta=0;
						}
						else if(ny>getHeight()/2) {
							ny=getHeight()/2;
							moveDelta=0;
						}
						setCenter(getCenter().x, ny);
					}
				}
			}
		}
		void setFilter(String filter) {
			// Only a null or blank filter shows rows. Shown rows get full height and are stacked
			// itemH apart, starting at itemH with itemH equal to the container height / 5.5. Any
			// other filter shrinks every row's Y scale to 0.0001 at half a step above the next
			// slot. Changes run as 6-duration mixed animations.
			this.filter = filter!=null?filter.trim().toLowerCase():null;
			int itemH=(int)(parentView.getHeight()/5.5);
			int itemY=itemH;
			for(int i=0;i<items.size();i++) {
				ListItem item = items.get(i);
				boolean show = this.filter==null || this.filter.isEmpty();
				if(show) {
					NativAnimation anim = null;
					if(item.getScaleY()<item.getScaleX()) {
						anim=new NativAnimation(item);
						anim.setRotateScale(item.getScaleX(),item.getScaleX(),0);
					}
					if(item.getCenter().y!=itemY) {
						if(anim==null)
							anim=new NativAnimation(item);
						anim.setCenter(getWidth()/2, itemY);
					}
					if(anim!=null) {
						anim.setType(NativAnimation.TYPE_MIXANIM);
						anim.setDuration(6);
						item.addAnimation(anim);
					}
					itemY+=itemH;
				}
				else {
					NativAnimation anim=null;
					double s=0.0001;
					if(item.getScaleY()>0.1) {
						anim=new NativAnimation(item);
						anim.setRotateScale(item.getScaleX(),s,0);
					}
					if(item.getCenter().y!=itemY-itemH/2) {
						if(anim==null)
							anim=new NativAnimation(item);
						anim.setCenter(getWidth()/2, itemY-itemH/2);
					}
					if(anim!=null) {
						anim.setType(NativAnimation.TYPE_MIXANIM);
						anim.setDuration(6);
						item.addAnimation(anim);
					}
				}
			}
		}
		void setList(List<BSWElement> list) {			
			while(!items.isEmpty()) {
				// Old rows are destroyed before new ones are built, so each row view is owned by
				// exactly one list.
				items.remove(0).destroy();
			}
			for(int i=0;i<list.size();i++) {
				BSWElement e = list.get(i);
				if(e.getType()==BSWElement.Type.RUNNING_GAME) {
					RunningGameElement rge=(RunningGameElement)e;
					// Only running games of this app's own game name with at least round and phase
					// data get a row; the row's place in the list is its id, so skipped entries
					// leave no gaps in the row positions.
					if(rge.rest.length>=2 && Factory.getAsyncGameName().equals(rge.name)) {
						ListItem item = new ListItem(items.size(), e);
						addView(item);
						items.add(item);
						item.repaint();
					}
				}
			}	
			layout();
			repaint();
		}
	}
	class ListItem extends JavaView implements ActionReceiver {
		String contents[];
		int textY;
		int x,x2;
		int state=-1;
		int fs=-1;
		/**
		 * Row index within the ListView; layout uses it to place the row, and it is also the
		 * button index of btnGame.
		 */
		int id;
		BtnGame btnGame;
		boolean toRemove=false,toAdd=false;
		BSWElement element;
		public ListItem(int id,BSWElement element) {
			super(new Rectangle(10,10));
			this.id=id;
			this.element = element;
			btnGame=new BtnGame(id,this);
			addView(btnGame);
			repaint();
			btnGame.repaint();
		}
		@Override
		public void action(int id) {
			// Taps from btnGame land here; the row's element, not the passed id, decides which
			// game starts.
			SchatzjaegerMUser user = (SchatzjaegerMUser)MUser.user.get(SJConfig.get().activeId);
			switch(element.type) {
			case RUNNING_GAME: {
				RunningGameElement e = (RunningGameElement)element;
				MenuMaster.server.setModus(5);
				int localPlayerId = 0;
				// Finds the user's seat by online name and keeps seat 0 if the name is absent.
				for(int i=0;i<e.spieler.length;i++) {
					if(e.spieler[i].equals(user.onlineName)) {
						localPlayerId = i;
						break;
					}
				}
				MenuMaster.setPage(2);
				MenuMaster.server.startAsyncGame(new AsyncGame(e.spielId, e.spieler, localPlayerId, 0, "", "", ""),user);
				break;
				}
			}
		}
		@Override
		public void draw(Object nc) {
			super.draw(nc);
			// Titles start 10% of the button width past the button. fs is a fifth of the row
			// height, so the four lines at fs*i fill the top four fifths. The title column is then
			// widened to the longest title measured, plus 10%.
			x=(int)(btnGame.getWidth()*1.1);
			x2=x+x/2;
			fs=getHeight()/5;
			switch(element.getType()) {
			case RUNNING_GAME:
				RunningGameElement ee = (RunningGameElement)element;
				String rest[] = ee.rest;
				String players="";
				for(int i=0;i<ee.spieler.length;i++) {
					if(!players.isEmpty())
						players=players+", ";
					players=players+ee.spieler[i];
				}
				if(rest.length<2) {
					contents = new String[] {"Invalid Game","","",""};
					break;
				}
				contents = new String[] {
						players,
						rest[0],
						MenuMaster.getText("Phase"+rest[1]),
						rest.length>2?rest[2].replace(",", ", "):""
				};
				
				break;
			default:
				contents = new String[0]; 
			}
			
			x2=0;
			for(int i=0;i<titles.length;i++) {
				x2=Math.max(x2, (int)(x+Nativ.getStringWidth("AlegreyaSans-ExtraBold", fs, titles[i])*1.1));
			}
	
			// shorten texts that do not fit, marking the cut with " ..."
			for(int i=0;i<contents.length;i++) {
				String c=contents[i];
				int l=c.length();
				while(l>1 && Nativ.getStringWidth("AlegreyaSans-ExtraBold", fs, c)>(getWidth()-x2)*0.98) {
					l--;
					// Each pass cuts the original text to l characters and appends " ...", until
					// it fits 98% of the value column or only one character remains.
					c=contents[i];
					c=c.substring(0, l)+" ...";
				}
				contents[i]=c;
			}
			Nativ.setColor(nc, 0xffffff);
			for(int i=0;i<titles.length;i++) {	
				Nativ.drawString(nc, "AlegreyaSans-ExtraBold",fs, titles[i], x, fs*i, x2-x,fs, 0);
				Nativ.drawString(nc, "AlegreyaSans-ExtraBold", fs, contents[i], x2, fs*i, getWidth()-x2,fs, 0);
			}
		}
		@Override
		public void layout() {
			super.layout();
			if(parentView!=null) {
				// Rows are 8% taller than their button and stacked by id. Example: ih 108 puts row
				// 2's center at 216+64=280.
				int ih = (int)(btnGame.getHeight()*1.08);
				int gw = parentView.getWidth();
				this.setFrame( 0, 0, gw, ih);
				this.setCenter(gw/2, this.id*ih+(int)(ih*0.6));
				btnGame.setCenter(btnGame.getWidth()/2, ih/2);
			}
		}
		@Override
		public void motionEvent(GeneralMotionEvent event) {
			// Forwarding lets a drag that starts on a row scroll the whole list.
			if(parentView!=null)
				parentView.motionEvent(event);
		}
		public void setElement(BSWElement element) {
			this.element=element;
			repaint();
		}
	}
	class BtnGame extends ImageButton {
		Image game;
		public BtnGame(int buttonIndex,ActionReceiver receiver) {
			super("menu/btn_game.png",buttonIndex,receiver);
			game=MenuMaster.getImageLocal("menu/bg.png");
		}

		@Override
		public void draw(Object nc) {
			// The image fills an inset area with a margin of a tenth of the height on the sides
			// and top and three tenths below. Using the larger scale covers the area fully, and
			// the clip set by create crops the overflow around the centered image.
			int lm = getHeight()/10;
			int mw = getWidth()-2*lm;
			int mh = getHeight()-4*lm;		
			double scaleImg = Math.max((double)mw/game.getImgWidth(),(double) mh/game.getImgHeight());
			int mfHeight = (int)(game.getImgHeight()*scaleImg);
			int mfWidth = (int)(game.getImgWidth()*scaleImg);
			int x=(mw-mfWidth)/2;
			int y=(mh-mfHeight)/2;
			
			Nativ.create(nc, lm, lm, mw, mh);
			Nativ.drawImage(nc, game, x, y, mfWidth, mfHeight);
			Nativ.release(nc, lm, lm);
			super.draw(nc);
		}
		
	}
}
