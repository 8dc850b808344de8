/*
 * Static pass-throughs to android.util.Base64, and decode throws IllegalArgumentException when the
 * text is not valid Base64.
 */
package com.qualavan.ccpal.helpers;

import android.util.Base64;

/**
 * Base64 with android.util.Base64's flags (0 = DEFAULT, 2 = NO_WRAP, 4 = CRLF ...).
 */
public class Base64Helper {

	public static String encodeToString(byte[] input, int flags) {
		return Base64.encodeToString(input, flags);
	}

	public static byte[] decode(String str, int flags) {
		return Base64.decode(str, flags);
	}
}
