package com.talmelia.util;

import android.app.ActivityManager;
import android.content.Context;

public class NetUtils {

	public static boolean isConnect(Context context) {
		return Util.getNetworkIsAvailable(context);
	}

	/** 服务是否在运行，className为服务的完整类名 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (info.service.getClassName().equals(className))
				return true;
		}
		return false;
	}
}
