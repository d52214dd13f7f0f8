/*
 * Holds today's steps and energy, the number of days counted and the average step count, all as
 * ints with nothing derived here. The fields are package-private, so classes in this package can
 * set them without the setters.
 */
package com.talmelia.bean;

public class StepReport {

	/**
	 * 今日步数
	 */
	int todayStep;
	/**
	 * 今日消耗kcal热量
	 */
	int todayEnergy;
	/**
	 * 统计天数
	 */
	int stepDays;
	/**
	 * 平均步数
	 */
	int avgStep;
	public int getTodayStep() {
		return todayStep;
	}
	public void setTodayStep(int todayStep) {
		this.todayStep = todayStep;
	}
	public int getTodayEnergy() {
		return todayEnergy;
	}
	public void setTodayEnergy(int todayEnergy) {
		this.todayEnergy = todayEnergy;
	}
	public int getStepDays() {
		return stepDays;
	}
	public void setStepDays(int stepDays) {
		this.stepDays = stepDays;
	}
	public int getAvgStep() {
		return avgStep;
	}
	public void setAvgStep(int avgStep) {
		this.avgStep = avgStep;
	}
	
}
