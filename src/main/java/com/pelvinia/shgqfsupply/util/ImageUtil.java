/*
 * Decodes in two passes, the first reading only the image size.
 */
package com.pelvinia.shgqfsupply.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片压缩工具类
 */
public class ImageUtil {

	/**
	 * 读取图片并缩小到width*height以内（保持宽高比）
	 */
	public static Bitmap resizeBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// 先按2的倍数采样，减少内存
		int sampleSize = 1;
		// Doubles while halving again still covers the box; e.g. 4000x3000 into 800x600 stops at
		// 4, decoding about 1000x750, then scales by 0.8 to 800x600.
		while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}

		// 再精确缩放
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		if (scale >= 1) {
			return bitmap;
		}
		Bitmap result = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		// createScaledBitmap can return the same bitmap, which must then not be recycled.
		if (result != bitmap) {
			bitmap.recycle();
		}
		return result;
	}
}
