/*
 * Fills the static server address, image address prefix and image cache path from a Context;
 * everything reading them depends on init having run.
 */
package com.pelvinia.shgqfsupply.model.common;

import android.content.Context;

import com.pelvinia.shgqfsupply.R;

import java.io.File;

/**
 * 服务器地址和缓存路径配置，在ProjectApplication.onCreate中最先初始化
 */
public class Config {

	/** 服务器地址，来自res/values/config.xml的server_url */
	public static String COMMON_HEAD;
	/** 图片地址前缀，后面接相对路径 */
	public static String COMMON_IMG_HEAD;
	/** 图片缓存目录 */
	public static String PATH_CACHE_IMAGES;

	public static void init(Context context) {
		COMMON_HEAD = context.getString(R.string.server_url);
		COMMON_IMG_HEAD = COMMON_HEAD + "/";

		File cacheDir = context.getExternalCacheDir();
		// getExternalCacheDir gives null when external storage is unavailable, so the internal
		// cache is used.
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		File imageDir = new File(cacheDir, "images");
		imageDir.mkdirs();
		PATH_CACHE_IMAGES = imageDir.getAbsolutePath();
	}
}
