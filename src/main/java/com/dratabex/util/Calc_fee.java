/*
 * Computes a parking fee from entry and exit Dates. calc_park_fee applies the free period and then
 * chooses the day or night tariff from the entry hour alone, and the chosen tariff prices the
 * whole stay. Both tariffs handle stays over 24 hours by charging one day and recursing from a
 * start moved one day later. Every step uses Calendar's default time zone.
 */
package com.dratabex.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 停车费用计算
 按停车起始时间区分日间/夜间计费标准
 * */
public class Calc_fee {

    /**
     * These settings are static and not final, so they are shared by all callers.
     */
    private static int Free_Minutes    = 5;  //免费分钟数
    private static int Day_Begin_Hour  = 8;
    private static int Day_End_Hour    = 21;

    /** 计算收费 --- 免费分钟数按5分钟计算*/
    public static double calc_park_fee(Date dtbegin, Date dtend)
    {
        return calc_park_fee(dtbegin, dtend, true);
    }
    /** 计算收费 --- freeMinutes 为 true 时，停车不超过 Free_Minutes 分钟则费用为0
     起始时间在 Day_Begin_Hour 与 Day_End_Hour 之间按日间标准计算，否则按夜间标准计算
     */

    public static double calc_park_fee(Date dtbegin, Date dtend ,boolean freeMinutes )
    {
        double dfee   = 0;

        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        // Each call prints both times to standard output.
        System.out.printf("%s ~ %s\n", f.format(dtbegin), f.format(dtend));

        //执行计算
        if (dtend. compareTo(dtbegin) >= 0 )
        {
            Calendar calendar =Calendar.getInstance();
            calendar.setTime(dtbegin);
            if(freeMinutes){ //免费时间计算
                // 判Free_Minutes
                calendar.add(Calendar.MINUTE, Free_Minutes);
                // With the free period on, a stay of up to and including 5 minutes costs nothing;
                // for example 10:00 to 10:05 returns 0.
                if (dtend. compareTo(calendar.getTime()) <= 0)
                {
                    return 0;
                }
            }
            // Resets the calendar, which was moved forward by the free minutes, back to the entry
            // time.
            calendar.setTime(dtbegin);

            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            System.out.printf("hour: %d\n", hour);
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

    //日间计费标准： 2小时内3元，超出部分每小时0.5元，不足1小时按1小时计算
    //  满8小时至24小时6元，（每超过一天）加6元
    public static double calc_park_day(Date dtbegin, Date dtend)
    {
        double dfee = 0;

        Calendar calendar  =Calendar.getInstance();

        //8小时后时刻
        calendar.setTime(dtbegin);
        calendar.add(Calendar.HOUR, 8);
        Date d8 = calendar.getTime();

        //24小时后时刻
        calendar.setTime(dtbegin);
        calendar.add(Calendar.HOUR, 24);
        Date d24 = calendar.getTime();

        // A stay of at least 8 and at most 24 hours costs a flat 6.
        if ((dtend. compareTo(d8) >= 0) && (dtend. compareTo(d24) <= 0))
        {
            dfee = 6;				// 8小时量
        }
        else if (dtend. compareTo(d24) > 0)
        {
            // For a stay over 24 hours, 6 is added and the rest is priced from entry plus one day.
            // For example, 30 hours gives 6 plus 6 hours (3 + 4 × 0.5 = 5), so 11.
            calendar.setTime(dtbegin);
            calendar.add(Calendar.DATE, 1);
            Date begin_  = calendar.getTime();
            dfee = 6 + calc_park_day(begin_, dtend);
        }
        else
        {
            //不足2小时，2小时量
            calendar.setTime(dtbegin);
            calendar.add(Calendar.HOUR, 2);
            if (dtend. compareTo(calendar.getTime()) <= 0)
            {
                dfee = 3;	//2小时量
            }
            else
            {
                Date dt = calendar.getTime();
                long minus = dtend. getTime() - dt.getTime();
                // Counts the hours past the 2-hour mark, and any fraction above 0.0001 hours
                // counts as a whole hour. For example, 3h10m is 1.17 hours past, which becomes 2,
                // so 3 + 1.0 = 4. Here the stay is under 8 hours, so the modulo never changes the
                // value.
                double mins = minus / (3600000.0) % 24;
                int hr      = (int) (mins);
                int deventmin=0;
                if (mins - hr > 0.0001) deventmin=1;
                dfee = 3 + (0.5) * (hr + deventmin);
            }
        }
        return dfee;
    }


    //晚间计费标准： 每小时0.5元，不足1小时按1小时计算
    //  满10小时至24小时5元，（每超过一天）加5元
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

        // A night stay of at least 10 and at most 24 hours costs a flat 5.
        if ((dtend. compareTo(d10) >= 0) && (dtend. compareTo(d24) <= 0))
        {
            dfee = 5;				// 10小时量
        }
        else if (dtend. compareTo(d24) > 0)
        {
            calendar.setTime(dtbegin);
            calendar.add(Calendar.DATE, 1);
            Date begin_  = calendar.getTime();
            // Each extra day adds 5 and reprices the rest from entry plus one day.
            dfee = 5 + calc_park_night(begin_, dtend);
        }
        else
        {
            //不足整点，1整点量
            long minus = dtend. getTime() - dtbegin.getTime();
            // Bills whole hours rounded up at 0.5 each; for example, 2h30m becomes 3 hours, which
            // is 1.5. Stays here are under 10 hours, so this branch charges at most 5.
            double mins = minus / (3600000.0) % 24;
            int hr      = (int) (mins);
            int deventmin=0;
            if (mins - hr > 0.0001) deventmin=1;
            dfee = 0.5 * (hr+deventmin);
        }

        return dfee;
    }

}
