package com.talmelia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.kang.hypotension.R;

import com.talmelia.AppStart;
import com.talmelia.CommonActivity;
import com.talmelia.TalmeliaApplication;
import com.talmelia.alarm.ReminderCenter;
import com.talmelia.channel.Channel;
import com.talmelia.channel.ChannelUtil;
import com.talmelia.util.SharedPreferencesUtil;
import com.talmelia.util.Util;
import com.talmelia.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
	@Rule
	public final AppStart.Server server = new AppStart.Server();

	@Test
	public void addsAMedicineReminderThatRingsOnItsDays() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Activity home = AppStart.loginAs(server.stub, "13900000001", "1234");
		home.findViewById(R.id.notify_setting).performClick();
		AppStart.show(home).findViewById(R.id.medicine_remind_sb).performClick();
		home.findViewById(R.id.medicine_remind_layout).performClick();
		AppStart.next(); // none yet: on to a new one
		Activity add = AppStart.show(AppStart.next());
		((EditText) add.findViewById(R.id.kk_remind_person)).setText("爸爸");
		add.findViewById(R.id.kk_medicine_select_tv).performClick();
		final Activity select = AppStart.next();
		AppStart.until(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) select.findViewById(R.id.k_medicine_list)).getCount() > 0;
			}
		});
		((EditText) select.findViewById(R.id.et_search)).setText("硝苯");
		ListView medicines = (ListView) AppStart.show(select).findViewById(R.id.k_medicine_list);
		medicines.performItemClick(medicines.getChildAt(0), 0, 0);
		select.findViewById(R.id.k_header_iv_confirm).performClick();
		shadowOf(add).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		((EditText) add.findViewById(R.id.kk_medicine_counts)).setText(""); // a cleared count is counted up from nought
		add.findViewById(R.id.kk_medicine_counts_plus_btn).performClick();
		add.findViewById(R.id.kk_medicine_counts_plus_btn).performClick();
		add.findViewById(R.id.kk_medicine_times_minus_btn).performClick();
		((WheelView) add.findViewById(R.id.kWheelView1)).setCurrentItem(16);
		((WheelView) add.findViewById(R.id.kWheelView2)).setCurrentItem(41);
		add.findViewById(R.id.kk_setweeks_btn).performClick();
		AppStart.show(add);
		View weeks = null;
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (window.findViewById(R.id.kk_weeks_listview) != null) {
				weeks = window;
			}
		}
		ListView days = (ListView) weeks.findViewById(R.id.kk_weeks_listview);
		days.performItemClick(days.getChildAt(0), 0, 0);
		days.performItemClick(days.getChildAt(2), 2, 2);
		weeks.findViewById(R.id.kk_ok_btn).performClick();
		add.findViewById(R.id.k_top_right_btn).performClick();
		assertTrue(AppStart.untilToast("保存成功！"));
		Activity list = AppStart.show(AppStart.next());
		View row = ((ListView) list.findViewById(R.id.k_listview)).getChildAt(0);
		assertEquals("爸爸 硝苯地平缓释片 周一、周三 8:00、20:30", text(row, R.id.k_person_name) + " " + text(row, R.id.k_medicine_name)
				+ " " + text(row, R.id.k_weeks) + " " + text(row, R.id.k_times));

		// Monday and Wednesday at 8:00 and 20:30, weekly
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(4, scheduled.size());
		Calendar at = Calendar.getInstance();
		for (ScheduledAlarm alarm : scheduled) {
			at.setTimeInMillis(alarm.triggerAtTime);
			assertTrue(at.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY || at.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY);
			assertTrue(at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE) == 8 * 60
					|| at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE) == 20 * 60 + 30);
			assertEquals(7 * 24 * 3600 * 1000L, alarm.interval);
			assertEquals(ReminderCenter.ACTION_REMINDER, shadowOf(alarm.operation).getSavedIntent().getAction());
		}

		// it rings: a notification that opens the reminder
		alarms.fireAlarm(scheduled.get(0));
		AppStart.show(list);
		ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		assertEquals(1, notifications.getAllNotifications().size());
		Notification notification = notifications.getAllNotifications().get(0);
		assertEquals("爸爸：请及时服药,药品名:硝苯地平缓释片,计量:2", notification.tickerText);
		notification.contentIntent.send();
		Activity details = AppStart.show(AppStart.next());
		View shown = details.getWindow().getDecorView();
		assertEquals("爸爸：请及时服药! 硝苯地平缓释片 2", text(shown, R.id.reminderDetailMsg) + " " + text(shown, R.id.reminderMedicineName)
				+ " " + text(shown, R.id.reminderMedicineNum));
		details.findViewById(R.id.kk_OK_btn).performClick();
		assertTrue(details.isFinishing());

		// medicine reminders switched off: the alarm rings no more
		home.findViewById(R.id.medicine_remind_sb).performClick();
		alarms.fireAlarm(scheduled.get(1));
		AppStart.show(list);
		assertEquals(1, notifications.getAllNotifications().size());

		// deleted, with its alarms
		row.findViewById(R.id.k_delete_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppStart.untilToast("删除成功！"));
		assertTrue(AppStart.next() instanceof AddRemindActivity);
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void unicomUsersSwitchesAreKeptOnTheServer() throws Exception {
		Activity home = AppStart.loginAs(server.stub, "13900000001", "1234");
		TalmeliaApplication.getSharedApplication().setChannel(new Channel("unicom", 23, ChannelUtil.CAT_OPERATOR, "中国联通", 1));
		home.findViewById(R.id.notify_setting).performClick();
		AppStart.show(home).findViewById(R.id.measure_remind_sb).performClick();
		home.findViewById(R.id.family_remind_sb).performClick();
		home.findViewById(R.id.medicine_remind_sb).performClick();
		assertTrue(SharedPreferencesUtil.getMeasureRemind(home) && SharedPreferencesUtil.getFamilyRemind(home)
				&& SharedPreferencesUtil.getMedicineRemind(home));
		final String url = String.format(home.getString(R.string.get_reminder_conf_url), home.getString(R.string.server_url))
				+ CommonActivity.getToken();
		assertTrue(AppStart.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Util.getContent(url).getJSONObject("reminderConf").getInt("isMedicineReminder") == 1;
			}
		}));
		JSONObject conf = Util.getContent(url).getJSONObject("reminderConf");
		assertEquals(1, conf.getInt("isMeasureReminder"));
		assertEquals(1, conf.getInt("isFriendReminder"));

		home.findViewById(R.id.medicine_remind_sb).performClick();
		assertTrue(!SharedPreferencesUtil.getMedicineRemind(home));
		assertTrue(AppStart.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Util.getContent(url).getJSONObject("reminderConf").getInt("isMedicineReminder") == 0;
			}
		}));
		home.findViewById(R.id.measure_remind_sb).performClick();
		assertTrue(AppStart.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return Util.getContent(url).getJSONObject("reminderConf").getInt("isMeasureReminder") == 0;
			}
		}));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
