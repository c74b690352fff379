package com.evrotia.goscreenlock.theme.zsimple;

import android.app.PendingIntent;

import java.io.File;

/**
 * One download of GoDownloadService, as DownloadNotificationHandler reads it.
 */
final class DownloadInfo {
	File file;
	/**
	 * Taken from the address's hash, so one address always maps to one notification.
	 */
	int notificationId;
	String title;
	PendingIntent contentIntent;
}
