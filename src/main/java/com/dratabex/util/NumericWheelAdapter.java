/*
 * Supplies a wheel with the consecutive integers minValue through maxValue as formatted strings,
 * indexed from zero, and reports the widest formatted end for sizing.
 */
package com.dratabex.util;

/**
 * Wheel adapter of the whole numbers minValue..maxValue, each shown with format (e.g. "%02d").
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// Both ends are inclusive, so 1..12 gives 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return String.format(format, minValue + index);
	}

	@Override
	public int getMaximumLength() {
		// Both ends are measured because a sign can make minValue wider, e.g. -10 against 9.
		return Math.max(String.format(format, maxValue).length(), String.format(format, minValue).length());
	}
}
