// Stands in for the Tencent Open SDK's com.tencent.tauth.IUiListener.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
