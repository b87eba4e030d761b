/*
 * Caches the screen density once from the context's display metrics at init.
 */
package com.pelvinia.shgqfsupply.util;

import android.content.Context;

/**
 * 分辨率转换工具类
 */
public class DensityUtil {

	private static float density;

	public static void init(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}
}
