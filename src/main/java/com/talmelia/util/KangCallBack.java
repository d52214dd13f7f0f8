package com.talmelia.util;

/**
 * Implementations return whether the guarded action should run.
 */
public interface KangCallBack {

	/**
	 * 回调
	 * @return true:执行方法；
	 * 		   false:不执行方法
	 */
	public boolean runCallBack();
}
