/*
 * Returns the text of the raw uid resource, read with a single read call of at most 64 bytes,
 * decoded with the platform charset and trimmed; an IOException while reading gives "200" instead.
 */
package com.evrotia.goscreenlock.theme.zsimple;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public final class UidReader {

	public static String readUid(Context context) {
		InputStream is = context.getResources().openRawResource(R.raw.uid);
		byte[] b = new byte[64];
		String s;
		try {
			int read = is.read(b);
			byte[] b2 = new byte[read];
			for (int i = 0; i < read; i++) {
				b2[i] = b[i];
			}
			s = new String(b2);
			s = s.trim();
		} catch (IOException e) {
			e.printStackTrace();
			return "200";
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return s;
	}
}
