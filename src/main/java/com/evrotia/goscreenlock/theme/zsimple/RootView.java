package com.evrotia.goscreenlock.theme.zsimple;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.evrotia.goscreenlock.theme.zsimple.view.ClockView;
import com.evrotia.goscreenlock.theme.zsimple.view.UpLineView;

/**
 * The theme's root view, created by the lock-screen app with the theme's context: the clock face
 * under the date and alarm line, fed with battery and date changes until release().
 */
public final class RootView extends FrameLayout {
	/**
	 * The host sets these statics before it constructs RootView.
	 */
	public static boolean vibrateEnabled;
	public static boolean isFullScreen;
	public static String dateFormat;
	private ClockView clockView;
	private UpLineView upLineView;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				if (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0) {
					// The level is a percentage of the scale, e.g. 57 of 100 gives 57. A missing
					// scale counts as 100.
					clockView.setChargingLevel(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
							/ intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
					clockView.showChargingIcon();
				} else {
					clockView.hideChargingIcon();
				}
			} else {
				// Any other action is a date or time change.
				upLineView.refreshDate();
			}
		}
	};

	public RootView(Context context) {
		super(context);
		// ThemeUtils gets the density and screen size before the child views are created.
		ThemeUtils.initDensity(context);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		ThemeUtils.screenWidth = metrics.widthPixels;
		ThemeUtils.screenHeight = metrics.heightPixels;
		clockView = new ClockView(context);
		// The clock is child 0 and the up line child 1; the tests and the host look them up by
		// these indexes.
		addView(clockView);
		upLineView = new UpLineView(context);
		addView(upLineView);
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(Intent.ACTION_DATE_CHANGED);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		// ACTION_BATTERY_CHANGED is sticky, so the current battery state arrives right after
		// registering.
		context.registerReceiver(receiver, filter);
		new Thread(new StartupDelayTask(this)).start();
	}

	/** Runs on StartupDelayTask's thread; UpLineView posts its view work to its own handler. */
	final void afterStartupDelay() {
		upLineView.refreshAlarm();
	}

	/** Unread messages go to the left (SMS) zone, missed calls to the right (phone) zone. */
	public final void setUnreadCounts(int sms, int calls) {
		clockView.setLeftCount(sms);
		clockView.setRightCount(calls);
	}

	/**
	 * Call this once when the lock screen ends; a second unregisterReceiver call throws.
	 */
	public final void release() {
		getContext().unregisterReceiver(receiver);
		clockView.stopAnimation();
		upLineView.release();
	}
}
