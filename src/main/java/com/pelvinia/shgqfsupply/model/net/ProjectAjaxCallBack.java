/*
 * Ties a ProgressDialog to a request's life: onStart opens it with tip as the message, and
 * onSuccess and onFailure close it after the parent's handling.
 */
package com.pelvinia.shgqfsupply.model.net;

import android.app.ProgressDialog;
import android.content.Context;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 请求回调基类：请求期间按需显示加载框，成功或失败时关闭。子类重写时需调用super
 */
public class ProjectAjaxCallBack extends AjaxCallBack<Object> {

	private String tip;
	private Context context;
	private boolean isShowLoading;
	private ProgressDialog dialog;

	public ProjectAjaxCallBack(String tip, Context context, boolean isShowLoading) {
		this.tip = tip;
		this.context = context;
		this.isShowLoading = isShowLoading;
	}

	@Override
	public void onStart() {
		super.onStart();
		// With isShowLoading false or a null context no dialog exists, and dismissDialog then
		// finds it null.
		if (isShowLoading && context != null) {
			dialog = new ProgressDialog(context);
			dialog.setMessage(tip);
			dialog.show();
		}
	}

	@Override
	public void onSuccess(Object t) {
		super.onSuccess(t);
		dismissDialog();
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {
		super.onFailure(t, errorNo, strMsg);
		dismissDialog();
	}

	private void dismissDialog() {
		// isShowing skips a dialog already closed, for example by the back key.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
