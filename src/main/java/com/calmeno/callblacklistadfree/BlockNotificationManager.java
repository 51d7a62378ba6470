/*
 * Builds a notice with the launcher icon, the app name as title and the given text, and posts it
 * through the system NotificationManager under one fixed id.
 */
package com.calmeno.callblacklistadfree;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Posts the notices of blocked calls and messages. All share one id, so a new one replaces the last.
 */
public class BlockNotificationManager {
	private static final int NOTIFICATION_ID = 1;
	private static BlockNotificationManager instance = null;

	/**
	 * Creates the one shared instance on first use; the class keeps no fields, so every caller
	 * gets the same behaviour from it.
	 */
	public static BlockNotificationManager getInstance() {
		if (instance == null) {
			instance = new BlockNotificationManager();
		}
		return instance;
	}

	public void setNotification(Context context, String text) {
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(text)
				.build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFICATION_ID, notification);
	}
}
