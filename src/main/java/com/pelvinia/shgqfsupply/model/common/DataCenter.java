/*
 * Keeps one shared DataCenter, built on first getInstance call from the application context via
 * restoreInstance.
 */
package com.pelvinia.shgqfsupply.model.common;

import android.content.Context;

import com.pelvinia.shgqfsupply.ProjectApplication;

/**
 * 数据中心<br />
 * 创建实例请调用{@link #getInstance()} <br>
 */
public class DataCenter {
	private static DataCenter instance;

	/**
	 * 创建DataCenter的实例
	 * 
	 * @return 创建的DataCenter的实例
	 */
	public static DataCenter getInstance() {
		if (instance != null) {
			return instance;
		}

		synchronized (DataCenter.class) {
			// Rechecked under the lock so threads racing past the first check build only one
			// instance.
			if (instance == null) {
				Context appContext = ProjectApplication.getInstance().getApplicationContext();
				instance = DataCenter.restoreInstance(appContext);
			}
		}

		return instance;
	}

	/**
	 * 恢复instance
	 * 
	 * @param context
	 * @return
	 */
	public static DataCenter restoreInstance(Context context) {
		// Replaces the shared instance on every call and ignores the context.
		instance = new DataCenter();
		return instance;
	}
}
