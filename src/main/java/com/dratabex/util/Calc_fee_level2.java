/*
 * Prices a parking stay in the same way as Calc_fee, with different rates and without printing
 * anything. calc_park_fee checks the free period, chooses the tariff from the entry hour, and
 * delegates. The day tariff charges 2 for the first 4 hours and then 0.5 per started hour. Both
 * tariffs charge a flat cap for stays from 10 to 24 hours and add the cap for each further day
 * through recursion.
 */
package com.dratabex.util;

import java.util.Calendar;
import java.util.Date;

// 二级收费标准 停车费用计算
// 按停车起始时间区分日间/夜间计费标准

public class Calc_fee_level2 {

	private static int Free_Minutes    = 5;
	private static int Day_Begin_Hour  = 8;
	private static int Day_End_Hour    = 21;
	/**
	 * The caps serve both as the flat charge for 10 to 24 hours and as the increment for each
	 * extra day.
	 */
	private static double MAX_DAY_FEE  = 5;
	private static double MAX_NIGHT_FEE= 5;

	/** 计算收费 --- 免费分钟数按5分钟计算*/
	public static double calc_park_fee(Date dtbegin, Date dtend)
    {
        return calc_park_fee(dtbegin, dtend, true);
    }

	/** 计算收费 --- freeMinutes 为 true 时，停车不超过 Free_Minutes 分钟则费用为0
	 起始时间在 Day_Begin_Hour 与 Day_End_Hour 之间按日间标准计算，否则按夜间标准计算
	 */
	public static double calc_park_fee(Date dtbegin, Date dtend, boolean freeMinutes)
	{
		double dfee   = 0;

		//执行计算
		if (dtend. compareTo(dtbegin) >= 0)
		{
			Calendar calendar =Calendar.getInstance();
			calendar.setTime(dtbegin);
			if(freeMinutes){ //免费时间计算
				// 判Free_Minutes
				calendar.add(Calendar.MINUTE, Free_Minutes);
				// Stays of up to 5 minutes inclusive are free when freeMinutes is true.
				if (dtend. compareTo(calendar.getTime()) <= 0)
				{
					return 0;
				}
			}
			calendar.setTime(dtbegin);

			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			// 日间时段 Day_Begin_Hour ～ Day_End_Hour
			if ((hour >= Day_Begin_Hour) && (hour < Day_End_Hour))
			{
				dfee = calc_park_day(dtbegin, dtend);
			}
			else
			{
				dfee=calc_park_night(dtbegin, dtend);
			}
		}

		return dfee;
	}

    //日间计费标准： 4小时内2元，超出部分每小时0.5元，不足1小时按1小时计算
    //  满10小时至24小时 MAX_DAY_FEE，（每超过一天）加 MAX_DAY_FEE
    public static double calc_park_day(Date dtbegin, Date dtend)
	{
		double dfee = 0;

		Calendar calendar  =Calendar.getInstance();

		//10小时后时刻
		calendar.setTime(dtbegin);
		calendar.add(Calendar.HOUR, 10);
		Date d10 = calendar.getTime();

		//24小时后时刻
		calendar.setTime(dtbegin);
		calendar.add(Calendar.HOUR, 24);
		Date d24 = calendar.getTime();

		// A stay of 10 to 24 hours inclusive is charged exactly MAX_DAY_FEE.
		if ((dtend. compareTo(d10) >= 0) && (dtend. compareTo(d24) <= 0))
		{
			dfee = MAX_DAY_FEE;				// 10小时量
		}
		else if (dtend. compareTo(d24) > 0)
		{
			calendar.setTime(dtbegin);
			calendar.add(Calendar.DATE, 1);
			Date begin_  = calendar.getTime();
			// For example, a 26-hour stay gives 5 plus a 2-hour remainder at 2, so 7.
			dfee = MAX_DAY_FEE + calc_park_day(begin_, dtend);
		}
		else
		{
			//不足4小时，4小时量
			calendar.setTime(dtbegin);
			calendar.add(Calendar.HOUR, 4);
			if (dtend. compareTo(calendar.getTime()) <= 0)
			{
				dfee = 2;	//4小时量
			}
			else
			{
				Date dt = calendar.getTime();
				// Hours past the 4-hour mark are rounded up at 0.5 each. A 6-hour stay is 2 hours
				// past, so 2 + 1.0 = 3. A 9h30m stay is 5.5 hours past, which becomes 6, so 2 + 3
				// = 5, the same as the cap.
				long minus = dtend. getTime() - dt.getTime();
				double mins = minus / (3600000.0) % 24;
				int hr      = (int) (mins);
				int deventmin=0;
				if (mins - hr > 0.0001) deventmin=1;
				dfee = 2 + (0.5) * (hr + deventmin);
			}
		}
		return dfee;
	}


    //晚间计费标准： 每小时0.5元，不足1小时按1小时计算
    //  满10小时至24小时 MAX_NIGHT_FEE，（每超过一天）加 MAX_NIGHT_FEE
    public static double calc_park_night(Date dtbegin, Date dtend)
	{
		double dfee = 0;

		//10小时后时刻
		Calendar calendar = Calendar.getInstance();

		calendar.setTime(dtbegin);
		calendar.add(Calendar.HOUR, 10);
		Date d10 = calendar.getTime();

		calendar.setTime(dtbegin);
		calendar.add(Calendar.HOUR, 24);
		Date d24 = calendar.getTime();

		if ((dtend. compareTo(d10) >= 0) && (dtend. compareTo(d24) <= 0))
		{
			dfee = MAX_NIGHT_FEE;				// 10小时量
		}
		else if (dtend. compareTo(d24) > 0)
		{
			calendar.setTime(dtbegin);
			calendar.add(Calendar.DATE, 1);
			Date begin_  = calendar.getTime();
			dfee = MAX_NIGHT_FEE + calc_park_night(begin_, dtend);
		}
		else
		{
			//不足整点，1整点量
			long minus = dtend. getTime() - dtbegin.getTime();
			double mins = minus / (3600000.0) % 24;
			int hr      = (int) (mins);
			int deventmin=0;
			if (mins - hr > 0.0001) deventmin=1;
			dfee = 0.5 * (hr+deventmin);
		}

		return dfee;
	}

}
