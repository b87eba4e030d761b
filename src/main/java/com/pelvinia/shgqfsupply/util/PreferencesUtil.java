/*
 * Stores strings and Serializable objects in one private preferences file; objects are written
 * with Java serialization, Base64-encoded and saved through the string setter, and read back the
 * reverse way.
 */
package com.pelvinia.shgqfsupply.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * SharedPreferences工具类，对象序列化后以Base64字符串保存
 */
public class PreferencesUtil {

	private static final String PREFERENCES_NAME = "shgqfsupply";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static void setPreferences(Context context, String key, String value) {
		// commit writes synchronously, so the value is on disk when this returns.
		getSp(context).edit().putString(key, value).commit();
	}

	public static String getStringPreferences(Context context, String key) {
		// Null means the key was never set.
		return getSp(context).getString(key, null);
	}

	/** 保存对象 */
	public static void setPreferences(Context context, String key, Serializable value) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			// Every object reachable from value must be Serializable; otherwise the exception is
			// printed and nothing is saved.
			oos.writeObject(value);
			oos.close();
			setPreferences(context, key, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 读取对象，没有保存过时返回null */
	public static Object getPreferences(Context context, String key) {
		String str = getStringPreferences(context, key);
		if (str == null) {
			return null;
		}
		try {
			// Unreadable data, or a class that cannot be loaded, lands in the catch and gives
			// null.
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
			Object obj = ois.readObject();
			ois.close();
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
