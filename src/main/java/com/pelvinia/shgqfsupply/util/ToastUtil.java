/*
 * init must run before any showToast, since the context and handler start null.
 */
package com.pelvinia.shgqfsupply.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast工具类，任意线程调用都在主线程显示
 */
public class ToastUtil {

	private static Context mContext;
	private static Handler mHandler;

	public static void init(Context context) {
		// The application context outlives every screen, so a toast posted late still has a valid
		// context.
		mContext = context.getApplicationContext();
		mHandler = new Handler(Looper.getMainLooper());
	}

	public static void showToast(int resId) {
		showToast(mContext.getString(resId));
	}

	public static void showToast(final String text) {
		// 主线程直接显示，其他线程交给主线程
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
		} else {
			// text is final so the posted Runnable can read it after this method returns.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
