/*
 * Lets a user reset a forgotten password with an SMS verification code. The mobile field is
 * prefilled from the stored login user, or failing that the device number. The verification button
 * validates the number and checks the resend period before sendVerifyCode calls the SMS URL on a
 * worker thread. The confirm button validates all fields, fills fieldToValue, and resetPassword
 * posts the server result back the same way. mHandler receives every result; previousGetCode,
 * saved in preferences, drives a countdown of self-repeating 9001 messages that keeps the button
 * disabled until the resend period has passed.
 */
package com.talmelia.auth;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.util.ComonLog;
import com.talmelia.util.SharedPreferencesUtil;
import com.talmelia.util.Util;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 找回密码
 * 
 */
public class PasswordFinderActivity extends CommonActivity 
					implements View.OnClickListener {

	private ImageView iv_confirm;
	private ImageView iv_return;
	private TextView tv_title;
	private EditText et_mobile;
	private EditText et_verify;
	private EditText et_password;
	private EditText et_confirm_password;
	private Button btn_verify_obtain;
	/**
	 * Both URLs are built in initResources from the server_url resource; sendVerifyCode replaces
	 * the {mobile} token in smsUrl.
	 */
	private String pwd_reset_url = null;
	private String smsUrl = null;
	/**
	 * Time in milliseconds of the last successful code send, or -1 when there is none; it is
	 * reloaded from preferences on create and reset to -1 by stopTimer.
	 */
	private long previousGetCode = -1;
	/**
	 * Read from the launching intent in onResume, default 0, and forwarded to LoginActivity only
	 * when it equals 16.
	 */
	private int channelCode;
	/**
	 * Not reassigned in this class, so the check in backClick passes.
	 */
	private int comeFrom = -1;
	/**
	 * Request fields for the reset call, filled in onClick just before resetPassword; a repeated
	 * attempt overwrites the same three keys.
	 */
	private HashMap<String, String> fieldToValue = null;
	private LoginUser nowUser = null;
	private TextView k_auth_act_find_timer_tips;
	private RelativeLayout act_find_blankRel;
	/**
	 * Delay between countdown ticks, in milliseconds.
	 */
	private long TIME_INTERVAL = 1000;
	private float btn_fontsize = 30f;
	
	/**
	 * Created while the activity is constructed, so it handles messages on the UI thread; both
	 * worker threads report here instead of touching most views directly.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// 5009 means the reset succeeded; the user returns to login with comeFromPassword set
			// to 1.
			if(msg.what == 5009) {
				closeProgressDialog();
				
				Toast.makeText(PasswordFinderActivity.this, "密码找回成功", Toast.LENGTH_SHORT).show();
				
				jumpToLoginUI(1);
				finish();
			} else if(msg.what == 5010) {
				
				closeProgressDialog();
				
				JSONObject errorInfo = (JSONObject) msg.obj;
				
				int errorCode = Util.getIntValueInJSON(errorInfo, "errorCode");
				
				// The -1 argument and the reset-failed string are passed to handleError along with
				// the server's error JSON.
				handleError(errorInfo , -1, R.string.pwd_reset_failed_msg);
				
				// When the server answers with errorCode 9, the verification field is cleared and
				// focused so a new code can be typed.
				if (errorCode==9) {
					et_verify.setText("");
					et_verify.requestFocus();
				}
			} else if (msg.what == 2102) {
				btn_verify_obtain.setText(getResources().getString(msg.arg1));
				
			} else if (msg.what == 2100) {
				closeProgressDialog();
				btn_verify_obtain.setText(getResources().getString(msg.arg1));
				
				// Records the send time in memory and in preferences, so a re-created activity
				// resumes the same countdown through initResources.
				previousGetCode = System.currentTimeMillis();
				SharedPreferencesUtil.saveVerifycodeTime(PasswordFinderActivity.this, previousGetCode);
				startTimer();
			} else if(msg.what == 2101) {
				closeProgressDialog();
				JSONObject errorInfo = (JSONObject)msg.obj;
				handleError(errorInfo,R.string.k_auth_act_register_tip_verifycode_fail_get_msg);
				int errorCode = Util.getIntValueInJSON(errorInfo, "errorCode");



				// arg1 holds the resource id of the failure label chosen in sendVerifyCode, used
				// as the default toast text.
				String show_msg = getResources().getString(msg.arg1);
				if (errorCode==120) {
					// user is not register
					btn_verify_obtain.setText(getResources().getString(R.string.k_auth_act_register_btn_verify_obtain));
					show_msg = "用户尚未注册";
				}

				showToast(show_msg);
			} else if( msg.what == 9001){
				// Each tick reschedules itself through startTimer while the period check returns
				// false; once it returns true, stopTimer ends the loop and re-enables the button.
				if((AuthValidCheckHelper.verificationSendPeriodCheck(previousGetCode,PasswordFinderActivity.this))==false) {
					startTimer();
				}else{
					stopTimer();
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_auth_act_pwd_find);
		
		// initResources runs first so previousGetCode and the URLs are ready before any click can
		// use them.
		initResources();
		
		initViews();
	}
	
	private void initViews() {
		tv_title = (TextView) findViewById(R.id.k_header_tv_title);
		tv_title.setText(getResources().getString(R.string.k_auth_act_login_btn_find_password));
		tv_title.setVisibility(View.VISIBLE);

        k_auth_act_find_timer_tips = (TextView)findViewById(R.id.k_auth_act_find_timer_tips);
		act_find_blankRel = (RelativeLayout)findViewById(R.id.act_find_blankRel);
		
		fieldToValue = new HashMap<String, String>();
		
		
		 et_mobile = (EditText) findViewById(R.id.k_auth_act_pwd_find_et_mobile);
		 et_verify = (EditText) findViewById(R.id.k_auth_act_pwd_find_et_verify);
		 et_password = (EditText) findViewById(R.id.k_auth_act_pwd_find_et_passwd);
		 et_confirm_password = (EditText) findViewById(R.id.k_auth_act_pwd_find_et_confirm_passwd);
		 btn_verify_obtain = (Button) findViewById(R.id.k_auth_act_pwd_find_btn_verify_obtain);
		 
		 // Views missing from the layout are skipped rather than causing a null dereference.
		 int[] resIds = {R.id.k_header_iv_return,R.id.k_header_iv_confirm,
				 R.id.k_auth_act_pwd_find_btn_verify_obtain};
		 View v = null;
		 for (int resId : resIds) {
			v = findViewById(resId);
			if(v != null) {
				v.setOnClickListener(this);
			}
		 }
		 
		 
		 // A stored login user takes priority; the device phone number is only the fallback.
		 nowUser = SharedPreferencesUtil.getLoginUser(this);
		 
		 if(nowUser!=null) {
			 et_mobile.setText(nowUser.user_name);
		 } else {
			 String phoneNum = getPhoneNum();
			 
				if(phoneNum != null && phoneNum.length() > 0) {
					et_mobile.setText(phoneNum);
					
					// Moves the cursor to the end of the prefilled number so typing continues
					// after it.
					CharSequence text = et_mobile.getText();

							if (text instanceof Spannable) {
								Spannable spanText = (Spannable) text;
								Selection
										.setSelection(spanText, text.length());
						
					}
				}
		}
	}
	
	private void initResources() {
		String serverurl = getResources().getString(R.string.server_url);
		
		
		previousGetCode = SharedPreferencesUtil.getVerifycodeTime(PasswordFinderActivity.this);
		
		//短信验证码发送地址
		smsUrl = String.format(getResources().getString(R.string.sms_verifycode_url), serverurl);
		
		// Appends type=2 as the query string of the SMS request.
		smsUrl = smsUrl+"?type=2";
		//密码找回
		pwd_reset_url = String.format(getResources()
				.getString(R.string.reset_password_url), serverurl);
	}
	
	private String getPhoneNum() {
		return Util.getPhoneNum(getApplicationContext());
	}
	
	/**
	 * Switches a field between plain text and masked password input; a null field is ignored.
	 */
	private void setEditTextValueVisible(EditText editTxt,boolean isValueVisible) {
		if(isValueVisible) {
		 if(editTxt != null) 
			 editTxt.setInputType(InputType.TYPE_CLASS_TEXT);
		} else {
			if(editTxt != null) {
				editTxt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}
	}
	
	
	
	
	/**
	 * Runs the SMS request on a new thread and posts 2102 first, then 2100 on success or 2101 on
	 * failure. If the request throws, resultInfo stays null and that null is what isSuccessful
	 * judges.
	 */
	private void sendVerifyCode(final String mMobile) {
		
		new Thread() {
			@Override
			public void run() {
				
				String mobile = mMobile;
				String dataUrl = smsUrl.replace("{mobile}", mobile);
				ComonLog.d("dataUrl", dataUrl);
				JSONObject resultInfo = null;
				try {
					Message mMsg = mHandler.obtainMessage();
					mMsg.what = 2102;
					mMsg.arg1 = R.string.k_auth_act_register_btn_verify_sending;
					mHandler.sendMessage(mMsg);
					btn_verify_obtain.setClickable(false);
					resultInfo = Util.getContent(dataUrl);
				} catch (Exception e) {
					btn_verify_obtain.setClickable(true);
					e.printStackTrace();
					
				}
				Message mMsg = mHandler.obtainMessage();
				
				mMsg.obj = resultInfo;
				if(CommonActivity.isSuccessful(resultInfo)) {
					mMsg.what = 2100;
					mMsg.arg1 = R.string.k_auth_act_register_btn_verify_sended;
				} else {
					btn_verify_obtain.setClickable(true);
					mMsg.what = 2101;
					mMsg.arg1 = R.string.k_auth_act_register_btn_verify_failed;
				} 
				mHandler.sendMessage(mMsg);
				
			}
		}.start();
	}
	
	/**
	 * Shows a progress dialog and logs an analytics event, then sends fieldToValue to the reset
	 * URL off the UI thread and posts 5009 or 5010 with the server JSON.
	 */
	private void resetPassword() {
		
		showProgress("正在重置密码...");
		AnalyticsFactory.getAnalyser().onEvent(this, KangAnalyticsEventFactory
				.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.UserPasswordRetrieve));
		new Thread() {
			@Override
			public void run() {
				
				JSONObject resultInfo = Util.resetPassword(
						pwd_reset_url, fieldToValue);
				Message mMsg = Message.obtain();
				if(isSuccessful(resultInfo)) {
					mMsg.what = 5009;
					mMsg.obj = resultInfo;
				} else {
					mMsg.what = 5010;
				    mMsg.obj = resultInfo;
				}
				mHandler.sendMessage(mMsg);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Confirm is ignored entirely while the network is unavailable.
		if (id == R.id.k_header_iv_confirm) {
			if (checkNetWork()) {

				String password = ""+et_password.getText();
				String confirmpwd = ""+et_confirm_password.getText();
				// Both password entries are lowercased before they are compared and sent.
				password = password.toLowerCase();
				confirmpwd = confirmpwd.toLowerCase();

				String sMobile = "" + et_mobile.getText();
				String sVerifyCode = "" + et_verify.getText();

				// Each helper returns false when its rule holds, so the chain stops at the first
				// failing rule and the request is sent only when all four pass.
				if ((!AuthValidCheckHelper.checkMobileEmpty(sMobile, this))
						&& (!AuthValidCheckHelper.checkMobileNotValid(sMobile, this))
						&& (!AuthValidCheckHelper.checkVerificationEmpty(sVerifyCode, this))
						&& (!AuthValidCheckHelper.checkPasswordNotValid(password, confirmpwd, this))) {
					fieldToValue.put("mobile", sMobile);
					fieldToValue.put("validateCode", sVerifyCode);
					fieldToValue.put("password", password);
					resetPassword();
				}
			}
		} else if (id == R.id.k_auth_act_pwd_find_btn_verify_obtain) {
			if (checkNetWork()) {
				String mobile = "" + et_mobile.getText();
				if ((!AuthValidCheckHelper.checkMobileEmpty(mobile, this))
						&& (!AuthValidCheckHelper.checkMobileNotValid(mobile, this))) {

					// True means the resend period has elapsed, so a new code is requested;
					// otherwise the countdown display is restarted.
					boolean timeout = AuthValidCheckHelper.verificationSendPeriodCheckWithTotalSecondTips(previousGetCode, this);

					if (timeout == true) {
						sendVerifyCode(mobile);
					} else {
						startTimer();
					}
				}
			}
		} else if (id == R.id.k_header_iv_return) {
			// The return button goes to login with comeFromPassword set to 0.
			jumpToLoginUI(0);
		}
	}

	@Override
	public String[] getCacheFile() {
		return null;
	}

	private boolean useChannel() {
		return channelCode == 16;
	}
	/**
	 * 挑转到登录界面
	 *
	 */
	private void jumpToLoginUI(int comeFromPassword) {
		// LoginActivity receives 1 after a successful reset and 0 from the return button, plus the
		// channel when useChannel holds; this activity then finishes.
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("comeFromPassword", comeFromPassword);
		if (useChannel()) {
			intent.putExtra("channel", channelCode);
		}
		startActivity(intent);
		finish();
		
	}
	
	
	/**
	 * When this activity is embedded in a parent, the back press is forwarded to the parent;
	 * either way this activity then finishes.
	 */
	private void backClick() {
		if (comeFrom < 0) {
			if (getParent()!=null) {
				getParent().onBackPressed();
			}else {
				super.onBackPressed();
			}
			finish();
		}
	}
	@Override
	public void onBackPressed() {
		backClick();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent lets onResume read the channel from the newest launch.
		setIntent(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		Intent intent = getIntent(); 
		if(intent != null) {
			channelCode=intent.getIntExtra("channel",0);
		}
		
		AnalyticsFactory.getAnalyser().onActivityResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Stopping removes pending ticks, so no countdown runs while the activity is off screen.
		stopTimer();
	}

	/**
	 * Schedules one 9001 tick after TIME_INTERVAL and shows the remaining-time text; the tick
	 * handler calls back here to continue. The null checks allow calls before initViews has set
	 * the button.
	 */
	private void startTimer(){
		if(mHandler != null && btn_verify_obtain != null){

			Message message  = mHandler.obtainMessage(9001);
			mHandler.sendMessageDelayed(message, TIME_INTERVAL);

			String show_txt = AuthValidCheckHelper.verificationSendPeriodCheckWithTotalSecondMsg(previousGetCode,PasswordFinderActivity.this);

			act_find_blankRel.setVisibility(View.VISIBLE);
			k_auth_act_find_timer_tips.setText(show_txt);
			btn_verify_obtain.setClickable(false);
			btn_verify_obtain.setBackgroundColor(Color.parseColor("#DBD7E2"));
		}

	}



	/**
	 * Cancels pending ticks, restores the resend label and button background, and clears
	 * previousGetCode in memory only, since the preference value is left unchanged.
	 */
	private void stopTimer(){
		if(mHandler != null && btn_verify_obtain != null){

			mHandler.removeMessages(9001);
			String s = getResources().getString(R.string.k_auth_act_register_tip_resend);
			btn_verify_obtain.setText(s);
			btn_verify_obtain.setClickable(true);

			act_find_blankRel.setVisibility(View.GONE);
			btn_verify_obtain.setBackgroundResource(R.drawable.btn_pressed_bg);
			previousGetCode = -1 ;


		}

	}


	/**
	 * Shows a network-error toast when unavailable and returns the availability flag to the
	 * caller.
	 */
	private boolean checkNetWork() {

		boolean available = getNetworkIsAvailable();
		if (!available) {
			Toast.makeText(PasswordFinderActivity.this, R.string.neterror,
					Toast.LENGTH_LONG).show();

		}
		return available;
	}
}
