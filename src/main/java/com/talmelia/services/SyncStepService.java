/*
 * Fetches pedometer records for a date range from the server and stores them in the local
 * database, once for each intent handled. onCreate opens the DBManager and builds a URL template
 * that holds the token plus {startDate} and {endDate} placeholders. onHandleIntent fills in the
 * range from DateUtils and writes the data only when the response is successful.
 */
package com.talmelia.services;

import android.app.IntentService;
import android.content.Intent;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.TalmeliaApplication;
import com.talmelia.util.DBManager;
import com.talmelia.util.DateUtils;
import com.talmelia.util.Util;

import org.json.JSONObject;

public class SyncStepService extends IntentService {
	private static String TAG = SyncStepService.class.getSimpleName();

	private DBManager mgr;

	private String getStepUrl = null;

    public SyncStepService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
		mgr = new DBManager(this);
		// The template is built once, so it keeps the token as it was when the service was
		// created.
		getStepUrl = getServiceUrl();
    }


    @Override
    protected void onHandleIntent(Intent intent) {
		String startDate;
		String endDate;
		startDate = DateUtils.curLastYear();
		endDate = DateUtils.curDateLastDay();
		obtainData(startDate, endDate);
    }

	private void obtainData(String startDate, String endDate) {
		// Both placeholders are filled for each request, while the stored template stays unchanged
		// for later intents.
		String mrecordUrl = this.getStepUrl.replace("{endDate}", endDate)
				.replace("{startDate}", startDate);

		JSONObject resultInfo = null;
		try {
			resultInfo = Util.getPedometer(mrecordUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// If the fetch throws, resultInfo stays null and nothing is written.
		if (CommonActivity.isSuccessful(resultInfo)) {
			mgr = getDBManager();
			if (mgr != null) {
				// 将计步数据写入DB
				mgr.insertPedometers(resultInfo);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private DBManager getDBManager() {
		if (mgr == null) {
			mgr = new DBManager(this);
		}
		return mgr;
	}

	private String getServiceUrl() {

		String stepUrl;
		String token = CommonActivity.getToken();
		stepUrl = Util.getServiceUrl(TalmeliaApplication.getSharedApplication().getApplicationContext(), R.string.get_step_url_v2);
		stepUrl += (token == null ? "" : token);
		stepUrl += "&startDate={startDate}&endDate={endDate}";
		return stepUrl;
	}
}
