/*
 * Gives the first day, at midnight, of each two-week calendar page, and a cell's day by counting
 * days from that start.
 */
package com.rallevo.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 订座日历工具：日历每页两周（14天），第0页从本周日开始
 */
public class CalendarUtil {
	private static final int DAYS_PER_PAGE = 14;

	/**
	 * 日历第position页的第一天
	 * 
	 * @param position
	 * @return
	 */
	public static Date getDateByPosition(int position) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// 回到本周日
		calendar.add(Calendar.DAY_OF_MONTH,
				Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
		// The step above moved back to Sunday: on a Thursday DAY_OF_WEEK is 5, so it added 1 - 5 =
		// -4 days. Page 1 then starts 14 days later, and negative positions go back.
		calendar.add(Calendar.DAY_OF_MONTH, position * DAYS_PER_PAGE);
		return calendar.getTime();
	}

	/**
	 * 日历页中第position个格子的日期
	 * 
	 * @param date 该页的第一天
	 * @param position
	 * @return
	 */
	public static Date getDayByPosition(Date date, int position) {
		return DateUtil.getDateByDate(date, position);
	}
}
