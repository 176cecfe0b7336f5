/*
 * Achievement definition with a one-line text form. toData writes id, name, description, target
 * count and each target separated by single spaces, and fromData splits such a line back. encode
 * turns spaces into tabs so multi-word fields survive the split, and turns an empty field into one
 * tab so it still takes a slot. Subclasses can append extra fields through getAdditionalData and
 * read them back in fromAdditionalData. Loaded achievements live in one static vector that is
 * searched by id.
 */
package de.nornelin.menu;

import de.nornelin.nativ.Nativ;

import java.util.Vector;

public class MAchievement {

	/**
	 * Number of fixed fields before the targets; fromData uses it as the minimum field count and
	 * as the offset of the extra data.
	 */
	private static int anzMember=4;
	static Vector<MAchievement> achievements=new Vector<MAchievement>();// statisch, damit jeder auf die GLEICHE liste zugriff hat!
	protected static String decode(String code){
		// A lone tab is the encoded form of the empty string.
		if("\t".equals(code))
			return "";
		StringBuilder sb=new StringBuilder();
		for(int i=0;i<code.length();i++){
			char c=code.charAt(i);
			if(c=='\t')
				c=' ';
			sb.append(c);
		}
		return sb.toString();
	}

	

	protected static String encode(String code){
		if(code.length()==0)
			return "\t";
		StringBuilder sb=new StringBuilder();
		for(int i=0;i<code.length();i++){
			char c=code.charAt(i);
			if(c==' ')
				c='\t';
			sb.append(c);
		}
		return sb.toString();
	}
	public static MAchievement fromData(String data,int version) {
		// Created through Factory, so the game-specific subclass is the one filled in.
		MAchievement result=Factory.createMAchievement();
		String[] parts=data.split(" ");
		// A line with fewer than four fields logs an error and yields null.
		if(parts.length<anzMember){
			Nativ.e("String split error achievement:"+data);
			result=null;
		}else{
			result.id=decode(parts[0]);
			result.name=decode(parts[1]);
			result.beschreibung=decode(parts[2]);
			result.targetAnz=Nativ.toInt(decode(parts[3]));
			// The line must hold targetAnz target values after the four fixed fields. For example,
			// "a1 Gold\tRush \t 2 5 10" gives name "Gold Rush", an empty description, targets
			// {5,10} and no extra data (6 - 4 - 2 = 0).
			result.targets=new int[result.targetAnz];
			for(int i=0;i<result.targetAnz;i++){
				result.targets[i]=Nativ.toInt(decode(parts[i+4]));	
			}
			// Whatever follows the targets is passed on, possibly as an empty array.
			String[] rest=new String[parts.length-anzMember-result.targetAnz];
			if(rest.length>0)
				System.arraycopy(parts, anzMember+result.targetAnz, rest, 0, rest.length);
			result.fromAdditionalData(version, rest);
		}
		return result;
	}
	public static MAchievement getAchievement(String id) {
		MAchievement result = null;
		// Scans the whole list, so with duplicate ids the last match wins; returns null when
		// nothing matches.
		for(int i = 0; i < achievements.size(); i++)
			if(achievements.elementAt(i).getId() != null && achievements.elementAt(i).getId().equals(id))
				result = achievements.elementAt(i);
		return result;
	}

	public static Vector<MAchievement> getAchievements() {		
		return achievements;
	}
	public static int getAnzMember() {
		return anzMember;
	}
	
	public static void setAchievements(Vector<MAchievement> achievements) {
		MAchievement.achievements = achievements;
	}

	public static void setAnzMember(int anzMember) {
		MAchievement.anzMember = anzMember;
	}
	
	public String id = "";
	public String name = "";
	public String beschreibung = "";
	public int targetAnz = 1;
	public int[] targets;
	public MAchievement(){
		
	}
	public boolean equals(Object o) {
		// Equality depends on id alone.
		if(o==null||!(o instanceof MAchievement))
			return false;
		return ((MAchievement)o).id.equals(id);
	}

	protected void fromAdditionalData(int version, String[] rest) {
	
	}
	protected String getAdditionalData() {
		return "";
	}
	
	public String getBeschreibung() {
		return beschreibung;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getTargetAnz() {
		return targetAnz;
	}

	public int[] getTargets() {
		return targets;
	}


	public void setBeschreibung(String beschreibung) {
		this.beschreibung = beschreibung;
	}


	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTargetAnz(int targetAnz) {
		this.targetAnz = targetAnz;
	}

	public void setTargets(int[] targets) {
		this.targets = targets;
	}
	public String toData() {
		String ad = getAdditionalData();
		String r=encode(id) + " "
				+ encode(name) + " "+
				encode(beschreibung) + " " + targetAnz;
		// targets must hold at least targetAnz entries; the count and the target values are
		// written as plain numbers without encoding.
		for(int i=0;i<targetAnz;i++){
			r+=" "+targets[i];
		}
		// Extra data is appended only when it is non-empty.
		r+=(ad.length() == 0 ? "" : (" "+ad));
		return r;
	}


}
