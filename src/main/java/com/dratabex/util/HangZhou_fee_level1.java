/*
 * Prices a parking stay from its start and end times. calc_park_fee returns 0 for an end before
 * the start or within 5 minutes of it, then prices the whole stay on one tariff chosen by the
 * start hour: calc_park_day for hours 8 to 20, calc_park_night otherwise. The day tariff is 2 for
 * up to 4 hours plus 0.5 per started hour beyond, the night tariff 0.5 per started hour, and both
 * charge 5 for 10 to 24 hours. Longer stays add 5 per day and price the remainder recursively.
 */
package com.dratabex.util;

import java.util.Calendar;
import java.util.Date;

public class HangZhou_fee_level1
{	//Level1 与 其他层级需要调整的参数，及适用车辆
	private final static int Free_Minutes = 5;	//	免费时长
	private final static int Day_Begin_Hour = 8;	//	日间费率开始时间，包含此时间点
	private final static int Day_End_Hour = 21;		//	日间费率结束时间，不包含此时间点
	private final static double MAX_DAY_FEE = 5.0;	//	日最大金额
	private final static double MAX_NIGHT_FEE = 5.0;	//	夜间最大金额
	
	/**
	 * 计算 Level1 泊车费
	 * @param dtbegin 泊车开始时间
	 * @param dtend 泊车结束时间
	 * @return 泊车费
	 */
	public static double calc_park_fee(Date dtbegin, Date dtend)
	{
		return calc_park_fee(dtbegin, dtend, true);
	}
	
	/**
	 * 计算 Level1 泊车费
	 * @param dtbegin 泊车开始时间
	 * @param dtend 泊车结束时间
	 * @param is_apply_free_minutes 是否考虑免费时长
	 * @return 泊车费
	 */	
	public static double calc_park_fee(Date dtbegin, Date dtend, boolean is_apply_free_minutes)
	{
		double rst = 0;
		// An end before the start yields 0; equal times pass on, and with the grace period off
		// they cost 2 by day and 0 by night.
		if ( dtend.compareTo(dtbegin) >=0 )
		{
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dtbegin);
			if (is_apply_free_minutes)
			{
				calendar.add(Calendar.MINUTE, Free_Minutes);
				if( dtend.compareTo(calendar.getTime()) <= 0)
					return 0;
			}
			// The calendar is reset so the tariff is chosen by the real start hour: a start at
			// 07:58 is priced at night even though its grace period ends at 08:03.
			calendar.setTime(dtbegin);
			int bgnhour = calendar.get(Calendar.HOUR_OF_DAY);
			if( (bgnhour >= Day_Begin_Hour) && (bgnhour < Day_End_Hour) )
				rst = calc_park_day(dtbegin, dtend);
			else
				rst = calc_park_night(dtbegin, dtend);
		}
		return rst;
	}
	
	public static double calc_park_day(Date dtbegin, Date dtend)
	{
		double rst = 0;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dtbegin);	//	从泊车开始时间起的10小时后时间作为日间一天内的收费时间限制
		calendar.add(Calendar.HOUR, 10);
		Date d10 = calendar.getTime();
		calendar.setTime(dtbegin);	//	从泊车开始时间起的24小时后时间作为日间一天内的收费时间限制
		calendar.add(Calendar.HOUR, 24);
		Date d24 = calendar.getTime();
		
		// The cap covers 10 to 24 hours; just under 10 hours the stepped rate reaches the same 5,
		// e.g. 9.5 hours is 5.5 past the 4-hour mark, rounded up to 6, so 2 + 3 = 5.
		if( (dtend.compareTo(d10) >= 0) && (dtend.compareTo(d24) <= 0))
		{	//	结束时间超过泊车开始时间起的10小时后， 并且在泊车开始时间起的24小时后时间内。
			//	收取日最大全额
			rst = MAX_DAY_FEE;
		}
		else
		{
			if(dtend.compareTo(d24) > 0 )
			{	//	结束时间超过泊车开始时间起的24小时后时间, 递归计算一天 与 剩余时间的泊车费
				calendar.setTime(dtbegin);
				// One full day is charged at the cap and the rest is priced again from start plus
				// one day, still on the day tariff; a 30-hour stay gives 5 + (2 + 0.5 × 2) = 8.
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				Date dtbegin2nd = calendar.getTime();
				rst = MAX_DAY_FEE + calc_park_day(dtbegin2nd, dtend);
			}
			else
			{
				calendar.setTime(dtbegin);	//	从泊车开始时间起的4小时后时间
				calendar.add(Calendar.HOUR, 4);
				if( dtend.compareTo( calendar.getTime() ) <= 0)
				{	//	结束时间在泊车开始时间 起的4小时后时间内。
					//	收取最低费用2元
					rst = 2;
				}
				else
				{	//	其他情况2元 + 超过4小时后的每小时(不足一小时按一小时)计费0.5
					Date d4 = calendar.getTime();
					long msecspan = dtend.getTime() - d4.getTime();		//	毫秒差
					double hoursspan = ((double)msecspan) / (3600 * 1000);	//	小时差
					hoursspan %= 24; //	由于限定了最长小于一天, 所以不需要 % 24
					
					int harr = 0;	//	整小时数
					double larr = 0;//	不足一小时的部分
					harr = (int)hoursspan;
					larr = hoursspan - harr;
					// Rounds up to whole hours while ignoring fractions of at most 0.0001 hour; a
					// 4.5-hour stay gives span 0.5, one hour, and a fee of 2.5.
					if(larr > 0.0001)	//	浮点误差
						harr ++;
					rst = 2 + 0.5 * harr; 
				}
			}
		}
		return rst;
	}

	public static double calc_park_night(Date dtbegin, Date dtend)
	{
		double rst = 0;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dtbegin);	//	从泊车开始时间起的10小时后时间作为日间一天内的收费时间限制
		calendar.add(Calendar.HOUR, 10);
		Date d10 = calendar.getTime();
		calendar.setTime(dtbegin);	//	从泊车开始时间起的24小时后时间作为日间一天内的收费时间限制
		calendar.add(Calendar.HOUR, 24);
		Date d24 = calendar.getTime();
		
		if( (dtend.compareTo(d10) >= 0) && (dtend.compareTo(d24) <= 0))
		{	//	结束时间超过泊车开始时间起的10小时后， 并且在泊车开始时间起的24小时后时间内。
			//	收取夜最大全额
			rst = MAX_NIGHT_FEE;
		}
		else
		{
			if(dtend.compareTo(d24) > 0 )
			{	//	结束时间超过泊车开始时间起的24小时后时间, 递归计算一天 与 剩余时间的泊车费
				calendar.setTime(dtbegin);
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				Date dtbegin2nd = calendar.getTime();
				rst = MAX_NIGHT_FEE + calc_park_night(dtbegin2nd, dtend);
			}
			else
			{	//	其他情况每小时(不足一小时按一小时)计费0.5
				// Night time is billed from the start with no minimum; 3 h 10 min rounds up to 4
				// hours, so 0.5 × 4 = 2.0.
				long msecspan = dtend.getTime() - dtbegin.getTime();	//	毫秒差
				double hoursspan = ((double)msecspan) / (3600 * 1000);	//	小时差
				hoursspan %= 24; 	//	由于限定了最长小于一天, 所以不需要 %24

				int harr = 0;	//	整小时数
				double larr  = 0;	//	不足一小时的部分
				harr = (int)hoursspan;
				larr = hoursspan - harr;
				if(larr > 0.0001)	//	计算误差
					harr ++;
				rst = 0.5 * harr; 
			}
		}
		return rst;
	}

}
