// Stands in for the Tencent Open SDK's com.tencent.connect.auth.QQAuth.
// QQ sign-in is not rebuilt: login completes, after the caller returns, with the session of this
// device's QQ user (openid and access_token derived from ANDROID_ID, so the same from run to run);
// the session is the device's, shared by every instance, until logout forgets it.
package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class QQAuth {

	private static boolean sessionValid;

	private QQAuth() {
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth();
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		final JSONObject values = new JSONObject();
		try {
			values.put("ret", 0);
			values.put("openid", hex("openid" + androidId));
			values.put("access_token", hex("access_token" + androidId));
			values.put("expires_in", 7776000);// 90 days, in seconds
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sessionValid = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	private static String hex(String seed) {
		return UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "").toUpperCase();
	}

	public void logout(Context context) {
		sessionValid = false;
	}

	public boolean isSessionValid() {
		return sessionValid;
	}
}
