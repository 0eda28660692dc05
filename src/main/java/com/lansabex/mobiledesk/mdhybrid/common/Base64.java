package com.lansabex.mobiledesk.mdhybrid.common;

/**
 * Base64 encoding of binary data (images, files) sent to the page.
 * Hands on to android.util.Base64; NO_WRAP, since the text goes into a JavaScript string literal.
 */
public class Base64 {
	/**
	 * The output is ASCII bytes with no line breaks.
	 */
	public static byte[] encode(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}
}
