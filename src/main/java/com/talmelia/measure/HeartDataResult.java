/*
 * Holds a summary for one user between a start and an end time: fixed-size integer arrays for
 * indicators and pulse classes, plus an amount.
 */
package com.talmelia.measure;

import java.util.Arrays;

public class HeartDataResult {
	public String user_name;
	public String start_datetime;
	public String end_datetime;
	public int[] indicators;
	public int[] pulse_classes;
	public int amount;
	
	public HeartDataResult() {
		this.start_datetime = "";
		this.end_datetime = "";
		// There are six indicator slots and three pulse-class slots, all zero. user_name is left
		// null and amount stays 0.
		this.indicators = new int[] {0, 0, 0, 0, 0, 0};
		this.pulse_classes = new int[] {0, 0, 0};
	}

	@Override
	public String toString() {
		return "HeartDataResult{" +
				"user_name='" + user_name + '\'' +
				", start_datetime='" + start_datetime + '\'' +
				", end_datetime='" + end_datetime + '\'' +
				", indicators=" + Arrays.toString(indicators) +
				", pulse_classes=" + Arrays.toString(pulse_classes) +
				", amount=" + amount +
				'}';
	}
}
