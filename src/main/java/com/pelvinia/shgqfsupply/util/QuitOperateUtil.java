/*
 * Shows a two-button confirm dialog; the positive button closes it and finishes the given
 * activity, while the negative one only closes it.
 */
package com.pelvinia.shgqfsupply.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 退出程序前询问
 */
public class QuitOperateUtil {

	public static void quitProgram(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setMessage("确定要退出程序吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.finish();
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
