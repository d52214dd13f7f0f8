/*
 * Shows the reminder settings screen: on/off image switches for measurement, medication and family
 * reminders, plus rows that open the related setting screens. Switch states are read from
 * SharedPreferencesUtil on every resume and painted by setSwitchButton. A switch click flips the
 * in-memory flag, saves it back, repaints and then calls toggleButtonStatusChanged. For one
 * channel code only, that method builds a query URL holding all three flags and the login token
 * and sends it from a background thread, so the server gets the full set rather than just the
 * switch that changed.
 */
package frame.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.kang.hypotension.R;

import com.talmelia.TalmeliaApplication;
import com.talmelia.activity.HomeFragmentActivity;
import com.talmelia.activity.IntimateContactActivity;
import com.talmelia.activity.RemindActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.util.ComonLog;
import com.talmelia.util.SharedPreferencesUtil;
import com.talmelia.util.Util;

import org.json.JSONObject;

public class NotifyFragment extends Fragment implements
		android.view.View.OnClickListener {

	/** Log 输出标志 */
	private static final String TAG = NotifyFragment.class.getSimpleName();

	/**
	 * Reused by every row click; setClass only changes the target, and extras put by an earlier
	 * click stay on the Intent.
	 */
	private Intent intent = new Intent();
	private Class<?> cla = null;

	private LinearLayout measure_remind_layout, medicine_remind_layout,
			family_remind_layout;
	private ImageView measure_remind_sb, medicine_remind_sb, family_remind_sb,
			voice_broadcast_sb;// 规律测量提醒，按时吃药，亲友设置，语音播报
	/**
	 * In-memory copies of the saved preferences, reloaded in onResume and flipped in onClick, so
	 * they match the images drawn by setSwitchButton.
	 */
	private boolean measure_remind_sb_status, medicine_remind_sb_status,
			family_remind_sb_status, voice_broadcast_sb_status;// 规律测量提醒，按时吃药，亲友设置，语音播报开关状态
	/**
	 * Rebuilt on each sync; kept in a field so the background thread in toggleButtonStatusChanged
	 * can read it.
	 */
	private String update_reminder_conf_url;// 更新提醒设置开关状态至服务器接口

	private ImageView k_top_left_btn;
	private ImageView k_top_right_btn;
	private TextView k_top_center_title;

	/** 当前渠道的 code 值 */
	private int channelCode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views must be looked up before setListener runs, since setListener dereferences fields
		// that findViewById assigns.
		View view = inflater.inflate(R.layout.k_notify_setting, null);

		// 初始化组件
		findViewById(view);

		// 设置监听
		setListener();
		// Read once per view creation; toggleButtonStatusChanged compares it to decide whether to
		// sync to the server.
		channelCode = TalmeliaApplication.getSharedApplication().getChannel().code;

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up changes saved while another screen was on top.
		getSwitchButtonStatus();

		/** 使用统计分析 */
		AnalyticsFactory.getAnalyser().onFragmentResume(TAG);
	}

	/**
	 * 获取开关的设置状态
	 */
	private void getSwitchButtonStatus() {
		measure_remind_sb_status = SharedPreferencesUtil
				.getMeasureRemind(getActivity());
		medicine_remind_sb_status = SharedPreferencesUtil
				.getMedicineRemind(getActivity());
		family_remind_sb_status = SharedPreferencesUtil
				.getFamilyRemind(getActivity());
		setSwitchButton();
	}

	/**
	 * 设置开关按钮的状态
	 */
	private void setSwitchButton() {
		// Each switch is drawn only by swapping its image between the on and off drawables; the
		// boolean fields are the only state behind them.
		if (measure_remind_sb_status) {
			measure_remind_sb.setImageResource(R.drawable.kk_remind_sb_on);
		} else {
			measure_remind_sb.setImageResource(R.drawable.kk_remind_sb_off);
		}
		if (medicine_remind_sb_status) {
			medicine_remind_sb.setImageResource(R.drawable.kk_remind_sb_on);
		} else {
			medicine_remind_sb.setImageResource(R.drawable.kk_remind_sb_off);
		}
		if (family_remind_sb_status) {
			family_remind_sb.setImageResource(R.drawable.kk_remind_sb_on);
		} else {
			family_remind_sb.setImageResource(R.drawable.kk_remind_sb_off);
		}
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		// The voice broadcast switch and the right title button get no listener, so taps on them
		// do nothing here.
		k_top_left_btn.setOnClickListener(this);

		measure_remind_layout.setOnClickListener(this);
		medicine_remind_layout.setOnClickListener(this);
		family_remind_layout.setOnClickListener(this);

		measure_remind_sb.setOnClickListener(this);
		medicine_remind_sb.setOnClickListener(this);
		family_remind_sb.setOnClickListener(this);
	}

	/**
	 * 初始化组件
	 */
	private void findViewById(View view) {
		// 顶部按钮初始化
		k_top_left_btn = (ImageView) view.findViewById(R.id.k_top_left_btn);
		k_top_right_btn = (ImageView) view.findViewById(R.id.k_top_right_btn);
		k_top_right_btn
				.setImageResource(R.drawable.k_btn_comon_chart_top_right_selector);
		// INVISIBLE, not GONE, so the hidden button still keeps its space in the title bar.
		k_top_right_btn.setVisibility(View.INVISIBLE);

		k_top_center_title = (TextView) view
				.findViewById(R.id.k_top_center_title);
		k_top_center_title.setText(getResources().getString(
				R.string.k_left_menu_remind));

		measure_remind_layout = (LinearLayout) view
				.findViewById(R.id.measure_remind_layout);
		medicine_remind_layout = (LinearLayout) view
				.findViewById(R.id.medicine_remind_layout);
		family_remind_layout = (LinearLayout) view
				.findViewById(R.id.family_remind_layout);

		measure_remind_sb = (ImageView) view
				.findViewById(R.id.measure_remind_sb);
		medicine_remind_sb = (ImageView) view
				.findViewById(R.id.medicine_remind_sb);
		family_remind_sb = (ImageView) view.findViewById(R.id.family_remind_sb);

		voice_broadcast_sb = (ImageView) view
				.findViewById(R.id.voice_broadcast_sb);
	}

	/**
	 * Starts cls and finishes the host activity, so pressing back in the new screen does not
	 * return to this one.
	 */
	private void showActivity(Class<?> cls) {
		Intent intent = new Intent(getActivity(), cls);
		startActivity(intent);
		getActivity().finish();
	}

	@Override
	public void onClick(View v) {
		// Rows open detail screens and the image switches toggle stored flags; the left title
		// button casts the host to HomeFragmentActivity, so this fragment must live inside that
		// activity.
		switch (v.getId()) {
		case R.id.k_top_left_btn:
			((HomeFragmentActivity) getActivity()).showLeft();
			break;
		case R.id.measure_remind_layout:
			cla = RemindActivity.class;
			intent.setClass(getActivity(), cla);
			// The measurement row passes RemindStatus "1" and the medication row passes "0";
			// RemindActivity decides what they mean.
			intent.putExtra("RemindStatus", "1");
			startActivity(intent);
			break;
		case R.id.measure_remind_sb:

			// An analytics event is sent only when a switch turns on, not when it turns off; save,
			// repaint and sync then all use the flipped field.
			if (measure_remind_sb_status) {
				measure_remind_sb_status = false;
			} else {
				// 事件为按时吃药
				AnalyticsFactory
						.getAnalyser()
						.onEvent(
								getActivity(),
								KangAnalyticsEventFactory
										.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.NotificationMedicineOpen));
				measure_remind_sb_status = true;
			}
			SharedPreferencesUtil.saveMeasureRemind(getActivity(),
					measure_remind_sb_status);
			setSwitchButton();
			toggleButtonStatusChanged();
			break;
		case R.id.medicine_remind_layout:
			cla = RemindActivity.class;
			intent.setClass(getActivity(), cla);
			intent.putExtra("RemindStatus", "0");
			startActivity(intent);
			break;
		case R.id.medicine_remind_sb:
			if (medicine_remind_sb_status) {
				medicine_remind_sb_status = false;
			} else {
				// 事件为规律测量
				AnalyticsFactory
						.getAnalyser()
						.onEvent(
								getActivity(),
								KangAnalyticsEventFactory
										.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.NotificationMeasureOpen));
				medicine_remind_sb_status = true;
			}
			SharedPreferencesUtil.saveMedicineRemind(getActivity(),
					medicine_remind_sb_status);
			setSwitchButton();
			toggleButtonStatusChanged();
			break;
		case R.id.family_remind_layout:
			// The contact screen needs a logged-in user; otherwise only a toast is shown and
			// nothing is started.
			if (TalmeliaApplication.getSharedApplication().isLogin()) {
				cla = IntimateContactActivity.class;
				intent.setClass(getActivity(), cla);
				startActivity(intent);
			} else {
				Util.ToastShow(getActivity(), "请先登录");
			}
			break;
		case R.id.family_remind_sb:
			if (family_remind_sb_status) {
				family_remind_sb_status = false;
			} else {
				// 事件为亲友圈
				AnalyticsFactory
						.getAnalyser()
						.onEvent(
								getActivity(),
								KangAnalyticsEventFactory
										.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.NotificationRelativesOpen));
				family_remind_sb_status = true;
			}
			SharedPreferencesUtil.saveFamilyRemind(getActivity(),
					family_remind_sb_status);
			setSwitchButton();
			toggleButtonStatusChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * 更新提醒设置项状态
	 */
	private void toggleButtonStatusChanged() {
		/** 仅渠道 code 为 23 时同步到服务器 */
		if (channelCode == 23) {
			/** 判断网络是否可用 */
			if (!Util.getNetworkIsAvailable(getActivity()
					.getApplicationContext())) {
				// Without network or login the change stays local, and nothing retries; the next
				// toggle sends all three flags again.
				return;
			}

			/** 判断用户是否登录成功 */
			if (!TalmeliaApplication.getSharedApplication().isLogin()) {
				return;
			}

			String serverurl = getResources().getString(R.string.server_url);
			update_reminder_conf_url = String
					.format(getResources().getString(
							R.string.update_reminder_conf_url), serverurl);

			String token = getToken();
			// A null token adds nothing, so the flags follow the formatted prefix directly.
			update_reminder_conf_url = update_reminder_conf_url
					+ (token == null ? "" : token);

			int isMeasureReminder = measure_remind_sb_status ? 1 : 0;
			int isMedicineReminder = medicine_remind_sb_status ? 1 : 0;
			int isFriendReminder = family_remind_sb_status ? 1 : 0;
			// Booleans become 1 or 0; e.g. measure on, medicine off, family on appends
			// &isMeasureReminder=1&isMedicineReminder=0&isFriendReminder=1.
			update_reminder_conf_url += "&isMeasureReminder="
					+ isMeasureReminder + "&isMedicineReminder="
					+ isMedicineReminder + "&isFriendReminder="
					+ isFriendReminder;

			// The request runs off the main thread; failures are only printed and success only
			// logged, and the UI is told of neither.
			new Thread() {
				public void run() {
					try {
						JSONObject jsp = Util.getContent(update_reminder_conf_url);
						if (Util.isSuccessful(jsp)) {
							ComonLog.d(getClass().getSimpleName(), "更新提醒设置开关状态至服务器成功");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();

		}
	}

	@Override
	public void onPause() {
		super.onPause();

		/** 使用统计分析 */
		AnalyticsFactory.getAnalyser().onFragmentPause(TAG);
	}

	/**
	 * Returns the logged-in user's token, or null when there is no login user or getString throws
	 * because no token is present.
	 */
	public static String getToken() {
		JSONObject curJO = TalmeliaApplication.getSharedApplication()
				.getLoginUser();
		if (curJO == null) {
			return null;
		} else {
			try {
				return curJO.getString("token");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
