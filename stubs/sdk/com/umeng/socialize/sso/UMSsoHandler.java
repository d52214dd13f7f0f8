// Stands in for the Umeng social share SDK's com.umeng.socialize.sso.UMSsoHandler (4.x API).
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
