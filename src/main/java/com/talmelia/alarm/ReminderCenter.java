/*
 * Turns a reminder's text form into repeating system alarms and keeps the database record in step
 * with those alarms. The text comes from the bean's toString and is a comma-separated list of
 * key=value fields, where field 4 holds weekdays and field 5 the times of day. createReminder
 * registers one repeating broadcast per weekday and time, or per time for daily reminders, and
 * returns their request codes joined by "_". saveReminder and deleteReminder store that string
 * against the reminder id and later split it to cancel each alarm; saveReminder registers new
 * alarms before cancelling old ones.
 */
package com.talmelia.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.talmelia.bean.ReminderBean;
import com.talmelia.util.ComonLog;
import com.talmelia.util.DBManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ReminderCenter {
	/**
	 * 保存重要数据的文件名
	 */
	public static final String SHARED_PREFERENCE_NAME = "ComonReminder";
	public static final String REMINDER_CONFIG_TEXT = "reminder_config_text";
	public static final String REMINDER_ID = "reminder_id";
	public static final String REMINDER_TRIGGER_ACTIVITY_CLASS_NAME = "reminderTriggerActivityClassName";
	public static final String NOTIFICATION_ICON = "notificationIconId";
	public static final String ACTION_REMINDER = "com.talmelia.alarm.ComonReminder";
	/**
	 * The order matters: getDayOfWeek maps the index in this array to the Calendar weekday at the
	 * same index, starting with Monday.
	 */
	public static final String[] WEEKNAMES = { "周一", "周二", "周三", "周四", "周五",
			"周六", "周日" };

	/**
	 * 解析周几
	 * 
	 * @param week
	 * @return
	 */
	public static final int getDayOfWeek(String week) {
		// Example: "周三" sits at index 2 and gives Calendar.WEDNESDAY; any name not in WEEKNAMES
		// leaves the result at 0.
		int result = 0;

		int[] ids = { Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
				Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY,
				Calendar.SUNDAY };
		int i = 0;
		for (String week1 : WEEKNAMES) {
			if (week1.equals(week)) {
				result = ids[i];
				break;
			}
			i++;
		}

		return result;
	}

	/**
	 * 输入周几的名称，返回周几的汉语串
	 * 
	 * @param weeks
	 * @return
	 */
	public static String getStringOfWeeks(String[] weeks) {
		// Joins the names with "、" and then drops the trailing separator, so {"周一","周二"} gives
		// "周一、周二". An empty array leaves an empty string, and substring(0, -1) then throws.
		String result = "";
		for (int i = 0; i < weeks.length; i++) {
			result = result + weeks[i] + "、";
		}
		return result.substring(0, result.length() - 1);
	}

	/**
	 * 保存提醒，包括更新数据库和提醒，如果保存失败，返回-1
	 * 
	 * @param dbman
	 *            数据库管理器
	 * @param reminder
	 *            输入的提醒对象，可以是新创建或更新过的
	 * @return 新插入或更新成功，则返回提醒的_id
	 */
	public static long saveReminder(DBManager dbman, ReminderBean reminder,
			Context context) {
		// Stays -1 when any argument is null, so callers can tell that nothing was saved.
		long updateReminderID = -1;
		if (dbman != null && reminder != null && context != null) {
			String reminderIteminfo = reminder.toString();
			ComonLog.d("ZDY", "reminderIteminfo:" + reminderIteminfo);
			String newalarmID = "";

			// 创建新的提醒
			newalarmID = createReminder(
					context.getApplicationContext(), reminderIteminfo);
			// A positive _id means the reminder already has a database row and is updated rather
			// than inserted.
			if (reminder.get_id() > 0) {
				// 更新提醒
				updateReminderID = dbman.updateReminder(reminder);
				// 获取原来的alarmIDs,并删除原来的提醒
				String alarmID = dbman.findAlarmByReminderID(reminder.get_id()
						+ "");
				ComonLog.d("ZDY", "delete for update,alarmID=" + alarmID
						+ ",updateReminderID=" + updateReminderID);
				// The old alarm ids are cancelled only after the new alarms are registered, and
				// the new ids then replace them in the alarm table.
				deleteReminder(context.getApplicationContext(), alarmID);
				// 把新的alarm更新到数据库里面
				dbman.updateAlarmForReminder(reminder.get_id() + "", newalarmID);
			} else {
				// 插入提醒
				updateReminderID = dbman.insertReminder(reminder);
				// 在新数据库中插入alarm信息
				dbman.insertAlarmForReminder(updateReminderID + "", newalarmID);
			}

		}
		return updateReminderID;

	}

	/**
	 * 创建一个提醒
	 * 
	 * @param context
	 * @param alarmThing
	 *            提醒内容
	 * @return 返回创建的alarm的id，以"_"连接，不存在则为空串
	 */
	public static String createReminder(Context context, String alarmThing) {
		ComonLog.d("ZDY", alarmThing);
		// Fields are addressed by position, so the text needs at least six comma-separated parts
		// or the indexing throws.
		String[] alarmThing_bits = alarmThing.split(",");
		String weeks = alarmThing_bits[4].trim();
		int index = weeks.indexOf("=");
		if (index >= 0) {
			// The every-day marker in the weeks field expands to all seven weekday names, so that
			// case also takes the weekly path, with seven days.
			if (weeks.indexOf("每天") >= 0) {
				weeks = getStringOfWeeks(WEEKNAMES);
			} else {
				weeks = weeks.substring(index + 1);
			}
		} else {
			weeks = "";
		}
		ComonLog.d("ZDY", "weeks" + weeks);

		String times = alarmThing_bits[5].trim();
		index = times.indexOf("=");
		if (index >= 0) {
			times = times.substring(index + 1);
		} else {
			times = "";
		}

		// 创建具体的alarm
		AlarmManager alarmMgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent;
		ArrayList<Integer> ids = new ArrayList<Integer>();

		PendingIntent alarmIntent;

		Calendar calendar = Calendar.getInstance();

		// An empty weeks string, which comes from a field without "=", takes the daily path
		// instead.
		if (weeks.length() > 0) {
			String[] weekArray = weeks.split("、");
			String[] timeArray = times.split("、");
			for (String week : weekArray) {
				// 为每周几的每次提醒创建alarm
				calendar.setTime(new Date());// 设置的时间为当前时间
				int thisDay = getDayOfWeek(week);
				// Sets the weekday within the current week; the resulting time may lie in the
				// past, which the check below moves one week forward.
				calendar.set(Calendar.DAY_OF_WEEK, thisDay);
				for (String time : timeArray) {
					String[] timeSeg = time.split(":");
					// Each time must be "H:M" with integer parts, e.g. "8:30" gives hour 8 and
					// minute 30; any other form throws.
					int hour = Integer.parseInt(timeSeg[0]);
					int minute = Integer.parseInt(timeSeg[1]);
					// 设置alarm触发的时间
					calendar.set(Calendar.HOUR_OF_DAY, hour);
					calendar.set(Calendar.MINUTE, minute);
					calendar.set(Calendar.SECOND, 0);
					// 如果alarm触发的日期时间在当前时间之前，推迟一周
					if (calendar.getTime().before(new Date())) {
						calendar.add(Calendar.DAY_OF_MONTH, 7);
					}

					intent = new Intent(ACTION_REMINDER);
					intent.putExtra(ReminderCenter.REMINDER_CONFIG_TEXT,
							alarmThing);
					// pendingIntent的唯一ID
					int rsCode = (int) (System.currentTimeMillis() - 1371901625143l);
					while (ids.contains(rsCode)) {
						rsCode++;
					}
					intent.putExtra(ReminderCenter.REMINDER_ID, rsCode);
					alarmIntent = PendingIntent.getBroadcast(context, rsCode,
							intent, PendingIntent.FLAG_UPDATE_CURRENT);
					// 每周重复一次
					alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
							calendar.getTimeInMillis(),
							1000 * 60 * 60 * 24 * 7, alarmIntent);
					ids.add(rsCode);

				}
			}

		} else {
			// 为每天的每次提醒创建alarm
			String[] timeArray = times.split("、");
			for (String time : timeArray) {
				calendar.setTime(new Date());// 设置的时间为当前时间
				String[] timeSeg = time.split(":");
				int hour = Integer.parseInt(timeSeg[0]);
				int minute = Integer.parseInt(timeSeg[1]);
				// 设置alarm触发的时间
				calendar.set(Calendar.HOUR_OF_DAY, hour);
				calendar.set(Calendar.MINUTE, minute);
				calendar.set(Calendar.SECOND, 0);

				ComonLog.d("every day", "" + calendar.getTime());
				intent = new Intent(ACTION_REMINDER);
				intent.putExtra(ReminderCenter.REMINDER_CONFIG_TEXT, alarmThing);

				// pendingIntent的唯一ID
				int rsCode = (int) (System.currentTimeMillis() - 1371901625143l);
				while (ids.contains(rsCode)) {
					rsCode++;
				}
				intent.putExtra(ReminderCenter.REMINDER_ID, rsCode);
				// 如果alarm触发的日期时间在当前时间之前，推迟一天
				if (calendar.getTime().before(new Date())) {
					calendar.add(Calendar.DAY_OF_MONTH, 1);
				}
				alarmIntent = PendingIntent.getBroadcast(context, rsCode,
						intent, PendingIntent.FLAG_UPDATE_CURRENT);
				// 每天重复一次
				alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
						calendar.getTimeInMillis(), 1000 * 60 * 60 * 24,
						alarmIntent);

				ids.add(rsCode);

			}
		}

		// 拼接出全部的alarmID
		StringBuffer idsString = new StringBuffer();
		// Example: codes 500, 501 and 502 become "500_501_502"; when no alarm was created, the
		// result is an empty string.
		for (int id : ids) {
			if (idsString.length() == 0) {
				idsString.append(id);
			} else {
				idsString.append("_");
				idsString.append(id);
			}
		}
		ComonLog.d("ZDY", "ids=" + idsString);
		return (idsString.toString());
	}

	/**
	 * 在数据库中根据提醒ID删除提醒
	 * 
	 * @param mDBManager
	 * @param reminder
	 * @return
	 */
	public static int deleteReminder(DBManager mDBManager,
			ReminderBean reminder, Context context) {
		int rs = -1;
		if (mDBManager != null && reminder != null && context != null) {
			// Deletes the row, then looks up the stored alarm ids by reminder id and cancels them;
			// the delete result is returned, or -1 when any argument is null.
			rs = mDBManager.deleteReminder(reminder);
			String alarmID = mDBManager.findAlarmByReminderID("" + reminder.get_id());
			deleteReminder(context, alarmID);
			ComonLog.d("ZDY", "alarmID=" + alarmID + ",reminderID="
					+ reminder.get_id());
		}
		return rs;

	}

	/**
	 * 删除已存在的一个提醒，不影响数据库，如果提醒不存在，则不作任何反应
	 * 
	 * @param context
	 * @param alarmIDs
	 *            这是所有的多个提醒的id，因为一个提醒，可能实际对应多个具体的alarm
	 */
	public static void deleteReminder(Context context, String alarmIDs) {
		if (alarmIDs != null) {
			// 获取alarm的管理器
			AlarmManager alarmMgr = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// Each part is parsed as an int to rebuild the request code, while a null string skips
			// the whole cancel.
			String[] ids = alarmIDs.split("_");
			for (String alarmID : ids) {
				Intent intent = new Intent(ACTION_REMINDER);
				// Only the action and the request code have to match the registered alarm for
				// cancel to find it; extras play no part in the match, so a bare intent is enough.
				PendingIntent alarmIntent = PendingIntent.getBroadcast(context,
						Integer.parseInt(alarmID), intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				alarmMgr.cancel(alarmIntent);
			}
		}

	}

}
