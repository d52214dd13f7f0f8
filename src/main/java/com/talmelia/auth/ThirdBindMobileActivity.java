/*
 * Lets a user attach a mobile number to their account in two stages: a number-entry panel, then a
 * verification-code panel. Clicks start background threads that call the server through Util and
 * post the outcome to mHandler as numbered messages; the handler updates the views, writes the
 * bound number into the logged-in user's cached regInfo and leaves through jump(). A resend
 * countdown runs by the handler re-posting message 9001 every second, measured from
 * previousGetCode. That send time is also saved to shared preferences so a new instance can pick
 * up the same countdown.
 */
package com.talmelia.auth;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.TalmeliaApplication;
import com.talmelia.LaunchTipActivity;
import com.talmelia.util.SharedPreferencesUtil;
import com.talmelia.util.Util;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdBindMobileActivity extends CommonActivity implements View.OnClickListener {
	/**
	 * Read from the "isFirst" intent extra; jump() uses it to decide whether to clear the launch
	 * state and show LaunchTipActivity before finishing.
	 */
	private boolean isFirstOpen;
	private ImageView back,right;
	private EditText mobile,valueText;
	private TextView title, bind,valueTime;
	private Button skip;
	private Button getValueNum;
	private LinearLayout input_mobile,input_valued;
	/**
	 * Time in milliseconds the last code was sent, or -1 once stopTimer has ended the countdown;
	 * AuthValidCheckHelper measures the resend period from it.
	 */
	private long previousGetCode = -1;
	/**
	 * Delay between countdown ticks: one second.
	 */
	private long TIME_INTERVAL = 1000;
	/**
	 * Worker threads post their results here so that view changes run on the thread that created
	 * the handler.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 5023) {
				// 绑定手机号成功
				closeProgressDialog();
				// On success, obj carries the phone number posted by the bind thread, not the
				// server reply.
				String request = (String) msg.obj;
				Toast.makeText(context, "绑定手机号成功！", Toast.LENGTH_SHORT).show();
				HashMap<String, String> upadateInfo1 = new HashMap<String, String>();
				// Both keys get the same number, so the cached user shows it as the bound mobile.
				upadateInfo1.put("mobile", request);
				upadateInfo1.put("bindedMobile", request);
				updateUserInfo(upadateInfo1, false);
				jump();
			} else if (msg.what == 5024) {
				// 绑定手机号失败
				JSONObject request = (JSONObject) msg.obj;
				closeProgressDialog();
				try {
					// Shows the server's requestStatus text, and falls back to a generic message
					// when the reply has no such key.
					Toast.makeText(context, request.getString("requestStatus"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					Toast.makeText(context, "绑定手机号失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

			} else if (msg.what == 5025) {
				// 验证码发送成功
				closeProgressDialog();
				input_mobile.setVisibility(View.GONE);
				input_valued.setVisibility(View.VISIBLE);
				back.setVisibility(View.VISIBLE);
				title.setText("验证手机号");
				title.setVisibility(View.VISIBLE);
				String str_sendedcode = getResources().getString(R.string.k_auth_act_register_btn_verify_sended);
				Toast.makeText(context, str_sendedcode, Toast.LENGTH_SHORT).show();
				// 启动倒计时
				{
					// The send time must be set before startTimer, because both the
					// remaining-seconds text and each tick's check measure from it.
					previousGetCode = System.currentTimeMillis();

					SharedPreferencesUtil.saveVerifycodeTime(ThirdBindMobileActivity.this, previousGetCode);
					startTimer();
				}
			} else if (msg.what == 5026) {
				// 验证码发送失败
				closeProgressDialog();
				JSONObject errorInfo = (JSONObject) msg.obj;
				String str_sendedcode = getResources().getString(R.string.k_auth_act_register_tip_verifycode_fail_get_msg);

				try {
					Toast.makeText(context, errorInfo.getString("requestStatus"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					Toast.makeText(context, str_sendedcode, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			} else if (msg.what == 9001) {
				// 倒计时
				if (!AuthValidCheckHelper.verificationSendPeriodCheck(previousGetCode, ThirdBindMobileActivity.this)) {
					startTimer();
				} else {
					stopTimer();
				}
			}
		}
	};

	/**
	 * Copies each map entry into the regInfo object of the login user's JSON, overwriting equal
	 * keys; a null map or no logged-in user changes nothing, and a missing regInfo is printed and
	 * ignored.
	 */
	private void updateUserInfo(HashMap<String, String> registerInfo, boolean delete) {
		if (registerInfo != null) {
			JSONObject curUserInfo = TalmeliaApplication.getSharedApplication().getLoginUser();
			System.out.println("curUserInfo:" + curUserInfo);
			if (curUserInfo != null) {
				try {
					JSONObject regInfo = curUserInfo.getJSONObject("regInfo");
					Set<String> keys = registerInfo.keySet();
					for (String key : keys) {
						regInfo.put(key, registerInfo.get(key));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_auth_third_bind_mobile);
		isFirstOpen = getIntent().getBooleanExtra("isFirst", false);
		initView();
	}

	private void initView() {
		// Restoring the saved send time first lets a countdown begun by an earlier instance still
		// hold back an immediate resend in getValue.
		previousGetCode = SharedPreferencesUtil.getVerifycodeTime(this);
		title = (TextView) findViewById(R.id.k_header_tv_title);
		back = (ImageView) findViewById(R.id.k_header_iv_return);
		right = (ImageView) findViewById(R.id.k_header_iv_confirm);
		mobile = (EditText) findViewById(R.id.k_auth_et_mobile);
		bind = (TextView) findViewById(R.id.k_auth_act_third_bind);
		skip = (Button) findViewById(R.id.skip_mobile);
		title.setText("绑定手机");
		
		// 60 pixels wide; -2 is LayoutParams.WRAP_CONTENT for the height.
		right.setLayoutParams(new LinearLayout.LayoutParams(60, -2));
		title.setVisibility(View.VISIBLE);
		// 验证码
		getValueNum = (Button) findViewById(R.id.get_yanzhengma);
		valueTime = (TextView) findViewById(R.id.k_auth_act_find_timer_tips);
		valueText = (EditText) findViewById(R.id.yanzhengma);
		input_mobile = (LinearLayout) findViewById(R.id.input_mobile);
		input_valued = (LinearLayout) findViewById(R.id.input_valued);
		// Prefills the field only when Util returns a non-empty device number.
		if (getPhoneNum() != null && !getPhoneNum().isEmpty()) {
			mobile.setText(getPhoneNum());
		}
		// Starts on the number panel: back is hidden, and the resend label stays unclickable until
		// stopTimer enables it.
		back.setVisibility(View.GONE);
		right.setVisibility(View.INVISIBLE);
		back.setOnClickListener(this);
		bind.setOnClickListener(this);
		skip.setOnClickListener(this);
		getValueNum.setOnClickListener(this);
		valueTime.setOnClickListener(this);
		valueTime.setClickable(false);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// The button passes 1 and the resend label passes 2; in getValue the only difference is
		// that 1 removes a pending tick before restarting the countdown.
		case R.id.get_yanzhengma:
			getValue(1);
			break;
		case R.id.k_auth_act_find_timer_tips:
			getValue(2);
			break;
		case R.id.skip_mobile:
			jump();
			break;
		case R.id.k_auth_act_third_bind:
			final String telePhoneNumber = mobile.getText().toString();
			final String valueNum = valueText.getText().toString();
			// The number is validated before the code, and an empty code is rejected locally
			// without any request.
			if (telePhoneNumber != null && Util.isTelePhoneNumber(telePhoneNumber)) {
				if (valueNum == null || valueNum.isEmpty()) {
					Toast.makeText(context, "验证码不能为空，请重新输入", Toast.LENGTH_SHORT).show();
					return;
				}
				// 发送绑定手机数据到服务器
				showProgress(getResources().getString(R.string.saving_msg));
				new Thread() {
					@Override
					public void run() {

						String url = Util.getServerUrl(context) + "/" + context.getResources().getString(R.string.third_bind_mobile);
						if (getToken() != null) {
							// The token is appended directly after the bind path, followed by the
							// mobile and validateCode parameters.
							url += getToken() + "&mobile=" + telePhoneNumber + "&validateCode=" + valueNum;
							System.out.println("绑定手机号:" + telePhoneNumber);
							JSONObject request = Util.uploadThirdBindMobile(url);
							Message mMsg = new Message();
							// Success posts 5023 with the number; otherwise 5024 carries the reply
							// so its requestStatus can be shown.
							if (CommonActivity.isSuccessful(request)) {

								mMsg.obj = telePhoneNumber;
								mMsg.what = 5023;

							} else {
								mMsg.obj = request;
								mMsg.what = 5024;
							}
							mHandler.sendMessage(mMsg);
						}
					}
				}.start();
			} else {
				Toast.makeText(context, "您输入的手机号格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.k_header_iv_return:
			// Back returns to the number panel: the saved send time moves 2000 ms into the past,
			// stopTimer cancels ticks and resets previousGetCode to -1, and the typed code is
			// cleared.
			previousGetCode = System.currentTimeMillis() - 2000;
			SharedPreferencesUtil.saveVerifycodeTime(ThirdBindMobileActivity.this, previousGetCode);
			stopTimer();
			input_mobile.setVisibility(View.VISIBLE);
			input_valued.setVisibility(View.GONE);
			back.setVisibility(View.GONE);
			title.setText("绑定手机");
			valueText.setText("");
			title.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing when offline. For a valid number, it sends a new code only if the helper says
	 * the period since previousGetCode has elapsed; otherwise it resumes the countdown instead.
	 */
	private void getValue(int init) {
		if (!getNetworkIsAvailable()) {
			return;
		}
		String mobileText = "" + mobile.getText().toString();
		if (mobileText != null && Util.isTelePhoneNumber(mobileText)) {
			boolean timeout = AuthValidCheckHelper.verificationSendPeriodCheckWithTotalSecondTips(previousGetCode, this);

			if (timeout) {
				showProgress(getResources().getString(R.string.getting_verifycode_msg));
				sendVerifyCode(mobileText);
			} else {
				// 启动倒计时
				if (init == 1) {
					stopTimer();
				}
				startTimer();
			}
		} else {
			Toast.makeText(context, "您输入的手机号格式不正确，请重新输入", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Always finishes; on first open it first saves the launch state as false and starts
	 * LaunchTipActivity.
	 */
	private void jump() {
		if (isFirstOpen) {
			SharedPreferencesUtil.saveLaunchState(this, false);
			Intent LIntent = new Intent(this, LaunchTipActivity.class);
			startActivity(LIntent);
		}
		finish();
	}

	/**
	 * Formats sms_verifycode_url_v2 with server_url, then appends the token (nothing if null) and
	 * "&type=4"; sendVerifyCode later fills the {mobile} placeholder.
	 */
	public String obtainSMSUrl() {
		String token = getToken();
		String server = getResources().getString(R.string.server_url);
		String temp = String.format(getResources().getString(R.string.sms_verifycode_url_v2), server);

		return temp + (token == null ? "" : token) + "&type=4";
	}

	private void sendVerifyCode(final String mobileText) {
		new Thread() {
			@Override
			public void run() {
				try {
					String getsmsurl = obtainSMSUrl();
					System.out.println("获取验证：" + mobileText);
					JSONObject result = Util.getContent(getsmsurl.replace("{mobile}", mobileText));
					// 组合消息
					Message mMsg = new Message();
					mMsg.obj = result;
					// obj carries the reply in both cases, because the 5026 branch reads its
					// requestStatus.
					if (Util.isSuccessful(result)) {

						mMsg.what = 5025;
					} else {
						mMsg.what = 5026;
					}
					mHandler.sendMessage(mMsg);

				} catch (Exception e) {
					// Any exception from building the URL or from the request is only printed, and
					// no message is posted.
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void startTimer() {

		// Switches to the code panel on every tick, so a countdown resumed from getValue or
		// onCreate also shows the right panel.
		if (mHandler != null) {
			back.setVisibility(View.VISIBLE);
			title.setText("验证手机号");
			title.setVisibility(View.VISIBLE);
			input_mobile.setVisibility(View.GONE);
			input_valued.setVisibility(View.VISIBLE);
			Message message = mHandler.obtainMessage(9001);
			mHandler.sendMessageDelayed(message, TIME_INTERVAL);
			String show_txt = AuthValidCheckHelper.verificationSendPeriodCheckWithTotalSecondMsg(previousGetCode, this);
			valueTime.setVisibility(View.VISIBLE);
			// Keeps only the text before the first "秒", so a helper message such as "58秒…" shows
			// as "58".
			show_txt = show_txt.substring(0, show_txt.indexOf("秒"));
			valueTime.setText(show_txt);
			valueTime.setClickable(false);
		}
	}

	private void stopTimer() {
		if (mHandler != null) {
			// Removing queued 9001 messages ends the tick chain; the label then reads "重发" and
			// becomes clickable for getValue(2).
			mHandler.removeMessages(9001);
			String s = "重发";
			valueTime.setText(s);
			valueTime.setClickable(true);
			previousGetCode = -1;
		}
	}

	private String getPhoneNum() {
		return Util.getPhoneNum(getApplicationContext());
	}
}
