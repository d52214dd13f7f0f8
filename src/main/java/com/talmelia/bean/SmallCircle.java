/*
 * Holds one day's entry for a three-value ring: a date string, a selection flag and an int array
 * with the slot order noted on the field. The default constructor starts with three zeros, while
 * the full constructor and the setter keep the caller's array itself, so later edits to that
 * array, or a different length, carry through.
 */
package com.talmelia.bean;

import java.util.Arrays;

public class SmallCircle {
	private String date;
	private boolean tagChoice = false;
	private int[] SmallProgress = new int[3]; // progresses[0]---pedometer progresses[1]--distance progresses[2]----quantity
	public SmallCircle() {
		super();
	}
	public SmallCircle(String date, boolean tagChoice, int[] smallProgress) {
		super();
		this.date = date;
		this.tagChoice = tagChoice;
		SmallProgress = smallProgress;
	}
	@Override
	public String toString() {
		return "SmallCircle [date=" + date + ", tagChoice=" + tagChoice
				+ ", SmallProgress=" + Arrays.toString(SmallProgress) + "]";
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
	public int[] getSmallProgress() {
		return SmallProgress;
	}
	public void setSmallProgress(int[] smallProgress) {
		SmallProgress = smallProgress;
	}

}
