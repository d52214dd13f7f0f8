package com.talmelia.auth;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

/**
 * QQ登录的界面辅助方法
 */
public class QQUtil {

	private static Dialog mProgressDialog;

	public static final void toastMessage(final Activity activity, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static final void dismissDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}
}
