/*
 * Computes a parking charge for the span between two Dates. The entry point can push the billing
 * start past a free period and returns zero if the stay ends inside it. Otherwise the shifted
 * start and the end go to one of two tariffs chosen by car level. Each tariff bills started hours
 * up to four hours after the billing start, or a base sum plus started hours beyond that point,
 * with a cap.
 */
package com.dratabex.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WuHuRailWay_fee 
{

	/**
	 * Minutes added to the entry time before billing starts.
	 */
	private static int Free_Minutes = 30;
	
	public static double calc_park_fee(Date dtbegin,Date dtend,int carlevel)
	{
		return calc_park_fee(dtbegin, dtend,true,carlevel);
	}
	
	public static double calc_park_fee(Date dtbegin,Date dtend,boolean freeMinutes,int carlevel)
	{
		double d = 0.0;
		
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		System.out.printf("%s ~ %s\n", f.format(dtbegin),f.format(dtend));

		// An end earlier than the start yields 0 rather than a negative charge.
		if (dtend.compareTo(dtbegin) < 0)
		{
			return d;
		}
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dtbegin);
		

		if(freeMinutes)
		{
			//免费
			calendar.add(Calendar.MINUTE, Free_Minutes);
			// An exit exactly at the end of the free period still costs nothing.
			if(dtend.compareTo(calendar.getTime())<=0)
			{
				return d;
			}
		}
		// With freeMinutes false the calendar still holds dtbegin, so billing starts at entry.
		Date dtbegin2 = calendar.getTime();
		
		// Any carlevel other than 1 falls through to the level 2 tariff.
		d = carlevel == 1?calc_park_level_1(dtbegin2,dtend):calc_park_level_2(dtbegin2,dtend);

		return d;
	}
	
	//30分钟后，4小时内5元/小时，4小时外20元加10元/小时，封顶150元
	public static double calc_park_level_1(Date dtbegin2,Date dtend)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dtbegin2);
		calendar.add(Calendar.HOUR, 4);
		double fee = 0.0f;
		// A stay of exactly four hours stays in this branch: 4 * 5 = 20.
		if(dtend.compareTo(calendar.getTime())<=0)
		{
			//4小时内
			long diff = (long) (dtend.getTime() - dtbegin2.getTime());
			double divHours = diff / (1000.0 * 60 * 60); //计算时间差多少小时

			double diffHours = diff / (1000.0 * 60 * 60) % 24; //计算时间差转为以小时为单位，计算还剩多少小时

			int hours = (int) diffHours;
			double minutes = diffHours - hours;
			int addhour = 0;
			// A leftover above 0.0001 h (0.36 s) counts as a further hour, e.g. 2 h 10 min gives
			// (2 + 1) * 5 = 15.
			if(minutes>0.0001d)
			{
				addhour = 1;
			}
			fee = ((int)divHours + addhour) * 5;
		}
		else
		{
			//4小时外
			{
				Date time4 = calendar.getTime();

				long diff = (long) (dtend.getTime() - time4.getTime());
				double divHours = diff / (1000.0 * 60 * 60); //计算时间差多少小时

				double diffHours = diff / (1000.0 * 60 * 60) % 24; //计算时间差转为以小时为单位，计算还剩多少小时

				int hours = (int) diffHours;
				double minutes = diffHours - hours;
				int addhour = 0;
				if(minutes>0.0001d)
				{
					addhour = 1;
				}
				// Hours are counted from the four-hour mark, e.g. 5 h 30 min after the billing
				// start gives 20 + (1 + 1) * 10 = 40.
				fee = 20 + ((int)divHours + addhour) * 10;
			}
			
			//最多150元
			if(fee > 150.0f)
			{
				fee = 150.0f;
			}
		}
		return fee;
	}
	
	
	//30分钟后，4小时内10元/小时，4小时外40元加20元/小时，封顶300元
	public static double calc_park_level_2(Date dtbegin2,Date dtend)
	{
		// Same structure as level 1, with double the rates, base and cap.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dtbegin2);
		calendar.add(Calendar.HOUR, 4);
		
		double fee = 0.0f;
		if(dtend.compareTo(calendar.getTime())<=0)
		{
			//4小时内
			long diff = (long) (dtend.getTime() - dtbegin2.getTime());
			double divHours = diff / (1000.0 * 60 * 60); //计算时间差多少小时

			double diffHours = diff / (1000.0 * 60 * 60) % 24; //计算时间差转为以小时为单位，计算还剩多少小时

			int hours = (int) diffHours;
			double minutes = diffHours - hours;
			int addhour = 0;
			if(minutes>0.0001d)
			{
				addhour = 1;
			}
			fee = ((int)divHours + addhour) * 10;
		}
		else
		{
			//4小时外
			{
				Date time4 = calendar.getTime();

				long diff = (long) (dtend.getTime() - time4.getTime());
				double divHours = diff / (1000.0 * 60 * 60); //计算时间差多少小时

				double diffHours = diff / (1000.0 * 60 * 60) % 24; //计算时间差转为以小时为单位，计算还剩多少小时

				int hours = (int) diffHours;
				double minutes = diffHours - hours;
				int addhour = 0;
				if(minutes>0.0001d)
				{
					addhour = 1;
				}
				fee = 40 + ((int)divHours + addhour) * 20;
			}
			
			//最多300元
			if(fee > 300.0f)
			{
				fee = 300.0f;
			}
		}

		return fee;
	}
}
