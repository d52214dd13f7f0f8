package com.talmelia.bean;

/**
 * 血压趋势的一个统计点(HealthRecordTrack表的一行)
 */
public class HealthRecordTrack {
	private String userID;
	private String cycle;
	private String period;
	private String hid;
	private String time;
	private String startTime;
	private String endTime;
	private String minSbp;
	private String maxSbp;
	private String avgSbp;
	private String minDbp;
	private String maxDbp;
	private String avgDbp;
	private String minPp;
	private String maxPp;
	private String avgPp;
	private String minPulse;
	private String maxPulse;
	private String avgPulse;

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getCycle() {
		return cycle;
	}

	public void setCycle(String cycle) {
		this.cycle = cycle;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getHid() {
		return hid;
	}

	public void setHid(String hid) {
		this.hid = hid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getMinSbp() {
		return minSbp;
	}

	public void setMinSbp(String minSbp) {
		this.minSbp = minSbp;
	}

	public String getMaxSbp() {
		return maxSbp;
	}

	public void setMaxSbp(String maxSbp) {
		this.maxSbp = maxSbp;
	}

	public String getAvgSbp() {
		return avgSbp;
	}

	public void setAvgSbp(String avgSbp) {
		this.avgSbp = avgSbp;
	}

	public String getMinDbp() {
		return minDbp;
	}

	public void setMinDbp(String minDbp) {
		this.minDbp = minDbp;
	}

	public String getMaxDbp() {
		return maxDbp;
	}

	public void setMaxDbp(String maxDbp) {
		this.maxDbp = maxDbp;
	}

	public String getAvgDbp() {
		return avgDbp;
	}

	public void setAvgDbp(String avgDbp) {
		this.avgDbp = avgDbp;
	}

	public String getMinPp() {
		return minPp;
	}

	public void setMinPp(String minPp) {
		this.minPp = minPp;
	}

	public String getMaxPp() {
		return maxPp;
	}

	public void setMaxPp(String maxPp) {
		this.maxPp = maxPp;
	}

	public String getAvgPp() {
		return avgPp;
	}

	public void setAvgPp(String avgPp) {
		this.avgPp = avgPp;
	}

	public String getMinPulse() {
		return minPulse;
	}

	public void setMinPulse(String minPulse) {
		this.minPulse = minPulse;
	}

	public String getMaxPulse() {
		return maxPulse;
	}

	public void setMaxPulse(String maxPulse) {
		this.maxPulse = maxPulse;
	}

	public String getAvgPulse() {
		return avgPulse;
	}

	public void setAvgPulse(String avgPulse) {
		this.avgPulse = avgPulse;
	}
}
