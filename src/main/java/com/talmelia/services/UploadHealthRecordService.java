/*
 * Uploads locally stored blood pressure readings that are not yet flagged as uploaded, with one
 * server request per reading. onCreate builds the upload URL and, when a user is logged in and the
 * network is available, appends the session token and loads the login user whose id selects the
 * records. Each intent reads the pending records from DBManager, sends each one as form fields,
 * and flags it as uploaded only when the server reports success, so a failed record is retried by
 * a later intent.
 */
package com.talmelia.services;

import android.app.IntentService;
import android.content.Intent;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.TalmeliaApplication;
import com.talmelia.auth.LoginUser;
import com.talmelia.measure.HealthRecord;
import com.talmelia.util.ComonLog;
import com.talmelia.util.DBManager;
import com.talmelia.util.SharedPreferencesUtil;
import com.talmelia.util.Util;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class UploadHealthRecordService extends IntentService {

	private static final String TAG = UploadHealthRecordService.class
			.getSimpleName();
	/**
	 * Built once per service instance in onCreate, so the token suffix is present only if the
	 * login and network checks passed at that moment.
	 */
	private String saveCheckUrl = null;
	private int userId;
	private LoginUser nowUser;
	private DBManager mgr;

	public UploadHealthRecordService() {
		super(TAG);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.mgr = new DBManager(this);
		String server_url = this.getResources().getString(R.string.server_url);
		saveCheckUrl = String.format(this.getResources().getString(
				R.string.add_health_check_url2), server_url);
		// If this check fails, nowUser stays null and userId keeps its default 0, which is then
		// the id passed to the pending-record query.
		if (ifUserLogin() && getNetworkIsAvailable()) {
			saveCheckUrl += getToken();
			nowUser = SharedPreferencesUtil.getLoginUser(this);
			userId = nowUser._id;
		}

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		obtainHealthData();

	}

	private void obtainHealthData() {
		// onHandleIntent runs on the IntentService worker thread, so this database read and the
		// network calls that follow run off the main thread.
		List<HealthRecord> data = mgr.findNoUploadHealthRecords(userId);
		if (data.size() != 0) {
			parseHealthData(data);
		}
	}

	private void parseHealthData(List<HealthRecord> data) {
		HashMap<String, String> healthInfo;
		JSONObject resultInfo;

		for (HealthRecord healthRecord : data) {
			healthInfo = new HashMap<String, String>();

			healthInfo.put("sbp", String.valueOf(healthRecord.sbp_value));
			healthInfo.put("dbp", String.valueOf(healthRecord.dbp_value));
			healthInfo.put("pulse", String.valueOf(healthRecord.pulse_value));

			healthInfo.put("measureTime", healthRecord.record_datetime);
			healthInfo.put("note", healthRecord.note);
			healthInfo
					.put("familyID", String.valueOf(healthRecord.family_id));
			healthInfo.put("mobile", healthRecord.mobile);
			healthInfo.put("measureType", healthRecord.measureType);

			healthInfo.put("risk", String.valueOf(healthRecord.indicator));
			healthInfo.put("evaluationValue", String.valueOf(healthRecord.evaluation));

			// Checked again for every record, so losing login or network partway through stops
			// further sends and leaves the remaining records unflagged.
			if (ifUserLogin() && getNetworkIsAvailable()) {

				// users signed in through a third-party OAuth account also send its credentials
				if (TalmeliaApplication.userType == 40) {

					try {
						if (nowUser != null) {

							String openId = nowUser.openId;
							String access_token = nowUser.access_token;
							if (openId != null && !openId.isEmpty()
									&& access_token != null
									&& !access_token.isEmpty()) {
								healthInfo.put("access_token", access_token);
								healthInfo.put("oauth_consumer_key",
										"YOUR_OAUTH_APP_ID");
								healthInfo.put("openid", openId);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				resultInfo = Util.saveHealthRecord(saveCheckUrl, healthInfo);
				ComonLog.e("----UploadHealthservice", "上传情况------: "
						+ resultInfo);
				// On a failed response the record keeps its pending state for the next run.
				if(CommonActivity.isSuccessful(resultInfo)) {
					healthRecord.isUpload = 1;
					mgr.updateHealthRecord(healthRecord);
				}
			}

		}
	}

	/**
	 * Returns null when no login user is stored or its JSON has no "token" string, because
	 * getString then throws and the exception is only printed.
	 */
	public static String getToken() {
		JSONObject curJO = TalmeliaApplication.getSharedApplication()
				.getLoginUser();
		String token = null;
		if (curJO == null) {
			token = null;
		} else {
			try {
				token = curJO.getString("token");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return token;
	}

	public boolean getNetworkIsAvailable() {
		return Util.getNetworkIsAvailable(this);
	}

	public boolean ifUserLogin() {
		return TalmeliaApplication.getSharedApplication().isLogin();
	}
}
