/*
 * Keeps one process-wide instance that wraps the private "blower_count" SharedPreferences and
 * stores one date string and one count under two fixed keys. Each setter commits synchronously,
 * and the getters default to an empty string and 0.
 */
package com.talmelia.blow;

import android.content.Context;
import android.content.SharedPreferences;

public class DataTools {

	public static final String BLOWER_COUNT_DAY = "blower_count_day";
	public static final String BLOWER_COUNT_NUM = "blower_count_num";
	private static DataTools datapfr;
	private SharedPreferences mPref;
	private SharedPreferences.Editor mEditor;
	private Context context;

	private DataTools(Context ctx) {
		mPref = ctx.getSharedPreferences("blower_count",Context.MODE_PRIVATE);
		mEditor = mPref.edit();
		this.context = ctx;
	}

	/**
	 * The first caller's Context builds the instance, and contexts passed in later calls are
	 * ignored.
	 */
	public static DataTools getInstance(Context ctx) {
		if (datapfr == null) {
			datapfr = new DataTools(ctx);
		}
		return datapfr;
	}

	public String getChuiQiDate() {
		return mPref.getString(BLOWER_COUNT_DAY,"");
	}

	public void setChuiQiDate(String str) {
		mEditor.putString(BLOWER_COUNT_DAY, str);
		mEditor.commit();
	}

	public int getChuiQiCount() {
		return mPref.getInt(BLOWER_COUNT_NUM,0);
	}

	public void setChuiQiCount(int count) {
		mEditor.putInt(BLOWER_COUNT_NUM, count);
		mEditor.commit();
	}

}
