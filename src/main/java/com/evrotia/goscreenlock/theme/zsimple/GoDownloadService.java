/*
 * Each start runs one download on its own thread. onStartCommand builds a DownloadInfo from the
 * intent, download streams the body into the file while updating one notification, and the outcome
 * goes to handler as a message. notificationManager is set in onCreate and then used by the worker
 * thread, so onCreate must run before any start.
 */
package com.evrotia.goscreenlock.theme.zsimple;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the file at the start intent's address, with its Intent.EXTRA_TITLE as the title,
 * into the app's external files folder on a worker thread, showing the percentage in a
 * notification; DownloadNotificationHandler then posts the outcome and stops the service.
 */
public final class GoDownloadService extends Service {
	NotificationManager notificationManager;
	private DownloadNotificationHandler handler;

	public final void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		handler = new DownloadNotificationHandler(this);
	}

	public final int onStartCommand(Intent intent, int flags, int startId) {
		final String address = intent.getDataString();
		final DownloadInfo info = new DownloadInfo();
		info.title = intent.getStringExtra(Intent.EXTRA_TITLE);
		// The address's hash is the notification id, so starting the same address again replaces
		// its notification, and two addresses with equal hashes share one.
		info.notificationId = address.hashCode();
		// The file is named after the address's last path segment, so ".../files/theme.apk"
		// becomes theme.apk in the external files folder, and FileOutputStream overwrites any file
		// already there.
		info.file = new File(getExternalFilesDir(null), Uri.parse(address).getLastPathSegment());
		info.contentIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
		new Thread() {
			public void run() {
				download(address, info);
			}
		}.start();
		// START_NOT_STICKY keeps the system from restarting a killed service with a null intent,
		// which the address read above could not take.
		return START_NOT_STICKY;
	}

	private void download(String address, DownloadInfo info) {
		// One Notification object is reused for every update and posted under the same id, so each
		// update replaces the last.
		Notification notification = new Notification(R.drawable.icon, info.title, System.currentTimeMillis());
		showProgress(notification, info, 0);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
			// An error status makes getInputStream throw, so it ends as a failed download.
			InputStream in = connection.getInputStream();
			// This is -1 when the server sends no length; then the check below never passes and
			// the notification stays at 0% until the outcome.
			long length = connection.getContentLength();
			OutputStream out = new FileOutputStream(info.file);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int percent = 0;
				for (int read; (read = in.read(buffer)) != -1; ) {
					out.write(buffer, 0, read);
					done += read;
					// Posts only when the whole percentage changes, so there are at most about 101
					// updates; with length 100000, done 8192 gives 8. The long arithmetic keeps
					// done * 100 within range past 21 MB.
					if (length > 0 && done * 100 / length != percent) {
						percent = (int) (done * 100 / length);
						showProgress(notification, info, percent);
					}
				}
			} finally {
				// Both streams are closed even when a read or write throws, and that IOException
				// still reaches the catch, which reports failure.
				out.close();
				in.close();
			}
			// What 0 marks a finished download and 1 a failed one, each carrying the same
			// DownloadInfo.
			handler.obtainMessage(0, info).sendToTarget();
		} catch (IOException e) {
			e.printStackTrace();
			handler.obtainMessage(1, info).sendToTarget();
		}
	}

	private void showProgress(Notification notification, DownloadInfo info, int percent) {
		notification.setLatestEventInfo(this, info.title, percent + "%", info.contentIntent);
		notificationManager.notify(info.notificationId, notification);
	}

	/**
	 * The service is only started, never bound.
	 */
	public final IBinder onBind(Intent intent) {
		return null;
	}
}
