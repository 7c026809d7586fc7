/*
 * Validates strings against fixed patterns, and null always yields false. A phone number must be
 * exactly 11 digits starting with 1, and an email needs at least one dot after the @.
 */
package com.priroria.stock.utils;

import java.util.regex.Pattern;

public class CharacterUtil {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}

	public static boolean isPhoneNumberValid(String str) {
		return str != null && PHONE.matcher(str).matches();
	}
}
