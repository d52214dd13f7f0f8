// Stands in for the Umeng social share SDK's com.umeng.socialize.controller.UMSocialService (4.x API).
// Sharing is not rebuilt: the service keeps the text and the image (with its link) it is given, and its share panel
// is the phone's own share sheet (ACTION_SEND with the text).
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {

	private SocializeConfig config = new SocializeConfig();
	private String shareContent;
	private UMImage shareMedia;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareMedia(UMImage media) {
		shareMedia = media;
	}

	public UMImage getShareMedia() {
		return shareMedia;
	}

	public void openShare(Activity activity, boolean showToast) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, shareContent);
		activity.startActivity(Intent.createChooser(send, null));
	}
}
