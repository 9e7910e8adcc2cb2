/*
 * Stand-in for the private com.zhl.library util package, which no registry serves:
 * date string reformatting.
 */
package com.zhl.library.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {

	/**
	 * Reformats a date string from one SimpleDateFormat pattern to another, e.g.
	 * ("20170301143000", "yyyyMMddHHmmss", "MM月dd日") gives "03月01日". A value that can't be parsed
	 * (null included) is returned unchanged.
	 */
	public static String convertFormat(String value, String fromPattern, String toPattern) {
		if (value == null) {
			return null;
		}
		try {
			SimpleDateFormat from = new SimpleDateFormat(fromPattern, Locale.getDefault());
			from.setLenient(false);
			return new SimpleDateFormat(toPattern, Locale.getDefault()).format(from.parse(value));
		} catch (ParseException e) {
			return value;
		} catch (IllegalArgumentException e) {
			return value;
		}
	}
}
