package de.nornelin.nativ;

import de.nornelin.gen.ActionReceiver;

/** The splash view shown while the app starts; callbacks for an expansion-file download. */
public interface ISplashScreen {
	void downloadStateChanged(int module, String state);

	void setActionReceiver(ActionReceiver receiver);

	void setButtonText(String text, int state);

	void updateProgress(long entries, long bytes, long totalBytes, float percentage);
}
