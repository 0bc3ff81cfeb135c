package com.draroren.cxb.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Converts between a date text like "2015-6-1" (as the date picker writes it) and the millisecond
 * value the server keeps.
 */
public class DateFormatUtils {

	private static final String PATTERN = "yyyy-M-d";

	/**
	 * "2015-6-1" -> milliseconds at the start of that day; 0 for a text that is no date.
	 */
	public static long parseDateToLong(String date) {
		try {
			return new SimpleDateFormat(PATTERN).parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0L;
		}
	}

	/**
	 * Milliseconds as text -> "2015-6-1"; a text that is no number is returned as it is.
	 */
	public static String parseToStringDate(String millis) {
		try {
			return new SimpleDateFormat(PATTERN).format(new Date(Long.parseLong(millis)));
		} catch (NumberFormatException e) {
			return millis;
		}
	}
}
