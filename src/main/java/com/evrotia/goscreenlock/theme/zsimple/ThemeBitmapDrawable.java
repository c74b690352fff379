package com.evrotia.goscreenlock.theme.zsimple;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A theme image decoded by ThemeUtils.loadDrawable; a BitmapDrawable, so MarqueeTextView.setIcon
 * keeps it.
 */
final class ThemeBitmapDrawable extends BitmapDrawable {

	ThemeBitmapDrawable(Resources res, Bitmap bitmap) {
		// Passing res makes the bitmap scale to the screen's density.
		super(res, bitmap);
	}
}
