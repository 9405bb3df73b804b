/*
 * Formats second counts as clock-style strings and the current local time or a Date as text. It
 * also trims timestamp strings to their date or month-to-minute parts. All zero padding goes
 * through formatNumber.
 */
package com.alvenix.utils;

import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 获取系统时间
 * 
 */
public class TimeUtils {
	/**
	 * 将秒数转换成时间
	 * 
	 * @param time
	 * @return
	 */
	public static String getRecordTime1(int time) {
		// Zero gives an empty string, and minutes and hours are unpadded: 45 gives "45", 75 gives
		// "1:15", and 3725 gives "1:02:05".
		if(time==0){
			return "";
		}else if(time<60){
			return ""+time;
		}else if(time<3600){
			return (""+time/60+":"+formatNumber(time%60));
		}else{
			return (""+time/3600+":"+formatNumber(time%3600/60)+":"+formatNumber(time%60));
		}
	}
	
	/**
	 * 获取当前时间
	 * 
	 * @return
	 */
	public static String getNowTimeForService() {
		Time t=new Time();
		  t.setToNow(); // 取得系统时间。    
		  // Time's month is zero-based, so one is added; the fields run together with no
		  // separators in year, month, day, hour, minute, second order.
		  return formatNumber(t.year)+formatNumber(t.month+1)+formatNumber(t.monthDay)+formatNumber(t.hour)+formatNumber(t.minute)+formatNumber(t.second);
	}

	/**
	 * 获取当前时间
	 * 
	 * @return
	 */
	public static String getNowTime() {
		Time t=new Time();
		  t.setToNow(); // 取得系统时间。    
		  return formatNumber(t.year)+"-"+formatNumber(t.month+1)+"-"+formatNumber(t.monthDay)+" "+
		  formatNumber(t.hour)+":"+formatNumber(t.minute)+":"+formatNumber(t.second);
	}

	/**
	 * 获取当前月
	 * 
	 * @return
	 */
	public static String getMonth() {
		Time t=new Time();
		  t.setToNow(); // 取得系统时间。    
		  return formatNumber(t.year)+"-"+formatNumber(t.month+1);
	}

	public static String date2String(Date value) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = sdf.format(value);
		return dateString;
	}
	
	public static String getDateFromTime(String time) {
		String result=time;
		if(time!=null && time.length()>=10){
			// For "yyyy-MM-dd HH:mm:ss" input this keeps the date part; null or shorter strings
			// come back unchanged.
			result=time.substring(0, 10);
		}
		return result;
	}
	
	public static String getShortTime(String value){
		String result=value;
		try{
			// Characters 5 to 15 of "yyyy-MM-dd HH:mm:ss" give "MM-dd HH:mm". A null or too-short
			// value prints the exception and is returned as given.
			result=value.substring(5, 16);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return result;
	}

	public static String getRecordTime(int time) {
		// 5 gives "00:05", 125 gives "02:05", 3725 gives "01:02:05", and a day or more is capped
		// at "23:59:59".
		if(time<60){
			return "00:"+TimeUtils.formatNumber(time);
		}else if(time<3600){
			return (""+TimeUtils.formatNumber(time/60)+":"+TimeUtils.formatNumber(time%60));
		}else if(time<60*60*24){
			int h=time/3600;
			int m=time%3600;
			return TimeUtils.formatNumber(h)+":"+TimeUtils.formatNumber(m/60)+":"+TimeUtils.formatNumber(m%60);
		}else{
			return "23:59:59";
		}
	}
	
	/**
	 * Adds one leading zero to values under 10; values of 10 and above are unchanged.
	 */
	private static String formatNumber(int num){
		if(num<10){
			return "0"+num;
		}else{
			return ""+num;
		}
	}
}
