package com.dratabex.util;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/** Expected fees worked out by hand from the rules in each calculator. */
public class FeeCalculatorsTest {

	private static Date at(String time) throws Exception {
		// Times are parsed in the default zone at minute precision.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time);
	}

	/** Half a minute after the given minute. */
	private static Date late(String time) throws Exception {
		// The extra 30 s checks that seconds past the last minute are not billed as another unit.
		return new Date(at(time).getTime() + 30000);
	}

	/**
	 * D and N are consecutive days, so D to N covers an overnight or 24-hour span.
	 */
	private static final String D = "2024-01-10 ";
	private static final String N = "2024-01-11 ";

	@Test
	public void calcFee() throws Exception {
		// free 5 min; day 8-21: 3 for 2 h, +0.5 per started hour, 8-24 h 6, +6 a day
		assertEquals(0, Calc_fee.calc_park_fee(at(D + "10:00"), at(D + "10:05")), 0);
		assertEquals(3, Calc_fee.calc_park_fee(at(D + "10:00"), at(D + "12:00")), 0);
		// Worked example: 3 for 10:00-12:00, then 0.5 for 12-13 and 0.5 for the started 13-13:30,
		// giving 4.
		assertEquals(4, Calc_fee.calc_park_fee(at(D + "10:00"), at(D + "13:30")), 0);
		assertEquals(6, Calc_fee.calc_park_fee(at(D + "10:00"), at(D + "19:00")), 0);
		// Worked example: 26 h is a day (6) plus 2 h (3), giving 9.
		assertEquals(9, Calc_fee.calc_park_fee(at(D + "10:00"), at(N + "12:00")), 0);
		// night (start from 21:00): 0.5 per started hour, 10-24 h 5
		assertEquals(0.5, Calc_fee.calc_park_fee(at(D + "21:00"), at(D + "22:00")), 0);
		assertEquals(1, Calc_fee.calc_park_fee(at(D + "22:00"), at(D + "23:30")), 0);
		// 11 h of night falls in the 10-24 h band, which is 5.
		assertEquals(5, Calc_fee.calc_park_fee(at(D + "22:00"), at(N + "09:00")), 0);
		// level 2: day 2 for 4 h, +0.5 per started hour, 10-24 h 5, +5 a day; night as above
		assertEquals(0, Calc_fee_level2.calc_park_fee(at(D + "10:00"), at(D + "10:04")), 0);
		assertEquals(2, Calc_fee_level2.calc_park_fee(at(D + "10:00"), at(D + "14:00")), 0);
		// Worked example: 2 for 4 h, plus 0.5 each for 14-15 and the started 15-15:10, giving 3.
		assertEquals(3, Calc_fee_level2.calc_park_fee(at(D + "10:00"), at(D + "15:10")), 0);
		assertEquals(5, Calc_fee_level2.calc_park_fee(at(D + "10:00"), at(D + "20:00")), 0);
		// Worked example: 25 h is a day (5) plus 1 h (2), giving 7.
		assertEquals(7, Calc_fee_level2.calc_park_fee(at(D + "10:00"), at(N + "11:00")), 0);
		assertEquals(1.5, Calc_fee_level2.calc_park_fee(at(D + "22:00"), at(N + "01:00")), 0);
	}

	@Test
	public void hangZhou() throws Exception {
		// level 1 and 2: free 5 min, day 8-21 by start; day 2 for 4 h, +0.5/h, 10-24 h 5; night 0.5/h, cap 5
		assertEquals(2, HangZhou_fee_level1.calc_park_fee(at(D + "10:00"), at(D + "10:06")), 0);
		// The start at 19:50 is in the day, so the whole stay bills at the day rate.
		assertEquals(2, HangZhou_fee_level1.calc_park_fee(at(D + "19:50"), at(D + "21:00")), 0);
		assertEquals(7, HangZhou_fee_level1.calc_park_fee(at(D + "10:00"), at(N + "11:00")), 0);
		assertEquals(5, HangZhou_fee_level1.calc_park_fee(at(D + "22:00"), at(N + "10:00")), 0);
		assertEquals(1, HangZhou_fee_level2.calc_park_fee(at(D + "22:00"), at(D + "23:30")), 0);
		// Core: free 15 min, billed from the end of the free time, day 8-20 by that time
		assertEquals(0, HangZhou_fee_levelCore.calc_park_fee(at(D + "10:00"), at(D + "10:15")), 0);
		// Free time ends at 20:05, which is past 20:00, so the 55 min bill as night: one started
		// hour, 0.5.
		assertEquals(0.5, HangZhou_fee_levelCore.calc_park_fee(at(D + "19:50"), at(D + "21:00")), 0);
		// Billing from 10:15 gives 5 h 45: 2 for 4 h plus two started hours, giving 3.
		assertEquals(3, HangZhou_fee_levelCore.calc_park_fee(at(D + "10:00"), at(D + "16:00")), 0);
		assertEquals(5, HangZhou_fee_levelCore.calc_park_fee(at(D + "10:00"), at(D + "21:00")), 0);
	}

	@Test
	public void wuHuHourly() throws Exception {
		// high speed: free 30 min, then per started hour 3 (cap 50) or 5 (cap 80)
		assertEquals(0, WuHuGeJiangHighSpeed_fee.calc_park_fee(at(D + "10:00"), at(D + "10:30"), 1), 0);
		// Per these figures billing starts after the free half hour: 10:30-12:00 is 2 started
		// hours, so 2 × 3 = 6.
		assertEquals(6, WuHuGeJiangHighSpeed_fee.calc_park_fee(at(D + "10:00"), at(D + "12:00"), 1), 0);
		assertEquals(10, WuHuGeJiangHighSpeed_fee.calc_park_fee(at(D + "10:00"), at(D + "12:00"), 2), 0);
		// 24 h at 3 would be 72, so the cap of 50 applies. At 5 it would be 120, capped at 80.
		assertEquals(50, WuHuGeJiangHighSpeed_fee.calc_park_fee(at(D + "10:00"), at(N + "10:00"), 1), 0);
		assertEquals(80, WuHuGeJiangHighSpeed_fee.calc_park_fee(at(D + "10:00"), at(N + "10:00"), 2), 0);
		// railway: free 30 min; up to 4 h 5/h (10/h), then 20 (40) + 10/h (20/h) past 4 h, cap 150 (300)
		assertEquals(0, WuHuRailWay_fee.calc_park_fee(at(D + "10:00"), at(D + "10:30"), 1), 0);
		// 10:30-12:10 is 1 h 40, which is 2 started hours at 5, giving 10.
		assertEquals(10, WuHuRailWay_fee.calc_park_fee(at(D + "10:00"), at(D + "12:10"), 1), 0);
		assertEquals(20, WuHuRailWay_fee.calc_park_fee(at(D + "10:00"), at(D + "12:10"), 2), 0);
		assertEquals(20, WuHuRailWay_fee.calc_park_fee(at(D + "10:00"), at(D + "14:30"), 1), 0);
		// Worked example: 20 for the first 4 h from 10:30, then 14:30-16:00 is 2 started hours at
		// 10, giving 40.
		assertEquals(40, WuHuRailWay_fee.calc_park_fee(at(D + "10:00"), at(D + "16:00"), 1), 0);
		assertEquals(80, WuHuRailWay_fee.calc_park_fee(at(D + "10:00"), at(D + "16:00"), 2), 0);
		assertEquals(150, WuHuRailWay_fee.calc_park_fee(at(D + "10:00"), at(N + "10:00"), 1), 0);
		assertEquals(300, WuHuRailWay_fee.calc_park_fee(at(D + "10:00"), at(N + "10:00"), 2), 0);
	}

	@Test
	public void wuHuTemporary() throws Exception {
		// A: free 15 min, day 7:30-21:30 in half hours (3 then +2), night free, a spanned day 57
		assertEquals(0, WuHuTemporaryParking_fee_levelA.calc_park_fee(at(D + "10:00"), at(D + "10:15")), 0);
		// Worked example: billing from 10:15, 30 min is one half hour, giving 3. Until 11:00 it is
		// two half hours, giving 5.
		assertEquals(3, WuHuTemporaryParking_fee_levelA.calc_park_fee(at(D + "10:00"), at(D + "10:45")), 0);
		assertEquals(5, WuHuTemporaryParking_fee_levelA.calc_park_fee(at(D + "10:00"), at(D + "11:00")), 0);
		// Worked example: 20:15-21:30 is three half hours, 3 + 2 + 2 = 7. The night after 21:30 is
		// free.
		assertEquals(7, WuHuTemporaryParking_fee_levelA.calc_park_fee(at(D + "20:00"), at(D + "23:00")), 0);
		assertEquals(0, WuHuTemporaryParking_fee_levelA.calc_park_fee(at(D + "22:00"), at(D + "23:00")), 0);
		assertEquals(7, WuHuTemporaryParking_fee_levelA.calc_park_fee(at(D + "22:00"), at(N + "09:00")), 0);
		// A whole day of 7:30-21:30 is 28 half hours, 3 + 27 × 2 = 57.
		assertEquals(57, WuHuTemporaryParking_fee_levelA.calc_park_fee(at(D + "06:00"), at(D + "22:00")), 0);
		// Worked example: 10:15-21:30 is 23 half hours (47), then 7:30-10:30 the next day is 6
		// more at 2 (12), giving 59.
		assertEquals(59, WuHuTemporaryParking_fee_levelA.calc_park_fee(at(D + "10:00"), at(N + "10:30")), 0);
		// a later day has no free minutes; the exit's seconds don't lengthen the span up to 21:30
		assertEquals(63, WuHuTemporaryParking_fee_levelA.calc_park_fee(at(D + "06:00"), at(N + "08:45")), 0);
		assertEquals(5, WuHuTemporaryParking_fee_levelA.calc_park_fee(at(D + "20:15"), late(D + "23:00")), 0);
		// B: free 15 min, day 7:30-19:00 in half hours (3 then +1), night free, a spanned day 25
		assertEquals(0, WuHuTemporaryParking_fee_levelB.calc_park_fee(at(D + "10:00"), at(D + "10:15")), 0);
		assertEquals(4, WuHuTemporaryParking_fee_levelB.calc_park_fee(at(D + "10:00"), at(D + "11:00")), 0);
		// Worked example: 10:15-19:00 is 18 half hours, 3 + 17 = 20.
		assertEquals(20, WuHuTemporaryParking_fee_levelB.calc_park_fee(at(D + "10:00"), at(D + "20:00")), 0);
		assertEquals(5, WuHuTemporaryParking_fee_levelB.calc_park_fee(at(D + "20:00"), at(N + "09:00")), 0);
		assertEquals(25, WuHuTemporaryParking_fee_levelB.calc_park_fee(at(D + "06:00"), at(D + "20:00")), 0);
		// Worked example: 20 for the first day, then 7:30-10:30 is 6 half hours at 1, giving 26.
		assertEquals(26, WuHuTemporaryParking_fee_levelB.calc_park_fee(at(D + "10:00"), at(N + "10:30")), 0);
		assertEquals(3, WuHuTemporaryParking_fee_levelB.calc_park_fee(at(D + "18:15"), late(D + "20:00")), 0);
	}
}
