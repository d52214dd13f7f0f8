// Stands in for the Getui push SDK's com.igexin.sdk.PushManager.
// Push is not rebuilt: initialising hands the app this install's client id the way the SDK does,
// by the broadcast "com.igexin.sdk.action.<package>" with action 10002 and "clientid".
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.UUID;

public class PushManager {

	private static PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String clientId = UUID.nameUUIDFromBytes((context.getPackageName() + androidId).getBytes())
				.toString().replace("-", "");
		Intent intent = new Intent("com.igexin.sdk.action." + context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}
}
