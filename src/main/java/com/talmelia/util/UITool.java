/*
 * Resolves string page keys to Activity or Fragment classes and opens them. A static map built
 * from PAGE_KEY feeds pageSwitch, jumpToPage and showMainPage, which each pick a class and hand it
 * with an intent to showPage. showPage starts Activities and, only inside HomeFragmentActivity,
 * swaps a new Fragment into center_frame. getMainFragment instead returns a new MAIN_PAGE instance
 * for the caller to place.
 */
package com.talmelia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.kang.hypotension.R;

import com.talmelia.activity.HealthDataChartActivity;
import com.talmelia.activity.HomeFragmentActivity;
import com.talmelia.auth.LoginActivity;
import com.talmelia.auth.QuickLoginActivity;
import com.talmelia.auth.RegisterActivity;

import frame.fragment.MeasureFragment;

import java.util.HashMap;
import java.util.Map;

public class UITool {

	/**
	 * Keys are read from PAGE_KEY once, when UITool is loaded, so every lookup must pass a value
	 * from getKey; QUICK_PAGE and SETTING_PAGE both resolve to the same activity.
	 */
	private static Map<String, Class<?>> pageRepository = new HashMap<String, Class<?>>() {
		{
			put(PAGE_KEY.QUICK_PAGE.getKey(), QuickLoginActivity.class);
			put(PAGE_KEY.MAIN_PAGE.getKey(), MeasureFragment.class);
			put(PAGE_KEY.SETTING_PAGE.getKey(), QuickLoginActivity.class);
			put(PAGE_KEY.HOME_FRAGMENT_ACT.getKey(), HomeFragmentActivity.class);
			put(PAGE_KEY.LOGIN_PAGE.getKey(), LoginActivity.class);
			put(PAGE_KEY.REGISTER_PAGE.getKey(), RegisterActivity.class);
			put(PAGE_KEY.HEALTH_DATA_CHART.getKey(), HealthDataChartActivity.class);
		}
	};

	public static Class getPage(String page_key) {
		return pageRepository.get(page_key);
	}

	public static void showMainPage(Context context, Intent intent) {
		Class<?> classz = pageRepository.get(PAGE_KEY.MAIN_PAGE.getKey());
		UITool.showPage(classz, context, intent);
	}

	/**
	 * Builds the MAIN_PAGE class through its no-argument constructor and returns null, after
	 * printing the trace, when reflection throws.
	 */
	public static Fragment getMainFragment() {
		Class<?> reslut = (Class<?>) pageRepository.get(PAGE_KEY.MAIN_PAGE.getKey());
		try {
			return (Fragment) reslut.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	public enum PAGE_KEY {
		QUICK_PAGE("quick_page"), MAIN_PAGE("main_page"), SETTING_PAGE("setting_page"), HOME_FRAGMENT_ACT(
				"home_fragment_activity"), LOGIN_PAGE("login_page"), REGISTER_PAGE("register_page"), HEALTH_DATA_CHART(
				"health_data_chart");

		PAGE_KEY(String key) {
			this.key = key;
		}

		private String key;

		public String getKey() {
			return key;
		}

		/**
		 * Changing a key after UITool has loaded leaves the map entry under the old key, so
		 * lookups with the new value return null.
		 */
		public void setKey(String key) {
			this.key = key;
		}

	};

	public static final String FROM_PAGE = "from_page";
	public static final String TO_PAGE = "to_page";

	/**
	 * toPage must be a key in the map; showPage sets the component itself, and fromPage is stored
	 * under FROM_PAGE for the opened page to read.
	 */
	public static void pageSwitch(Context context, Intent other_intent, String fromPage, String toPage) {
		Intent intent = new Intent();
		intent.fillIn(other_intent, 0X0000000A);
		intent.putExtra(FROM_PAGE, fromPage);
		Class<?> classz = pageRepository.get(toPage);
		showPage(classz, context, intent);
	}

	public static void jumpToPage(Context context, Intent other_intent, String toPage) {
		// Null, empty or whitespace-only keys open nothing.
		if (toPage == null || toPage.trim().length() <= 0) {
			return;
		}
		Class<?> classz = pageRepository.get(toPage);
		Intent intent = new Intent(context, classz);
		intent.fillIn(other_intent, 0X0000000A);
		showPage(classz, context, intent);
	}

	/**
	 * Activity 直接启动；Fragment 在 HomeFragmentActivity 中替换中间区域
	 */
	private static void showPage(Class<?> reslut, Context context, Intent intent) {
		// The two checks are independent: a class that is neither an Activity nor a Fragment, or a
		// Fragment shown from any other context, opens nothing.
		if (Activity.class.isAssignableFrom(reslut)) {
			intent.setClass(context, reslut);
			context.startActivity(intent);
		}
		if (Fragment.class.isAssignableFrom(reslut) && context instanceof HomeFragmentActivity) {
			HomeFragmentActivity activity = (HomeFragmentActivity) context;
			FragmentManager fm = activity.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			try {
				Fragment fragment = (Fragment) reslut.newInstance();
				ft.replace(R.id.center_frame, fragment);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			// The transaction is committed even when instantiation failed, in which case it
			// carries no replace.
			ft.commit();
		}
	}
}
