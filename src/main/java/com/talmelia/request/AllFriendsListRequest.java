/*
 * Fetches a user's friend list and sends family-member changes over HTTP, building each URL from a
 * string resource plus the caller's parameter string through BaseRequest.getPostUrl.
 * getFriendsList downloads the response and turns its friends array into FriendsDataBean objects,
 * while updateFamilyList returns the server's errorCode. Failures are printed and come back as
 * null or -1 rather than as exceptions.
 */
package com.talmelia.request;

import android.content.Context;

import cn.kang.hypotension.R;

import com.talmelia.bean.FriendsDataBean;
import com.talmelia.util.ComonLog;
import com.talmelia.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllFriendsListRequest extends BaseRequest{
	/**
	 * Field initialisers run after super(context) has stored the application context, so this
	 * holds that application context and not the caller's activity.
	 */
	private Context mContext = getContext();

	public AllFriendsListRequest(Context context) {
		super(context);
	}
	
	public ArrayList<FriendsDataBean> getFriendsList(String param) {
		String URL_TEXT = mContext.getResources().getString(R.string.retrieve_friends_url_v2);
		String map = "";
		try {
			String url = getPostUrl(URL_TEXT, param);
			map = Util.getContent(url).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		ComonLog.print(map);
		ArrayList<FriendsDataBean> friendslist = null;
		// An empty body, whether from a failed download or an empty response, gives null rather
		// than an empty list.
		if (map.length() == 0) {
			ComonLog.i("dubo", map);
			friendslist = null;
		} else {
			friendslist = parseFriendsData(map);
		}
		return friendslist;
	}
	  /**
	   * Unlike getFriendsList, the URL is built outside the try block, so an exception from
	   * getPostUrl reaches the caller.
	   */
	  public int updateFamilyList(String param) {
	        String URL_FAMILY_MEB =  mContext.getResources().getString(R.string.user_family_meb_modify);
	        String map = "";
	        String url = getPostUrl(URL_FAMILY_MEB, param);
	        try {
	            map = Util.getContent(url).toString();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        int result = pareseUpdateFamily(map);
	        return result;
	    }
	  /**
	   * Returns the errorCode field of the response, or -1 when the text is null or empty, is not
	   * a JSON object, or has no integer errorCode.
	   */
	  private int pareseUpdateFamily(String text) {
	        int errorCode = -1;

	        if (text != null && text.length() > 0) {
	            JSONObject jObject = null;
	            try {
	                jObject = new JSONObject(text);
	                errorCode = jObject.getInt("errorCode");
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }

	        return errorCode;
	    }
	/**
	 * Returns null unless the text parses and errorCode is 0. Each friend maps myId, real_name,
	 * mobile, headimg and nickname onto the bean. A JSONException after the list is created
	 * returns the entries read before it.
	 */
	private ArrayList<FriendsDataBean> parseFriendsData(String text) {
		ArrayList<FriendsDataBean> friendslist = null;
		JSONObject jObject = null;
		if (text != null && text.length() > 0) {
			try {
				jObject = new JSONObject(text);

				if (jObject.getInt("errorCode") == 0) {
					JSONArray jsonArray = jObject.getJSONArray("friends");
					friendslist = new ArrayList<FriendsDataBean>();

					for (int i = 0; i < jsonArray.length(); ++i) {
						FriendsDataBean bean = new FriendsDataBean();

						JSONObject jsonObject = jsonArray.getJSONObject(i);
						
						String userId = Util.getString(jsonObject, "myId");
						bean.setComonUserId(userId);
						
						String userName = Util.getString(jsonObject,"real_name");
						bean.setUserName(userName);
						
						String mobile = Util.getString(jsonObject,"mobile");
						bean.setMobile(mobile);
						
						String headImg = Util.getString(jsonObject,"headimg");
						bean.setHeadImg(headImg);
						
						String nickName = Util.getString(jsonObject,"nickname");
						bean.setNickname(nickName);
						
						friendslist.add(bean);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return friendslist;
	}
}
