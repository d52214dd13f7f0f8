/*
 * Sends every pending pedometer record for the user to the server in a single request and flags
 * them as uploaded on success. onCreate resolves the step upload URL and adds the token as a query
 * parameter when a user is logged in and the network is available. Each intent loads the pending
 * records from DBManager, wraps them as a "records" array inside a JSON object, and posts that
 * JSON text as the "stepData" form field.
 */
package com.talmelia.services;

import android.app.IntentService;
import android.content.Intent;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.TalmeliaApplication;
import com.talmelia.measure.Pedometer;
import com.talmelia.util.DBManager;
import com.talmelia.util.Util;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadStepService extends IntentService {
	
	private static String TAG = UploadStepService.class.getSimpleName();
		
	private String saveStepUrl = null;
	private DBManager mgr;
	private int userId;
	
	public UploadStepService() {
		super(TAG);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mgr=new DBManager(this);
		
		saveStepUrl = Util.getServiceUrl(this, R.string.save_step_url_v2);
		if(ifUserLogin() && getNetworkIsAvailable()) {
			// The token is appended once here, so a login that happens after the service is
			// created is not reflected in this instance's URL.
			saveStepUrl += "?token=" + getToken();
		}
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {	
		List<Pedometer> list = mgr.getUnUploadedPedometers(userId);
		if(list != null && list.size() > 0) {
			uploadPedometerRecords(list);
		}		
	}	
	
	private void uploadPedometerRecords(List<Pedometer> recordList){
		JSONObject pedometerData = new JSONObject();
		HashMap<String,String> map = new HashMap<String,String>();
		JSONArray recordArray = new JSONArray();
		// A JSONException on one field is only printed, so that record is still added to the array
		// with whatever fields were set before the failure.
		for(Pedometer p : recordList){
			JSONObject infos = new JSONObject();	
			try {
				infos.put("measureDate", p.getPedometer_time());
				infos.put("stepCount", String.valueOf(p.getSteps()));
				infos.put("energy", String.valueOf(p.getCalories()));
				infos.put("kilometers", String.valueOf(p.getKilometers()));
				infos.put("user_name", String.valueOf(p.getUser_name()));
				infos.put("mobile", p.getMobile());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			recordArray.put(infos);
		}

		try{
			pedometerData.put("records", recordArray);
		} catch(JSONException e){
			e.printStackTrace();
		}

		map.put("stepData", pedometerData.toString());
		JSONObject res = Util.savePedometer(saveStepUrl, map);
		// Success flags every record in the batch at once; on failure none are flagged, and the
		// whole batch is sent again on a later run.
		if(CommonActivity.isSuccessful(res)){
			for (Pedometer pedometer : recordList) {
				pedometer.setIsUpload(1);
				mgr.updatePedometer(pedometer);
			}
		}
	}

	public static String getToken() {
		JSONObject curJO = TalmeliaApplication.getSharedApplication().getLoginUser();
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
	
	public boolean getNetworkIsAvailable(){
		return Util.getNetworkIsAvailable(this);
	}
	
	public boolean ifUserLogin(){
		return TalmeliaApplication.getSharedApplication().isLogin();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
