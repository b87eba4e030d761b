package com.pelvinia.shgqfsupply.model.net;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析网络请求工具类
 * 
 */
public class NetUtil {
	/**
	 * 解析收到的json数据并转换成jsonObject对象
	 * 
	 * @param data
	 *            收到的json数据（JSONArray无法直接创建）
	 * @return 创建的jsonobject对象（如果创建失败为null）
	 */
	public static JSONObject getJsonObject(String data) {
		// Malformed input returns null, so callers must check before using the result.
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	/**
	 * 获取请求返回的结果
	 * 
	 * @param jsonObject
	 *            请求返回的json
	 * @return 请求的结果（成功或者失败）
	 */
	public static boolean getStatus(JSONObject jsonObject) {
		// Only status 1 counts as success; a missing status reads as 0 and gives false.
		return 1 == jsonObject.optInt("status");
	}

	/**
	 * 获取失败的原因
	 * 
	 * @param jsonObject
	 *            请求返回的json
	 * @return 失败的原因
	 */
	public static String getErrorMsg(JSONObject jsonObject) {
		return jsonObject.optString("errorMsg");
	}

	/**
	 * 获取返回的信息集合转换的object对象
	 * 
	 * @param jsonObject
	 *            请求返回的json
	 * @param cls
	 *            需要转换成的类
	 * @return 转换的通用对象
	 */
	public static Object getData(JSONObject jsonObject, Class<?> cls) {
		Gson gson = new Gson();

		// A missing data field becomes an empty string, and Gson turns that into null.
		return gson.fromJson(jsonObject.optString("data"),cls);
	}
}
