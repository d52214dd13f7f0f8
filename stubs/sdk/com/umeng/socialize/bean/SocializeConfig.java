// Stands in for the Umeng social share SDK's com.umeng.socialize.bean.SocializeConfig (4.x API).
// No SSO platform is registered here, so there is no handler for any request code.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
