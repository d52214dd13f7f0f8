/*
 * Keeps a logged-in user's measurement and medicine reminders, plus some reminder settings, in
 * step between the local database and the server, and does so only when the channel code is 23, a
 * user is logged in and the network is available. onStartCommand builds nine endpoint URLs from
 * string resources, the server base and the login token, then calls syncReminderInfo. That method
 * starts one background thread that runs four steps in a fixed order: pull Unicom service flags
 * into preferences, sync measurement reminders (type "1"), sync medicine reminders (type "0"),
 * then push the local medicine switch to the server if the two differ. The URL fields and mgr are
 * written in onStartCommand and read by that thread.
 */
package com.talmelia.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.kang.hypotension.R;

import com.talmelia.TalmeliaApplication;
import com.talmelia.alarm.ReminderCenter;
import com.talmelia.bean.ReminderBean;
import com.talmelia.channel.ChannelUtil;
import com.talmelia.util.ComonLog;
import com.talmelia.util.DBManager;
import com.talmelia.util.SharedPreferencesUtil;
import com.talmelia.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步历史健康管理提醒数据
 */
public class SyncReminderService extends Service {

	private String TAG = getClass().getSimpleName();
	// 新增、修改、删除
	private String get_medicine_reminder_url;
	/**
	 * Each URL field is rebuilt from its format resource on every start that passes the check in
	 * onStartCommand, so values appended to a field later only last until the next such start.
	 */
	private String delete_medicine_reminder_url;
	private String save_medicine_reminder_url;
	private String get_measure_reminder_url;
	private String delete_measure_reminder_url;
	private String save_measure_reminder_url;
	// 获取联通温情服务设置
	private String get_wo_reminder_url;
	// 获取、更新其他设置
	private String get_reminder_conf_url;
	private String update_reminder_conf_url;
	/**
	 * Created on the first start that passes the check, then reused by later starts and by every
	 * sync thread.
	 */
	private DBManager mgr = null;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service can only be started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ComonLog.d(TAG, "同步服务启动");
		// If any of the three conditions fails, no URLs are built and no sync thread starts, but
		// the start command still returns normally.
		if (ChannelUtil.getChannel(getApplicationContext()).code == 23
				&& TalmeliaApplication.getSharedApplication().isLogin()
				&& Util.getNetworkIsAvailable(getApplicationContext())) {

			if (mgr == null) {
				mgr = new DBManager(getApplicationContext());
			}

			// 服务器地址
			String serverurl = getResources().getString(R.string.server_url);
			// 获取服务端提醒数据（药品）
			get_medicine_reminder_url = String.format(getResources()
					.getString(R.string.get_medicine_reminder_url), serverurl);
			// 删除服务端提醒数据（药品）
			delete_medicine_reminder_url = String.format(getResources()
					.getString(R.string.delete_medicine_reminder_url),
					serverurl);
			// 新增/修改 提醒数据（药品）
			save_medicine_reminder_url = String.format(getResources()
					.getString(R.string.save_medicine_reminder_url), serverurl);
			// 获取服务端提醒数据（测量）
			get_measure_reminder_url = String.format(getResources().getString(
					R.string.get_measure_reminder_url), serverurl);
			// 删除服务端提醒数据（测量）
			delete_measure_reminder_url = String.format(getResources()
					.getString(R.string.delete_measure_reminder_url), serverurl);
			// 新增/修改 提醒数据（测量）
			save_measure_reminder_url = String.format(getResources().getString(
					R.string.save_measure_reminder_url), serverurl);
			// 获取服务端联通温情服务设置
			get_wo_reminder_url = String.format(getResources()
					.getString(R.string.get_wo_reminder_url), serverurl);
			// 获取服务端提醒设置开关
			get_reminder_conf_url = String.format(getResources().getString(
					R.string.get_reminder_conf_url), serverurl);
			// 更新服务端提醒设置开关
			update_reminder_conf_url = String.format(getResources()
					.getString(R.string.update_reminder_conf_url), serverurl);

			// getToken returns null when there is no login user or no readable "token" value, and
			// in that case an empty string is appended, so each URL goes out without a token.
			String token = getToken();
			get_medicine_reminder_url += (token == null ? "" : token);
			delete_medicine_reminder_url += (token == null ? "" : token);
			save_medicine_reminder_url += (token == null ? "" : token);
			get_measure_reminder_url += (token == null ? "" : token);
			delete_measure_reminder_url += (token == null ? "" : token);
			save_measure_reminder_url += (token == null ? "" : token);
			get_wo_reminder_url += (token == null ? "" : token);
			get_reminder_conf_url += (token == null ? "" : token);
			update_reminder_conf_url += (token == null ? "" : token);

			// syncReminderInfo returns at once, because all network and database work runs on the
			// thread it starts.
			syncReminderInfo();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 同步提醒数据
	 */
	private void syncReminderInfo() {
		// Each start that passes the check in onStartCommand starts its own thread.
		new Thread() {

			@Override
			public void run() {
				syncUnicomReminder(); // 同步联通温情服务状态
				syncMeasureReminder(); // 同步测量提醒数据
				syncMedicineReminder(); // 同步药品提醒数据
				syncUnicomReminderStatus(); // 同步提醒设置开关状态至服务器
			}

			// ----------------------- 同步 测量提醒数据 -------------------------------

			private void syncMeasureReminder() {
				// 1 待删除数据: 删除服务器数据,删除本地数据
				// 2 从服务端获取数据： 服务端有本地无，则添加至本地
				// 3 待修改数据 : 修改服务器端数据，然后更新本地数据
				// 4 待新增数据 : 新增服务器端数据，然后更新本地数据

				// 1 待删除数据 : 删除服务器数据,删除本地数据
				List<ReminderBean> offlineReminder = mgr.queryOfflineReminder(
						"1", DBManager.OfflineType.DELETE);
				// Deletions are pushed before the pull, so a reminder deleted on the server here
				// is no longer in the list that step 2 fetches.
				if (offlineReminder.size() > 0) {
					for (ReminderBean bean : offlineReminder) {
						// 删除服务端数据
						String cururl = delete_measure_reminder_url + "&id="
								+ bean.get_serverId();
						try {
							JSONObject resultInfo = Util.deleteContent(cururl);
							// The local record is deleted only when the server reports success, so
							// after a failed server delete the local record is left in place.
							if (Util.isSuccessful(resultInfo)) { // 删除服务端成功
								bean.setIsOfflineDelete(0);
								// 删除本地数据
								if (ReminderCenter.deleteReminder(mgr, bean,
										getApplicationContext()) > 0) {
									ComonLog.d(TAG, "同步 测量提醒删除数据 至服务器成功："
											+ bean);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				// 2 从服务端获取数据 : 服务端有本地无，则添加至本地
				try {
					// A single try wraps the whole pull, so an exception while fetching or saving
					// stops the rest of the pull, while steps 3 and 4 still run.
					JSONObject content = Util
							.getContent(get_measure_reminder_url);
					ComonLog.d(TAG, "获取服务端数据：" + content);
					if (Util.isSuccessful(content)) {
						List<ReminderBean> serverReminder = parseJsonToBean(
								content, 1);
						if (serverReminder != null && serverReminder.size() > 0) {
							for (ReminderBean reminderBean : serverReminder) {
								// Only server records that isReminderExsist reports as missing
								// locally for type "1" are saved, so records already present are
								// not added twice.
								if (!mgr.isReminderExsist(reminderBean, "1")) {
									// TODO 新增数据需要重新设置提醒时间吗？
									// 本地添加
									if (ReminderCenter.saveReminder(mgr,
											reminderBean,
											getApplicationContext()) > 0) {
										ComonLog.d(TAG, "同步 测量提醒添加数据 至本地成功："
												+ reminderBean);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 3 待修改数据 : 修改服务器端数据，然后更新本地数据
				offlineReminder = mgr.queryOfflineReminder("1",
						DBManager.OfflineType.UPDATE);
				if (offlineReminder.size() > 0) {
					for (ReminderBean bean : offlineReminder) {
						// 修改服务端数据
						JSONObject curResult = postToServer(bean, "1");
						// On failure nothing local is changed, so the record keeps its
						// pending-update state.
						if (Util.isSuccessful(curResult)) {
							// 更新本地状态
							ComonLog.d(TAG, "同步 测量提醒修改数据 至服务器成功：" + bean);
							// The update flag is cleared on the bean before saveReminder, so the
							// saved record no longer has it set.
							bean.setIsOfflineUpdate(0);
							if (ReminderCenter.saveReminder(mgr, bean,
									getApplicationContext()) > 0) {
								ComonLog.d(TAG, "本地 测量提醒修改数据 状态更新成功："
										+ bean);
							}
						}
					}
				}

				// 4 待新增数据 : 新增服务器端数据，然后更新本地数据
				offlineReminder = mgr.queryOfflineReminder("1",
						DBManager.OfflineType.CREATE);
				// postToServer sends an "id" only when the bean's server id is above 0, so these
				// records are posted without an id and the server's reply carries the new one.
				if (offlineReminder.size() > 0) {
					for (ReminderBean bean : offlineReminder) {
						// 新增服务端数据
						JSONObject curResult = postToServer(bean, "1");
						if (Util.isSuccessful(curResult)) {
							ComonLog.d(TAG, "同步 测量提醒新增数据 至服务器成功：" + bean);
							// 修改本地数据的serverId
							try {
								// getInt throws JSONException if the reply has no "id"; that is
								// caught, and the local record is not saved with a server id.
								int serverId = curResult.getInt("id");
								bean.set_serverId(serverId);
								if (ReminderCenter.saveReminder(mgr, bean,
										getApplicationContext()) > 0) {
									ComonLog.d(TAG, "本地 测量提醒新增数据 serverId更新成功："
											+ bean);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}

			// ----------------------- 同步 药品提醒数据 -------------------------------

			private void syncMedicineReminder() {
				// 1 待删除数据: 删除服务器数据,删除本地数据
				// 2 从服务端获取数据： 服务端有本地无，则添加至本地
				// 3 待修改数据 : 修改服务器端数据，然后更新本地数据
				// 4 待新增数据 : 新增服务器端数据，然后更新本地数据

				// 1 待删除数据 : 删除服务器数据,删除本地数据
				List<ReminderBean> offlineReminder = mgr.queryOfflineReminder(
						"0", DBManager.OfflineType.DELETE);
				// The same four steps as the measurement sync, using type "0" and the medicine
				// URLs; for this type postToServer also sends drugName, measure and times.
				if (offlineReminder.size() > 0) {
					for (ReminderBean bean : offlineReminder) {
						// 删除服务端数据
						String cururl = delete_medicine_reminder_url + "&id="
								+ bean.get_serverId();
						try {
							JSONObject resultInfo = Util.deleteContent(cururl);
							if (Util.isSuccessful(resultInfo)) { // 删除服务端成功
								bean.setIsOfflineDelete(0);
								// 删除本地数据
								if (ReminderCenter.deleteReminder(mgr, bean,
										getApplicationContext()) > 0) {
									ComonLog.d(TAG, "同步 服药提醒删除数据 至服务器成功："
											+ bean);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				// 2 从服务端获取数据 : 服务端有本地无，则添加至本地
				try {
					JSONObject content = Util
							.getContent(get_medicine_reminder_url);
					ComonLog.d(TAG, "获取服务端数据：" + content);
					if (Util.isSuccessful(content)) {
						List<ReminderBean> serverReminder = parseJsonToBean(
								content, 0);
						if (serverReminder != null && serverReminder.size() > 0) {
							for (ReminderBean reminderBean : serverReminder) {
								// Type "0" restricts the existence check to medicine reminders.
								if (!mgr.isReminderExsist(reminderBean, "0")) {
									// TODO 新增数据需要重新设置提醒时间吗？
									// 本地添加
									if (ReminderCenter.saveReminder(mgr,
											reminderBean,
											getApplicationContext()) > 0) {
										ComonLog.d(TAG, "同步 服药提醒添加数据 至本地成功："
												+ reminderBean);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 3 待修改数据 : 修改服务器端数据，然后更新本地数据
				offlineReminder = mgr.queryOfflineReminder("0",
						DBManager.OfflineType.UPDATE);
				if (offlineReminder.size() > 0) {
					for (ReminderBean bean : offlineReminder) {
						// 修改服务端数据
						JSONObject curResult = postToServer(bean, "0");
						// On failure the local record stays unchanged and is not marked as synced.
						if (Util.isSuccessful(curResult)) {
							// 更新本地状态
							ComonLog.d(TAG, "同步 服药提醒修改数据 至服务器成功：" + bean);
							bean.setIsOfflineUpdate(0);
							if (ReminderCenter.saveReminder(mgr, bean,
									getApplicationContext()) > 0) {
								ComonLog.d(TAG, "本地 服药提醒修改数据 状态更新成功："
										+ bean);
							}
						}
					}
				}

				// 4 待新增数据 : 新增服务器端数据，然后更新本地数据
				offlineReminder = mgr.queryOfflineReminder("0",
						DBManager.OfflineType.CREATE);
				if (offlineReminder.size() > 0) {
					for (ReminderBean bean : offlineReminder) {
						// 新增服务端数据
						JSONObject curResult = postToServer(bean, "0");
						if (Util.isSuccessful(curResult)) {
							ComonLog.d(TAG, "同步 服药提醒新增数据 至服务器成功：" + bean);
							// 修改本地数据的serverId
							try {
								// The id returned by the server is saved locally, so the record is
								// linked to its server copy.
								int serverId = curResult.getInt("id");
								bean.set_serverId(serverId);
								if (ReminderCenter.saveReminder(mgr, bean,
										getApplicationContext()) > 0) {
									ComonLog.d(TAG, "本地 服药提醒新增数据 serverId更新成功："
											+ bean);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}

			// ----------------------- 同步 联通温情服务状态 -------------------------------

			private void syncUnicomReminder() {
				try {
					JSONObject result = Util
							.getContent(get_wo_reminder_url);
					// The woReminder object is read only after a successful response, so a failed
					// request leaves the stored preferences as they were.
					if (Util.isSuccessful(result)) {

						JSONObject content = Util.getJSONObjectInJSON(result,
								"woReminder");
						ComonLog.d(TAG, "" + content);
						Util.getIntValueInJSON(content, "userId");
						int isSendSms = Util.getIntValueInJSON(content,
								"isSendSms");
						int isSendAdvice = Util.getIntValueInJSON(content,
								"isSendAdvice");
						int isSendActivity = Util.getIntValueInJSON(content,
								"isSendActivity");

						// 同步数据至本地
						isSendSms = isSendSms == 1 ? 1 : 0;
						isSendAdvice = isSendAdvice == 1 ? 1 : 0;
						isSendActivity = isSendActivity == 1 ? 1 : 0;
						// The server values replace the local preference values without comparing
						// them first.
						SharedPreferencesUtil.saveIsSendSms(
								getApplicationContext(), isSendSms);
						SharedPreferencesUtil.saveIsSendAdvice(
								getApplicationContext(), isSendAdvice);
						SharedPreferencesUtil.saveIsSendActivity(
								getApplicationContext(), isSendActivity);
						ComonLog.d(TAG, "同步 联通温情服务 至本地成功：isSendSms:"
								+ isSendSms + "\t\tisSendAdvice:" + isSendAdvice
								+ "\t\tisSendActivity:" + isSendActivity);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// ----------------------- 同步 提醒设置开关状态 -------------------------------

			private void syncUnicomReminderStatus() {
				try {
					// 从服务端获取提醒设置开关状态
					JSONObject result = Util
							.getContent(get_reminder_conf_url);
					// 本地服药提醒开关与服务端不一致时，以本地为准更新服务端
					if (Util.isSuccessful(result)) {
						JSONObject content = Util.getJSONObjectInJSON(result,
								"reminderConf");
						Util.getIntValueInJSON(content, "userId");
						int isMeasureReminder = Util.getIntValueInJSON(content,
								"isMeasureReminder");
						int isMedicineReminder = Util.getIntValueInJSON(
								content, "isMedicineReminder");
						int isFriendReminder = Util.getIntValueInJSON(content,
								"isFriendReminder");
						ComonLog.d(TAG, "服务器端提醒设置开关状态：&isMeasureReminder="
								+ isMeasureReminder + "&isMedicineReminder="
								+ isMedicineReminder + "&isFriendReminder="
								+ isFriendReminder);
						boolean curMedicineStatus = SharedPreferencesUtil
								.getMedicineRemind(getApplicationContext());
						// The server is updated only on a mismatch; for example, a local switch of
						// true with a server value of 0 sends isMedicineReminder=1.
						if ((curMedicineStatus && isMedicineReminder == 0)
								|| (!curMedicineStatus && isMedicineReminder == 1)) {
							isMedicineReminder = curMedicineStatus ? 1 : 0;
							// The parameters are appended to the field itself, and onStartCommand
							// rebuilds that field on each qualifying start.
							update_reminder_conf_url += ("&isMeasureReminder="
									+ isMeasureReminder
									+ "&isMedicineReminder="
									+ isMedicineReminder + "&isFriendReminder=" + isFriendReminder);
							// The update is sent with getContent, the same helper used for the
							// reads above.
							JSONObject updateResult = Util
									.getContent(update_reminder_conf_url);
							if (Util.isSuccessful(updateResult)) {
								ComonLog.d(TAG, "更新提醒设置开关状态至服务器成功："
										+ "&isMeasureReminder=" + isMeasureReminder
										+ "&isMedicineReminder=" + isMedicineReminder
										+ "&isFriendReminder=" + isFriendReminder);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 解析List
	 * 
	 * @param reminderType
	 *            习惯类别——服药习惯（正在使用）:0 测量提醒——测量类型:1
	 */
	protected List<ReminderBean> parseJsonToBean(JSONObject content,
			int reminderType) {

		// Returns null when "records" is missing or empty, and both callers check for null before
		// looping.
		JSONArray jsonArray = Util.getJSONArrayInJSON(content, "records");
		if (jsonArray == null || jsonArray.length() == 0) {
			return null;
		}

		List<ReminderBean> list = new ArrayList<ReminderBean>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				// A JSONException for one element is caught inside the loop, so that element is
				// skipped and the rest are still parsed.
				JSONObject json = jsonArray.getJSONObject(i);
				ReminderBean bean = new ReminderBean();
				bean.set_serverId(Util.getIntValueInJSON(json, "id"));
				bean.setPerson_name(Util.getStringValueInJSON(json, "name"));
				bean.setMedicine_name(Util
						.getStringValueInJSON(json, "drugName"));
				// The integer is turned into a string to fit the bean's field; for example,
				// measure 2 becomes "2".
				bean.setReminder_count("" + Util.getIntValueInJSON(json, "measure"));
				bean.setTimes("" + Util.getIntValueInJSON(json, "times"));
				bean.setWeeks(Util.getStringValueInJSON(json, "reminderDate"));
				bean.setReminder_time(Util.getStringValueInJSON(json, "reminderTime"));
				int isVoiceReminder = Util.getIntValueInJSON(json,
						"isVoiceReminder");
				// A phone number is copied only when its flag is 1; otherwise the bean keeps the
				// value it had when created.
				if (isVoiceReminder == 1) {
					bean.setVoice_remind_phonenumber(Util.getStringValueInJSON(json, "myMobile"));
				}
				int isFriendReminder = Util.getIntValueInJSON(json,
						"isFriendReminder");
				if (isFriendReminder == 1) {
					bean.setFriend_remind_phonenumber(Util.getStringValueInJSON(json, "friendMobile"));
				}
				// The type comes from the caller rather than from the JSON, which is why each sync
				// passes its own type.
				bean.setReminder_type(reminderType);
				// Each parsed record is given the current login's user name.
				bean.setUser_name(TalmeliaApplication.getSharedApplication().getLoginInfo().user_name);
				list.add(bean);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;

	}

	/**
	 * 获取当前用户的Token
	 */
	public static String getToken() {

		// This method is static and reads the logged-in user's JSON from the application object.
		JSONObject curJO = TalmeliaApplication.getSharedApplication()
				.getLoginUser();
		if (curJO == null) {
			return null;
		}
		String token = null;
		try {
			token = curJO.getString("token");
		} catch (Exception e) {
			// If reading the token fails, null is returned, the same as when there is no login
			// user.
			token = null;
			e.printStackTrace();
		}
		return token;
	}

	/**
	 * 提醒保存至服务器
	 * 
	 * @param remindStatus
	 *            习惯类别——服药习惯（正在使用）:0 测量提醒——测量类型:1
	 */
	protected JSONObject postToServer(ReminderBean bean, String remindStatus) {
		String url = null;
		// After trimming, "0" selects the medicine save URL and "1" the measurement one; any other
		// value leaves url null.
		if (remindStatus != null && remindStatus.trim().equals("0")) {
			url = save_medicine_reminder_url;
		} else if (remindStatus != null && remindStatus.trim().equals("1")) {
			url = save_measure_reminder_url;
		}

		HashMap<String, String> requestMap = new HashMap<String, String>();
		// A server id is sent only if the record already has one, which makes the post an update
		// rather than a create.
		if (bean.get_serverId() > 0) {
			requestMap.put("id", bean.get_serverId() + "");
		}
		requestMap.put("name", bean.getPerson_name());
		if (remindStatus != null && remindStatus.trim().equals("0")) {
			requestMap.put("drugName", bean.getMedicine_name());
			requestMap.put("measure", bean.getReminder_count());
			requestMap.put("times", bean.getTimes());
		}
		requestMap.put("reminderTime", bean.getReminder_time());
		requestMap.put("reminderDate", bean.getWeeks());
		// The flag is "1" when the stored number is longer than 4 characters; for example, length
		// 11 gives "1" and an empty string gives "0".
		requestMap.put("isVoiceReminder",
				bean.getVoice_remind_phonenumber().length() > 4 ? "1" : "0");
		requestMap.put("myMobile", bean.getVoice_remind_phonenumber());
		requestMap.put("isFriendReminder",
				bean.getFriend_remind_phonenumber().length() > 4 ? "1" : "0");
		requestMap.put("friendMobile", bean.getFriend_remind_phonenumber());
		ComonLog.d("AddRemindActivity",
				"保存提醒至服务器，requestMap" + requestMap);
		// The raw reply is returned so callers can check it with isSuccessful and read "id" from
		// it.
		JSONObject resultInfo = Util.postInfo(url, requestMap,
				null, null, true);
		ComonLog.d("AddRemindActivity",
				"保存提醒至服务器，resultInfo" + resultInfo);
		return resultInfo;
	}
}
