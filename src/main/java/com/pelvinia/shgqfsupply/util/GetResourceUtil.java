/*
 * Reads drawables, colors and strings through the application instance's resources, so callers
 * need no Context, though the application must already exist.
 */
package com.pelvinia.shgqfsupply.util;

import android.graphics.drawable.Drawable;

import com.pelvinia.shgqfsupply.ProjectApplication;

/**
 * 从应用资源中获取图片、颜色、文字
 */
public class GetResourceUtil {

	public static Drawable getDrawable(int resId) {
		return ProjectApplication.getInstance().getResources().getDrawable(resId);
	}

	public static int getColor(int resId) {
		return ProjectApplication.getInstance().getResources().getColor(resId);
	}

	public static String getString(int resId) {
		return ProjectApplication.getInstance().getResources().getString(resId);
	}
}
