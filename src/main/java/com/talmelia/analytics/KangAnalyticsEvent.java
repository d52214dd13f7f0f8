/*
 * Data holder for one analytics event. Its event_type, one of the twelve constants, decides which
 * other public fields DefaultAnalyser.onEvent reads and passes on.
 */
package com.talmelia.analytics;

import java.util.HashMap;

public class KangAnalyticsEvent {
	
	public static final int EV_NORMAL = 0;
	public static final int EV_SINGLE_LABEL = 1;
	public static final int EV_MULTI_LABEL = 2;
	
	public static final int EV_DURATION_NORMAL = 3;
	public static final int EV_DURATION_SINGLE_LABEL = 4;
	public static final int EV_DURATION_MULTI_LABEL = 5;
	
	public static final int EV_NORMAL_BEGIN = 6;
	public static final int EV_NORMAL_END = 7;
	public static final int EV_SINGLE_LABEL_BEGIN = 8;
	public static final int EV_SINGLE_LABEL_END = 9;
	
	public static final int EV_KV_BEGIN = 10;
	public static final int EV_KV_END= 11;
	
	public String event_id;
	public int event_type;
	/**
	 * Holds the single label; for the key-value begin and end types it carries the flag instead.
	 */
	public String event_label;
	public HashMap<String, String> labels ;
	public long duration;
	
	public KangAnalyticsEvent() {
		
	}
	
	/**
	 * The raw HashMap is stored by reference, so later changes by the caller show up in the event.
	 */
	public KangAnalyticsEvent(String event_id, int event_type, String label,long duration,HashMap labels) {
		this.event_id = event_id;
		this.event_type = event_type;
		this.event_label = label;
		this.duration = duration;
		this.labels = labels;
	}
	
}
