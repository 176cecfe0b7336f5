/*
 * Adds a list of text parts to an achievement's stored data. The list is written as a count
 * followed by that many encoded strings and read back in the same layout, and bits is set only
 * when the id is "KIs".
 */
package de.nornelin.menu;

import de.nornelin.nativ.Nativ;

public class SchatzjaegerMAchievement extends MAchievement {
	public boolean bits = false;
	public int anzahlTextBausteine;
	public String[] nochZuErfuellen;

	public SchatzjaegerMAchievement() {
		super();
		targets = new int[targetAnz];
		anzahlTextBausteine = 0;
		nochZuErfuellen = new String[3];
	}

	@Override
	protected void fromAdditionalData(int migrateVersion, String[] additionalData) {
		bits = "KIs".equals(id);
		anzahlTextBausteine = Nativ.toInt(decode(additionalData[0]));
		nochZuErfuellen = new String[anzahlTextBausteine];
		for (int i = 1; i < anzahlTextBausteine + 1; i++) {
			nochZuErfuellen[i - 1] = decode(additionalData[i]);
		}
	}

	@Override
	protected String getAdditionalData() {

		String help = "" + anzahlTextBausteine;
		for (int i = 0; i < anzahlTextBausteine; i++) {
			help += nochZuErfuellen[i] != null ? " "+ encode(nochZuErfuellen[i]) : "";
		}
		return help;
	}
}
