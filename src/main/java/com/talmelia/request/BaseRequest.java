/*
 * Holds the application context and the server base URL, read once through Util.getServerUrl with
 * a slash appended. It joins that base with an endpoint suffix and a raw parameter string to form
 * request URLs.
 */
package com.talmelia.request;

import android.content.Context;

import com.talmelia.util.ComonLog;
import com.talmelia.util.Util;

public class BaseRequest {
    private String BASE_URL;
	private Context mContext;

	public BaseRequest(Context context) {
		mContext = context.getApplicationContext();
		BASE_URL = Util.getServerUrl(mContext) + "/";
	}

	public String getPostUrl(String urlSuffix, String param) {
		StringBuilder sb = new StringBuilder(BASE_URL);
		sb.append(urlSuffix);
		sb.append(param);
		ComonLog.i("Tag", BASE_URL + urlSuffix);
		return sb.toString();
	}

	public Context getContext() {
		return mContext;
	}

}
