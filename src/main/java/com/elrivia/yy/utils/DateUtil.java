package com.elrivia.yy.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/** Today as yyyy-MM-dd, the date format of the server calls. */
	public static String getCurrentDay() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}

	/** Today as MM月dd日 */
	public static String getCurrentMD() {
		return new SimpleDateFormat("MM月dd日", Locale.CHINA).format(new Date());
	}

	/** Today's weekday name, e.g. 星期一 */
	public static String getCurrentDayOfWeek() {
		return WEEK[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * The weekday name of a day number "1".."7" (1 = Monday, 7 = Sunday) or of a date yyyy-MM-dd;
	 * the text itself when it is neither.
	 */
	public static String getDayOfWeek(String day) {
		if (StringUtils.isEmpty(day))
			return "";
		day = day.trim();
		if (day.matches("[1-7]")) {
			return WEEK[Integer.parseInt(day) % 7];
		}
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(day));
			return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
		} catch (ParseException e) {
			return day;
		}
	}
}
