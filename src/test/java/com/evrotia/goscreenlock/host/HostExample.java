/*
 * Stands in for the lock-screen app (the host) that loads this theme, which is not part of this
 * project: it shows RootView under Robolectric, Android's stand-in here, plays the system's part and
 * reads commands from standard input. Start it with: mvn -q test-compile exec:exec@host
 */
package com.evrotia.goscreenlock.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.zsimple.GoDownloadService;
import com.evrotia.goscreenlock.theme.zsimple.RootView;
import com.evrotia.goscreenlock.theme.zsimple.UidReader;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVibrator;

/**
 * The whole session runs as one test, so every command shares one Robolectric Android. The
 * qualifiers give a 480x800 mdpi screen, which matches the bitmap that "shot" draws, and native
 * graphics make drawing produce real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {
	/**
	 * Printed at start and after any command that fails to parse.
	 */
	private static final String USAGE = "usage: set dateFormat P | set vibrate on|off | set fullScreen on|off"
			+ " | set alarm TEXT | set locale Q | show | tap X Y | battery LEVEL plugged|unplugged"
			+ " | unread SMS CALLS | date | download URL TITLE | shot FILE | quit";
	/**
	 * Writes with autoflush straight to file descriptor 1, so each reply appears at once whatever
	 * System.out is set to.
	 */
	private static final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true,
			StandardCharsets.UTF_8);
	/**
	 * Read by LockScreen.onCreate, so a "set" of these takes effect at the next "show".
	 */
	private static boolean vibrate = true, fullScreen = true;
	private static String dateFormat = "default";
	/**
	 * Null while nothing is shown; end() and the unlock receiver both go through this.
	 */
	private static LockScreen lockScreen;

	/** The host's lock screen: the theme's RootView, full screen. */
	public static class LockScreen extends Activity {
		RootView root;

		@Override
		protected void onCreate(Bundle state) {
			super.onCreate(state);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			if (fullScreen) {
				// This only hides the status bar; RootView.isFullScreen below is given the same
				// value separately.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			// The theme reads these statics, so they are set before the RootView exists.
			RootView.vibrateEnabled = vibrate;
			RootView.isFullScreen = fullScreen;
			RootView.dateFormat = dateFormat;
			setContentView(root = new RootView(this));
		}

		/** Ends the lock screen as the host does. */
		void end() {
			// Unregisters the theme's receivers and stops its clock thread before the activity
			// finishes.
			root.release();
			finish();
			lockScreen = null;
		}
	}

	public static void main(String[] args) {
		// Runs run() as a JUnit test so it can be started from the command line; the exit code is
		// 0 only if it passed.
		Result result = JUnitCore.runClasses(HostExample.class);
		result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Plays the host's part for unlock: the theme's unlock broadcast prints the sending
		// theme's name and ends the lock screen.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				out.println("unlock requested by " + intent.getStringExtra("theme"));
				if (lockScreen != null) {
					lockScreen.end();
				}
			}
		}, new IntentFilter("com.evrotia.goscreenlock.unlock"));
		out.println("uid: " + UidReader.readUid(app));
		out.println(USAGE);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		// Reads until end of input or "quit". Splitting into at most three words keeps spaces in
		// the last argument, such as alarm text or a title.
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
			try {
				command(app, line.trim().split(" ", 3));
			} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
				out.println(USAGE);
			}
			// Runs pending main-looper work so broadcasts and posted view updates land before the
			// report.
			shadowOf(Looper.getMainLooper()).idle();
			report(app);
		}
		if (lockScreen != null) {
			lockScreen.end();
		}
	}

	private static void command(Application app, String[] words) throws Exception {
		String arg = words.length > 1 ? words[1] : "";
		// For "set" the key is "set" plus the setting name, so "set vibrate on" matches "set
		// vibrate"; other commands match on their first word, so "tap 240 350" matches "tap".
		switch (words[0] + (words[0].equals("set") ? " " + arg : "")) {
			case "set dateFormat": dateFormat = words[2]; break;
			case "set vibrate": vibrate = onOff(words[2]); break;
			case "set fullScreen": fullScreen = onOff(words[2]); break;
			case "set alarm":
				Settings.System.putString(app.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, words[2]);
				break;
			// The leading "+" adds the locale to the current qualifiers instead of replacing them,
			// as in "set locale zh-rCN".
			case "set locale": RuntimeEnvironment.setQualifiers("+" + words[2]); break;
			case "show":
				if (lockScreen != null) {
					lockScreen.end();
				}
				// Any lock screen already shown is ended first, so one RootView at a time holds
				// the receivers.
				lockScreen = Robolectric.buildActivity(LockScreen.class).setup().get();
				break;
			case "tap":
				float x = Float.parseFloat(arg), y = Float.parseFloat(words[2]);
				View window = lockScreen.getWindow().getDecorView();
				// A down and an up at the same pixel make a tap, sent to the decor view so it
				// passes through the whole view tree.
				window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
				window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
				break;
			case "battery":
				// Only "plugged" or "unplugged" is accepted; plugged sends AC and unplugged sends
				// 0.
				if (!words[2].matches("(un)?plugged")) {
					throw new IllegalArgumentException();
				}
				// Sticky, so a lock screen shown later still gets this battery state when it
				// registers its receiver.
				app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
						.putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(arg))
						.putExtra(BatteryManager.EXTRA_SCALE, 100)
						.putExtra(BatteryManager.EXTRA_PLUGGED, words[2].equals("plugged") ? BatteryManager.BATTERY_PLUGGED_AC : 0));
				break;
			case "unread": lockScreen.root.setUnreadCounts(Integer.parseInt(arg), Integer.parseInt(words[2])); break;
			case "date": app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED)); break;
			case "download":
				download(app, new Intent(app, GoDownloadService.class).setData(Uri.parse(arg))
						.putExtra(Intent.EXTRA_TITLE, words[2]));
				break;
			case "shot":
				// Same size as the configured screen.
				Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
				lockScreen.getWindow().getDecorView().draw(new Canvas(screen));
				try (FileOutputStream file = new FileOutputStream(arg)) {
					screen.compress(Bitmap.CompressFormat.PNG, 100, file);
				}
				out.println("wrote " + arg);
				break;
			default: throw new IllegalArgumentException();
		}
	}

	private static boolean onOff(String word) {
		if (!word.equals("on") && !word.equals("off")) {
			throw new IllegalArgumentException();
		}
		return word.equals("on");
	}

	/** Starts the service as Android would and waits, up to a minute, until it stops itself. */
	private static void download(Application app, Intent start) throws InterruptedException {
		// Created and started as the system would, so the download runs on the service's own
		// thread.
		GoDownloadService service = Robolectric.buildService(GoDownloadService.class, start).create()
				.startCommand(0, 1).get();
		// 6000 rounds of 10 ms make the minute; each round runs main-looper messages, including
		// the handler's outcome.
		for (int i = 0; i < 6000 && !shadowOf(service).isStoppedBySelf(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Prints every notification posted so far.
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications()) {
			out.println("notification: " + shadowOf(n).getContentTitle() + ": " + shadowOf(n).getContentText());
		}
	}

	/** Prints what the lock screen shows and what the theme started. */
	private static void report(Application app) {
		if (lockScreen != null) {
			// Child 1 is the date line; its first two children are read as the date and weekday
			// text.
			ViewGroup upLine = (ViewGroup) lockScreen.root.getChildAt(1);
			for (int i = 0; i < 2 && i < upLine.getChildCount(); i++) {
				TextView line = (TextView) upLine.getChildAt(i);
				out.println((i == 0 ? "date: " : "weekday: ") + line.getText()
						+ (line.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
			}
		} else {
			out.println("no lock screen shown");
		}
		// Draining the queue prints each started activity once.
		for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
			out.println("started: " + started);
		}
		if (shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating()) {
			out.println("vibrated");
			// Reset so that the next vibration is reported anew.
			ShadowVibrator.reset();
		}
	}
}
