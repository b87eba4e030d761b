/*
 * Thin wrappers over startActivity; the Intent-only form uses the application instance as its
 * Context.
 */
package com.pelvinia.shgqfsupply.util;

import android.content.Context;
import android.content.Intent;

import com.pelvinia.shgqfsupply.ProjectApplication;

/**
 * 页面跳转工具类
 */
public class IntentUtil {

	public static void startIntent(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	public static void startIntent(Context context, Intent intent) {
		context.startActivity(intent);
	}

	/**
	 * 没有上下文时用应用的上下文启动，需要新任务标记
	 */
	public static void startIntent(Intent intent) {
		// Starting from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, or Android throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ProjectApplication.getInstance().startActivity(intent);
	}
}
