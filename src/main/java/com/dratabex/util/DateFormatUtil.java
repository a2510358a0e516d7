package com.dratabex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtil {

	/**
	 * Parses a record time in either form the app carries: the server's yyyyMMddHHmmss or the
	 * displayed yyyy-MM-dd HH:mm:ss.
	 */
	public static Date parseDateString(String time) {
		// Exactly 14 digits picks the compact form; anything else, empty included, is tried as the
		// dashed form. A null time throws here.
		String pattern = time.matches("\\d{14}") ? "yyyyMMddHHmmss" : "yyyy-MM-dd HH:mm:ss";
		try {
			// A new formatter each call, since SimpleDateFormat is not thread-safe; it uses the
			// default time zone.
			return new SimpleDateFormat(pattern).parse(time);
		} catch (ParseException e) {
			// Unparseable input becomes an unchecked exception carrying the text.
			throw new IllegalArgumentException(time, e);
		}
	}

	/** The short "MM-dd HH:mm" shown in list rows. */
	public static String getDDTime(String time) {
		return new SimpleDateFormat("MM-dd HH:mm").format(parseDateString(time));
	}
}
