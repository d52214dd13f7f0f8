package com.talmelia.widget.kline.entity;

/**
 * K线的一根：一天(或一周、一月)的高压、低压、脉压、心率的最高、最低、平均，单次测量时三者相同
 */
public class BPEntity {

	private int position;
	/** 高压 */
	private int s_high;
	private int s_low;
	private int s_avg;
	/** 低压 */
	private int d_high;
	private int d_low;
	private int d_avg;
	/** 脉压 */
	private int ppMax;
	private int ppMin;
	private int ppAvg;
	/** 心率 */
	private int maxPulse;
	private int minPulse;
	private int avgPulse;
	private String time;

	public BPEntity() {
	}

	public BPEntity(int position, int s_high, int s_low, int s_avg, int d_high, int d_low, int d_avg, int ppMax, int ppMin,
			int ppAvg, int maxPulse, int minPulse, int avgPulse, String time) {
		this.position = position;
		this.s_high = s_high;
		this.s_low = s_low;
		this.s_avg = s_avg;
		this.d_high = d_high;
		this.d_low = d_low;
		this.d_avg = d_avg;
		this.ppMax = ppMax;
		this.ppMin = ppMin;
		this.ppAvg = ppAvg;
		this.maxPulse = maxPulse;
		this.minPulse = minPulse;
		this.avgPulse = avgPulse;
		this.time = time;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getS_high() {
		return s_high;
	}

	public void setS_high(int s_high) {
		this.s_high = s_high;
	}

	public int getS_low() {
		return s_low;
	}

	public void setS_low(int s_low) {
		this.s_low = s_low;
	}

	public int getS_avg() {
		return s_avg;
	}

	public void setS_avg(int s_avg) {
		this.s_avg = s_avg;
	}

	public int getD_high() {
		return d_high;
	}

	public void setD_high(int d_high) {
		this.d_high = d_high;
	}

	public int getD_low() {
		return d_low;
	}

	public void setD_low(int d_low) {
		this.d_low = d_low;
	}

	public int getD_avg() {
		return d_avg;
	}

	public void setD_avg(int d_avg) {
		this.d_avg = d_avg;
	}

	public int getPpMax() {
		return ppMax;
	}

	public void setPpMax(int ppMax) {
		this.ppMax = ppMax;
	}

	public int getPpMin() {
		return ppMin;
	}

	public void setPpMin(int ppMin) {
		this.ppMin = ppMin;
	}

	public int getPpAvg() {
		return ppAvg;
	}

	public void setPpAvg(int ppAvg) {
		this.ppAvg = ppAvg;
	}

	public int getMaxPulse() {
		return maxPulse;
	}

	public void setMaxPulse(int maxPulse) {
		this.maxPulse = maxPulse;
	}

	public int getMinPulse() {
		return minPulse;
	}

	public void setMinPulse(int minPulse) {
		this.minPulse = minPulse;
	}

	public int getAvgPulse() {
		return avgPulse;
	}

	public void setAvgPulse(int avgPulse) {
		this.avgPulse = avgPulse;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
