/*
 * String helpers for checks that tolerate null, parsing with fallbacks, URL encoding, stock code
 * prefixes and date reformatting; none of them throws on null input.
 */
package com.priroria.stock.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class StringUtils {

	/**
	 * Longer patterns come first because SimpleDateFormat.parse may stop before the end of the
	 * text. If yyyy-MM-dd were tried first, it would accept 2016-01-01 09:30:00 and drop the time.
	 */
	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "HH:mm:ss", "HH:mm" };

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isEquals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Null or malformed text falls back to defValue, because the NullPointerException from trim is
	 * caught as well.
	 */
	public static double toDouble(String str, double defValue) {
		try {
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	public static int toInt(String str, int defValue) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	/**
	 * Uses form encoding: a space becomes + and non-ASCII characters become percent-escaped UTF-8
	 * bytes.
	 */
	public static String utf8Encode(String str) {
		if (isEmpty(str)) {
			return "";
		}
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	/**
	 * 600000 -> sh600000, 000001 -> sz000001，已带前缀的不变
	 */
	public static String stockCode_SH_SZ(String code) {
		if (isEmpty(code) || code.startsWith("sh") || code.startsWith("sz")) {
			return code;
		}
		// Codes starting with 5, 6 or 9 get sh, and any other first character gets sz, so 510050
		// becomes sh510050.
		return ("569".indexOf(code.charAt(0)) >= 0 ? "sh" : "sz") + code;
	}

	/**
	 * 600000 -> s_sh600000
	 */
	public static String stockCode_sSH_sSZ(String code) {
		if (isEmpty(code) || code.startsWith("s_")) {
			return code;
		}
		return "s_" + stockCode_SH_SZ(code);
	}

	// yyyy-MM-dd
	public static String toDateString_1(String date) {
		return formatDate(date, "yyyy-MM-dd");
	}

	// yyyy.MM.dd
	public static String toDateString_2(String date) {
		return formatDate(date, "yyyy.MM.dd");
	}

	// MM-dd
	public static String toDateString_4(String date) {
		return formatDate(date, "MM-dd");
	}

	// HH:mm
	public static String toDateString_5(String date) {
		return formatDate(date, "HH:mm");
	}

	private static String formatDate(String date, String pattern) {
		if (isBlank(date)) {
			return "";
		}
		for (String p : DATE_PATTERNS) {
			try {
				// A new formatter is built on each call, since SimpleDateFormat is not
				// thread-safe. The input 09:30 fails every date pattern and parses only with
				// HH:mm, so toDateString_1 returns 1970-01-01.
				return new SimpleDateFormat(pattern, Locale.CHINA).format(new SimpleDateFormat(p, Locale.CHINA).parse(date.trim()));
			} catch (ParseException e) {
			}
		}
		// Text that no pattern accepts comes back unchanged rather than blank.
		return date;
	}
}
