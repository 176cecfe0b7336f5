/*
 * Achievement progress with one extra integer bit field, stored as the single additional data
 * token; the id constructor also zeroes progress and the fulfilled level.
 */
package de.nornelin.menu;

import de.nornelin.nativ.Nativ;

public class SchatzjaegerMUserAchievementProgress extends MUserAchievementProgress {
	private static final long serialVersionUID = 1L;
	public int bits = 0;

	public SchatzjaegerMUserAchievementProgress() {

	}

	public SchatzjaegerMUserAchievementProgress(String id) {
		achievementId = id;
		progress = 0;
		levelFullfilled = 0;
	}

	protected void fromAdditionalData(int version, String[] data) {
		for (int i = 0; i < data.length; i++) {
			switch (i) {
			case 0:
				bits = Nativ.toInt(data[0]);
				break;
			}

		}

	}

	protected String getAdditionalData() {
		return "" + bits;
	}

}
