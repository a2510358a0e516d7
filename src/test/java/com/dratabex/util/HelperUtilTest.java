/*
 * Checks HelperUtil's conversions between compact and dashed date texts, its split of a span into
 * days, hours and minutes, and its display text for a span. The runner supplies the context that
 * the TextView in the last test needs.
 */
package com.dratabex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dratabex.charge.model.TimeDF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelperUtilTest {

	@Test
	public void convertsBetweenServerAndDisplayedTimes() {
		// A 14-digit compact time becomes the dashed form.
		assertEquals("2024-01-05 08:30:09", HelperUtil.StrToDate("20240105083009"));
		// Already formatted text, as some callers pass, stays as it is.
		assertEquals("2024-01-05 08:30:09", HelperUtil.StrToDate("2024-01-05 08:30:09"));
		// Parsing and then reformatting gives back the compact digits.
		assertEquals("20240105083009", HelperUtil.DateConvertString2(HelperUtil.StringConvertDate("2024-01-05 08:30:09")));
		assertEquals("2024-01-06 08:30:09", HelperUtil.DateConvertString(HelperUtil.addDay(HelperUtil.StringConvertDate("2024-01-05 08:30:09"))));
		// Dashes, spaces and colons are removed.
		assertEquals("202401050830", HelperUtil.StrToRepalce("2024-01-05 08:30"));
	}

	@Test
	public void splitsSpansIntoDaysHoursAndMinutes() {
		// The span is 2 days, 3 hours, 25 minutes and 59 seconds, and the seconds are dropped.
		TimeDF df = HelperUtil.getTimeDf("2024-01-05 08:00:00", "2024-01-07 11:25:59");
		assertEquals(2, df.getDay());
		assertEquals(3, df.getHour());
		assertEquals(25, df.getMin());
		// A compact start time is not parsed, so the result is null.
		assertNull(HelperUtil.getTimeDf("20240105080000", "2024-01-07 11:25:59"));
		// January 1 to January 31 is 30 whole days.
		assertEquals(30, HelperUtil.timeDay("2024-01-01 00:00:00", "2024-01-31 00:00:00"));
		// True only when the first time is earlier.
		assertTrue(HelperUtil.compareTime("2024-01-05 08:00:00", "2024-01-05 08:00:01"));
		assertFalse(HelperUtil.compareTime("2024-01-05 08:00:01", "2024-01-05 08:00:00"));
	}

	@Test
	public void timeDifferenceShowsLargestUnitFirst() {
		TextView view = new TextView(RuntimeEnvironment.getApplication());
		HelperUtil.timeDifference("2024-01-05 08:00:00", "2024-01-06 10:05:00", view);
		// Units that come to zero are left out, as the next two cases show.
		assertEquals("1天2小时5分", view.getText().toString());
		HelperUtil.timeDifference("2024-01-05 08:00:00", "2024-01-05 10:05:00", view);
		assertEquals("2小时5分", view.getText().toString());
		HelperUtil.timeDifference("2024-01-05 08:00:00", "2024-01-05 08:05:00", view);
		assertEquals("5分", view.getText().toString());
	}
}
