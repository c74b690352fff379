/*
 * Runs GoDownloadService against an HTTP server on a free loopback port. One test downloads a
 * 100000-byte file and checks its bytes, the finished notification and the installer intent it
 * carries. The other asks for a path that is not served, whose error status must end in the failed
 * notification. The shared helper starts the service, polls while running main-looper work until
 * the service stops itself, and returns the one notification.
 */
package com.evrotia.goscreenlock.theme.zsimple;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** GoDownloadService started as Android starts it, against a file server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class GoDownloadServiceTest {
	/**
	 * Zeros except for one byte set in the test, so a file that is only zeros does not match.
	 */
	private static final byte[] FILE = new byte[100000];
	private HttpServer server;

	@Before
	public void serve() throws Exception {
		// Port 0 lets the system choose a free port, which the helper reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Only this path is served; HttpServer answers any other with 404.
		server.createContext("/files/theme.apk", exchange -> {
			// A declared length lets the service work out percentages.
			exchange.sendResponseHeaders(200, FILE.length);
			exchange.getResponseBody().write(FILE);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void downloadsTheFileThenNotifiesAndOpensTheInstaller() throws Exception {
		FILE[12345] = 7;
		Notification done = download("/files/theme.apk");
		assertEquals("Download finished", shadowOf(done).getContentText());
		assertEquals("Theme", shadowOf(done).getContentTitle());
		// The finished notification's content intent holds the installer intent, read back through
		// its shadow.
		Intent installer = shadowOf(done.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		File file = new File(installer.getData().getPath());
		assertEquals("theme.apk", file.getName());
		assertArrayEquals(FILE, Files.readAllBytes(file.toPath()));
		// The service also starts the installer itself, for the same file.
		assertEquals(installer.getData(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
	}

	@Test
	public void anErrorStatusEndsInTheFailedNotification() throws Exception {
		assertEquals("Download failed", shadowOf(download("/files/missing.apk")).getContentText());
	}

	/** Starts a download, waits until the service stops itself and returns its last notification. */
	private Notification download(String path) throws Exception {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), GoDownloadService.class)
				.setData(Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + path))
				.putExtra(Intent.EXTRA_TITLE, "Theme");
		GoDownloadService service = Robolectric.buildService(GoDownloadService.class, start).create()
				.startCommand(0, 1).get();
		// Up to 500 rounds of 10 ms, about five seconds.
		for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(true, shadowOf(service).isStoppedBySelf());
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification, since progress and outcome share the id taken from the
		// address.
		assertEquals(1, shadowOf(manager).size());
		return shadowOf(manager).getAllNotifications().get(0);
	}
}
