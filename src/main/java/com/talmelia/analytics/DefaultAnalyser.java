/*
 * Implements IAnalyser without a remote backend: almost every call only writes a debug log, and
 * isDebug starts false with nothing in this class changing it, so those logs stay silent. The one
 * real path is page loading. Activity, fragment and view resumes become page names, a two-letter
 * type prefix is stripped, and the name is looked up in
 * KangAnalyticsEventFactory.EVENT_LOAD_PAGES. A found KangAnalyticsEvent goes to onEvent(Context,
 * KangAnalyticsEvent), which dispatches on event_type to the logging overloads. The mode field
 * decides which route an activity resume takes to that lookup.
 */
package com.talmelia.analytics;

import android.content.Context;

import com.talmelia.TalmeliaApplication;
import com.talmelia.util.ComonLog;

import java.util.HashMap;

public class DefaultAnalyser implements IAnalyser {
	private boolean isDebug = false;
	private String TAG = DefaultAnalyser.class.getSimpleName();
	/**
	 * Defaults to ANALYTICS_ACTIVITY, where activity resumes reach the page lookup through
	 * onResume; ANALYTICS_FRAGMENT routes them through onPageStart with the "A_" prefix instead.
	 */
	private int mode = ANALYTICS_ACTIVITY;
	/**
	 * Each prefix is exactly two characters, which is why onPageStart strips two characters from
	 * any prefixed name.
	 */
	private final String PAGE_ACTIVITY_PREFIX = "A_";
	private final String PAGE_FRAGMENT_PREFIX = "F_";
	private final String PAGE_VIEW_PREFIX = "V_";
	private final boolean PAGE_LOAD_EVENT = true;
	@Override
	public void onPageStart(String pageName) {
		if(isDebug) ComonLog.d(TAG, "onPageStart:" + pageName);
		// Names shorter than three characters are skipped, so a bare prefix such as "F_" built
		// from an empty fragment name never reaches the lookup.
		if (pageName != null && !"".equals(pageName) && pageName.length() >= 3) {
			Context ctx = TalmeliaApplication.getSharedApplication().getApplicationContext();
			// Any name that starts with one of the prefixes is stripped, even if the caller passed
			// it directly: "F_Home" and "V_Home" both look up "Home".
			if (pageName.startsWith(PAGE_ACTIVITY_PREFIX) || pageName.startsWith(PAGE_FRAGMENT_PREFIX) || pageName.startsWith(PAGE_VIEW_PREFIX)) {
				onPageLoadEvent(ctx,pageName.substring(2));
            } else {
            	onPageLoadEvent(ctx,pageName);
            }
		}
	}

	@Override
	public void onPageEnd(String pageName) {
		if(isDebug) ComonLog.d(TAG, "onPageEnd:" + pageName);

	}

	private void onPageLoadEvent(Context context, String pageName) {
		if(isDebug) ComonLog.d(TAG, "onPageLoadEvent:" + context.getClass().getSimpleName());
	 	// Only names present in the map produce an event; unknown pages are ignored without any
	 	// call.
	 	if (KangAnalyticsEventFactory.EVENT_LOAD_PAGES.containsKey(pageName)) {
	 		onEvent(context, KangAnalyticsEventFactory.EVENT_LOAD_PAGES.get(pageName));
	 	}
	}

	public void onResume(Context context) {
		if(isDebug) ComonLog.d(TAG, "onResume:" + context.getClass().getSimpleName());
	}
	
	private void onResume(Context context, String pageName) {
		if(isDebug) ComonLog.d(TAG, "onResume:" + context.getClass().getSimpleName());
		// In fragment mode onActivityResume has already reached onPageLoadEvent through
		// onPageStart, so skipping here keeps exactly one load event per activity resume in either
		// mode.
		if (mode != ANALYTICS_FRAGMENT) {
			onPageLoadEvent(context,pageName);
		}
	}

	public void onPause(Context context) {
		if(isDebug) ComonLog.d(TAG, "onPause:" + context.getClass().getSimpleName());
		
	}
	@Override
	public void onFragmentActivityPause(Context context) {
		if(isDebug) ComonLog.d(TAG, "onFragmentActivityPause:" + context.getClass().getSimpleName());
		onPause(context);
	}

	@Override
	public void onFragmentActivityResume(Context context) {
		if(isDebug) ComonLog.d(TAG, "onFragmentActivityResume:" + context.getClass().getSimpleName());
		// The activity's simple class name serves as the page name, and it goes straight to
		// onResume without a prefix.
		onResume(context,context.getClass().getSimpleName());
	}
	@Override
	public void onActivityPause(Context context, String pageName) {
		if(isDebug) ComonLog.d(TAG, "onActivityPause:" + context.getClass().getSimpleName() + ",pageName:" + pageName);
		// onPageEnd only logs, so a pause never triggers an event in either mode.
		if(mode == ANALYTICS_FRAGMENT)onPageEnd(PAGE_ACTIVITY_PREFIX + pageName);
		onPause(context);
	}
	@Override
	public void onActivityResume(Context context, String pageName) {
		if(isDebug) ComonLog.d(TAG, "onActivityResume:" + context.getClass().getSimpleName() + ",pageName:" + pageName);
		// Trace with "Home" in fragment mode: onPageStart("A_Home") strips it to "Home" and fires
		// the load event, then onResume skips it; in activity mode only onResume fires it.
		if(mode == ANALYTICS_FRAGMENT)onPageStart(PAGE_ACTIVITY_PREFIX + pageName);
		onResume(context,pageName);
	}
	
	@Override
	public void onActivityPause(Context context) {
		if(isDebug) ComonLog.d(TAG, "onActivityPause:" + context.getClass().getSimpleName());
		if(mode == ANALYTICS_FRAGMENT)onPageEnd(PAGE_ACTIVITY_PREFIX + context.getClass().getSimpleName());
		onPause(context);
	}

	@Override
	public void onActivityResume(Context context) {
		if(isDebug) ComonLog.d(TAG, "onActivityResume:" + context.getClass().getSimpleName());
		if(mode == ANALYTICS_FRAGMENT)onPageStart(PAGE_ACTIVITY_PREFIX + context.getClass().getSimpleName());
		onResume(context,context.getClass().getSimpleName());
	}

	@Override
	public void onFragmentPause(String pageName) {
		if(isDebug) ComonLog.d(TAG, "onFragmentPause:" + pageName);
		// Fragment and view pauses go through onPageEnd whatever the mode, so they only log.
		onPageEnd(PAGE_FRAGMENT_PREFIX + pageName);
	}

	@Override
	public void onFragmentResume(String pageName) {
		if(isDebug) ComonLog.d(TAG, "onFragmentResume:" + pageName);
		// Unlike activity resumes, fragment and view resumes reach the page lookup through
		// onPageStart in both modes.
		onPageStart(PAGE_FRAGMENT_PREFIX + pageName);
	}

	@Override
	public void onViewPause(String pageName) {
		if(isDebug) ComonLog.d(TAG, "onViewPause:" + pageName);
		onPageEnd(PAGE_VIEW_PREFIX + pageName);
	}

	@Override
	public void onViewResume(String pageName) {
		if(isDebug) ComonLog.d(TAG, "onViewResume:" + pageName);
		onPageStart(PAGE_VIEW_PREFIX + pageName);
	}

	@Override
	public void onError(Context context) {
		if(isDebug) ComonLog.d(TAG, "onError:" + context.getClass().getSimpleName());
	}
	@Override
	public void reportError(Context context, String error) {
		if(isDebug) ComonLog.d(TAG, "reportError:" + context.getClass().getSimpleName());
	}

	@Override
	public void setAnalyticsMode(int mode) {
		// Any int is stored; in the resume paths every value other than ANALYTICS_FRAGMENT behaves
		// like activity mode.
		this.mode = mode;
		if (mode == ANALYTICS_ACTIVITY) {
			if(isDebug) ComonLog.d(TAG, "openActivityDurationTrack:true");
		} else if (mode == ANALYTICS_FRAGMENT) {
			if(isDebug) ComonLog.d(TAG, "openActivityDurationTrack:false");
		}
	}

	@Override
	public void setSessionContinueMillis(long interval) {
		if(isDebug) ComonLog.d(TAG, "setSessionContinueMillis:" + interval);
	}

	@Override
	public void updateOnlineConfig(Context mContext) {
		if(isDebug) ComonLog.d(TAG, "updateOnlineConfig...");
	}

	@Override
	public void setDebugMode(boolean debugMode) {
		if(isDebug) ComonLog.d(TAG, "setDebugMode:true");
	}

	@Override
	public void onEvent(Context context, String event_id) {
		// Page-load events dispatched through onEvent(Context, KangAnalyticsEvent) end here or in
		// the sibling overloads, which only log.
		if(isDebug) ComonLog.d(TAG, "onEvent:" + context.getClass().getSimpleName() + ",EventId:" + event_id);
	}

	@Override
	public void onEvent(Context context, String event_id, String label) {
		if(isDebug) ComonLog.d(TAG, "onEvent:" + context.getClass().getSimpleName() + ",EventId:" + event_id + ",label:" + label);
	}

	@Override
	public void onEvent(Context context, String event_id, HashMap<String, String> label_map) {
		if(isDebug) ComonLog.d(TAG, "onEvent:" + context.getClass().getSimpleName() + ",EventId:" + event_id + ",label_map:" + label_map);
	}

	@Override
	public void onEventDuration(Context context, String event_id, long duration) {
		if(isDebug) ComonLog.d(TAG, "onEventDuration:" + context.getClass().getSimpleName() + ",EventId:" + event_id + ",duration:"+ duration);
	}

	@Override
	public void onEventDuration(Context context, String event_id, String label, long duration) {
		if(isDebug) ComonLog.d(TAG, "onEventDuration:" + context.getClass().getSimpleName() + ",EventId:" + event_id + ",duration:"+ duration + ",label:" + label);
	}

	@Override
	public void onEventDuration(Context context, String event_id, HashMap<String, String> label_map, long duration) {
		if(isDebug) ComonLog.d(TAG, "onEventDuration:" + context.getClass().getSimpleName() + ",EventId:" + event_id + ",duration:"+ duration + ",label_map:" + label_map);
	}

	@Override
	public void onEventBegin(Context context, String event_id) {
		if(isDebug) ComonLog.d(TAG, "onEventBegin:" + context.getClass().getSimpleName() + ",EventId:" + event_id);
	}

	@Override
	public void onEventEnd(Context context, String event_id) {
		if(isDebug) ComonLog.d(TAG, "onEventEnd:" + context.getClass().getSimpleName() + ",EventId:" + event_id);
	}

	@Override
	public void onEventBegin(Context context, String event_id, String label) {
		if(isDebug) ComonLog.d(TAG, "onEventBegin:" + context.getClass().getSimpleName() + ",EventId:" + event_id + ",label:" + label);
	}

	@Override
	public void onEventEnd(Context context, String event_id, String label) {
		if(isDebug) ComonLog.d(TAG, "onEventEnd:" + context.getClass().getSimpleName() + ",EventId:" + event_id + ",label:" + label);
	}

	@Override
	public void onKVEventBegin(Context context, String event_id, HashMap<String, String> map, String flag) {
		if(isDebug) ComonLog.d(TAG, "onKVEventBegin:" + context.getClass().getSimpleName() + ",EventId:" + event_id + ",labelMap:" + map +",flag:"+flag);
	}
	@Override
	public void onKVEventEnd(Context context, String event_id, String flag) {
		if(isDebug) ComonLog.d(TAG, "onKVEventEnd:" + context.getClass().getSimpleName() + ",EventId:" + event_id + ",flag:"+flag);
	}
	
	@Override
	public void onEvent(Context context, KangAnalyticsEvent event) {
		// A null event is ignored. Otherwise event_type picks the overload and the fields passed
		// to it; a type with no case, such as EV_DURATION_MULTI_LABEL, makes no call.
		if (event != null) {
			switch (event.event_type) {
			case KangAnalyticsEvent.EV_NORMAL:
				onEvent(context, event.event_id);
				break;
			case KangAnalyticsEvent.EV_SINGLE_LABEL:
				onEvent(context, event.event_id, event.event_label);
				break;
			case KangAnalyticsEvent.EV_MULTI_LABEL:
				onEvent(context, event.event_id, event.labels);
				break;
			case KangAnalyticsEvent.EV_DURATION_NORMAL:
				onEventDuration(context, event.event_id, event.duration);
				break;
			case KangAnalyticsEvent.EV_DURATION_SINGLE_LABEL:
				onEventDuration(context, event.event_id, event.event_label, event.duration);
				break;
			// lifecycle
			case KangAnalyticsEvent.EV_NORMAL_BEGIN:
				onEventBegin(context, event.event_id);
				break;
			case KangAnalyticsEvent.EV_NORMAL_END:
				onEventEnd(context, event.event_id);
				break;
			case KangAnalyticsEvent.EV_SINGLE_LABEL_BEGIN:
				onEventBegin(context, event.event_id, event.event_label);
				break;
			case KangAnalyticsEvent.EV_SINGLE_LABEL_END:
				onEventEnd(context, event.event_id, event.event_label);
				break;
			// For key-value events, event_label is passed as the flag argument, and on begin the
			// labels map supplies the key-values.
			case KangAnalyticsEvent.EV_KV_BEGIN:
				onKVEventBegin(context, event.event_id, event.labels, event.event_label);
				break;
			case KangAnalyticsEvent.EV_KV_END:
				onKVEventEnd(context, event.event_id, event.event_label);
				break;
			}
		}
	}
	
}
