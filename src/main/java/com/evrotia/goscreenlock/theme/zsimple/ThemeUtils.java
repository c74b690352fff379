/*
 * Static helpers and shared screen state for the theme: screenWidth and screenHeight default to
 * 480 by 800, and density stays 1.0 until initDensity runs; the drawing code reads these fields
 * directly.
 */
package com.evrotia.goscreenlock.theme.zsimple;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public final class ThemeUtils {
	public static int screenWidth = 480;
	public static int screenHeight = 800;
	public static boolean enabled = false;
	private static float density = 1.0f;

	public static void initDensity(Context c) {
		density = c.getResources().getDisplayMetrics().density;
	}

	public static int dpToPx(float dp) {
		// Rounds half up; at density 1.5, 7 dp gives (int) (10.5 + 0.5) = 11 pixels.
		return (int) (density * dp + 0.5f);
	}

	public static boolean isChineseLocale(Context context) {
		return context.getResources().getConfiguration().locale.equals(Locale.SIMPLIFIED_CHINESE) || context.getResources().getConfiguration().locale.equals(Locale.TRADITIONAL_CHINESE);
	}

	public static Drawable loadDrawable(Context c, String fileName) {
		Drawable drawable = null;
		if (fileName != null) {
			try {
				// A name with ".9" after its first character, such as "bg.9", is looked up as "bg"
				// and loaded through getDrawable; any other name is decoded as a plain bitmap. An
				// exception or OutOfMemoryError yields null.
				if (fileName.lastIndexOf(".9") > 0) {
					int resId = getDrawableResId(c, fileName.substring(0, fileName.lastIndexOf(".9")));
					drawable = c.getResources().getDrawable(resId);
				} else {
					int resId = getDrawableResId(c, fileName);
					Bitmap bitmap = BitmapFactory.decodeResource(c.getResources(), resId);
					if (bitmap != null) {
						drawable = new ThemeBitmapDrawable(c.getResources(), bitmap);
					}
				}
			} catch (OutOfMemoryError e) {
			} catch (Exception e) {
			}
		}
		return drawable;
	}

	public static int getDrawableResId(Context c, String fileName) {
		// getIdentifier returns 0 when no drawable has this name.
		return c.getResources().getIdentifier(c.getPackageName() + ":drawable/" + fileName, null, null);
	}

	public static String formatDate(String timeFormat, Context context) {
		return DateFormatter.format(timeFormat, new Date(), context).toString();
	}

	public static boolean isNumeric(String txt) {
		if (txt == null || txt.trim().equals("")) {
			return false;
		} else {
			// Only ASCII digits match, and blank or null input was rejected above, so "12" is true
			// while " 12" and "1.5" are false.
			return Pattern.compile("[0-9]*").matcher(txt).matches();
		}
	}
}
