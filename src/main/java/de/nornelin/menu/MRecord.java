/*
 * Record entry (id, name, owner id, numeric value) that uses the same space-separated text form as
 * MAchievement. encode maps spaces to tabs and the empty string to a single tab, and fromData
 * reverses this. Fields after the fourth go to fromAdditionalData for subclasses. All records
 * share one static vector.
 */
package de.nornelin.menu;

import de.nornelin.nativ.Nativ;

import java.util.Vector;

public class MRecord {

	private static int anzMember=4;
	static Vector<MRecord> records=new Vector<MRecord>();// statisch, damit jeder auf die GLEICHE liste zugriff hat!
	protected static String decode(String code){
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
	
	public static MRecord fromData(String data,int version) {
		MRecord result=Factory.createMRecord();
		String[] parts=data.split(" ");
		// A line with fewer than four fields logs an error and returns null.
		if(parts.length<anzMember){
			Nativ.e("String split error achievement:"+data);
			result=null;
		}else{
			result.id=decode(parts[0]);
			result.name=decode(parts[1]);
			result.ownerId=decode(parts[2]);
			result.value=Nativ.toInt(decode(parts[3]));
			// For example, "r1 Best\tRun \t 42" yields name "Best Run", an empty owner, value 42
			// and an empty rest array.
			String[] rest=new String[parts.length-anzMember];
			if(rest.length>0)
				System.arraycopy(parts, anzMember, rest, 0, rest.length);
			result.fromAdditionalData(version, rest);
		}
		return result;
	}

	public static int getAnzMember() {
		return anzMember;
	}
	public static MRecord getRecord(String id) {
		MRecord result = null;
		// With duplicate ids the last match wins; returns null when nothing matches.
		for(int i = 0; i < records.size(); i++)
			if(records.elementAt(i).getId() != null && records.elementAt(i).getId().equals(id))
				result = records.elementAt(i);
		return result;
	}



	public static Vector<MRecord> getRecords() {
		return records;
	}


	public static void setAnzMember(int anzMember) {
		MRecord.anzMember = anzMember;
	}

	public static void setRecords(Vector<MRecord> records) {
		MRecord.records = records;
	}

	public String id = "";
	public String name = "";
	public String ownerId = "";
	public int value = 0;

	public MRecord(){
		
	}

	public int checkRecord(String id,MUser user,int value) {
		int result=-1;
		// Needs a record with the given id in the shared list, but compares against and updates
		// this object, and the new value must be strictly greater. With value 50, checkRecord(id,
		// u, 70) stores 70, sets the owner to u.name and returns 1; calling it again with 70
		// returns -1.
		if (getRecord(id)!=null&&value>this.value){
			this.value=value;
			result=1;
			ownerId=user.name;
		}
		return result;
	}
	public boolean equals(Object o) {
		if(o==null||!(o instanceof MRecord))
			return false;
		return ((MRecord)o).id.equals(id);
	}
	protected void fromAdditionalData(int version, String[] rest) {
		
	}
	protected String getAdditionalData() {
		return "";
	}
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getOwnerId() {
		return ownerId;
	}
	public int getValue() {
		return value;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}
	public void setValue(int value) {
		this.value = value;
	}

	public String toData() {
		String ad = getAdditionalData();
		String r=encode(id) + " "
				+ encode(name) + " "+
				encode(ownerId) + " " + value;
		r+=(ad.length() == 0 ? "" : (" "+ad));

		return r;
	}


}
