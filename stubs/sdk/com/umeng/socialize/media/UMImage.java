// Stands in for the Umeng social share SDK's com.umeng.socialize.media.UMImage (4.x API):
// keeps the image it is given (a file path or a drawable id) and the link shared with it.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	private String path;
	private int resId;
	private String targetUrl;

	public UMImage(Context context, String path) {
		this.path = path;
	}

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}

	public String getPath() {
		return path;
	}

	public int getResId() {
		return resId;
	}

	public void setTargetUrl(String url) {
		targetUrl = url;
	}

	public String getTargetUrl() {
		return targetUrl;
	}
}
