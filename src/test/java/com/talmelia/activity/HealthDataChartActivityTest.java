package com.talmelia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.kang.hypotension.R;

import com.talmelia.AppStart;
import com.talmelia.CommonActivity;
import com.talmelia.bean.HealthRecordTrack;
import com.talmelia.util.DBManager;
import com.talmelia.util.Util;

import frame.fragment.MeasureFragmentTest;

@RunWith(RobolectricTestRunner.class)
public class HealthDataChartActivityTest {
	@Rule
	public AppStart.Server server = new AppStart.Server();

	@Test
	public void ownAndARelativesReadingsShowAsListReportAndTrend() throws Exception {
		Activity home = AppStart.loginAs(server.stub, "13800138000", "abc123");
		AppStart.toastAfter(MeasureFragmentTest.enterByHand(home, "150", "95", "80").findViewById(R.id.btn_wisdom_test_four_activity_pop_save));
		int relative = relativeWithReadings(home, "13900139000", "185/115", "185/115");
		home.findViewById(R.id.list_friends).performClick();
		AppStart.show(AppStart.next());
		Activity add = AppStart.show(AppStart.next());
		((EditText) add.findViewById(R.id.mobile)).setText("13900139000");
		((EditText) add.findViewById(R.id.mk_et_Nickname)).setText("爸爸");
		String registrationCode = server.stub.smsCode("13900139000");
		add.findViewById(R.id.obtain).performClick();
		for (int i = 0; i < 50 && registrationCode.equals(server.stub.smsCode("13900139000")); i++)
			AppStart.waitStep();
		((EditText) add.findViewById(R.id.code)).setText(server.stub.smsCode("13900139000"));
		add.findViewById(R.id.ok).performClick();
		loaded();

		home.findViewById(R.id.health_data).performClick();
		Activity data = AppStart.show(AppStart.next());
		loaded();
		data.findViewById(R.id.btn_bottom_center_activity_health_data).performClick();
		assertEquals("150/95mmHg", firstRow(data));
		data.findViewById(R.id.btn_bottom_right_activity_health_data).performClick();
		assertShows(data, R.id.week_total_num, "记录1次");
		assertShows(data, R.id.week_high_num, "严重0次");

		data.findViewById(R.id.btn_bottom_left_activity_health_data).performClick();
		data.findViewById(R.id.btn_health_data_friends_list).performClick();
		((ListView) popup().findViewById(R.id.k_health_data_two_list_track_str_pop3_list_view)).performItemClick(null, 1, 1);
		loaded();
		data.findViewById(R.id.btn_bottom_center_activity_health_data).performClick();
		assertEquals("185/115mmHg", firstRow(data));
		data.findViewById(R.id.btn_bottom_right_activity_health_data).performClick();
		assertShows(data, R.id.week_high_num, "严重2次");

		data.findViewById(R.id.btn_bottom_left_activity_health_data).performClick();
		data.findViewById(R.id.btn_health_data_track).performClick();
		((ListView) popup().findViewById(R.id.k_health_data_two_list_track_str_pop_list_view)).performItemClick(null, 1, 1);
		loaded();
		assertEquals("日", ((TextView) data.findViewById(R.id.tv_date_time_tag)).getText().toString());
		View chart = data.findViewById(R.id.chart_blood_two);
		float yesterday = drawnAt(chart, new SimpleDateFormat("MM-dd").format(new Date(System.currentTimeMillis() - 86400000L)));
		assertTrue(yesterday > 0 && drawnAt(chart, new SimpleDateFormat("MM-dd").format(new Date())) > yesterday);
		List<HealthRecordTrack> days = new DBManager(data).selectHealthRecordTrack(relative, null, null, 1, 0);
		assertEquals("185", days.get(days.size() - 1).getAvgSbp());
	}

	@Test
	public void offlineTheReadingsKeptOnThePhoneShow() {
		Activity home = AppStart.loginAs(server.stub, "13800138000", "abc123");
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MeasureFragmentTest.enterByHand(home, "135", "88", "72").findViewById(R.id.btn_wisdom_test_four_activity_pop_save).performClick();
		home.findViewById(R.id.health_data).performClick();
		Activity data = AppStart.show(AppStart.next());
		data.findViewById(R.id.btn_bottom_center_activity_health_data).performClick();
		assertEquals("135/88mmHg", firstRow(data));
	}

	@Test
	public void weeklyReportPageIsReadAndShared() {
		Activity home = AppStart.loginAs(server.stub, "13800138000", "abc123");
		home.findViewById(R.id.health_data).performClick();
		Activity data = AppStart.show(AppStart.next());
		data.findViewById(R.id.btn_bottom_right_activity_health_data).performClick();
		data.findViewById(R.id.weeklayout).performClick();
		Activity browser = AppStart.show(AppStart.next());
		WebView page = (WebView) browser.findViewById(R.id.webview);
		assertEquals("http://www.health-report.example/wechat/forWeekReport.do?userId=10001", shadowOf(page).getLastLoadedUrl());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.health-report.example/wechat/weekReport.do?week=1&uid=10001");
		browser.findViewById(R.id.share_bar).performClick();
		assertTrue(CommonActivity.mController.getShareContent().endsWith("http://www.health-report.example/wechat/weekReportShare.do?uid=10001"));
	}

	/** Waits (up to 50 steps) until the screen's progress dialog has closed. */
	private static void loaded() {
		for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing(); i++)
			AppStart.waitStep();
	}

	/** Waits (up to 50 steps) until the screen shows this text in the view. */
	private static void assertShows(Activity screen, int id, String text) {
		TextView view = (TextView) screen.findViewById(id);
		for (int i = 0; i < 50 && !text.equals(view.getText().toString()); i++)
			AppStart.waitStep();
		assertEquals(text, view.getText().toString());
	}

	/** The blood pressure in the first row of the record list. */
	private static String firstRow(Activity data) {
		ListView list = (ListView) data.findViewById(R.id.listView_activity_heath_data);
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.k_activity_heath_data_high_press)).getText().toString();
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Where the chart draws this text (its x), -1 if it does not. */
	private static float drawnAt(View chart, final String text) {
		final float[] x = { -1 };
		chart.draw(new Canvas() {
			@Override
			public void drawText(String drawn, float dx, float y, Paint paint) {
				if (drawn.equals(text))
					x[0] = dx;
			}
		});
		return x[0];
	}

	/**
	 * A relative who registered and took a reading a day on his own phone, "sbp/dbp" each, the last today (the app there
	 * calls the server through Util); returns his id.
	 */
	private int relativeWithReadings(Context app, String mobile, String... readings) throws Exception {
		AppStart.register(server.stub, mobile, "abc123");
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("userName", mobile);
		p.put("password", "abc123");
		JSONObject login = Util.login(Util.getServiceUrl(app, R.string.user_login_url), p);
		int id = login.getJSONObject("regInfo").getInt("myId");
		for (int day = 0; day < readings.length; day++) {
			String[] bp = readings[day].split("/");
			p.clear();
			p.put("familyID", "" + id);
			p.put("sbp", bp[0]);
			p.put("dbp", bp[1]);
			p.put("pulse", "66");
			p.put("measureTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - (readings.length - 1 - day) * 86400000L)));
			p.put("measureType", "1");
			p.put("risk", "" + Util.getBloodPressEvaluation(Integer.parseInt(bp[0]), Integer.parseInt(bp[1]))[0]);
			Util.saveHealthRecord(Util.getServiceUrl(app, R.string.add_health_check_url2) + login.getString("token"), p);
		}
		return id;
	}

	@Test
	public void riskEvaluatedByAShakeThenHome() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		AppStart.guestHome();
		Activity form = AppStart.show(Robolectric.buildActivity(EvaluationFirstActivity.class, new Intent(app, EvaluationFirstActivity.class)).setup().get());
		SeekBar height = (SeekBar) form.findViewById(R.id.height_seekbar);
		height.setProgress(30);
		assertEquals("身高最小值为40cm,请选择大于40cm的值", ShadowToast.getTextOfLatestToast());
		assertEquals("40cm", ((TextView) form.findViewById(R.id.tv_height)).getText().toString());
		height.setProgress(175);
		((SeekBar) form.findViewById(R.id.weight_seekbar)).setProgress(70);
		form.findViewById(R.id.et_data_birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) - 40, 0, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		form.findViewById(R.id.btn_smoke).performClick();

		// the phone swung left and right (the accelerometer) until the screen takes it for a shake
		for (int i = 0; i < 10 && shadowOf(app).peekNextStartedActivity() == null; i++) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { i % 2 == 0 ? 30 : -30, 0, 9.8f }).build());
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Activity result = AppStart.show(AppStart.next());
		assertTrue(result instanceof WisdomTestActivityTwo);
		assertEquals("74分 40 岁 BMI:22", ((TextView) result.findViewById(R.id.tv_wisdom_test_activity_score)).getText() + " "
				+ ((TextView) result.findViewById(R.id.tv_wisdom_test_activity_age)).getText() + " "
				+ ((TextView) result.findViewById(R.id.tv_wisdom_test_activity_bmi)).getText());
		assertEquals(View.VISIBLE, result.findViewById(R.id.k_lay_wisdom_two_smoke).getVisibility());
		assertEquals(View.GONE, result.findViewById(R.id.k_lay_wisdom_two_wine).getVisibility());
		result.findViewById(R.id.btn_wisdom_test_activity_close).performClick();
		assertEquals(HomeFragmentActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		result.findViewById(R.id.btn_wisdom_test_activity_to_measure).performClick();
		assertTrue(AppStart.show(AppStart.next()) instanceof HomeFragmentActivity);
	}
}
