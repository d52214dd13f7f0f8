/*
 * Helpers for the community list screens: they build paged request URLs for four bbs endpoints and
 * parse a "bbsList" response into CommunityInfo objects. Parsed posts are merged into the caller's
 * LinkedList according to the pull direction, and the whole merged list is then written through a
 * DBManager. That DBManager is created once per CommunityUtil instance and reused for later
 * parses. The static helpers stand alone: one offers to open the wireless settings, one turns an
 * insert time into a relative-age label, and one decides whether a touch lands outside an
 * EditText.
 */
package com.talmelia.community.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.kang.hypotension.R;

import com.talmelia.community.bean.CommunityInfo;
import com.talmelia.util.DBManager;
import com.talmelia.util.Util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityUtil {

	private static final String TAG = CommunityUtil.class.getSimpleName();
	
	/**
	 * Stays null until the first parseCommunityInfos call creates it through getDBManager.
	 */
	private DBManager dbManager = null;
	
	/**
	 * 提示用户切换到WIFI网络
	 */
	public static void showNetConfigTip(final Context context) {
		// The confirm button opens the system wireless settings through the given context, and the
		// cancel button only dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("网络设置");
		builder.setMessage("您正在使用2G/3G网络,是否需要切换到WIFI?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				context.startActivity(new Intent(
						Settings.ACTION_WIRELESS_SETTINGS));
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create();
		builder.show();
	}
	
	/**
	 * Base comes from R.string.server_url, a null token becomes an empty value, and pageSize is
	 * always 9; only spaces in freshDate are escaped, so "a b" is sent as "a%20b" and other
	 * characters pass through unchanged.
	 */
	public String obtainHypertensionNewListUrl(Context context, int page, String freshDate) {
		String token = Util.getToken();
		String serverUrl = context.getResources().getString(
				R.string.server_url);
		String url = "/service/bbs/get-question-list";
		serverUrl = serverUrl + url;
		
		if (freshDate != null) {
			serverUrl = serverUrl + "?token=" + (token == null ? "" : token)
					+ "&pageNo=" + page + "&pageSize=9" + "&refreshTime="
					+ freshDate.replace(" ", "%20");
		} else {
			serverUrl = serverUrl + "?token=" + (token == null ? "" : token)
					+ "&pageNo=" + page + "&pageSize=9";
		}
		return serverUrl;
	}
	
	/**
	 * Same query layout as the new-list URL, sent to the recommended-question path.
	 */
	public String obtainHypertensionChoicenesstUrl(Context context, int page, String freshDate) {
		String token = Util.getToken();
		String serverUrl = context.getResources().getString(
				R.string.server_url);
		String url = "/service/bbs/get-recommend-question-list";
		serverUrl = serverUrl + url;
		
		if (freshDate != null) {
			serverUrl = serverUrl + "?token=" + (token == null ? "" : token)
					+ "&pageNo=" + page + "&pageSize=9"+ "&refreshTime="
					+ freshDate.replace(" ", "%20");
		} else {
			serverUrl = serverUrl + "?token=" + (token == null ? "" : token)
					+ "&pageNo=" + page + "&pageSize=9";
		}
		return serverUrl;
	}
	
	/**
	 * Builds one CommunityInfo per "bbsList" entry and merges the batch into communityInfos, which
	 * is mutated in place and returned. If a new post's id equals the current head's questionId,
	 * every old element is scheduled for removal, so the batch replaces the old list. With pullTag
	 * 1 the batch goes to the front in server order. With pullTag 2 or any other value it is
	 * appended.
	 */
	public LinkedList<CommunityInfo> parseCommunityInfos(
			Context context,JSONObject obj,
			LinkedList<CommunityInfo> communityInfos,
			int pullTag, int pageIndex,int nextPage) {
		
		LinkedList<CommunityInfo> temp = new LinkedList<CommunityInfo>();
		LinkedList<CommunityInfo> list = new LinkedList<CommunityInfo>();
		JSONArray array;
		array = Util.getJSONArrayInJSON(obj, "bbsList");
		
		if (array != null && array.length() > 0) {
			for (int index = 0; index < array.length(); index++) {
				CommunityInfo communityInfo = new CommunityInfo();
				// If getJSONObject throws, the trace is printed and object stays null but is still
				// passed to the Util readers below.
				JSONObject object = null;
				try {
					object = array.getJSONObject(index);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
				int questionId = Util.getIntValueInJSON(object, "id");
				communityInfo.setQuestionId(questionId);
				// Integer.parseInt throws NumberFormatException on a null or non-numeric string,
				// and nothing here catches it, so one bad field aborts the whole parse.
				communityInfo.setUserId(Integer.parseInt(Util.getStringValueInJSON(object, "userId")));
		    	communityInfo.setAgreeCount(Integer.parseInt(Util.getStringValueInJSON(object, "agreeCount")));
		    	communityInfo.setCommentCount(Integer.parseInt(Util.getStringValueInJSON(object, "commentCount")));
		    	communityInfo.setIsRecommend(Integer.parseInt(Util.getStringValueInJSON(object, "isRecommend")));
		    	communityInfo.setIsHot(Integer.parseInt(Util.getStringValueInJSON(object, "isHot")));
		    	communityInfo.setPageNum(pageIndex);
		    	communityInfo.setTag(nextPage);
		    	communityInfo.setHeaderImage(Util.getStringValueInJSON(object, "headerImage"));
		    	communityInfo.setQuestionTitle(Util.getStringValueInJSON(object, "questionTitle"));
		    	communityInfo.setQuestionContent(Util.getStringValueInJSON(object, "questionContent"));
		    	communityInfo.setReal_name(Util.getStringValueInJSON(object, "real_name"));
		    	communityInfo.setCurUserComment(Util.getStringValueInJSON(object, "comment"));
		    	communityInfo.setInsertTime(Util.getStringValueInJSON(object, "insertTime"));
		    	
		    	if(!getlist(communityInfos,questionId)){
		    		list.add(communityInfo);
				}
		    	else{
		    		// Copies the current list, duplicates included if several posts match, so
		    		// removeAll below drops all of the old entries.
		    		for(CommunityInfo f:communityInfos){
		    			temp.add(f);
		    		}
		    		list.add(communityInfo);
		    	}
		     }
		}
		// Reversing before addFirst keeps server order: [A,B,C] becomes [C,B,A], and adding each
		// at the front yields A,B,C at the head.
		if(pullTag == 1){
			Collections.reverse(list);
		}
		for(CommunityInfo f:list){
    		if(pullTag == 1){
    			communityInfos.addFirst(f);
    		}
    		else if(pullTag == 2){
    			communityInfos.addLast(f);
    		}else{
    			communityInfos.add(f);
    		}
		}
		// CommunityInfo has no equals override, so this removes by identity and the freshly parsed
		// objects survive.
		communityInfos.removeAll(temp);
		// Stores the whole merged list, not only the new batch.
		getDBManager(context).insertCommunitys(communityInfos);
		return communityInfos;
	}
	
	/**
	 * 只比较列表中的第一条
	 */
	public boolean getlist(LinkedList<CommunityInfo> myQuestions,int questionId){
		// An empty list has no head, so the result is false and every parsed post is simply added.
		boolean iState = false;
		Iterator<CommunityInfo> iterator = myQuestions.iterator();
		if(iterator.hasNext()){
			CommunityInfo f = iterator.next();
			if(f.getQuestionId() == questionId){
				iState = true;
			}
		}
		return iState;
	}
	
	/**
	 * Same query layout as the other list URLs, sent to the my-question path.
	 */
	public String obtainMyQuestionListUrl(Context context, int page,String freshDate) {
		String token = Util.getToken();
		String serverUrl = context.getResources().getString(
				R.string.server_url);
		String url = "/service/bbs/get-my-question";
		serverUrl = serverUrl + url;
		
		if (freshDate != null) {
			serverUrl = serverUrl + "?token=" + (token == null ? "" : token)
					+ "&pageNo=" + page + "&pageSize=9" + "&refreshTime="
					+ freshDate.replace(" ", "%20");
		} else {
			serverUrl = serverUrl + "?token=" + (token == null ? "" : token)
					+ "&pageNo=" + page + "&pageSize=9";
		}
		return serverUrl;
	}
	
	/**
	 * Same query layout as the other list URLs, sent to the my-comment path.
	 */
	public String obtainMyAnwserListUrl(Context context, int page,String freshDate) {
		String token = Util.getToken();
		String serverUrl = context.getResources().getString(
				R.string.server_url);
		String url = "/service/bbs/get-my-comment";
		serverUrl = serverUrl + url;
		
		if (freshDate != null) {
			serverUrl = serverUrl + "?token=" + (token == null ? "" : token)
					+ "&pageNo=" + page + "&pageSize=9" + "&refreshTime="
					+ freshDate.replace(" ", "%20");
		} else {
			serverUrl = serverUrl + "?token=" + (token == null ? "" : token)
					+ "&pageNo=" + page + "&pageSize=9";
		}
		return serverUrl;
	}
	
	/**
	 * Returns null when insertTime does not match the pattern. Month labels use 30-day steps, so
	 * 45 days gives "1个月前" and anything past 180 days gives "6个月前".
	 */
	public static String getInfoTime(String insertTime){
		String tune=null;
		DateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// Formatting then reparsing drops milliseconds, so both instants are compared at
			// whole-second precision in the default time zone.
			Date now=df.parse(df.format(new Date()));
			Date date=df.parse(insertTime);
			// Worked case: a gap of 26h 5m gives day=1 and "1天前", while 3h 20m gives day=0, hour=3
			// and "3小时前".
			long l=now.getTime()-date.getTime();
			long day=l/(24*60*60*1000);
			long hour=(l-day*24*60*60*1000)/(60*60*1000);
			long min=(l-day*24*60*60*1000-hour*60*60*1000)/(60*1000);
			if(day>180){
				tune="6个月前";
			}else if(day<=180 && day>150){
				tune="5个月前";
			}else if(day<=150 && day>120){
				tune="4个月前";
			}else if(day<=120 && day>90){
				tune="3个月前";
			}else if(day<=90 && day>60){
				tune="2个月前";
			}else if(day<=60 && day>30){
				tune="1个月前";
			}else if(day<=30 && day>=1){
				tune=day + "天前";
			}else if(hour<=24 && hour>=1){
				tune=hour + "小时前";
			}else if(min<=60 && min>0){
				tune=min + "分钟前";
			}else {
				// Gaps under a minute give min=0, and future times give negative parts; both fall
				// through to here.
				tune="1分钟前";
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return tune;
	}
	
	/**
	 * Returns true only for an EditText touched outside its bounds, and a touch exactly on an edge
	 * counts as outside. The rectangle comes from getLocationInWindow, so the event's X and Y must
	 * be window coordinates, as in an activity-level dispatch.
	 */
	public static boolean isShouldHideInput(View v, MotionEvent event) {  
	     if (v != null && (v instanceof EditText)) {  
	         int[] leftTop = { 0, 0 };  
	         //获取输入框当前的location位置  
	         v.getLocationInWindow(leftTop);  
	         int left = leftTop[0];  
	         int top = leftTop[1];  
	         int bottom = top + v.getHeight();  
	         int right = left + v.getWidth();  
	         if (event.getX() > left && event.getX() < right  
	                 && event.getY() > top && event.getY() < bottom) {  
	             // 点击的是输入框区域，保留点击EditText的事件  
	             return false;  
	         } else {  
	             return true;  
	         }  
	     }  
	     return false;  
	}
	
	
	/**
	 * Synchronized so concurrent callers on one instance share a single DBManager, which keeps the
	 * context passed on the first call.
	 */
	private synchronized DBManager getDBManager(Context context) {
		if (dbManager == null) {
			dbManager = new DBManager(context);
		}
		return dbManager;
	}
}
