package com.talmelia.widget;

/**
 * 折线上的一个点：一次测量
 */
public class LinePoint {

	/** 评估值 */
	private float mY;
	private String date;
	private int highPress;
	private int lowPress;
	private int pulse_value;
	/** 评估级别 */
	private int indicator;

	public float getmY() {
		return mY;
	}

	public void setY(float y) {
		mY = y;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getHighPress() {
		return highPress;
	}

	public void setHighPress(int highPress) {
		this.highPress = highPress;
	}

	public int getLowPress() {
		return lowPress;
	}

	public void setLowPress(int lowPress) {
		this.lowPress = lowPress;
	}

	public int getPulse_value() {
		return pulse_value;
	}

	public void setPulse_value(int pulse_value) {
		this.pulse_value = pulse_value;
	}

	public void setIndicator(int indicator) {
		this.indicator = indicator;
	}
}
