/*
 * Handles the result of a download for GoDownloadService: msg.obj carries the DownloadInfo, and
 * msg.what 0 or 1 picks the finished or failed outcome. In both cases the notification with
 * data.notificationId is cancelled and replaced under the same id by one that clears itself when
 * tapped, and the service then stops itself. A message whose obj is null is ignored and leaves the
 * service running.
 */
package com.evrotia.goscreenlock.theme.zsimple;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

final class DownloadNotificationHandler extends Handler {
	private GoDownloadService service;

	DownloadNotificationHandler(GoDownloadService service) {
		this.service = service;
	}

	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		DownloadInfo data = (DownloadInfo) msg.obj;
		if (data != null) {
			switch (msg.what) {
				case 0: // 下载完成
					// The finished notification's tap opens the package installer on data.file; an
					// intent of the same kind is also started directly further down, so the
					// installer appears without waiting for a tap.
					Intent installIntent = new Intent();
					// The activity is started from a service context and not from an activity, so it
					// needs a new task.
					installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					installIntent.setAction(Intent.ACTION_VIEW);
					installIntent.setDataAndType(Uri.fromFile(data.file),
							"application/vnd.android.package-archive");
					PendingIntent installPIntent = PendingIntent
							.getActivity(
									service.getApplicationContext(), 0,
									installIntent, 0);
					service.notificationManager.cancel(data.notificationId);
					Notification finishNotification = new Notification(
							R.drawable.icon, "", System.currentTimeMillis());
					finishNotification.setLatestEventInfo(service, data.title,
							service.getResources().getString(
									R.string.server_download_finish),
							installPIntent);
					// Tapping the notification dismisses it.
					finishNotification.flags |= Notification.FLAG_AUTO_CANCEL;
					service.notificationManager.notify(data.notificationId, finishNotification);
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(data.file),
							"application/vnd.android.package-archive");
					service.startActivity(intent);
					break;
				case 1: // 下载失败
					// The failed notification reuses data.contentIntent from the download info
					// instead of building an install intent.
					service.notificationManager.cancel(data.notificationId);
					Notification failNotification = new Notification(
							R.drawable.icon, "", System.currentTimeMillis());
					failNotification.setLatestEventInfo(service, data.title,
							service.getResources().getString(
									R.string.server_download_fail), data.contentIntent);
					failNotification.flags |= Notification.FLAG_AUTO_CANCEL;
					service.notificationManager.notify(data.notificationId, failNotification);
					break;
			}
			// Reached for any what value, including ones that match neither case.
			service.stopSelf();
		}
	}
}
