/*
 * Started service that downloads health records for a date range and stores them in the local
 * database. onCreate builds a URL template with {startDate} and {endDate} placeholders, and
 * dataType chooses the measureType suffix. Each onStartCommand reads optional dates from the
 * intent and, if the user is logged in, starts a thread that fills the placeholders and fetches.
 * The thread posts 2100 or 2101 to a Handler created on the main thread. That Handler saves on
 * success and, in every case, finishes by sending -1, which marks the sync done and stops the
 * service.
 */
package com.talmelia.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.TalmeliaApplication;
import com.talmelia.util.ComonLog;
import com.talmelia.util.DBManager;
import com.talmelia.util.SharedPreferencesUtil;
import com.talmelia.util.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * 同步健康记录服务
 * 
 */
public class SyncHealthRecordService extends Service {

	public final String TAG = SyncHealthRecordService.class.getSimpleName();

	private DBManager mgr = null;

	private String hRecordUrl = null;

	/**
	 * Fills both placeholders in yyyy-MM-dd form, so a Date becomes something like 2000-01-31.
	 */
	private SimpleDateFormat fulldateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Read only by getRecordUrl during onCreate, so calling setDataType after creation does not
	 * change the URL already built.
	 */
	private int dataType = DATA_ALL;

	/**
	 * 24 and 23 are appended as measureType; DATA_SINGLE, like any other value, selects the URL
	 * without measureType.
	 */
	public static final int DATA_SINGLE = 1;

	public static final int DATA_24H = 24;

	public static final int DATA_ALL = 23;

	@Override
	public void onCreate() {
		mgr = getDBManager();
		hRecordUrl = getRecordUrl();
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private DBManager getDBManager() {
		if (mgr == null) {
			mgr = new DBManager(this);
		}
		return mgr;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Date startDate = null;
		Date endDate = null;

		if (intent != null) {
			startDate = (Date) intent.getSerializableExtra("start_date");
			endDate = (Date) intent.getSerializableExtra("end_date");
		}

		// After this default, endDate is never null when passed on to obtainData.
		if (endDate == null) {
			Calendar cal = Calendar.getInstance();
			endDate = cal.getTime();
		}

		// When not logged in, -1 goes straight to the handler, which still saves the sync flag and
		// stops the service.
		if (TalmeliaApplication.getSharedApplication().isLogin()) {
			obtainData(startDate, endDate);
		} else {
			mHandler.sendEmptyMessage(-1);
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private void obtainData(final Date startDate, final Date endDate) {

		// Each start command spawns its own thread, so several fetches can run at once against the
		// same URL template.
		new Thread() {
			@Override
			public void run() {
				String mrecordUrl = hRecordUrl;
				// Without a start date, the range begins at the last sync date kept in shared
				// preferences.
				if (startDate == null) {
					mrecordUrl = mrecordUrl.replace("{startDate}",
							SharedPreferencesUtil.getSyncHealthRecordDate(getApplicationContext()));
				} else {
					mrecordUrl = mrecordUrl.replace("{startDate}", fulldateFormat.format(startDate));
				}

				if (endDate == null) {
					mrecordUrl = mrecordUrl.replace("{endDate}", fulldateFormat.format(new Date()));
				} else {
					mrecordUrl = mrecordUrl.replace("{endDate}", fulldateFormat.format(endDate));
				}
				ComonLog.d("SyncHealthRecordService", "mrecordUrl=" + mrecordUrl);
				JSONObject resultInfo = null;

				try {
					resultInfo = Util.getContent(mrecordUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// resultInfo stays null if getContent threw, and whether that counts as success is
				// left to CommonActivity.isSuccessful.
				Message mMsg = Message.obtain();
				mMsg.obj = resultInfo;
				if (CommonActivity.isSuccessful(resultInfo)) {
					mMsg.what = 2100;
				} else {
					mMsg.what = 2101;
				}
				mHandler.sendMessage(mMsg);
			}
		}.start();

	}

	// 2100: records fetched, 2101: fetch failed, anything else: finish the sync
	private Handler mHandler = new Handler() {
		// Success and failure each post -1 back to this handler, so the stop step runs as a
		// separate message after saving.
		public void handleMessage(Message msg) {

			if (msg.what == 2100) {
				JSONObject json = (JSONObject) msg.obj;
				saveDataToLocal(json);
				mHandler.sendEmptyMessage(-1);
			} else if (msg.what == 2101) {
				ComonLog.d("SyncHealthRecordService", "fail to obtain health record");
				mHandler.sendEmptyMessage(-1);
			} else {
				// The flag is saved as true even after a failed fetch or when no user is logged
				// in.
				SharedPreferencesUtil.saveSyncHealthRecord(getApplicationContext(), true);
				stopSelf();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * getDBManager re-creates the manager if onDestroy has already released it and set it to null.
	 */
	private synchronized void saveDataToLocal(JSONObject json) {

		if (json != null) {

			mgr = getDBManager();
			if (mgr != null) {
				mgr.insertHealthRecords(json);
			}
		}
	}

	@Override
	public void onDestroy() {
		if (mgr != null) {
			mgr.releaseResource();
			mgr = null;
		}

		super.onDestroy();
	}

	/**
	 * Maps DATA_24H and DATA_ALL to their measureType URLs and everything else to the plain range
	 * URL.
	 */
	private String getRecordUrl() {
		String mrecordUrl = null;

		if (getDataType() == DATA_24H) {
			mrecordUrl = get24HServiceUrl();

		} else if (getDataType() == DATA_ALL) {
			mrecordUrl = getAllServiceUrl();
		} else {
			mrecordUrl = getServiceUrl();
		}
		return mrecordUrl;
	}

	/**
	 * Gives service URL + token + "&startDate={startDate}&endDate={endDate}", whose placeholders
	 * obtainData replaces per request.
	 */
	private String getServiceUrl() {

		String token = CommonActivity.getToken();
		String hRecordUrl = Util.getServiceUrl(
				TalmeliaApplication.getSharedApplication().getApplicationContext(),
				R.string.obtain_health_records_url_v2);
		hRecordUrl += token == null ? "" : token;
		hRecordUrl += "&startDate={startDate}&endDate={endDate}";
		return hRecordUrl;
	}

	/**
	 * Same as getServiceUrl plus "&measureType=24".
	 */
	private String get24HServiceUrl() {

		String token = CommonActivity.getToken();
		String hRecordUrl = Util.getServiceUrl(
				TalmeliaApplication.getSharedApplication().getApplicationContext(),
				R.string.obtain_health_records_url_v2);
		hRecordUrl += token == null ? "" : token;
		hRecordUrl += "&startDate={startDate}&endDate={endDate}&measureType=24";

		return hRecordUrl;
	}

	/**
	 * Same as getServiceUrl plus "&measureType=23"; this is the one used by default, since
	 * dataType starts as DATA_ALL.
	 */
	private String getAllServiceUrl() {

		String token = CommonActivity.getToken();
		String hRecordUrl = Util.getServiceUrl(
				TalmeliaApplication.getSharedApplication().getApplicationContext(),
				R.string.obtain_health_records_url_v2);
		hRecordUrl += token == null ? "" : token;
		hRecordUrl += "&startDate={startDate}&endDate={endDate}&measureType=23";

		return hRecordUrl;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}
}
