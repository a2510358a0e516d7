package com.dratabex.charge.model;

/**
 * A time span split into whole days, the hours left over and the minutes left over.
 */
public class TimeDF {
	/**
	 * Values are stored as given; nothing here keeps hour under 24 or min under 60.
	 */
	private long day;
	private long hour;
	private long min;

	public TimeDF(long day, long hour, long min) {
		this.day = day;
		this.hour = hour;
		this.min = min;
	}

	public long getDay() {
		return day;
	}

	public long getHour() {
		return hour;
	}

	public long getMin() {
		return min;
	}
}
