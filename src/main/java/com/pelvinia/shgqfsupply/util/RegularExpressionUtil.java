package com.pelvinia.shgqfsupply.util;

import java.util.regex.Pattern;

/**
 * 正则校验工具类
 */
public class RegularExpressionUtil {

	/**
	 * A 1, then 3 to 9, then nine digits, with nothing before or after: eleven digits in all.
	 */
	private static final Pattern CELLPHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/** 是否为11位手机号码 */
	public static boolean isCellphone(String str) {
		return CELLPHONE.matcher(str).matches();
	}
}
