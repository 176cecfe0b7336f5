/*
 * Runs a modal dialog that shows localized text with up to three buttons and turns button presses
 * into menu actions chosen by the dialog id. setId decodes the id, loads the text and, for dialogs
 * 2 and 5, builds a passport-style form: a name field, optional online nickname and password
 * fields, arrow buttons and avatar images. updateButtons and layout then set button visibility,
 * labels and positions. action runs the branch for the current actionId, and draw paints the text,
 * the boxes behind the input fields and any validation errors held in errText.
 */
package de.nornelin.menu;

import de.nornelin.game.BaseBoard;
import de.nornelin.game.SchatzjaegerBoard;
import de.nornelin.gen.ActionReceiver;
import de.nornelin.gen.ImageButton;
import de.nornelin.gen.ImageView;
import de.nornelin.gen.JavaView;
import de.nornelin.gen.NativAnimation;
import de.nornelin.gen.Rectangle;
import de.nornelin.gen.TextInputListener;
import de.nornelin.menu.sub.LocalA;
import de.nornelin.menu.sub.OnlineD;
import de.nornelin.nativ.Nativ;
import de.nornelin.server.Async;
import de.nornelin.server.Pkg;
import de.nornelin.server.SchatzjaegerServer;

/**
 * Buttons report back through ActionReceiver.action: the plain buttons send 0 (yes), 1 (no) and 2
 * (register), and the avatar arrows send 10000 and 10001.
 */
public class DialogView extends ImageView implements IDialog,ActionReceiver
{
	/**
	 * Rows are picked by a user's position among the remaining users in action, and the column by
	 * M_W for that user's avatar number.
	 */
	public static final String[][]AV_NAMES={{"Simplimus","Simplima"},{"Maximus","Maxima"},{"Minimus","Minima"}
		,{"Monetamus","Moneta"},{"Optimus","Optima"},{"Catellus","Catella"},{"Superior","Superia"}};
	/**
	 * Indexed by avatar number 0 to 7; each entry is 0 or 1 and selects the column of an AV_NAMES
	 * row.
	 */
	public static final int[] M_W={0,1,0,0,1,1,0,0};
	/**
	 * Fixed slots: 0 name field, 1 and 2 arrow buttons, 3 and 4 online fields (null for dialog 2),
	 * 5 photo frame, 6 to 13 avatars 0 to 7, so avatar n sits at n+6 and length-6 is the avatar
	 * count.
	 */
	JavaView[] dialogViews;
	public String gameId;
	/**
	 * The MIN_VALUE start makes the first setId with any other id take the rebuild branch; for
	 * dialogs 2 and 5, subId later holds the selected avatar.
	 */
	int actionId=Integer.MIN_VALUE,subId=Integer.MIN_VALUE;
	PlainButton but_yes;
	PlainButton but_no;
	PlainButton but_reg;
	String text;
	/**
	 * Slot 0 is the name error, 1 the online name error and 2 the password error; draw puts each
	 * under its matching box.
	 */
	String[] errText=new String[3];
	Rectangle textRect=new Rectangle();
	public DialogView()
	{
		super("Contentbox.png");
		but_yes=new PlainButton("menu/btn_plain.png",0,this);
		// Scales every button to one ninth of the dialog's height, measured from the first
		// button's unscaled height.
		double iScale=getHeight()/9.0/but_yes.getHeight();
		but_yes.setScale(iScale);
		addView(but_yes);
		but_no=new PlainButton("menu/btn_plain.png",1,this);
		but_no.setScale(iScale);
		addView(but_no);
		but_reg=new PlainButton("menu/btn_plain.png",2,this);
		but_reg.setScale(iScale);
		addView(but_reg);
	}
	public DialogView(int id)
	{
		this();
		setId(id);
	}

	public void action(int button)
	{
		// Dialogs 2 and 5 stay open here, because arrow presses and failed validation must keep
		// the form; their branches close it themselves on success or cancel.
		if(actionId!=2&&actionId!=5)
			MenuMaster.delModalDialog();
		switch(actionId)
		{
			case 9:
				MenuMaster.setPage(0);
				break;
			case 14:
				MenuMaster.delModalDialog();
				if(button==0)
				{
					SchatzjaegerServer s=(SchatzjaegerServer)MenuMaster.server;
					if(s.loadLocalGame())
					{
						((SchatzjaegerBoard)MenuMaster.server.localBoard).doRestore=true;
						MenuMaster.setPage(2);
						MenuMaster.server.localGame.sendComplete();
					}
				}
				break;
			case 1:
			case 8:
				if(button==0)
				{
					if(MenuMaster.server.modus==0)
						((SchatzjaegerServer)MenuMaster.server).saveLocalGame();
					MenuMaster.delModalDialog();
					MenuMaster.back();
				}
				break;
			case 2:
			case 5:
				if(button==10000)
				{
					JavaView v=dialogViews[subId+6];
					// Steps back one avatar with wrap-around: with 14 views there are 8 avatars,
					// so (subId+7)%8 turns 0 into 7 and 3 into 2.
					subId=(subId+dialogViews.length-7)%(dialogViews.length-6);
					switchViews(v,dialogViews[subId+6]);
				}
				else if(button==10001)
				{
					JavaView v=dialogViews[subId+6];
					// Steps forward one avatar, so 7 wraps to 0; the old image fades out and the
					// new one fades in.
					subId=(subId+1)%(dialogViews.length-6);
					switchViews(v,dialogViews[subId+6]);
				}
				else if(button==0)
				{
					String name=Nativ.getText(dialogViews[0].nativUIView).trim();
					if(actionId==5)
					{//online
						String onlineName=Nativ.getText(dialogViews[3].nativUIView).trim();
						String onlinePwd=Nativ.getText(dialogViews[4].nativUIView).trim();
						// All three errors are cleared first, so only the failures of this attempt
						// are shown.
						errText[2]=errText[1]=errText[0]=null;
						boolean fail=false;
						if(name.length()<2)
						{
							errText[0]=Pkg.GAMES.f(MenuMaster.getText("Dialog_2_err"),2).toString();
							fail=true;
						}
						if(onlineName.length()<3)
						{
							errText[1]=Pkg.GAMES.f(MenuMaster.getText("Dialog_2_err"),3).toString();
							fail=true;
						}
						if(onlinePwd.length()<3)
						{
							errText[2]=Pkg.GAMES.f(MenuMaster.getText("Dialog_2_err"),3).toString();
							fail=true;
						}
						if(!fail)
						{
							// Only an empty, non-null result counts as success; any other result,
							// including null, goes into the password error slot.
							String ret=Async.isRegisteredUserOnline(onlineName, onlinePwd, 0);
							if(ret==null||!ret.isEmpty())
								errText[2]=ret;
							else
							{
								MenuMaster.delModalDialog();
								SchatzjaegerMUser u2 = null;
								// If the active user is the first entry and not a bot (bot below
								// 0), that entry is removed and reused; otherwise a fresh user is
								// created and initialized.
								if(SJConfig.get().activeId==0&&MUser.user.get(0).bot<0)
									u2=(SchatzjaegerMUser)MUser.user.remove(0);
								if(u2==null)
								{
									u2=(SchatzjaegerMUser)Factory.createMuser();
									u2.init();
								}
								u2.setName(name);
								u2.setOnlineName(onlineName);
								u2.setOnlinePwd(onlinePwd);
								u2.setAvatarImage("Profilbild_"+ subId +".png");
								u2.setAsync(null);
								MenuMaster.bswWeb.login(u2);
								int id=0;
								int name_id=0;
								// Gives every remaining user an avatar number that skips the
								// chosen one, plus a name by list position. With subId 1, user 0
								// gets avatar 0 and AV_NAMES[0][M_W[0]], and user 1 skips to
								// avatar 2 and gets AV_NAMES[1][M_W[2]].
								for(int i=0;i<MUser.user.size();i++)
								{
									SchatzjaegerMUser u=(SchatzjaegerMUser)MUser.user.get(i);
									if(id==subId)
										id++;
									u.setName(AV_NAMES[name_id][M_W[id]]);
									u.setAvatarImage("Profilbild_"+ id+".png");
									name_id++;
									id++;
								}
								// The new user goes to the front and becomes the active one before
								// data and config are written.
								MUser.user.add(0,u2);
								SJConfig.get().activeId=0;
								MenuData.writeData();
								MenuData.writeConfig();
								// Restarts the online page when it is showing, so it picks up the
								// new login.
								if(MenuMaster.curPage==4)
									((OnlinePage)MenuMaster.backGrounds[4]).start(4);
							}
						}
						repaint();
					}
					else if(actionId==2&&name.length()>=2)
					{
						MenuMaster.delModalDialog();
						SchatzjaegerMUser u2 = null;
						// Same reuse rule as the online branch: a non-bot active first entry is
						// taken out and refilled.
						if(SJConfig.get().activeId==0&&MUser.user.get(0).bot<0)
							u2=(SchatzjaegerMUser)MUser.user.remove(0);
						if(u2==null)
						{
							u2=(SchatzjaegerMUser)Factory.createMuser();
							u2.init();
						}
						u2.setName(name);
						u2.setAvatarImage("Profilbild_"+ subId +".png");
						int id=0;
						int name_id=0;
						// Same renaming as the online branch, so local users also never share the
						// chosen avatar.
						for(int i=0;i<MUser.user.size();i++)
						{
							SchatzjaegerMUser u=(SchatzjaegerMUser)MUser.user.get(i);
							if(id==subId)
								id++;
							u.setName(AV_NAMES[name_id][M_W[id]]);
							u.setAvatarImage("Profilbild_"+ id+".png");
							name_id++;
							id++;
						}
						MUser.user.add(0,u2);
						SJConfig.get().activeId=0;
						MenuData.writeData();
						MenuData.writeConfig();
						((StartPage)MenuMaster.backGrounds[0]).activated();
					}
					else
					{
						// Reached when the name is shorter than 2 characters; the dialog stays
						// open and shows the error.
						errText[0]= Pkg.GAMES.f(MenuMaster.getText("Dialog_2_err"),2).toString();
						repaint();
					}
				}
				else if(button==1)
				{
					MenuMaster.delModalDialog();
					MenuMaster.setPage(1);
				}
				else if(button==2)
				{//Registrieren
					Nativ.openBrowser("https://m.gameportal.example/#register");
				}
				// Runs after any button on dialogs 2 and 5, so the local page's user display
				// follows renames and avatar changes.
				if(MenuMaster.curPage==3)
					((LocalA)((LocalPage)MenuMaster.backGrounds[3]).menus[0]).updateUser();
				break;
			case 6:
			{
				// showId is read from the fourth submenu of the online page; button 0 copies that
				// search, and any other button deletes it and clears showID.
				String showId=((OnlineD)(((OnlinePage)MenuMaster.backGrounds[4]).menus[3])).showID;
				if(button==0)
					MenuMaster.bswWeb.copyAsyncSpielSuche(showId);
				else
				{
					MenuMaster.bswWeb.deleteSearch(showId);
					((OnlineD)(((OnlinePage)MenuMaster.backGrounds[4]).menus[3])).showID=null;
				}
				break;
			}
			case 11:
			case 12:
				MenuMaster.delModalDialog();
				// Starts the game for the active user only on button 0 and only when gameId was
				// set.
				if(button==0&&gameId!=null)
				{
					MenuMaster.bswWeb.startAsyncGame(gameId, MUser.user.get(SJConfig.get().activeId));
				}
				break;
			default:
				MenuMaster.delModalDialog();
				// A queued follow-up dialog (modalAfter above -1) opens once after this one
				// closes, and the queue is reset.
				if(MenuMaster.modalAfter>-1)
				{
					MenuMaster.addModalDialog(MenuMaster.modalAfter);
					MenuMaster.modalAfter=-1;
				}
				break;
		}
	}
	public void draw(Object canvas)
	{
		super.draw(canvas);
		Nativ.setColor(canvas, 0);
		if(text!=null)
			Nativ.drawString(canvas, "AlegreyaSans-ExtraBold", (int)(getHeight()*80/1225.0), text, textRect.x, textRect.y, textRect.width, textRect.height);
		if(actionId==2||actionId==5)
		{
			// Boxes are drawn behind the native text fields: 0.40 to 0.80 of the width against
			// fields at 0.42 to 0.78. Their tops match the field tops set in setId (0.4 for dialog
			// 2, 0.2 for dialog 5).
			int x=(int)(getWidth()*0.4);
			int y=(int)(getHeight()*(actionId==2?0.4:0.2));
			int w=(int)(getWidth()*0.4);
			int tw=(int)(getWidth()*0.55);
			final int rad=(int)(getHeight()*0.08);
			int r=rad/2;
			Nativ.setColor(canvas, 0xFFFFFF);
			Nativ.fillRoundRect(canvas, x, y, w, rad,r );
			Nativ.setColor(canvas, 0x000000);;
			Nativ.drawRoundRect(canvas, x, y, w, rad, r);
			if(errText[0]!=null)
				BaseBoard.drawBorderedString(canvas, "AlegreyaSans-Regular", (int)(getHeight()*50/1225.0), errText[0], x, y+rad, tw, rad, 1, 0xE8BD6F,0xA00000, 0);
			if(actionId==5)
			{
				y=(int)(getHeight()*0.43);
				Nativ.setColor(canvas, 0xFFFFFF);
				Nativ.fillRoundRect(canvas, x, y, w, rad,r );
				Nativ.setColor(canvas, 0x000000);;
				Nativ.drawRoundRect(canvas, x, y, w, rad, r);
				if(errText[1]!=null)
					BaseBoard.drawBorderedString(canvas, "AlegreyaSans-Regular", (int)(getHeight()*50/1225.0), errText[1], x, y+rad, tw, rad, 1, 0xE8BD6F, 0xA00000, 0);
				y=(int)(getHeight()*0.56);
				Nativ.setColor(canvas, 0xFFFFFF);
				Nativ.fillRoundRect(canvas, x, y, w, rad,r );
				Nativ.setColor(canvas, 0x000000);;
				Nativ.drawRoundRect(canvas, x, y, w, rad, r);
				if(errText[2]!=null)
					BaseBoard.drawBorderedString(canvas, "AlegreyaSans-Regular", (int)(getHeight()*50/1225.0), errText[2], x, y+rad, tw, rad, 1, 0xE8BD6F, 0xA00000, 0);
				Nativ.setColor(canvas, 0x000000);
				// The online heading sits 0.2 of the height above the password box, at 0.36.
				Nativ.drawString(canvas, "AlegreyaSans-ExtraBold", (int)(getHeight()*70/1225.0), MenuMaster.getText("Dialog_5_online"), x, (int)(y-getHeight()*2*0.1), tw, rad, 0);
			}
		}
	}

	public void setText(String text)
	{
		this.text=text;
		repaint();
	}

	public String getText()
	{
		return text;
	}

	public void layout()
	{
		double height=getHeight();
		// Form dialogs put the button row lower (0.83 of the height) to leave room for the fields.
		int y=(int)(height*(actionId==2||actionId==5?0.83:0.77));
		if(but_reg.isVisible())
		{
			// With three buttons, register is at one fifth of the width, cancel in the middle and
			// the main button at four fifths.
			but_reg.setCenter(getWidth()/5*1, y);
			but_yes.setCenter(getWidth()/5*4, y);
			but_no.setCenter(getWidth()/2, y);
		}
		else if(but_yes.isVisible()&&but_no.isVisible())
		{
			but_yes.setCenter(getWidth()/3*2, y);
			but_no.setCenter(getWidth()/3, y);
		}
		else if(but_yes.isVisible())
			but_yes.setCenter(getWidth()/2, y);
		else if(but_no.isVisible())
			but_no.setCenter(getWidth()/2, y);
		// The text area's top depends on the dialog: 0.17 for dialog 2, 0.11 for dialog 5 and
		// 0.216 for the rest.
		textRect.setBounds((int)(getWidth()*0.155), (int)(getHeight()*(actionId==2?0.17:actionId==5?0.11:0.216)), (int)(getWidth()*0.667), (int)(getHeight()*0.571));
		super.layout();
	}
	public void updateButtons()
	{
		// Visibility is decided first; a second switch then sets labels, some of them on buttons
		// that stay hidden.
		switch(actionId)
		{
			case 5:
				but_yes.setVisibleState(true);
				but_no.setVisibleState(true);
				but_reg.setVisibleState(true);
				break;
			case 2:
			case 3:
			case 7:
			case 9:
			case 10:
			case 13:
			case 16:
				but_yes.setVisibleState(true);
				but_no.setVisibleState(false);
				but_reg.setVisibleState(false);
				break;
			default:
				but_yes.setVisibleState(true);
				but_no.setVisibleState(true);
				but_reg.setVisibleState(false);
				break;
		}
		switch(actionId)
		{
			case 2:
				but_no.setText(MenuMaster.getText("BtnCancel"));
				but_yes.setText(MenuMaster.getText("BtnSave"));
				break;
			case 3:
			case 4:
			case 8:
				but_no.setText(MenuMaster.getText("BtnCancel"));
				but_yes.setText(MenuMaster.getText("BtnOK"));
				break;
			case 5:
				but_no.setText(MenuMaster.getText("BtnCancel"));
				but_yes.setText(MenuMaster.getText("BtnLogin"));
				but_reg.setText(MenuMaster.getText("BtnRegister"));
				break;
			case 7:
			case 10:
			case 13:
			case 16:
				but_yes.setText(MenuMaster.getText("BtnOK"));
				break;
			case 11:
			case 12:
				// For dialogs 11 and 12 the no button carries the OK label, and only the yes
				// button leads to the game in action.
				but_no.setText(MenuMaster.getText("BtnOK"));
				but_yes.setText(MenuMaster.getText("BtnToGame"));
				break;
			default:
				but_yes.setText(MenuMaster.getText("BtnYes"));
				but_no.setText(MenuMaster.getText("BtnNo"));
				break;
		}
	}
	public void setButtonsVisible(boolean yes,boolean no)
	{
		// Overrides updateButtons' visibility, always hides register and relays out at once, so
		// the positions match.
		but_yes.setVisibleState(yes);
		but_no.setVisibleState(no);
		but_reg.setVisibleState(false);
		layout();
	}
	public int getId()
	{
		return actionId;
	}
	public void setId(int id)
	{
		// low 16 bits: dialog id, high 16 bits: sub id
		int a=id;
		int s=0;
		// Negative ids are kept whole, which sends them to the text-clearing branch. A positive id
		// such as 0x30005 gives dialog 5 with sub id 3.
		if(id>=0)
		{
			a=0xFFFF&id;
			s=0xFFFF&(id>>16);
		}
		// Reapplying the same id does nothing, so views are not rebuilt twice; once dialogs 2 and 5
		// have their views, subId holds the avatar index.
		if(a!=actionId||s!=subId&&dialogViews==null)
		{
			actionId=a;
			subId=s;
			if(actionId<0)
			{//remove
				setText(null);
			}
			else if(actionId<1000)
			{
				// Ids below 1000 load their text from key "Dialog_"+id; ids of 1000 and above
				// change actionId but keep the previous text.
				setText(MenuMaster.getText("Dialog_"+actionId));
				if(actionId==2||actionId==5)
				{
					// The passport image replaces the background and the frame is resized first,
					// because every position below is derived from getWidth and getHeight.
					img=MenuMaster.getImageLocal("menu/passport.png");
					size.setSize(img.getImgWidth(), img.getImgHeight());
					setFrame(0, 0,size.width, size.height);
					int x=(int)(getWidth()*0.42);
					int y=(int)(getHeight()*(actionId==2?0.4:0.2));
					int w=(int)(getWidth()*0.36);
					int h=(int)(getHeight()*0.08);
					// Slot order is fixed: action, draw and the avatar arithmetic all index this
					// array by position.
					dialogViews=new JavaView[]{
							 new JavaView("TextField",new Rectangle(x, y, w, h))

							,new ImageButton("menu/btn_links.png",10000,this)
							,new ImageButton("menu/btn_rechts.png",10001,this)
							,null
							,null
							,new ImageView("Passfoto.png")
							,new ImageView("Profilbild_0.png")
							,new ImageView("Profilbild_1.png")
							,new ImageView("Profilbild_2.png")
							,new ImageView("Profilbild_3.png")
							,new ImageView("Profilbild_4.png")
							,new ImageView("Profilbild_5.png")
							,new ImageView("Profilbild_6.png")
							,new ImageView("Profilbild_7.png")
						};
					SJConfig c=SJConfig.get();
					SchatzjaegerMUser currentUser=null;
					// Fields are prefilled only from an active user that is not a bot; otherwise
					// they start empty.
					if(c.activeId>-1)
					{
						currentUser=(SchatzjaegerMUser)MUser.user.get(c.activeId);
						if(currentUser!=null&&currentUser.bot>=0)
							currentUser=null;
					}
					Nativ.setTextViewProp(dialogViews[0].nativUIView,
							MenuMaster.getText("Dialog_5_name"),
							currentUser!=null?currentUser.name:"", 0);
					// Return in the field submits through action(0), input is capped at 20
					// characters, and the name error is set live when num is 0 and the trimmed
					// text is shorter than 2.
					Nativ.setTextViewListener(dialogViews[0].nativUIView, new TextInputListener() {
						public void shouldReturn(Object edit) {
							action(0);
						}
						public int getMaxLength(Object edit) {
							return 20;
						}

						public void changeEdit(Object edit, int num) {
							if(dialogViews[0].nativUIView!=null)
							{
								if(Nativ.getText(dialogViews[0].nativUIView).trim().length()<2&&num==0)
									errText[0]=Pkg.GAMES.f(MenuMaster.getText("Dialog_2_err"),2).toString();
								else
									errText[0]=null;
							repaint();
							}
						}
					});
					if(actionId==5)
					{//online name und password
						y=(int)(getHeight()*0.43);
						dialogViews[3]=new JavaView("TextField",new Rectangle(x, y, w, h));
						Nativ.setTextViewProp(dialogViews[3].nativUIView,
								MenuMaster.getText("Dialog_5_nick"),
								currentUser!=null?currentUser.onlineName:"", 0);
						// Same listener pattern as the name field, with a 3-character minimum that
						// writes error slot 1.
						Nativ.setTextViewListener(dialogViews[3].nativUIView, new TextInputListener() {
							public void shouldReturn(Object edit) {
								action(0);
							}
							public int getMaxLength(Object edit) {
								return 20;
							}

							public void changeEdit(Object edit, int num) {
								if(Nativ.getText(dialogViews[3].nativUIView).trim().length()<3&&num==0)
									errText[1]=Pkg.GAMES.f(MenuMaster.getText("Dialog_2_err"),3).toString();
								else
									errText[1]=null;
							repaint();
							}
						});
						y=(int)(getHeight()*0.56);
						dialogViews[4]=new JavaView("TextField",new Rectangle(x, y, w, h));
						Nativ.setTextViewProp(dialogViews[4].nativUIView,
								MenuMaster.getText("Dialog_5_pass"),
								currentUser!=null?currentUser.onlinePwd:"", 1);
						// Password field listener: 3-character minimum, error slot 2.
						Nativ.setTextViewListener(dialogViews[4].nativUIView, new TextInputListener() {
							public void shouldReturn(Object edit) {
								action(0);
							}
							public int getMaxLength(Object edit) {
								return 20;
							}

							public void changeEdit(Object edit, int num) {
							if(dialogViews[4].nativUIView!=null)
							{
								if(Nativ.getText(dialogViews[4].nativUIView).trim().length()<3&&num==0)
									errText[2]=Pkg.GAMES.f(MenuMaster.getText("Dialog_2_err"),3).toString();
								else
									errText[2]=null;
							repaint();
							}
							}
						});
					}
					// Starts at 1 because the name field was placed by its rectangle; slots 3 and
					// 4 are placed the same way.
					for(int i=1;i<dialogViews.length;i++)
					{
						if(dialogViews[i]==null)
							continue;
						switch(i)
						{
							case 1:
								dialogViews[1].setCenter((int)(getWidth()*0.22), (int)(getHeight()*0.66));
								break;
							case 2:
								dialogViews[2].setCenter((int)(getWidth()*0.32), (int)(getHeight()*0.66));
								break;
							case 3:
								break;
							case 4:
								break;
							case 5:
								dialogViews[i].setCenter((int)(getWidth()*0.27), (int)(getHeight()*0.43));
								dialogViews[i].setZ(2);
								break;
							default:
								dialogViews[i].setCenter((int)(getWidth()*0.27), (int)(getHeight()*0.43));
								dialogViews[i].setScale(0.84);
								dialogViews[i].setZ(1);
						}
						// Arrow buttons and the photo frame (slots 1, 2 and 5) get scale 0.7,
						// while the avatars keep the 0.84 set in the default case.
						if((i<3||i>4)&&i<6)
							dialogViews[i].setScale(0.7);
						// Without a usable current user, every avatar after the first is hidden,
						// so only avatar 0 shows.
						if(currentUser==null)
						{
							if(i>6)
								dialogViews[i].setAlpha(0);
						}
						else if(i>5)
						{
							String avatarImage=currentUser.avatarImage;
							// subId is parsed from the user's avatar image between "_" and ".png",
							// so "Profilbild_3.png" gives 3 and only slot 9 stays visible;
							// anything unparsable leaves 0.
							subId=0;
							if(avatarImage!=null)
							{
								int siS=avatarImage.indexOf("_");
								int siE=avatarImage.indexOf(".png");
								if(siS>=0&&siE>siS+1)
								{
									try
									{
										subId=Integer.parseInt(avatarImage.substring(siS+1, siE));
									}
									catch(NumberFormatException ee){}
								}
							}
							if(subId+6!=i)
								dialogViews[i].setAlpha(0);
						}
					}
				}
			}
			// Views are attached only after all slots are built and positioned.
			if(dialogViews!=null)
				for(int i=0;i<dialogViews.length;i++)
					if(dialogViews[i]!=null)
						addView(dialogViews[i]);
			// Buttons are set up before layout, because layout places them by their visibility.
			updateButtons();
			layout();
		}
	}

	/**
	 * Fades one view out and another in with two animations of duration 6; both views stay
	 * attached, and only their alpha changes.
	 */
	public void switchViews(JavaView hide, JavaView show)
	{
		for(int i=0;i<2;i++)
		{
			JavaView v=i==0?hide:show;
			NativAnimation anim=new NativAnimation(v);
			anim.setDuration(6);
			anim.setAlpha(i==0?0:1);
			v.addAnimation(anim);
		}
	}
}
