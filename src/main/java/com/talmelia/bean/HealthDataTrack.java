/*
 * Groups summary values for one friend over a start-to-end span: a minimum, maximum and average
 * for each of Sbp, Dbp, Pp and Pulse. Every figure is stored as a String and nothing here computes
 * or checks it, so whoever builds the object must fill in the values and keep them consistent with
 * the record lists. Two separate lists travel with the summary, one of HealthRecordTrack and one
 * of HealthRecord. Both start null, and their setters replace them rather than merge into them.
 */
package com.talmelia.bean;

import com.talmelia.measure.HealthRecord;

import java.util.ArrayList;

public class HealthDataTrack {
    private String friendId;
    /**
     * Comparing these values as Strings orders them by text, not by number, so "100" sorts before
     * "99".
     */
    private String minSbp;
    private String maxSbp;
    private String avgSbp;
    private String avgDbp;
    private String avgPp;
    private String avgPulse;
    private String minDbp;
    private String maxDbp;
    private String minPp;
    private String maxPp;
    private String minPulse;
    private String maxPulse;
    private String startTime;
    private String endTime;
    /**
     * Stays null until setHealthRecordTracklist is called. The getter returns this same list, so
     * changes made through it show up here.
     */
    private ArrayList<HealthRecordTrack> healthRecordTracklist;

    public ArrayList<HealthRecord> getHealthRecords() {
        return healthRecords;
    }

    public void setHealthRecords(ArrayList<HealthRecord> healthRecords) {
        this.healthRecords = healthRecords;
    }

    /**
     * Declared below its accessors but still an ordinary field. Like the other list it starts
     * null, and toString prints it as null until it is set.
     */
    private ArrayList<HealthRecord> healthRecords;
    public String getAvgSbp() {
        return avgSbp;
    }

    public void setAvgSbp(String avgSbp) {
        this.avgSbp = avgSbp;
    }

    public String getAvgDbp() {
        return avgDbp;
    }

    public void setAvgDbp(String avgDbp) {
        this.avgDbp = avgDbp;
    }

    public String getAvgPp() {
        return avgPp;
    }

    public void setAvgPp(String avgPp) {
        this.avgPp = avgPp;
    }

    public String getAvgPulse() {
        return avgPulse;
    }

    public void setAvgPulse(String avgPulse) {
        this.avgPulse = avgPulse;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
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

    public ArrayList<HealthRecordTrack> getHealthRecordTracklist() {
        return healthRecordTracklist;
    }

    public void setHealthRecordTracklist(ArrayList<HealthRecordTrack> healthRecordTracklist) {
        this.healthRecordTracklist = healthRecordTracklist;
    }

    /**
     * Prints every field, including both lists through their own toString, so a large record list
     * makes a long string.
     */
    @Override
	public String toString() {
		return "HealthDataTrack [friendId=" + friendId + ", minSbp=" + minSbp
				+ ", maxSbp=" + maxSbp + ", avgSbp=" + avgSbp + ", avgDbp="
				+ avgDbp + ", avgPp=" + avgPp + ", avgPulse=" + avgPulse
				+ ", minDbp=" + minDbp + ", maxDbp=" + maxDbp + ", minPp="
				+ minPp + ", maxPp=" + maxPp + ", minPulse=" + minPulse
				+ ", maxPulse=" + maxPulse + ", startTime=" + startTime
				+ ", endTime=" + endTime + ", healthRecordTracklist="
				+ healthRecordTracklist + ", healthRecords=" + healthRecords
				+ "]";
	}
	
}
