/*
 * Tracks one user's progress on one achievement as a counter plus the highest level reached, and
 * stores it as a space-separated line with the same tab encoding as MUser. checkFullfillment
 * compares the counter with the targets of the achievement that has the same id and raises
 * levelFullfilled. The static anzMember sets how many fields fromData reads before it passes the
 * rest to fromAdditionalData.
 */
package de.nornelin.menu;

import de.nornelin.nativ.Nativ;

import java.io.Serializable;

public class MUserAchievementProgress implements Serializable {
	private static final long serialVersionUID = 131060596926301759L;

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
			StringBuilder sb= new StringBuilder();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == ' ')
					c = '\t';
				sb.append( c);
			}
			res =sb.toString();
		}
		return res;
	}

	/**
	 * "win\tten 7 1" gives id "win ten", progress 7 and level 1; fewer than anzMember fields logs
	 * an error and returns null.
	 */
	public static MUserAchievementProgress fromData(String s, int version) {
		MUserAchievementProgress b = Factory.createMUserAchievementProgress();
		String[] ss = s.split(" ");
		if (ss.length < anzMember) {
			Nativ.e("String split error progress:" + s);
			b = null;
		} else {
			b.achievementId = decode(ss[0]);
			b.progress = Nativ.toInt(decode(ss[1]));
			b.levelFullfilled = Nativ.toInt(decode(ss[2]));
			int nn = ss.length - anzMember;
			String[] sss = new String[nn];
			if (nn > 0) {
				System.arraycopy(ss, anzMember, sss, 0, nn);
			}
			b.fromAdditionalData( version, sss);
		}
		return b;
	}

	/**
	 * Number of base fields and also the index where the extra fields start; a subclass with more
	 * fields can raise it.
	 */
	private static int anzMember = 3;

	public static int getAnzMember() {
		return anzMember;
	}

	public static void setAnzMember(int anzMember) {
		MUserAchievementProgress.anzMember = anzMember;
	}

	/**
	 * Starts at the level already reached, so targets that were met before are not reported again.
	 * Returns the new highest level (1-based), or -1 if none was newly met or the achievement id
	 * is unknown. With targets {5,10,20}, level 1 and progress 12: i=1 meets 10, so it returns 2
	 * and stores 2; a second call returns -1.
	 */
	public int checkFullfillment() {
		int res = -1;
		MAchievement a = MAchievement.getAchievement(achievementId);
		if (a != null) {
			int start = levelFullfilled;
			for (int i = start; i < a.targetAnz; i++) {
				if (progress >= a.targets[i]) {
					res = i + 1;
					levelFullfilled = res;
				}
			}
		}
		return res;
	}

	/**
	 * Two progress entries are equal when their achievement ids match.
	 */
	@Override
	public boolean equals(Object o) {
		return o == null || !(o instanceof MUserAchievementProgress) ? false
				: ((MUserAchievementProgress) o).achievementId.equals(achievementId);
	}

	protected void fromAdditionalData(int version, String[] ss) {
	}

	public String getAchievementId() {
		return achievementId;
	}

	protected String getAdditionalData() {
		return "";
	}

	public int getLevelFullfilled() {
		return levelFullfilled;
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * Only bumps the counter; levelFullfilled changes only through checkFullfillment or the
	 * setter.
	 */
	public void incProgress() {
		progress++;
	}

	public void setAchievementId(String achievementId) {
		this.achievementId = achievementId;
	}

	public void setLevelFullfilled(int levelFullfilled) {
		this.levelFullfilled = levelFullfilled;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	/**
	 * Numbers are written raw because they contain no spaces; only the id needs encoding.
	 */
	public String toData() {
		String s2 = getAdditionalData();
		String s = encode(achievementId) + " " + progress + " " + levelFullfilled;
		return s + (s2.length() == 0 ? "" : " " + s2);
	}

	public String achievementId = "";
	public int progress = 0;
	public int levelFullfilled = 0;
}
