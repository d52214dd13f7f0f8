/*
 * On a connectivity-change broadcast, calls SharedPreferencesUtil.initDownloadService with the
 * receiving context. Any exception thrown while reading the extras or handling the action is
 * printed and not rethrown.
 */
package com.talmelia.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import com.talmelia.util.SharedPreferencesUtil;

public class GeNetStatusChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
        	Bundle bundle = intent.getExtras();
        	Log.d("GeNetStatusReceiver", "onReceive() action=" + bundle.getInt("action"));
        	 if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
        		 SharedPreferencesUtil.initDownloadService(context);
           }

		} catch (Exception e) {
			e.printStackTrace();
		}
    }

}
