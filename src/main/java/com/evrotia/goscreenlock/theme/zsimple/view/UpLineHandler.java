/*
 * Handler with no message handling of its own; UpLineView posts its alarm tasks through it.
 */
package com.evrotia.goscreenlock.theme.zsimple.view;

import android.os.Handler;

final class UpLineHandler extends Handler {
	private UpLineView owner;

	UpLineHandler(UpLineView upline) {
		owner = upline;
	}

}
