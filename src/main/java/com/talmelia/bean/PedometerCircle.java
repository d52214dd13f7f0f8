/*
 * Holds today's total step count next to a separate step value for display, so the shown number
 * can be updated apart from the stored total.
 */
package com.talmelia.bean;

public class PedometerCircle {
	/**
	 * 总步数
	 */
	private int todaystepsTotal;

	/**
	 * 用于显示总步数
	 */
	private int viewSteps;

	public int getViewSteps() {
		return viewSteps;
	}

	public void setViewSteps(int viewSteps) {
		this.viewSteps = viewSteps;
	}

	public int getTodaystepsTotal() {
		return todaystepsTotal;
	}

	public void setTodaystepsTotal(int todaystepsTotal) {
		this.todaystepsTotal = todaystepsTotal;
	}
}
