package com.talmelia.util;

/**
 * 服务器返回的errorCode及其提示语
 */
public enum RequestStatus {
	TOKEN_EXPIRED(1, "登录已失效，请重新登录"),
	USER_NOT_EXIST(5, "用户不存在"),
	VERIFY_CODE_ERROR(9, "验证码错误"),
	MOBILE_REGISTERED(111, "该手机号已注册"),
	MOBILE_NOT_REGISTERED(120, "该手机号未注册");

	private final int errorCode;
	private final String requestStatus;

	private RequestStatus(int errorCode, String requestStatus) {
		this.errorCode = errorCode;
		this.requestStatus = requestStatus;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getRequestStatus() {
		return requestStatus;
	}
}
