/*
 * Receives notification contents as key-value pairs plus an execution mode, and new notification
 * ids.
 */
package de.nornelin.menu;

import java.util.Hashtable;

public interface INotificationListener {
	public static final int EXEC_MODE_NOTIFY=0;
	public static final int EXEC_MODE_EXECUTE=1;
	public boolean onNewNotification(Hashtable<String,String> txt,int exec_mode);
	public void onNewNotificationId(String id);
}
