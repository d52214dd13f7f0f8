/*
 * Holds one measurement entry as public mutable fields: three integer readings named as systolic,
 * diastolic and pulse values, plus owner, timestamp, note, upload state and several classification
 * fields. toString prints every field.
 */
package com.talmelia.measure;

public class HealthRecord {
	/**
	 * These are the two values isUpload takes, and a new record starts as NOTUPLOAD.
	 */
	public static final int NOTUPLOAD = 0;
	public static final int UPLOADED = 1;
	
	public int sbp_value;
	public int dbp_value;
	public int pulse_value;
	public String user_name = "";
	public int id;
	public String record_datetime = "";
	/**
	 * The other int fields start at 0, but pulse_class starts at 1 and hId and Afib start at -1.
	 */
	public int pulse_class = 1;
	public String note = "";
	public int isUpload = NOTUPLOAD;
	public String measureType = "";
	public int hId = -1;
	public int Afib = -1;
	public boolean day_first_record = false;
	public String date = "";
	public String time = "";
	public int indicator;
	public int evaluation;
	public int family_id;
	public int pp;
	public String mobile = "";
	public int user_id;

	public HealthRecord() {
	}

	public HealthRecord(int sbp_value, int dbp_value, int pulse_value) {
		this.sbp_value = sbp_value;
		this.dbp_value = dbp_value;
		this.pulse_value = pulse_value;
	}

	/**
	 * Only the three readings, record_datetime and note are set here, so every other field keeps
	 * its default. A null time or note replaces the empty-string default.
	 */
	public HealthRecord(int sbp_value, int dbp_value, int pulse_value,
			String record_datetime, String note) {
		this.sbp_value = sbp_value;
		this.dbp_value = dbp_value;
		this.pulse_value = pulse_value;
		this.record_datetime = record_datetime;
		this.note = note;
	}

	@Override
	public String toString() {
		return "HealthRecord [user_name=" + user_name + ", record_datetime="
				+ record_datetime + ", sbp_value=" + sbp_value
				+ ", dbp_value=" + dbp_value + ", pulse_value=" + pulse_value
				+ ", pulse_class=" + pulse_class + ", note=" + note
				+ ", isUpload=" + isUpload + ", id=" + id
				+ ", measureType=" + measureType + ", hId=" + hId + ", Afib="
				+ Afib + ", day_first_record=" + day_first_record + ", date="
				+ date + ", time=" + time + ", indicator=" + indicator
				+ ", evaluation=" + evaluation+ ", family_id="
				+ family_id + ", user_id=" + user_id + ", mobile="
				+ mobile + ", pp=" + pp + "]";
	}

}
