package com.lansabex.mobiledesk.mdhybrid.common;

import android.util.Base64;

/**
 * Base64 text of binary data, for CryptoHelper. Hands on to android.util.Base64 (NO_WRAP).
 */
public class Base64String {
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * Throws IllegalArgumentException when the text is not valid Base64.
	 */
	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.NO_WRAP);
	}
}
