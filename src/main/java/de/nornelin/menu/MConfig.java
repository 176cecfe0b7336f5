/*
 * Base configuration with fixed defaults: music file path, start page 0, music and sound on, and
 * empty load and save methods.
 */
package de.nornelin.menu;

import java.util.Vector;

public class MConfig{

	public String getBackgroundMusicName(){
		return "sound/bg.mp3";
	}
	public void fromData(Vector<String> strings,int fileVersion) {
		
	}
	public int getStartPage() {
		return 0;
	}
	public boolean isBackgroundMusic(){
		return true;
	}
	public boolean isSound() {
		return true;
	}


	public Vector<String> toData() {
		Vector<String> result=new Vector<String>();
		return result;
	}
}
