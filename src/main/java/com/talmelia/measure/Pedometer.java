/*
 * Holds a step-count entry with ids, owner, steps, calories, distance, time, phone number and
 * upload state, kept in private fields behind getters and setters. putValue overwrites one
 * instance with another's values instead of making a new object.
 */
package com.talmelia.measure;

public class Pedometer {
	/**
	 * Both ids start at -1, while the other numeric fields start at 0.
	 */
	private int _id = -1;
	private int hid = -1;
	private int user_id;
	private String user_name = "";
	private int steps;
	private int calories;
	private float kilometers;
	/**
	 * These are the two values isUpload takes, and new entries start as NOTUPLOAD. The static
	 * getUploaded and getNotupload also return them.
	 */
	public static final int NOTUPLOAD = 0;
	public static final int UPLOADED = 1;
	private int isUpload = NOTUPLOAD;
	private String pedometer_time = "";
	/**
	 * mobile is left null by default, while user_name and pedometer_time start empty.
	 */
	private String mobile;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getIsUpload() {
		return isUpload;
	}

	public void setIsUpload(int isUpload) {
		this.isUpload = isUpload;
	}

	public int getHid() {
		return hid;
	}

	public void setHid(int hid) {
		this.hid = hid;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public int getCalories() {
		return calories;
	}

	public void setCalories(int calories) {
		this.calories = calories;
	}

	public float getKilometers() {
		return kilometers;
	}

	/**
	 * The parameter is named distance, but the value is stored unchanged as kilometers.
	 */
	public void setKilometers(float distance) {
		this.kilometers = distance;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getPedometer_time() {
		return pedometer_time;
	}

	public void setPedometer_time(String pedometer_time) {
		this.pedometer_time = pedometer_time;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public static int getUploaded() {
		return UPLOADED;
	}

	public static int getNotupload() {
		return NOTUPLOAD;
	}

	@Override
	public String toString() {
		return "Pedometer [_id=" + _id + ", hid=" + hid + ", user_id="
				+ user_id + ", steps=" + steps + ", calories=" + calories
				+ ", kilometers=" + kilometers + ", user_name=" + user_name
				+ ", isUpload=" + isUpload + ", pedometer_time="
				+ pedometer_time + ", mobile=" + mobile + "]";
	}

	/**
	 * Copies all ten fields from the given entry into this one, so callers already holding this
	 * instance see the new values. Strings are shared by reference, and a null argument throws
	 * NullPointerException.
	 */
	public void putValue(Pedometer pedometer) {
		this._id = pedometer._id;
		this.hid = pedometer.hid;
		this.isUpload = pedometer.isUpload;
		this.calories = pedometer.calories;
		this.user_id = pedometer.user_id;
		this.steps = pedometer.steps;
		this.user_name = pedometer.user_name;
		this.kilometers = pedometer.kilometers;
		this.pedometer_time = pedometer.pedometer_time;
		this.mobile = pedometer.mobile;
	}

}
