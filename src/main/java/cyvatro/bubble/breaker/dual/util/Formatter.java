/*
 * Formats dates as a two-digit year, month and day joined by slashes, either in GMT or in the
 * device's default time zone.
 */
package cyvatro.bubble.breaker.dual.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Formatter {
	public  static TimeZone s_gmtTimeZone = TimeZone.getTimeZone("GMT");
	/**
	 * Built on the first formatDate call and reused after that; the local formatter instead takes
	 * the default time zone once, when the class loads.
	 */
	private static SimpleDateFormat s_simpleGMTDateFormat = null;
	private static SimpleDateFormat s_simpleLocalDateFormat = new SimpleDateFormat("yy/MM/dd");

	public static String formatDate(Date date) {
		if (s_simpleGMTDateFormat == null) {
			s_simpleGMTDateFormat = new SimpleDateFormat("yy/MM/dd");
			s_simpleGMTDateFormat.setTimeZone(s_gmtTimeZone);
		}
		return s_simpleGMTDateFormat.format(date);
	}
	
	public static String formatLocalDate(Date date) {
		return s_simpleLocalDateFormat.format(date);
	}
}
