/*
 * Base64-encodes the UTF-8 bytes of the text as one line with no line breaks.
 */
package com.bralevo.lib.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class EncryptionUtil {
	public static String bralevoEncode(String text) {
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
