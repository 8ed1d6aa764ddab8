package com.lorvavo.kdt.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * "Intact" times carry seconds (yyyy-MM-dd HH:mm:ss), the others stop at minutes. Unparseable
 * text gives null, a null date gives "".
 */
public class DateUtils {

	private static final String INTACT = "yyyy-MM-dd HH:mm:ss";
	private static final String MINUTE = "yyyy-MM-dd HH:mm";

	public static Date getDateByIntactStr(String s) {
		return parse(INTACT, s);
	}

	public static Date getDateByStr(String s) {
		return parse(MINUTE, s);
	}

	public static String getIntactTime(Date d) {
		return format(INTACT, d);
	}

	public static String getTimeStr(Date d) {
		return format(MINUTE, d);
	}

	private static Date parse(String pattern, String s) {
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(s);
		} catch (Exception e) {
			return null;
		}
	}

	private static String format(String pattern, Date d) {
		return d == null ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(d);
	}
}
