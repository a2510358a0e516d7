/*
 * Computes a parking fee from entry and exit times and a vehicle class. calc_park_fee returns 0
 * when the exit precedes the entry, optionally grants 30 free minutes, then passes the remaining
 * span to calc_park_level_1 for class 1 or calc_park_level_2 for any other class. Both bill each
 * started hour: 3 per hour capped at 50, or 5 per hour capped at 80.
 */
package com.dratabex.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WuHuGeJiangHighSpeed_fee {
	private static int Free_Minutes = 30;
	public static double calc_park_fee(Date dtbegin, Date dtend, int carlevel) {
		return calc_park_fee(dtbegin, dtend, true, carlevel);
	}
	
	public static double calc_park_fee(Date dtbegin, Date dtend, boolean calc_defree, int carlevel) {
		double fee = 0;
		SimpleDateFormat f = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSS" );
		System.out.printf( "%s ~ %s\n", f.format(dtbegin), f.format(dtend) );
		// 结束时间是否大于开始时间
		if( dtend.compareTo(dtbegin) < 0 ) {
			return fee;
		}
		
		Calendar calendar = Calendar.getInstance() ;
		calendar.setTime(dtbegin) ;
		if( calc_defree ) { // 计算免费时长
			// With the free period on, a stay ending within 30 minutes costs 0; a longer one is
			// billed from entry plus 30 minutes.
			calendar.add(Calendar.MINUTE, Free_Minutes);
			if( dtend.compareTo(calendar.getTime()) <= 0 ) {
				return fee;
			}
		}
		
		// When calc_defree is false the calendar still holds dtbegin, so the start is unchanged.
		dtbegin = calendar.getTime();
  	    if( carlevel == 1 ) { // 一型车
  	    	fee = calc_park_level_1(dtbegin, dtend);
  	    }
  	    else {
  	    	fee = calc_park_level_2(dtbegin, dtend);
  	    }
  	    
		return fee;
	}
		
	// 一型车
	public static double calc_park_level_1(Date dtbegin, Date dtend) {
		double fee = 0;
		
		long ms = (dtend.getTime() - dtbegin.getTime());// 时间差，毫秒数
  	    double h = ms / (60.0*60.0*1000.0);
  	    
		// 时间差，小时，（在去除一个完整的小时，剩下的毫秒数）
  	    // 如果有一分钟但不到一个小时，则大于一个小时，也应该收费
  	    double ms2 = ms / (60.0*60.0*1000.0) % 24;
  	    
  	    int lh = (int)ms2;
  	    double rm = ms2 - lh;
  	    
  	    // 一小时以内3元
  	    int lh2 = 0;
  	    // A remainder above 0.0001 hours (0.36 s) counts as another hour: 2 h 10 min is 2.17 h,
  	    // billed as 3 hours, giving 9 here and 15 for class 2.
  	    if(rm>0.0001) ++lh2;

  	    // The cap covers the whole stay, not each day: 17 full hours would cost 51 and are charged
  	    // 50.
  	    fee = ((int)h + lh2) * 3.00; 

  	   // 封顶50元
  	   if(!(fee<50.00)) 
  	   {fee = 50.00;}
		
		return fee;
	}
	
	// 二型车		
	public static double calc_park_level_2(Date dtbegin, Date dtend) {
  	    double fee = 0;
  	    
  	    long ms = (dtend.getTime() - dtbegin.getTime());// 时间差，毫秒数
  	    double h = ms / (60.0*60.0*1000.0);
  	    
		// 时间差，小时，（在去除一个完整的小时，剩下的毫秒数）
  	    // 如果有一分钟但不到一个小时，则大于一个小时，也应该收费
  	    double ms2 = ms / (60.0*60.0*1000.0) % 24;
  	    
  	    int lh = (int)ms2;
  	    double rm = ms2 - lh;
  	    
  	    // 一小时以内5元
  	    int lh2 = 0;
  	    if(rm>0.0001) ++lh2;
  	    fee = ((int)h + lh2) * 5.00; 
  	    // 封顶80元
  	    if(!(fee<80.00)) 
  	    {fee = 80.00;}
		
		return fee;
	}
}
