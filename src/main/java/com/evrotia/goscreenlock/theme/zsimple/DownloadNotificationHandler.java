package com.evrotia.goscreenlock.theme.zsimple;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;

/**
 * Turns the outcome of a download into a notification: what 0 is finished, 1 is failed, and any
 * other code only stops the service.
 */
final class DownloadNotificationHandler extends Handler {
	private GoDownloadService service;

	DownloadNotificationHandler(GoDownloadService service) {
		this.service = service;
	}

	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		int what = msg.what;
		// A null obj skips the notification and also skips stopSelf, so the service keeps running.
		DownloadInfo data = (DownloadInfo) msg.obj;
		if (data != null) {
			switch (what) {
				case 0: { // 下载完成
					{
						Intent installIntent = new Intent();
						// 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, needed because the activity
						// is started from a service context and not from an activity.
						installIntent.addFlags(268435456);
						installIntent.setAction("android.intent.action.VIEW");
						installIntent.setDataAndType(Uri.fromFile(data.file),
								"application/vnd.android.package-archive");
						PendingIntent installPIntent = PendingIntent
								.getActivity(
										service.getApplicationContext(), 0,
										installIntent, 0);
						// Cancels the progress notification under the same id before the finish
						// notification is posted in its place.
						service.notificationManager.cancel(data.notificationId);
						Notification finishNotification = new Notification(
								R.drawable.icon, "", System.currentTimeMillis());
						finishNotification.setLatestEventInfo(service, data.title,
								service.getResources().getString(
										R.string.server_download_finish),
								installPIntent);
						// 16 is Notification.FLAG_AUTO_CANCEL, so tapping the notification
						// dismisses it.
						finishNotification.flags |= 16;
						service.notificationManager.notify(data.notificationId, finishNotification);
						File file = data.file;
						Intent intent = new Intent();
						intent.addFlags(268435456);
						intent.setAction("android.intent.action.VIEW");
						intent.setDataAndType(Uri.fromFile(file),
								"application/vnd.android.package-archive");
						// The installer is opened at once as well as being offered through the
						// notification.
						service.startActivity(intent);
					}
					break;
				}
				case 1: { // 下载失败
					{
						service.notificationManager.cancel(data.notificationId);
						Notification finishNotification = new Notification(
								R.drawable.icon, "", System.currentTimeMillis());
						finishNotification.setLatestEventInfo(service, data.title,
								service.getResources().getString(
										R.string.server_download_fail), data.contentIntent);
						finishNotification.flags |= 16;
						service.notificationManager.notify(data.notificationId, finishNotification);
						break;
					}
				}
			}
			// The service stops after each handled message, so it handles one download result and
			// then ends.
			service.stopSelf();
		}
	}
}
