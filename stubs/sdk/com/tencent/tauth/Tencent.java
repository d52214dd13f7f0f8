// Stands in for the Tencent Open SDK's com.tencent.tauth.Tencent (QQ login).
// QQ sign-in is not rebuilt: login goes through QQAuth, which signs in this device's QQ user.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQAuth;

public class Tencent {

	private QQAuth qqAuth;

	private Tencent(QQAuth qqAuth) {
		this.qqAuth = qqAuth;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(QQAuth.createInstance(appId, context));
	}

	public boolean isSupportSSOLogin(Activity activity) {
		return true;
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		qqAuth.login(activity, scope, listener);
	}
}
