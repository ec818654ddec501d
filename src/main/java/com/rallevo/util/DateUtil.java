/*
 * Formats and parses dates with a new SimpleDateFormat per call, in the default locale and time
 * zone, and shifts dates by days or minutes through Calendar, which carries the change over into
 * the next hour, day, month or year.
 */
package com.rallevo.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期格式化与计算工具
 */
public class DateUtil {

	/**
	 * 日期格式化为日：dd
	 */
	public static String formatToDD(Date date) {
		return new SimpleDateFormat("dd").format(date);
	}

	/**
	 * 日期格式化为年月：yyyy-MM
	 */
	public static String formatToYYYYMM(Date date) {
		return new SimpleDateFormat("yyyy-MM").format(date);
	}

	/**
	 * 日期格式化为年月日：yyyy-MM-dd
	 */
	public static String formatToYYYYMMDD(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * 时间格式化为时分：HH:mm
	 */
	public static String formatToHHMM(Date date) {
		return new SimpleDateFormat("HH:mm").format(date);
	}

	/**
	 * 由时分文本（HH:mm）得到时间，格式不对时返回null
	 */
	public static Date getTimeByStrHM(String time) {
		// Only hour and minute are set; the other fields of the result come from the epoch day.
		return parse("HH:mm", time);
	}

	/**
	 * 由日期时间文本（yyyy-MM-dd HH:mm:ss）得到时间，格式不对时返回null
	 */
	public static Date getDateTime(String dateTime) {
		return parse("yyyy-MM-dd HH:mm:ss", dateTime);
	}

	/**
	 * 日期加上若干天
	 * 
	 * @param date
	 * @param days
	 * @return
	 */
	public static Date getDateByDate(Date date, int days) {
		return add(date, Calendar.DAY_OF_MONTH, days);
	}

	/**
	 * 时间加上若干分钟
	 * 
	 * @param date
	 * @param minutes
	 * @return
	 */
	public static Date getDate(Date date, int minutes) {
		return add(date, Calendar.MINUTE, minutes);
	}

	private static Date add(Date date, int field, int amount) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Adding 90 minutes to 23:00 gives 00:30 of the next day.
		calendar.add(field, amount);
		return calendar.getTime();
	}

	private static Date parse(String format, String text) {
		try {
			// Only ParseException becomes null; text after a full match is ignored, so "12:30xyz"
			// reads as 12:30.
			return new SimpleDateFormat(format).parse(text);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
