/*
 * Lets the user create or edit a medicine reminder or a measurement reminder, chosen by the
 * "RemindStatus" extra ("0" for medicine, "1" for measurement). onCreate reads the extras, binds
 * the views and time wheels, and fills the form when a ReminderBean arrives for editing. Saving
 * builds a fresh ReminderBean from the form and stores it through ReminderCenter on a worker
 * thread, first posting it to the server when the channel code is 23. The worker reports through
 * the handler by message code, which closes the progress dialog, shows a toast and, except on
 * failure, returns to RemindActivity. A popup list of weekdays, backed by WeeksListAdapter's
 * selection map, sets the repeat-days text.
 */
package com.talmelia.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.TalmeliaApplication;
import com.talmelia.alarm.ReminderCenter;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.bean.ReminderBean;
import com.talmelia.util.ComonLog;
import com.talmelia.util.DBManager;
import com.talmelia.util.Util;
import com.talmelia.widget.ArrayWheelAdapter;
import com.talmelia.widget.MyTextView;
import com.talmelia.widget.WheelView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddRemindActivity extends CommonActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Launch intent, the source of the "remindbean" and "RemindStatus" extras.
	 */
	private Intent editRemindIntent;

	private ImageView k_top_left_btn, k_top_right_btn;

	private TextView k_top_center_title;

	 /**
	  * Phone fields and checkboxes are filled from an edited bean only when the channel code is
	  * 23, but they are read on every save and in postToServer.
	  */
	 private EditText et_unicom_voice_remind_phonenumber, et_unicom_friend_remind_phonenumber;
	 private CheckBox cb_unicom_voice_remind, cb_unicom_friend_remind;

	/**
	 * One wheel per daily reminder. The number of visible wheels follows the times field, and only
	 * visible wheels contribute to the saved time string.
	 */
	private WheelView kWheelView1, kWheelView2, kWheelView3, kWheelView4;

	private EditText kk_remind_person, kk_remind_name, kk_medicine_counts,
			kk_medicine_times;

	private ImageView kk_medicine_counts_minus_btn,
			kk_medicine_counts_plus_btn, kk_medicine_times_minus_btn,
			kk_medicine_times_plus_btn;

	private TextView kk_medicine_select_tv;

	private MyTextView kk_setweeks_btn;

	private ListView kk_weeks_listview;

	private PopupWindow popupWindow;

	private View popupView;

	private ImageView kk_ok_btn;

	/* 接收编辑时传过来的数据 */
	private ReminderBean editReminderBean;
	/* 接收程序是吃药提醒还是量提醒 */
	private String remindStatus;

	private DBManager dbManager;

	/**
	 * Time labels shared by all four wheels. A saved reminder time is a join of these labels, so
	 * findWheelViewIndex can map it back to a wheel position.
	 */
	String[] clockTime;

	/**
	 * Weekday labels. WeeksListAdapter's selection map holds exactly 7 entries, so this array is
	 * indexed with positions 0 to 6.
	 */
	String[] weeks;

	/**
	 * Endpoint templates formatted with server_url; the auth token is appended at post time in
	 * postToServer.
	 */
	private String save_medicine_reminder_url;

	private String save_measure_reminder_url;

	private WeeksListAdapter weeksListAdapter;

	private LinearLayout kk_set_jiliang;

	/**
	 * Request code matched in onActivityResult for the medicine picker.
	 */
	private static final int SELECTMEDICINE = 0;

	/**
	 * Channel 23 turns on posting to the server before the local save and loading the extra phone
	 * numbers when editing.
	 */
	private int channelCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_add_remind);

		channelCode = TalmeliaApplication.getSharedApplication().getChannel().code;

		String serverurl = getResources().getString(R.string.server_url);
		save_medicine_reminder_url = String.format(
				getResources().getString(R.string.save_medicine_reminder_url),
				serverurl);
		save_measure_reminder_url = String.format(
				getResources().getString(R.string.save_measure_reminder_url),
				serverurl);
		dbManager = new DBManager(this);

		editRemindIntent = getIntent();
		// Null when adding a reminder and non-null when editing one; this decides whether
		// setInitViewData runs and whether ids are carried over on save.
		editReminderBean = (ReminderBean) editRemindIntent
				.getSerializableExtra("remindbean");
		remindStatus = editRemindIntent
				.getStringExtra("RemindStatus");

		// Must run before initWheelView and setInitViewData, because it assigns the views and
		// loads clockTime and weeks that both use. It also reads remindStatus, so the extras have
		// to be read first.
		findViewById();

		// Sets default wheel positions; setInitViewData then overrides them when editing.
		initWheelView();

		if (editReminderBean != null) {
			setInitViewData(editReminderBean);
		}

	}

	/**
	 * Copies an edited bean into the form. Medicine name and count are loaded only for status "0",
	 * and wheel positions are restored from the stored time labels.
	 */
	private void setInitViewData(ReminderBean editReminderBean2) {

		kk_remind_person.setText(editReminderBean2.getPerson_name());
		kk_remind_person.setSelection(editReminderBean2.getPerson_name()
				.length());

		if (remindStatus != null && remindStatus.trim().equals("0")) {
			kk_remind_name.setText(editReminderBean2.getMedicine_name());
			kk_medicine_counts.setText(editReminderBean2.getReminder_count());
		}

		kk_medicine_times.setText(editReminderBean2.getTimes());

		kk_setweeks_btn.setText(editReminderBean2.getWeeks());

		// The saved time string is labels joined by "、", so "A、B" yields two entries and therefore
		// two visible wheels.
		String[] retime = editReminderBean2.getReminder_time().split("、");

		// Visibility follows the count of stored times, while the switch below follows getTimes().
		// The two agree for beans saved by this screen, because the times field and the visible
		// wheels are kept in step.
		setWheelViewVisibility(retime.length);

		// Times outside 1 to 4 leave every wheel at its default position.
		switch (Integer.parseInt(editReminderBean2.getTimes())) {
		case 1:
			kWheelView1.setCurrentItem(findWheelViewIndex(retime[0]));
			break;
		case 2:
			kWheelView1.setCurrentItem(findWheelViewIndex(retime[0]));
			kWheelView2.setCurrentItem(findWheelViewIndex(retime[1]));
			break;
		case 3:
			kWheelView1.setCurrentItem(findWheelViewIndex(retime[0]));
			kWheelView2.setCurrentItem(findWheelViewIndex(retime[1]));
			kWheelView3.setCurrentItem(findWheelViewIndex(retime[2]));
			break;
		case 4:
			kWheelView1.setCurrentItem(findWheelViewIndex(retime[0]));
			kWheelView2.setCurrentItem(findWheelViewIndex(retime[1]));
			kWheelView3.setCurrentItem(findWheelViewIndex(retime[2]));
			kWheelView4.setCurrentItem(findWheelViewIndex(retime[3]));
			break;
		default:
			break;
		}
		if (channelCode == 23) {
			String friend_remind_phonenumber = editReminderBean2.getFriend_remind_phonenumber();
			String voice_remind_phonenumber = editReminderBean2.getVoice_remind_phonenumber();
			
			// A number counts as set only when it is longer than 4 characters; a shorter or empty
			// value leaves the checkbox unchecked and the field blank.
			cb_unicom_voice_remind.setChecked(!TextUtils.isEmpty(voice_remind_phonenumber)&&voice_remind_phonenumber.length()>4);
			cb_unicom_friend_remind.setChecked(!TextUtils.isEmpty(friend_remind_phonenumber)&&friend_remind_phonenumber.length()>4);
			
			if(!TextUtils.isEmpty(friend_remind_phonenumber)&&friend_remind_phonenumber.length()>4){
				et_unicom_friend_remind_phonenumber.setText(friend_remind_phonenumber);
			}
			if (!TextUtils.isEmpty(voice_remind_phonenumber)&&voice_remind_phonenumber.length()>4){
				et_unicom_voice_remind_phonenumber.setText(editReminderBean2.getVoice_remind_phonenumber());
			}
		}

	}

	/**
	 * Linear scan returning the index of the last label equal to str, or 0 when nothing matches,
	 * so an unknown time shows the first label. str must be non-null.
	 */
	public int findWheelViewIndex(String str) {

		int index = 0;
		for (int i = 0; i < clockTime.length; i++) {
			if (str.equals(clockTime[i])) {
				index = i;
			}
		}
		return index;
	}

	/**
	 * 获得控件
	 */
	private void findViewById() {
		kk_medicine_select_tv = (TextView) findViewById(R.id.kk_medicine_select_tv);
		kk_medicine_select_tv.setOnClickListener(this);
		kk_set_jiliang = (LinearLayout) findViewById(R.id.kk_set_jiliang);

		// Loaded here because initWheelView and the weekday adapter read these arrays right after
		// this method.
		weeks = getResources().getStringArray(R.array.array_weeks);

		clockTime = getResources().getStringArray(R.array.array_time);

		k_top_left_btn = (ImageView) findViewById(R.id.k_top_left_btn);
		k_top_left_btn.setImageResource(R.drawable.k_btn_closed_selector);
		k_top_left_btn.setOnClickListener(this);

		k_top_center_title = (TextView) findViewById(R.id.k_top_center_title);

		k_top_right_btn = (ImageView) findViewById(R.id.k_top_right_btn);
		k_top_right_btn.setImageResource(R.drawable.k_btn_ok_selector);
		k_top_right_btn.setVisibility(View.VISIBLE);
		k_top_right_btn.setOnClickListener(this);

		kk_remind_person = (EditText) findViewById(R.id.kk_remind_person);

		kk_remind_name = (EditText) findViewById(R.id.kk_remind_name);

		kk_medicine_times = (EditText) findViewById(R.id.kk_medicine_times);

		kk_medicine_counts = (EditText) findViewById(R.id.kk_medicine_counts);

		// "1" means measurement, which hides the dosage row, the medicine name and the picker
		// link. Any other value, including null, shows the medicine layout.
		if (remindStatus != null && remindStatus.trim().equals("1")) {

			k_top_center_title.setText(getResources().getString(
					R.string.k_measure_remind));
			kk_set_jiliang.setVisibility(View.GONE);
			kk_remind_name.setVisibility(View.GONE);
			kk_medicine_select_tv.setVisibility(View.GONE);

		} else {

			k_top_center_title.setText(getResources().getString(
					R.string.k_medicine_remind));
			kk_set_jiliang.setVisibility(View.VISIBLE);
			kk_remind_name.setVisibility(View.VISIBLE);
			kk_medicine_select_tv.setVisibility(View.VISIBLE);

		}

		kk_medicine_counts_minus_btn = (ImageView) findViewById(R.id.kk_medicine_counts_minus_btn);

		kk_medicine_counts_plus_btn = (ImageView) findViewById(R.id.kk_medicine_counts_plus_btn);

		kk_medicine_counts_minus_btn.setOnClickListener(this);
		kk_medicine_counts_plus_btn.setOnClickListener(this);

		kk_medicine_times_minus_btn = (ImageView) findViewById(R.id.kk_medicine_times_minus_btn);

		kk_medicine_times_plus_btn = (ImageView) findViewById(R.id.kk_medicine_times_plus_btn);

		kk_medicine_times_minus_btn.setOnClickListener(this);
		kk_medicine_times_plus_btn.setOnClickListener(this);

		kk_setweeks_btn = (MyTextView) findViewById(R.id.kk_setweeks_btn);

		kk_setweeks_btn.setOnClickListener(this);

		kWheelView1 = (WheelView) findViewById(R.id.kWheelView1);
		kWheelView2 = (WheelView) findViewById(R.id.kWheelView2);
		kWheelView3 = (WheelView) findViewById(R.id.kWheelView3);
		kWheelView4 = (WheelView) findViewById(R.id.kWheelView4);
		// Stops the parent from taking over touch events, so vertical drags reach the wheel
		// instead of scrolling the container.
		kWheelView1.getParent().requestDisallowInterceptTouchEvent(true);

		// The weekday popup content is inflated once. Its OK button is handled in onClick and its
		// rows in onItemClick.
		popupView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.kk_weeks_dialog, null);

		kk_ok_btn = (ImageView) popupView.findViewById(R.id.kk_ok_btn);

		kk_ok_btn.setOnClickListener(this);

		kk_weeks_listview = (ListView) popupView
				.findViewById(R.id.kk_weeks_listview);

		weeksListAdapter = new WeeksListAdapter(weeks, this);

		kk_weeks_listview.setAdapter(weeksListAdapter);

		kk_weeks_listview.setOnItemClickListener(this);

		// Builds the popup once: full width, content height, animated with k_popuStyle. It is
		// closed by the OK button handler.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(this);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setContentView(popupView);
			popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setAnimationStyle(R.style.k_popuStyle);
		}

		cb_unicom_voice_remind = (CheckBox) findViewById(R.id.cb_unicom_voice_remind);
		cb_unicom_friend_remind = (CheckBox) findViewById(R.id.cb_unicom_friend_remind);
		et_unicom_voice_remind_phonenumber = (EditText) findViewById(R.id.et_unicom_voice_remind_phonenumber);
		et_unicom_friend_remind_phonenumber = (EditText) findViewById(R.id.et_unicom_friend_remind_phonenumber);

	}

	/**
	 * Each wheel gets its own adapter over the same labels, shows three rows and does not wrap
	 * around. Defaults use integer division over the label count: with 24 labels the wheels start
	 * at 8, 12, 16 and 19 (24*4/5 = 19.2, truncated).
	 */
	private void initWheelView() {
		ArrayWheelAdapter<String> adapter1 = new ArrayWheelAdapter<String>(
				clockTime);
		kWheelView1.setAdapter(adapter1);
		kWheelView1.setVisibleItems(3);
		kWheelView1.setCyclic(false);

		kWheelView1.setCurrentItem(clockTime.length / 3);

		ArrayWheelAdapter<String> adapter2 = new ArrayWheelAdapter<String>(
				clockTime);
		kWheelView2.setAdapter(adapter2);
		kWheelView2.setVisibleItems(3);
		kWheelView2.setCyclic(false);

		kWheelView2.setCurrentItem(clockTime.length / 2);

		ArrayWheelAdapter<String> adapter3 = new ArrayWheelAdapter<String>(
				clockTime);
		kWheelView3.setAdapter(adapter3);
		kWheelView3.setVisibleItems(3);
		kWheelView3.setCyclic(false);

		kWheelView3.setCurrentItem(clockTime.length * 2 / 3);

		ArrayWheelAdapter<String> adapter4 = new ArrayWheelAdapter<String>(
				clockTime);
		kWheelView4.setAdapter(adapter4);
		kWheelView4.setVisibleItems(3);
		kWheelView4.setCyclic(false);

		kWheelView4.setCurrentItem(clockTime.length * 4 / 5);

		// The fourth wheel starts hidden, matching the three wheels shown by the default case of
		// setWheelViewVisibility.
		kWheelView4.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.kk_medicine_select_tv:
			ComonLog.d(
					"AddRemindActivity",
					"进入药品列表");
			Intent intent = new Intent(this, RemindMedicineSelectActivity.class);
			startActivityForResult(intent, SELECTMEDICINE);

			break;

		// Dose count is clamped to 1..99. An empty or non-numeric field parses as 0, so minus sets
		// it to 1 and plus also gives 1.
		case R.id.kk_medicine_counts_minus_btn:
			int counts = parseFieldNumber(kk_medicine_counts);
			if (counts > 1) {
				counts--;
			} else {
				counts = 1;
			}
			kk_medicine_counts.setText(counts + "");
			break;
		case R.id.kk_medicine_counts_plus_btn:
			int counts2 = parseFieldNumber(kk_medicine_counts);

			if (counts2 < 99) {
				counts2++;
			} else {
				counts2 = 99;
			}
			kk_medicine_counts.setText(counts2 + "");
			break;
		// Times is clamped to 1..4, and the wheels are re-shown so their count matches the new
		// value.
		case R.id.kk_medicine_times_minus_btn:
			int times = parseFieldNumber(kk_medicine_times);

			if (times > 1) {
				times--;
			} else {
				times = 1;
			}
			kk_medicine_times.setText(times + "");

			setWheelViewVisibility(times);
			break;
		case R.id.kk_medicine_times_plus_btn:
			int times2 = parseFieldNumber(kk_medicine_times);

			if (times2 < 4) {
				times2++;
			} else {
				times2 = 4;
			}
			kk_medicine_times.setText(times2 + "");
			setWheelViewVisibility(times2);
			break;
		case R.id.kk_setweeks_btn:
			// Shown at the bottom centre of the window; the anchor view only supplies the window
			// to attach to.
			popupWindow.showAtLocation(kk_setweeks_btn, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			popupWindow.update();
			break;

		case R.id.k_top_left_btn:
			finish();
			break;
		case R.id.k_top_right_btn:
			
			// Save path: validate, collect the visible wheel times, build the bean, then save on a
			// worker thread.
			final String person_name = kk_remind_person.getText().toString();
			final String medicine_name = kk_remind_name.getText().toString();
			final String friend_remind_phonenumber = et_unicom_friend_remind_phonenumber.getText().toString().trim();
			final String voice_remind_phonenumber = et_unicom_voice_remind_phonenumber.getText().toString().trim();
			
			if (person_name == null || person_name.trim().equals("")) {
				Toast.makeText(getApplicationContext(), "请输入提醒者姓名！",
						Toast.LENGTH_SHORT).show();
				break;
			}
			
			// A medicine name is required only for status "0"; measurement reminders skip this
			// check.
			if (remindStatus!= null 
					&& remindStatus.trim().equals("0")) {
				
				if(medicine_name.isEmpty()){
					Toast.makeText(getApplicationContext(), "请输入或选择药品名！",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}

			// Each visible wheel, in order, adds its label plus "、"; the trailing separator is cut
			// off when the bean is filled. For example, two visible wheels give "A、B".
			String daytime = "";
			if (kWheelView1.getVisibility() != View.GONE) {
				daytime += (kWheelView1.getAdapter().getItem(
						kWheelView1.getCurrentItem())).toString() + "、";
			}

			if (kWheelView2.getVisibility() != View.GONE) {
				daytime += (kWheelView2.getAdapter().getItem(
						kWheelView2.getCurrentItem())).toString() + "、";
			}

			if (kWheelView3.getVisibility() != View.GONE) {
				daytime += (kWheelView3.getAdapter().getItem(
						kWheelView3.getCurrentItem())).toString() + "、";
			}

			if (kWheelView4.getVisibility() != View.GONE) {
				daytime += (kWheelView4.getAdapter().getItem(
						kWheelView4.getCurrentItem())).toString() + "、";
			}

			final ReminderBean bean = new ReminderBean();

			bean.setPerson_name(person_name);
			bean.setMedicine_name(medicine_name);
			bean.setReminder_count(kk_medicine_counts.getText().toString());
			bean.setTimes(kk_medicine_times.getText().toString());
			bean.setWeeks(kk_setweeks_btn.getText().toString());
			bean.setReminder_time(daytime.substring(0, daytime.length() - 1));
			// Stores the status as a number, 0 for medicine or 1 for measurement; the status must
			// be numeric here.
			bean.setReminder_type(Integer.valueOf(remindStatus));
			bean.setVoice_remind_phonenumber(voice_remind_phonenumber);
			bean.setFriend_remind_phonenumber(friend_remind_phonenumber);
			
			// For an edit, the local id and server id are copied so the save targets the existing
			// reminder.
			if(editReminderBean!=null){
				bean.set_id(editReminderBean.get_id());
				bean.set_serverId(editReminderBean.get_serverId());
				// When ReminderBean.equals reports no change from the original, nothing is saved
				// and the user goes straight back to the list.
				if(editReminderBean.equals(bean)){
					jumpToRemind();
					break;
				}
			}

			// Every message code the workers send closes this dialog in the handler.
			showProgress("正在保存…");

			// Channel 23 posts first. On a successful reply, the returned server id goes into the
			// bean before the local save, which then reports SAVESUCCESS or SAVEFAILED. With no
			// network, an unsuccessful reply or a JSON error, control falls through to a
			// local-only save reporting SAVENATIVESUCCESS.
			if (channelCode == 23) {
				new Thread() {

					@Override
					public void run() {
						Message msg = Message.obtain();
						boolean isSaveServerSuccessful = false;

						if(Util.getNetworkIsAvailable(getApplicationContext())){
							try {
								// Network I/O happens here, on the worker thread and not the UI
								// thread.
								JSONObject resultInfo = postToServer(bean);
								msg.obj = resultInfo;
								isSaveServerSuccessful = isSuccessful(resultInfo);
								if (isSaveServerSuccessful) {
									// A reply without "id" throws JSONException, which skips to
									// the local-only save below.
									int serverId = resultInfo.getInt("id");
									bean.set_serverId(serverId);

									long savereminder = ReminderCenter.saveReminder(
											dbManager, bean,
											AddRemindActivity.this);

									if (savereminder > 0) {
										msg.what = SAVESUCCESS;
									} else {
										msg.what = SAVEFAILED;
									}
									handler.sendMessage(msg);
									return;
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						// Edited reminders already on the server are marked for later sync
						if(bean.get_id()>0&&bean.get_serverId()>0){
							bean.setIsOfflineUpdate(1);
						}

						long savereminder = ReminderCenter.saveReminder(
								dbManager, bean, AddRemindActivity.this);

						if (savereminder > 0) {
							msg.what = SAVENATIVESUCCESS;
						} else {
							msg.what = SAVEFAILED;
						}

						handler.sendMessage(msg);
					}
					
				}.start();
			} else {

				// Other channels save locally only and pass the returned row id to the handler in
				// msg.obj.
				new Thread() {
					@Override
					public void run() {
						Message msg = Message.obtain();

						long savereminder = ReminderCenter.saveReminder(
								dbManager, bean, AddRemindActivity.this);

						// Boxed as a Long; the SAVE handler casts it back.
						msg.obj = savereminder;

						msg.what = SAVE;
						handler.sendMessage(msg);
					}
				}.start();

			}

			break;

		// Collects the checked days in list order joined by "、". All seven become "每天"; none shows
		// a toast and keeps the popup open.
		case R.id.kk_ok_btn:
			String ds = "";
			HashMap<Integer, Boolean> isCheckBoxSelected = weeksListAdapter
					.getIsCheckBoxSelected();

			int countDay = 0;
			// Keys run from 0 to size-1, and the map always holds keys 0 to 6, so each key also
			// indexes mList.
			for (int i = 0; i < isCheckBoxSelected.size(); i++) {
				if (isCheckBoxSelected.get(i)) {
					countDay++;
					ds += weeksListAdapter.mList[i] + "、";
				}
			}

			if (countDay == 0) {
				Util.ToastShow(getApplicationContext(), "你还未选择星期数！");

				break;
			} else if (countDay == 7) {
				ds = "每天";

				kk_setweeks_btn.setText(ds);
			} else {

				kk_setweeks_btn.setText(ds.substring(0, ds.length() - 1));
			}

			popupWindow.dismiss();
			// Hands back the same map, so the checked days stay selected the next time the popup
			// opens.
			weeksListAdapter.setIsCheckBoxSelected(isCheckBoxSelected);
			break;

		default:
			break;
		}
	}

	/**
	 * Chooses the endpoint by status and appends the token, or an empty string without one. A
	 * status other than "0" or "1" leaves the URL null. "id" is sent only when the bean already
	 * has a server id. Medicine fields are sent only for status "0", and the voice and friend
	 * flags come from the checkboxes rather than the bean.
	 */
	protected JSONObject postToServer(ReminderBean bean) {

		String authToken = getToken();

		String saveReminderUrl = null;

		if (remindStatus != null && remindStatus.trim().equals("0")) {
			saveReminderUrl = save_medicine_reminder_url
					+ (authToken != null ? authToken : "");
		} else if (remindStatus != null && remindStatus.trim().equals("1")) {
			saveReminderUrl = save_measure_reminder_url
					+ (authToken != null ? authToken : "");
		}

		HashMap<String, String> requestMap = new HashMap<String, String>();

		if (bean.get_serverId() > 0)
			requestMap.put("id", bean.get_serverId() + "");

		requestMap.put("name", bean.getPerson_name());

		if (remindStatus != null && remindStatus.trim().equals("0")) {
			requestMap.put("drugName", bean.getMedicine_name());
			requestMap.put("measure", bean.getReminder_count());
			requestMap.put("times", bean.getTimes());
		} 

		requestMap.put("reminderTime", bean.getReminder_time());
		requestMap.put("reminderDate", bean.getWeeks());
		int isvoice = cb_unicom_voice_remind.isChecked() ? 1 : 0;
		requestMap.put("isVoiceReminder", isvoice + "");
		requestMap.put("myMobile", bean.getVoice_remind_phonenumber());

		int isfriend = cb_unicom_friend_remind.isChecked() ? 1 : 0;
		requestMap.put("isFriendReminder", isfriend + "");
		requestMap.put("friendMobile", bean.getFriend_remind_phonenumber());
		
		
		ComonLog.d("AddRemindActivity",
				"保存提醒至服务器，requestMap" + requestMap);
		JSONObject resultInfo = Util.postInfo(saveReminderUrl, requestMap, null,
				null, true);
		ComonLog.d("AddRemindActivity",
				"保存提醒至服务器，resultInfo" + resultInfo);
		return resultInfo;
	}

	/**
	 * SAVE comes from the local-only path with the row id. SAVESUCCESS means the server and the
	 * local save both succeeded. SAVEFAILED means the local save failed. SAVENATIVESUCCESS means
	 * the local save succeeded after the server step was skipped or failed.
	 */
	protected final static int SAVE = 1000;
	protected final static int SAVESUCCESS = 1001;
	protected final static int SAVEFAILED = 1002;
	
	protected final static int SAVENATIVESUCCESS = 1003;

	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread,
	 * where toasts, dialogs and navigation are allowed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SAVE:
				closeProgressDialog();
				long id = (Long) msg.obj;

				// Here a row id of 0 or more counts as success, while the channel 23 path requires
				// a value above 0.
				if (id >= 0) {
					if(Integer.valueOf(remindStatus)==0){
						analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.NotificationMedicineSave);
					}else if(Integer.valueOf(remindStatus)==1){
						analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.NotificationMeasureSave);
					}
					Util.ToastShow(getApplicationContext(), "保存成功！");
				} else {
					Util.ToastShow(getApplicationContext(), "保存失败！");
				}

				jumpToRemind();

				break;
			case SAVESUCCESS:
				closeProgressDialog();

				Util.ToastShow(getApplicationContext(), "保存成功！");

				jumpToRemind();
				break;
			// On failure the user stays on the form and can retry; there is no navigation.
			case SAVEFAILED:
				closeProgressDialog();

				Util.ToastShow(getApplicationContext(), "保存失败！");
				break;
			case SAVENATIVESUCCESS:
				closeProgressDialog();

				Util.ToastShow(getApplicationContext(), "本地保存成功,数据将在应用下次启动时同步至服务器");

				jumpToRemind();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * An empty or missing "selectedMedicine" leaves the name unchanged; otherwise the cursor is
	 * placed after the new text.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case SELECTMEDICINE:
				String selectedMedicine = data.getStringExtra("selectedMedicine");
				if (!TextUtils.isEmpty(selectedMedicine)) {
					kk_remind_name.setText(selectedMedicine);
					kk_remind_name.setSelection(selectedMedicine.length());
				}
				break;

			default:
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Parses the trimmed text and returns 0 for empty or non-numeric input, which the +/- handlers
	 * then clamp.
	 */
	private int parseFieldNumber(EditText et) {
		try {
			return Integer.parseInt(et.getText().toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Times 1 to 4 show that many wheels in order; any other value shows three.
	 */
	public void setWheelViewVisibility(int times) {
		switch (times) {
		case 1:
			kWheelView1.setVisibility(View.VISIBLE);
			kWheelView2.setVisibility(View.GONE);
			kWheelView3.setVisibility(View.GONE);
			kWheelView4.setVisibility(View.GONE);
			break;
		case 2:
			kWheelView1.setVisibility(View.VISIBLE);
			kWheelView2.setVisibility(View.VISIBLE);
			kWheelView3.setVisibility(View.GONE);
			kWheelView4.setVisibility(View.GONE);
			break;
		case 3:
			kWheelView1.setVisibility(View.VISIBLE);
			kWheelView2.setVisibility(View.VISIBLE);
			kWheelView3.setVisibility(View.VISIBLE);
			kWheelView4.setVisibility(View.GONE);
			break;
		case 4:
			kWheelView1.setVisibility(View.VISIBLE);
			kWheelView2.setVisibility(View.VISIBLE);
			kWheelView3.setVisibility(View.VISIBLE);
			kWheelView4.setVisibility(View.VISIBLE);
			break;

		default:
			kWheelView1.setVisibility(View.VISIBLE);
			kWheelView2.setVisibility(View.VISIBLE);
			kWheelView3.setVisibility(View.VISIBLE);
			kWheelView4.setVisibility(View.GONE);
			break;
		}

	}

	/**
	 * Adapter for the weekday list. Checked state is kept in a map keyed by position, so it
	 * survives row recycling and popup dismissal.
	 */
	class WeeksListAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private HashMap<Integer, Boolean> isCheckBoxSelected;
		private String[] mList;
		private Context mContext;

		public WeeksListAdapter(String[] list, Context context) {
			this.mContext = context;
			this.mList = list;

			inflater = LayoutInflater.from(mContext);
			// The field is still null here, so this creates the default map of seven unchecked
			// days.
			setIsCheckBoxSelected(isCheckBoxSelected);
		}

		@Override
		public int getCount() {

			return mList.length;
		}

		@Override
		public Object getItem(int position) {

			return mList[position];
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			HolderView hv;
			if (convertView == null) {
				hv = new HolderView();

				convertView = inflater.inflate(
						R.layout.kk_weeks_listview_item, null);

				hv.kk_tv = (TextView) convertView.findViewById(R.id.kk_tv);
				hv.kk_cb = (CheckBox) convertView.findViewById(R.id.kk_cb);
				convertView.setTag(hv);
			} else {
				hv = (HolderView) convertView.getTag();
			}

			hv.kk_tv.setText(mList[position]);
			// State comes from the map, because a recycled row would otherwise keep the previous
			// row's checkbox state.
			hv.kk_cb.setChecked(getIsCheckBoxSelected().get(position));
			return convertView;
		}

		public HashMap<Integer, Boolean> getIsCheckBoxSelected() {
			return isCheckBoxSelected;
		}

		@SuppressLint("UseSparseArrays")
		public void setIsCheckBoxSelected(
				HashMap<Integer, Boolean> isCheckBoxSelected) {
			if (isCheckBoxSelected == null) {
				isCheckBoxSelected = new HashMap<Integer, Boolean>();
				// Exactly seven keys, 0 to 6, which the OK handler and getView rely on.
				for (int i = 0; i < 7; i++) {
					isCheckBoxSelected.put(i, false);
				}
			}
			this.isCheckBoxSelected = isCheckBoxSelected;
		}

	}

	/**
	 * Cached on each row with setTag, so onItemClick can reach the row's checkbox.
	 */
	static class HolderView {
		TextView kk_tv;

		CheckBox kk_cb;
	}

	/**
	 * Toggles the tapped row's checkbox and records the new state in the adapter map, which the OK
	 * handler reads.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HolderView hv = (HolderView) view.getTag();
		hv.kk_cb.toggle();
		weeksListAdapter.getIsCheckBoxSelected().put(position,
				hv.kk_cb.isChecked());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics resume and pause calls are paired with the activity lifecycle.
		AnalyticsFactory.getAnalyser().onActivityResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}

	/**
	 * Opens the reminder list with the same status and finishes this form, so Back does not return
	 * to it.
	 */
	private void jumpToRemind() {
		Intent jumpIntent = new Intent(this, RemindActivity.class);
		jumpIntent.putExtra("RemindStatus", remindStatus);
		startActivity(jumpIntent);
		finish();
	}
	
}
