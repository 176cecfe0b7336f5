/*
 * Holds one player profile for this game and converts it to and from a flat token list. The
 * profile has an AI level, an avatar image, game, win and point counters, a Glicko-2 rating
 * triple, per-achievement progress and per-record values. getAdditionalData writes the tokens in a
 * fixed order: the AI level, the avatar, three counters, three rating values, the achievement
 * count with each achievement's data, then the record count with each record. fromAdditionalData
 * reads them back by position and migrates older versions. Both it and init add a fresh entry for
 * each achievement or record definition whose id has none.
 */
package de.nornelin.menu;

import de.nornelin.game.Glicko2;
import de.nornelin.gen.ObjArr;
import de.nornelin.nativ.Nativ;

import java.util.Vector;

public class SchatzjaegerMUser extends MUser {

	/**
	 * Bot display names indexed by bot number 0 to 6; the version-1 migration below picks from
	 * this table.
	 */
	private static final String[] names = new String[] { "Simplimus", "Maxima", "Minimus", "Monetamus", "Optima",
			"Catella", "Superior" };
	public int kiLevel;
	/** Profilbild */
	public String avatarImage = "";
	int anzSpiele = 0;
	int anzSiege = 0;
	int anzPunkte = 0;

	/**
	 * Standard Glicko-2 starting values for rating, deviation and volatility.
	 */
	public double ratingGlicko = 1500;
	public double ratingGlickoDev = 350;
	public double ratingVolatility = .06;
	/**
	 * Number of achievement entries written by getAdditionalData and expected after token 8 by
	 * fromAdditionalData.
	 */
	int achievementAnz = 0;
	public Vector<SchatzjaegerMUserAchievementProgress> progress = new Vector<SchatzjaegerMUserAchievementProgress>();

	int recordAnz = 0;
	public Vector<MUserRecord> records = new Vector<MUserRecord>();

	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Linear scan that returns the first entry with an equal id, or null when none matches.
	 */
	public SchatzjaegerMUserAchievementProgress findAchievement(String achievementId) {
		for (int i = 0; i < progress.size(); i++) {
			SchatzjaegerMUserAchievementProgress progress = this.progress.elementAt(i);

			if (progress.getAchievementId().equals(achievementId)) {
				return progress;
			}

		}
		return null;
	}

	public MUserRecord findRecord(String recordId) {
		for (int i = 0; i < records.size(); i++) {
			MUserRecord record = records.elementAt(i);
			if (record.getRecordId().equals(recordId)) {
				return record;
			}
		}
		return null;
	}

	/**
	 * Tokens 0 to 8 are fixed fields, and achievement groups start at index 9. The version decides
	 * how older layouts are migrated into the current one.
	 */
	protected void fromAdditionalData(int version, String data[]) {
		// Before version 2 there was no AI-level token. The array is shifted right by one so that
		// every later index lines up with the current layout.
		if (version < 2) {
			String data2[] = new String[data.length + 1];
			System.arraycopy(data, 0, data2, 1, data.length);
			data = data2;
			if (bot > -1) {
				// The bot number is the character after the 11-character prefix "Profilbild_" in
				// the avatar token, for example "Profilbild_3.png" gives 3.
				bot = Integer.parseInt(data[1].substring(11, 12));
			}
			// The AI level is derived from the bot number by integer division: bot -1 gives 0,
			// bots 0 to 2 give 1, bots 3 to 5 give 2 and bot 6 gives 3.
			data[0] = (bot + 3) / 3 + "";

			if (bot > -1) {
				this.name = names[bot];
			}

		}
		for (int i = 0; i < data.length && i < 9; i++) {
			String string = data[i];
			switch (i) {
			case 0:
				kiLevel = Integer.parseInt(data[0]);
			case 1:
				this.avatarImage = string;
				break;
			case 2:
				try {
					anzSpiele = Nativ.toInt(string);
				} catch (NumberFormatException e) {
					anzSpiele = 0;
				}
				break;
			case 3:
				try {
					anzSiege = Nativ.toInt(string);
				} catch (NumberFormatException e) {
					anzSiege = 0;
				}
				break;
			case 4:
				try {
					anzPunkte = Nativ.toInt(string);
				} catch (NumberFormatException e) {
					anzPunkte = 0;
				}
				break;
			case 5:
				try {
					ratingGlicko = Nativ.toDouble(string);
				} catch (NumberFormatException e) {
					ratingGlicko = 0;
				}
				break;
			case 6:
				try {
					ratingGlickoDev = Nativ.toDouble(string);
				} catch (NumberFormatException e) {
					ratingGlickoDev = 0;
				}
				break;
			case 7:
				try {
					ratingVolatility = Nativ.toDouble(string);
				} catch (NumberFormatException e) {
					ratingVolatility = 0;
				}
				break;
			case 8:
				try {
					achievementAnz = Nativ.toInt(string);
				} catch (NumberFormatException e) {
					achievementAnz = 0;
				}
				break;

			}

		}
		// Before version 3 each achievement used 3 tokens; from version 3 on it uses 4.
		int step;
		if (version < 3) {
			step = 3;
		} else {
			step = 4;
		}
		for (int i = 9; i < data.length && i < achievementAnz * step + 9; i = i + step) {
			SchatzjaegerMUserAchievementProgress progress;
			// Four-token groups are parsed by the base class. Old three-token groups are
			// discarded, and a fresh entry is made for the definition at the same position, for
			// example i = 15 with step 3 gives (15 - 9) / 3 = 2.
			if (step > 3) {
				progress = (SchatzjaegerMUserAchievementProgress) MUserAchievementProgress
						.fromData(data[i] + " " + data[i + 1] + " " + data[i + 2] + " " + data[i + 3], version);
			} else {
				// alte kommen immer
				MAchievement achievement = MAchievement.getAchievements().get((i - 9) / step);

				progress = new SchatzjaegerMUserAchievementProgress(achievement.id);

			}
			this.progress.add(progress);
		}
		// If fewer achievements are stored than defined, or the data is too short, achievementAnz
		// is raised to the definition count and each missing id gets a fresh entry.
		if (achievementAnz < MAchievement.achievements.size()
				|| data.length < achievementAnz * step + 8) {
			achievementAnz = MAchievement.achievements.size();

			for (int j = 0; j < MAchievement.achievements.size(); j++) {
				String id = MAchievement.achievements.elementAt(j).getId();
				SchatzjaegerMUserAchievementProgress progress = findAchievement(id);
				if (progress == null) {
					progress = new SchatzjaegerMUserAchievementProgress(id);
					this.progress.add(progress);
				}
			}
		}
		// The record count is read at achievementAnz * step + 8, using achievementAnz as possibly
		// raised above. Any failure, including an index past the end, leaves 0 records to read.
		try {
			recordAnz = Nativ.toInt(data[achievementAnz * step + 8]);
		} catch (Exception e) {
			recordAnz = 0;
		}
		for (int i = achievementAnz * step + 8 + 1; i < data.length && i < achievementAnz * step + 8 + 1
				+ recordAnz * 2; i = i + 2) {
			try {
				MUserRecord record = MUserRecord.fromData(data[i] + " " + data[i + 1], version);
				records.add(record);
			} catch (NumberFormatException e) {
				// A bad record sets recordAnz to 0, and the fill-up below then adds a fresh entry
				// for each defined record still missing.
				this.recordAnz = 0;
			}

		}
		if (recordAnz < MRecord.records.size()
				|| data.length < achievementAnz * step + 8 + 1 + recordAnz * 2) {
			recordAnz = MRecord.records.size();

			for (int j = 0; j < MRecord.records.size(); j++) {
				String id = MRecord.records.elementAt(j).getId();
				MUserRecord userRecord = findRecord(id);
				if (userRecord == null) {
					userRecord = new MUserRecord(id);
					records.add(userRecord);
				}
			}
		}
		// Migration from version 1 when the profile is bot 4. Two more bots, 4 and 5, are parsed
		// from the same tokens as version 2, so they do not re-enter this branch. They get ratings
		// 1740 and 1750 and are added to the shared user list. This profile becomes bot 6 with AI
		// level 3.
		if (version < 2 && bot == 4) {
			for (int i = 4; i < 6; i++) {
				SchatzjaegerMUser user = new SchatzjaegerMUser();
				user.fromAdditionalData(2, data);
				user.name = names[i];
				user.bot = i;
				user.kiLevel = 2;
				user.avatarImage = "Profilbild_" + i + ".png";
				user.ratingGlicko = 1740 + 10 * (i - 4);
				SchatzjaegerMUser.user.add(user);
			}
			this.name = names[6];
			this.bot = 6;
			kiLevel = 3;
			this.avatarImage = "Profilbild_" + 6 + ".png";
		}
		// Profiles saved before version 4 have bot 2 set to AI level 2.
		if (version < 4) {
			if (bot == 2) {
				kiLevel = 2;
			}
		}
	}

	public int getAchievementAnz() {
		return achievementAnz;
	}

	public Vector<String> getAchievementIds() {
		Vector<String> ids = new Vector<String>();
		for (int i = 0; i < progress.size(); i++) {
			ids.addElement(progress.elementAt(i).getAchievementId());
		}
		return ids;
	}

	/**
	 * Writes tokens in the same order that fromAdditionalData reads them; a null avatar is written
	 * as an empty string.
	 */
	protected String getAdditionalData() {
		String data = kiLevel + " " + (avatarImage != null ? avatarImage : "") + " " + anzSpiele + " " + anzSiege + " " + anzPunkte + " " + ratingGlicko + " "
				+ ratingGlickoDev + " " + ratingVolatility + " " + achievementAnz;
		// If achievementAnz exceeds the stored entries, the gap is filled with fresh data for the
		// definition at the same index.
		for (int j = 0; j < achievementAnz; j++) {
			if (j < progress.size()) {
				MUserAchievementProgress progress = this.progress.elementAt(j);
				data += " " + progress.toData();
			} else {
				SchatzjaegerMUserAchievementProgress progress = new SchatzjaegerMUserAchievementProgress(
						MAchievement.achievements.get(j).id);
				data += " " + progress.toData();
			}
		}
		data = data + " " + recordAnz;
		// Writes every record in the list, whatever recordAnz holds.
		for (int i = 0; i < records.size(); i++) {
			MUserRecord record = records.elementAt(i);
			data = data + " " + record.toData();
		}
		return data;
	}

	public int getAnzPunkte() {
		return anzPunkte;
	}

	public int getAnzSiege() {
		return anzSiege;
	}

	public int getAnzSpiele() {
		return anzSpiele;
	}

	public String getAvatarImage() {
		return avatarImage;
	}

	public Vector<SchatzjaegerMUserAchievementProgress> getProgress() {
		return progress;
	}

	/**
	 * Conservative ranking of rating minus twice the deviation, rounded by adding 0.5 before
	 * truncation. Defaults give 1500 - 700 = 800, and 1600.3 with deviation 50 gives 1500.8, which
	 * becomes 1500.
	 */
	public int getRankingValue() {
		return (int) (ratingGlicko - 2 * ratingGlickoDev + .5);
	}

	public double getRatingGlicko() {
		return ratingGlicko;
	}

	public double getRatingGlickoDev() {
		return ratingGlickoDev;
	}

	public double getRatingVolatility() {
		return ratingVolatility;
	}

	/**
	 * Returns one row per stored record, holding its definition's display name and its value as
	 * text.
	 */
	public String[][] getRecords() {
		String result[][] = ObjArr.get2String(records.size(), 2);
		for (int i = 0; i < records.size(); i++) {
			MUserRecord record = records.elementAt(i);
			MRecord recordDef = MRecord.getRecord(record.recordId);
			result[i][0] = recordDef.name;
			result[i][1] = record.value + "";
		}
		return result;
	}

	public String getScreenName() {
		return name;
	}

	public void incAnzPunkte(int h) {
		anzPunkte = anzPunkte + h;
	}

	public void incAnzSiege() {
		anzSiege++;
	}

	public void incAnzSpiele() {
		anzSpiele++;
	}

	/**
	 * Sets both counts to the definition sizes and adds a fresh entry only for ids not already
	 * present, so existing progress is kept.
	 */
	public void init() {
		achievementAnz = MAchievement.achievements.size();
		recordAnz = MRecord.records.size();
		for (int j = 0; j < MAchievement.achievements.size(); j++) {
			String id = MAchievement.achievements.elementAt(j).getId();
			SchatzjaegerMUserAchievementProgress progress = findAchievement(id);
			if (progress == null) {
				progress = new SchatzjaegerMUserAchievementProgress(id);
				this.progress.add(progress);
			}
		}
		for (int j = 0; j < MRecord.records.size(); j++) {
			String id = MRecord.records.elementAt(j).getId();
			MUserRecord userRecord = findRecord(id);
			if (userRecord == null) {
				userRecord = new MUserRecord(id);
				records.add(userRecord);
			}
		}

	}

	public void setAchievementAnz(int anz) {
		this.achievementAnz = anz;
	}

	public void setAnzPunkte(int i) {
		anzPunkte = i;
	}

	public void setAnzSiege(int i) {
		anzSiege = i;
	}

	public void setAnzSpiele(int i) {
		anzSpiele = i;
	}

	public void setAvatarImage(String avatarImage) {
		this.avatarImage = avatarImage;
	}

	public void setProgress(Vector<SchatzjaegerMUserAchievementProgress> progress) {
		this.progress = progress;
	}

	public void setRatingGlicko(double ratingGlicko) {
		this.ratingGlicko = ratingGlicko;
	}

	public void setRatingGlickoDev(double ratingGlickoDev) {
		this.ratingGlickoDev = ratingGlickoDev;
	}

	public void setRatingVolatility(double ratingVolatility) {
		this.ratingVolatility = ratingVolatility;
	}

	public String toString() {
		return name + " (" + bot + ")";
	}

	/**
	 * Copies the rating, deviation and volatility on the traditional scale from the given Glicko2
	 * state.
	 */
	public void updateGlicko(int player, Glicko2 glicko) {
		ratingGlicko = glicko.getTradRating();
		ratingGlickoDev = glicko.getTradDeviation();
		ratingVolatility = glicko.getVolatility();
	}

}
