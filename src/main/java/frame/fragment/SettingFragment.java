/*
 * Settings screen hosted in HomeFragmentActivity, with a voice broadcast switch, feedback and
 * product pages, the website, a hotline call, an update check and account switching. onCreateView
 * builds the update-check URL, binds views and routes every click to the single onClick switch.
 * onResume reloads the switch state from SharedPreferencesUtil and refreshes the account label.
 * The update check runs on a worker thread and posts a Message to mHandler, which dismisses the
 * progress dialog and passes the JSON to startUpdate or shows a failure toast.
 */
package frame.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.TalmeliaApplication;
import com.talmelia.activity.HomeFragmentActivity;
import com.talmelia.activity.ProductMsgActivity;
import com.talmelia.activity.ReqFeedBackActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.auth.LoginActivity;
import com.talmelia.auth.LoginUser;
import com.talmelia.channel.Channel;
import com.talmelia.services.UpdateService;
import com.talmelia.util.SharedPreferencesUtil;
import com.talmelia.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for every row and button it binds, so all click handling
 * funnels through onClick.
 */
public class SettingFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = SettingFragment.class.getSimpleName();

	// 定义View
	private ImageView k_top_left_btn;
	private LinearLayout req_feedback,product_msg;
	private LinearLayout k_product_check_version_1;// 产品检查更新
	private LinearLayout k_product_visit_website_1;// 产品拜访官网
	private LinearLayout k_product_relation_us_1;// 产品联系我们
	private LinearLayout k_sync_health_layout;

	private LinearLayout voice_broadcast_layout;// 语音播报
	private ImageView measure_remind_sb_1, family_remind_sb, medicine_remind_sb_2;
	private LinearLayout measure_remind_layout, family_remind_layout,
			medicine_remind_layout;
	private LinearLayout k_account_switch_layout;
	private ImageView voice_broadcast_sb;// 语音播报开关
	private ImageView k_top_right_btn;
	private TextView k_top_center_title, k_setting_account_switch_label;

	// 获取点击开关按钮传递的参数来判断开关当前的状态
	private boolean family_remind_sb_status, measure_remind_sb_status,
			medicine_remind_sb_status;

	/**
	 * Loaded from preferences on each resume, flipped and saved in onClick; setSwitchButton reads
	 * it to choose the on or off image.
	 */
	private boolean voice_broadcast_sb_status;

	/**
	 * Null whenever no dialog is showing; showProgress and closeProgressDialog keep at most one
	 * dialog open.
	 */
	protected ProgressDialog progressDlg = null;

	/**
	 * Built once in onCreateView and read later by the checkUpdate worker thread.
	 */
	private String check_update_url = null;

	/**
	 * 当前登录用户
	 */
	private LoginUser nowUser = null;

	/**
	 * Replaced by the installed versionCode in onCreateView; startUpdate compares it against the
	 * server's versionCode.
	 */
	private int localVersion = 1;

	/**
	 * Shared by the feedback and product-message clicks; each click sets its own target class and
	 * the RemindStatus extra before starting it.
	 */
	private Intent intent = new Intent();
	private Class<?> cla = null;

	View mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.k_setting, null);
		
		localVersion = getAppVersionCode();//获取本地的版本号
		
		// Base URL comes from a string resource; channel details are appended to it below.
		check_update_url = Util.getServiceUrl(getActivity(),
				R.string.check_update_url_v2);
		
		Channel channel = TalmeliaApplication.getSharedApplication()
				.getChannel();
		// The channel code is concatenated with no separator, straight onto the end of the
		// resource string.
		if (channel != null)
			check_update_url += channel.code;
		
		// productId is tested as bit flags: with productId 6, 6&2 is 2 and 6&4 is 4, so both
		// "&otherVersion=1" and then "&otherVersion=0" are appended; with productId 1 neither is.
		if (channel != null && (channel.productId & 2) != 0)
			check_update_url += "&otherVersion=1";
		
		if (channel != null && (channel.productId & 4) != 0)
			check_update_url += "&otherVersion=0";

		// Views must be bound before setListener, which dereferences every field it registers.
		findViewById(view);
		setListener();
		return view;
	}

	/**
	 * Builds the account row text: logged in gives the switch-user text plus a name in parentheses
	 * when one is found (user_name "abc" gives "...(abc)"), otherwise the login/register text.
	 */
	public void setLoginText() {
		if (checkHasLogin()) {// 说明已经登录了
			String temp = getResources().getString(
					R.string.k_setting_switch_user);
			// isLogin can be true while login info is null; the label then shows the switch-user
			// text with no name.
			if (TalmeliaApplication.getSharedApplication().getLoginInfo() != null) {
				LoginUser user = TalmeliaApplication.getSharedApplication()
						.getLoginInfo();
				if (user.user_name != null && !user.user_name.isEmpty()) {
					temp += "(" + user.user_name + ")";
				} else if (user.userType != null && !user.userType.isEmpty()
						&& user.userType.equals("40")) {
					try {
						JSONObject json_user = CommonActivity
								.getCacheJSON("login_user.json");
						JSONObject regInfo = null;
						if (json_user != null) {
							// getJSONObject throws when regInfo is absent; the catch below leaves
							// the label without a name.
							regInfo = json_user.getJSONObject("regInfo");
						}
						if (regInfo != null) {
							// optString yields "" for a missing key, which the empty check below
							// skips.
							String name = regInfo.optString("real_name");
							if (name != null && !name.isEmpty()) {
								temp += "(" + name + ")";
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			k_setting_account_switch_label.setText(temp);
		} else {
			k_setting_account_switch_label.setText(getResources().getString(
					R.string.k_left_menu_login_register));
		}
	}

	/** 返回当前程序版本号 */
	private int getAppVersionCode() {
		// 获取packagemanager的实例
		PackageManager packageManager = getActivity().getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = null;
		try {
			// Flags 0 fetch basic package info, which includes versionCode.
			packInfo = packageManager.getPackageInfo(getActivity()
					.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.versionCode;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onFragmentPause in onPause.
		AnalyticsFactory.getAnalyser().onFragmentResume(TAG);

		// Re-read every resume so a value saved elsewhere is shown here.
		getSwitchButtonStatus();

		((HomeFragmentActivity) getActivity()).musicLayout
				.setVisibility(View.GONE);
		((HomeFragmentActivity) getActivity()).musicLayout
				.setBackgroundColor(Color.WHITE);
		((HomeFragmentActivity) getActivity()).songlistLayout
				.setVisibility(View.GONE);

		// Refreshed on each resume because LoginActivity may have changed the logged-in user.
		setLoginText();
	}
	
	/**
	 * 获取开关按钮的状态
	 */
	private void getSwitchButtonStatus() {
		// 获取开关的状态
		voice_broadcast_sb_status = SharedPreferencesUtil
				.getVoiceBroadcast(getActivity());
		setSwitchButton();
	}

	/**
	 * 设置开关按钮的显示状态
	 */
	private void setSwitchButton() {
		// 声音播报开关初始状态
		if (voice_broadcast_sb_status) {
			voice_broadcast_sb
					.setImageResource(R.drawable.kk_remind_sb_on);
		} else {
			voice_broadcast_sb
					.setImageResource(R.drawable.kk_remind_sb_off);
		}
	}

	/**
	 * Every registered view goes to onClick; a view id without a case there falls to default and
	 * does nothing.
	 */
	private void setListener() {
		k_top_left_btn.setOnClickListener(this);
		voice_broadcast_layout.setOnClickListener(this);
		voice_broadcast_sb.setOnClickListener(this);
		req_feedback.setOnClickListener(this);
		product_msg.setOnClickListener(this);
		k_product_check_version_1.setOnClickListener(this);
		k_product_visit_website_1.setOnClickListener(this);
		k_product_relation_us_1.setOnClickListener(this);
		k_account_switch_layout.setOnClickListener(this);
		k_sync_health_layout.setOnClickListener(this);
	}

	private void findViewById(View view) {
		k_top_left_btn = (ImageView) view.findViewById(R.id.k_top_left_btn);
		k_top_right_btn = (ImageView) view.findViewById(R.id.k_top_right_btn);
		k_top_right_btn
				.setImageResource(R.drawable.k_btn_comon_chart_top_right_selector);
		// INVISIBLE keeps the button's space in the top bar, unlike GONE.
		k_top_right_btn.setVisibility(View.INVISIBLE);
		k_top_center_title = (TextView) view
				.findViewById(R.id.k_top_center_title);
		k_top_center_title.setText(getResources().getString(
				R.string.k_left_menu_remind_setting));

		voice_broadcast_layout = (LinearLayout) view
				.findViewById(R.id.voice_broadcast_layout);
		voice_broadcast_sb = (ImageView) view
				.findViewById(R.id.voice_broadcast_sb);
		req_feedback = (LinearLayout) view.findViewById(R.id.req_feedback);
		product_msg = (LinearLayout) view.findViewById(R.id.product_msg);
		k_product_check_version_1 = (LinearLayout) view
				.findViewById(R.id.k_product_check_version_1);
		k_product_visit_website_1 = (LinearLayout) view
				.findViewById(R.id.k_product_visit_website_1);
		k_product_relation_us_1 = (LinearLayout) view
				.findViewById(R.id.k_product_relation_us_1);

		k_account_switch_layout = (LinearLayout) view
				.findViewById(R.id.k_account_switch_layout);
		k_setting_account_switch_label = (TextView) view
				.findViewById(R.id.k_setting_account_switch_label);

		k_sync_health_layout = (LinearLayout) view
				.findViewById(R.id.k_sync_health_layout);
	}
	
	// 显示Activity
	private void showActivity(Class<?> cls) {
		// Fresh Intent per call, so extras never carry over; the channel extra is added only when
		// a channel exists.
		Intent intent = new Intent(getActivity(), cls);
		Channel channel = TalmeliaApplication.getSharedApplication()
				.getChannel();

		if (channel != null)
			intent.putExtra("channel", channel.code);
		intent.putExtra("from_page","setting_page");
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id.
		switch (v.getId()) {
		case R.id.k_top_left_btn: {
			((HomeFragmentActivity) getActivity()).showLeft();
		}
			break;
		case R.id.req_feedback: {
			cla = ReqFeedBackActivity.class;
			intent.setClass(getActivity(), cla);

			intent.putExtra("RemindStatus", "1");
			startActivity(intent);
		}
			break;
		case R.id.product_msg: {
			cla = ProductMsgActivity.class;
			intent.setClass(getActivity(), cla);

			intent.putExtra("RemindStatus", "1");
			startActivity(intent);
		}
			break;
		case R.id.k_product_check_version_1: {
			// With no network the break leaves the switch early, so no thread or progress dialog
			// is started.
			boolean hasNetwork = getNetworkIsAvailable();
			if (!hasNetwork) {
				Toast.makeText(getActivity(), R.string.neterror,
						Toast.LENGTH_SHORT).show();
				break;
			} else {
				// The worker's result is handled on the main thread only after this click handler
				// returns, so the progress dialog shown next already exists when mHandler closes
				// it.
				checkUpdate();// 检查更新
				showProgress(getResources().getString(
						R.string.checking_version_msg));

				AnalyticsFactory.getAnalyser().onEvent(
						getActivity(),
						KangAnalyticsEventFactory
								.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.CheckUpdate));
			}
		}
			break;
		case R.id.k_product_visit_website_1: {
			Uri uri = Uri.parse("http://www.vendor-site.example");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);

			AnalyticsFactory.getAnalyser().onEvent(
					getActivity(),
					KangAnalyticsEventFactory
							.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.EnterOfficalSite));
		}
			break;
		case R.id.k_product_relation_us_1: {
			// Dialogs use the parent activity when this activity is embedded in one, otherwise the
			// activity itself.
			android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(
					getActivity().getParent() == null ? getActivity()
							: getActivity().getParent()).setTitle("服务热线")
					.setIcon(android.R.drawable.sym_action_call)
					.setMessage("4000-000-000")
					.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							callTelephone();
							dialog.dismiss();
						}
					})
					.setNegativeButton("取消拨打",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).create();
			dialog.show();
		}
			break;

		case R.id.voice_broadcast_sb: {
			// Only switching on logs the VoiceReport event; both directions save the new value and
			// then redraw the image.
			if (voice_broadcast_sb_status) {
				voice_broadcast_sb_status = false;
			} else {
				voice_broadcast_sb_status = true;

				AnalyticsFactory.getAnalyser().onEvent(
						getActivity(),
						KangAnalyticsEventFactory
								.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.VoiceReport));
			}
			SharedPreferencesUtil.saveVoiceBroadcast(getActivity(),
					voice_broadcast_sb_status);
			setSwitchButton();
		}
			break;
		case R.id.k_account_switch_layout: {// 切换账号 退出账号
			// Clears cached family data, stores -1 as the member count and resets UserPosition to
			// 0 before opening LoginActivity.
			TalmeliaApplication.getSharedApplication().clearAllFamilyUserList();
			SharedPreferencesUtil.setFamilMebCount(getActivity(), -1);
			k_setting_account_switch_label.setText(getResources().getString(
					R.string.k_left_menu_login_register));
			TalmeliaApplication.UserPosition = 0;
			showActivity(LoginActivity.class);
			break;
		}
		default:
			break;
		}
	}

	protected void callTelephone() {
		// ACTION_CALL dials the number directly rather than opening the dialer.
		Intent phoneIntent = new Intent(
				"android.intent.action.CALL",
				Uri.parse("tel:4000000000"));

		// The dialog button can fire after the fragment is detached, and startActivity on a
		// detached fragment throws IllegalStateException.
		if (this.isAdded()) {
			startActivity(phoneIntent);
		}
	}

	private void showProgress(String msg) {
		// 在显示新的Dialog前,先关闭旧的
		closeProgressDialog();

		progressDlg = new ProgressDialog(getActivity().getParent() == null ? getActivity() : getActivity()
				.getParent());

		progressDlg.setMessage(msg);
		progressDlg.setIndeterminate(true);
		// Not cancelable, so only closeProgressDialog, reached through mHandler, removes it.
		progressDlg.setCancelable(false);
		progressDlg.show();
	}

	private void checkUpdate() {
		// Network I/O runs off the main thread; a thrown exception leaves resultInfo null and
		// Util.isSuccessful decides the message code.
		new Thread() {
			@Override
			public void run() {
				JSONObject resultInfo = null;
				try {
					resultInfo = Util.getContent(check_update_url);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Taken from the shared Message pool rather than allocated.
				Message mMsg = Message.obtain();
				mMsg.obj = resultInfo;
				if (Util.isSuccessful(resultInfo)) {
					// 2100 marks a successful check and 2101 a failed one; mHandler branches on
					// these codes.
					mMsg.what = 2100;
				} else {
					mMsg.what = 2101;
				}

				mHandler.sendMessage(mMsg);
			}
		}.start();
	}

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the fragment, where UI calls are made.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The result may arrive after the fragment is detached; the dialog is still closed but
			// the result is dropped.
			if (!isAdded() || getActivity() == null) {
				closeProgressDialog();
				return;
			}
			if (msg.what == 2100) {// 检测更新结果
				closeProgressDialog();

				JSONObject updateInfo = (JSONObject) msg.obj;
				startUpdate(updateInfo);
			} else if (msg.what == 2101) {// 检测更新失败
				closeProgressDialog();

				JSONObject obj = (JSONObject) msg.obj;

				Toast.makeText(getActivity(), R.string.update_software_msg,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Safe to call repeatedly; nulling the field marks that no dialog is open.
	 */
	public void closeProgressDialog() {
		if (progressDlg != null) {
			progressDlg.dismiss();
			progressDlg = null;
		}
	}

	/**
	 * 用新的Fragment替换掉中间的主界面
	 * 
	 * @param fragment
	 */
	private void showContentFragment(Fragment fragment) {
		// Swaps the host's center_frame content for the given fragment in a single committed
		// transaction.
		FragmentTransaction ftEight = getActivity()
				.getSupportFragmentManager().beginTransaction();
		ftEight.replace(R.id.center_frame, fragment);
		ftEight.commit();
	}

	protected void startUpdate(JSONObject updateInfo) {
		final String downloadUrl = Util.getStringValueInJSON(updateInfo,
				"address");
		int serverVersion = Util.getIntValueInJSON(updateInfo, "versionCode");

		// Local 5 against server 6 shows the upgrade dialog; equal or higher versions show the
		// up-to-date toast.
		if (localVersion < serverVersion) {
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity()
					.getParent() == null ? getActivity() : getActivity()
					.getParent());
			alert.setTitle("软件升级").setMessage("发现新版本,建议立即更新使用.")
					.setPositiveButton("更新", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent updateIntent = new Intent(getActivity(),
									UpdateService.class);

							// titleId is passed as a resource id, not as text.
							updateIntent.putExtra("titleId", R.string.app_name);
							updateIntent.putExtra("downloadUrl", downloadUrl);

							// UpdateService receives the download address read from the response's
							// "address" field.
							getActivity().startService(updateIntent);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			alert.create().show();
		} else {
			Toast.makeText(getActivity(), "目前已是最新版本", Toast.LENGTH_SHORT).show();
		}
	}

	private boolean getNetworkIsAvailable() {
		return Util.getNetworkIsAvailable(getActivity());
	}

	private boolean checkHasLogin() {
		return TalmeliaApplication.getSharedApplication().isLogin();
	}
	
	@Override
	public void onPause() {
		super.onPause();

		// Paired with onFragmentResume in onResume.
		AnalyticsFactory.getAnalyser().onFragmentPause(TAG);
	}
}
