/*
 * Date helpers built on Calendar and SimpleDateFormat with Locale.CHINA. They give weekday names,
 * format and parse by pattern, and produce a relative label: today, yesterday, the day before, or
 * else the formatTime output.
 */
package com.jalvitro.parent.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/**
	 * 86,400,000, which fits in int before widening to long.
	 */
	public static long oneDayMillis = 24 * 60 * 60 * 1000;

	/**
	 * 
	 * 参数描述:@param millis 日期的毫秒数
	 * 参数描述:@return
	 */
	public String getWeekdayName(long millis) {
		String name = "";
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		String[] weekdays = {"", "星期日","星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
		// 计算星期的id
		int weekday = calendar.get(Calendar.DAY_OF_WEEK);
		if (weekday >= 1 && weekday <= 7) {
			name = weekdays[weekday];
		} else {
			name = null;
		}
		return name;
	}

	/**
	 * 
	 * 函数用途描述:按照指定的格式输出时间
	 * 参数描述:@param
	 * 参数描述:@return
	 */
	public String formatTime(long millis, String fromat) {
		DateFormat dateFormat = new SimpleDateFormat(fromat, Locale.CHINA);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return dateFormat.format(calendar.getTime());
	}

	/**
	 * 
	 * 函数用途描述:按照指定格式解析时间字符串
	 * 参数描述:@param pattern
	 * 参数描述:@param time
	 * 参数描述:@return
	 */
	public long parseTime(String pattern, String time) {
		// Stays 0 when the text does not match the pattern, so callers get 0 rather than an
		// exception.
		long millis = 0L;
		DateFormat dateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
		try {
			Date date = dateFormat.parse(time);
			millis = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millis;
	}
	/**
	 * 格式化日期
	 * 参数描述:@return
	 */
	public  String formatRelativeDate(long date,String format){

        StringBuilder sb = new StringBuilder();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        long current = System.currentTimeMillis();
        long deltax = current - date;
        String str = sdf.format(new Date(current));
        String timeStr[] = str.split(":");
        int hour = Integer.parseInt(timeStr[0]);
        int minute = Integer.parseInt(timeStr[1]);
        int second = Integer.parseInt(timeStr[2]);
        // 今天已经过去的毫秒数
        long startDiff = 0;
        startDiff += hour * 60 * 60 * 1000;
        startDiff += minute * 60 * 1000;
        startDiff += second * 1000;
        
        // At 10:00:00, startDiff is 36,000,000, so a date 3 hours old is today. A date 20 hours
        // old reaches 36,000,000 past midnight, and divided by a day that is 0, so it is
        // yesterday. One more day back gives the day before.
        if (startDiff > deltax) {
            sb.append("今天");
        } else if ((deltax - startDiff) / oneDayMillis < 1) {
            sb.append("昨天");
        } else if ((deltax - startDiff) / oneDayMillis < 2) {
            sb.append("前天");
        } else {
            sb.append(formatTime(date,format));
        }
        return sb.toString();
    
	}
}
