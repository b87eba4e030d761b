/*
 * Sets up one Universal Image Loader instance for the app and hands it out. init stores the
 * context, then builds the disc cache, the configuration and the loader, each only while still
 * null, so later init calls just replace the stored context. Constants.Wid and Constants.Hei are
 * read at that moment, so their values then fix the cached image size. Before init, getImageLoader
 * returns null and getDiscCacheImageFile throws NullPointerException.
 */
package com.pelvinia.shgqfsupply.model.net;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.pelvinia.shgqfsupply.model.common.Config;
import com.pelvinia.shgqfsupply.model.common.Constants;

import java.io.File;

/**
 * 初始化Imageloader的配置类
 * 
 */
public class ImageLoaderFactory {

	/**
	 * Used for both connect and read timeouts: 60 * 1000 = 60000 ms.
	 */
	private static final int TIME_OUT = 60 * 1000;
	/**
	 * Disc cache limit in bytes: 128 * 1024 * 1024 = 134217728, that is 128 MB.
	 */
	private static final int CACHE_SIZE = 128 * 1024 * 1024;

	private static ImageLoader mImageLoader;
	private static ImageLoaderConfiguration mImageLoaderConfiguration;
	private static DiscCacheAware mDiscCacheAware;
	private static Context mContext;

	public static void init(Context context) {
		mContext = context;
		initImageLoader();
	}

	public static ImageLoader getImageLoader() {
		return mImageLoader;
	}

	/**
	 * The null check makes init idempotent; the configuration must exist before ImageLoader.init
	 * receives it.
	 */
	private static void initImageLoader() {
		if (mImageLoader == null) {
			mImageLoader = ImageLoader.getInstance();
			initImageLoaderConfiguration();
			mImageLoader.init(mImageLoaderConfiguration);
		}
	}

	private static void initImageLoaderConfiguration() {
		if (mImageLoaderConfiguration == null) {
			DisplayImageOptions options = generateDefaultDisplayImageOptions();

			initDiscCacheAware();

			// Three download threads, a weakly referenced memory cache, files named by URL hash
			// code, and disc copies saved as PNG bounded by Wid by Hei.
			mImageLoaderConfiguration = new ImageLoaderConfiguration.Builder(mContext).threadPoolSize(3)
					.memoryCache(new WeakMemoryCache()).discCache(mDiscCacheAware).discCacheExtraOptions(Constants.Wid, Constants.Hei, Bitmap.CompressFormat.PNG, 30, null)
					.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
					.imageDownloader(new BaseImageDownloader(mContext, TIME_OUT, TIME_OUT)).defaultDisplayImageOptions(options)
					.build();
		}
	}

	private static void initDiscCacheAware() {
		if (mDiscCacheAware == null) {
			// Cache files go under Config.PATH_CACHE_IMAGES and are bounded by CACHE_SIZE in
			// total.
			mDiscCacheAware = new TotalSizeLimitedDiscCache(new File(Config.PATH_CACHE_IMAGES), CACHE_SIZE);
		}
	}

	public static File getDiscCacheImageFile(String url) {
		return mDiscCacheAware.get(url);
	}

	/**
	 * RGB_565 uses two bytes per pixel instead of four for ARGB_8888; these options are also the
	 * configuration default.
	 */
	public static DisplayImageOptions generateDefaultDisplayImageOptions() {
		return new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Like the default options, but shows resourceId while loading and when the URI is empty.
	 */
	public static DisplayImageOptions generateDefaultDisplayImageOptionsWithStubImage(int resourceId) {
		return new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().showStubImage(resourceId)
				.showImageForEmptyUri(resourceId).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

}
