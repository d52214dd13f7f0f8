// Stands in for the Umeng social share SDK's com.umeng.socialize.controller.UMServiceFactory (4.x API).
package com.umeng.socialize.controller;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
