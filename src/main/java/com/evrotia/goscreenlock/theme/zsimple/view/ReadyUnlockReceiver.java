package com.evrotia.goscreenlock.theme.zsimple.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives "zsimple.dateReceiver": while unlock is ready the unlock bar covers the date line, so it
 * is hidden, and shown again when unlock is no longer ready.
 */
final class ReadyUnlockReceiver extends BroadcastReceiver {
	private UpLineView owner;

	ReadyUnlockReceiver(UpLineView upline) {
		owner = upline;
	}

	public final void onReceive(Context context, Intent intent) {
		// A missing extra counts as not ready, so the date line is shown.
		owner.setVisible(!intent.getBooleanExtra("isReadyUnlock", false));
	}
}
