/*
 * Represents one seat at a game. It holds the player's MUser, the seat index in playing, and flags
 * such as quit and kiebitz. It builds Data messages and sends them to the board through
 * MenuMaster.server.dataToBoard, tagged with its seat index. By default it reports itself as a
 * local, non-bot player.
 */
package de.nornelin.server;

import de.nornelin.menu.MUser;
import de.nornelin.menu.MenuMaster;

import java.io.Serializable;

public class ServerThread implements Serializable,GameReceiver{

  private static final long serialVersionUID = 1L;
  
  MUser muser;
  /**
   * Seat index used as the sender in dataToBoard; -1 until a seat is assigned.
   */
  public int playing=-1;
  public int position=-1;
  public boolean quit = false;
  public String name="";
  public boolean kiebitz=false;
  public int sex=1;
  public int type=-1;
  public ServerThread(){}
  public ServerThread(MUser mu){
    muser=mu;
    name=muser.name;    
  }
  public void rundo(){
  }
  public int getPlaying(){
    return playing;
  }
  public void sendDataObject(Data dat){
    MenuMaster.server.dataToBoard(playing,dat.typ,dat);
	}
  public Data makeData(int type,Object sender){
    Data data=new Data();
    data.typ=type;
    data.sender=sender;
    return data;
  }
  
  public Data makeData(int type){
    Data data=new Data();
    data.typ=type;
    return data;
  }

  public Data makeData(int type,String s){
    Data data=new Data();
    data.typ=type;
    data.sender=s;
    return data;
  }

  /**
   * Uses the user's screen name when a user is set, and the name field otherwise.
   */
  public String getPName() {return muser!=null?muser.getScreenName():name;}
  public void setMuser(MUser mUser) {this.muser=mUser;}
  public MUser getMuser(){return muser;}
  public void sendSound(int sound){
	  Data data=makeData(19);
	  data.v.addElement(sound);
	  sendDataObject(data);
  }
  public void sendSound(String sound, int viewId) {
      Data data=makeData(19);
      // The view id is offset by 1000 in the first element, so view 3 is sent as 1003 before the
      // sound name.
      data.v.addElement(viewId+1000);
      data.v.addElement(sound);
      sendDataObject(data);
	}
  public void setPName(String s) {name=s;}
  @Override
  public String translate(Object str){
    return String.valueOf(str);
  }
  public boolean isLocalPlayer() {
    return true;
  }
  public boolean isRemotePlayer() {
    return false;
  }
  public boolean isKI() {
    return false;
  }
}
