/*
 * A plain record of one user's cached measurement range, with all three timestamps held as strings
 * and every field public, so callers read and write them directly.
 */
package com.talmelia.bean;

public class CacheMark {

	/**
	 * userId 用户主键
	 */
	public int userId;

	/**
	 * start_time 测量记录开始时间戳
	 */
	public String start_time;

	/**
	 * end_time 测量记录结束时间戳
	 */
	public String end_time;

	/**
	 * 测量记录上次缓存时间戳
	 */
	public String cache_time;

	@Override
	public String toString() {
		return "CacheMark{userId=" + userId +
			", start_time='" + start_time + '\'' +
			", end_time='" + end_time + '\'' +
			", cache_time='" + cache_time + '\'' +
			'}';
	}
}
