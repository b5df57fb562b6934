/*
 * Turns a seconds string into display text.
 */
package com.bralavik.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	/** Unix seconds to "yyyy-MM-dd HH:mm". */
	public static String timedate(String time) {
		// Seconds times 1000 gives the milliseconds Date needs; the text uses the default time
		// zone, and a non-number throws NumberFormatException.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(time) * 1000));
	}
}
