/*
 * Parses the server's "yyyy-MM-dd HH:mm[:ss]" strings and compares or formats them. Every parse
 * goes through parse, which trims the text, creates a fresh SimpleDateFormat and turns both null
 * and ParseException into IllegalArgumentException. The compare methods catch that exception and
 * answer 0, so unparseable input sorts as equal instead of throwing.
 */
package com.prilavia.jinxin.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具. Server times are strings shaped "yyyy-MM-dd HH:mm:ss" (seconds may be left off).
 * A new SimpleDateFormat is made per call, because DBManager calls these from pool threads.
 */
public class DateUtil {

	private static final String PATTERN_MINUTE = "yyyy-MM-dd HH:mm";
	private static final String PATTERN_SECOND = "yyyy-MM-dd HH:mm:ss";
	private static final String PATTERN_DAY = "yyyy-MM-dd";

	/**
	 * 把 "yyyy-MM-dd HH:mm" 格式的时间转为毫秒. Seconds after the minutes are ignored.
	 *
	 * @throws IllegalArgumentException when the text is not such a time
	 */
	public static long transferDateToMillions(String date) {
		// SimpleDateFormat stops after the pattern, so a value ending "09:30:45" gives the millis
		// of 09:30:00.
		return parse(date, PATTERN_MINUTE).getTime();
	}

	/**
	 * 把 "yyyy-MM-dd HH:mm:ss" 格式的时间转为毫秒.
	 *
	 * @throws IllegalArgumentException when the text is not such a time
	 */
	public static long transferDateSSToMillions(String date) {
		// A value without seconds, such as one ending "09:30", does not match this pattern and
		// throws.
		return parse(date, PATTERN_SECOND).getTime();
	}

	/**
	 * 比较两个时间（精确到分钟）：date1晚于date2为1，早于为-1，相同或无法解析为0.
	 * Sorting with it gives the oldest first.
	 */
	public static int compare_date(String date1, String date2) {
		try {
			// Both sides are cut to minutes, so a value ending "09:31" against one ending
			// "09:30:59" on the same day gives 1. The long difference goes through sign rather
			// than a cast to int, which would overflow for gaps over about 24.8 days.
			return sign(parse(date1, PATTERN_MINUTE).getTime() - parse(date2, PATTERN_MINUTE).getTime());
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	/**
	 * 比较两个时间（精确到秒），顺序与compare_date相反：date1晚于date2为-1，早于为1，
	 * 相同或无法解析为0. Sorting with it gives the newest first.
	 */
	public static int compare_date2(String date1, String date2) {
		try {
			// The arguments are swapped to reverse the order. For date1 ending "09:30:10" and
			// date2 ending "09:30" on the same day, date2 minus date1 is -10 s, so the result is
			// -1.
			return sign(parseSeconds(date2).getTime() - parseSeconds(date1).getTime());
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	/**
	 * 按日比较：同一天为0，date1的日期晚于date2为1，早于为-1；无法解析为0.
	 */
	public static int compare_date_day(String date1, String date2) {
		try {
			// The time after the day is ignored, so 23:59 and 00:01 of one day compare as 0.
			return sign(parse(date1, PATTERN_DAY).getTime() - parse(date2, PATTERN_DAY).getTime());
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	/**
	 * 列表上显示的时间：今天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "MM-dd HH:mm"，更早 "yyyy-MM-dd".
	 */
	public static String getTimeDisplay(Date date) {
		if (date == null) {
			return "";
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar yesterday = Calendar.getInstance();
		// Subtracting a day of the year rolls back into the previous year on the first of January,
		// and sameDay checks the year as well.
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (sameDay(then, now)) {
			return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		}
		if (sameDay(then, yesterday)) {
			return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		}
		// Dates later in this year, after today, also take the "MM-dd HH:mm" form.
		if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
		}
		return new SimpleDateFormat(PATTERN_DAY, Locale.CHINA).format(date);
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	private static int sign(long diff) {
		return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
	}

	/** Seconds when the text has them, else minutes. */
	private static Date parseSeconds(String date) {
		try {
			return parse(date, PATTERN_SECOND);
		} catch (IllegalArgumentException e) {
			// Only a value without seconds falls back here, and a second failure throws out of
			// this method.
			return parse(date, PATTERN_MINUTE);
		}
	}

	private static Date parse(String date, String pattern) {
		if (date == null) {
			throw new IllegalArgumentException("no date");
		}
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(date.trim());
		} catch (ParseException e) {
			throw new IllegalArgumentException("bad date: " + date, e);
		}
	}
}
