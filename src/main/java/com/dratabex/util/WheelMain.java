/*
 * Fills five WheelViews in the given view with year, month, day, hour and minute adapters, opens
 * them at a given time and reads the choice back as text. screenheight must be set before
 * initDateTimePicker, which computes the text size from it once. getTime must run only after
 * initDateTimePicker has assigned the wheels. Year and month changes rebuild the day adapter so
 * its count matches the month's length.
 */
package com.dratabex.util;

import android.view.View;

import com.norvedex.gd.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date-time picker of year, month, day (and hour, minute) wheels in the given view (R.layout.timepicker).
 */
public class WheelMain {
	private static final int START_YEAR = 1990, END_YEAR = 2100;

	private View view;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;
	/** Screen height in pixels; the wheels' text size follows it. */
	public int screenheight;
	private boolean hasSelectTime;

	public WheelMain(View view, boolean hasSelectTime) {
		this.view = view;
		this.hasSelectTime = hasSelectTime;
	}

	/** Opens the wheels at the given time; month is 0-based as in Calendar. */
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR, "%d"));
		wv_year.setLabel("年");
		// Year indexes count from START_YEAR, so 2024 opens at index 34; month stays 0-based, and
		// index 0 shows "01".
		wv_year.setCurrentItem(year - START_YEAR);

		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		wv_month.setCurrentItem(month);

		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_day.setAdapter(new NumericWheelAdapter(1, daysOfMonth(year, month), "%02d"));
		wv_day.setCyclic(true);
		wv_day.setLabel("日");
		// Days are 1-based, so day 15 is index 14.
		wv_day.setCurrentItem(day - 1);

		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_hours.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		wv_hours.setCyclic(true);
		wv_hours.setLabel("时");
		wv_hours.setCurrentItem(h);

		wv_mins = (WheelView) view.findViewById(R.id.min);
		wv_mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		wv_mins.setCyclic(true);
		wv_mins.setLabel("分");
		wv_mins.setCurrentItem(m);

		// the day wheel follows the length of the chosen month
		OnWheelChangedListener monthLengthListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// A new adapter lets setAdapter pull the day back into a shorter month, e.g. day
				// 31 falls to 28 on moving to February of a non-leap year.
				wv_day.setAdapter(new NumericWheelAdapter(1,
						daysOfMonth(wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem()), "%02d"));
			}
		};
		wv_year.addChangingListener(monthLengthListener);
		wv_month.addChangingListener(monthLengthListener);

		if (!hasSelectTime) {
			wv_hours.setVisibility(View.GONE);
			wv_mins.setVisibility(View.GONE);
		}
		// The division happens first, so a 1920-pixel screen gives 19 * 3 = 57 with the time
		// wheels and 76 without; an unset screenheight of 0 gives 0.
		int textSize = (screenheight / 100) * (hasSelectTime ? 3 : 4);
		wv_year.setTextSize(textSize);
		wv_month.setTextSize(textSize);
		wv_day.setTextSize(textSize);
		wv_hours.setTextSize(textSize);
		wv_mins.setTextSize(textSize);
	}

	private static int daysOfMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		// clear() drops the current time fields so only the year and month set below decide the
		// length, e.g. (2024, 1) gives 29.
		calendar.clear();
		calendar.set(year, month, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** The chosen time as "yyyy-MM-dd HH:mm" ("yyyy-MM-dd" without the time wheels). */
	public String getTime() {
		String date = String.format(Locale.US, "%d-%02d-%02d", wv_year.getCurrentItem() + START_YEAR,
				wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
		if (!hasSelectTime) {
			return date;
		}
		return date + String.format(Locale.US, " %02d:%02d", wv_hours.getCurrentItem(), wv_mins.getCurrentItem());
	}
}
