/*
 * Holds the saved menu settings and game-setup choices and converts them to and from a list of
 * strings. toData appends the fields in a fixed order, and fromData reads them back by position.
 * While loading, fromData copies the sound and language values into MenuMaster and MultiSound and
 * runs one-off migrations chosen by migrateVersion. The static helpers reach the shared instance
 * through get() and keep a growable list of tutorial flags, saving the configuration through
 * MenuData.writeConfig whenever a flag actually changes.
 */
package de.nornelin.menu;

import de.nornelin.gen.MultiSound;
import de.nornelin.nativ.Nativ;

import java.util.ArrayList;
import java.util.Vector;

public class SJConfig extends MConfig {
	public int	activeId	= -1;					// aktuelle ID

	public String	language	= "notSet";			// aktuelle Sprache

	public boolean	sound		= true;				// AN = true, AUS = false

	public boolean	music		= true;				// AN = true, AUS = false

	public boolean	effects		= true;				// AN = true, AUS = false

	public boolean	animation	= true;				// AN = true, AUS = false

	public boolean	help		= true;				// AN = true, AUS = false

	public int activeModules = 0;

	/**
	 * Read from positions 7 to 12 of the stored list. The other six-slot arrays follow in blocks
	 * of six, and onlineGameAnzSpieler takes positions 25 and 26.
	 */
	public int[] moduleSelections = new int[6];

	public int[] localGameState = new int[6];
	public int[] localGameUsers = new int[6];

	public int[] onlineGameAnzSpieler = new int[2];
	public int[] onlineGameModuleSelection = new int[6];

	public int[] localGameModuleSelection = new int[6];
	/**
	 * Stored as one character per flag, with '1' meaning true; positions that were never stored
	 * read as false.
	 */
	private ArrayList<Boolean> tutorStates = new ArrayList<>();


	// -----------------------------------------------------------------------------------------

	public static SJConfig get(){
		// Casts whatever Factory returns as the shared config, so that object must be an SJConfig
		// or a ClassCastException follows.
		return (SJConfig)Factory.getMConfig();
	}

	// -----------------------------------------------------------------------------------------

	public static boolean isTutorState(int pos){
		SJConfig conf = get();
		// Pads the list with false until index pos exists; for example, size 0 and pos 2 adds
		// three entries. A negative pos skips the loop, and get then throws.
		while(conf.tutorStates.size()-1 <  pos){
			conf.tutorStates.add(false);
		}
		return conf.tutorStates.get(pos);
	}

	// -----------------------------------------------------------------------------------------

	public static void setTutorState(int pos, boolean state){
		SJConfig conf = get();
		while(conf.tutorStates.size()-1 <  pos){
			conf.tutorStates.add(false);
		}
		// Writes the config only when the value changes, so repeated calls with the same state
		// cause no save.
		if(conf.tutorStates.get(pos) != state) {
			conf.tutorStates.set(pos,new Boolean(state));
			MenuData.writeConfig();
		}
	}

	// -----------------------------------------------------------------------------------------

	@Override
	public void fromData(Vector<String> data, int migrateVersion) {
		super.fromData(data, migrateVersion);
		// Positions match the order in which toData appends the fields. A shorter list leaves the
		// later fields at their defaults; for example, 40 entries leave effects true. Entries past
		// position 40 are ignored.
		for (int i = 0; i < data.size(); i++) {
			String s = data.get(i);
			switch (i) {
				case 0:
					activeId = Nativ.toInt(s);
					break;
				case 1:
					language = s;
					break;
				case 2:
					sound = Nativ.toInt(s) == 1;
					// Sound state is copied into the global flags here, so loading alone mutes or
					// unmutes playback.
					MenuMaster.soundFlag = sound;
					MultiSound.mute = !sound;
					break;
				case 3:
					music = Nativ.toInt(s) == 1;
					break;
				case 4:
					animation = Nativ.toInt(s) == 1;
					break;
				case 5:
					help = Nativ.toInt(s) == 1;
					break;
				case 6:
					activeModules = Nativ.toInt(s);
					break;
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
					moduleSelections[i - 7] = Nativ.toInt(s);
					break;
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
				case 18:
					localGameState[i - 13] = Nativ.toInt(s);
					break;
				case 19:
				case 20:
				case 21:
				case 22:
				case 23:
				case 24:
					localGameUsers[i - 19] = Nativ.toInt(s);
					break;
				case 25:
				case 26:
					onlineGameAnzSpieler[i - 25] = Nativ.toInt(s);
					break;
				case 27:
				case 28:
				case 29:
				case 30:
				case 31:
				case 32:
					onlineGameModuleSelection[i - 27] = Nativ.toInt(s);
					break;
				case 33:
				case 34:
				case 35:
				case 36:
				case 37:
				case 38:
					localGameModuleSelection[i - 33] = Nativ.toInt(s);
					break;
				case 39:
					tutorStates.clear();
					for(int j = 0; j < s.length();j++){
						// Any character other than '1' reads as false, so the single "0" that
						// toData writes for an empty list yields one false entry.
						tutorStates.add(new Boolean(s.charAt(j) == '1'));
					}
					break;
				case 40:
					effects = Nativ.toInt(s) == 1;
					break;
			}
		}
		// "notSet" marks an unset language; only a real stored language replaces
		// MenuMaster.language.
		if(!language.equals("notSet")) {
			MenuMaster.language = language;
		}

		// Version 0 migration resets the module count. If local slots 1 to 5 all hold a user value
		// below 0, slots 1 and 2 get state 2 and users 1 and 2; slot 0 is not checked. The result
		// is saved right away.
		if (migrateVersion == 0) {
			activeModules = 0;
			boolean all0 = true;
			for (int i = 1; i < localGameUsers.length; i++)
				if (localGameUsers[i] > -1)
					all0 = false;
			if (all0) {
				localGameState[1] = 2;
				localGameState[2] = 2;
				localGameUsers[1] = 1;
				localGameUsers[2] = 2;
			}

			MenuData.writeConfig();
		}
		// Version 1 migration deletes the cached player and avatar images for indices 0 to 5, plus
		// the unnumbered variants.
		if(migrateVersion == 1) {
			for(int i = 0; i < 6;i++) {
				Nativ.deleteCachedImageFile("pics/Spieler_links_"+i+".png");
				Nativ.deleteCachedImageFile("pics/Spieler_rechts_"+i+".png");
				Nativ.deleteCachedImageFile("pics/avatarBgStrech_"+i+".png");
			}
			Nativ.deleteCachedImageFile("pics/Spieler_links.png");
			Nativ.deleteCachedImageFile("pics/Spieler_rechts.png");
			Nativ.deleteCachedImageFile("pics/avatarFgStrech.png");
		}
	}

	@Override
	public String getBackgroundMusicName() {
		return null;
	}

	@Override
	public Vector<String> toData() {
		// This class's fields follow whatever entries the superclass has already added.
		Vector<String> data = super.toData();
		data.add(activeId + "");
		data.add(language + "");	
		data.add((sound ? 1 : 0) + "");	
		data.add((music ? 1 : 0) + "");
		data.add((animation ? 1 : 0) + "");	
		data.add((help ? 1 : 0) + "");

		data.add(activeModules + "");
		for (int i = 0; i < moduleSelections.length; i++) {
			data.add(moduleSelections[i] + "");
		}
		for (int i = 0; i < localGameState.length; i++) {
			data.add(localGameState[i] + "");
		}
		for (int i = 0; i < localGameUsers.length; i++) {
			data.add(localGameUsers[i] + "");
		}
		for (int i = 0; i < onlineGameAnzSpieler.length; i++) {
			data.add(onlineGameAnzSpieler[i] + "");
		}
		for (int i = 0; i < onlineGameModuleSelection.length; i++) {
			data.add(onlineGameModuleSelection[i] + "");
		}
		for (int i = 0; i < localGameModuleSelection.length; i++) {
			data.add(localGameModuleSelection[i] + "");
		}
		// An empty flag list is stored as "0" so that its position is never blank.
		if(tutorStates.isEmpty()){
			data.add("0");
		} else {
			StringBuilder str = new StringBuilder(tutorStates.size());
			for(int i = 0; i < tutorStates.size();i++){
				str.append(tutorStates.get(i)?'1':'0');
			}
			data.add(str.toString());
		}
		data.add((effects ? 1 : 0) + "");
			
		return data;

	}

	
}
