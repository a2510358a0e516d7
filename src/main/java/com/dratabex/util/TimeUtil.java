package com.dratabex.util;

public class TimeUtil {

	/**
	 * Milliseconds since the epoch of a record time, in the server's yyyyMMddHHmmss or in the
	 * "yyyy-MM-dd HH:mm:ss" some rows are stored with.
	 */
	public static long str2long(String time) {
		return DateFormatUtil.parseDateString(time).getTime();
	}
}
