// Stands in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent (old 5.x API).
// Analytics is not rebuilt: the events it is given are kept in order, nothing is sent.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MobclickAgent {

	private static final List<String> events = new ArrayList<String>();

	private static synchronized void keep(String event) {
		events.add(event);
	}

	public static synchronized List<String> getEvents() {
		return new ArrayList<String>(events);
	}

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void reportError(Context context, String error) {
		keep("error " + error);
	}

	public static void openActivityDurationTrack(boolean track) {
	}

	public static void setSessionContinueMillis(long interval) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void setDebugMode(boolean debugMode) {
	}

	public static void onEvent(Context context, String eventId) {
		keep(eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		keep(eventId + " " + label);
	}

	public static void onEvent(Context context, String eventId, HashMap<String, String> map) {
		keep(eventId + " " + map);
	}

	public static void onEventDuration(Context context, String eventId, long duration) {
		keep(eventId + " " + duration + "ms");
	}

	public static void onEventDuration(Context context, String eventId, String label, long duration) {
		keep(eventId + " " + label + " " + duration + "ms");
	}

	public static void onEventDuration(Context context, String eventId, HashMap<String, String> map, long duration) {
		keep(eventId + " " + map + " " + duration + "ms");
	}

	public static void onEventBegin(Context context, String eventId) {
		keep(eventId + " begin");
	}

	public static void onEventEnd(Context context, String eventId) {
		keep(eventId + " end");
	}

	public static void onEventBegin(Context context, String eventId, String label) {
		keep(eventId + " " + label + " begin");
	}

	public static void onEventEnd(Context context, String eventId, String label) {
		keep(eventId + " " + label + " end");
	}

	public static void onKVEventBegin(Context context, String eventId, HashMap<String, String> map, String flag) {
		keep(eventId + " " + map + " " + flag + " begin");
	}

	public static void onKVEventEnd(Context context, String eventId, String flag) {
		keep(eventId + " " + flag + " end");
	}
}
