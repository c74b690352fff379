/*
 * Posted by UpLineView.updateAlarm when an alarm is set; shows the alarm view only while the owner
 * is visible.
 */
package com.evrotia.goscreenlock.theme.zsimple.view;

import android.view.View;

final class ShowAlarmTask implements Runnable {
	private UpLineView owner;

	ShowAlarmTask(UpLineView upline) {
		owner = upline;
	}

	public final void run() {
		if (owner.alarmView != null && owner.visible)
			owner.alarmView.setVisibility(View.VISIBLE);
	}
}
