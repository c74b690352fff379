/*
 * Builds RootView on the application context, lays it out at 480x800 and checks it by text,
 * visibility, broadcasts, started activities and sampled pixel colours. Taps go through
 * dispatchTouchEvent, and each step idles the main looper so posted work lands before the
 * assertions. The static RootView settings are reset before each test, and release runs after it,
 * so the clock thread and receivers do not carry over into the next test.
 */
package com.evrotia.goscreenlock.theme.zsimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The lock screen as the host shows it: RootView on a 480x800 mdpi screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RootViewTest {
	/**
	 * Expected ARGB colours of the face, both hands, the unlock bar, the charging overlay and the
	 * unread badge.
	 */
	private static final int FACE = 0xFF1E3A5F, HOUR = 0xFFFFB300, MINUTE = 0xFF4FC3F7, BAR = 0xFF455A64,
			CHARGING = 0xFF43A047, NEWS = 0xFFE53935;
	private Application app;
	private RootView root;

	@Before
	public void show() {
		app = RuntimeEnvironment.getApplication();
		// These statics outlive each test and some tests change them, so each one starts from the
		// same values.
		RootView.vibrateEnabled = true;
		RootView.isFullScreen = true;
		RootView.dateFormat = "default";
		root = new RootView(app);
		// The view is never attached to a window, so it is measured and laid out at the screen
		// size here.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		idle();
	}

	@After
	public void release() {
		// Null when the test has already released it.
		if (root != null) {
			root.release();
		}
	}

	@Test
	public void showsTodaysDateAndEnglishWeekdayAndRefreshesInASetPattern() {
		// The "default" pattern gives yyyy-MM-dd, and the weekday is in English under the default
		// qualifiers.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), line(0).getText().toString());
		assertEquals(new SimpleDateFormat("EEEE", Locale.US).format(new Date()), line(1).getText().toString());
		RootView.dateFormat = "dd.MM.yyyy";
		// The date-changed broadcast makes RootView's receiver refresh the line in the new
		// pattern.
		app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
		idle();
		assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()), line(0).getText().toString());
	}

	@Test
	@Config(qualifiers = "zh-rCN-w480dp-h800dp-mdpi")
	public void weekdayIsChineseForZhCn() {
		assertEquals(new SimpleDateFormat("EEEE", Locale.SIMPLIFIED_CHINESE).format(new Date()),
				line(1).getText().toString());
	}

	@Test
	public void alarmShowsAfterTheStartupDelayHidesWhenShortAndShowsEpochAsWeekdayAndTime()
			throws Exception {
		setAlarm("Mon 07:30");
		// Waits for StartupDelayTask's thread to call afterStartupDelay, then idles so the posted
		// view work runs.
		Thread.sleep(2300);
		idle();
		assertEquals(View.VISIBLE, alarm().getVisibility());
		assertEquals("Mon 07:30", alarmText());
		Calendar monday = Calendar.getInstance();
		// A Monday at 07:45 local time, stored as epoch milliseconds, must read "Mon 07:45".
		monday.set(2026, Calendar.DECEMBER, 14, 7, 45);
		setAlarm(String.valueOf(monday.getTimeInMillis()));
		root.afterStartupDelay();
		idle();
		assertEquals("Mon 07:45", alarmText());
		// A one-character value hides the alarm line.
		setAlarm("x");
		root.afterStartupDelay();
		idle();
		assertEquals(View.GONE, alarm().getVisibility());
		// Arming and then disarming shows the date line again but must not bring back the hidden
		// alarm.
		tap(240, 350);
		tap(240, 700);
		assertNotEquals(View.VISIBLE, alarm().getVisibility());
	}

	@Test
	public void clockFaceShowsBothHandsAtTheCurrentTime() {
		Date now = new Date();
		Bitmap screen = draw();
		// A face pixel left of the centre.
		assertNear(FACE, screen.getPixel(179, 352));
		// Expects 6 degrees per minute and 30 per whole hour, sampled 50 and 30 pixels from the
		// centre (240, 352.8); at 3:00 the hour sample is (270, 352).
		double minute = Math.toRadians(now.getMinutes() * 6), hour = Math.toRadians(now.getHours() * 30);
		assertNear(MINUTE, screen.getPixel((int) (240 + 50 * Math.sin(minute)), (int) (352.8 - 50 * Math.cos(minute))));
		assertNear(HOUR, screen.getPixel((int) (240 + 30 * Math.sin(hour)), (int) (352.8 - 30 * Math.cos(hour))));
	}

	@Test
	public void pressOnTheFaceArmsAndATapOnTheCentreUnlocks() {
		// No bar before a press.
		assertNotEquals(BAR, draw().getPixel(240, 440));
		// A press on the face arms unlock: the date line is hidden and the bar is drawn.
		tap(240, 350);
		assertEquals(View.INVISIBLE, line(0).getVisibility());
		assertEquals(BAR, draw().getPixel(240, 440));
		// A tap on the bar while armed sends the unlock broadcast naming this package.
		tap(250, 485);
		Intent unlock = lastBroadcast();
		assertEquals("com.evrotia.goscreenlock.unlock", unlock.getAction());
		assertEquals(app.getPackageName(), unlock.getStringExtra("theme"));
	}

	@Test
	public void aTapOutsideTheBarDisarmsAndShowsTheDateAgain() {
		tap(240, 350);
		tap(240, 700);
		assertEquals(View.VISIBLE, line(0).getVisibility());
		// Disarming sends the broadcast that ReadyUnlockReceiver turns into showing the date line
		// again.
		assertEquals("zsimple.dateReceiver", lastBroadcast().getAction());
		assertNotEquals(BAR, draw().getPixel(240, 440));
	}

	@Test
	public void sideZonesOpenMessagingAndTheDialerVibratingOnlyWhenEnabled() {
		RootView.vibrateEnabled = false;
		tap(240, 350);
		// The right zone, tapped while armed, opens the dialer.
		tap(415, 470);
		Intent phone = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, phone.getAction());
		// The context is not an activity, so the start needs a new task.
		assertTrue((phone.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		Vibrator vibrator = (Vibrator) app.getSystemService("vibrator");
		assertFalse(shadowOf(vibrator).isVibrating());
		RootView.vibrateEnabled = true;
		tap(76, 490);
		// The messaging app is reached through a selector intent.
		assertTrue(shadowOf(app).getNextStartedActivity().getSelector().hasCategory(Intent.CATEGORY_APP_MESSAGING));
		assertTrue(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void chargingOverlayFollowsTheBatteryAndUnreadCountsDrawTheBadge() {
		assertNotEquals(CHARGING, draw().getPixel(200, 414));
		battery(57, BatteryManager.BATTERY_PLUGGED_AC);
		Bitmap screen = draw();
		assertEquals(CHARGING, screen.getPixel(200, 414));
		// 57 rounds down to the bar of charging_50, which ends before the 60 one would.
		assertNotEquals(CHARGING, screen.getPixel(247, 414));
		battery(57, 0);
		assertNotEquals(CHARGING, draw().getPixel(200, 414));

		// Badge pixel, bare until a count is set.
		assertNotEquals(NEWS, draw().getPixel(260, 385));
		root.setUnreadCounts(3, 0);
		assertEquals(NEWS, draw().getPixel(260, 385));
		// The left zone's count is drawn only while armed.
		assertFalse(anyInk(draw(), 66, 520, 80, 534));
		tap(240, 350);
		assertTrue(anyInk(draw(), 66, 520, 80, 534));
	}

	@Test
	public void releaseStopsTheClockThreadAndUnregistersTheReceivers() throws Exception {
		// Reads ClockView's animThread by reflection to watch it stop.
		Field field = root.getChildAt(0).getClass().getDeclaredField("animThread");
		field.setAccessible(true);
		Thread animation = (Thread) field.get(root.getChildAt(0));
		assertTrue(animation.isAlive());
		root.release();
		root = null;
		// Waits up to a second for the thread to end after its interrupt.
		animation.join(1000);
		assertFalse(animation.isAlive());
		// Both the date and battery receiver and the others registered by the views must be gone.
		assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private TextView line(int index) {
		return (TextView) ((ViewGroup) root.getChildAt(1)).getChildAt(index);
	}

	private MarqueeTextView alarm() {
		ViewGroup upLine = (ViewGroup) root.getChildAt(1);
		return (MarqueeTextView) upLine.getChildAt(upLine.getChildCount() - 1);
	}

	private String alarmText() throws Exception {
		Field text = MarqueeTextView.class.getDeclaredField("text");
		text.setAccessible(true);
		return (String) text.get(alarm());
	}

	private void setAlarm(String value) {
		Settings.System.putString(app.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, value);
	}

	private void battery(int level, int plugged) {
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
		idle();
	}

	private void tap(float x, float y) {
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	private Intent lastBroadcast() {
		java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The most recent broadcast sent by anything in the app.
		return sent.get(sent.size() - 1);
	}

	private Bitmap draw() {
		Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		return screen;
	}

	/**
	 * A fully transparent pixel (0) counts as blank; any other value counts as ink.
	 */
	private static boolean anyInk(Bitmap screen, int left, int top, int right, int bottom) {
		for (int x = left; x < right; x++) {
			for (int y = top; y < bottom; y++) {
				if (screen.getPixel(x, y) != 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Each 8-bit channel, alpha included, must be within 47 of the expected one to allow for
	 * antialiasing; for 0xFF1E3A5F, blue may run from 0x30 to 0x8E.
	 */
	private static void assertNear(int expected, int actual) {
		for (int shift = 0; shift < 32; shift += 8) {
			assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 255) - (actual >> shift & 255)) < 48);
		}
	}
}
