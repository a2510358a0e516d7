/*
 * Converts loosely typed values, such as request or map entries, into strings, numbers, booleans
 * and SQL dates and times after trimming their text. It also escapes single quotes in a string
 * with backslashes.
 */
package cn.rf.hz.common.utils;

import java.sql.Date;
import java.sql.Time;

public class TypeUtil {
	//Object转为字符串类型
	public static String hashToString(Object obj){
		String strValue="";
		if(obj!=null) strValue = obj.toString().trim();
		return strValue;
	}
	//Object转为整型
	public static int hashToInt(Object obj){
		// The numeric conversions return 0 for null or unparseable text, so a real 0 cannot be
		// told apart from a failure. " 12 " gives 12.
		int iValue=0;
		try{
			if(obj!=null) iValue = Integer.parseInt(obj.toString().trim());
		}catch(Exception e){}
		return iValue;
	}
	//Object转为长整型
	public static long hashToLong(Object obj){
		long lValue=0;
		try{
			if(obj!=null) lValue = Long.parseLong(obj.toString().trim());
		}catch(Exception e){}
		return lValue;
	}
	//Object转为浮点型
	public static double hashToDouble(Object obj){
		double dblValue=0;
		try{
			if(obj!=null) dblValue = Double.parseDouble(obj.toString().trim());
		}catch(Exception e){}
		return dblValue;
	}
	//Object转为单浮点型
	public static float hashToFloat(Object obj){
		float fValue=0;
		try{
			if(obj!=null) fValue = Float.parseFloat(obj.toString().trim());
		}catch(Exception e){}
		return fValue;
	}
	//Object转为布尔型
	public static Boolean hashToBoolean(Object obj){
		// Returns null for null input. Any text other than "true", compared without regard to
		// case, gives false.
		Boolean bValue=null;
		if(obj!=null) bValue = Boolean.valueOf(obj.toString().trim());
		return bValue;
	}
	//Object转为日期型
	public static Date hashToDate(Object obj){
		// Date.valueOf expects yyyy-[m]m-[d]d and throws IllegalArgumentException on any other
		// format; the exception is not caught here.
		Date dtValue=null;
		if(obj!=null) dtValue = Date.valueOf(obj.toString().trim());
		return dtValue;
	}
	//Object转为时间型
	public static Time hashToTime(Object obj){
		Time tmValue=null;
		if(obj!=null) tmValue = Time.valueOf(obj.toString().trim());
		return tmValue;
	}
	
		/**
	     * 带一个单引号的字符串进行处理
	     * @param strOrigin 原字符串
	     * @return 处理后的字符串
	     */
	    public static String strReplaceStrOne(String strOrigin) {

	        if (strOrigin == null || strOrigin.equals("")
	                || strOrigin.length() == 0) {
	            return "";
	        }

	        String strEnd = "";
	        
	        // 最后一个字符是单引号时，补一个空格以便拆分
	        if(strOrigin.lastIndexOf("'")== (strOrigin.length()-1)){
	        	strOrigin=strOrigin+" ";
	        }

	        String[] arrStr = strOrigin.split("'");

	        strEnd = "";
	        
	        // 无单引号
	        if (arrStr.length == 1) {
	            return strOrigin;
	        }

	        // Every piece except the last is followed by a backslash and a quote, so "it's"
	        // becomes "it\'s" and "a''b" becomes "a\'\'b". A whitespace-only last piece is
	        // dropped.
	        for (int i = 0; i < arrStr.length; i++) {
	            // 不是最后项
	            if (i != arrStr.length - 1) {
	                strEnd += arrStr[i] + "\\";
	                strEnd += "'";
	            } else {
	                if (!arrStr[i].trim().equals("")) {
	                    strEnd += arrStr[i];
	                }
	            }
	        }
	        
	        if (strEnd.equals("")) {
	            strEnd = strOrigin;
	        }

	        strOrigin = strEnd;
	        
	        return strOrigin;
	    }

}
