/*
 * Computes a temporary parking fee with a daytime window of 7:30 to 21:30 (minutes 450 to 1290 of
 * the day) and a 15-minute free period on the outermost call. Control branches on whether the
 * billing start and the exit fall before, inside or after that window. Each branch first checks
 * whether the exit lies within 24 hours of the billing start. If so, daytime minutes are charged
 * by the half hour and a span that covers a full daytime window costs a flat 57. If not, the
 * method adds 57 and calls itself with the start moved one calendar day later and free minutes
 * turned off, so each extra day adds 57 until the remainder falls within 24 hours. Start and exit
 * are printed to standard output on every call, recursive calls included.
 */
package com.dratabex.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WuHuTemporaryParking_fee_levelA 
{

	private static int Free_Minutes = 15;
	/**
	 * 7:30 as a minute of the day, 450.
	 */
	private static double Day_Begin_Minute = 7*60+30;//早上7.30
	/**
	 * 21:30 as a minute of the day, 1290.
	 */
	private static double Day_End_Minute = 21*60+30;//晚上21.30

	public static double calc_park_fee(Date dtbegin,Date dtend)
	{
		return calc_park_fee(dtbegin, dtend,true);
	}
	
	public static double calc_park_fee(Date dtbegin,Date dtend,boolean freeMinutes)
	{
		double d = 0.0;
		
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		// Printed on each recursive call as well, so a multi-day stay prints one line per day.
		System.out.printf("%s ~ %s\n", f.format(dtbegin),f.format(dtend));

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
			if(dtend.compareTo(calendar.getTime())<=0)
			{
				return 0.0;
			}
		}
		// When freeMinutes is false the calendar was never advanced, so this equals dtbegin.
		Date dtbeginminute = calendar.getTime();//免费时间后的时间点
		
		Date transtarttime = dtbeginminute;//原开始时间到24小时的时间点，变天数转时间
		Date transendtime = dtend;//原结束时间到24小时的时间点

		calendar.setTime(dtbeginminute);
		// Seconds are dropped here; the window checks below compare whole minutes.
		double bgnminute = calendar.get(Calendar.HOUR_OF_DAY)*60+calendar.get(Calendar.MINUTE);
		
		System.out.println("---bgnminute---"+bgnminute+"-------");

		if(bgnminute<Day_Begin_Minute)//开始时间在夜里
		{
			calendar.setTime(dtend);
			double endminute = calendar.get(Calendar.HOUR_OF_DAY)*60+calendar.get(Calendar.MINUTE);
			if(endminute<Day_Begin_Minute)//结束时间在夜里发生
			{
				// Exit is before 7:30 and within 24 hours: 0 if it is the same night, e.g. 1:00 to
				// 6:00, or 57 if a daytime window lay in between, e.g. 6:00 to 5:00 the next
				// morning.
				calendar.setTime(transtarttime);
				calendar.add(Calendar.HOUR_OF_DAY, 24);

				Date d24 = calendar.getTime();
				//结束时间变天数在24小时后，说明两个时间点跨越一整天
				if (transendtime.compareTo(d24) < 0)
				{
					//没有跨越整天
					d = bgnminute<endminute?0:57;
				}
				else
				{
					//跨越一整天57元
					calendar.setTime(transtarttime);
					calendar.add(Calendar.DAY_OF_MONTH, 1);
					Date dtbegin2 = calendar.getTime();
					d = 57.0+calc_park_fee(dtbegin2, transendtime,false);
				}
			}
			else if(endminute>=Day_Begin_Minute && endminute <Day_End_Minute)//结束时间在白天发生
			{
				calendar.setTime(transtarttime);
				calendar.add(Calendar.HOUR_OF_DAY, 24);

				Date d24 = calendar.getTime();
				//结束时间变天数在24小时后，说明两个时间点跨越一整天
				if (transendtime.compareTo(d24) < 0)
				{
					// Only the exit time is used, because the daytime part starts at 7:30 whatever
					// time the car arrived during the night.
					int hours1 = transendtime.getHours()-7;
					// Minutes past 7:45 (7:30 without the free period), as the 15 minutes from 7:30
					// are free only on first entry, e.g. ending at 9:00 gives 75.
					int min = hours1*60+transendtime.getMinutes()-(freeMinutes ? 45 : 30);
					//不收费时间在白天时候，如果结束时间＜收费时间，不计费
					if(freeMinutes && endminute < Day_Begin_Minute+15)
					{
						d = 0.00;
					}
					else
					{
						// Any leftover seconds make a further started minute.
						if (transendtime.getSeconds()>0) {
							min++;
						}
						//当天结束就收会比整数多一块钱
						int halfmin;
						// An exact multiple of 30 minutes is not a new half hour, so 30 minutes
						// gives halfmin 0 and 31 minutes gives halfmin 1.
						if(min%30==0)
						{
							halfmin = (min/30)-1;
						}
						else
						{
							halfmin = (min/30);
						}
						
						// The first half hour costs 3 on the outermost call or 2 on a recursive
						// one, and each further one costs 2; for the 9:00 exit, 75 minutes gives
						// halfmin 2 and a fee of 7. Without free minutes, an exit of exactly
						// 7:30:00 gives min 0, halfmin -1 and a fee of 0.
						d = freeMinutes?((halfmin*2)+3):(halfmin*2+2);
					}
				}
				else
				{
					//结束时间在第二天的时候
					//第一天的当固定费用57，然后结束时间那天如果没有过7：30，继续按照第一个条件结束当天
					//结束时间那天过了7：30，再按照第2个条件算，当第一天没有过7：30，重新算时间
					calendar.setTime(transtarttime);
					calendar.add(Calendar.DAY_OF_MONTH, 1);
					Date dtbegin2 = calendar.getTime();
					d = 57.0+calc_park_fee(dtbegin2, transendtime,false);
				}
			}
			else//结束时间在夜里发生
			{
				// Exit after 21:30 within 24 hours of a night start means the whole daytime window
				// was used, which costs a flat 57.
				calendar.setTime(transtarttime);
				calendar.add(Calendar.HOUR_OF_DAY, 24);

				Date d24 = calendar.getTime();
				//结束时间变天数在24小时后，说明两个时间点跨越一整天
				if (transendtime.compareTo(d24) < 0)
				{
					//没有跨越整天
					d = 57.0;
				}
				else
				{
					//跨越一整天57元
					calendar.setTime(transtarttime);
					calendar.add(Calendar.DAY_OF_MONTH, 1);
					Date dtbegin2 = calendar.getTime();
					d = 57.0+calc_park_fee(dtbegin2, transendtime,false);
				}
			}
		}
		else if(bgnminute>=Day_Begin_Minute && bgnminute <Day_End_Minute)//开始时间在白天
		{
			calendar.setTime(dtend);
			double endminute = calendar.get(Calendar.HOUR_OF_DAY)*60+calendar.get(Calendar.MINUTE);
			if(endminute<Day_Begin_Minute)//结束时间在夜里发生
			{
				// Exit the next morning before 7:30: only the time from the billing start to 21:30
				// is charged, e.g. a start at 20:00 gives 90 minutes, halfmin 2, and a fee of 7
				// (or 6 on a recursive call).
				calendar.setTime(transtarttime);
				calendar.add(Calendar.HOUR_OF_DAY, 24);

				Date d24 = calendar.getTime();
				//结束时间变天数在24小时后，说明两个时间点跨越一整天
				if (transendtime.compareTo(d24) < 0)
				{
					//不在同一天
					//先算本天费用
					int hours1 = 21-transtarttime.getHours();
					int min = hours1*60+30-transtarttime.getMinutes();
					//当天结束就收会比整数多一块钱
					int halfmin;
					if(min%30==0)
					{
						halfmin = (min/30)-1;
					}
					else
					{
						halfmin = (min/30);
					}
					d = freeMinutes?((halfmin*2)+3):(halfmin*2+2);
				}
				else
				{
					//结束时间在第二天的时候
					//第一天的当天结束时计算本天费用，然后结束时间那天如果没有过7：30，继续按照第一个条件结束当天
					//结束时间那天过了7：30，再按照第2个条件算
					calendar.setTime(transtarttime);
					calendar.add(Calendar.DAY_OF_MONTH, 1);
					Date dtbegin2 = calendar.getTime();
					d = 57.0+calc_park_fee(dtbegin2, transendtime,false);
				}
			}
			else if(endminute>=Day_Begin_Minute && endminute <Day_End_Minute)//结束时间在白天发生
			{
				calendar.setTime(transtarttime);
				calendar.add(Calendar.HOUR_OF_DAY, 24);

				Date d24 = calendar.getTime();
				//结束时间变天数在24小时后，说明两个时间点跨越一整天
				if (transendtime.compareTo(d24) < 0)
				{
					//变天数后没有跨天,情况复杂
					if(freeMinutes)
					{
						//不算免费时间，开始时间小于结束时间
						//转成秒比较
						if((transtarttime.getHours()*60*60+transtarttime.getMinutes()*60+transtarttime.getSeconds())<(transendtime.getHours()*60*60+transendtime.getMinutes()*60+transendtime.getSeconds()))
						{
							//开始时间小于结束时间，无跨越
							int hours1 = transendtime.getHours()-transtarttime.getHours();
							// Same-day span, e.g. 10:00:00 to 11:15:00 gives 75 minutes, halfMin 2
							// and a fee of 7.
							int min = hours1*60+transendtime.getMinutes()-transtarttime.getMinutes();
							//当天结束就收会比整数多一块钱
							if ((transendtime.getSeconds()-transtarttime.getSeconds())>0) {
								min++;
							}
							int halfMin ;
							if(min%30==0)
							{
								halfMin = (min/30)-1;
							}
							else
							{
								halfMin = (min/30);
							}
							d= halfMin*2+3;

						}
						else
						{
							// Crossing midnight: minutes past 7:30 on the exit day (min1) and
							// minutes to 21:30 on the start day (min2) are added before rounding,
							// so the night is free. For example, 20:00 to 8:00 gives 30 + 90 = 120
							// minutes, halfmin_1 3 and a fee of 9.
							int hours1 = transendtime.getHours()-7;
							int min1 = hours1*60+transendtime.getMinutes()-30;
							if (transendtime.getSeconds()>0) {
								min1++;
							}

							int hours2 = 21-transtarttime.getHours();
							int min2 = hours2*60+30-transtarttime.getMinutes();
							int halfmin_1;
							if((min1+min2)%30==0)
							{
								halfmin_1 = ((min1+min2)/30)-1;
							}
							else
							{
								halfmin_1 = ((min1+min2)/30);
							}
							d= halfmin_1*2+3;
						}
					}
					else
					{
						//开始时间小于结束时间
						//转成秒比较
						if((transtarttime.getHours()*60*60+transtarttime.getMinutes()*60+transtarttime.getSeconds())<(transendtime.getHours()*60*60+transendtime.getMinutes()*60+transendtime.getSeconds()))
						{
							//开始时间小于结束时间，无跨越
							int hours1 = transendtime.getHours()-transtarttime.getHours();
							// On recursive calls leftover seconds are not counted in the same-day
							// case.
							int min = hours1*60+transendtime.getMinutes()-transtarttime.getMinutes();
							int halfMin;
							if(min%30==0)
							{
								halfMin = (min/30)-1;
							}
							else
							{
								halfMin = (min/30);
							}
							d= halfMin*2+2;
						}
						else
						{
							//开始时间大于结束时间，跨天了，计算结束时间情况只能减
							int hours1 = transendtime.getHours()-7;
							int min1 = hours1*60+transendtime.getMinutes()-30;
							if (transendtime.getSeconds()>0) {
								min1++;
							}
							//结束时间在白天，上一分钟时间如果整除30也要加一
							int halfmin;
							if(min1%30==0)
							{
								halfmin = (min1/30)-1;
							}
							else
							{
								halfmin = (min1/30);
							}

							//第一天的计费
							int hours2 = 21-transtarttime.getHours();
							int min2 = hours2*60+30-transtarttime.getMinutes();
							int halfmin_1;
							//结束时间在白天，上一分钟时间如果整除30也要加一
							if(min2%30==0)
							{
								halfmin_1 = (min2/30)-1;
							}
							else
							{
								halfmin_1 = (min2/30);
							}
							d = (halfmin*2+2)+(halfmin_1*2);
						}
					}
					
				}
				else
				{
					//结束时间在第二天的时候
					//第一天的当天结束时计算本天费用，然后结束时间那天如果没有过7：30，继续按照第一个条件结束当天
					//结束时间那天过了7：30，再按照第2个条件算
					calendar.setTime(transtarttime);
					calendar.add(Calendar.DAY_OF_MONTH, 1);
					Date dtbegin2 = calendar.getTime();
					d = 57.0+calc_park_fee(dtbegin2, transendtime,false);
				}
			}
			else//结束时间在夜里发生
			{
				calendar.setTime(transtarttime);
				calendar.add(Calendar.HOUR_OF_DAY, 24);

				Date d24 = calendar.getTime();
				//结束时间变天数在24小时后，说明两个时间点跨越一整天
				if (transendtime.compareTo(d24) < 0)
				{
					//不在同一天
					//先算本天费用
					int hours1 = 21-transtarttime.getHours();
					int min1 = hours1*60+30-transtarttime.getMinutes();
					//当天结束就收会比整数多一块钱
					int halfmin_1;
					if(min1%30==0)
					{
						halfmin_1 = (min1/30)-1;
					}
					else
					{
						halfmin_1 = (min1/30);
					}
					d = freeMinutes?((halfmin_1*2)+3):(halfmin_1*2+2);
				}
				else
				{
					//结束时间在第二天的时候
					//第一天的当天结束时计算本天费用，然后结束时间那天如果没有过7：30，继续按照第一个条件结束当天
					//结束时间那天过了7：30，再按照第2个条件算
					calendar.setTime(transtarttime);
					calendar.add(Calendar.DAY_OF_MONTH, 1);
					Date dtbegin2 = calendar.getTime();
					d = 57.0+calc_park_fee(dtbegin2, transendtime,false);
				}
			}
		}
		else//开始时间在夜里
		{
			// Start after 21:30: nothing is charged until 7:30 the next morning.
			calendar.setTime(dtend);
			double endminute = calendar.get(Calendar.HOUR_OF_DAY)*60+calendar.get(Calendar.MINUTE);
			if(endminute<Day_Begin_Minute)//结束时间在夜里发生
			{
				calendar.setTime(transtarttime);
				calendar.add(Calendar.HOUR_OF_DAY, 24);

				Date d24 = calendar.getTime();
				//结束时间变天数在24小时后，说明两个时间点跨越一整天
				if (transendtime.compareTo(d24) < 0)
				{
					//没有跨越整天
					d = 0.0;
				}
				else
				{
					//跨越一整天57元
					calendar.setTime(transtarttime);
					calendar.add(Calendar.DAY_OF_MONTH, 1);
					Date dtbegin2 = calendar.getTime();
					d = 57.0+calc_park_fee(dtbegin2, transendtime,false);
				}
			}
			else if(endminute>=Day_Begin_Minute && endminute <Day_End_Minute)//结束时间在白天发生
			{
				calendar.setTime(transtarttime);
				calendar.add(Calendar.HOUR_OF_DAY, 24);

				Date d24 = calendar.getTime();
				//结束时间变天数在24小时后，说明两个时间点跨越一整天
				if (transendtime.compareTo(d24) < 0)
				{
					//没有跨越整天,看是否免费时段内
					if(freeMinutes && endminute<(Day_Begin_Minute+15))
					{
						d = 0.0;
					}
					else
					{
						int hours1 = transendtime.getHours()-7;
						// With free minutes, an exit at 9:00 gives 120 - 30 - 15 = 75 minutes,
						// halfmin 2 and a fee of 7.
						int min1 = hours1*60+transendtime.getMinutes()-30-(freeMinutes ? 15 : 0);
						if (transendtime.getSeconds()>0) {
							min1++;
						}
						//结束时间在白天，上一分钟时间如果整除30也要加一
						int halfmin;
						if(min1%30==0)
						{
							halfmin = (min1/30)-1;
						}
						else
						{
							halfmin = (min1/30);
						}
						d = freeMinutes?((halfmin*2)+3):(halfmin*2+2);
					}
				}
				else
				{
					//结束时间在第二天的时候
					//第一天的当天结束时计算本天费用，然后结束时间那天如果没有过7：30，继续按照第一个条件结束当天
					//结束时间那天过了7：30，再按照第2个条件算
					calendar.setTime(transtarttime);
					calendar.add(Calendar.DAY_OF_MONTH, 1);
					Date dtbegin2 = calendar.getTime();
					d = 57.0+calc_park_fee(dtbegin2, transendtime,false);
				}
			}
			else//结束时间在夜里发生
			{
				calendar.setTime(transtarttime);
				calendar.add(Calendar.HOUR_OF_DAY, 24);

				Date d24 = calendar.getTime();
				//结束时间变天数在24小时后，说明两个时间点跨越一整天
				if (transendtime.compareTo(d24) < 0)
				{
					//不跨越一整天
					//结束时间小于开始时间57，结束时间大于开始时间不算费用
					if(endminute<bgnminute)
					{
						d = 57.0;
					}
					else
					{
						d = 0;
					}
				}
				else
				{
					//跨越一整天57元
					calendar.setTime(transtarttime);
					calendar.add(Calendar.DAY_OF_MONTH, 1);
					Date dtbegin2 = calendar.getTime();
					d = 57.0+calc_park_fee(dtbegin2, transendtime,false);
				}
			}
		}
		return d;
	}
	
	
}
