package com.pelvinia.shgqfsupply.util;

/**
 * 字符串转数字，空串或非数字时返回0
 */
public class StrParseUtil {

	public static int parseInt(String str) {
		try {
			// Integer.parseInt throws NumberFormatException on null too, so null also gives 0.
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static float parseFloat(String str) {
		try {
			return Float.parseFloat(str);
		} catch (NumberFormatException | NullPointerException e) {
			return 0;
		}
	}
}
