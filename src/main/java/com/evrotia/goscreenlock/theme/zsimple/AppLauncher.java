package com.evrotia.goscreenlock.theme.zsimple;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the app behind a shortcut zone: "sms" the messaging app, "phone" the dialer; any other
 * name opens nothing.
 */
public final class AppLauncher {

	public static void launch(Context context, String name) {
		Intent intent;
		if ("sms".equals(name)) {
			// makeMainSelectorActivity lets the system choose whichever app handles the messaging
			// category.
			intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MESSAGING);
		} else if ("phone".equals(name)) {
			// ACTION_DIAL only opens the dialer; it places no call.
			intent = new Intent(Intent.ACTION_DIAL);
		} else {
			return;
		}
		// The context is the lock screen's, not an activity, so the app starts in a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
