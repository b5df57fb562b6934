/*
 * Parses local date-time text into epoch milliseconds.
 */
package com.bralevo.lib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtil {
	/** "yyyy-MM-dd HH:mm:ss" to milliseconds; 0 when it does not parse. */
	public static long stringToLong(String time) {
		try {
			// Parsed in the default time zone, so the same text gives different values on devices
			// set to different zones.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
