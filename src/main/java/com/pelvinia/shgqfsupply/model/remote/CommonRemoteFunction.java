/*
 * Wraps two POST requests through the shared FinalHttp client and reports success to a one-method
 * CallBack. Each handler runs the base ProjectAjaxCallBack handling first, parses the body as
 * JSON, and on status 1 passes a string from data to the callback. Otherwise it shows errorMsg as
 * a toast and the callback is not called. getServiceUrl also stores its result in
 * ProjectApplication.serviceUrl.
 */
package com.pelvinia.shgqfsupply.model.remote;

import android.content.Context;
import android.util.Log;

import com.pelvinia.shgqfsupply.ProjectApplication;
import com.pelvinia.shgqfsupply.model.common.ProjectUrl;
import com.pelvinia.shgqfsupply.model.net.FinalHttpFactory;
import com.pelvinia.shgqfsupply.model.net.NetUtil;
import com.pelvinia.shgqfsupply.model.net.ProjectAjaxCallBack;
import com.pelvinia.shgqfsupply.util.ToastUtil;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 通用网络请求接口封装类
 * 
 */
public class CommonRemoteFunction {

	public interface CallBack {
		void successBackWithString(String str);
	}

	/**
	 * 获取所有客服的信息
	 * 
	 * @param context
	 *            调用该方法的上下文
	 * @param isShowLoading 是否显示正在加载的提示
	 * @param callBack
	 *            回掉处理
	 */
	public static void getServiceUrl(Context context, boolean isShowLoading, final CallBack callBack) {
		// No parameters are sent for this request.
		AjaxParams params = new AjaxParams();
		FinalHttpFactory.getFinalHttp().post(ProjectUrl.GET_SERVICE, params, new ProjectAjaxCallBack("获取客服信息中", context, isShowLoading) {

			@Override
			public void onSuccess(Object data) {
				super.onSuccess(data);

				String result = (String) data;
				Log.v("result", result);
				JSONObject jsonObject = NetUtil.getJsonObject(result);
				// getStatus counts only status 1 as success.
				if (NetUtil.getStatus(jsonObject)) {
					String info = jsonObject.optString("data");
					// Stored globally before the callback runs, so the callback can already read
					// it there.
					ProjectApplication.serviceUrl = info;
					callBack.successBackWithString(info);

				} else {
					ToastUtil.showToast(jsonObject.optString("errorMsg"));
				}
			}
		});

	}

	/**
	 * 采购商对于购物车的添加和编辑
	 * 
	 * @param context
	 *            调用该方法的上下文
	 * @param isShowLoading 是否显示正在加载的提示
	 * @param callBack
	 *            回掉处理
	 */
	public static void repairShoppingCar(Context context, AjaxParams params, boolean isShowLoading, final CallBack callBack) {

		// The caller builds params; both adding and editing go to ADD_CAR.
		FinalHttpFactory.getFinalHttp().post(ProjectUrl.ADD_CAR, params, new ProjectAjaxCallBack("加载中", context, isShowLoading) {

			@Override
			public void onSuccess(Object data) {
				super.onSuccess(data);

				String result = (String) data;
				Log.v("result", result);
				JSONObject jsonObject = NetUtil.getJsonObject(result);
				if (NetUtil.getStatus(jsonObject)) {
					// data must be an object here; optString yields an empty string when newPrice
					// is missing.
					String info = jsonObject.optJSONObject("data").optString("newPrice");
					callBack.successBackWithString(info);

				} else {
					ToastUtil.showToast(jsonObject.optString("errorMsg"));
				}
			}
		});

	}

}
