/*
 * Lists stored reminders of one kind, picked by the RemindStatus extra: "0" selects the medicine
 * title and delete URL, "1" the measure ones. The list screen also lets the user add, edit or
 * delete those reminders. onResume re-queries DBManager on every call and redraws through
 * KListAdapter, or opens AddRemindActivity and finishes when nothing is stored. A delete runs on a
 * worker thread that may call the server before removing the row through ReminderCenter, then
 * sends a result code to handler. handler closes the progress dialog, shows a toast and usually
 * calls onResume again to refresh the list.
 */
package com.talmelia.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.List;

import org.json.JSONObject;

public class RemindActivity extends CommonActivity implements View.OnClickListener {

	/**
	 * Replaced by a fresh query on each onResume; the adapter reads this field directly, so
	 * notifyDataSetChanged after each replacement keeps the rows in step.
	 */
	private List<ReminderBean> beanlist = null;
	private KListAdapter klAdapter;
	/**
	 * Created lazily in onResume and shared by the list queries and the deletes run on the worker
	 * thread.
	 */
	private DBManager dbManager;

	private ImageView k_top_title_btn;
	private TextView k_top_center_title;
	private ImageView k_top_right_btn;
	private LinearLayout linearLayout1;
	private ListView k_listview;
	private ImageView no_reminder_msg;
	/**
	 * Read from the application channel; the server-side delete is attempted only when it equals
	 * 23.
	 */
	private int channelCode;
	private Intent getIntent = null;
	/**
	 * "0" or "1" from the launching intent, handed on unchanged to AddRemindActivity so added or
	 * edited reminders keep the same kind.
	 */
	private String remindStatus = null;

	// 删除提醒接口，药品的url地址
	private String delete_medicine_reminder_url;
	// 删除提醒接口，测量项的url地址
	private String delete_measure_reminder_url;
	/**
	 * Result codes the delete thread sends to handler: server and local delete done, local delete
	 * failed, plain local delete with its count in obj, and local delete flagged for a later
	 * server sync.
	 */
	protected static final int DELETESUCCESS = 1000;
	protected static final int DELETEFAILED = 1001;
	protected static final int DELETE = 1002;
	protected static final int DELETENATIVESUCCESS = 1003;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_medicine_remind);

		channelCode = TalmeliaApplication.getSharedApplication().getChannel().code;
		String serverurl = getResources().getString(R.string.server_url);
		// 删除提醒接口，药品的url地址
		delete_medicine_reminder_url = String.format(getResources()
				.getString(R.string.delete_medicine_reminder_url), serverurl);
		// 删除提醒接口，测量项的url地址
		delete_measure_reminder_url = String.format(getResources().getString(
				R.string.delete_measure_reminder_url), serverurl);
		getIntent = getIntent();
		remindStatus = getIntent.getStringExtra("RemindStatus");
		findViewById();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsFactory.getAnalyser().onActivityResume(this);
		if (dbManager == null) {
			dbManager = new DBManager(this);
		}
		// Any status other than "0" loads the "1" reminders.
		if (remindStatus.trim().equals("0")) {
			beanlist = dbManager.queryReminder("0");
		} else {
			beanlist = dbManager.queryReminder("1");
		}
		
		if (beanlist.size() > 0) {
			linearLayout1.setVisibility(View.VISIBLE);
			no_reminder_msg.setVisibility(View.INVISIBLE);

			// The adapter is built once; later resumes only notify it of the new beanlist.
			if (klAdapter == null) {
				klAdapter = new KListAdapter(this);
				k_listview.setAdapter(klAdapter);
			}
			klAdapter.notifyDataSetChanged();

		} else {
			// With no reminders the list is skipped: the add screen opens and this one finishes.
			// The same happens after the last reminder is deleted, because handler calls onResume.
			jumpToAddRemind();
			this.finish();
		}
	}

	/**
	 * 初始化定义的空间，并定义点击事件
	 */
	public void findViewById() {
		k_top_title_btn = (ImageView) findViewById(R.id.k_top_left_btn);
		k_top_title_btn.setImageResource(R.drawable.k_img_common_return);
		k_top_title_btn.setOnClickListener(this);

		k_top_right_btn = (ImageView) findViewById(R.id.k_top_right_btn);
		k_top_right_btn.setImageResource(R.drawable.k_btn_plus_selector);
		k_top_right_btn.setVisibility(View.VISIBLE);
		k_top_right_btn.setOnClickListener(this);

		k_top_center_title = (TextView) findViewById(R.id.k_top_center_title);
		// Only "1" gets the measure title; any other value gets the medicine title.
		if (remindStatus.trim().equals("1")) {
			k_top_center_title.setText(getResources().getString(
					R.string.k_measure_remind));
		} else {
			k_top_center_title.setText(getResources().getString(
					R.string.k_medicine_remind));
		}

		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);

		k_listview = (ListView) findViewById(R.id.k_listview);

		no_reminder_msg = (ImageView) findViewById(R.id.no_reminder_msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.k_top_left_btn:
			finish();
			break;
		case R.id.k_top_right_btn:
			// Logs an add event for status 0 or 1; other values log nothing but still open the add
			// screen.
			switch (Integer.parseInt(remindStatus)) {
			case 0:
				AnalyticsFactory.getAnalyser()
				.onEvent(this, KangAnalyticsEventFactory
						.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.NotificationMedicineAdd));
				break;
			case 1:
				AnalyticsFactory.getAnalyser()
				.onEvent(this, KangAnalyticsEventFactory
						.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.NotificationMeasureAdd));
				break;

			default:
				break;
			}
			jumpToAddRemind();
			break;

		}
	}

	private void jumpToAddRemind() {
		Intent intent = new Intent();
		intent.setClass(this, AddRemindActivity.class);
		intent.putExtra("RemindStatus", remindStatus);
		this.startActivity(intent);
	}

	class KListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context mContext;
		private String remindertime = null;
		private String personname = null;
		private String medicinename = null;
		private String weeks = null;

		public KListAdapter(Context context) {
			this.mContext = context;
			inflater = LayoutInflater.from(this.mContext);
		}

		@Override
		public int getCount() {
			// beanlist is set in onResume before the adapter is created, so it is non-null here.
			return beanlist.size();
		}

		@Override
		public Object getItem(int position) {
			return beanlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView;
			// Child lookups and click listeners are set up only when a row is inflated; recycled
			// rows reuse the holder stored in the view's tag.
			if (convertView == null) {
				holderView = new HolderView();
				convertView = inflater.inflate(R.layout.k_listview_item, null);
				holderView.k_medicine_layout = (LinearLayout) convertView
						.findViewById(R.id.k_medicine_layout);
				holderView.k_person_name = (TextView) convertView
						.findViewById(R.id.k_person_name);
				holderView.k_medicine_name = (TextView) convertView
						.findViewById(R.id.k_medicine_name);
				holderView.k_weeks = (TextView) convertView
						.findViewById(R.id.k_weeks);
				holderView.k_times = (TextView) convertView
						.findViewById(R.id.k_times);
				holderView.k_delete_btn = (ImageView) convertView
						.findViewById(R.id.k_delete_btn);
				holderView.k_edit_btn = (ImageView) convertView
						.findViewById(R.id.k_edit_btn);

				// The medicine section of a row is shown only for medicine reminders.
				if (remindStatus.trim().equals("0")) {
					holderView.k_medicine_layout.setVisibility(View.VISIBLE);
				} else {
					holderView.k_medicine_layout.setVisibility(View.GONE);
				}

				holderView.k_delete_btn
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(final View v1) {
								AlertDialog dialog = new AlertDialog.Builder(
										mContext).setTitle("删除提醒").setMessage(
										"删除当前提醒?").setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {

												// The progress dialog is closed by handler in every
												// result branch it sends.
												showProgress("正在删除…");

												new Thread() {
													public void run() {
														// Reads the position from the tag set on the latest
														// bind, so a recycled row deletes the item it
														// currently shows.
														int p = (Integer) v1
																.getTag();
														final ReminderBean bean = beanlist
																.get(p);
														// Only channel 23 reminders that have a positive
														// server id try the server; every other delete is
														// local and reports its count under DELETE.
														if (channelCode == 23
																&& bean != null
																&& bean.get_serverId() > 0) {
															Message msg = Message
																	.obtain();
															// Without a network the code skips to the offline
															// branch below.
															if (Util.getNetworkIsAvailable(getApplicationContext())) {
																try {
																String token = getToken();
																String url = null;
																if (remindStatus != null
																		&& (remindStatus
																		.trim()
																		.equals("0"))) {
																	// Example: with a null token and server id 42, the
																	// URL is the formatted medicine prefix followed
																	// directly by "&id=42".
																	url = delete_medicine_reminder_url+ (token == null ? "": token)+ "&id="+ bean.get_serverId();
																} else if (remindStatus != null&& (remindStatus.trim().equals("1"))) {
																	url = delete_measure_reminder_url+ (token == null ? "": token)+ "&id="+ bean.get_serverId();
																}
																ComonLog.d("RemindActivity","执行删除命令:id="+ bean.get_serverId());
																JSONObject deleteResultInfo = Util.deleteContent(url);
																ComonLog.d("RemindActivity","执行删除deleteResultInfo:"+ deleteResultInfo);
																msg.obj = deleteResultInfo;
																// On a successful reply the reminder is flagged 0,
																// as deleted on the server, before the local row is
																// removed.
																if (isSuccessful(deleteResultInfo)) {
																	// 服务器删除提醒标识
																	bean.setIsOfflineDelete(0);
																	if (ReminderCenter.deleteReminder(dbManager,bean,mContext) > 0) {
																		msg.what = DELETESUCCESS;
																	} else {
																		msg.what = DELETEFAILED ;
																	}
																	handler.sendMessage(msg);
																	// Returning here keeps the offline branch below from
																	// running a second delete.
																	return;
																}
																} catch (Exception e) {
																	// A failed request or reply parse drops through to
																	// the offline branch.
																	e.printStackTrace();
																}
															}
															// 离线删除提醒标识
															bean.setIsOfflineDelete(1);
															if (ReminderCenter.deleteReminder(dbManager,bean,mContext) > 0) {
																msg.what = DELETENATIVESUCCESS;
															} else {
																msg.what = DELETEFAILED;
															}
															handler.sendMessage(msg);
														} else {
															Message msg = Message.obtain();
															msg.what = DELETE;
															// The count returned by deleteReminder; handler
															// treats a value above 0 as success.
															final int deleteCode = ReminderCenter.deleteReminder(dbManager,bean,mContext);
															msg.obj = deleteCode;
															handler.sendMessage(msg);
														}
													};
												}.start();
												dialog.dismiss();
											}
										}).setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												dialog.dismiss();
											}
										}).create();
								dialog.show();
							}

						});

				// Edit opens AddRemindActivity with the row's bean as the Serializable
				// "remindbean" extra, plus the same status.
				holderView.k_edit_btn
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v1) {
								Intent mIntent = new Intent();
								mIntent.setClass(getApplicationContext(),
										AddRemindActivity.class);
								Bundle mBundle = new Bundle();
								mBundle.putSerializable("remindbean",
										beanlist.get((Integer) v1.getTag()));
								mIntent.putExtras(mBundle);
								mIntent.putExtra("RemindStatus", remindStatus);
								startActivity(mIntent);
							}
						});

				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			// Tags are refreshed on every bind, since recycled rows keep listeners created for an
			// earlier position.
			holderView.k_delete_btn.setTag(position);
			holderView.k_edit_btn.setTag(position);

			if (beanlist != null && beanlist.size() > 0) {
				ReminderBean rb = beanlist.get(position);
				this.personname = rb.getPerson_name();
				this.medicinename = rb.getMedicine_name();
				this.weeks = rb.getWeeks();
				this.remindertime = rb.getReminder_time();

				// An empty person name is shown as a placeholder text instead of a blank field.
				if (personname.isEmpty()) {
					personname = "未设定";
				}
				holderView.k_person_name.setText(personname);
				holderView.k_medicine_name.setText(medicinename);
				holderView.k_weeks.setText(weeks);
				holderView.k_times.setText(remindertime);
			}
			return convertView;
		}
	}

	/**
	 * Keeps one row's child views so a recycled row needs no findViewById calls.
	 */
	class HolderView {
		LinearLayout k_medicine_layout;
		TextView k_person_name;
		// 用药提醒由的 医药名称
		TextView k_medicine_name;
		// 提醒星期
		TextView k_weeks;
		// 提醒时间
		TextView k_times;

		ImageView iv_voice_remind;
		ImageView iv_friend_remind;
		ImageView k_delete_btn;
		ImageView k_edit_btn;
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may update
	 * views and show toasts.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 删除成功
			case DELETESUCCESS:
				closeProgressDialog();
				Util.ToastShow(getApplicationContext(), "删除成功！");
				// onResume re-queries and redraws the list; with nothing left it opens the add
				// screen and finishes.
				onResume();
				break;
			case DELETENATIVESUCCESS:
				closeProgressDialog();
				Util.ToastShow(getApplicationContext(), "本地删除成功,数据将在应用下次启动时同步至服务器");
				onResume();
				break;
			// 删除失败
			case DELETEFAILED:
				closeProgressDialog();
				Util.ToastShow(getApplicationContext(), "删除失败！");

				// A failed delete leaves the list as it was, so no refresh is done.
				break;
			case DELETE:
				closeProgressDialog();
				// obj holds the Integer count sent by the local-only delete path.
				final int deleteCode = (Integer) msg.obj;
				if (deleteCode > 0) {
					Util.ToastShow(getApplicationContext(), "删除成功！");
				} else {
					Util.ToastShow(getApplicationContext(), "删除失败！");
				}
				onResume();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}

}
