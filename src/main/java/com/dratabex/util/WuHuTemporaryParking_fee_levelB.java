/*
 * Computes a temporary parking fee in yuan for a stay between two timestamps, using local clock
 * time and splitting each day into a daytime band from 07:30 to 19:00 and a night band. The
 * three-argument method moves the start past a 15-minute grace period when asked. It then sorts
 * the start and end clock times into before-day, daytime or evening, and bills started half-hours
 * of daytime. Night-only stays are free, and a stay that covers a full daytime band within 24
 * hours costs a flat 25. A stay of 24 hours or more adds 25 and calls itself again from one day
 * later with the grace period off, so each call settles one day.
 */
package com.dratabex.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 *芜湖临时停车，B级界面收费规则
 */
public class WuHuTemporaryParking_fee_levelB {
		
	
	/**
	 * Grace period in minutes. It is applied only when bFree is true, which holds on the top-level
	 * call only. It also moves the start of daytime billing from 07:30 to 07:45 in the branches
	 * that end in daytime.
	 */
	private static int Free_Minutes = 15;//免费时间，单位：分钟
	
	/**
	 * Minute of day 450, which is 07:30. Band checks compare whole minutes since midnight against
	 * it.
	 */
	private static double Day_Begin_Minute = (double)(7*60 + 30);//白天开始
	/**
	 * Minute of day 1140, which is 19:00. Daytime is the half-open range [450, 1140).
	 */
	private static double Day_End_Minute = (double)(19*60);//白天结束
	
	//传递时间参数，返回费用计算结果
	//dtbegin----开始日期、时间
	//dtend----结束日期、时间
	public static double calc_park_fee( Date dtbegin, Date dtend )
	{
		// Entry point for callers: turns the grace period on for the first day.
		return calc_park_fee( dtbegin, dtend, true );
	}
	
	/**
	 * Returns the fee in yuan. bFree is true for a fresh stay and false for the recursive per-day
	 * calls, which must not grant the grace period again.
	 */
	public static double calc_park_fee( Date dtbegin, Date dtend, boolean bFree )
	{
		double yuan = 0;
        Date dt = null;
        
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        // Prints the range on every call, so one long stay prints once per recursion level.
        System.out.printf("%s ~ %s\n", f.format(dtbegin), f.format(dtend));
        
        // Equal times are not caught here. With bFree they return 0 at the grace check below.
        if( dtend.compareTo( dtbegin ) < 0 ) //结束时间在开始时间之前
        {
        	return 0;
        }
        
        Calendar calendar = Calendar.getInstance();
        calendar.setTime( dtbegin );
        
        //首次进入时才考虑免费时间，递归计算后续天数时不再考虑
        if(bFree)
        {
	        // The calendar is left at begin plus 15 minutes, so every later branch measures from
	        // this shifted start. For example, a 07:20 entry becomes 07:35 and falls into the
	        // daytime branch.
	        calendar.add(Calendar.MINUTE, Free_Minutes);//现在+免费时间的时间，判断是否应该收费
	        dt = calendar.getTime();
	        // Ending exactly at the end of the grace period is still free.
	        if( dtend.compareTo( dt ) <= 0 )
	        	return 0;
        }
        	
        // Without the grace period the calendar still holds dtbegin, so date is the raw start.
        dt = calendar.getTime();//获取免费时间后的时间
        Date date = dt;
        calendar.setTime(dt);
        
        // Seconds are dropped here, so 08:15:59 gives 495.
        double bgnminute = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);//分钟数--开始时间
        System.out.println("---bgnminute---" + bgnminute + "-------");
        // The three branches cover bgnminute below 450, from 450 up to but not including 1140, and
        // 1140 or more. endminute is sorted the same way inside each branch.
        if(bgnminute < Day_Begin_Minute)//在白天之前停车
        {
        	 calendar.setTime(dtend);
             double endminute = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
             if(endminute < Day_Begin_Minute)//在白天之前停车，在白天之前结束,前1天昨天白天25元
             {
            	 // Every branch uses this test: an end earlier than date plus 24 hours is billed
            	 // as one span, otherwise one day is charged and the rest recurses.
            	 calendar.setTime(date);
                 calendar.add(Calendar.HOUR_OF_DAY, 24);
                 dt = calendar.getTime();
            	 if( dtend.compareTo( dt ) < 0 )//没有跨天
            	 {
            		// Both times fall before 07:30. If the end clock is later, no daytime lies
            		// between them; otherwise a whole daytime band was crossed, costing 25.
            		if(bgnminute < endminute) //在同一时段
            		{
            			yuan = 0;
            		}	
            		else
            		{
            			yuan = 25;
            		}
            	 }
            	 else//跨天了，递归计算第二天费用并累加
            	 {
            		 calendar.setTime(date);
                     calendar.add(Calendar.DATE, 1);
                     dt = calendar.getTime();
            	     // The next start keeps the same clock time one day later, and bFree is false
            	     // so the grace period is not given twice.
            	     yuan = 25 + calc_park_fee(dt, dtend, false);        	     
            	 }
             }
             else if(endminute >= Day_Begin_Minute && endminute < Day_End_Minute)//白天结束，白天25元
             {
           	    calendar.setTime(date);
                calendar.add(Calendar.HOUR_OF_DAY, 24);
                dt = calendar.getTime();
           	    if( dtend.compareTo( dt ) < 0 )//没有跨天
           	    {
           	    	int hours = 0;
           	    	int minutes = 0;
           	    	hours = dtend.getHours() - 7;
           	    	// Counts minutes from 07:45 with the grace period or from 07:30 without it.
           	    	// Example: a 09:00:00 end with bFree gives 2*60 + 0 - 45 = 75.
           	    	minutes = hours*60 + dtend.getMinutes() - (bFree ? 45 : 30);
           	    	
           	    	// 450 + 15 = 465, so an end before 07:45 is free after an early-morning entry.
           	    	if(bFree && endminute < Day_Begin_Minute + Free_Minutes)//白天开始后免费时间内结束，不收费
           	    	{
           	    		yuan = 0;
           	    	}
           	    	else//剩余的按半小时计费
           	    	{
           	    		//加上秒数
           	    		if(dtend.getSeconds() > 0)
           	    			++minutes;
           	    		
           	    		// An exact multiple of 30 has one subtracted, so the result is
           	    		// ceil(minutes/30) - 1 + base. The first started half-hour costs 3 with
           	    		// the grace period or 1 without, and each further one costs 1. Example: 75
           	    		// minutes gives 2 + 3 = 5; 30 minutes gives 0 + 3 = 3.
           	    		if(minutes % 30 == 0)
           	    		{
           	    			yuan = (double)((minutes / 30) - 1);
           	    			if(bFree)
           	    				yuan += 3;//剩余的费用的基础上加半小时费用
           	    			else
           	    				yuan += 1;//无免费时间，基于首小时费用按半小时加费
           	    		}
           	    		else
           	    		{
           	    			yuan = (double)(minutes / 30);
           	    			if(bFree)
           	    				yuan += 3;//不足半小时按半小时计费
           	    			else
           	    				yuan += 1;//无免费时间，基于首小时费用按半小时加费
           	    		}
           	    	}
           	    }
           	    else//跨天了，递归计算第二天费用并累加
           	    {
           	    	 calendar.setTime(date);
                     calendar.add(Calendar.DATE, 1);
                     dt = calendar.getTime();
           	   	     yuan = 25 + calc_park_fee(dt, dtend, false);     
           	    }
             }
             else//晚上结束，白天25元
             {
            	    calendar.setTime(date);
                    calendar.add(Calendar.HOUR_OF_DAY, 24);
                    dt = calendar.getTime();
              	    if( dtend.compareTo( dt ) < 0 )//没有跨天
              	    {
              	    	// An entry before 07:30 and an exit after 19:00 within 24 hours spans the
              	    	// whole daytime band.
              	    	yuan = 25; 
              	    }
              	    else
              	    {
              	    	 calendar.setTime(date);
                         calendar.add(Calendar.DATE, 1);
                         dt = calendar.getTime();
 
              	   	     yuan = 25 + calc_park_fee(dt, dtend, false);     
              	    }
             }
        }
        else if(bgnminute >= Day_Begin_Minute && bgnminute < Day_End_Minute)//在白天停车
        {
            calendar.setTime(dtend);
            double endminute = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
            if(endminute < Day_Begin_Minute)//在白天停车，第二天白天之前退出，按半小时计费
            {
            	calendar.setTime(date);
                calendar.add(Calendar.HOUR_OF_DAY, 24);
                dt = calendar.getTime();
                if( dtend.compareTo( dt ) < 0 )//没有跨天
                {
                	int hours = 0;
                	int minutes = 0;
                	// Only daytime up to 19:00 is billed when the exit is the next early morning.
                	// For example, a 17:45 start gives 2*60 - 45 = 75 minutes, which is 5 yuan
                	// with the grace period.
                	hours = 19 - date.getHours(); //白天结束19:00对应的小时数
                	minutes = hours*60 - date.getMinutes();
                	
           	    	if(minutes % 30 == 0)
           	    	{
           	    		yuan = (double)((minutes / 30) - 1);
	           	    	if(bFree)
	           	    	{
	           	    		yuan += 3;//不足半小时按半小时计费
	           	    	}
	           	    	else
	           	    	{
	           	    		yuan += 1;
	           	    	}
           	    	}
           	    	else //大于半小时，已经按半小时计费
           	    	{
           	    		yuan = (double)(minutes / 30);
           	    		if(bFree)
           	    		{
           	    			yuan += 3;//不足半小时按半小时计费
           	    		}
           	    		else
           	    		{
           	    			yuan += 1;
           	    		}
           	    	}
                }
                else
                {
                	calendar.setTime(date);
                    calendar.add(Calendar.DATE, 1);
                    dt = calendar.getTime();
                    yuan = 25 + calc_park_fee(dt, dtend, false);     
                }
            }
            else if(endminute >= Day_Begin_Minute && endminute < Day_End_Minute)//白天停车，白天退出，按半小时计费
            {
            	 calendar.setTime(date);
                 calendar.add(Calendar.HOUR_OF_DAY, 24);
                 dt = calendar.getTime();
                 if( dtend.compareTo( dt ) < 0 )//没有跨天
                 {
                	 if(bFree)
                	 {
                		 // Seconds since midnight decide whether the exit is later on the same day
                		 // or the next morning after a night in between.
                		 int second_begin = date.getHours() * 60 * 60 + date.getMinutes() * 60 + date.getSeconds();
                		 int second_end = dtend.getHours() * 60 * 60 + dtend.getMinutes() * 60 + dtend.getSeconds();
                 		 if(second_begin < second_end)//开始时刻早于结束时刻，同一白天内
                 		 {
                 			int hours = 0;
                 			int minutes = 0;
                 			hours = dtend.getHours() - date.getHours();//取小时数计费
                 			// Example: start 08:15:00 and end 09:00:00 give 45 minutes.
                 			minutes = hours * 60 + dtend.getMinutes() - date.getMinutes();
                 			
                 			//加上秒数,不足1分钟按1分钟计费
     	           	    	if(dtend.getSeconds() - date.getSeconds() > 0)
     	           	    		++minutes;
     	           	    	
     	           	    	// This equals ceil(minutes/30) + 2, the same rule as elsewhere: 3 for
     	           	    	// the first half-hour and 1 for each further one. So 45 minutes gives
     	           	    	// 4 and 30 minutes gives 3.
     	           	    	if(minutes % 30 == 0)
     	           	    	{
     	           	    		yuan = (minutes / 30) + 2;
     	           	    	}
     	           	    	else
     	           	    	{
     	           	    		yuan = (minutes / 30) + 3;//不足半小时按半小时计费
     	           	    	}
                 		 }
                 		 else //结束时刻不晚于开始时刻，跨过了夜间
                 		 {
                 			int min7_45 = 0;
                 			int hours7_45 = 0;
                 			hours7_45 = dtend.getHours() - 7;//取小时数计费，从7点30开始计费
                 			// Minutes of next-day daytime from 07:30 to the exit. Unlike the
                 			// entry-side branches, no grace period is taken off here.
                 			min7_45 = hours7_45 * 60 + dtend.getMinutes() - 30;
                 			
                 			if(dtend.getSeconds() > 0)
                 				++min7_45;
                 			
                 			int hours = 0;
                 			int minutes = 0;
                 			hours =  19 - date.getHours(); //白天结束19:00对应的小时数
                 			minutes = hours * 60 - date.getMinutes();
                 			
                 			// The evening part up to 19:00 and the morning part from 07:30 are
                 			// summed and billed as one span. Example: a start at 18:00 and an end
                 			// at 08:00:00 give 60 + 30 = 90, so 3 - 1 + 3 = 5.
                 			if((min7_45 + minutes) % 30 == 0)
                 	    	{
                 	    		yuan = ((min7_45 + minutes) / 30) - 1;
                 	    		yuan += 3;//不足半小时按半小时计费
                 	    	}
                 	    	else //大于半小时，已经按半小时计费
                 	    	{
                 	    		yuan = ((min7_45 + minutes) / 30);
                 	    		yuan += 3;//不足半小时按半小时计费
                 	    	}
                 		 }
                	 }
                	 else//不考虑免费时间
                	 {
                		 int second_begin = date.getHours() * 60 * 60 + date.getMinutes() * 60 + date.getSeconds();
                		 int second_end = dtend.getHours() * 60 * 60 + dtend.getMinutes() * 60 + dtend.getSeconds();
                 		 if(second_begin < second_end)//开始时刻早于结束时刻，同一白天内
                 		 {
                 			int hours = 0;
                 			int minutes = 0;
                 			hours = dtend.getHours() - date.getHours();//取小时数计费
                 			minutes = hours * 60 + dtend.getMinutes() - date.getMinutes();
                 			// Without the grace period each started half-hour costs 1, so the
                 			// result is ceil(minutes/30).
                 			if(minutes % 30 == 0)
                 			{
                 				yuan = (minutes / 30);
                 			}
                 			else
                 			{
                 				yuan = (minutes / 30) + 1;//不足半小时按半小时计费
                 			}
                 		 }
                 		 else //结束时刻不晚于开始时刻，跨过了夜间
                 		 {
                 			int min7_30 = 0;
                 			int hours7_30 = 0;
                 			hours7_30 = dtend.getHours() - 7;//取小时数计费，7点30开始计费
                 			min7_30 = hours7_30 * 60 + dtend.getMinutes() - 30;
                 			
                 			if(dtend.getSeconds() > 0)
                 				++min7_30;
                 			
                 			int min_daybegin = 0;
                 			// min_daybegin ends up as ceil(min7_30/30) - 1, the morning part minus
                 			// one half-hour.
                 			if(min7_30 % 30 == 0)
                 			{
                 				min_daybegin = (min7_30 / 30) - 1;
                 			}
                 			else
                 			{
                 				min_daybegin = (min7_30 / 30);
                 			}
                 			
                 			int hours = 0;
                 			int minutes = 0;
                 			hours = 19 -  date.getHours(); //白天结束19:00对应的小时数
                 			minutes = hours * 60 - date.getMinutes();
                      			 
                 			if(minutes % 30 == 0)
                 	    	{
                 	    		// Here the morning and evening parts are rounded up separately,
                 	    		// giving ceil(morning/30) + ceil(evening/30) - 1. Example: 18:00
                 	    		// to 08:00 gives 0 + 1 + 1 = 2.
                 	    		yuan = min_daybegin + 1 + ((minutes / 30) - 1);
                 	    	}
                 	    	else //大于半小时，已经按半小时计费
                 	    	{
                 	    		yuan = min_daybegin + 1 + (minutes / 30);
                 	    		
                 	    		
                 	    	}
                 		 }
                	 }
                 }
                 else
                 {
                 	calendar.setTime(date);
                    calendar.add(Calendar.DATE, 1);
                    dt = calendar.getTime();
                    // Same per-day step as the other branches: 25, plus a fresh computation from
                    // one day later.
                    yuan = 25 + calc_park_fee(dt, dtend, false);     
                 }
            }
            else//白天停车，晚上退出，按半小时计费
            {
            	 calendar.setTime(date);
                 calendar.add(Calendar.HOUR_OF_DAY, 24);
                 dt = calendar.getTime();
                 if( dtend.compareTo( dt ) < 0 )//没有跨天
                 {
                	 int hours = 0;
                	 int minutes = 0;
                	 hours = 19 - date.getHours(); //白天结束19:00对应的小时数
                	 // The evening after 19:00 is free, so only minutes from the start up to 19:00
                	 // are billed.
                	 minutes = hours*60 - date.getMinutes();
                	 
         	    	if(minutes % 30 == 0)
         	    	{
         	    		yuan = (double)((minutes / 30) - 1);
	           	    	if(bFree)
	           	    		yuan += 3;//不足半小时按半小时计费
	           	    	else
	           	    		yuan += 1;
         	    	}
         	    	else //大于半小时，已经按半小时计费
         	    	{
         	    		yuan = (double)(minutes / 30);
         	    		if(bFree)
         	    			yuan += 3;//不足半小时按半小时计费
         	    		else
         	    			yuan += 1;
         	    	}
                 }
                 else//跨天了，递归计算第二天费用并累加
                 {
                 	calendar.setTime(date);
                    calendar.add(Calendar.DATE, 1);
                    dt = calendar.getTime();
                    yuan = 25 + calc_park_fee(dt, dtend, false);     
                 }
            }
        }
        else//晚上停车
        {
             calendar.setTime(dtend);
             double endminute = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
             if(endminute < Day_Begin_Minute)//晚上停车，第二天白天之前退出
             {
            	 calendar.setTime(date);
                 calendar.add(Calendar.HOUR_OF_DAY, 24);
                 dt = calendar.getTime();
            	 if( dtend.compareTo( dt ) < 0 )//没有跨天
            	 {
            		// An evening entry with an exit before the next 07:30 touches no daytime.
            		yuan = 0;
            	 }
            	 else//跨天了，递归计算第二天费用并累加
            	 {
            		 calendar.setTime(date);
                     calendar.add(Calendar.DATE, 1);
                     dt = calendar.getTime();
            	     yuan = 25 + calc_park_fee(dt, dtend, false);        	     
            	 }
             }
             else if(endminute >= Day_Begin_Minute && endminute < Day_End_Minute)//昨晚停车，当天白天退出，按半小时计费
             {
           	    calendar.setTime(date);
                calendar.add(Calendar.HOUR_OF_DAY, 24);
                dt = calendar.getTime();
           	    if( dtend.compareTo( dt ) < 0 )//没有跨天
           	    {
           	    	// As in the early-morning branch, an exit before 07:45 after an overnight stay
           	    	// is free on the first call.
           	    	if(bFree && endminute < Day_Begin_Minute + Free_Minutes)//白天开始后免费时间内结束，不收费
           	    	{
           	    		yuan = 0;
           	    	}
           	    	else//剩余的按半小时计费
           	    	{
           	    		int hours = dtend.getHours() - 7;
           	    		// Uses the same minute count as the early-morning branch: from 07:45 with
           	    		// the grace period or from 07:30 without it.
           	    		int minutes = hours*60 + dtend.getMinutes() - 30 - (bFree ? Free_Minutes : 0);
           	    		//加上秒数
           	    		if(dtend.getSeconds() > 0)
           	    			++minutes;
           	    		
           	    		if(minutes % 30 == 0)
           	    		{
           	    			yuan = (double)((minutes / 30) - 1);
           	    			if(bFree)
           	    				yuan += 3;//剩余的费用的基础上加半小时费用
           	    			else
           	    				yuan += 1;//无免费时间，基于首小时费用按半小时加费
           	    		}
           	    		else
           	    		{
           	    			yuan = (double)(minutes / 30);
           	    			if(bFree)
           	    				yuan += 3;//不足半小时按半小时计费
           	    			else
           	    				yuan += 1;//无免费时间，基于首小时费用按半小时加费
           	    		}
           	    	}
           	    }
           	    else//跨天了，递归计算第二天费用并累加
           	    {
           	    	 calendar.setTime(date);
                     calendar.add(Calendar.DATE, 1);
                     dt = calendar.getTime();
           	   	     yuan = 25 + calc_park_fee(dt, dtend, false);     
           	    }
             }
             else//晚上停车，晚上退出
             {
            	    calendar.setTime(date);
                    calendar.add(Calendar.HOUR_OF_DAY, 24);
                    dt = calendar.getTime();
              	    if( dtend.compareTo( dt ) < 0 )//没有跨天
              	    {
              	    	// Both times are in the evening band within 24 hours. An earlier end clock
              	    	// means the next day's daytime was crossed; a later one means the same
              	    	// evening.
              	    	if(endminute < bgnminute)//跨过了白天
              	    	{
              	    		yuan = 25; 
              	    	}
              	    	else//在同一时段
              	    	{
              	    		yuan = 0;
              	    	}
              	    }
              	    else//跨天了，递归计算第二天费用并累加
              	    {
              	    	 calendar.setTime(date);
                         calendar.add(Calendar.DATE, 1);
                         dt = calendar.getTime();
              	   	     yuan = 25 + calc_park_fee(dt, dtend, false);     
              	    }
             }
        }

		// On a recursive path this holds 25 for each whole day plus the fee of the last partial
		// span.
		return yuan;
	}
}
