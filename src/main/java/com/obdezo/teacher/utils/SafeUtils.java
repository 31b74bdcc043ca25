/*
 * Static helpers with no shared state apart from a constant weekday table. Both string parsers
 * return 0 rather than throw for null, blank, non-numeric or out-of-range text.
 */
package com.obdezo.teacher.utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * 安全的类型转换、文件和时间工具
 */
public class SafeUtils {

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, because Calendar numbers Sunday as 1 and Saturday
	 * as 7.
	 */
	private static final String[] WEEKDAYS = { "星期日", "星期一", "星期二", "星期三",
			"星期四", "星期五", "星期六" };

	/**
	 * 检测文件夹是否存在，如果不存在,则创建
	 */
	public static void checkPathExist(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * 是否为已存在的文件
	 */
	public static boolean isFile(String path) {
		return new File(path).isFile();
	}

	/**
	 * 字符串转int，为空或不是数字时返回0
	 */
	public static int getInt(String str) {
		try {
			// Null makes trim throw, and that is caught as well. For example, null gives 0, " 12 "
			// gives 12, "12a" gives 0, and "3000000000" overflows and gives 0.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static int getInt(long value) {
		// A narrowing cast: 2147483648L wraps to -2147483648.
		return (int) value;
	}

	/**
	 * 字符串转long，为空或不是数字时返回0
	 */
	public static long getLong(String str) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static long getLong(long value) {
		return value;
	}

	public static String getString(int value) {
		return String.valueOf(value);
	}

	/**
	 * 当前时间（毫秒）
	 */
	public static long getNowTimes() {
		return System.currentTimeMillis();
	}

	/**
	 * 毫秒时间按格式转成字符串，如 yyyy-MM-dd HH:mm:ss
	 */
	public static String convertLongToString(long millis, String pattern) {
		// Builds a new SimpleDateFormat on each call, using the default time zone and locale.
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	/**
	 * 毫秒时间是星期几
	 */
	public static String getWeekday(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		// Example: a Sunday gives DAY_OF_WEEK 1, so index 0, the first name in the table.
		return WEEKDAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * 生成唯一的文件名
	 */
	public static String generateGUID() {
		// Dropping the dashes leaves 32 hexadecimal characters.
		return UUID.randomUUID().toString().replace("-", "");
	}
}
