/*
 * Keeps a user's best value for one record id and stores it as an "<id> <value>" line with the
 * same tab encoding as MUser. checkRecord updates this personal best. checkGlobalRecord passes the
 * comparison to the shared MRecord with the same id.
 */
package de.nornelin.menu;

import de.nornelin.nativ.Nativ;

import java.io.Serializable;

public class MUserRecord implements Serializable {
	private static final long serialVersionUID = 6528334339441826803L;

	public MUserRecord() {
	}

	/**
	 * Starts at 0, so any positive value counts as a new best.
	 */
	public MUserRecord(String id) {
		recordId = id;
		value = 0;
	}

	protected static String decode(String s) {
		String res;
		if ("\t".equals(s)) {
			res = "";
		} else {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '\t')
					c = ' ';
				sb.append(c);
			}
			res = sb.toString();
		}
		return res;
	}

	protected static String encode(String s) {
		String res;
		if (s.length() == 0) {
			res = "\t";
		} else {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == ' ')
					c = '\t';
				sb.append(c);
			}
			res = sb.toString();
		}
		return res;
	}

	/**
	 * "fast\tlap 42" gives id "fast lap" and value 42; fewer than anzMember fields logs an error
	 * and returns null.
	 */
	public static MUserRecord fromData(String s, int version) {
		MUserRecord b = Factory.createMUserRecord();
		String[] ss = s.split(" ");
		if (ss.length < anzMember) {
			Nativ.e("String split error progress:" + s);
			b = null;
		} else {
			b.recordId = decode(ss[0]);
			b.value = Nativ.toInt(decode(ss[1]));
			int nn = ss.length - anzMember;
			String[] sss = new String[nn];
			if (nn > 0) {
				System.arraycopy(ss, anzMember, sss, 0, nn);
			}
			b.fromAdditionalData(version, sss);
		}
		return b;
	}

	private static int anzMember = 2;

	public static int getAnzMember() {
		return anzMember;
	}

	public static void setAnzMember(int anzMember) {
		MUserRecord.anzMember = anzMember;
	}

	/**
	 * Returns the result of MRecord.checkRecord, or -1 when no record has this id.
	 */
	public int checkGlobalRecord(MUser user, int ordinal) {
		MRecord r = MRecord.getRecord(recordId);
		int res = -1;
		if (r != null) {
			res = r.checkRecord(recordId, user, ordinal);
		}
		return res;
	}

	/**
	 * Only a strictly higher value is stored and returns 1. With value 42, passing 42 returns -1
	 * and passing 50 stores 50 and returns 1.
	 */
	public int checkRecord(int newValue) {
		int res=-1;
		if (newValue > value) {
			value = newValue;
			res = 1;
		}
		return res;
	}

	@Override
	public boolean equals(Object o) {
		return o == null || !(o instanceof MUserRecord) ? false : ((MUserRecord) o).recordId.equals(recordId);
	}

	protected void fromAdditionalData(int version, String[] ss) {
	}

	protected String getAdditionalData() {
		return "";
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	/**
	 * Writes the line fromData reads, with any extra data appended after a space.
	 */
	public String toData() {
		String s2 = getAdditionalData();
		String s = encode(recordId) + " " + value;
		return s + (s2.length() == 0 ? "" : " " + s2);
	}

	public String recordId ="";
	public int value = 0;
}
