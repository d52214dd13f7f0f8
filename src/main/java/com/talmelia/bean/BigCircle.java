/*
 * Holds one day's entry for a six-value ring: a date string, a selection flag and an int array
 * whose slot order is given by the comment on the array field. The no-argument constructor starts
 * with six zeros, while the full constructor keeps the caller's array as is, whatever its length.
 */
package com.talmelia.bean;

import java.util.Arrays;

public class BigCircle {
	private String date;
	private boolean tagChoice = false;  // false 1   true 2
	private int[] BigProgress = new int[6]; // progresses[0]---Sbp progresses[1]---Dbp progresses[2]-----pul progresses[3]--2Sbp progresses[4]--2Dbp progresses[5]-----2pul
	public BigCircle() {
		super();
	}
	public BigCircle(String date, boolean tagChoice, int[] bigProgress) {
		super();
		this.date = date;
		this.tagChoice = tagChoice;
		BigProgress = bigProgress;
	}
	@Override
	public String toString() {
		return "BigCircle [date=" + date + ", tagChoice=" + tagChoice
				+ ", BigProgress=" + Arrays.toString(BigProgress) + "]";
	}
	/**
	 * Returns the stored array itself, so writes through it change this object's values.
	 */
	public int[] getBigProgress() {
		return BigProgress;
	}
	public void setBigProgress(int[] bigProgress) {
		BigProgress = bigProgress;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public boolean isTagChoice() {
		return tagChoice;
	}
	public void setTagChoice(boolean tagChoice) {
		this.tagChoice = tagChoice;
	}

}
