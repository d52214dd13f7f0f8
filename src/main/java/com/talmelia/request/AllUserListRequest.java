/*
 * Wraps several family and friend endpoints. Each public method builds a URL from a string
 * resource and the caller's parameter with getPostUrl, downloads it with Util.getContent and hands
 * the text to a private parser. Results come back as bean lists, a count or an errorCode, with
 * null or -1 standing for a failed download, bad text or a nonzero errorCode. getBeiJHRen instead
 * fills two lists the caller supplies, for a two-level grouped display. It parks them in the mList
 * and gList fields only while parseBeiData runs, so the parser can reach them.
 */
package com.talmelia.request;

import android.content.Context;

import cn.kang.hypotension.R;

import com.talmelia.bean.FamilyDataBean;
import com.talmelia.bean.FriendsDataBean;
import com.talmelia.util.ComonLog;
import com.talmelia.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllUserListRequest extends BaseRequest {
	private Context mContext = getContext();

	/**
	 * Groups the server's errorCode constants with a code and a family list, so both can travel as
	 * one result. setAppList replaces the list rather than adding to it.
	 */
	public static class ResultCode {
		public static final int RESULT_OK = 0;

		public static final int RESULT_ErrorDBOp = 1003;
		public static final int RESULT_ErrorDirection = 104;

		public static final int RESULT_ErrorEmpty = 106;
		public static final int RESULT_ErrorException = 101;
		public static final int RESULT_ErrorExternal = 107;
		public static final int RESULT_ErrorFmt = 102;
		public static final int RESULT_ErrorNotAllowed = 108;
		public static final int RESULT_ErrorParameter = 105;
		public static final int RESULT_ErrorUnknown = -1;

		int ErrorCode;
		ArrayList<FamilyDataBean> userList = new ArrayList<FamilyDataBean>();

		public int getResultCode() {
			return ErrorCode;
		}

		public void setResultCode(int resultCode) {
			ErrorCode = resultCode;
		}

		public ArrayList<FamilyDataBean> getUserList() {
			return userList;
		}

		public void setAppList(ArrayList<FamilyDataBean> appList1) {
			userList = appList1;
		}
	}

	public AllUserListRequest(Context context) {
		super(context);
	}

	/**
	 * Returns null on an empty body, and otherwise whatever parseFamilyData gives, which is null
	 * unless errorCode is 0.
	 */
	public ArrayList<FamilyDataBean> getFamilyList(String param) {
		String URL_TEXT = mContext.getResources().getString(R.string.user_family_meb);
		String map = "";
		try {
			String url = getPostUrl(URL_TEXT, param);
			map = Util.getContent(url).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		ComonLog.print(map);
		ArrayList<FamilyDataBean> familylist = null;
		if (map.length() == 0) {
			ComonLog.i("dubo", map);
			familylist = null;
		} else {
			familylist = parseFamilyData(map);
		}
		return familylist;
	}

	/**
	 * Same flow as getFamilyList, but the FriendsDataBean entries carry only each record's id; see
	 * parseFriendsData.
	 */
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
		if (map.length() == 0) {
			ComonLog.i("dubo", map);
			friendslist = null;
		} else {
			friendslist = parseFriendsData(map);
		}
		return friendslist;
	}

	/**
	 * Returns familyNum from the response, or -1 when the text is unparsable or errorCode is
	 * nonzero. The URL goes through map, so if the download throws, map still holds the URL text
	 * and that text is what reaches the parser.
	 */
	public int getFamilyListCount(String param) {
		String URL_FAMILY_COUNT = mContext.getResources().getString(R.string.user_family_count);
		String map = "";
		String url = getPostUrl(URL_FAMILY_COUNT, param);
		map = url;
		try {
			map = Util.getContent(map).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		int result = parseFamilyCount(map);
		return result;
	}

	/**
	 * Adds one group entry per ward to gList2 and, alongside it, one child list per ward to
	 * mList2, so index i of both lists describes the same ward. Nothing is added if errorCode is
	 * not 0.
	 */
	public void getBeiJHRen(String param, List<List<Map<String, FamilyDataBean>>> mList2, List<Map<String, String>> gList2) {
		mList = mList2;
		gList = gList2;
		String URL_BEI = mContext.getResources().getString(R.string.beijianhuren);
		String map = "";
		String url = getPostUrl(URL_BEI, param);
		map = url;
		if (map.length() == 0) {
			ComonLog.print("fsadasd" + map);
		}
		try {
			map = Util.getContent(map).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		parseBeiData(map);
		// Clearing the fields stops the instance from keeping the caller's lists after the call.
		mList = null;
		gList = null;
	}

	public int updateFamilyList(String param) {
		String URL_FAMILY_MEB = mContext.getResources().getString(R.string.user_family_meb_modify);
		String map = "";
		String url = getPostUrl(URL_FAMILY_MEB, param);
		map = url;
		try {
			map = Util.getContent(map).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		int result = pareseUpdateFamily(map);
		return result;
	}

	/**
	 * Returns the errorCode field, or -1 for null or empty text, text that is not JSON, or a
	 * missing integer errorCode.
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
	 * Child rows per ward, set only during getBeiJHRen. Each inner list starts with the ward
	 * itself, followed by that ward's family members, and every row is keyed by childTextView.
	 */
	private List<List<Map<String, FamilyDataBean>>> mList;

	/**
	 * Group rows per ward, set only during getBeiJHRen, each a one-entry map under groupTextView.
	 */
	private List<Map<String, String>> gList;

	/**
	 * The count is read only when errorCode is 0. A missing familyNum throws inside the try block,
	 * so the result stays -1.
	 */
	private int parseFamilyCount(String text) {
		int result_num = -1;
		if (text != null && text.length() > 0) {
			try {
				JSONObject jObject = new JSONObject(text);

				if (jObject.getInt("errorCode") == 0) {

					result_num = jObject.getInt("familyNum");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result_num;
	}

	/**
	 * For each ward in the wards array, a group label made of a fixed prefix plus real_name goes
	 * into gList. A child list goes into mList, made of the ward (id from myId, name from
	 * real_name) followed by one entry per item of its families array (id, familyName). For
	 * example, a ward with 2 families adds 1 map to gList and a list of 3 maps to mList.
	 */
	private void parseBeiData(String text) {
		ComonLog.e("Tag", "asdasdasdasdasd" + text);
		if (text != null && text.length() > 0) {
			JSONObject jObject = null;
			try {
				jObject = new JSONObject(text);

				if (jObject.getInt("errorCode") == 0) {
					JSONArray jsonArray = jObject.getJSONArray("wards");
					ComonLog.print("lenght" + jsonArray.length());
					for (int i = 0; i < jsonArray.length(); ++i) {
						FamilyDataBean gBean = new FamilyDataBean();

						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String gid = Util.getString(jsonObject, "myId");
						gBean.setFid(gid);
						String gfamilyName = Util.getString(jsonObject, "real_name");
						gBean.setFamilyName(gfamilyName);
						Map<String, String> groupDataTemp = new HashMap<String, String>();
						groupDataTemp.put("groupTextView", "被监护人:" + gfamilyName);
						gList.add(groupDataTemp);
						ArrayList<Map<String, FamilyDataBean>> childDataTempGro = new ArrayList<Map<String, FamilyDataBean>>();
						Map<String, FamilyDataBean> childDataTempDet = new HashMap<String, FamilyDataBean>();
						childDataTempDet.put("childTextView", gBean);
						childDataTempGro.add(childDataTempDet);
						JSONArray array_func = jsonObject.getJSONArray("families");
						ComonLog.print("lenght" + array_func.length());
						for (int j = 0; j < array_func.length(); j++) {
							FamilyDataBean bean = new FamilyDataBean();

							String id = Util.getString(array_func.getJSONObject(j), "id");
							bean.setFid(id);
							String familyName = Util.getString(array_func.getJSONObject(j), "familyName");
							bean.setFamilyName(familyName);
							Map<String, FamilyDataBean> childDataTempDet1 = new HashMap<String, FamilyDataBean>();
							childDataTempDet1.put("childTextView", bean);
							childDataTempGro.add(childDataTempDet1);
						}
						mList.add(childDataTempGro);

					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Builds one FamilyDataBean per records entry. Gender and age are read through
	 * Util.getIntValueInJSON, and the other fields as strings. The result is null unless errorCode
	 * is 0, and an exception in the middle of the loop returns the beans built before it.
	 */
	private ArrayList<FamilyDataBean> parseFamilyData(String text) {
		ArrayList<FamilyDataBean> familylist = null;
		JSONObject jObject = null;
		if (text != null && text.length() > 0) {
			try {
				jObject = new JSONObject(text);

				if (jObject.getInt("errorCode") == 0) {
					JSONArray jsonArray = jObject.getJSONArray("records");
					familylist = new ArrayList<FamilyDataBean>();

					for (int i = 0; i < jsonArray.length(); ++i) {
						FamilyDataBean bean = new FamilyDataBean();

						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String id = Util.getString(jsonObject, "id");
						bean.setFid(id);
						String userid = Util.getString(jsonObject, "userId");
						ComonLog.i("Tag", "userid data:" + userid);
						bean.setUserId(userid);
						String familyName = Util.getString(jsonObject, "familyName");
						ComonLog.print("familyName data:" + familyName);
						int sex = Util.getIntValueInJSON(jsonObject, "gender");
						bean.setSex(sex);
						bean.setFamilyName(familyName);
						String headImg = Util.getString(jsonObject, "headImg");
						bean.setHeadImg(headImg);

						String weight = Util.getString(jsonObject, "weight");
						bean.setWeight(weight);
						String height = Util.getString(jsonObject, "height");
						bean.setHeight(height);

						String birthday = Util.getString(jsonObject, "birthday");
						bean.setBirthday(birthday);
						String date = Util.getString(jsonObject, "createDate");
						bean.setCreateDate(date);
						int age = Util.getIntValueInJSON(jsonObject, "age");
						bean.setAge(age);
						familylist.add(bean);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return familylist;
	}

	/**
	 * Each bean gets only its id, through setFid. A nonzero errorCode returns early with null, and
	 * an exception in the middle of the loop returns the entries read so far.
	 */
	private ArrayList<FriendsDataBean> parseFriendsData(String text) {
		ArrayList<FriendsDataBean> friendslist = null;
		JSONObject jObject = null;
		if (text != null && text.length() > 0) {
			try {
				jObject = new JSONObject(text);

				if (jObject.getInt("errorCode") != 0) {
					return friendslist;
				}
				JSONArray jsonArray = jObject.getJSONArray("records");
				friendslist = new ArrayList<FriendsDataBean>();

				for (int i = 0; i < jsonArray.length(); ++i) {
					FriendsDataBean bean = new FriendsDataBean();

					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String id = Util.getString(jsonObject, "id");
					bean.setFid(id);
					String userid = Util.getString(jsonObject, "userId");
					ComonLog.i("Tag", "userid data:" + userid);
					friendslist.add(bean);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return friendslist;
	}
}
