/*
 * Base screen that reports each resume and pause to the analytics handler returned by
 * AnalyticsFactory.
 */
package com.talmelia.setting;

import android.app.Activity;

import com.talmelia.analytics.AnalyticsFactory;

public class SettingMainActivity extends Activity{

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsFactory.getAnalyser().onActivityResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}
}
