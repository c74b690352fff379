/*
 * Posted by UpLineView.refreshAlarm: replaces the alarm view with a newly built one holding the
 * current alarm text, then shows or hides it according to the owner's visible flag.
 */
package com.evrotia.goscreenlock.theme.zsimple.view;

import android.view.View;

final class AlarmRefreshTask implements Runnable {
	private UpLineView owner;

	AlarmRefreshTask(UpLineView upline) {
		owner = upline;
	}

	public final void run() {
		owner.removeView(owner.alarmView);
		owner.alarmView = null;
		owner.addAlarmView();
		if (owner.alarmView != null) {
			if (owner.visible) {
				owner.alarmView.setVisibility(View.VISIBLE);
			} else {
				// Hides with GONE, unlike setVisible, which uses INVISIBLE.
				owner.alarmView.setVisibility(View.GONE);
			}
		}
	}
}
