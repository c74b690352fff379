package com.evrotia.goscreenlock.theme.zsimple;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats a date with a SimpleDateFormat pattern in the context's locale.
 */
final class DateFormatter {

	static CharSequence format(String pattern, Date date, Context context) {
		// A new SimpleDateFormat on every call, because instances are not thread-safe and so are
		// never shared.
		return new SimpleDateFormat(pattern, context.getResources().getConfiguration().locale).format(date);
	}
}
