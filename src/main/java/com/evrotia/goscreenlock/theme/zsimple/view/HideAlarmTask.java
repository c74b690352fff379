/*
 * Posted by UpLineView.updateAlarm when no alarm is set; hides any current alarm view with GONE.
 */
package com.evrotia.goscreenlock.theme.zsimple.view;

import android.view.View;

final class HideAlarmTask implements Runnable {
	private UpLineView owner;

	HideAlarmTask(UpLineView upline) {
		owner = upline;
	}

	public final void run() {
		if (owner.alarmView != null)
			owner.alarmView.setVisibility(View.GONE);
	}
}
