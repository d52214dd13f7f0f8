package com.talmelia.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 查询区间用的日期，格式yyyy-MM-dd
 */
public class DateUtils {

	private static String before(int field, int amount) {
		Calendar c = Calendar.getInstance();
		c.add(field, -amount);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** 一周前 */
	public static String CurLastWeekToStrng() {
		return before(Calendar.DAY_OF_YEAR, 7);
	}

	/** 当前时间yyyy-MM-dd HH:mm:ss，作为区间的结束 */
	public static String curTimeSubtrack() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
	}

	public static String curLastMonth() {
		return before(Calendar.MONTH, 1);
	}

	public static String curLastYear() {
		return before(Calendar.YEAR, 1);
	}

	public static String curLastThreeYear() {
		return before(Calendar.YEAR, 3);
	}

	/** 昨天 */
	public static String curDateLastDay() {
		return before(Calendar.DAY_OF_YEAR, 1);
	}
}
