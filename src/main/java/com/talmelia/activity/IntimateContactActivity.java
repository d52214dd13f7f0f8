/*
 * Lets the user view, add or change one guardian (name and phone), with each save guarded by an
 * SMS verification code. On each resume the cached login user JSON fills the fields and sets
 * btn_status to 0 (no guardian) or 1 (guardian shown). In state 1 the main button only unlocks the
 * fields and moves to state 2. In states 0 and 2 it validates the input and posts it. The code
 * request and the save run on plain background threads and report back to mHandler with numeric
 * message codes, and mHandler updates the views and the cached login JSON. A handler message that
 * re-queues itself drives the countdown on the code button.
 */
package com.talmelia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.TalmeliaApplication;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.auth.AuthValidCheckHelper;
import com.talmelia.util.ComonLog;
import com.talmelia.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IntimateContactActivity extends CommonActivity implements
		View.OnClickListener {

	/**
	 * Message code for a countdown tick; mHandler's switch matches the literal 20142014, so the
	 * two must change together.
	 */
	public static int TIMER_MESSAGE_STATUS = 20142014;
	/**
	 * Delay between countdown ticks, in milliseconds.
	 */
	public static int TIME_INTERVAL = 1000;// 1s

	/**
	 * Time in ms of the last code request, or -1 before any; AuthValidCheckHelper compares it with
	 * now to decide whether the resend period is over.
	 */
	private long previousGetCode = -1;

	private TextView kk_test_code;
	private ImageView k_top_left_btn, k_top_right_btn;
	private TextView k_top_center_title;
	private EditText kk_contact_name;
	private EditText kk_contact_phone;
	private EditText kk_contact_code;
	private Button kk_contact_button;
	private Button kk_contact_code_btn;

	/**
	 * Button mode: 0 means no guardian saved yet, 1 shows the existing guardian, and 2 edits the
	 * existing guardian; only mode 2 adds the id to the save request.
	 */
	private int btn_status;
	/**
	 * Server id of the existing guardian, read from the guardian JSON; it stays 0 when there is
	 * none.
	 */
	private int contact_id = 0;
	/**
	 * Login user JSON from the application; a successful save writes the new guardian back into
	 * this same object.
	 */
	private JSONObject loginInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_intimate_contact);
		findViewById();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Removing pending ticks here keeps the handler from re-queuing the countdown while the
		// screen is not visible.
		stopTimer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsFactory.getAnalyser().onActivityResume(this);
		getUserInfo();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}

	private void getUserInfo() {
		loginInfo = TalmeliaApplication.getSharedApplication()
				.getLoginUser();
		// When not logged in, btn_status keeps its default of 0, so the main button acts as "add".
		if (TalmeliaApplication.getSharedApplication().isLogin()) {
			setUIData(loginInfo);
		} else {
			kk_contact_button.setText("添加亲密联系人");
		}
	}

	private void setUIData(JSONObject json) {
		// A null JSON leaves the fields and btn_status unchanged.
		if (json != null) {
			JSONObject guardianJSONObject = Util.getJSONObjectInJSON(json,
					"guardian");
			if (guardianJSONObject == null) {
				Util.ToastShow(this, "未设置亲密联系人！");
				btn_status = 0;
				kk_contact_button.setText("添加亲密联系人");
			} else {
				String sContactName = Util.getStringValueInJSON(
						guardianJSONObject,
						"guardianName");
				String sContactPhone = Util.getStringValueInJSON(
						guardianJSONObject,
						"guardianAccount");
				// The id is only sent later, once btn_status becomes 2.
				contact_id = Util.getIntValueInJSON(guardianJSONObject, "id");
				kk_contact_name.setText(sContactName);
				kk_contact_phone.setText(sContactPhone);
				kk_contact_button.setText("变更亲密联系人");
				btn_status = 1;
			}
		}
	}

	private void findViewById() {

		k_top_left_btn = (ImageView) findViewById(R.id.k_top_left_btn);
		k_top_left_btn.setOnClickListener(this);
		k_top_right_btn = (ImageView) findViewById(R.id.k_top_right_btn);
		k_top_center_title = (TextView) findViewById(R.id.k_top_center_title);
		
		kk_contact_name = (EditText) findViewById(R.id.kk_contact_name);
		kk_contact_phone = (EditText) findViewById(R.id.kk_contact_phone);
		kk_contact_code = (EditText) findViewById(R.id.kk_contact_code);
		kk_contact_button = (Button) findViewById(R.id.kk_contact_button);
		kk_contact_button.setOnClickListener(this);
		kk_contact_code_btn = (Button) findViewById(R.id.kk_contact_code_btn);
		kk_contact_code_btn.setOnClickListener(this);
		kk_test_code = (TextView) findViewById(R.id.kk_test_code);

		k_top_left_btn.setVisibility(View.VISIBLE);
		k_top_left_btn.setImageResource(R.drawable.k_img_common_return);
		k_top_right_btn.setVisibility(View.INVISIBLE);
		k_top_center_title.setText("亲密联系人");
		kk_contact_name.setEnabled(true);
		kk_contact_phone.setEnabled(true);
	}

	/**
	 * Collects the form fields to post; "" + getText() turns the editable text into a String. For
	 * example, in state 2 with contact_id 7 the map also gets "id" -> "7", while state 0 sends no
	 * id.
	 */
	private HashMap<String, String> getMessageInfo() {
		HashMap<String, String> info = new HashMap<String, String>();
		if (btn_status == 2) {
			info.put("id", "" + contact_id);
		}
		info.put("guardianName", "" + kk_contact_name.getText());
		info.put("guardianAccount", "" + kk_contact_phone.getText());
		info.put("validateCode", "" + kk_contact_code.getText());
		return info;
	}

	private boolean buildData() {
		String contact_name = "" + kk_contact_name.getText();
		String contact_phone = "" + kk_contact_phone.getText();
		String contact_code = "" + kk_contact_code.getText();
		// The checks run left to right and || stops at the first one that returns true, so only
		// the first problem is handled and the method returns false.
		if (AuthValidCheckHelper.checkEmpty(contact_name,
				R.string.k_family_remind_name_null, this)
				|| AuthValidCheckHelper.checkMobileEmpty(contact_phone,
						IntimateContactActivity.this)
				|| AuthValidCheckHelper.checkMobileNotValid(contact_phone,
						IntimateContactActivity.this)
				|| AuthValidCheckHelper.checkVerificationEmpty(contact_code,
						IntimateContactActivity.this)) {
			return false;
		}
		return true;
	}

	private void saveContact() {
		// When offline, nothing is sent and nothing is shown here; checkNetWork is the variant
		// that shows a toast.
		if (getNetworkIsAvailable()) {
			new Thread() {
				public void run() {
					HashMap<String, String> info = getMessageInfo();
					JSONObject resultInfo = null;
					// Any exception leaves resultInfo null, and isSuccessful then sends it down
					// the failure branch.
					try {
						resultInfo = Util.saveGuardian(saveGuardianUrl(), info);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Message mMsg = Message.obtain();
					mMsg.obj = resultInfo;
					// mHandler matches 2102 as save success and 2103 as save failure.
					if (isSuccessful(resultInfo)) {
						ComonLog.d("ZDY", "SEND_OK");
						mMsg.what = 2102;
					} else {
						mMsg.what = 2103;
						ComonLog.d("ZDY", "SEND_FAILED");
					}
					mHandler.sendMessage(mMsg);
				}
			}.start();
		}
	}

	private void sendVerifyCode(final String mobile) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The mobile number replaces the {mobile} placeholder in the URL built by
				// obtainSMSUrl.
				String dataUrl = obtainSMSUrl().replace("{mobile}", mobile);
				ComonLog.d("ZDY", dataUrl);
				JSONObject resultInfo = null;
				try {
					resultInfo = Util.getContent(dataUrl);
					String verifycode = Util.getStringValueInJSON(resultInfo,
							"verifycode");
					kk_test_code.setText("测试验证码：" + verifycode);
					ComonLog.d("ZDY", verifycode);
				} catch (Exception e) {

					e.printStackTrace();
				}
				Message mMsg = Message.obtain();
				mMsg.obj = resultInfo;
				// mHandler matches 1000001 as a sent code and 1000000 as a failed request.
				if (isSuccessful(resultInfo)) {
					mMsg.what = 1000001;
					ComonLog.d("ZDY", "SendVerifyCode_OK");
				} else {
					mMsg.what = 1000000;
					ComonLog.d("ZDY", "SendVerifyCode_FAILED");
				}
				mHandler.sendMessage(mMsg);
			}
		}).start();
	}

	/**
	 * Runs on the thread that created the activity; the background results reach the views through
	 * it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Success only logs the "sent" text; the countdown was already started in onClick.
			case 1000001:
				String str_sendedcode = getResources().getString(
						R.string.k_auth_act_register_btn_verify_sended);
				ComonLog.d("ZDY", str_sendedcode);
				break;
			case 1000000:
				closeProgressDialog();
				JSONObject errorInfo = (JSONObject) msg.obj;
				handleError(errorInfo,
						R.string.k_auth_act_register_tip_verifycode_fail_get_msg);
				break;
			// Each tick asks the helper whether the resend period since previousGetCode has
			// passed. If it has, the button is reset; otherwise startTimer queues the next tick
			// and refreshes the label.
			case 20142014:
				if (AuthValidCheckHelper.verificationSendPeriodCheck(IntimateContactActivity.this.previousGetCode, IntimateContactActivity.this)) {
					IntimateContactActivity.this.stopTimer();
				} else {
					IntimateContactActivity.this.startTimer();
				}
				break;
			case 2102:
				closeProgressDialog();
				Toast.makeText(IntimateContactActivity.this,
						R.string.save_guardian_successful_msg,
						Toast.LENGTH_SHORT).show();
				JSONObject guardianJSONObject = Util
						.getJSONObjectInJSON(loginInfo,
								"guardian");
				try {
					// When the user had no guardian, a new object is attached to loginInfo so that
					// later reads of the login user find it.
					if (loginInfo != null && guardianJSONObject == null) {
						JSONObject newGuardian = new JSONObject();
						loginInfo.put("guardian",
								newGuardian);
						guardianJSONObject = newGuardian;
					}
					guardianJSONObject.put(
							"guardianAccount",
							kk_contact_phone.getText().toString());
					guardianJSONObject.put(
							"guardianName",
							kk_contact_name.getText().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// These view changes run just before finish closes the screen.
				kk_contact_name.setEnabled(false);
				kk_contact_phone.setEnabled(false);
				kk_contact_button.setText("变更亲密联系人");
				finish();
				break;
			case 2103:
				JSONObject errinfo = (JSONObject) msg.obj;
				try {
					// errorCode 9 shows the requestStatus text as a toast, and other positive
					// codes show nothing. A zero or negative code throws with requestStatus, and
					// the catch only prints it. closeProgressDialog runs after the try in every
					// case.
					int code = errinfo
							.getInt("errorCode");
					if (code > 0) {
						if (code == 9) {
							String error = errinfo
									.getString("requestStatus");
							Toast.makeText(IntimateContactActivity.this, error,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						throw new Exception(
								errinfo.getString("requestStatus"));
					}
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				closeProgressDialog();
				break;
			default:
				break;
			}
		}
	};

	Map<String, Object> mapdata = null;

	/**
	 * String.format puts the server base into the resource template, and the token is appended, or
	 * nothing when the token is null.
	 */
	public String obtainSMSUrl() {
		String token = getToken();
		String server = this.getResources().getString(R.string.server_url);
		String temp = String.format(this.getResources().getString(
				R.string.sms_verifycode_url_v2), server);
		return temp + (token == null ? "" : token);
	}

	/**
	 * Same pattern as obtainSMSUrl, using the guardian lookup template.
	 */
	public String obtainGuardianUrl() {
		String token = getToken();
		String server = this.getResources().getString(R.string.server_url);
		String temp = String.format(this.getResources().getString(
				R.string.obtain_guardian_url_v2), server);
		return temp + (token == null ? "" : token);
	}

	public String saveGuardianUrl() {
		String token = getToken();
		String server = this.getResources().getString(R.string.server_url);
		String temp = String.format(getResources().getString(
				R.string.save_guardian_url_v2), server);
		return temp + (token == null ? "" : token);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A code is requested only with network, a valid mobile and an expired resend period.
		// previousGetCode is set before sending so that the countdown measures from this click.
		case R.id.kk_contact_code_btn:
			String mobile = kk_contact_phone.getText().toString().trim();
			if (checkNetWork()) {
				if (!(AuthValidCheckHelper.checkMobileEmpty(mobile, this) || AuthValidCheckHelper
						.checkMobileNotValid(mobile, this))) {
					boolean timeout = AuthValidCheckHelper.verificationSendPeriodCheckWithTips(
							this.previousGetCode, IntimateContactActivity.this);
					if(timeout) {
						IntimateContactActivity.this.previousGetCode = System.currentTimeMillis();
						sendVerifyCode(mobile);
						startTimer();
					}
				}
			}
			break;
		case R.id.kk_contact_button:
			// State 0 unlocks the fields and, if the input passes, saves in the same click.
			if (btn_status == 0) {
				analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.NotificationRelativesAdd);
				kk_contact_name.setEnabled(true);
				kk_contact_phone.setEnabled(true);
				kk_contact_code.setEnabled(true);
				kk_contact_button.setText("保存亲密联系人");
				if (buildData()) {
					saveContact();
				}
			} else if (btn_status == 1) {
				kk_contact_name.setEnabled(true);
				kk_contact_phone.setEnabled(true);
				kk_contact_code.setEnabled(true);
				btn_status = 2;
				kk_contact_button.setText("保存亲密联系人");
			} else if (btn_status == 2) {
				if (buildData()) {
					saveContact();
				}
			}

			break;
		case R.id.k_top_left_btn:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Queues one tick after TIME_INTERVAL, labels the button with the remaining-time text from the
	 * helper and blocks clicks; each handled tick calls this again until the period ends.
	 */
	private void startTimer() {
		Message message = mHandler
				.obtainMessage(IntimateContactActivity.TIMER_MESSAGE_STATUS);
		mHandler.sendMessageDelayed(message, IntimateContactActivity.TIME_INTERVAL);
		IntimateContactActivity.this.kk_contact_code_btn.setText(
				AuthValidCheckHelper.verificationSendPeriodCheckWithMsg(
						this.previousGetCode, IntimateContactActivity.this));
		IntimateContactActivity.this.kk_contact_code_btn.setClickable(false);
	}

	/**
	 * Cancels queued ticks and restores the "obtain" label and clickability.
	 */
	private void stopTimer() {
		mHandler.removeMessages(IntimateContactActivity.TIMER_MESSAGE_STATUS);
		IntimateContactActivity.this.kk_contact_code_btn.setText(getResources()
				.getString(R.string.k_auth_act_register_btn_verify_obtain));
		IntimateContactActivity.this.kk_contact_code_btn.setClickable(true);
	}

	/**
	 * Same as getNetworkIsAvailable, but shows a long network-error toast when offline.
	 */
	private boolean checkNetWork() {
		boolean available = getNetworkIsAvailable();
		if (!available)
			Toast.makeText(this, R.string.neterror, Toast.LENGTH_LONG).show();
		return available;
	}
}
