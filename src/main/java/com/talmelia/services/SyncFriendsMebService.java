/*
 * Downloads the current user's friends list and publishes it to the application object. The
 * request URL is built once in onCreate from two string resources and the token. Each handled
 * intent triggers one fetch on the worker thread, and the intent's contents are ignored. The JSON
 * is parsed into FriendsDataBean objects. A null result, from a failed request, nonzero errorCode
 * or parse error, leaves the application's existing list untouched.
 */
package com.talmelia.services;

import android.app.IntentService;
import android.content.Intent;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.TalmeliaApplication;
import com.talmelia.bean.FriendsDataBean;
import com.talmelia.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步家人信息service
 */
public class SyncFriendsMebService extends IntentService {

	private static final String TAG = SyncFriendsMebService.class.getSimpleName();

	private List<FriendsDataBean> fList;

	private String url;

	public SyncFriendsMebService() {
		super(TAG);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The token is read once here, so every intent handled until the service is destroyed uses
		// the URL built at creation.
		url = getServiceUrl();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		obtainFriendsData();
	}

	/**
	 * 获取家人成员信息
	 */
	private void obtainFriendsData() {
		JSONObject result;
		try {
			result = Util.getContent(url);
			fList = parseFriendsJson(result);
			// An empty "friends" array yields an empty list, which is still published and replaces
			// the previous one.
			if (fList != null) {
				TalmeliaApplication.getSharedApplication().setAllFriendsList(fList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a list only for errorCode 0, otherwise null.
	 */
	private ArrayList<FriendsDataBean> parseFriendsJson(JSONObject result) {
		ArrayList<FriendsDataBean> friendslist = null;
		// JSONObject.length() counts keys, so an object with no keys is treated like no response.
		if (result != null && result.length() > 0) {
			try {
				int errorCode = result.getInt("errorCode");
				if (errorCode == 0) {
					JSONArray jsonArray = result.getJSONArray("friends");
					// The list is created only after "friends" is read, so a missing array throws
					// first and the method returns null.
					friendslist = new ArrayList<>();
					FriendsDataBean bean;
					for (int i = 0; i < jsonArray.length(); i++) {
						bean = new FriendsDataBean();
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String id = Util.getString(jsonObject, "myId");
						bean.setComonUserId(id);
						String userName = Util.getString(jsonObject, "real_name");
						bean.setUserName(userName);
						String mobile = Util.getString(jsonObject, "mobile");
						bean.setMobile(mobile);
						String headImg = Util.getString(jsonObject, "headimg");
						bean.setHeadImg(headImg);
						String nickname = Util.getString(jsonObject, "nickname");
						bean.setNickname(nickname);
						friendslist.add(bean);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Discards any entries already parsed, so a single malformed element publishes
				// nothing rather than a partial list.
				friendslist = null;
			}
		}
		return friendslist;
	}

	/**
	 * 获取同步家人账号的url链接
	 */
	private String getServiceUrl() {
		String token = CommonActivity.getToken();
		String hRecordUrl = TalmeliaApplication.getSharedApplication().getApplicationContext()
				.getString(R.string.server_url);
		// The result is server_url + "/" + retrieve_friends_url_v2 + token; a null token appends
		// nothing.
		hRecordUrl = hRecordUrl + "/"
				+ TalmeliaApplication.getSharedApplication().getApplicationContext()
						.getString(R.string.retrieve_friends_url_v2);
		hRecordUrl += token == null ? "" : token;
		return hRecordUrl;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
