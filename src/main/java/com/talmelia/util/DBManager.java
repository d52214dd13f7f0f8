/*
 * Stores the app's local data in one SQLite database reached through DBHelper: blood-pressure
 * records, login users, reminders and their alarm links, cached article and question lists,
 * pedometer days, health-track summaries, family members and community posts. Most methods open a
 * handle from dbHelper, keep it in the shared curDB or writeDB field and close it in a finally
 * block, so no connection stays open between calls. Server data arrives as JSON or bean lists and
 * is inserted row by row. SQL that keeps only the highest _id for each natural key then prunes
 * duplicates. Queries rebuild beans or server-shaped JSONObjects, and some derive extra fields
 * such as per-day first flags, pulse classes and fallback evaluations.
 */
package com.talmelia.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.talmelia.TalmeliaApplication;
import com.talmelia.alarm.ReminderItem;
import com.talmelia.auth.LoginUser;
import com.talmelia.bean.CacheMark;
import com.talmelia.bean.FamilyDataBean;
import com.talmelia.bean.HealthDataTrack;
import com.talmelia.bean.HealthRecordTrack;
import com.talmelia.bean.HealthTipsBean;
import com.talmelia.bean.ReminderBean;
import com.talmelia.community.bean.CommunityInfo;
import com.talmelia.measure.HealthRecord;
import com.talmelia.measure.HeartDataResult;
import com.talmelia.measure.Pedometer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the methods marked synchronized take the instance lock; the others can run at the same time
 * on other threads while sharing the curDB and writeDB fields.
 */
public class DBManager {

	/**
	 * Every data method calls getReadableDatabase or getWritableDatabase on this helper, so it
	 * must stay non-null until releaseResource.
	 */
	private DBHelper dbHelper;

	/**
	 * Holds the handle of the most recent query-style call; each method reassigns it before use
	 * and normally closes it before returning, so between calls it refers to a closed database.
	 */
	private SQLiteDatabase curDB;

	/**
	 * Holds the handle used by most write methods; nested calls such as updateUserInfo or
	 * deleteDuplicateRecord reassign and close it, which is why callers reopen it after such a
	 * call instead of reusing the earlier value.
	 */
	private SQLiteDatabase writeDB;

	/**
	 * Kept only to build DBHelper in the constructor and cleared by releaseResource.
	 */
	private Context context;

	private String TAG = DBManager.class.getSimpleName();

	/**
	 * Chooses which unsynchronized reminder rows queryOfflineReminder returns: rows flagged
	 * isOfflineDelete, rows flagged isOfflineUpdate, or rows whose serverId is negative.
	 */
	public enum OfflineType {

		DELETE, UPDATE, CREATE
	}

	/**
	 * Only builds the helper; no database is opened until a data method runs.
	 */
	public DBManager(Context context) {
		this.context = context;
		dbHelper = new DBHelper(context);
	}

	/**
	 * ClassName: DBManager 
	 * Function: 释放资源
	 */
	public void releaseResource() {
		// Drops every reference this instance holds; afterwards any data method dereferences the
		// null dbHelper, so the instance cannot be used again and a new DBManager must be created.
		if (context != null) {
			context = null;
		}

		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}

		if (curDB != null) {
			curDB.close();
			curDB = null;
		}

		if (writeDB != null) {
			writeDB.close();
			writeDB = null;
		}
		// Asks the VM for garbage collection three times after the references are dropped; the VM
		// is free to ignore each request.
		System.gc();
		System.gc();
		System.gc();
	}

	/**
	 * ClassName: DBManager 
	 * Function: 插入登录用户信息
	 */
	public void insertUserInfo(LoginUser user) {
		// This handle is replaced inside updateUserInfo, which closes its own one, so the insert
		// branch below opens a fresh handle before writing.
		writeDB = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("user_name", user.user_name);
		values.put("user_password", user.user_password);
		// login_state is written only when a new row is inserted; updateUserInfo never changes it
		// for an existing user.
		values.put("login_state", user.login_state);

		// Upserts by user_name: an existing row gets the new password and modified date, and
		// update returns 0 when no row matches, so only then is a row inserted. Example: the first
		// login of a name updates 0 rows and inserts; a later login updates 1 row and skips the
		// insert.
		int updatetCode = updateUserInfo(user);
		if (updatetCode < 1) {
			writeDB = dbHelper.getWritableDatabase();
			try {
				writeDB.insert("LoginUser", null, values);
			} finally {
				writeDB.close();
			}

		}

	}

	/**
	 * ClassName: DBManager 
	 * Function: 插入血压测量数据
	 */
	public synchronized long insertHealthRecord(HealthRecord healthRecord) {
		// Returns 0 for a null record, -1 if the insert fails, otherwise the new row id; batch
		// methods that already hold the instance lock call it reentrantly.
		long long_code = 0;

		if (healthRecord == null) {
			return long_code;
		}

		writeDB = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("hId", healthRecord.hId);
		values.put("user_name", healthRecord.user_name);
		values.put("dbp", healthRecord.dbp_value);
		values.put("sbp", healthRecord.sbp_value);
		// Pulse pressure is derived here as systolic minus diastolic, independent of the record's
		// own pp field; for example sbp 120 and dbp 80 store pp 40.
		values.put("pp", (healthRecord.sbp_value - healthRecord.dbp_value));
		values.put("pulse", healthRecord.pulse_value);
		values.put("note", healthRecord.note);
		// isUpload 0 marks a row the server has not received yet; findNoUploadHealthRecords
		// selects those rows, while insertHealthRecords stores server data with 1.
		values.put("isUpload", healthRecord.isUpload);
		values.put("exam_time", healthRecord.record_datetime);
		values.put("family_id", healthRecord.family_id);
		values.put("measure_type", healthRecord.measureType);
		values.put("risk", healthRecord.indicator);
		values.put("evaluation_value", healthRecord.evaluation);
		values.put("mobile", healthRecord.mobile);

		// Reset from 0 to -1 so that an insert that throws reports failure rather than the
		// null-record code.
		long_code = -1;
		try {
			long_code = writeDB.insert("HealthRecord", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			writeDB.close();

		}
		return long_code;
	}

	/**
	 * ClassName: DBManager 
	 * Function: 插入健康资讯数据
	 */
	public long insertHealthTips(HealthTipsBean healthTipsBean) {
		// Returns the new row id or -1; no duplicate check is made, so the same tip id can be
		// stored twice unless healthTipsIsExist is consulted first.
		long long_code = -1;

		writeDB = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("id", healthTipsBean.getId());
		values.put("pageNum", healthTipsBean.getPageNo());
		values.put("title", healthTipsBean.getTitle());
		values.put("source", healthTipsBean.getSource());
		values.put("tipTime", healthTipsBean.getTipTime());
		values.put("headerImage", healthTipsBean.getHeaderImage());
		// The boolean is stored as 1 or 0; queryHealthTips treats only 1 as true.
		if (healthTipsBean.isInMyFav()) {
			values.put("inMyFav", 1);
		} else {
			values.put("inMyFav", 0);
		}
		try {
			long_code = writeDB.insert("HealthTips", null, values);
		} finally {
			writeDB.close();
		}
		return long_code;
	}

	/**
	 * ClassName: DBManager 
	 * Function: 更新健康资讯信息
	 */
	public boolean updateHealthTipsIsRead(HealthTipsBean healthTipsBean) {

		writeDB = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		if (healthTipsBean.isRead()) {
			values.put("isRead", 1);
		} else {
			values.put("isRead", 0);
		}

		int updateCode = -1;
		try {
			// Matches on the server id column, not on _id; the result is true only when at least
			// one row changed, so an unknown id gives false.
			updateCode = writeDB.update("HealthTips", values, "id = ?", new String[] { "" + healthTipsBean.getId() });
		} finally {
			writeDB.close();
		}
		return updateCode > 0 ? true : false;
	}

	/**
	 * ClassName: DBManager 
	 * Function: 判断数据库是否存在此条健康资讯
	 */
	public boolean healthTipsIsExist(int id) {
		// The result depends only on whether any HealthTips row has this id; the selected columns
		// play no part in the answer.
		curDB = dbHelper.getReadableDatabase();

		String[] columns = { "_id", "id", "pageNum", "title", "source", "headerImage", "tipTime", "isRead", "inMyFav", };
		Cursor cursor = null;
		try {
			cursor = curDB.query("HealthTips", columns, "id=?", new String[] { String.valueOf(id) }, null, null, null);
			if (cursor == null)
				return false;
			if (cursor.getCount() <= 0)
				return false;
		} finally {
			cursor.close();
			curDB.close();
		}
		return true;
	}

	/**
	 * ClassName: DBManager 
	 * Function: 查询健康资讯信息
	 */
	public LinkedList<HealthTipsBean> queryHealthTips() {
		curDB = dbHelper.getReadableDatabase();
		String[] columns = { "_id", "id", "pageNum", "title", "source", "headerImage", "tipTime", "isRead", "inMyFav" };
		Cursor cursor = null;
		LinkedList<HealthTipsBean> reminders = new LinkedList<HealthTipsBean>();

		try {
			// Sorted by tipTime descending as text, so newest-first holds only while every tipTime
			// string has the same fixed-width format; an empty table yields an empty list.
			cursor = curDB.query("HealthTips", columns, null, null, null, null, " tipTime desc");
			if (cursor != null && cursor.getCount() > 0) {
				HealthTipsBean healthTipsBean;
				while (cursor.moveToNext()) {
					healthTipsBean = new HealthTipsBean();
					healthTipsBean.setId(cursor.getInt(cursor.getColumnIndex("id")));
					healthTipsBean.setPageNo(cursor.getInt(cursor.getColumnIndex("pageNum")));
					healthTipsBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					healthTipsBean.setSource(cursor.getString(cursor.getColumnIndex("source")));
					healthTipsBean.setHeaderImage(cursor.getString(cursor.getColumnIndex("headerImage")));
					healthTipsBean.setTipTime(cursor.getString(cursor.getColumnIndex("tipTime")));
					// Any stored value other than 1, including NULL read as a number, maps to
					// false.
					if (cursor.getInt(cursor.getColumnIndex("inMyFav")) == 1) {
						healthTipsBean.setInMyFav(true);
					} else {
						healthTipsBean.setInMyFav(false);
					}
					if (cursor.getInt(cursor.getColumnIndex("isRead")) == 1) {
						healthTipsBean.setRead(true);
					} else {
						healthTipsBean.setRead(false);
					}
					reminders.add(healthTipsBean);
				}
			}
		} finally {
			cursor.close();
			curDB.close();
		}
		return reminders;
	}

	/**
	 * ClassName: DBManager 
	 * Function: 插入提醒数据
	 */
	public long insertReminder(ReminderItem reminderItem) {
		long long_code = -1;
		// Returns the new row id or -1; the row's _id later serves as the key for updateReminder,
		// deleteReminder and the ReminderAlarm links.
		writeDB = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("user_name", reminderItem.user_name);
		values.put("name", reminderItem.name);
		values.put("reminder_count", reminderItem.reminder_count);
		values.put("weeks", reminderItem.weeks);
		values.put("reminder_time", reminderItem.reminder_time);
		values.put("reminder_type", reminderItem.reminder_type);
		values.put("reminder_state", reminderItem.reminder_state);
		try {
			long_code = writeDB.insert("Reminder", null, values);
		} finally {
			writeDB.close();
		}
		return long_code;
	}

	/**
	 * ClassName: DBManager 
	 * Function: 更新提醒数据
	 */
	public int updateReminder(ReminderItem reminderItem) {

		writeDB = dbHelper.getWritableDatabase();

		// user_name is not in the values, so an update keeps the owner stored at insert time.
		ContentValues values = new ContentValues();
		values.put("name", reminderItem.name);
		values.put("reminder_count", reminderItem.reminder_count);
		values.put("weeks", reminderItem.weeks);
		values.put("reminder_time", reminderItem.reminder_time);
		values.put("reminder_type", reminderItem.reminder_type);
		values.put("reminder_state", reminderItem.reminder_state);

		int updateCode = -1;
		try {
			// Matches by local _id; the result is the number of rows changed, 0 when the id is
			// unknown.
			updateCode = writeDB.update("Reminder", values, "_id = ?", new String[] { "" + reminderItem.id });
		} finally {
			writeDB.close();
		}
		return updateCode;

	}

	/**
	 * ClassName: DBManager 
	 * Function: 删除提醒数据
	 */
	public int deleteReminder(String reminderItemID) {

		writeDB = dbHelper.getWritableDatabase();

		int deleteCode = -1;
		try {
			// Deletes by local _id passed as text and returns the rows removed; ReminderAlarm
			// links for this reminder are removed only by deleteAlarmForReminder.
			deleteCode = writeDB.delete("Reminder", "_id = ?", new String[] { reminderItemID });
		} finally {
			writeDB.close();
		}
		return deleteCode;

	}

	/**
	 * ClassName: DBManager 
	 * Function: 查询提醒数据
	 */
	public List<ReminderItem> findReminders(String user_name, String type) {
		curDB = dbHelper.getReadableDatabase();
		String[] columns = { "_id", "name", "reminder_count", "weeks", "reminder_time", "reminder_type", "reminder_state",
				"LastModifiedDate" };
		Cursor cursor = null;
		ReminderItem reminder;
		// Stays null when no row matches, so the caller receives null rather than an empty list.
		List<ReminderItem> reminders = null;
		try {
			// A null user_name drops the owner filter, returning every user's reminders of this
			// type.
			if (user_name == null) {
				cursor = curDB.query("Reminder", columns, "reminder_type=?", new String[] { type }, null, null,
						" LastModifiedDate desc ");
			} else {
				cursor = curDB.query("Reminder", columns, "user_name = ? and reminder_type=?", new String[] { user_name, type },
						null, null, " LastModifiedDate desc ");
			}
			if (cursor == null)
				return reminders;
			if (cursor.getCount() > 0) {
				// The list is sized from the row count; rows come newest LastModifiedDate first,
				// and user_name is not copied into the items.
				reminders = new ArrayList<ReminderItem>(cursor.getCount());
				while (cursor.moveToNext()) {
					reminder = new ReminderItem();
					reminder.id = cursor.getInt(cursor.getColumnIndex("_id"));
					reminder.reminder_count = cursor.getInt(cursor.getColumnIndex("reminder_count"));
					reminder.name = cursor.getString(cursor.getColumnIndex("name"));
					reminder.weeks = cursor.getString(cursor.getColumnIndex("weeks"));
					reminder.reminder_time = cursor.getString(cursor.getColumnIndex("reminder_time"));
					reminder.reminder_type = cursor.getInt(cursor.getColumnIndex("reminder_type"));
					reminder.reminder_state = cursor.getInt(cursor.getColumnIndex("reminder_state"));
					reminders.add(reminder);
				}
			}
		} finally {
			cursor.close();
			curDB.close();
		}

		return reminders;
	}

	/**
	 * ClassName: DBManager 
	 * Function: 是否存在提醒数据
	 */
	public boolean hasReminders(String user_name, String type) {
		curDB = dbHelper.getReadableDatabase();
		// count(1) returns exactly one row, so the loop reads a single count and the order clause
		// has no effect on the result.
		String[] columns = { "count(1) as remindeCount" };
		Cursor cursor = null;
		int remindeCount = 0;
		try {
			if (user_name == null) {
				cursor = curDB.query("Reminder", columns, "reminder_type=?", new String[] { type }, null, null,
						" LastModifiedDate desc ");
			} else {
				cursor = curDB.query("Reminder", columns, "user_name = ? and reminder_type=?", new String[] { user_name, type },
						null, null, " LastModifiedDate desc ");
			}
			// A null cursor is treated as no reminders, giving false.
			if (cursor == null)
				return remindeCount > 0 ? true : false;
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					remindeCount = cursor.getInt(cursor.getColumnIndex("remindeCount"));
				}
			}
		} finally {
			cursor.close();
			curDB.close();
		}

		return remindeCount > 0 ? true : false;
	}

	/**
	 * ClassName: DBManager 
	 * Function: 更新登录用户信息
	 */
	public int updateUserInfo(LoginUser user) {

		// Changes only password and lastModifiedDate for rows matching user_name; the result is
		// rows changed, 0 for an unknown name, and a failing update propagates its exception
		// instead of returning -1.
		writeDB = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("user_password", user.user_password);
		values.put("lastModifiedDate", user.getModifiedDate());

		int updateCode = -1;
		try {
			updateCode = writeDB.update("LoginUser", values, "user_name = ?", new String[] { user.user_name });
		} finally {
			writeDB.close();
		}
		return updateCode;

	}

	/**
	 * ClassName: DBManager 
	 * Function: 更新血压测量数据
	 */
	public synchronized int updateHealthRecord(HealthRecord record) {

		// Rewrites only the isUpload flag of the row whose local _id equals record.id; all
		// measurement fields stay as stored.
		writeDB = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("isUpload", record.isUpload);

		int updateCode = -1;
		try {
			updateCode = writeDB.update("HealthRecord", values, " _id = ?", new String[] { "" + record.id });
		} finally {
			writeDB.close();
		}

		return updateCode;

	}

	/**
	 * ClassName: DBManager 
	 * Function: 查询所有登录用户
	 */
	public List<LoginUser> findAllUsers() {
		curDB = dbHelper.getReadableDatabase();
		String[] columns = { "_id", "user_name", "user_password", "login_state", "lastModifiedDate" };
		// Newest lastModifiedDate first, so the first element is the most recently updated login;
		// the query runs outside the try, so a failing query leaves curDB open.
		Cursor cursor = curDB.query("LoginUser", columns, null, null, null, null, " lastModifiedDate desc ");
		LoginUser userInfo;
		List<LoginUser> users = null;
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					users = new ArrayList<LoginUser>(cursor.getCount());
					while (cursor.moveToNext()) {
						userInfo = new LoginUser();
						userInfo.user_name = cursor.getString(cursor.getColumnIndex("user_name"));
						userInfo.user_password = cursor.getString(cursor.getColumnIndex("user_password"));
						userInfo.login_state = cursor.getInt(cursor.getColumnIndex("login_state"));
						userInfo.strModifiedDate = cursor.getString(cursor.getColumnIndex("lastModifiedDate"));
						users.add(userInfo);
					}
				}
			} finally {
				cursor.close();
				curDB.close();
			}
		}

		// Null rather than an empty list when the table has no rows.
		return users;

	}

	/**
	 * ClassName: DBManager 
	 * Function: 查询最新测量数据
	 */
	public HealthRecord findLatestHealthRecord(String user_name) {
		curDB = dbHelper.getReadableDatabase();
		String[] columns = { "_id", "exam_time", "dbp", "sbp", "pulse", "pp" };
		Cursor cursor = null;
		HealthRecord latestHealthRecord = null;
		// A null user_name selects rows stored without a user name, not all rows.
		if (user_name == null) {
			cursor = curDB.query("HealthRecord", columns, "user_name is null", null, null, null, " _id desc ");
		} else {
			// Ordered by _id descending, so the first row is the most recently inserted one for
			// that user.
			cursor = curDB.query("HealthRecord", columns, "user_name = ?", new String[] { user_name }, null, null,
					" _id desc ");
		}
		try {
			if (cursor == null)
				return latestHealthRecord;
			if (cursor.getCount() > 0) {
				// The loop exits after the first row; only time, dbp, sbp and pulse are filled,
				// and the result stays null when no row matches.
				while (cursor.moveToNext()) {
					latestHealthRecord = new HealthRecord();
					latestHealthRecord.record_datetime = cursor.getString(cursor.getColumnIndex("exam_time"));
					latestHealthRecord.dbp_value = cursor.getInt(cursor.getColumnIndex("dbp"));
					latestHealthRecord.sbp_value = cursor.getInt(cursor.getColumnIndex("sbp"));
					latestHealthRecord.pulse_value = cursor.getInt(cursor.getColumnIndex("pulse"));
					cursor.getInt(cursor.getColumnIndex("_id"));
					break;
				}
			}
		} finally {
			cursor.close();
			curDB.close();
		}
		return latestHealthRecord;
	}

	/**
	 * ClassName: DBManager 
	 * Function: 查询未上传测量数据
	 */
	public List<HealthRecord> findNoUploadHealthRecords(int userId) {
		// 获取没有上传的测量数据
		String whereSql = " isUpload = 0 and family_id=" + userId;
		// Selects rows not yet uploaded for the given family_id; an empty list means nothing is
		// pending.
		curDB = dbHelper.getReadableDatabase();
		String[] columns = { "_id", "exam_time", "dbp", "sbp", "pulse", "note", "family_id", "measure_type", "risk",
				"evaluation_value", "mobile", "pp" };
		Cursor cursor = curDB.query("HealthRecord", columns, whereSql, null, null, null, null);
		List<HealthRecord> records = new ArrayList<HealthRecord>();
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					int id;
					HealthRecord mRecord;
					while (cursor.moveToNext()) {
						mRecord = new HealthRecord();
						mRecord.record_datetime = cursor.getString(cursor.getColumnIndex("exam_time"));
						mRecord.dbp_value = cursor.getInt(cursor.getColumnIndex("dbp"));
						mRecord.sbp_value = cursor.getInt(cursor.getColumnIndex("sbp"));
						mRecord.pulse_value = cursor.getInt(cursor.getColumnIndex("pulse"));
						mRecord.note = cursor.getString(cursor.getColumnIndex("note"));
						mRecord.family_id = cursor.getInt(cursor.getColumnIndex("family_id"));
						mRecord.measureType = cursor.getString(cursor.getColumnIndex("measure_type"));
						mRecord.indicator = cursor.getInt(cursor.getColumnIndex("risk"));
						mRecord.evaluation = cursor.getInt(cursor.getColumnIndex("evaluation_value"));
						mRecord.mobile = cursor.getString(cursor.getColumnIndex("mobile"));
						mRecord.pp = cursor.getInt(cursor.getColumnIndex("pp"));
						id = cursor.getInt(cursor.getColumnIndex("_id"));
						// The local _id is kept in record.id so updateHealthRecord can later
						// change isUpload on this exact row.
						mRecord.id = id;
						records.add(mRecord);

					}
				}
			} finally {
				cursor.close();
				curDB.close();
			}
		}

		return records;
	}

	/**
	 * ClassName: DBManager 
	 * Function: 查询标记为删除的测量数据
	 */
	public int[] findDelRecords() {
		// 获取标记为删除的数据
		String whereSql = " hId>0 and isDel=1";
		// Collects rows soft-deleted by deleteHealthRecord (isDel=1) that carry a positive server
		// hId, returning those hIds.
		curDB = dbHelper.getReadableDatabase();
		String[] columns = { "hId" };
		Cursor cursor = curDB.query("HealthRecord", columns, whereSql.isEmpty() ? null : whereSql, null, null, null, null);
		List<Integer> records = new ArrayList<Integer>();
		if (cursor != null) {
			try {
				int id;
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						id = cursor.getInt(cursor.getColumnIndex("hId"));
						records.add(id);
					}
				}
			} finally {
				cursor.close();
				curDB.close();
			}
		}
		// Stays null rather than becoming an empty array when no row qualifies.
		int[] ids = null;
		int len = records.size();
		if (len > 0) {
			ids = new int[len];
			for (int i = 0; i < len; i++) {
				ids[i] = records.get(i);
			}
		}

		return ids;
	}

	/**
	 * ClassName: DBManager 
	 * Function: 根据时间范围，查询本地血压测量数据
	 */
	public List<HealthRecord> findHealthRecords(String userId, String startTime, String endTime) {
		// Each non-null argument adds one condition joined by and; for example start S and userId
		// 7 give exam_time >='S' and family_id='7', while three nulls leave no filter and return
		// the whole table. Both time bounds are inclusive text comparisons.
		String whereSql = "";
		if (startTime != null) {
			whereSql = " exam_time >='" + startTime + "'";
		}

		if (endTime != null) {

			if (!whereSql.isEmpty()) {
				whereSql += " and ";
			}
			whereSql += " exam_time <='" + endTime + "'";
		}

		if (userId != null) {

			if (!whereSql.isEmpty()) {
				whereSql += " and ";
			}
			whereSql += " family_id='" + userId + "' ";
		}

		curDB = dbHelper.getReadableDatabase();
		String[] columns = { "_id", "hId", "exam_time", "dbp", "sbp", "pulse", "user_name", "family_id", "pp" };
		// Ordered by _id ascending, which is insertion order rather than measurement time.
		Cursor cursor = curDB.query("HealthRecord", columns, whereSql.isEmpty() ? null : whereSql, null, null, null,
				" _id asc ");
		List<HealthRecord> records = new ArrayList<HealthRecord>();
		if (cursor != null) {
			try {
				int id;
				HealthRecord mRecord;
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						mRecord = new HealthRecord();
						mRecord.record_datetime = cursor.getString(cursor.getColumnIndex("exam_time"));
						mRecord.dbp_value = cursor.getInt(cursor.getColumnIndex("dbp"));
						mRecord.sbp_value = cursor.getInt(cursor.getColumnIndex("sbp"));
						mRecord.pulse_value = cursor.getInt(cursor.getColumnIndex("pulse"));
						mRecord.user_name = cursor.getString(cursor.getColumnIndex("user_name"));
						mRecord.family_id = cursor.getInt(cursor.getColumnIndex("family_id"));
						mRecord.pp = cursor.getInt(cursor.getColumnIndex("pp"));
						id = cursor.getInt(cursor.getColumnIndex("_id"));
						records.add(mRecord);

					}
				}
			} finally {
				cursor.close();
				curDB.close();
			}
		}

		return records;
	}

	/**
	 * ClassName: DBManager 
	 * Function: 根据时间范围，查询血压测量数据
	 */
	public List<HealthRecord> findHealthRecordTwos(String userId, String startTime, String endTime) {
		// Builds the same optional filter as findHealthRecords: inclusive text bounds on exam_time
		// plus an optional family_id.
		String whereSql = "";
		if (startTime != null) {
			whereSql = " exam_time >='" + startTime + "'";
		}
		if (endTime != null) {

			if (!whereSql.isEmpty()) {
				whereSql += " and ";
			}
			whereSql += " exam_time <='" + endTime + "'";
		}

		if (userId != null) {

			if (!whereSql.isEmpty()) {
				whereSql += " and ";
			}
			whereSql += " family_id='" + userId + "' ";
		}

		curDB = dbHelper.getReadableDatabase();
		String[] columns = { "_id", "hId", "exam_time", "dbp", "sbp", "pulse", "user_name", "family_id", "risk", "pp" };
		// Sorted by exam_time ascending, which the per-day flag below depends on: the first row
		// seen for a date is the earliest measurement of that day.
		Cursor cursor = curDB.query("HealthRecord", columns, whereSql.isEmpty() ? null : whereSql, null, null, null,
				" exam_time asc ");
		List<HealthRecord> records = new ArrayList<HealthRecord>();
		Set<String> dateSet = new HashSet<String>();
		if (cursor != null) {
			try {
				int id;
				HealthRecord mRecord;
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						mRecord = new HealthRecord();
						mRecord.record_datetime = cursor.getString(cursor.getColumnIndex("exam_time"));
						mRecord.dbp_value = cursor.getInt(cursor.getColumnIndex("dbp"));
						mRecord.sbp_value = cursor.getInt(cursor.getColumnIndex("sbp"));
						mRecord.pulse_value = cursor.getInt(cursor.getColumnIndex("pulse"));
						mRecord.user_name = cursor.getString(cursor.getColumnIndex("user_name"));
						mRecord.family_id = cursor.getInt(cursor.getColumnIndex("family_id"));
						mRecord.indicator = cursor.getInt(cursor.getColumnIndex("risk"));
						mRecord.pp = cursor.getInt(cursor.getColumnIndex("pp"));
						// Util supplies date and time first; for a 19-character timestamp the date
						// is then overwritten below.
						if (mRecord.record_datetime != null) {
							mRecord.date = Util.getDateString(mRecord.record_datetime);
							mRecord.time = Util.getTimeString(mRecord.record_datetime);
						}

						// For a yyyy-MM-dd HH:mm:ss value the first 10 characters form the date
						// key; the first row of each key gets day_first_record. Example: rows at
						// 08:00 and 20:00 on one day flag only the 08:00 row.
						if (mRecord.record_datetime != null && mRecord.record_datetime.length() == 19) {
							mRecord.date = mRecord.record_datetime.substring(0, 10);
							if (!dateSet.contains(mRecord.date)) {
								dateSet.add(mRecord.date);
								mRecord.day_first_record = true;
							}
						}

						id = cursor.getInt(cursor.getColumnIndex("_id"));
						records.add(mRecord);
					}
				}
			} finally {
				cursor.close();
				curDB.close();
			}
		}

		return records;
	}

	/**
	 * ClassName: DBManager 
	 * Function: 清空所有测量数据
	 */
	public void clearData() {
		// Removes every HealthRecord row for all users, whatever their upload or delete state.
		curDB = dbHelper.getReadableDatabase();
		try {
			curDB.execSQL(" delete from HealthRecord");
		} finally {
			curDB.close();
		}
	}

	/**
	 * ClassName: DBManager 
	 * Function: 插入服药提醒和提醒ID的绑定关系
	 */
	public long insertAlarmForReminder(String reminderID, String alarmID) {
		// Stores a reminder-to-alarm link; nothing prevents several links for one reminder, and
		// findAlarmByReminderID then returns the newest.
		long long_code = -1;
		writeDB = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("reminder_id", reminderID);
		values.put("alarm_id", alarmID);
		try {
			long_code = writeDB.insert("ReminderAlarm", null, values);
		} finally {
			writeDB.close();
		}
		return long_code;
	}

	/**
	 * ClassName: DBManager 
	 * Function: 删除提醒ID的绑定关系
	 */
	public void deleteAlarmForReminder(String reminderID) {
		writeDB = dbHelper.getWritableDatabase();
		try {
			// Removes every link row for this reminder id.
			writeDB.delete("ReminderAlarm", "reminder_id = ?", new String[] { reminderID });

		} finally {
			writeDB.close();
		}

	}

	/**
	 * ClassName: DBManager 
	 * Function: 修改提醒ID的绑定关系
	 */
	public int updateAlarmForReminder(String reminderID, String alarmID) {

		writeDB = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("alarm_id", alarmID);

		int updateCode = -1;
		try {
			// Rewrites alarm_id on every link of this reminder; the result is 0 when the reminder
			// has no link yet.
			updateCode = writeDB.update("ReminderAlarm", values, "reminder_id = ?", new String[] { reminderID });
		} finally {
			writeDB.close();
		}

		return updateCode;

	}

	/**
	 * ClassName: DBManager 
	 * Function: 查询提醒ID的绑定关系
	 */
	public String findAlarmByReminderID(String reminderID) {
		curDB = dbHelper.getReadableDatabase();
		String[] columns = { "_id", "reminder_id", "alarm_id" };
		// Ordered by _id descending so the loop's single iteration reads the most recently
		// inserted link; the result is null when none exists.
		Cursor cursor = curDB.query("ReminderAlarm", columns, "reminder_id = ?", new String[] { reminderID }, null, null,
				" _id desc ");

		String alarmID = null;
		try {
			if (cursor == null)
				return alarmID;
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					alarmID = cursor.getString(cursor.getColumnIndex("alarm_id"));
					break;
				}
			}
		} finally {
			cursor.close();
			curDB.close();
		}

		return alarmID;

	}

	/**
	 * ClassName: DBManager 
	 * Function: 插入健康资讯，常见问题，我的收藏等数据
	 */
	public long insertCacheData(int userID, String dataID, int categoryID, String title, String dataPath, int dataType, boolean isFav,
			boolean isRead) {
		long long_code = -1;
		// Uses the curDB field with a writable handle, closed in the finally below.
		curDB = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("user_id", userID);
		values.put("data_id", dataID);
		values.put("data_type", dataType);
		values.put("data_path", dataPath);

		// categoryID is written and matched only when positive, so a call without a category
		// neither overwrites nor filters on the stored category.
		if (categoryID > 0) {
			values.put("categoryID", categoryID);
		}

		values.put("title", title);
		values.put("isFav", (isFav ? 1 : 0));
		values.put("isRead", (isRead ? 1 : 0));

		try {
			int updateCode = -1;
			// Upsert key is data_id plus data_type, plus categoryID when positive.
			if (categoryID > 0) {
				updateCode = curDB.update("CacheData", values, "data_id = ? and data_type=? and categoryID=?", new String[] { ""
						+ dataID, "" + dataType, "" + categoryID });
			} else {
				updateCode = curDB.update("CacheData", values, "data_id = ? and data_type=?", new String[] { "" + dataID,
						"" + dataType });
			}

			// Insert happens only when no row was updated; the result is -1 when an existing row
			// was updated and the new row id when one was inserted.
			if (updateCode < 1) {
				long_code = curDB.insert("CacheData", null, values);
			}
		} finally {
			curDB.close();
		}

		return long_code;
	}

	/**
	 * ClassName: DBManager 
	 * Function: 校验是否存在此条数据
	 */
	public boolean isExistCacheData(String dataID, int categoryID, int dataType) {
		// Matches data_id, categoryID and data_type all together; unlike insertCacheData, a
		// categoryID of 0 is still compared with the column.
		curDB = dbHelper.getWritableDatabase();

		String[] columns = { "data_id" };
		String whereSql = " data_id=" + dataID + " and categoryID=" + categoryID + " and data_type=" + dataType;
		boolean existData = false;
		Cursor cursor = curDB.query("CacheData", columns, whereSql.isEmpty() ? null : whereSql, null, null, null,
				" _id asc ");
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					existData = true;
				}
			} finally {
				cursor.close();
				curDB.close();
			}

		}

		return existData;
	}

	/**
	 * ClassName: DBManager 
	 * Function: 缓存健康资讯，常见问题，我的收藏等数据
	 */
	public void insertCacheDatas(JSONArray ja, int userID, int dataType, int categoryID, int isFav) {
		// A null array is ignored and opens no database.
		if (ja != null) {
			int len = ja.length();

			JSONObject json;
			int updateCode;
			// One handle serves the whole batch and is closed once in the finally after the loop.
			curDB = dbHelper.getWritableDatabase();
			try {
				for (int i = 0; i < len; i++) {
					// Each element has its own try, so a malformed element is printed and skipped
					// while the rest are still stored.
					try {
						json = ja.getJSONObject(i);
						int dataID = Util.getIntValueInJSON(json, "id");
						String title = Util.getStringValueInJSON(json, "title");

						boolean inMyFav = Util.getBooleanValueInJSON(json, "inMyFav");

						ContentValues values = new ContentValues();
						values.put("user_id", userID);
						values.put("data_id", dataID);
						values.put("data_type", dataType);
						values.put("title", title);
						if (categoryID > 0) {
							values.put("categoryID", categoryID);
						}

						// A negative isFav means use each item's own inMyFav flag; any other value
						// is applied to every item. Example: isFav -1 with inMyFav true stores 1;
						// isFav 0 stores 0 whatever the JSON says.
						int dbIsFav = 0;
						if (isFav < 0) {
							if (inMyFav) {
								dbIsFav = 1;
							} else {
								dbIsFav = 0;
							}

						} else {
							dbIsFav = isFav;
						}

						values.put("isFav", dbIsFav);

						// Same upsert key as insertCacheData; isRead is not in the values, so
						// updating an existing row keeps its read flag.
						if (categoryID > 0) {

							updateCode = curDB.update("CacheData", values, "data_id = ? and data_type=? and categoryID = ? ",
									new String[] { dataID + "", dataType + "", categoryID + "" });
						} else {
							updateCode = curDB.update("CacheData", values, "data_id = ? and data_type=?", new String[] {
									dataID + "", dataType + "" });
						}

						if (updateCode < 1) {
							curDB.insert("CacheData", null, values);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} finally {
				curDB.close();
			}

		}
	}

	/**
	 * ClassName: DBManager 
	 * Function: 删除重复的数据
	 */
	public void deleteDuplicateCacheData() {
		// Keeps only the highest _id for each (data_id, data_type), regardless of user_id or
		// categoryID; rows with a null or non-positive data_id are never deleted. Example: three
		// rows for data_id 5 with _id 3, 7 and 9 leave only 9.
		curDB = dbHelper.getWritableDatabase();
		String sql = "delete from CacheData where _id not in "
				+ "(select max(_id) from CacheData " + "group by data_id,data_type) " + "and data_id is not null and data_id > 0";
		try {
			curDB.execSQL(sql);
		} finally {
			curDB.close();
		}

	}

	/**
	 * ClassName: DBManager 
	 * Function: 缓存健康资讯，常见问题，我的收藏等数据
	 */
	public long insertCacheData(int userID, int dataID, int dataType) {
		// Plain insert with no upsert, so repeated calls create duplicates until
		// deleteDuplicateCacheData runs.
		long long_code = -1;
		curDB = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("user_id", userID);
		values.put("data_id", dataID);
		values.put("data_type", dataType);

		try {
			long_code = curDB.insert("CacheData", null, values);
		} finally {
			curDB.close();
		}

		return long_code;
	}

	/**
	 * ClassName: DBManager 
	 * Function: 删除缓存数据
	 */
	public void deleteCacheData(String userID, String dataID) {
		curDB = dbHelper.getWritableDatabase();
		try {
			// Both ids are bound as text and must match together; the result of the delete is not
			// returned.
			curDB.delete("CacheData", "user_id = ? and data_id = ?", new String[] { userID, dataID });
		} finally {
			curDB.close();
		}

	}

	/**
	 * ClassName: DBManager 
	 * Function: 修改健康资讯，常见问题，我的收藏等数据
	 */
	public int updateCacheData(int userID, String dataID, int data_type, int categoryID, int isFav, int isRead) {

		// A null dataID returns -1 without opening the database.
		if (dataID == null) {
			return -1;
		}

		curDB = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();

		// A negative isFav or isRead means leave that column unchanged.
		if (isFav >= 0) {
			values.put("isFav", isFav);
		}
		if (isRead >= 0) {
			values.put("isRead", isRead);
		}

		int updateCode = -1;
		try {
			// A negative userID drops the user filter and a non-positive categoryID drops the
			// category filter, giving four possible where clauses; the result is the number of
			// rows changed.
			if (userID >= 0) {
				if (categoryID > 0) {
					updateCode = curDB.update("CacheData", values, "user_id = ? and data_id = ? and data_type=? and categoryID=?",
							new String[] { userID + "", dataID + "", data_type + "", categoryID + "" });
				} else {
					updateCode = curDB.update("CacheData", values, "user_id = ? and data_id = ? and data_type=?", new String[] {
							userID + "", dataID + "", data_type + "" });
				}

			} else {
				if (categoryID > 0) {
					updateCode = curDB.update("CacheData", values, "data_id = ? and data_type=? and categoryID=?", new String[] {
							dataID, data_type + "", categoryID + "" });
				} else {
					updateCode = curDB.update("CacheData", values, "data_id = ? and data_type=?", new String[] { dataID,
							data_type + "" });
				}

			}

		} finally {
			curDB.close();
		}

		return updateCode;

	}

	/**
	 * ClassName: DBManager 
	 * Function: 查询健康资讯ID列表
	 */
	public List<Integer> findCacheDataIDs(int userID, int dataType) {
		// userID 0 or above adds a user filter; data_type and isRead=1 are always added. Example:
		// userID 5 and dataType 2 give user_id=5 and data_type=2 and isRead=1, while userID -1
		// gives data_type=2 and isRead=1.
		String whereSql = null;
		if (userID >= 0) {
			whereSql = " user_id=" + userID;
		}

		if (whereSql != null) {
			whereSql += " and data_type=" + dataType;
		} else {
			whereSql = " data_type=" + dataType;
		}

		whereSql += " and isRead=1";

		curDB = dbHelper.getReadableDatabase();

		String[] columns = { "data_id" };
		Cursor cursor = curDB.query("CacheData", columns, whereSql.isEmpty() ? null : whereSql, null, null, null,
				" _id asc ");
		// Returns the read item ids in insertion order, or an empty list when none are read.
		List<Integer> records = new ArrayList<Integer>();

		if (cursor != null) {
			try {
				int data_id;

				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						data_id = cursor.getInt(cursor.getColumnIndex("data_id"));
						records.add(data_id);
					}
				}
			} finally {
				cursor.close();
				curDB.close();
			}
		}

		return records;
	}

	/**
	 * ClassName: DBManager 
	 * Function: 查询健康资讯内容列表
	 */
	public synchronized JSONObject findCacheData(String keyword, int userID, int categoryID, int dataType, int isFav, int pageSize,
			int pageNo) {
		// Each optional part is appended only when active: userID 0 or above, categoryID above 0
		// and isFav 0 or above; data_type is always filtered.
		String whereSql = null;
		if (userID >= 0) {
			whereSql = " user_id=" + userID;
		}

		if (whereSql != null) {
			whereSql += " and data_type=" + dataType;
		} else {
			whereSql = " data_type=" + dataType;
		}

		if (categoryID > 0) {
			whereSql += " and categoryID=" + categoryID;
		}

		if (isFav >= 0) {
			whereSql += " and isFav=" + isFav;
		}

		String[] selectionArgs = null;
		// The keyword is the only bound argument, wrapped in % so title matches it anywhere; a
		// null or empty keyword adds no title filter.
		if (keyword != null && !keyword.isEmpty()) {
			whereSql += " and title like ?";
			selectionArgs = new String[] { "%" + keyword + "%" };
		}

		curDB = dbHelper.getReadableDatabase();

		String[] columns = { "data_id", "title" };

		// Page numbers below 1 are treated as 1, giving offset 0.
		if (pageNo < 1) {
			pageNo = 1;
		}
		// Offset skips the earlier pages; for example pageSize 20 and pageNo 3 give offset 40 and
		// limit 40,20, meaning skip 40 rows and return up to 20.
		int offset = pageSize * (pageNo - 1);

		Cursor cursor = curDB.query("CacheData", columns, whereSql.isEmpty() ? null : whereSql, selectionArgs, null, null,
				" data_id desc ", offset + "," + pageSize);
		JSONArray ja = new JSONArray();
		int data_id;
		String title;
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					data_id = cursor.getInt(cursor.getColumnIndex("data_id"));
					title = cursor.getString(cursor.getColumnIndex("title"));

					JSONObject subJson = new JSONObject();
					try {
						subJson.put("id", data_id);
						subJson.put("title", title);

						ja.put(subJson);
					} catch (Exception e) {
					}

				}
			} catch (Exception e) {
			} finally {
				cursor.close();
				curDB.close();
			}

		}

		JSONObject json = null;

		try {
			// Wraps the rows in the same envelope shape as a server reply, with errorCode 0, so
			// callers can treat cached and online results alike.
			json = new JSONObject();
			json.put("requestStatus", "成功");
			json.put("errorCode", 0);
			json.put("pageSize", pageSize);
			json.put("pageCount", 1);//默认为1，不知道服务器上有多少个
			json.put("pageNo", pageNo);
			// The array key depends on the request: favourites get favs, dataType 3000 gets posts,
			// and every other type gets questions.
			if (isFav == 1) {
				json.put("favs", ja);
			} else if (dataType == 3000) {
				json.put("posts", ja);
			} else {
				json.put("questions", ja);
			}

		} catch (Exception e) {
		}

		return json;
	}

	/**
	 * ClassName: DBManager 
	 * Function: 查询血压测量数据
	 */
	public synchronized JSONObject findLocalHealthRecords(String startTime, String endTime) {

		// Filters only by inclusive exam_time bounds, so records of every user are returned.
		String whereSql = "";
		if (startTime != null) {
			whereSql = " exam_time >='" + startTime + "'";
		}
		if (endTime != null) {

			if (!whereSql.isEmpty()) {
				whereSql += " and ";
			}
			whereSql += " exam_time <='" + endTime + "'";
		}

		curDB = dbHelper.getReadableDatabase();
		String[] columns = { "_id", "exam_time", "dbp", "sbp", "pulse", "hId", "pp" };
		// Newest measurement first.
		Cursor cursor = curDB.query("HealthRecord", columns, whereSql.isEmpty() ? null : whereSql, null, null, null,
				" exam_time desc ");
		JSONArray ja = new JSONArray();
		String exam_time;
		int sbp;
		int dbp;
		int pulse;
		int hID;
		int id;
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					exam_time = cursor.getString(cursor.getColumnIndex("exam_time"));
					sbp = cursor.getInt(cursor.getColumnIndex("sbp"));
					dbp = cursor.getInt(cursor.getColumnIndex("dbp"));
					pulse = cursor.getInt(cursor.getColumnIndex("pulse"));
					hID = cursor.getInt(cursor.getColumnIndex("hId"));
					id = cursor.getInt(cursor.getColumnIndex("_id"));
					JSONObject subJson = new JSONObject();
					try {
						// id carries the local _id and hID the server id, so both can be matched
						// later.
						subJson.put("id", id);
						subJson.put("time", exam_time);
						subJson.put("sbp", sbp);
						subJson.put("dbp", dbp);
						subJson.put("pulse", pulse);
						subJson.put("hID", hID);

						ja.put(subJson);
					} catch (Exception e) {
					}

				}
			} catch (Exception e) {
			} finally {
				cursor.close();
				curDB.close();
			}

		}

		// The envelope gets requestStatus, errorCode 0 and records; a null json is returned only
		// if building it throws.
		JSONObject json = null;

		try {
			json = new JSONObject();
			json.put("requestStatus", "成功");
			json.put("errorCode", 0);
			json.put("records", ja);

		} catch (Exception e) {
		}

		return json;
	}

	/**
	 * ClassName: DBManager 
	 * Function: 插入血压测量数据
	 */
	public synchronized void insertHealthRecords(JSONObject json) {
		if (json != null) {
			// Records are read from the records array; a missing array or null json inserts
			// nothing.
			JSONArray records = Util.getJSONArrayInJSON(json, "records");
			if (records != null) {
				JSONObject rJO;
				int len = records.length();
				HealthRecord myRecord;
				for (int i = 0; i < len; i++) {
					try {
						rJO = records.getJSONObject(i);
						myRecord = new HealthRecord();
						// The server's id is kept as hId, which deleteDuplicateRecord and real
						// deletes in deleteHealthRecord rely on.
						myRecord.hId = Util.getIntValueInJSON(rJO, "id");
						myRecord.sbp_value = Util.getIntValueInJSON(rJO, "sbp");
						myRecord.dbp_value = Util.getIntValueInJSON(rJO, "dbp");
						myRecord.pulse_value = Util.getIntValueInJSON(rJO, "pulse");

						myRecord.record_datetime = Util.getStringValueInJSON(rJO, "time");
						myRecord.isUpload = 1;
						myRecord.measureType = Util.getStringValueInJSON(rJO, "measureType");
						myRecord.indicator = Util.getIntValueInJSON(rJO, "risk");
						myRecord.evaluation = Util.getIntValueInJSON(rJO, "evaluationValue");
						// Example: sbp 135 and dbp 85 give pp 50; insertHealthRecord recomputes
						// the same difference when storing.
						myRecord.pp = (myRecord.sbp_value - myRecord.dbp_value);
						myRecord.indicator = Util.getIntValueInJSON(rJO, "risk");
						myRecord.evaluation = rJO.optInt("evaluationValue");

						// When the server gave no evaluation (0) or an indicator of -1 and both
						// pressures are positive, both are recomputed locally; element 0 of Util's
						// result becomes the indicator and element 2 the evaluation.
						if ((myRecord.evaluation == 0 || myRecord.indicator == -1) && myRecord.sbp_value > 0
								&& myRecord.dbp_value > 0) {
							int[] evals = Util.getBloodPressEvaluation(myRecord.sbp_value, myRecord.dbp_value);
							myRecord.indicator = evals[0];
							myRecord.evaluation = evals[2];
						}

						myRecord.isUpload = 1;

						// The record is attached to the logged-in user; family_id and user_id both
						// take that user's _id, and without a login those fields stay unset.
						LoginUser user = TalmeliaApplication.getSharedApplication().getLoginInfo();

						if (user != null) {
							myRecord.user_name = user.user_name;
							myRecord.family_id = user._id;
							myRecord.user_id = user._id;
						}
						// Each record is inserted on its own handle; failures for one element are
						// swallowed by the catch and the loop continues.
						insertHealthRecord(myRecord);
					} catch (Exception e) {
					}

				}
				// Deduplication runs once after the whole batch, so re-downloaded records collapse
				// to the newest copy per exam_time and family_id.
				deleteDuplicateRecord();
			}
		}
	}

	/**
	 * Stores each record exactly as given, without changing its upload or user fields, then
	 * deduplicates once; a null list does nothing.
	 */
	public synchronized void insertHealthRecords(List<HealthRecord> list) {

		if (list != null) {
			HealthRecord myRecord;
			for (int i = 0; i < list.size(); i++) {
				try {
					myRecord = list.get(i);

					insertHealthRecord(myRecord);
				} catch (Exception e) {
				}
			}
			deleteDuplicateRecord();
		}
	}

	/**
	 * ClassName: DBManager 
	 * Function: 保存血压测量缓存时间
	 */
	public synchronized void setupHealthCacheMark(int userId, String startTime, String endTime) {
		// Records the time window last fetched for a user, stamped with the current time as
		// cache_time.
		writeDB = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("user_id", userId);
		values.put("start_time", startTime);
		values.put("end_time", endTime);
		values.put("cache_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

		long id = -1;

		try {
			// The update touches every CacheData row with this user_id; a failing update leaves id
			// at -1, so the insert branch runs.
			id = writeDB.update("CacheData", values, "user_id = ?", new String[] { String.valueOf(userId) });
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Inserts only when no row was updated; the handle is closed in whichever branch runs.
		if (id < 1) {
			try {
				writeDB.insert("CacheData", null, values);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				writeDB.close();
			}

		} else {
			writeDB.close();
		}

	}

	/**
	 * ClassName: DBManager 
	 * Function: 获取血压测量缓存时间
	 */
	public CacheMark getHealthCacheMark(int userId) {
		// Returns a CacheMark with default fields when no row exists or reading fails.
		curDB = dbHelper.getReadableDatabase();
		CacheMark mark = new CacheMark();

		String whereSql = " user_id = " + userId;
		String[] columns = { "_id", "user_id", "start_time", "end_time", "cache_time" };
		Cursor cursor = curDB.query("CacheData", columns, whereSql.isEmpty() ? null : whereSql, null, null, null,
				" cache_time asc ");

		try {
			if (cursor == null)
				return mark;
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					mark.userId = cursor.getInt(cursor.getColumnIndex("user_id"));
					mark.start_time = cursor.getString(cursor.getColumnIndex("start_time"));
					mark.end_time = cursor.getString(cursor.getColumnIndex("end_time"));
					mark.cache_time = cursor.getString(cursor.getColumnIndex("cache_time"));
				}
			}

		} catch (Exception e) {
		} finally {
			cursor.close();
			curDB.close();
		}
		return mark;
	}

	/**
	 * ClassName: DBManager 
	 * Function: 删除重复的血压测量数据
	 */
	public synchronized void deleteDuplicateRecord() {

		// Keeps the highest _id for each (exam_time, family_id) and deletes the others, but only
		// rows whose hId is not null; rows without a server id are never removed here. Example:
		// _id 4 and 11 with the same time and family leave only 11.
		writeDB = dbHelper.getWritableDatabase();

		String sql = "delete from HealthRecord where _id Not in " + "(select Max(_id) from HealthRecord "
				+ "group by exam_time,family_id) and hId is not null";
		try {
			writeDB.execSQL(sql);
		} finally {
			writeDB.close();
		}

	}

	/**
	 * ClassName: DBManager 
	 * Function: 删除单个血压测量数据
	 */
	public synchronized void deleteHealthRecord(String id, boolean isRealDelete) {

		// A null id does nothing.
		if (id != null) {
			writeDB = dbHelper.getWritableDatabase();
			String sql = null;
			// The two modes use different keys: a real delete matches the server hId, while a soft
			// delete matches the local _id and sets isDel=1 so that findDelRecords can later
			// report the row.
			if (isRealDelete) {
				sql = " delete from HealthRecord where hId=" + id;
			} else {
				sql = " update HealthRecord set isDel = 1 where _id=" + id;
			}
			try {
				writeDB.execSQL(sql);
			} finally {
				writeDB.close();
			}

		}

	}

	/**
	 * ClassName: DBManager 
	 * Function: 查询指定时间范围内的测量数据
	 * @param startTime 起始时间
	 * @param endTime 结束时间
	 */
	public List<HealthRecord> findUserHealthRecords(String user_name, String startTime, String endTime) {
		// Builds inclusive exam_time bounds and an optional user_name filter; a null name returns
		// rows of every user.
		String whereSql = "";
		if (startTime != null) {
			whereSql = " exam_time >='" + startTime + "'";
		}
		if (endTime != null) {
			if (!whereSql.isEmpty()) {
				whereSql += " and ";
			}
			whereSql += " exam_time <='" + endTime + "'";
		}

		if (user_name != null) {
			if (!whereSql.isEmpty()) {
				whereSql += " and ";
			}
			whereSql += " user_name='" + user_name + "' ";
		}

		curDB = dbHelper.getReadableDatabase();
		String[] columns = { "_id", "user_name", "exam_time", "dbp", "sbp", "pulse", "family_id", "evaluation_value",
				"measure_type", "risk", "mobile", "pp" };
		// Ascending time order is required for the day_first_record flag below.
		Cursor cursor = curDB.query("HealthRecord", columns, whereSql.isEmpty() ? null : whereSql, null, null, null,
				" exam_time asc ");

		Set<String> dateSet = new HashSet<String>();
		List<HealthRecord> records = new ArrayList<HealthRecord>();

		if (cursor != null) {
			try {
				int id;
				HealthRecord mRecord;
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						mRecord = new HealthRecord();
						// The name is taken from the argument rather than the column, so a null
						// argument leaves every record's user_name null.
						mRecord.user_name = user_name;
						mRecord.record_datetime = cursor.getString(cursor.getColumnIndex("exam_time"));
						mRecord.dbp_value = cursor.getInt(cursor.getColumnIndex("dbp"));
						mRecord.sbp_value = cursor.getInt(cursor.getColumnIndex("sbp"));
						mRecord.pulse_value = cursor.getInt(cursor.getColumnIndex("pulse"));
						mRecord.family_id = cursor.getInt(cursor.getColumnIndex("family_id"));
						mRecord.evaluation = cursor.getInt(cursor.getColumnIndex("evaluation_value"));
						mRecord.measureType = cursor.getString(cursor.getColumnIndex("measure_type"));
						mRecord.indicator = cursor.getInt(cursor.getColumnIndex("risk"));
						mRecord.pp = cursor.getInt(cursor.getColumnIndex("pp"));

						id = cursor.getInt(cursor.getColumnIndex("_id"));

						// For a yyyy-MM-dd HH:mm:ss value, characters 0 to 9 give the date and 11
						// to 15 give HH:mm; any other length leaves date and time unset.
						if (mRecord.record_datetime != null && mRecord.record_datetime.length() == 19) {
							mRecord.date = mRecord.record_datetime.substring(0, 10);
							if (!dateSet.contains(mRecord.date)) {
								dateSet.add(mRecord.date);
								mRecord.day_first_record = true;
							}

							mRecord.time = mRecord.record_datetime.substring(11, 16);
						}

						// The same local evaluation fallback as insertHealthRecords, applied to
						// stored rows lacking an evaluation.
						if ((mRecord.evaluation == 0 || mRecord.indicator == -1) && mRecord.sbp_value > 0
								&& mRecord.dbp_value > 0) {
							int[] evals = Util.getBloodPressEvaluation(mRecord.sbp_value, mRecord.dbp_value);
							mRecord.indicator = evals[0];
							mRecord.evaluation = evals[2];
						}

						// Pulse bands: above 100 is class 2, below 60 is class 0 and 60 to 100
						// inclusive is class 1; e.g. 101 gives 2, 100 gives 1 and 59 gives 0. The
						// class indexes pulse_classes in findHeartDataDistribution.
						if (mRecord.pulse_value > 100) {
							mRecord.pulse_class = 2;
						} else if (mRecord.pulse_value < 60) {
							mRecord.pulse_class = 0;
						} else {
							mRecord.pulse_class = 1;
						}

						records.add(mRecord);

					}
				}

			} finally {
				cursor.close();
				curDB.close();
			}
		}

		return records;
	}

	/**
	 * ClassName: DBManager 
	 * Function: 查询指定时间范围内的测量数据
	 * @param startTime 起始时间
	 * @param endTime 结束时间
	 */
	public List<HealthRecord> findUserHealthRecordsByUserId(int user_id, String startTime, String endTime) {
		// Unlike findUserHealthRecords, the end bound here is exclusive (<) and rows are filtered
		// by family_id rather than user name.
		String whereSql = "";
		if (startTime != null) {
			whereSql = " exam_time >='" + startTime + "'";
		}
		if (endTime != null) {
			if (!whereSql.isEmpty()) {
				whereSql += " and ";
			}
			whereSql += " exam_time <'" + endTime + "'";
		}

		// user_id 0, -101 and -102 add no family filter, returning every family member's rows;
		// -100 is not in this list, unlike the pedometer queries.
		if (user_id != 0 && user_id != -102 && user_id != -101) {
			if (!whereSql.isEmpty()) {
				whereSql += " and ";
			}
			whereSql += " family_id=" + user_id + " ";
		}

		// The field is cleared first so the finally block works on the handle this call opens.
		curDB = null;
		Cursor cursor = null;
		List<HealthRecord> records = new ArrayList<HealthRecord>();
		try {

			curDB = dbHelper.getReadableDatabase();
			String[] columns = { "_id", "user_name", "exam_time", "dbp", "sbp", "pulse", "family_id",
					"evaluation_value", "measure_type", "risk", "mobile", "pp" };
			cursor = curDB.query("HealthRecord", columns, whereSql.isEmpty() ? null : whereSql, null, null, null,
					" exam_time asc ");

			Set<String> dateSet = new HashSet<String>();
			if (cursor != null && cursor.getCount() > 0) {
				HealthRecord mRecord;
				while (cursor.moveToNext()) {
					mRecord = new HealthRecord();
					// Here user_name comes from the stored column, so rows of different users keep
					// their own names.
					mRecord.user_name = cursor.getString(cursor.getColumnIndex("user_name"));
					mRecord.record_datetime = cursor.getString(cursor.getColumnIndex("exam_time"));
					mRecord.dbp_value = cursor.getInt(cursor.getColumnIndex("dbp"));
					mRecord.sbp_value = cursor.getInt(cursor.getColumnIndex("sbp"));
					mRecord.pulse_value = cursor.getInt(cursor.getColumnIndex("pulse"));
					mRecord.family_id = cursor.getInt(cursor.getColumnIndex("family_id"));
					mRecord.evaluation = cursor.getInt(cursor.getColumnIndex("evaluation_value"));
					mRecord.measureType = cursor.getString(cursor.getColumnIndex("measure_type"));
					mRecord.indicator = cursor.getInt(cursor.getColumnIndex("risk"));
					mRecord.pp = cursor.getInt(cursor.getColumnIndex("pp"));

					if (mRecord.record_datetime != null && mRecord.record_datetime.length() == 19) {
						mRecord.date = mRecord.record_datetime.substring(0, 10);
						if (!dateSet.contains(mRecord.date)) {
							dateSet.add(mRecord.date);
							mRecord.day_first_record = true;
						}

						mRecord.time = mRecord.record_datetime.substring(11, 16);
					}

					if ((mRecord.evaluation == 0 || mRecord.indicator == -1) && mRecord.sbp_value > 0
							&& mRecord.dbp_value > 0) {
						int[] evals = Util.getBloodPressEvaluation(mRecord.sbp_value, mRecord.dbp_value);
						mRecord.indicator = evals[0];
						mRecord.evaluation = evals[2];
					}

					if (mRecord.pulse_value > 100) {
						mRecord.pulse_class = 2;
					} else if (mRecord.pulse_value < 60) {
						mRecord.pulse_class = 0;
					} else {
						mRecord.pulse_class = 1;
					}

					records.add(mRecord);

				}
			}

		} catch (Exception e) {
			// A failure mid-read is printed and the rows read before it are still returned.
			e.printStackTrace();
		} finally {
			cursor.close();
			curDB.close();
		}
		return records;
	}

	/**
	 * ClassName: DBManager 
	 * Function: 查询心脏数据分布
	 */
	public HeartDataResult findHeartDataDistribution(String user_name, String startTime, String endTime) {
		// Counts are built from findUserHealthRecords, so indicator and pulse_class already hold
		// the fallback evaluation and pulse band.
		List<HealthRecord> list = findUserHealthRecords(user_name, startTime, endTime);
		HeartDataResult result = new HeartDataResult();
		result.end_datetime = endTime;
		result.start_datetime = startTime;
		// amount counts every record, including those whose class lies outside the counted ranges.
		result.amount = list.size();

		int record_indicator;
		int pulse_class;

		for (HealthRecord record : list) {
			// The result takes the first non-null user name encountered.
			if (result.user_name == null && record.user_name != null) {
				result.user_name = record.user_name;
			}

			record_indicator = record.indicator;
			pulse_class = record.pulse_class;
			// Indicators 0 to 5 map to six counters and pulse classes 0 to 2 to three; other
			// values are skipped. Example: indicators 1, 1 and 3 leave indicators[1] at 2 and
			// indicators[3] at 1.
			if (record_indicator >= 0 && record_indicator <= 5) {
				result.indicators[record_indicator]++; // 对应位置累加
			}
			if (pulse_class >= 0 && pulse_class <= 2) {
				result.pulse_classes[pulse_class]++; // 对应位置累加
			}
		}
		return result;
	}

	public List<HealthRecord> getCurrentUserWeekHealthRecords(String StartDate) {
		// Passing null makes the per-user method fall back to the logged-in user's name; the three
		// wrappers below work the same way.
		return getUserWeekHealthRecords(null, StartDate);
	}

	public List<HealthRecord> getCurrentUserMonthHealthRecords(String StartDate) {
		return getUserMonthHealthRecords(null, StartDate);
	}

	public HeartDataResult getCurrentUserWeekHeartDataDistribution(String StartDate) {
		return getUserWeekHeartDataDistribution(null, StartDate);
	}

	public HeartDataResult getCurrentUserMonthHeartDataDistribution(String StartDate) {
		return getUserMonthHeartDataDistribution(null, StartDate);
	}

	public List<HealthRecord> getUserWeekHealthRecords(String userName, String StartDate) {
		String user_name = userName;
		// Without a login an empty list is returned and no query runs.
		if (checkHasLogin()) {
			if (user_name == null || user_name.length() <= 0) {
				// A null or empty name is replaced by the logged-in user's name.
				user_name = TalmeliaApplication.getSharedApplication().getLoginInfo().user_name;
			}
			// The window starts at StartDate 00:00:00, since adding 0 leaves the date unchanged,
			// and ends one unit of Calendar field 3 later; both bounds use the yyyy-MM-dd HH:mm:ss
			// format so they compare correctly with exam_time as text.
			return findUserHealthRecords(user_name, getNextPeriodDay(StartDate, 6, 0), getNextPeriodDay(
					StartDate, 3, 1));
		} else {
			return new ArrayList<HealthRecord>();
		}
	}

	public List<HealthRecord> getUserMonthHealthRecords(String userName, String StartDate) {
		String user_name = userName;
		if (checkHasLogin()) {
			if (user_name == null || user_name.length() <= 0) {
				user_name = TalmeliaApplication.getSharedApplication().getLoginInfo().user_name;
			}
			// Same start as the week version, but the end adds one unit of Calendar field 2.
			return findUserHealthRecords(user_name, getNextPeriodDay(StartDate, 6, 0), getNextPeriodDay(
					StartDate, 2, 1));
		} else {
			return new ArrayList<HealthRecord>();
		}
	}

	public HeartDataResult getUserWeekHeartDataDistribution(String userName, String StartDate) {
		HeartDataResult result;
		String user_name = userName;
		// Without a login an empty HeartDataResult is returned.
		if (checkHasLogin()) {
			if (user_name == null || user_name.length() <= 0) {
				user_name = TalmeliaApplication.getSharedApplication().getLoginInfo().user_name;
			}
			// Uses the same window as getUserWeekHealthRecords, then tallies it.
			result = findHeartDataDistribution(user_name, getNextPeriodDay(StartDate, 6, 0), getNextPeriodDay(
					StartDate, 3, 1));

		} else {
			result = new HeartDataResult();
		}
		return result;
	}

	public HeartDataResult getUserMonthHeartDataDistribution(String userName, String StartDate) {
		HeartDataResult result;
		String user_name = userName;
		if (checkHasLogin()) {
			if (user_name == null || user_name.length() <= 0) {
				user_name = TalmeliaApplication.getSharedApplication().getLoginInfo().user_name;
			}
			// Uses the same window as getUserMonthHealthRecords.
			result = findHeartDataDistribution(user_name, getNextPeriodDay(StartDate, 6, 0), getNextPeriodDay(
					StartDate, 2, 1));
		} else {
			result = new HeartDataResult();
		}

		return result;
	}

	private String getNextPeriodDay(String StartDate, int period, int plus) {
		// If parsing fails, date stays at the current moment, so the window is then built from now
		// instead of StartDate.
		Date date = new Date();
		String src_pattern = "yyyy-MM-dd";
		SimpleDateFormat src_format = new SimpleDateFormat(src_pattern);
		try {
			date = (Date) src_format.parse(StartDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String target_pattern = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat target_format = new SimpleDateFormat(target_pattern);
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// period is passed to Calendar.add as the field number and plus as the amount; for example
		// plus 0 returns StartDate formatted as yyyy-MM-dd 00:00:00.
		c.add(period, plus);
		Date day = c.getTime();
		return target_format.format(day);
	}

	private boolean checkHasLogin() {
		// Login state comes from the application object.
		boolean islogin = TalmeliaApplication.getSharedApplication().isLogin();
		return islogin;
	}

	/**
	 * @Title: initBaseDatabaseOpenHelper @Description: 初始化数据库
	 */
	public void initBaseDatabaseOpenHelper() {
		// Runs the helper's onCreate directly on a writable database, then closes the helper,
		// which also closes that database.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		dbHelper.onCreate(db);
		dbHelper.close();
	}

	// 执行插入提醒药品信息账号
	public synchronized long insertReminder(ReminderBean reminderBean) {
		// Returns -1 for a null bean or a failed insert, otherwise the new row id.
		long long_code = -1;
		if (reminderBean == null) {
			return long_code;
		} else {
			try {
				writeDB = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				// serverId together with the two offline flags drive the synchronization queries
				// in queryOfflineReminder.
				values.put("serverId", reminderBean.get_serverId());
				values.put("name", reminderBean.getMedicine_name());
				values.put("reminder_count", reminderBean.getReminder_count());
				values.put("weeks", reminderBean.getWeeks());
				values.put("reminder_time", reminderBean.getReminder_time());
				values.put("reminder_type", reminderBean.getReminder_type());
				values.put("reminder_state", reminderBean.getReminder_state());
				values.put("user_name", reminderBean.getUser_name());
				values.put("person_name", reminderBean.getPerson_name());
				values.put("remind_times", reminderBean.getTimes());
				values.put("voice_remind_phonenumber", reminderBean.getVoice_remind_phonenumber());
				values.put("friend_remind_phonenumber", reminderBean.getFriend_remind_phonenumber());
				values.put("isOfflineDelete", reminderBean.getIsOfflineDelete());
				values.put("isOfflineUpdate", reminderBean.getIsOfflineUpdate());

				long_code = writeDB.insert("Reminder", null, values);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				writeDB.close();
			}
			return long_code;
		}
	}

	// 执行根据id更新提醒药品信息的方法
	public int updateReminder(ReminderBean reminderBean) {
		// Rewrites every column, offline flags included, of the row whose local _id matches;
		// returns rows changed, or -1 for a null bean or an exception.
		int row = -1;
		if (reminderBean == null) {
			return row;
		}
		try {
			writeDB = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("serverId", reminderBean.get_serverId());
			values.put("name", reminderBean.getMedicine_name());
			values.put("reminder_count", reminderBean.getReminder_count());
			values.put("weeks", reminderBean.getWeeks());
			values.put("reminder_time", reminderBean.getReminder_time());
			values.put("reminder_type", reminderBean.getReminder_type());
			values.put("reminder_state", reminderBean.getReminder_state());
			values.put("user_name", reminderBean.getUser_name());
			values.put("person_name", reminderBean.getPerson_name());
			values.put("remind_times", reminderBean.getTimes());
			values.put("voice_remind_phonenumber", reminderBean.getVoice_remind_phonenumber());
			values.put("friend_remind_phonenumber", reminderBean.getFriend_remind_phonenumber());
			values.put("isOfflineDelete", reminderBean.getIsOfflineDelete());
			values.put("isOfflineUpdate", reminderBean.getIsOfflineUpdate());

			row = writeDB.update("Reminder", values, "_id = ?", new String[] { String.valueOf(reminderBean.get_id()) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			writeDB.close();
		}
		return row;
	}

	/**
	 * 获取提醒药品信息
	 * @param reminderType
	 */
	public List<ReminderBean> queryReminder(String reminderType) {
		List<ReminderBean> beanlist = new ArrayList<ReminderBean>();
		Cursor cursor = null;
		try {
			curDB = dbHelper.getReadableDatabase();
			// Rows flagged isOfflineDelete are left out, so reminders soft-deleted by
			// deleteReminder vanish from this list while still appearing under OfflineType.DELETE.
			cursor = curDB.query("Reminder", null, "reminder_type=? and isOfflineDelete=?", new String[] { reminderType, "0" },
					null, null, null);

			while (cursor.moveToNext()) {
				ReminderBean reminderBean = new ReminderBean();
				reminderBean.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				reminderBean.set_serverId(cursor.getInt(cursor.getColumnIndex("serverId")));
				reminderBean.setMedicine_name(cursor.getString(cursor.getColumnIndex("name")));
				reminderBean.setReminder_count(cursor.getString(cursor.getColumnIndex("reminder_count")));
				reminderBean.setWeeks(cursor.getString(cursor.getColumnIndex("weeks")));
				reminderBean.setReminder_time(cursor.getString(cursor.getColumnIndex("reminder_time")));
				reminderBean.setReminder_type(cursor.getInt(cursor.getColumnIndex("reminder_type")));
				reminderBean.setReminder_state(cursor.getInt(cursor.getColumnIndex("reminder_state")));
				reminderBean.setUser_name(cursor.getString(cursor.getColumnIndex("user_name")));
				reminderBean.setPerson_name(cursor.getString(cursor.getColumnIndex("person_name")));
				reminderBean.setTimes(cursor.getString(cursor.getColumnIndex("remind_times")));

				reminderBean.setFriend_remind_phonenumber(cursor.getString(cursor
						.getColumnIndex("friend_remind_phonenumber")));
				reminderBean
						.setVoice_remind_phonenumber(cursor.getString(cursor.getColumnIndex("voice_remind_phonenumber")));

				reminderBean.setIsOfflineDelete(cursor.getInt(cursor.getColumnIndex("isOfflineDelete")));
				reminderBean.setIsOfflineUpdate(cursor.getInt(cursor.getColumnIndex("isOfflineUpdate")));

				beanlist.add(reminderBean);
			}

		} catch (Exception e) {
			// An exception is printed and the list built so far is returned.
			e.printStackTrace();
		} finally {
			cursor.close();
			curDB.close();
		}

		return beanlist;
	}

	/**
	 * 获取未同步提醒药品信息
	 * @param reminderType
	 * @param offlineType
	 */
	public List<ReminderBean> queryOfflineReminder(String reminderType, OfflineType offlineType) {
		List<ReminderBean> beanlist = new ArrayList<ReminderBean>();
		Cursor cursor = null;
		try {
			curDB = dbHelper.getReadableDatabase();
			// DELETE selects rows flagged isOfflineDelete=1; UPDATE selects undeleted rows with
			// isOfflineUpdate=1; CREATE selects undeleted rows whose serverId is below 0.
			switch (offlineType) {
			case DELETE:

				cursor = curDB.query("Reminder", null, "reminder_type=? and isOfflineDelete=? ",
						new String[] { reminderType, "1", }, null, null, null);

				break;

			case UPDATE:

				cursor = curDB.query("Reminder", null, "reminder_type=? and isOfflineDelete=?  and isOfflineUpdate=?",
						new String[] { reminderType, "0", "1" }, null, null, null);

				break;

			case CREATE:

				cursor = curDB.query("Reminder", null, "reminder_type=? and isOfflineDelete=? and serverId<?", new String[] {
						reminderType, "0", "0" }, null, null, null);

				break;
			}
			while (cursor.moveToNext()) {
				ReminderBean reminderBean = new ReminderBean();
				reminderBean.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				reminderBean.set_serverId(cursor.getInt(cursor.getColumnIndex("serverId")));
				reminderBean.setMedicine_name(cursor.getString(cursor.getColumnIndex("name")));
				reminderBean.setReminder_count(cursor.getString(cursor.getColumnIndex("reminder_count")));
				reminderBean.setWeeks(cursor.getString(cursor.getColumnIndex("weeks")));
				reminderBean.setReminder_time(cursor.getString(cursor.getColumnIndex("reminder_time")));
				reminderBean.setReminder_type(cursor.getInt(cursor.getColumnIndex("reminder_type")));
				reminderBean.setReminder_state(cursor.getInt(cursor.getColumnIndex("reminder_state")));
				reminderBean.setUser_name(cursor.getString(cursor.getColumnIndex("user_name")));
				reminderBean.setPerson_name(cursor.getString(cursor.getColumnIndex("person_name")));
				reminderBean.setTimes(cursor.getString(cursor.getColumnIndex("remind_times")));
				reminderBean.setFriend_remind_phonenumber(cursor.getString(cursor
						.getColumnIndex("friend_remind_phonenumber")));
				reminderBean
						.setVoice_remind_phonenumber(cursor.getString(cursor.getColumnIndex("voice_remind_phonenumber")));

				reminderBean.setIsOfflineDelete(cursor.getInt(cursor.getColumnIndex("isOfflineDelete")));
				beanlist.add(reminderBean);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			curDB.close();
		}

		return beanlist;
	}

	/**
	 * 删除提醒药品信息
	 * @param bean
	 */
	public int deleteReminder(ReminderBean bean) {
		int row = -1;
		try {
			writeDB = dbHelper.getWritableDatabase();

			// A row is removed outright when the bean's isOfflineDelete is 0 or its serverId is
			// negative; otherwise it is kept and flagged isOfflineDelete=1. Example: serverId 12
			// with the flag 1 keeps and flags the row, while serverId -1 deletes it.
			if (bean.getIsOfflineDelete() == 0 || bean.get_serverId() < 0) {

				row = writeDB.delete("Reminder", "_id = ?", new String[] { String.valueOf(bean.get_id()) });

			} else {

				ContentValues values = new ContentValues();
				values.put("isOfflineDelete", 1);
				row = writeDB.update("Reminder", values, "_id = ?", new String[] { String.valueOf(bean.get_id()) });

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			writeDB.close();
		}
		return row;
	}

	/**
	 * 判断提醒用药的某条数据是否存在
	 * @param bean
	 */
	public boolean isReminderExsist(ReminderBean bean, String reminderType) {

		boolean existData = false;
		curDB = dbHelper.getWritableDatabase();

		// Looks the reminder up by serverId and type, not by local _id.
		Cursor cursor = curDB.query("Reminder", null, "serverId=? and reminder_type=?", new String[] { "" + bean.get_serverId(),
				reminderType }, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					existData = true;
				}
			} finally {
				cursor.close();
				curDB.close();
			}
		}

		return existData;
	}

	/**
	 * 保存家庭成员信息
	 * @param list
	 */
	public long insertDBUserList(List<FamilyDataBean> list) {
		long long_code = -1;
		writeDB = dbHelper.getWritableDatabase();
		// One ContentValues is reused; every key is set again for each bean, so no value carries
		// over from the previous row.
		ContentValues values = new ContentValues();
		for (int i = 0; i < list.size(); i++) {
			FamilyDataBean bean = list.get(i);
			values.put("fid", bean.getFid());
			values.put("userId", bean.getUserId());
			values.put("familyname", bean.getFamilyName());
			values.put("headimg", bean.getHeadImg());
			values.put("weight", bean.getWeight());
			values.put("height", bean.getHeight());
			values.put("bmi", bean.getBmi());
			values.put("birthday", bean.getBirthday());
			// A missing createDate is replaced by a fixed default string before storing.
			if (bean.getCreateDate() == null) {
				values.put("createDate", "1976-06-05");
			} else {
				values.put("createDate", bean.getCreateDate());
			}

			values.put("age", bean.getAge());
			// Insert results are not collected, so the method returns -1 in every case.
			writeDB.insert("familymeb", null, values);
		}

		writeDB.close();
		return long_code;
	}

	/**
	 * 保存家庭成员信息
	 * @param bean
	 */
	public long insertDBUserList(FamilyDataBean bean) {
		// Returns the new row id or -1; a missing createDate gets a fixed default string.
		long long_code = -1;
		writeDB = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("fid", bean.getFid());
		values.put("userId", bean.getUserId());
		values.put("familyname", bean.getFamilyName());
		values.put("headimg", bean.getHeadImg());
		values.put("weight", bean.getWeight());
		values.put("height", bean.getHeight());
		values.put("bmi", bean.getBmi());
		values.put("birthday", bean.getBirthday());
		if (bean.getCreateDate() == null) {
			values.put("createDate", "2014-5-15");
		} else {
			values.put("createDate", bean.getCreateDate());
		}
		values.put("age", bean.getAge());

		try {
			long_code = writeDB.insert("familymeb", null, values);
		} finally {
			writeDB.close();
		}
		return long_code;
	}

	/**
	 * 执行根据id更新家庭成员信息的方法
	 * @param bean
	 * @return row
	 */
	public long updateFamilyMeb(FamilyDataBean bean) {
		// Rewrites the row whose fid matches and returns rows changed; a null bean returns -1, and
		// createDate is written as given even when null.
		int row = -1;
		if (bean == null) {
			return row;
		}

		try {
			writeDB = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("fid", bean.getFid());
			values.put("userId", bean.getUserId());
			values.put("familyname", bean.getFamilyName());
			values.put("headimg", bean.getHeadImg());
			values.put("weight", bean.getWeight());
			values.put("height", bean.getHeight());
			values.put("bmi", bean.getBmi());
			values.put("birthday", bean.getBirthday());
			values.put("createDate", bean.getCreateDate());
			values.put("age", bean.getAge());

			row = writeDB.update("familymeb", values, "fid = ?", new String[] { String.valueOf(bean.getFid()) });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			writeDB.close();
		}
		return row;
	}

	/**
	 * 判断数据库中是否有重名的家庭成员条目
	 * @param familyName
	 * @return 条目数量
	 */
	public int getFamilyByName(String familyName) {
		// Returns the number of rows with exactly this name, 0 when none, or -1 only if no cursor
		// was returned.
		int count = -1;
		curDB = dbHelper.getReadableDatabase();
		String[] columns = new String[] { "familyname" };
		String selection = "familyname=?";
		String[] selectionArgs = new String[] { familyName };
		Cursor cursor = curDB.query("familymeb", columns, selection, selectionArgs, null, null, null);

		if (cursor != null) {
			count = cursor.getCount();
		}
		if (cursor != null) {
			cursor.close();
		}
		curDB.close();
		return count;
	}

	/**
	 * 从数据库中获取家庭成员实体
	 * @return 用户信息对象
	 */
	public List<FamilyDataBean> getDBUserList() {
		List<FamilyDataBean> mList = new ArrayList<FamilyDataBean>();
		curDB = dbHelper.getReadableDatabase();
		// Reads every family member row in table order.
		Cursor cursor = curDB.query("familymeb", null, null, null, null, null, null);

		while (cursor.moveToNext()) {

			FamilyDataBean bean = new FamilyDataBean();

			String fid = cursor.getString(cursor.getColumnIndex("fid"));
			bean.setFid(fid);
			String uid = cursor.getString(cursor.getColumnIndex("userId"));
			// Null columns skip the setter, leaving the bean's own defaults.
			if (uid != null) {
				bean.setUserId(uid);
			}

			String name = cursor.getString(cursor.getColumnIndex("familyname"));
			if (name != null) {
				bean.setFamilyName(name);
			}

			String img = cursor.getString(cursor.getColumnIndex("headimg"));
			if (img != null) {
				bean.setHeadImg(img);
			}

			String weight = cursor.getString(cursor.getColumnIndex("weight"));
			if (weight != null) {
				bean.setWeight(weight);
			}

			String height = cursor.getString(cursor.getColumnIndex("height"));
			if (height != null) {
				bean.setHeight(height);
			}

			String bmi = cursor.getString(cursor.getColumnIndex("bmi"));
			if (bmi != null) {
				bean.setBmi(bmi);
			}

			String birthday = cursor.getString(cursor.getColumnIndex("birthday"));
			if (birthday != null) {
				bean.setBirthday(birthday);
			}
			String createDate = cursor.getString(cursor.getColumnIndex("createDate"));
			if (createDate != null) {
				bean.setCreateDate(createDate);
			}
			int age = cursor.getInt(cursor.getColumnIndex("age"));
			bean.setAge(age);

			mList.add(bean);
		}
		if (cursor != null) {
			cursor.close();
		}
		curDB.close();
		return mList;
	}

	/**
	 * Empties the family member table only, by dropping and recreating it; other tables keep their
	 * data.
	 */
	public void clearAllData() {
		writeDB = dbHelper.getWritableDatabase();
		try {
			writeDB.execSQL("DROP TABLE IF EXISTS familymeb");
		} catch (SQLException e) {
		}

		// If the drop failed, IF NOT EXISTS leaves the existing table and its rows in place.
		String ftable = "CREATE TABLE IF NOT EXISTS familymeb("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, fid TEXT, userId TEXT, familyname TEXT, headimg TEXT, weight TEXT, height TEXT, "
				+ "bmi INTEGER DEFAULT -1, birthday TEXT, createDate TEXT, age INTEGER DEFAULT -1 " + ")";

		writeDB.execSQL(ftable);
	}

	/**
	 * ClassName: DBManager 
	 * Function: 获取当前用户名称
	 */
	private String getAccountUserName() {
		// Uses the live login when present, otherwise the user stored in shared preferences.
		return checkHasLogin() ? TalmeliaApplication.getSharedApplication().getLoginInfo().user_name
				: SharedPreferencesUtil.getLoginUser(TalmeliaApplication.getSharedApplication().getApplicationContext()).user_name;
	}

	/**
	 * ClassName: DBManager 
	 * Function: 插入计步器数据
	 * @param pedometer
	 */
	public synchronized long insertPedometer(Pedometer pedometer) {
		// Returns 0 for null, -1 when the insert fails, otherwise the new row id.
		long long_code = 0;

		if (pedometer == null) {
			return long_code;
		} else {
			writeDB = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("hid", pedometer.getHid());
			values.put("user_id", pedometer.getUser_id());
			values.put("steps", pedometer.getSteps());
			values.put("calories", pedometer.getCalories());
			values.put("kilometers", pedometer.getKilometers());

			values.put("user_name", pedometer.getUser_name());
			values.put("isUpload", pedometer.getIsUpload());
			values.put("pedometer_time", pedometer.getPedometer_time());
			values.put("mobile", pedometer.getMobile());

			long_code = -1;
			try {
				long_code = writeDB.insert("Pedometer", null, values);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				writeDB.close();
			}
			// Deduplicates after every single insert, keeping the newest row per day and user.
			deleteDuplicatePedometer();

		}
		return long_code;
	}
	/**
	 * ClassName: DBManager 
	 * Function: 更新计步器数据
	 * @param pedometer
	 */
	public synchronized long updatePedometer(Pedometer pedometer){
		long long_code = 0;

		// Skips the write and returns 0 when the user id is not positive or the time is missing or
		// shorter than 8 characters.
		if (pedometer == null || pedometer.getUser_id() <= 0
				|| pedometer.getPedometer_time() == null || pedometer.getPedometer_time().length()<8) {
			return long_code;
		} else {
			writeDB = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("hid", pedometer.getHid());
			values.put("user_id", pedometer.getUser_id());
			values.put("steps", pedometer.getSteps());
			values.put("calories", pedometer.getCalories());
			values.put("kilometers", pedometer.getKilometers());

			values.put("user_name", pedometer.getUser_name());
			values.put("isUpload", pedometer.getIsUpload());
			values.put("pedometer_time", pedometer.getPedometer_time());
			values.put("mobile", pedometer.getMobile());

			long_code = -1;
			try {
				// Updates the row for this user and exact pedometer_time; returns rows changed, 0
				// when that day has no row, since no insert follows.
				long_code=writeDB.update("Pedometer", values, "user_id = ? and pedometer_time= ? ", new String[] { String.valueOf(pedometer.getUser_id()) , pedometer.getPedometer_time() });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				writeDB.close();
			}
			
		}
		return long_code;
	}

	/**
	 * ClassName: DBManager 
	 * Function: 保存计步器数据
	 * @param pedometer
	 */
	public Pedometer savePedometer(Pedometer pedometer) {

		if (pedometer != null) {
			writeDB = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
		    // Supplying a non-negative _id makes replace overwrite that row; a negative one lets
		    // SQLite assign a new id.
		    if(pedometer.get_id()>=0){
		    	values.put("_id", pedometer.get_id());
		    }
		
			values.put("hid", pedometer.getHid());
			values.put("user_id", pedometer.getUser_id());
			values.put("steps", pedometer.getSteps());
			values.put("calories", pedometer.getCalories());
			values.put("kilometers", pedometer.getKilometers());

			values.put("user_name", pedometer.getUser_name());
			values.put("isUpload", pedometer.getIsUpload());
			values.put("pedometer_time", pedometer.getPedometer_time());
			values.put("mobile", pedometer.getMobile());

			try {
				// replace deletes any row conflicting on a unique key and inserts the new values.
				writeDB.replace("Pedometer", null, values);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				writeDB.close();
			}
			// A newly created row is read back by user and time so the returned object carries its
			// assigned _id; a null argument is returned unchanged.
			if(pedometer.get_id()<0){
				pedometer=getPedometerByDate(pedometer.getUser_id(), pedometer.getPedometer_time());
			}

		}
		return pedometer;
	}

	public synchronized void insertPedometers(List<Pedometer> pedometers) {

		// A null or empty list does nothing.
		if (pedometers != null && pedometers.size() != 0) {

			for (int i = 0; i < pedometers.size(); i++) {
				insertPedometer(pedometers.get(i));
			}
			// Each insert already deduplicates; this final pass runs once more after the batch.
			deleteDuplicatePedometer();

		}

	}

	/**
	 * ClassName: DBManager 
	 * Function: 查询指定时期的计步器数据
	 * @param startTime
	 * @param endTime
	 */
	public List<Pedometer> getUserPedometersByUserId(int user_id, String startTime, String endTime) {

		// Inclusive pedometer_time bounds plus an optional user filter.
		String whereSql = "";
		if (startTime != null) {
			whereSql = " pedometer_time >='" + startTime + "'";
		}
		if (endTime != null) {
			if (!whereSql.isEmpty()) {
				whereSql += " and ";
			}
			whereSql += " pedometer_time <='" + endTime + "'";
		}
		// user_id 0, -100, -101 and -102 add no user filter, so every user's days are returned.
		if (user_id != 0 && user_id != -102 && user_id != -101 && user_id != -100) {
			if (!whereSql.isEmpty()) {
				whereSql += " and ";
			}
			whereSql += " user_id=" + user_id + " ";
		}
		curDB = null;
		Cursor cursor = null;
		List<Pedometer> pedometers = new ArrayList<Pedometer>();
		try {
			curDB = dbHelper.getReadableDatabase();
			String[] columns = { "_id", "hid", "user_id", "steps", "calories", "kilometers", "user_name", "isUpload",
					"pedometer_time", "mobile" };
			cursor = curDB.query("Pedometer", columns, whereSql.isEmpty() ? null : whereSql, null, null, null,
					" pedometer_time asc ");

			if (cursor != null && cursor.getCount() > 0) {

				while (cursor.moveToNext()) {
					Pedometer pedometer = new Pedometer();
					pedometer.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
					pedometer.setHid(cursor.getInt(cursor.getColumnIndex("hid")));
					pedometer.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));

					pedometer.setSteps(cursor.getInt(cursor.getColumnIndex("steps")));
					pedometer.setCalories(cursor.getInt(cursor.getColumnIndex("calories")));
					pedometer.setKilometers(cursor.getFloat(cursor.getColumnIndex("kilometers")));

					pedometer.setUser_name(cursor.getString(cursor.getColumnIndex("user_name")));
					pedometer.setIsUpload(cursor.getInt(cursor.getColumnIndex("isUpload")));
					pedometer.setPedometer_time(cursor.getString(cursor.getColumnIndex("pedometer_time")));

					pedometer.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));

					pedometers.add(pedometer);

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			curDB.close();
		}
		return pedometers;
	}

	/**
	 * ClassName: DBManager 
	 * Function: 查询离线的计步器数据
	 * @param userId
	 */
	public List<Pedometer> getUnUploadedPedometers(int userId) {
		// 获取没有上传的计步数据
		if (userId <= 0)
			userId = TalmeliaApplication.getSharedApplication().getLoginInfo()._id;

		// userId was replaced by the login id when not positive, so the special values below skip
		// the user filter only if the login id itself is one of them.
		String whereSql = " isUpload = 0 ";

		if (userId != 0 && userId != -102 && userId != -101 && userId != -100) {
			if (!whereSql.isEmpty()) {
				whereSql += " and ";
			}
			whereSql += " user_id=" + userId + " ";
		}

		curDB = dbHelper.getReadableDatabase();
		String[] columns = { "_id", "hid", "user_id", "steps", "calories", "kilometers", "user_name", "isUpload",
				"pedometer_time", "mobile" };
		// Oldest day first; an empty list means nothing is waiting to upload.
		Cursor cursor = curDB.query("Pedometer", columns, whereSql.isEmpty() ? null : whereSql, null, null, null,
				" pedometer_time asc ");
		List<Pedometer> pedometers = new ArrayList<Pedometer>();
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {

					while (cursor.moveToNext()) {
						Pedometer pedometer = new Pedometer();
						pedometer.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
						pedometer.setHid(cursor.getInt(cursor.getColumnIndex("hid")));
						pedometer.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));

						pedometer.setSteps(cursor.getInt(cursor.getColumnIndex("steps")));
						pedometer.setCalories(cursor.getInt(cursor.getColumnIndex("calories")));
						pedometer.setKilometers(cursor.getFloat(cursor.getColumnIndex("kilometers")));

						pedometer.setUser_name(cursor.getString(cursor.getColumnIndex("user_name")));
						pedometer.setIsUpload(cursor.getInt(cursor.getColumnIndex("isUpload")));
						pedometer.setPedometer_time(cursor.getString(cursor.getColumnIndex("pedometer_time")));

						pedometer.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));

						pedometers.add(pedometer);

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
				curDB.close();
			}
		}

		return pedometers;
	}
	/**
	 * ClassName: DBManager 
	 * Function: 删除重复的计步器数据
	 */
	public synchronized void deleteDuplicatePedometer() {

		// Keeps the highest _id for each (pedometer_time, user_id) among rows whose hid is not
		// null.
		writeDB = dbHelper.getWritableDatabase();

		String sql = "delete from Pedometer where _id Not in " + "(select Max(_id) from Pedometer "
				+ "group by pedometer_time,user_id) and hid is not null";
		try {
			writeDB.execSQL(sql);
		} finally {
			writeDB.close();
		}

	}
	/**
	 * ClassName: DBManager 
	 * Function: 查询指定天数的计步器数据
	 * @param user_id
	 * @param date
	 */
	public Pedometer getPedometerByDate(int user_id, String date) {

		// A null date drops the time filter, matching all of the user's days.
		String whereSql = "";
		if (date != null) {
			whereSql = " pedometer_time ='" + date + "'";
		}

		if (user_id != 0 && user_id != -102 && user_id != -101 && user_id != -100) {
			if (!whereSql.isEmpty()) {
				whereSql += " and ";
			}
			whereSql += " user_id=" + user_id + " ";
		}
		curDB = null;
		Cursor cursor = null;
		// A new Pedometer with default fields is returned when no row matches.
		Pedometer pedometer = new Pedometer();
		try {
			curDB = dbHelper.getReadableDatabase();
			String[] columns = { "_id", "hid", "user_id", "steps", "calories", "kilometers", "user_name", "isUpload",
					"pedometer_time", "mobile" };
			cursor = curDB.query("Pedometer", columns, whereSql.isEmpty() ? null : whereSql, null, null, null,
					" pedometer_time asc ");

			if (cursor != null && cursor.getCount() > 0) {

				// Every row is written into the same object, so with several matches the last one
				// in time order wins.
				while (cursor.moveToNext()) {
					
					pedometer.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
					pedometer.setHid(cursor.getInt(cursor.getColumnIndex("hid")));
					pedometer.setUser_id(cursor.getInt(cursor.getColumnIndex("user_id")));

					pedometer.setSteps(cursor.getInt(cursor.getColumnIndex("steps")));
					pedometer.setCalories(cursor.getInt(cursor.getColumnIndex("calories")));
					pedometer.setKilometers(cursor.getInt(cursor.getColumnIndex("kilometers")));

					pedometer.setUser_name(cursor.getString(cursor.getColumnIndex("user_name")));
					pedometer.setIsUpload(cursor.getInt(cursor.getColumnIndex("isUpload")));
					pedometer.setPedometer_time(cursor.getString(cursor.getColumnIndex("pedometer_time")));

					pedometer.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));

					
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			curDB.close();
		}
		return pedometer;
	}

	/**
	 * ClassName: DBManager 
	 * Function: 从服务器缓存计步器数据
	 * @param json
	 */
	public synchronized void insertPedometers(JSONObject json) {

		// Maps server keys onto the pedometer: id to hid, stepCount to steps, energy to calories
		// and measureDate to pedometer_time; missing numbers become 0 through optInt.
		if (json != null) {
			JSONArray records = Util.getJSONArrayInJSON(json, "records");
			if (records != null) {
				JSONObject rJO;
				int len = records.length();
				Pedometer myRecord;
				for (int i = 0; i < len; i++) {
					try {
						rJO = records.getJSONObject(i);
						myRecord = new Pedometer();
						myRecord.setHid(rJO.optInt("id"));
						myRecord.setUser_id(rJO.optInt("userId"));
						myRecord.setSteps(rJO.optInt("stepCount"));
						myRecord.setCalories(rJO.optInt("energy"));
						myRecord.setPedometer_time(rJO.optString("measureDate"));
						// Marked as already uploaded so getUnUploadedPedometers does not send it
						// back.
						myRecord.setIsUpload(1);

						insertPedometer(myRecord);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				deleteDuplicatePedometer();
			}
		}
	}

	/**
	 * Inserts items one at a time; each insert deduplicates on hid, and a null list does nothing.
	 */
	public synchronized void insertHealthRecordTrack(ArrayList<HealthRecordTrack> list) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				insertHealthRecordTrackItem(list.get(i));
			}
		}

	}

	public List<HealthRecordTrack> selectHealthRecordTrack(int user_id, String startTime, String endTime, int cycle, int period) {

		// A user id that is not positive is replaced by the logged-in user's id.
		if (user_id <= 0)
			user_id = TalmeliaApplication.getSharedApplication().getLoginInfo()._id;

		String whereSql = "";

		if (user_id != 0 && user_id != -102 && user_id != -101 && user_id != -100) {
			if (!whereSql.isEmpty()) {
				whereSql += " and ";
			}
			whereSql += " userId=" + user_id + " ";
		}
		// cycle and period of -1 mean no filter on that column.
		if (cycle != -1) {
			if (!whereSql.isEmpty()) {
				whereSql += " and ";
			}
			whereSql += "cycle=" + cycle + " ";
		}

		if (period != -1) {
			if (!whereSql.isEmpty()) {
				whereSql += " and ";
			}
			whereSql += "period=" + period + " ";
		}

		curDB = null;
		Cursor cursor = null;
		List<HealthRecordTrack> healthRecordTracks = new ArrayList<HealthRecordTrack>();
		try {
			curDB = dbHelper.getReadableDatabase();
			String[] columns = { "_id", "userId", "minSbp", "maxSbp", "avgSbp", "minPp", "maxPp", "avgPp",
					"minDbp", "maxDbp", "avgDbp", "minPulse", "maxPulse", "avgPulse", "cycle", "period", "hid", "time", "start_time",
					"end_time" };
			cursor = curDB.query("HealthRecordTrack", columns, whereSql.isEmpty() ? null : whereSql, null, null, null,
					"time asc");
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					HealthRecordTrack healthRecordTrack = new HealthRecordTrack();
					// Every value is turned into a String by concatenation, so a NULL hid or time
					// reads as the text null.
					healthRecordTrack.setUserID(cursor.getInt(cursor.getColumnIndex("userId")) + "");
					healthRecordTrack.setMinSbp(cursor.getInt(cursor.getColumnIndex("minSbp")) + "");
					healthRecordTrack.setMaxSbp(cursor.getInt(cursor.getColumnIndex("maxSbp")) + "");
					healthRecordTrack.setAvgSbp(cursor.getInt(cursor.getColumnIndex("avgSbp")) + "");

					healthRecordTrack.setMaxPp(cursor.getInt(cursor.getColumnIndex("maxPp")) + "");
					healthRecordTrack.setMinPp(cursor.getInt(cursor.getColumnIndex("minPp")) + "");
					healthRecordTrack.setAvgPp(cursor.getInt(cursor.getColumnIndex("avgPp")) + "");

					healthRecordTrack.setMinPulse(cursor.getInt(cursor.getColumnIndex("minPulse")) + "");
					healthRecordTrack.setMaxPulse(cursor.getInt(cursor.getColumnIndex("maxPulse")) + "");
					healthRecordTrack.setAvgPulse(cursor.getInt(cursor.getColumnIndex("avgPulse")) + "");

					healthRecordTrack.setMinDbp(cursor.getInt(cursor.getColumnIndex("minDbp")) + "");
					healthRecordTrack.setMaxDbp(cursor.getInt(cursor.getColumnIndex("maxDbp")) + "");
					healthRecordTrack.setAvgDbp(cursor.getInt(cursor.getColumnIndex("avgDbp")) + "");

					healthRecordTrack.setCycle(cursor.getInt(cursor.getColumnIndex("cycle")) + "");
					healthRecordTrack.setPeriod(cursor.getInt(cursor.getColumnIndex("period")) + "");
					healthRecordTrack.setHid(cursor.getString(cursor.getColumnIndex("hid")) + "");
					healthRecordTrack.setTime(cursor.getString(cursor.getColumnIndex("time")) + "");
					healthRecordTrack.setStartTime(cursor.getString(cursor.getColumnIndex("start_time")));
					healthRecordTrack.setEndTime(cursor.getString(cursor.getColumnIndex("end_time")));
					healthRecordTracks.add(healthRecordTrack);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			curDB.close();
		}
		return healthRecordTracks;
	}

	public List<HealthDataTrack> selectHealthDataTrack(int friendId, String startTime, String endTime) {

		String whereSql = "";

		// friendId 0, -100, -101 and -102 add no friendID filter.
		if (friendId != 0 && friendId != -102 && friendId != -101 && friendId != -100) {
			if (!whereSql.isEmpty()) {
				whereSql += " and ";
			}
			whereSql += " friendID=" + friendId + " ";
		}

		curDB = null;
		Cursor cursor = null;
		List<HealthDataTrack> healthDataTracks = new ArrayList<HealthDataTrack>();
		try {
			curDB = dbHelper.getReadableDatabase();

			String[] columns = { "_id", "friendID", "maxPp", "minPp", "avgPp",
					"minPulse", "maxPulse", "avgPulse", "minSbp", "maxSbp", "avgSbp", "minDbp", "maxDbp", "avgDbp", "start_time",
					"end_time" };

			cursor = curDB.query("HealthDataTrack", columns, whereSql.isEmpty() ? null : whereSql, null, null, null,
					" start_time, end_time  ");
			if (cursor != null && cursor.getCount() > 0) {
				HealthDataTrack healthDataTrack;
				while (cursor.moveToNext()) {

					healthDataTrack = new HealthDataTrack();

					healthDataTrack.setFriendId(cursor.getInt(cursor.getColumnIndex("friendID")) + "");
					healthDataTrack.setMaxPp(cursor.getInt(cursor.getColumnIndex("maxPp")) + "");
					healthDataTrack.setMinPp(cursor.getInt(cursor.getColumnIndex("minPp")) + "");
					healthDataTrack.setAvgPp(cursor.getInt(cursor.getColumnIndex("avgPp")) + "");

					healthDataTrack.setMinPulse(cursor.getInt(cursor.getColumnIndex("minPulse")) + "");
					healthDataTrack.setMaxPulse(cursor.getInt(cursor.getColumnIndex("maxPulse")) + "");
					healthDataTrack.setAvgPulse(cursor.getInt(cursor.getColumnIndex("avgPulse")) + "");

					healthDataTrack.setMinSbp(cursor.getInt(cursor.getColumnIndex("minSbp")) + "");
					healthDataTrack.setMaxSbp(cursor.getInt(cursor.getColumnIndex("maxSbp")) + "");
					healthDataTrack.setAvgSbp(cursor.getInt(cursor.getColumnIndex("avgSbp")) + "");

					healthDataTrack.setMinDbp(cursor.getInt(cursor.getColumnIndex("minDbp")) + "");
					healthDataTrack.setMaxDbp(cursor.getInt(cursor.getColumnIndex("maxDbp")) + "");
					healthDataTrack.setAvgDbp(cursor.getInt(cursor.getColumnIndex("avgDbp")) + "");

					healthDataTrack.setStartTime(cursor.getString(cursor.getColumnIndex("start_time")));
					healthDataTrack.setEndTime(cursor.getString(cursor.getColumnIndex("end_time")));

					healthDataTracks.add(healthDataTrack);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			curDB.close();
		}
		return healthDataTracks;
	}

	public synchronized void insertHealthRecordTrackItem(HealthRecordTrack healthRecordTrack) {

		if (healthRecordTrack != null) {

			writeDB = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("userId", healthRecordTrack.getUserID());
			values.put("minPp", healthRecordTrack.getMinPp());
			values.put("maxPp", healthRecordTrack.getMaxPp());
			values.put("avgPp", healthRecordTrack.getAvgPp());

			values.put("minSbp", healthRecordTrack.getMinSbp());
			values.put("maxSbp", healthRecordTrack.getMaxSbp());
			values.put("avgSbp", healthRecordTrack.getAvgSbp());

			values.put("minDbp", healthRecordTrack.getMinDbp());
			values.put("maxDbp", healthRecordTrack.getMaxDbp());
			values.put("avgDbp", healthRecordTrack.getAvgDbp());

			values.put("minPulse", healthRecordTrack.getMinPulse());
			values.put("maxPulse", healthRecordTrack.getMaxPulse());
			values.put("avgPulse", healthRecordTrack.getAvgPulse());

			values.put("start_time", healthRecordTrack.getStartTime());
			values.put("end_time", healthRecordTrack.getEndTime());

			values.put("cycle", healthRecordTrack.getCycle());
			values.put("period", healthRecordTrack.getPeriod());
			values.put("hid", healthRecordTrack.getHid());
			values.put("time", healthRecordTrack.getTime());

			try {
				writeDB.insert("HealthRecordTrack", null, values);
				// After each insert, older rows with the same hid are deleted; this call opens and
				// closes its own handle, replacing writeDB.
				deleteDuplicateHealthRecordTrack();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				writeDB.close();
			}

		}
	}

	public synchronized void deleteDuplicateHealthRecordTrack() {

		writeDB = dbHelper.getWritableDatabase();

		// Keeps the highest _id per hid; SQL groups NULL hids together, so only the newest row
		// without an hid survives.
		String sql = "delete from HealthRecordTrack where _id Not in " + "(select Max(_id) from HealthRecordTrack "
				+ "group by hid)";
		try {
			writeDB.execSQL(sql);
		} finally {
			writeDB.close();
		}

	}

	public synchronized void insertHealthDataTrackItem(HealthDataTrack healthDataTrack) {

		if (healthDataTrack != null) {

			writeDB = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();

			values.put("friendID", healthDataTrack.getFriendId());
			values.put("minPp", healthDataTrack.getMinPp());
			values.put("maxPp", healthDataTrack.getMaxPp());
			values.put("avgPp", healthDataTrack.getAvgPp());

			values.put("minSbp", healthDataTrack.getMinSbp());
			values.put("maxSbp", healthDataTrack.getMaxSbp());
			values.put("avgSbp", healthDataTrack.getAvgSbp());

			values.put("minDbp", healthDataTrack.getMinDbp());
			values.put("maxDbp", healthDataTrack.getMaxDbp());
			values.put("avgDbp", healthDataTrack.getAvgDbp());

			values.put("minPulse", healthDataTrack.getMinPulse());
			values.put("maxPulse", healthDataTrack.getMaxPulse());
			values.put("avgPulse", healthDataTrack.getAvgPulse());

			values.put("start_time", healthDataTrack.getStartTime());
			values.put("end_time", healthDataTrack.getEndTime());
			try {
				writeDB.insert("HealthDataTrack", null, values);
				// Each insert is followed by deduplication on start_time and end_time.
				deleteDuplicateHealthDataTrack();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				writeDB.close();
			}

		}
	}

	public synchronized void deleteDuplicateHealthDataTrack() {

		writeDB = dbHelper.getWritableDatabase();

		// Keeps the newest row per (start_time, end_time), whatever friendID it has.
		String sql = "delete from HealthDataTrack where _id Not in " + "(select Max(_id) from HealthDataTrack "
				+ "group by start_time,end_time)";
		try {
			writeDB.execSQL(sql);
		} finally {
			writeDB.close();
		}

	}

	public synchronized void insertCommunity(CommunityInfo communityInfo) {
		// Plain insert; duplicates are pruned by deleteDuplicateCommunity.
		if (communityInfo != null) {
			writeDB = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("question_id", communityInfo.getQuestionId());
			values.put("user_id", communityInfo.getUserId());
			values.put("agree_count", communityInfo.getAgreeCount());
			values.put("comment_count", communityInfo.getCommentCount());
			values.put("is_recommend", communityInfo.getIsRecommend());
			values.put("is_hot", communityInfo.getIsHot());
			values.put("tag", communityInfo.getTag());
			values.put("page_num", communityInfo.getPageNum());
			values.put("is_read", communityInfo.getIsRead());
			values.put("real_name", communityInfo.getReal_name());
			values.put("cur_user_comment", communityInfo.getCurUserComment());
			values.put("header_image", communityInfo.getHeaderImage());
			values.put("question_title", communityInfo.getQuestionTitle());
			values.put("question_content", communityInfo.getQuestionContent());
			values.put("insert_time", communityInfo.getInsertTime());
			values.put("fresh_time", communityInfo.getFreshTime());

			try {
				writeDB.insert("Community", null, values);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				writeDB.close();
			}

		}

	}

	public synchronized void insertCommunitys(LinkedList<CommunityInfo> list) {

		// Inserts each post, then deduplicates once after the batch; a null list does nothing.
		if (list != null) {
			CommunityInfo communityInfo;
			for (int i = 0; i < list.size(); i++) {
				communityInfo = list.get(i);
				insertCommunity(communityInfo);
			}
			deleteDuplicateCommunity();
		}

	}

	public synchronized void deleteDuplicateCommunity() {
		writeDB = dbHelper.getWritableDatabase();
		// Keeps the highest _id for each (tag, question_id); rows with a null question_id are
		// never deleted.
		String sql = "delete from Community where _id Not in " + "(select Max(_id) from Community "
				+ "group by tag,question_id) " + "and question_id is not null";
		try {
			writeDB.execSQL(sql);
		} finally {
			writeDB.close();
		}
	}

	public boolean CommunityIsExist(int questionId) {
		// True when any Community row under any tag has this question id.
		curDB = dbHelper.getReadableDatabase();
		String[] columns = { "_id", "user_id", "question_id", "agree_count", "comment_count", "is_recommend", "is_hot", "tag",
				"page_num", "is_read", "real_name", "cur_user_comment", "header_image", "question_title", "question_content",
				"insert_time", "fresh_time" };
		Cursor cursor = null;
		try {
			cursor = curDB.query("Community", columns, "question_id=?", new String[] { String.valueOf(questionId) }, null,
					null, null);
			if (cursor == null)
				return false;
			if (cursor.getCount() <= 0)
				return false;
		} finally {
			cursor.close();
			curDB.close();
		}
		return true;
	}

	public synchronized LinkedList<CommunityInfo> getCommuniyList(int pageNum, int tag) {

		String whereSql = "";
		// pageNum 0 and tag 0 mean no filter on that column; both values are compared as quoted
		// text.
		if (pageNum != 0) {
			whereSql = " page_num ='" + pageNum + "'";
		}
		if (tag != 0) {
			if (!whereSql.isEmpty()) {
				whereSql += " and ";
			}
			whereSql += " tag ='" + tag + "'";
		}

		curDB = dbHelper.getReadableDatabase();
		String[] columns = { "_id", "user_id", "question_id", "agree_count", "comment_count", "is_recommend", "is_hot", "tag",
				"page_num", "is_read", "real_name", "cur_user_comment", "header_image", "question_title", "question_content",
				"insert_time", "fresh_time" };
		// No order clause is given, so rows come back in whatever order SQLite returns them.
		Cursor cursor = curDB.query("Community", columns, whereSql.isEmpty() ? null : whereSql, null, null, null, null);
		LinkedList<CommunityInfo> list = new LinkedList<CommunityInfo>();
		if (cursor != null) {
			try {

				if (cursor.getCount() > 0) {

					while (cursor.moveToNext()) {
						CommunityInfo communityInfo = new CommunityInfo();
						communityInfo.setQuestionId(cursor.getInt(cursor.getColumnIndex("question_id")));
						communityInfo.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
						communityInfo.setAgreeCount(cursor.getInt(cursor.getColumnIndex("agree_count")));
						communityInfo.setCommentCount(cursor.getInt(cursor.getColumnIndex("comment_count")));
						communityInfo.setIsRecommend(cursor.getInt(cursor.getColumnIndex("is_recommend")));
						communityInfo.setIsHot(cursor.getInt(cursor.getColumnIndex("is_hot")));
						communityInfo.setTag(cursor.getInt(cursor.getColumnIndex("tag")));

						communityInfo.setPageNum(cursor.getInt(cursor.getColumnIndex("page_num")));
						communityInfo.setIsRead(cursor.getInt(cursor.getColumnIndex("is_read")));
						communityInfo.setReal_name(cursor.getString(cursor.getColumnIndex("real_name")));

						communityInfo.setCurUserComment(cursor.getString(cursor.getColumnIndex("cur_user_comment")));
						communityInfo.setHeaderImage(cursor.getString(cursor.getColumnIndex("header_image")));
						communityInfo.setQuestionTitle(cursor.getString(cursor.getColumnIndex("question_title")));

						communityInfo.setQuestionContent(cursor.getString(cursor.getColumnIndex("question_content")));
						communityInfo.setInsertTime(cursor.getString(cursor.getColumnIndex("insert_time")));
						communityInfo.setFreshTime(cursor.getString(cursor.getColumnIndex("fresh_time")));

						list.add(communityInfo);

					}
				}
			} finally {
				cursor.close();
				curDB.close();
			}
		}
		return list;
	}

}
