/*
 * Shows blood-pressure history for the logged-in user or a chosen friend in three switchable tabs:
 * two linked candlestick charts, a plain record list, and a summary of step, weekly and monthly
 * reports. The filters are the trend cycle, the time-of-day period, the start date, the person,
 * and pulse pressure versus pulse. Each is chosen from a popup, the date picker or a toggle, and
 * each change calls freshData, which reconfigures both charts and reloads data. Online, the data
 * comes from the server on a background thread and returns through mHandler on the UI thread;
 * offline, it comes synchronously from the local database. initOHLC turns either result into chart
 * entities, and cursor listeners keep both charts' visible windows in step. Report requests are
 * started with this activity, and setReportData fills the report tab from a HealthReportBean.
 */
package com.talmelia.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.TalmeliaApplication;
import com.talmelia.adapter.HealthdataTwoAdapter;
import com.talmelia.adapter.HeathDataAdapter;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.bean.ComonUserBean;
import com.talmelia.bean.FriendsDataBean;
import com.talmelia.bean.HealthDataTrack;
import com.talmelia.bean.HealthRecordTrack;
import com.talmelia.bean.HealthReportBean;
import com.talmelia.bean.IComonUserBean;
import com.talmelia.bean.MonthReport;
import com.talmelia.bean.PedometerCircle;
import com.talmelia.bean.StepReport;
import com.talmelia.bean.WeekReport;
import com.talmelia.channel.Channel;
import com.talmelia.measure.HealthRecord;
import com.talmelia.request.GetReportListTask;
import com.talmelia.util.DBManager;
import com.talmelia.util.DateUtils;
import com.talmelia.util.HealthDataUtilTwo;
import com.talmelia.util.Util;
import com.talmelia.widget.PedometerCircleView;
import com.talmelia.widget.RoundImageView;
import com.talmelia.widget.kline.entity.BPEntity;
import com.talmelia.widget.kline.event.IDisplayCursorListener;
import com.talmelia.widget.kline.view.SlipCandleStickChart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, radio-group and date-set listener, so onClick dispatches on view ids,
 * onCheckedChanged switches tabs and onDateSet updates the shared start date.
 */
public class HealthDataChartActivity extends CommonActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, DatePickerDialog.OnDateSetListener {

	private String TAG = HealthDataChartActivity.class.getSimpleName();

	// up
	private ImageView btn_top_left_activity_health_data;

	// Set up
	private ListView listView;
	private HeathDataAdapter heathDataAdapter;

	// bottom
	private RadioGroup btn_bottom_activity_health_data;
	private RadioButton btn_bottom_left_activity_health_data, btn_bottom_center_activity_health_data, btn_bottom_right_activity_health_data;

	// 健康数据报告视图
	private LinearLayout healthReport;

	ArrayList<IComonUserBean> curList;

	/**
	 * Start of the query range as a string. It defaults to the last-week value, manageTime
	 * replaces it on a trend change unless a date was picked, and onDateSet replaces it in
	 * yyyy-MM-dd form.
	 */
	private String startTime;
	/**
	 * End of the query range, set to the current time in initViewHealthTwo and not reassigned
	 * anywhere in this class.
	 */
	private String endTime;
	DatePickerDialog dlg;
	/**
	 * Snapshot of the login state taken in onCreate; the inherited ifUserLogin() used in other
	 * paths is a separate call made at that moment.
	 */
	private boolean ifUserLogin = false;
	/**
	 * True when the launching intent carried a userId extra; it sends the back button to the
	 * friends list instead of home.
	 */
	private boolean isFromFriendsList = false;

	public static String familyId;
	private DBManager dbManager; // 数据库

	// =======================================================

	private RoundImageView btnFriendsList; // 朋友列表按钮
	private TextView tvTimeTag; // 日期时间所选项
	private TextView tvTimeBooTime; // 日期时间所选项
	private TextView btnTrack; // 轨迹按钮 文字
	private TextView btnDate; // 日期 按钮
	private TextView btnTrackR; // 时间段按钮
	private TextView btnPP; // 脉压按钮
	private TextView btnPulse; // 脉拍按钮

	private IComonUserBean accountDataBean1;
	private ArrayList<IComonUserBean> allUsersList;

	private View popView1; // 第一个布局
	private View popView2; // 第二个布局
	private View popView3; // 第三个布局

	private ListView popListView1; // pop1
	private ListView popListView2; // pop2
	private ListView popListView3; // pop3
	private HealthdataTwoAdapter hAdapter;

	/**
	 * Index chosen in the trend popup. 0 selects individual measurements held in healthRecords,
	 * any other value selects aggregated tracks held in healthRecordTracks, and it also indexes
	 * trackStrings3 for the chart title.
	 */
	private int cycle = 0; // 记录走势
	/**
	 * Index chosen in the day-period popup, passed unchanged to the server fetch and to the local
	 * track query.
	 */
	private int period = 0; // 记录一天周期内时间段
	/**
	 * Decides what the lower chart shows: pulse pressure when true, pulse rate when false.
	 */
	private boolean isShowPP = true; // 是否显示脉压，否则脉拍
	/**
	 * Overwritten by every initChart call and then read by the chart setup helpers, so it
	 * describes the chart being configured; after freshData it is false because the part chart is
	 * set up last.
	 */
	private boolean isShowBP = true; // 是否显示血压

	/**
	 * Last start date that triggered a reload; onDateSet reloads only when the newly picked date
	 * differs from it.
	 */
	private String startTimeTag = "";
	/**
	 * Last cycle that triggered a reload; the trend popup compares against it so picking the same
	 * entry again does nothing.
	 */
	private int cycleTag = 0;
	private int periodTag = 0;
	/**
	 * Last person whose data was loaded; it starts at -1 and takes the current user id on login,
	 * so the first friend pick always counts as a change unless it is that user.
	 */
	private int friendTag = -1;
	private String target_pattern1 = "yyyy-MM-dd";

	private HealthDataUtilTwo healthDataUtilTwo;

	private SlipCandleStickChart global_chart, part_chart;
	private List<BPEntity> ohlc;

	/**
	 * At most 12 candles are visible at once and the x axis gets 12 longitude lines; zooming in
	 * cannot go below 3 candles.
	 */
	private final static int mMaxDisplayCount = 12;
	private final static int mMinDisplayCount = 3;

	/**
	 * Set to true when the date button is tapped and never reset here. While it is true, changing
	 * the trend keeps the picked start date instead of recomputing it.
	 */
	private boolean isChoiceTime = false; // 选择了时间

	/**
	 * Person whose week and month reports are requested; 0 blocks those reports and the report
	 * fetch. getFriends resets it to the logged-in user's id on each call, so code that targets a
	 * friend sets it again afterwards.
	 */
	private int userId;
	/**
	 * Person whose measurements are loaded. Because it is static, its value is shared by every
	 * instance of this activity and outlives any single one.
	 */
	private static int friendID = -1;

	private RelativeLayout monthlayout, weeklayout, walklayout;
	private TextView step_avpdata, week_avpdata, month_avpdata, today_step, today_step_ko;

	private TextView week_high_num, month_high_num, week_total_num, month_total_num; // 本周和这个月的测量次数，高压次数

	/**
	 * Holds the step count that pedometerCircleView draws; onResume refreshes it from preferences.
	 */
	private PedometerCircle pedometerCircle; // 数据bean
	private PedometerCircleView pedometerCircleView; // 圆
	/**
	 * The "state" preferences, read on each resume for the keys steps and calories.
	 */
	private SharedPreferences share;
	private int mStepValue;
	private float calories;

	// ======================HealthRecord调用========================//
	private List<HealthRecord> healthRecords;
	private List<HealthRecordTrack> healthRecordTracks;

	/**
	 * Set when a different person is picked, and consumed by the report tab so that reports are
	 * re-fetched once for the new userId.
	 */
	private boolean isChangeUser; // 当前用户是不是变了.

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();

	}

	/**
	 * Order matters. initViews and initReportView bind the views used by setListeners and onClick.
	 * initViewHealthTwo binds the chart-area views, fixes userId and performs the first load
	 * through freshData. Only after that can setListenertwo attach listeners to those views and
	 * reportExcute use userId.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_heath_data);
		ifUserLogin = TalmeliaApplication.getSharedApplication().isLogin();
		share = getSharedPreferences("state", MODE_PRIVATE); // 步数
		initViews();
		initReportView();
		
		analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.LineChart);
		setListeners();
		initViewHealthTwo();
		setListenertwo();
		reportExcute();

	}

	private void reportExcute() {
		// Reports are requested only when logged in with a token and a known userId. The URL is
		// the server base, the report_list_url resource path, then token and friendId query
		// parameters.
		if (ifUserLogin && getToken() != null && userId != 0) {
			String reportUrl = Util.getServerUrl(this) + "/" + getResources().getString(R.string.report_list_url) + "?token=" + getToken() + "&friendId=" +
					userId;
			GetReportListTask request = new GetReportListTask(HealthDataChartActivity.this, reportUrl, false);
			request.execute();
		}
	}

	// =========================== 列表 listView ===============================
	private void setAdapter() {
		// The adapter starts empty; it receives healthRecords only when the list tab is selected
		// in onCheckedChanged.
		heathDataAdapter = new HeathDataAdapter(this);
		listView.setAdapter(heathDataAdapter);
	}

	//按钮监听
	@Override
	public void onClick(View v) {
		Intent intent;

		// Each popup is created lazily on first use and dismissed before being shown again, so a
		// repeated tap reopens it under its button.
		switch (v.getId()) {
			case R.id.btn_top_left_activity_health_data:
				// The flag is cleared before leaving, and the activity finishes after starting the
				// target so it is not kept in the back stack.
				if (isFromFriendsList) {
					isFromFriendsList = false;
					intent = new Intent(this, FriendsListActivity.class);
				} else {
					intent = new Intent(this, HomeFragmentActivity.class);
				}
				startActivity(intent);
				finish();
				break;
			case R.id.walklayout: //步数
				 intent = new Intent(this, PedometerActivity.class);
				startActivity(intent);
				AnalyticsFactory.getAnalyser().onEvent(this, KangAnalyticsEventFactory.getReportViewEvent("健走", "健走报告"));
				break;
			case R.id.weeklayout:
				// Week and month reports open in BrowserActivity, keyed by a type extra and the
				// userId as a string. They need a selected person and a network connection;
				// otherwise dialog(this) or a network toast is shown instead.
				if (userId != 0) {
					if (Util.getNetworkIsAvailable(this)) {
						intent = new Intent(this, BrowserActivity.class);
						intent.putExtra("type", "week");
						intent.putExtra("userid", "" + userId);
						startActivity(intent);
						
						AnalyticsFactory.getAnalyser().onEvent(this, KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.WeekReport));
					} else {
						Toast.makeText(HealthDataChartActivity.this, "请检查网络链接！", Toast.LENGTH_LONG).show();
					}
				} else {
					dialog(this);
				}
				break;
			case R.id.monthlayout:
				if (userId != 0) {
					if (Util.getNetworkIsAvailable(this)) {
						intent = new Intent(this, BrowserActivity.class);
						intent.putExtra("type", "month");
						intent.putExtra("userid", "" + userId);
						startActivity(intent);
						AnalyticsFactory.getAnalyser().onEvent(this, KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.MothReport));
					} else {
						Toast.makeText(HealthDataChartActivity.this, "请检查网络链接！", Toast.LENGTH_LONG).show();
					}
				} else {
					dialog(this);
				}
				break;
			// The friends popup is anchored below the avatar button with a 20 px vertical offset.
			case R.id.btn_health_data_friends_list:
				friendsPop3();
				if (popupWindow3.isShowing()) {
					popupWindow3.dismiss();
				}
				popupWindow3.showAsDropDown(btnFriendsList, 0, 20);
				popupWindow3.update();
				break;
			case R.id.btn_health_data_track:// 轨迹 列表
				trackPop1();
				if (popupWindow1.isShowing()) {
					popupWindow1.dismiss();

				}
				popupWindow1.showAsDropDown(btnTrack, 1, 4);
				popupWindow1.update();
				break;

			case R.id.btn_health_data_date:// 周时间 列表
				// Marks that the user now controls the start date, which stops later trend changes
				// from resetting it in manageTime.
				isChoiceTime = true;

				dialogDate();
				break;
			case R.id.btn_health_data_day_time:// 天时间段 列表
				trackPop2();
				if (popupWindow2.isShowing()) {
					popupWindow2.dismiss();
				}
				popupWindow2.showAsDropDown(btnTrackR, 2, 4);
				popupWindow2.update();
				break;

			case R.id.btn_health_data_pp:
				// Only a real change of mode reloads the charts; tapping the already selected
				// button just reapplies its highlight.
				if (!isShowPP) {
					isShowPP = true;
					freshData();
				}
				if (isShowPP) {
					btnPP.setBackgroundResource(R.drawable.back_border);
					btnPulse.setBackgroundResource(0);
				}
				break;
			case R.id.btn_health_data_pulse:
				if (isShowPP) {
					isShowPP = false;
					freshData();
				}
				if (!isShowPP) {
					btnPulse.setBackgroundResource(R.drawable.back_border);
					btnPP.setBackgroundResource(0);
				}
				break;
		}

	}

	private void initViews() {
		btn_top_left_activity_health_data = (ImageView) findViewById(R.id.btn_top_left_activity_health_data);
		listView = (ListView) findViewById(R.id.listView_activity_heath_data);
		btn_bottom_left_activity_health_data = (RadioButton) findViewById(R.id.btn_bottom_left_activity_health_data);
		btn_bottom_center_activity_health_data = (RadioButton) findViewById(R.id.btn_bottom_center_activity_health_data);
		btn_bottom_right_activity_health_data = (RadioButton) findViewById(R.id.btn_bottom_right_activity_health_data);
		btn_bottom_activity_health_data = (RadioGroup) findViewById(R.id.health_data_radio_group);
		// viewKLine is bound here because onCheckedChanged shows or hides it on every tab change.
		viewKLine = (ViewGroup) findViewById(R.id.health_data_line_two); // K-线
		healthReport = (LinearLayout) findViewById(R.id.im_activity_health_report_data);
	}

	/**
	 * Binds the report tab views. Taps on the three layouts go through onClick, where walklayout
	 * opens the pedometer and weeklayout and monthlayout open browser reports.
	 */
	private void initReportView() {
		pedometerCircle = new PedometerCircle();
		pedometerCircleView = (PedometerCircleView) findViewById(R.id.pedometer_chart_health);
		step_avpdata = (TextView) findViewById(R.id.step_avpdata);
		today_step = (TextView) findViewById(R.id.today_step);// 今日步数
		today_step_ko = (TextView) findViewById(R.id.today_step_ko);// 今日卡路里
		week_avpdata = (TextView) findViewById(R.id.week_avpdata);
		week_high_num = (TextView) findViewById(R.id.week_high_num);
		week_total_num = (TextView) findViewById(R.id.week_total_num);
		month_avpdata = (TextView) findViewById(R.id.month_avpdata);
		month_high_num = (TextView) findViewById(R.id.month_high_num);
		month_total_num = (TextView) findViewById(R.id.month_total_num);

		walklayout = (RelativeLayout) findViewById(R.id.walklayout);
		monthlayout = (RelativeLayout) findViewById(R.id.monthlayout);
		weeklayout = (RelativeLayout) findViewById(R.id.weeklayout);

		// 布局监听
		walklayout.setOnClickListener(this);
		monthlayout.setOnClickListener(this);
		weeklayout.setOnClickListener(this);
	}

	private void setListeners() {
		// The bottom radio buttons also get click listeners, but onClick has no case for their
		// ids; tab switching is handled by onCheckedChanged.
		btn_top_left_activity_health_data.setOnClickListener(this);
		btn_bottom_left_activity_health_data.setOnClickListener(this);
		btn_bottom_center_activity_health_data.setOnClickListener(this);
		btn_bottom_right_activity_health_data.setOnClickListener(this);
		btn_bottom_activity_health_data.setOnCheckedChangeListener(this);// 选择事件
	}

	@Override // 底部选择
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Reads the group's checked id rather than the checkedId argument. Each tab hides the
		// other two views, highlights its own button with the back color and clears the others.
		switch (group.getId()) {
			case R.id.health_data_radio_group: {
				switch (group.getCheckedRadioButtonId()) {
					case R.id.btn_bottom_center_activity_health_data: {// 数据列表
						// A user who is not logged in gets the dialog, but the list tab is still
						// shown, possibly empty.
						if (!ifUserLogin) {// 用户未登陆
							dialog(this);
						}
						analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.Timeline);
						listView.setVisibility(View.VISIBLE);
						// healthRecords is filled only for cycle 0, and every online reload clears
						// it, so after switching to a trend cycle the list can be empty and the
						// toast appears.
						List<HealthRecord> list = healthRecords;
						heathDataAdapter.setHeathData(list);
						if (list == null || list.isEmpty()) {
							showToast("您当前一段时间内没有测量记录");
						}
						btnFriendsList.setVisibility(View.INVISIBLE);
						showReportView(false);
						viewKLine.setVisibility(View.GONE);
						btn_bottom_right_activity_health_data.setBackgroundResource(0);
						btn_bottom_left_activity_health_data.setBackgroundResource(0);
						btn_bottom_center_activity_health_data.setBackgroundColor(back);
						break;
					}
					case R.id.btn_bottom_left_activity_health_data:// K-线图
						analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.LineChart);
						viewKLine.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						btnFriendsList.setVisibility(View.VISIBLE);
						showReportView(false);
						btn_bottom_right_activity_health_data.setBackgroundResource(0);
						btn_bottom_center_activity_health_data.setBackgroundResource(0);
						btn_bottom_left_activity_health_data.setBackgroundColor(back);
						break;

					case R.id.btn_bottom_right_activity_health_data:// 数据报告
						viewKLine.setVisibility(View.GONE);
						listView.setVisibility(View.GONE);
						btnFriendsList.setVisibility(View.INVISIBLE);
						showReportView(true);
						btn_bottom_right_activity_health_data.setBackgroundColor(back);
						btn_bottom_center_activity_health_data.setBackgroundResource(0);
						btn_bottom_left_activity_health_data.setBackgroundResource(0);
						// 切换用户后重新获取报告
						if (getToken() != null && userId != 0 && isChangeUser) {
							String repotUrl = Util.getServerUrl(this) + "/" + getResources().getString(R.string.report_list_url) +
									"?token=" + getToken() + "&friendId=" + userId;
							GetReportListTask request = new GetReportListTask(HealthDataChartActivity.this, repotUrl, true);
							request.execute();
							isChangeUser = false;
						}
						break;

					// Reached when no known button is checked, for example when the checked id is
					// -1; it restores the chart highlight.
					default:// K-线图
						viewKLine.setVisibility(View.VISIBLE);
						btn_bottom_right_activity_health_data.setBackgroundResource(0);
						btn_bottom_center_activity_health_data.setBackgroundResource(0);
						btn_bottom_left_activity_health_data.setBackgroundColor(back);
						break;
				}
			}
		}
	}

	/**
	 * Pairs onViewResume and onViewPause for the analytics view named ReportView; onStop sends the
	 * matching pause if the activity stops while the report is visible.
	 */
	private void showReportView(boolean isShow) {
		if (isShow) {
			healthReport.setVisibility(View.VISIBLE);
			AnalyticsFactory.getAnalyser().onViewResume("ReportView");
		} else {
			healthReport.setVisibility(View.GONE);
			AnalyticsFactory.getAnalyser().onViewPause("ReportView");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsFactory.getAnalyser().onActivityResume(this);

		// Steps and calories are reread on every resume and default to 0. Calories are truncated
		// to an int, so 123.9 shows as 123大卡.
		mStepValue = share.getInt("steps", 0);
		calories = share.getFloat("calories", (float) 0);
		pedometerCircle.setViewSteps(mStepValue);
		pedometerCircleView.setPedometerCircle(pedometerCircle);
		pedometerCircleView.invalidate();
		today_step.setText(mStepValue + "");
		today_step_ko.setText((int) calories + "大卡");
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}
	
	@Override
	protected void onStop() {
		if (healthReport != null && healthReport.getVisibility() == View.VISIBLE) {// 报告视图可见时结束其统计
			AnalyticsFactory.getAnalyser().onViewPause("ReportView");
		}
		super.onStop();
	}

	public void setReportData(HealthReportBean result) {
		// A null result or a null section leaves the matching views unchanged.
		if (result != null) {
			Channel channel = TalmeliaApplication.getSharedApplication().getChannel();
			// The step section is filled only when bits 2 and 4 of productId are both clear. For
			// example, productId 1 gives 1 & 6 = 0 and is shown, while productId 3 gives 2 and is
			// skipped.
			if ((channel.productId & 6) == 0) {
				if (result.getStepReport() != null) {
					StepReport stepReport = result.getStepReport();
					String dayStr = "第$day天  日均$steps步";
					// Steps and risk counts are printed as read, while zero day counts, ordinals
					// and days to the next report are shown as 1. For example, stepDays 0 with
					// avgStep 4500 gives 第1天  日均4500步.
					int steps = stepReport.getAvgStep() != 0 ? stepReport.getAvgStep() : 0;
					int day = stepReport.getStepDays() != 0 ? stepReport.getStepDays() : 1;
					dayStr = dayStr.replace("$day", "" + day).replace("$steps", "" + steps);
					step_avpdata.setText(dayStr);
				}
			}
			if (result.getWeekReport() != null) {
				WeekReport weekReport = result.getWeekReport();

				// String.replace substitutes the placeholders literally, so $num and $day must
				// appear in the template exactly as written.
				String weekStr = "第$num周  距新报告还有$day天";
				int num = weekReport.getWeekOrdinal() != 0 ? weekReport.getWeekOrdinal() : 1;
				int nextday = weekReport.getNextReportDays() != 0 ? weekReport.getNextReportDays() : 1;
				weekStr = weekStr.replace("$num", "" + num).replace("$day", "" + nextday);
				week_avpdata.setText(weekStr);
				int risknum = weekReport.getRiskAll() != 0 ? weekReport.getRiskAll() : 0;
				week_total_num.setText("记录" + risknum + "次");
				// The same variable is reused for the risk5 count, which is shown as the severe
				// count.
				risknum = weekReport.getRisk5() != 0 ? weekReport.getRisk5() : 0;
				week_high_num.setText("严重" + risknum + "次");
			}
			if (result.getMonthReport() != null) {
				MonthReport monthReport = result.getMonthReport();
				String monthStr = "第$monthNum月  距新报告还有$day天";
				int num = monthReport.getMonthOrdinal() != 0 ? monthReport.getMonthOrdinal() : 1;
				int nextday = monthReport.getNextReportDays() != 0 ? monthReport.getNextReportDays() : 1;
				monthStr = monthStr.replace("$monthNum", "" + num).replace("$day", "" + nextday);
				month_avpdata.setText(monthStr);
				int risknum = monthReport.getRiskAll() != 0 ? monthReport.getRiskAll() : 0;
				month_total_num.setText("记录" + risknum + "次");
				risknum = monthReport.getRisk5() != 0 ? monthReport.getRisk5() : 0;
				month_high_num.setText("严重" + risknum + "次");
			}
		}

	}

	// =============================K线数据代码=========================
	private int back;
	private ViewGroup viewKLine;
	private static String[] trackStrings2;
	private String[] trackStrings;
	private String[] trackStrings3;
	private static String[] hours_cycle;
	/**
	 * The Handler is created while the activity is constructed on the UI thread, so the
	 * no-argument constructor binds it to the main looper and handleMessage may touch views.
	 * Message 201, posted by myThread with a HealthDataTrack, is the only one handled.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 201: {
					HealthDataTrack healthDataTrack = (HealthDataTrack) msg.obj;
					// cycle is read when the message arrives, so the result is stored in the list
					// that matches the cycle current at that moment.
					if (cycle == 0) {
						healthRecords = healthDataTrack.getHealthRecords();
					} else {
						healthRecordTracks = healthDataTrack.getHealthRecordTracklist();
					}
					initOHLC();
					global_chart.setOHLCData(ohlc);
					part_chart.setOHLCData(ohlc);
					closeProgressDialog();
					break;
				}
			}

		}
	};

	// 初始化数据
	private void initOHLC() {
		// Rebuilds ohlc from scratch from whichever list cycle selects; a null list gives an empty
		// chart. The source is walked backwards, so records at indices 0, 1 and 2 are added in the
		// order 2, 1, 0, each keeping its source index as position.
		ohlc = new ArrayList<BPEntity>();
		if (cycle == 0) {
			if (healthRecords != null) {
				for (int i = healthRecords.size() - 1; i >= 0; i--) {
					HealthRecord hr = healthRecords.get(i);
					BPEntity entity = new BPEntity();
					// A single measurement has no spread, so its value fills average, high and low
					// alike for diastolic, systolic, pulse and pulse pressure.
					entity.setD_avg(hr.dbp_value);
					entity.setD_high(hr.dbp_value);
					entity.setD_low(hr.dbp_value);
					entity.setS_avg(hr.sbp_value);
					entity.setS_high(hr.sbp_value);
					entity.setS_low(hr.sbp_value);
					entity.setMaxPulse(hr.pulse_value);
					entity.setMinPulse(hr.pulse_value);
					entity.setAvgPulse(hr.pulse_value);
					entity.setPpAvg(hr.pp);
					entity.setPpMax(hr.pp);
					entity.setPpMin(hr.pp);
					entity.setPosition(i);
					entity.setTime(hr.record_datetime);
					ohlc.add(entity);
				}
			}
		} else {
			if (healthRecordTracks != null) {
				for (int i = healthRecordTracks.size() - 1; i >= 0; i--) {
					HealthRecordTrack track = healthRecordTracks.get(i);
					// Track values are strings, and Integer.parseInt throws NumberFormatException
					// on any null or non-numeric field, which aborts the whole rebuild.
					ohlc.add(new BPEntity(i, Integer.parseInt(track.getMaxSbp()), Integer.parseInt(track.getMinSbp()), Integer.parseInt(track.getAvgSbp()),
							Integer.parseInt(track.getMaxDbp()), Integer.parseInt(track.getMinDbp()), Integer.parseInt(track.getAvgDbp()), Integer.parseInt(track
									.getMaxPp()), Integer.parseInt(track.getMinPp()), Integer.parseInt(track.getAvgPp()), Integer.parseInt(track.getMaxPulse()),
							Integer.parseInt(track.getMinPulse()), Integer.parseInt(track.getAvgPulse()), track.getTime()));
				}
			}

		}

	}

	/**
	 * Sets the shared isShowBP field first because synchronizationChart, setChartTitleText and
	 * setChartStyle all read it. freshData passes true for the global chart and false for the part
	 * chart.
	 */
	private void initChart(SlipCandleStickChart chart, boolean isShowBP) {
		this.isShowBP = isShowBP;
		chart.invalidateAll();
		synchronizationChart(chart);
		setChartTitleText(chart);
		setChartStyle(chart);

	}

	/**
	 * Opens a date picker on today's date. Because it is not cancelable, back presses and outside
	 * touches do not close it.
	 */
	private void dialogDate() {
		Calendar d = Calendar.getInstance(Locale.CHINA);
		Date myDate = new Date(); // 获取当前日期Date对象
		d.setTime(myDate);
		int year = d.get(Calendar.YEAR);
		int month = d.get(Calendar.MONTH);// 月
		int day = d.get(Calendar.DAY_OF_MONTH);// 日
		dlg = new DatePickerDialog(this, // 上下文
				this, // 监听对象
				year, // 初始年
				month, // 初始月(系统会自增1，传入的参数不用自减1)
				day // 初始日
		);
		dlg.setCanceledOnTouchOutside(false);
		dlg.setCancelable(false);
		dlg.show();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Calendar.MONTH and monthOfYear are both zero-based, so the value passes through
		// unchanged. The picked day becomes startTime in yyyy-MM-dd form, and the charts reload
		// only when it differs from startTimeTag.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, monthOfYear);
		c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		SimpleDateFormat target_format = new SimpleDateFormat(target_pattern1);
		startTime = target_format.format(c.getTime());
		btnDate.setText(startTime);
		if (!startTimeTag.equals(startTime)) {
			freshData();
		}
		startTimeTag = startTime;

	}

	/**
	 * Applies the shared display flags together with fixed colors, margins and axis settings.
	 * setChartStyle calls it again, so each initChart runs it twice.
	 */
	private void synchronizationChart(SlipCandleStickChart chart) {
		chart.setShowBP(isShowBP);
		chart.setShowPP(isShowPP);
		if (cycle == 0) {
			chart.setCycleZero(true);
		} else {
			chart.setCycleZero(false);
		}
		chart.setZoomBaseLine(0);// 图表的数据对齐方式
		chart.setAxisXColor(Color.LTGRAY);// x轴颜色
		chart.setAxisYColor(Color.LTGRAY);// y轴颜色
		chart.setLatitudeColor(Color.GRAY);
		chart.setLongitudeColor(Color.GRAY);// 时间轴颜色
		chart.setLongitudeFontColor(Color.BLACK);
		chart.setLatitudeFontColor(Color.BLACK);
		chart.setAxisMarginRight(0);// 右方留空
		chart.setAxisMarginLeft(40);
		chart.setBackgroundColor(Color.WHITE);
		chart.setDisplayAxisXTitle(true);
		chart.setDisplayAxisYTitle(true);
		chart.setDisplayLatitude(true);
		chart.setDisplayLongitude(true); // 顯示座標
		chart.setZoomBaseLine(0);
	}

	private PopupWindow popupWindow1; // btnTrack
	private PopupWindow popupWindow2; // btnTrackR
	private PopupWindow popupWindow3; // 朋友列表的

	private void trackPop1() {
		// Built once on first tap and sized from btnTrack's width at that moment. The width is
		// four thirds of the button using integer division, so 90 px gives 120 px; the height is
		// one third of the screen height.
		if (popupWindow1 == null) {
			popupWindow1 = new PopupWindow(popView1, btnTrack.getWidth() * 4 / 3, TalmeliaApplication.screen_height * 1 / 3);
			popupWindow1.setBackgroundDrawable(new BitmapDrawable());
			popupWindow1.setFocusable(true);
			popupWindow1.setTouchable(true);
			popupWindow1.setOutsideTouchable(false);
		}

	}

	private void trackPop2() {
		if (popupWindow2 == null) {
			// Matches the period button's width, with the same one-third-screen height as the
			// trend popup.
			popupWindow2 = new PopupWindow(popView2, btnTrackR.getWidth(), TalmeliaApplication.screen_height * 1 / 3);
			popupWindow2.setBackgroundDrawable(new BitmapDrawable());
			popupWindow2.setFocusable(true);
			popupWindow2.setTouchable(true);
			popupWindow2.setOutsideTouchable(false);

		}
	}

	private void friendsPop3() {
		if (popupWindow3 == null) {
			// Three times the avatar button's width plus 10 px, so a 40 px button gives 130 px;
			// the height wraps the person list.
			popupWindow3 = new PopupWindow(popView3, btnFriendsList.getWidth() * 3 + 10, ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow3.setBackgroundDrawable(new BitmapDrawable());

			popupWindow3.setFocusable(true);
			popupWindow3.setTouchable(true);
			popupWindow3.setOutsideTouchable(false);
		}

	}

	private void setChartTitleText(SlipCandleStickChart chart) {
		// The title is a resource prefix chosen by isShowBP and then isShowPP, followed by
		// trackStrings3[cycle]. cycle must be a valid index into that array, or an
		// ArrayIndexOutOfBoundsException is thrown.
		if (isShowBP) {
			chart.setTrackText(getResources().getString(R.string.chart_blood_pic) + trackStrings3[cycle]);
		} else {
			if (isShowPP) {
				chart.setTrackText(getResources().getString(R.string.chart_pulse_pressure_ss) + trackStrings3[cycle]);
			} else {
				chart.setTrackText(getResources().getString(R.string.chart_heart_rate_tag) + trackStrings3[cycle]);
			}
		}
	}

	// 设置K线数据图标样式
	private void setChartStyle(SlipCandleStickChart chart) {
		synchronizationChart(chart);
		chart.setShowBP(isShowBP);
		chart.setShowPP(isShowPP);
		// Every chart shows the same window limits whatever the cycle: 12 candles at most and 3 at
		// least.
		chart.setDisplayNumber(mMaxDisplayCount);
		chart.setMinDisplayNumber(mMinDisplayCount);
		chart.setLongitudeNum(mMaxDisplayCount);
		// Both cycle branches use the same axis ranges: blood pressure 30 to 270 with 8 latitude
		// lines, pulse pressure 0 to 50 with 5, and pulse 30 to 180 with 6. cycle changes only the
		// cycleZero flag.
		if (cycle == 0) {
			chart.setCycleZero(true);
			if (isShowBP) {
				chart.setLatitudeNum(8);
				chart.setMaxValue(270);// 纵坐标轴对应最大值
				chart.setMinValue(30);// 纵坐标轴对应最小值
			} else {
				if (isShowPP) {
					chart.setLatitudeNum(5);
					chart.setMaxValue(50);// 纵坐标轴对应最大值
					chart.setMinValue(0);// 纵坐标轴对应最小值
				} else {
					chart.setLatitudeNum(6);
					chart.setMaxValue(180);// 纵坐标轴对应最大值
					chart.setMinValue(30);// 纵坐标轴对应最小值
				}

			}

		} else {
			chart.setCycleZero(false);
			if (isShowBP) {
				chart.setLatitudeNum(8);
				chart.setMaxValue(270);// 纵坐标轴对应最大值
				chart.setMinValue(30);// 纵坐标轴对应最小值
			} else {
				if (isShowPP) {
					chart.setLatitudeNum(5);
					chart.setMaxValue(50);// 纵坐标轴对应最大值
					chart.setMinValue(0);// 纵坐标轴对应最小值
				} else {
					chart.setLatitudeNum(6);
					chart.setMaxValue(180);// 纵坐标轴对应最大值
					chart.setMinValue(30);// 纵坐标轴对应最小值
				}
			}

		}
	}

	private ArrayList<IComonUserBean> getFriends() {
		// Rebuilds the person list on every call, returning an empty list when not logged in. The
		// logged-in user from regInfo comes first and each bound friend follows in order. As a
		// side effect, userId is reset to the logged-in user's myId.
		allUsersList = new ArrayList<IComonUserBean>();
		if (ifUserLogin()) {

			JSONObject loginUser = TalmeliaApplication.getSharedApplication().getLoginUser();
			try {
				JSONObject curUser = loginUser.getJSONObject("regInfo");
				if (curUser != null) {
					accountDataBean1 = new ComonUserBean();
					userId = curUser.optInt("myId");
					accountDataBean1.setComonUserId(userId + "");

					String imagePath = curUser.optString("headimg");
					if (imagePath != null && !imagePath.isEmpty() && !imagePath.startsWith("http")) {
						imagePath = "file://" + imagePath;
					}
					Util.getImageLoader(imagePath, btnFriendsList, R.drawable.k_btn_health_data_frieds_list);
					accountDataBean1.setHeadImg(imagePath);
					accountDataBean1.setName(curUser.optString("real_name"));
					allUsersList.add(accountDataBean1);
				}

			} catch (JSONException e) {
				// A missing or malformed regInfo skips only the user's own entry; the friends are
				// still added afterwards.
				e.printStackTrace();
			}
			// 选择全部 绑定的好友
			List<FriendsDataBean> friends = TalmeliaApplication.getSharedApplication().getAllFriendsList();
			if (friends != null) {
				for (int i = 0; i < friends.size(); i++) {
					accountDataBean1 = new ComonUserBean();
					accountDataBean1.setHeadImg(friends.get(i).getHeadImg());
					accountDataBean1.setComonUserId(friends.get(i).getComonUserId());
					accountDataBean1.setName(friends.get(i).getNickname());
					allUsersList.add(accountDataBean1);
				}
			}

		}
		return allUsersList;
	}

	private void setListenertwo() {
		// Must run after initViewHealthTwo, which binds these views and creates the three popup
		// lists.
		btnFriendsList.setOnClickListener(this);
		btnTrack.setOnClickListener(this);
		popListView1.setOnItemClickListener(popListViewTrackListener1);
		popListView2.setOnItemClickListener(popListViewHourListener2);
		popListView3.setOnItemClickListener(popListViewFriendsListener3);
		btnDate.setOnClickListener(this);
		btnTrackR.setOnClickListener(this);
		btnPP.setOnClickListener(this);
		btnPulse.setOnClickListener(this);
	}

	@SuppressLint("InlinedApi")
	private void initViewHealthTwo() {
		back = getResources().getColor(R.color.radio_button_back);
		btn_bottom_right_activity_health_data.setBackgroundResource(0);
		btn_bottom_center_activity_health_data.setBackgroundResource(0);
		btn_bottom_left_activity_health_data.setBackgroundColor(back);

		trackStrings = getResources().getStringArray(R.array.track_data_array);
		trackStrings2 = getResources().getStringArray(R.array.heath_data_day_array);
		trackStrings3 = getResources().getStringArray(R.array.track_data_array_text);
		hours_cycle = getResources().getStringArray(R.array.heath_data_hours_cycle_array);
		dbManager = new DBManager(this);

		// friendID starts as the logged-in user. A userId extra in the launching intent overrides
		// it and marks the screen as opened from the friends list; -1 means the extra is absent.
		if (ifUserLogin()) {
			friendID = getCurrentUserId();
			friendTag = friendID;
		}

		long friendUserId = getIntent().getLongExtra("userId", -1);
		if (friendUserId != -1) {
			friendID = (int) friendUserId;
			isFromFriendsList = true;
		}

		btnFriendsList = (RoundImageView) findViewById(R.id.btn_health_data_friends_list);
		btnTrack = (TextView) findViewById(R.id.btn_health_data_track);
		btnDate = (TextView) findViewById(R.id.btn_health_data_date);
		btnTrackR = (TextView) findViewById(R.id.btn_health_data_day_time);
		btnPP = (TextView) findViewById(R.id.btn_health_data_pp);
		btnPulse = (TextView) findViewById(R.id.btn_health_data_pulse);
		tvTimeTag = (TextView) findViewById(R.id.tv_date_time_tag); // 上
		tvTimeBooTime = (TextView) findViewById(R.id.tv_date_time_bottom); // 下
		// Both time labels start at the first hours_cycle entry, which matches the initial cycle
		// 0.
		tvTimeTag.setText(hours_cycle[0]);
		tvTimeBooTime.setText(hours_cycle[0]);

		popView1 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.k_health_data_two_list_view_pop, null);
		popListView1 = (ListView) popView1.findViewById(R.id.k_health_data_two_list_track_str_pop_list_view);

		// The default range runs from the last-week value up to the current time.
		startTime = DateUtils.CurLastWeekToStrng();// 用于日期时间 显示
		startTimeTag = DateUtils.CurLastWeekToStrng(); // 当前人物的日期记录
		endTime = DateUtils.curTimeSubtrack();// 当期时间
		btnDate.setText(startTime);

		popListView1.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, trackStrings));
		popListView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The first entry is pre-checked to match the initial cycle 0; the period popup does the
		// same for period 0.
		popListView1.setItemChecked(0, true);

		popView2 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.k_health_data_two_list_view_pop2, null);
		popListView2 = (ListView) popView2.findViewById(R.id.k_health_data_two_list_track_str_pop2_list_view);
		popListView2.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, trackStrings2));
		popListView2.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		popListView2.setItemChecked(0, true);

		popView3 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.k_health_data_two_list_view_pop3, null);
		popListView3 = (ListView) popView3.findViewById(R.id.k_health_data_two_list_track_str_pop3_list_view);
		hAdapter = new HealthdataTwoAdapter(this);
		ArrayList<IComonUserBean> friends = getFriends();
		hAdapter.setHeathData(friends);
		popListView3.setAdapter(hAdapter);
		// Looks up friendID in the person list to point userId, friendTag and the avatar at that
		// person; with no match, userId keeps the logged-in user's id set by getFriends.
		for (int i = 0; i < friends.size(); i++) {
			IComonUserBean iComonUserBean = friends.get(i);
			if (iComonUserBean.getComonUserId().equals(friendID + "")) {
				friendTag = friendID;
				userId = friendID;

				String imagePath = iComonUserBean.getHeadImg();
				Util.getImageLoader(imagePath, btnFriendsList, R.drawable.k_btn_health_data_frieds_list);

			}
		}

		isShowPP = true;
		if (isShowPP) {
			btnPP.setBackgroundResource(R.drawable.back_border);
		}

		global_chart = (SlipCandleStickChart) findViewById(R.id.chart_blood_two); // 趋势图
		part_chart = (SlipCandleStickChart) findViewById(R.id.partchart);

		setAdapter();
		// The first load must come after the charts are bound and the list adapter exists, since
		// freshData and later tab changes use both.
		freshData();

	}

	private void myThread() {
		// Runs the server fetch and parse off the UI thread, then hands the HealthDataTrack to
		// mHandler as message 201. It reads friendID, startTime, endTime, cycle and period when
		// the thread runs.
		new Thread() {

			@Override
			public void run() {
				Message message = Message.obtain();
				message.what = 201;
				JSONObject jsonObject = healthDataUtilTwo.getHealthdata(friendID, startTime, endTime, cycle, period);
				HealthDataTrack healthDataTrack = healthDataUtilTwo.parseHealthData(jsonObject, startTime, endTime, cycle);
				message.obj = healthDataTrack;
				mHandler.sendMessage(message);
			}
		}.start();

	}

	private void freshData() {
		// Central reload used by every filter change. Both charts are reconfigured and linked to
		// each other before any data is loaded.
		initChart(global_chart, true);
		initChart(part_chart, false);
		global_chart.addNotify(part_chart);
		part_chart.addNotify(global_chart);
		if (ifUserLogin()) {
			// When not logged in, only the dialog is shown and no data is loaded.
			showProgress("数据加载中……");

			if (Util.getNetworkIsAvailable(HealthDataChartActivity.this)) {
				// 从服务器获取数据
				healthDataUtilTwo = null;
				healthRecords = null;
				healthRecordTracks = null;
				if (healthDataUtilTwo == null) {
					healthDataUtilTwo = new HealthDataUtilTwo(HealthDataChartActivity.this);
					myThread();
				}
			} else {
				// 从数据库获取
				if (cycle == 0) {

					// 本地测量查询
					healthRecords = dbManager.findHealthRecordTwos(friendID + "", startTime, endTime);
				} else {

					// 本地走势记录查询
					healthRecordTracks = dbManager.selectHealthRecordTrack(friendID, startTime, endTime, cycle, period);
				}
				initOHLC();
				global_chart.setOHLCData(ohlc);
				part_chart.setOHLCData(ohlc);
				closeProgressDialog();
			}
			// The cursor listeners mirror scrolling and zooming: a change in either chart sets the
			// other's display start, count and crosshair flag, then redraws it.
			global_chart.setOnDisplayCursorListener(new IDisplayCursorListener() {
				@Override
				public void onCursorChanged(int displayFrom, int displayNumber, boolean showCross) {
					part_chart.setDisplayFrom(displayFrom);
					part_chart.setDisplayNumber(displayNumber);
					part_chart.setDrawFingerCross(showCross);
					part_chart.postInvalidate();
				}
			});

			part_chart.setOnDisplayCursorListener(new IDisplayCursorListener() {

				@Override
				public void onCursorChanged(int displayFrom, int displayNumber, boolean showCross) {
					global_chart.setDisplayFrom(displayFrom);
					global_chart.setDisplayNumber(displayNumber);
					global_chart.setDrawFingerCross(showCross);
					global_chart.postInvalidate();

				}
			});
			part_chart.postInvalidate();
			global_chart.postInvalidate();

		} else {
			dialog(this);

		}
	}

	// -----------pop1-list--------------
	AdapterView.OnItemClickListener popListViewTrackListener1 = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// position serves as the new cycle and as an index into hours_cycle and trackStrings,
			// so both arrays must be at least as long as the popup list.
			tvTimeTag.setText(hours_cycle[position]);
			tvTimeBooTime.setText(hours_cycle[position]);
			cycle = position;
			popupWindow1.dismiss();
			// Unless a date was picked, the start date moves back a week, month, year or three
			// years according to manageTime.
			if (!isChoiceTime) {
				manageTime(cycle);
			}

			btnTrack.setText(trackStrings[position]);

			// Reloads only when the cycle actually changed, and records it afterwards so the next
			// pick compares against it.
			if (cycle != cycleTag) {
				freshData();
				cycleTag = cycle;
			}

		}
	};

	// -----------pop2-list--------------
	AdapterView.OnItemClickListener popListViewHourListener2 = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The period is stored and labelled at once but reloads only when it differs from
			// periodTag.
			period = position;
			popupWindow2.dismiss();
			btnTrackR.setText(trackStrings2[position]);
			if (periodTag != period) {
				freshData();
				periodTag = period;
			}
		}
	};

	// -----------pop3-list--------------
	AdapterView.OnItemClickListener popListViewFriendsListener3 = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// getFriends rebuilds the list and resets userId, so position indexes a fresh list
			// whose order matches the adapter only while the friends list is unchanged; userId is
			// restored to the selection below.
			IComonUserBean selectComonUserBean = getFriends().get(position);
			// The selected id string must be numeric, or Integer.parseInt throws
			// NumberFormatException.
			friendID = Integer.parseInt(selectComonUserBean.getComonUserId());// 选中好友的id friendID
			popupWindow3.dismiss();

			String imagePath = getFriends().get(position).getHeadImg();
			userId = friendID;
			Util.getImageLoader(imagePath, btnFriendsList, R.drawable.k_btn_health_data_frieds_list);
			// Reloads and flags isChangeUser only for a different person, so the report tab
			// re-fetches once for the new userId.
			if (friendID != friendTag) {
				freshData();
				friendTag = friendID;
				userId = friendID;
				isChangeUser = true; // 赋值为改变
			}
		}
	};

	private void manageTime(int cycle) {
		// Maps cycle 0 to 3 to a start one week, one month, one year or three years back; any
		// other value keeps startTime and just redisplays it.
		switch (cycle) {
			case 0:
				startTime = DateUtils.CurLastWeekToStrng();
				break;
			case 1:
				startTime = DateUtils.curLastMonth();
				break;
			case 2:
				startTime = DateUtils.curLastYear();
				break;
			case 3:
				startTime = DateUtils.curLastThreeYear();
				break;

		}
		btnDate.setText(startTime);
	}

	private void showToastDing(List<HealthRecord> record) {
		// Warns only for a null list in measurement mode. With a picked date the message names
		// startTime; otherwise a fixed no-records message is shown.
		if (record == null && cycle == 0) {

			if (isChoiceTime) {
				showToast(startTime + "至今期间,暂无数据记录");
			} else {

				showToast("您最近一月内没有测量记录");
			}

		}
	}
}
