package com.lorvavo.kdt.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	private static final String MOBILE = "1[3-9]\\d{9}";
	/** Mobile numbers, landlines with area code ("010-12345678") and 400/800 service numbers. */
	private static final Pattern TELEPHONE = Pattern.compile("(?<![\\d-])(" + MOBILE
			+ "|0\\d{2,3}-?\\d{7,8}|[48]00-?\\d{3}-?\\d{4})(?![\\d-])");
	private static final Pattern ONLY_MOBILE = Pattern.compile("(?<!\\d)" + MOBILE + "(?!\\d)");

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String nullStr(String s) {
		return s == null ? "" : s;
	}

	public static boolean isMobile(String s) {
		return s != null && s.matches(MOBILE);
	}

	public static boolean isInteger(String s) {
		return s != null && s.matches("\\d+");
	}

	/**
	 * The telephone numbers found in text, in order of appearance and joined by commas; "" when
	 * there are none. With onlyMobile true, only mobile numbers are picked.
	 */
	public static String getStringTelephone(String text, boolean onlyMobile) {
		StringBuilder b = new StringBuilder();
		if (text != null) {
			Matcher m = (onlyMobile ? ONLY_MOBILE : TELEPHONE).matcher(text);
			while (m.find()) {
				b.append(b.length() == 0 ? "" : ",").append(m.group());
			}
		}
		return b.toString();
	}
}
