/*
 * Fetches a user's blood pressure and pulse history from a web service and turns the JSON reply
 * into objects that are also written to the local database. getHealthdata builds the request URL
 * from the token, date range, friend ID, cycle and period, and returns the raw reply or null.
 * parseHealthData then reads the summary statistics first and, for cycle 0, the individual
 * readings; for any other cycle it reads per-period track records. The friendID field is state
 * shared between these steps. It is reset to -1, set from the reply's friendID array during the
 * summary step, and stamped onto every individual reading, so the summary must be parsed first.
 */
package com.talmelia.util;

import android.content.Context;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.TalmeliaApplication;
import com.talmelia.bean.HealthDataTrack;
import com.talmelia.bean.HealthRecordTrack;
import com.talmelia.measure.HealthRecord;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 血压和脉率测量
 *
 */
public class HealthDataUtilTwo {
	
	/**
	 * Used to create the DBManager and to check whether a network is available.
	 */
	private Context context;
	/**
	 * Friend ID taken from the most recent reply; it is -1 until parseHealthDataTrack finds a
	 * friendID array.
	 */
	private int friendID;
	public static final int DATA_SINGLE = 0x01;
	public static final int DATA_24H = 0x18;
	public static final int DATA_ALL = 0x17;
	public final int MIN_FAMILY_ID = 20000000;
	
	//是否有网络时，获取数据优先使用网络数据
	private boolean netPrior = true;
	
	/**
	 * 数据的类型，
	 * DATA_SINGLE ：代表只获取单点的数据
	 * DATA_24H：代表读取24小时的数据
	 * DATA_ALL 从本地和网络获取数据
	 */
	private int dataType = DATA_ALL;
	/**
	 * Created lazily by getDBManager and then reused for every insert this instance makes.
	 */
	private DBManager dbManager = null;
	
	public HealthDataUtilTwo(Context context){
		this.context = context;
		
	}
	
	//拼接查询健康数据的地址
	private String getRecordUrl(int user_id, String startTime, String endTime, int cycle, int period){
		// Fills the two date placeholders left by getServiceUrl and appends the remaining
		// parameters. For example, start S, end E, user 5, cycle 0 and period 1 yield
		// ...&startDate=S&endDate=E&friendID=5&cycle=0&period=1.
		String serviceUrl = getServiceUrl();

		String mrecordUrl = serviceUrl.replace("{endDate}", endTime)
				.replace("{startDate}", startTime);
		
		mrecordUrl += "&friendID=" + user_id;
		
		mrecordUrl += "&cycle=" + cycle + "&period=" + period;
		
		return mrecordUrl;
	}
	

	
	/**
	 * 解析返回结果中的血压记录
	 */
	private ArrayList<HealthRecord> parseHealthRecords(JSONObject resultInfo, String startDate, String endDate, int friendID){
		
		// Also stored in the field, though each reading below takes the parameter value directly.
		this.friendID = friendID;
		
		ArrayList<HealthRecord> mList = new ArrayList<HealthRecord>();
		if(resultInfo != null){
			JSONArray records_json = Util.getJSONArrayInJSON(resultInfo, "records");
			HealthRecord myRecord;
			if(records_json != null){
				//返回的数据
				int len = records_json.length();
				JSONObject rJO;
				// Holds dates already seen in this reply, so only the first reading of each date,
				// in reply order, gets day_first_record set.
				Set<String> dateSet = new HashSet<String>();
				for(int i=0;i<len;i++){
					try{
						// An entry that is not a JSON object is skipped here; any later exception
						// drops just that reading through the outer catch.
						try {
							rJO = records_json.getJSONObject(i);
							myRecord = new HealthRecord();
						} catch (Exception e) {
							continue;
						}
						//记录ID
						myRecord.hId = rJO.optInt("id");
						//高压
						myRecord.sbp_value = rJO.optInt("sbp");
						//低压
						myRecord.dbp_value = rJO.optInt("dbp");
						//脉率
						myRecord.pulse_value = rJO.optInt("pulse");
						//测量时间
						myRecord.record_datetime = rJO.optString("time");
						myRecord.family_id = friendID;
						
						if(myRecord.record_datetime != null){
							// Both helpers fall back to the current date and time when the text
							// does not parse.
							myRecord.date = getDateString(myRecord.record_datetime);
							myRecord.time = getTimeString(myRecord.record_datetime);
							
						} 
						// For the full yyyy-MM-dd HH:mm:ss form, the date is taken straight from
						// the first ten characters; only these 19-character values can mark a
						// day's first record.
						if(myRecord.record_datetime != null
								&& myRecord.record_datetime.length() == 19){
							myRecord.date = myRecord.record_datetime.substring(0, 10);
							/*
							 * 判断是第一次出现在这一天
							 */
							if(!dateSet.contains(myRecord.date)){
								dateSet.add(myRecord.date);
								myRecord.day_first_record = true;
							}
						}
						myRecord.indicator = Util.getIntValueInJSON(rJO, "risk");
						myRecord.evaluation = rJO.optInt("evaluationValue");
						// A missing evaluation (0) or a risk of -1 is recomputed locally, but only
						// when both pressures are positive. Element 0 of the result becomes the
						// indicator and element 2 the evaluation.
						if((myRecord.evaluation == 0 || myRecord.indicator == -1) 
								&& myRecord.sbp_value >0 && myRecord.dbp_value >0
								){
							int[] evals = Util.getBloodPressEvaluation(myRecord.sbp_value, myRecord.dbp_value);
							myRecord.indicator = evals[0];
							myRecord.evaluation =  evals[2];
						}
						/*
						 * 根据PULSE值，计算PULSE的类型
						 */
						if (myRecord.pulse_value > 100) {
							// Pulse bands: above 100 gives class 2, below 60 gives class 0, and 60
							// through 100 gives class 1. For example 101 gives 2, 100 gives 1, 59
							// gives 0, and a missing pulse read as 0 gives 0.
							myRecord.pulse_class = 2;
						} else if (myRecord.pulse_value < 60) {
							myRecord.pulse_class = 0;
						} else {
							myRecord.pulse_class = 1;
						}
						myRecord.measureType = rJO.optString("measureType");
						// Readings that came from the server are marked as already uploaded.
						myRecord.isUpload = 1;
						myRecord.user_name = CommonActivity.getCurrentUserName();
						//脉压的处理
						myRecord.pp = myRecord.sbp_value - myRecord.dbp_value;
						mList.add(myRecord);
						
						
					} catch (Exception e) {

					}
				}
				
			}
		}
		return mList;
	}
	
	private synchronized void saveDataToLocal(List<HealthRecord> list){
		
		// Inserts only when a list exists; an empty list is still passed through to the database.
		if(list  != null){
			//有数据的时候才出发个操作
			getDBManager().insertHealthRecords(list);
		}
		
	}
	
	public boolean isNetPrior() {
		return netPrior;
	}
	public int getDataType() {
		return dataType;
	}
	
	private String getServiceUrl(){
		
		// The token is appended directly after the base URL from resources, and nothing is added
		// when there is no token. The two date placeholders follow for getRecordUrl to fill.
		String serviceUrl = null;
		String token = CommonActivity.getToken();
		
		serviceUrl = Util.getServiceUrl(TalmeliaApplication.getSharedApplication()
				.getApplicationContext(), R.string.search_friends_health_url_v2);
		serviceUrl += token != null?token:"";
		serviceUrl += "&startDate={startDate}&endDate={endDate}";
		return serviceUrl;
		
	}
	
	
	
	private String getDateString(String dateTime){
		
		// Starts from the current time, so unparseable input yields today's date instead of
		// failing; the ParseException is only printed.
		Date date = new Date();
		String src_pattern = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat src_format = new SimpleDateFormat(src_pattern);
		try {
			date = src_format.parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String target_pattern = "yyyy-MM-dd";
		SimpleDateFormat target_format = new SimpleDateFormat(target_pattern);
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		Date day = c.getTime();
		 
		return target_format.format(day);
	}
	
	private String getTimeString(String dateTime){
		
		// Same fallback as getDateString, but returns hours and minutes; a reading at 14:05:30
		// gives 14:05.
		Date date = new Date();
		String src_pattern = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat src_format = new SimpleDateFormat(src_pattern);
		try {
			date = src_format.parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String target_pattern = "HH:mm";
		SimpleDateFormat target_format = new SimpleDateFormat(target_pattern);
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		Date day = c.getTime();
		 
		return target_format.format(day);
		
	}
	
	
	private boolean checkHasLogin(){
		
		boolean islogin = TalmeliaApplication.getSharedApplication().isLogin();
		return islogin;
	}
	
	private synchronized DBManager getDBManager() {
		// Synchronized so that concurrent callers cannot create two managers.
		if (dbManager == null) {
			dbManager = new DBManager(context);
		}
		
		return dbManager;
	}
	
	public JSONObject getHealthdata(int user_id, String startTime, String endTime, int cycle, int period){

		// Stays null when the user is not logged in, when no network is available, or when the
		// request throws.
		JSONObject jsonObject = null;
		String mrecordUrl = getRecordUrl(user_id, startTime, endTime, cycle, period);
		if(checkHasLogin() && Util.getNetworkIsAvailable(context)){
			try {
				jsonObject = Util.getContent(mrecordUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return jsonObject;
	}
	
	//解析数据 把数据保存到数据库中
    public synchronized HealthDataTrack parseHealthData(JSONObject jsonObject,String startTime,String endTime,int cycle) {
    	//家庭的ID
    	friendID = -1;
    	// parseHealthDataTrack must run before parseHealthRecords, because it is the step that
    	// gives friendID the reply's friend ID.
    	HealthDataTrack healthDataTrack = new HealthDataTrack();
    	//parse healthDataTrack
    	parseHealthDataTrack(jsonObject, healthDataTrack, startTime, endTime);
    	// Cycle 0 means individual readings, which are saved and attached as records. Any other
    	// cycle reads the same records array as per-period track summaries.
    	if (cycle==0){
    		//parse Record
	        ArrayList<HealthRecord> listHealthRecords = parseHealthRecords(jsonObject, startTime, endTime, friendID);
	        //保存到healthrecord数据库中
	        saveDataToLocal(listHealthRecords);
	        healthDataTrack.setHealthRecords(listHealthRecords);
    	}else {
    		//parse Trckrecord
    		JSONArray jsonArray = Util.getJSONArrayInJSON(jsonObject, "records");
    		ArrayList<HealthRecordTrack> listHealthRecordTracks = parseHealthRecordTracks(jsonArray, startTime, endTime);
    		healthDataTrack.setHealthRecordTracklist(listHealthRecordTracks);
    	}
    	
    	
        return healthDataTrack;
    }
    //把跟踪的一些数据保存到HealthDataTrackItem数据库
    public synchronized void parseHealthDataTrack(JSONObject jsonObject,HealthDataTrack healthDataTrack,String startTime,String endTime) {
    	//返回的数据
		if(jsonObject != null){
			
			// Only the first element of this array is used below.
			JSONArray jsonArrayfriendID = Util.getJSONArrayInJSON(jsonObject, "friendID");
			// Missing statistics read as 0 and are stored as the string "0".
			healthDataTrack.setMinSbp(""+jsonObject.optInt("minSbp"));
			healthDataTrack.setMaxSbp(""+jsonObject.optInt("maxSbp"));
			healthDataTrack.setAvgSbp(""+jsonObject.optInt("avgSbp"));
			healthDataTrack.setMinPp(""+jsonObject.optInt("minPp"));
			healthDataTrack.setMaxPp(""+jsonObject.optInt("maxPp"));
			healthDataTrack.setAvgPp(""+jsonObject.optInt("avgPp"));
			healthDataTrack.setMinDbp(""+jsonObject.optInt("minDbp"));
			healthDataTrack.setMaxDbp(""+jsonObject.optInt("maxDbp"));
			healthDataTrack.setAvgDbp(""+jsonObject.optInt("avgDbp"));
			healthDataTrack.setMinPulse(""+jsonObject.optInt("minPulse"));
			healthDataTrack.setMaxPulse(""+jsonObject.optInt("maxPulse"));
			healthDataTrack.setAvgPulse(""+jsonObject.optInt("avgPulse"));
			//开始时间和结束时间从外部传进来
			healthDataTrack.setStartTime(startTime);
			healthDataTrack.setEndTime(endTime);
			// An empty array gives 0. Without the array the field keeps its earlier value, which
			// is -1 when called from parseHealthData.
			if (jsonArrayfriendID != null){
				friendID = jsonArrayfriendID.optInt(0);
				healthDataTrack.setFriendId(""+friendID);
				
			}
			
			//保存到healthdatatrack数据库中
			getDBManager().insertHealthDataTrackItem(healthDataTrack);
			
		}
		
    }
    //保存跟踪数据到数据库
    private ArrayList<HealthRecordTrack> parseHealthRecordTracks(JSONArray jsonArray,String startTime,String endTime){
    	ArrayList<HealthRecordTrack> list = new ArrayList<HealthRecordTrack>();
    	if (jsonArray != null) {
			
			// Entries that are not JSON objects are logged and skipped; each of the others becomes
			// one track.
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					HealthRecordTrack healthRecordTrack = new HealthRecordTrack();
					JSONObject object = jsonArray.getJSONObject(i);
					
					//一些参数设置
					healthRecordTrack.setUserID(""+object.optInt("userId"));
					// The two ID fields use optInt and become "0" when absent; the statistics use
					// optString and stay empty when absent.
					healthRecordTrack.setHid(""+object.optInt("id"));
					healthRecordTrack.setTime(object.optString("time"));
					healthRecordTrack.setCycle(""+object.optString("cycle"));
					healthRecordTrack.setPeriod(""+object.optString("period"));
					healthRecordTrack.setMinDbp(""+object.optString("minDbp"));
					healthRecordTrack.setMaxDbp(""+object.optString("maxDbp"));
					healthRecordTrack.setAvgDbp(""+object.optString("avgDbp"));
					healthRecordTrack.setMinPp(""+object.optString("minPp"));
					healthRecordTrack.setMaxPp(""+object.optString("maxPp"));
					healthRecordTrack.setAvgPp(""+object.optString("avgPp"));
					healthRecordTrack.setMinSbp(""+object.optString("minSbp"));
					healthRecordTrack.setMaxSbp(""+object.optString("maxSbp"));
					healthRecordTrack.setAvgSbp(""+object.optString("avgSbp"));
					healthRecordTrack.setMinPulse(""+object.optString("minPulse"));
					healthRecordTrack.setMaxPulse(""+object.optString("maxPulse"));
					healthRecordTrack.setAvgPulse(""+object.optString("avgPulse"));
					
					//开始时间和结束时间从外部传进来
					healthRecordTrack.setStartTime(startTime);
					healthRecordTrack.setEndTime(endTime);
					
					list.add(healthRecordTrack);
					
					getDBManager().insertHealthRecordTrack(list);
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
    	
    	return list;
    }
	
}
