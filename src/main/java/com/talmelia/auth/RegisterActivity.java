/*
 * Registers a user by mobile number in one of two modes, then logs the new account in. When the
 * device reports its own phone number and the mobile field still holds it, a quick mode sends only
 * mobile and channel. Otherwise the user enters an SMS code and a password twice, and buildData
 * collects them for a full registration. Each network call runs on its own thread and reports back
 * to mHandler with a numeric message code, so the threads never touch views themselves. A
 * successful registration leads to autoLogin, whose success stores the login state and opens the
 * home screen; the SMS resend countdown ticks through self-reposted handler messages.
 */
package com.talmelia.auth;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.TalmeliaApplication;
import com.talmelia.activity.HomeFragmentActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.channel.Channel;
import com.talmelia.services.UploadHealthRecordService;
import com.talmelia.util.ComonLog;
import com.talmelia.util.SharedPreferencesUtil;
import com.talmelia.util.Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends CommonActivity implements View.OnClickListener {
    private static final String TAG = RegisterActivity.class.getSimpleName();

    @Override
    public String[] getCacheFile() {
        return null;
    }

    private TextView tv_title;
    private TextView tv_terms;

    private EditText et_mobile;
    private EditText et_verify;
    private EditText et_passwd;
    private EditText et_confirm_passwd;

    private Button btn_verify_obtain;
    private Button btn_quck_regsiter;


    private ImageView iv_return;
    private ImageView iv_confirm;

    private CheckBox ckb_terms;

	/**
	 * Built from the entered mobile and lower-cased password, or from the quick-registration
	 * reply; the login success branch copies the server's myId into its _id and then stores it.
	 */
	private LoginUser registerUser = null;
	/**
	 * Request parameters for full and quick registration, rebuilt on each attempt and read by the
	 * worker thread started right after.
	 */
	private HashMap<String, String> registerInfo = null;
	private HashMap<String, String> registerQuckInfo = null;
	/**
	 * Time in milliseconds of the last successfully sent SMS code; -1 is the cleared value that
	 * stopTimer restores.
	 */
	private long previousGetCode = -1;

    private String registerUrl = null;
	private String smsUrl = null;
    private String loginUrl = null;
	private String user_head_path=null;
    private boolean buildSuccess = false;

	/**
	 * Delay in milliseconds between countdown ticks (message 9001).
	 */
	private long TIME_INTERVAL = 1000;
	/**
	 * Original button text size in pixels, captured in initViews so stopTimer can undo the 18sp
	 * set by startTimer.
	 */
	private float btn_fontsize = 30;
	private RelativeLayout layoutverifyRel;
	private RelativeLayout layoutpwdRel;
	private RelativeLayout layoutconfirmRel;
	/**
	 * Number the device reports for itself; a non-empty value equal to the mobile field selects
	 * quick registration.
	 */
	private String phoneNum = "";
    private String registerQuckUrl;
    private boolean willExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.k_auth_act_register);

        initViews();
        initResources();
		// getPhoneNum must run before qRegister, which reads phoneNum, and initViews before both,
		// since they use the views.
		getPhoneNum();
		qRegister();
    }

	private void getPhoneNum() {
		phoneNum = Util.getPhoneNum(getApplicationContext());
	}

	private void qRegister() {
		// Quick mode: prefill the detected number, show the quick button and hide the code row,
		// both password rows and the code button.
		if (phoneNum != null && phoneNum.length() > 0) {
			et_mobile.setText(phoneNum);
			btn_quck_regsiter.setVisibility(View.VISIBLE);
			layoutverifyRel.setVisibility(View.GONE);
			layoutpwdRel.setVisibility(View.GONE);
			layoutconfirmRel.setVisibility(View.GONE);
			btn_verify_obtain.setVisibility(View.GONE);
		} else {
			et_mobile.setText("");
		}
	}

    private void initViews() {
        tv_title = (TextView) findViewById(R.id.k_header_tv_title);
        tv_title.setText(getResources().getString(R.string.k_auth_act_register_tv_title));
        tv_title.setVisibility(View.VISIBLE);

		tv_terms = (TextView) findViewById(R.id.k_auth_act_register_tv_terms);
        et_mobile = (EditText) findViewById(R.id.k_auth_act_register_et_mobile);
        et_verify = (EditText) findViewById(R.id.k_auth_act_register_et_verify);
        et_passwd = (EditText) findViewById(R.id.k_auth_act_password);
        et_confirm_passwd = (EditText) findViewById(R.id.k_auth_act_confirm_password);
		ckb_terms = (CheckBox) findViewById(R.id.k_auth_act_register_ckb_terms);
        iv_return = (ImageView) findViewById(R.id.k_header_iv_return);
        iv_confirm = (ImageView) findViewById(R.id.k_header_iv_confirm);
        btn_verify_obtain = (Button) findViewById(R.id.k_auth_act_register_btn_verify_obtain);
		btn_quck_regsiter = (Button) findViewById(R.id.k_auth_act_register_btn_quck);
		layoutverifyRel = (RelativeLayout)findViewById(R.id.act_reg_verifyRel);
		layoutpwdRel = (RelativeLayout) findViewById(R.id.act_reg_pwdRel);
		layoutconfirmRel = (RelativeLayout) findViewById(R.id.act_reg_confirmRel);
		// getTextSize returns pixels; stopTimer restores this value with unit 0, which is pixels.
		btn_fontsize = btn_verify_obtain.getTextSize();
        setListeners();
    }

    private void setListeners() {

        // Null entries are skipped, so a view missing from the layout gets no listener instead of
        // throwing.
        View[] reg_views = new View[]{iv_return, iv_confirm, btn_verify_obtain,btn_quck_regsiter};
        for (View v : reg_views) {
            if (v != null) {
                v.setOnClickListener(this);
            }
        }

		et_mobile.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				String moible = arg0.toString();
				// Re-evaluated after every edit: quick layout only while the text equals phoneNum
				// exactly, full form otherwise. For example, deleting one digit of the detected
				// number switches to the full form.
				if(moible != null && moible.equals(phoneNum)) {
					btn_quck_regsiter.setVisibility(View.VISIBLE);
					layoutverifyRel.setVisibility(View.GONE);
					layoutpwdRel.setVisibility(View.GONE);
					layoutconfirmRel.setVisibility(View.GONE);
					btn_verify_obtain.setVisibility(View.GONE);
				} else {
					btn_quck_regsiter.setVisibility(View.GONE);
					layoutverifyRel.setVisibility(View.VISIBLE);
					layoutpwdRel.setVisibility(View.VISIBLE);
					layoutconfirmRel.setVisibility(View.VISIBLE);
					btn_verify_obtain.setVisibility(View.VISIBLE);
				}
			}
		});

    }

    private void initResources() {
        // Each URL template is formatted with the server base URL; sendVerifyCode later
        // substitutes the number for a {mobile} placeholder in the SMS URL, which also gets type=1
        // appended.
        String serverurl = getResources().getString(R.string.server_url);
        registerUrl = String.format(getResources().getString(R.string.user_register_url_v2), serverurl);
        smsUrl = String.format(getResources().getString(R.string.sms_verifycode_url), serverurl);
        smsUrl+="?type=1";
        loginUrl = String.format(getResources().getString(R.string.user_login_url_v2), serverurl);
		registerQuckUrl = String.format(getResources().getString(R.string.user_qregister_url),serverurl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.k_auth_act_register_btn_verify_obtain:          //获取验证码
			{
				String mobile = et_mobile.getText().toString();
				// Checks run in the order network, empty mobile, mobile format, terms; a helper
				// result of true stops the flow.
				if (checkNetWork()){
					if (!AuthValidCheckHelper.checkMobileEmpty(mobile, this)&&
							!AuthValidCheckHelper.checkMobileNotValid(mobile, this)) {
                        boolean isSilent = AuthValidCheckHelper.notCheckedTerms(ckb_terms.isChecked(), this);
                        if (!isSilent) {
							// If the resend period since previousGetCode has passed the code is
							// sent; otherwise the countdown starts so the button shows the
							// remaining wait.
							boolean timeout = AuthValidCheckHelper.verificationSendPeriodCheckWithTips(previousGetCode, this);
							if (timeout) {
								sendVerifyCode(mobile);
							} else {
								startTimer();
							}
						}

					}

				}
				}
                break;
            case R.id.k_header_iv_confirm: {        //确认注册
                if (checkNetWork()) {
					// Quick registration is chosen only when a device number exists and the field
					// still equals it; any other number goes through buildData and the full
					// registration.
					if (phoneNum != null && phoneNum.length() > 0 && phoneNum.equals(et_mobile.getText().toString())) {
						String mobile = et_mobile.getText().toString();
						if (!AuthValidCheckHelper.checkMobileEmpty(mobile, this) &&
								!AuthValidCheckHelper.checkMobileNotValid(mobile, this)) {
							boolean isSilent = AuthValidCheckHelper.notCheckedTerms(ckb_terms.isChecked(), this);
							// The network is checked a second time here, after the terms check.
							if (!isSilent && checkNetWork())
                            {
								registerQuckInfo = new HashMap<String, String>();
								registerQuckInfo.put("mobile", et_mobile.getText().toString());
								Channel channel = TalmeliaApplication.getSharedApplication().getChannel();
								registerQuckInfo.put("channel", String.valueOf(channel.code));
								// productId 2 sends otherVersion 1 and productId 4 sends 0; any
								// other product omits the key.
								if (channel.productId == 2) {
									registerQuckInfo.put("otherVersion", "1");
									ComonLog.d(TAG, "使用高血压管家客户端注册");
								}
								if (channel.productId == 4) {
									registerQuckInfo.put("otherVersion", "0");
									ComonLog.d(TAG, "使用低血压管家客户端注册");
								}
								// Showing the dialog after starting the thread is still in order:
								// the reply is queued on the main thread and handled only after
								// onClick returns.
								sendQuckRegisterInfo();
								showPostingDialog();
							}
						}
					} else {
						if (buildData()) {
                            sendRegisterInfo();
                            showPostingDialog();
                        }
					}
				}
			}
                break;
			case R.id.k_header_iv_return:     //返回
				jumpToLoginUI();
                break;
			// Same parameters as the quick path of the confirm button, without comparing the field
			// to phoneNum.
			case R.id.k_auth_act_register_btn_quck: {        //快速注册
				String mobile = et_mobile.getText().toString();
				if (!AuthValidCheckHelper.checkMobileEmpty(mobile, this) &&
						!AuthValidCheckHelper.checkMobileNotValid(mobile, this)) {
					boolean isSilent = AuthValidCheckHelper.notCheckedTerms(ckb_terms.isChecked(), this);
					if (!isSilent && checkNetWork()) {
						registerQuckInfo = new HashMap<String, String>();
                        registerQuckInfo.put("mobile", et_mobile.getText().toString());
                        Channel channel = TalmeliaApplication.getSharedApplication().getChannel();
                        registerQuckInfo.put("channel", String.valueOf(channel.code));
                        if (channel.productId == 2) {
                            registerQuckInfo.put("otherVersion", "1");
                            ComonLog.d(TAG, "使用高血压管家客户端注册");
                        }
                        if (channel.productId == 4) {
                            registerQuckInfo.put("otherVersion", "0");
                            ComonLog.d(TAG, "使用低血压管家客户端注册");
                        }
						sendQuckRegisterInfo();
						showPostingDialog();
					}
				}
			}
		}
    }

    protected void showPostingDialog() {
        String msg = getResources().getString(R.string.registing_msg);
        showProgress(msg);
    }

    private boolean buildData() {
        // Concatenating with an empty string turns the Editable into a String.
        String userName = "" + et_mobile.getText();
        String password = "" + et_passwd.getText();
        // Both passwords are lower-cased before comparison and sending, so Abc123 and abc123
        // register the same password.
        password = password.toLowerCase();
        String confirmpwd = "" + et_confirm_passwd.getText();
        confirmpwd = confirmpwd.toLowerCase();
        String smsverifycode ="" + et_verify.getText();

        // Short-circuit order: the first failing check ends the evaluation, so later checks are
        // not run.
        if (AuthValidCheckHelper.checkMobileEmpty(userName, this)
                || AuthValidCheckHelper.checkMobileNotValid(userName, this)
                || AuthValidCheckHelper.notCheckedTerms(ckb_terms.isChecked(), this)
                || AuthValidCheckHelper.checkVerificationEmpty(smsverifycode, this)
                || AuthValidCheckHelper.checkPasswordNotValid(password, confirmpwd, this)) {
            return false;
        } else {
            // registerUser keeps the same lower-cased password, which autoLogin sends after
            // registration succeeds.
            registerUser = new LoginUser(userName, password, 1);
            registerInfo = new HashMap<String, String>();
            registerInfo.put("password", password);
            registerInfo.put("mobile", userName);
            registerInfo.put("validatecode",smsverifycode);
            Channel channel = TalmeliaApplication.getSharedApplication().getChannel();
            registerInfo.put("channel", String.valueOf(channel.code));
            registerInfo.put("system", "0");

            String clientId = SharedPreferencesUtil.getPushClientId(RegisterActivity.this);
            // clientId is sent only when the stored push client id is non-empty.
            if (clientId != null && !clientId.isEmpty()) {          // pushClientId非空则加入参数
                registerInfo.put("clientId", clientId);
            }
        }
        return true;
    }

    private void jumpToLoginUI() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

	private void sendVerifyCode(String mMobile) {
		final String mobile = mMobile;
		new Thread() {
			@Override
			public void run() {
				// The number replaces the {mobile} placeholder in the URL.
				String dataUrl = smsUrl.replace("{mobile}", mobile);
				ComonLog.d("dataUrl", dataUrl);
				JSONObject resultInfo = null;
				Message mMsg;
				try {
					// 2102 is posted before the request so the button shows the sending text while
					// the request runs.
					mMsg = mHandler.obtainMessage();
					mMsg.what = 2102;
					mMsg.arg1 = R.string.k_auth_act_register_btn_verify_sending;
					mHandler.sendMessage(mMsg);

					// If the request throws, resultInfo stays null and is passed to isSuccessful
					// as it is.
					resultInfo = Util.getContent(dataUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mMsg = mHandler.obtainMessage();
				mMsg.obj = resultInfo;
				// 2100 on success, 2101 otherwise; arg1 carries the string resource the handler
				// puts on the button, and obj carries the reply for error handling.
				if (isSuccessful(resultInfo)) {
					mMsg.what = 2100;
					mMsg.arg1 = R.string.k_auth_act_register_btn_verify_sended;
				} else {
					mMsg.what = 2101;
					mMsg.arg1 = R.string.k_auth_act_register_btn_verify_failed;
				}
				mHandler.sendMessage(mMsg);
			}
		}.start();
	}

	private void sendQuckRegisterInfo() {
		AnalyticsFactory.getAnalyser().onEvent(this,
				KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.UserQuickLogin));
		new Thread() {
			@Override
			public void run() {
				ComonLog.d("registerUrl", registerUrl);
				// The reply itself goes back with 5011 because the handler reads the mobile and
				// password from its regInfo; failures share 5002 with full registration.
				JSONObject resultInfo = Util.registUser(registerQuckUrl, registerQuckInfo);
				Message mMsg = new Message();
				if (isSuccessful(resultInfo)) {
					mMsg.what = 5011;
					mMsg.obj = resultInfo;
				} else {
					mMsg.what = 5002;
					mMsg.obj = resultInfo;
				}
				mHandler.sendMessage(mMsg);
			}
		}.start();
	}

    private void sendRegisterInfo() {
		AnalyticsFactory.getAnalyser().onEvent(this,
				KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.UserRegistration));
        new Thread() {
            @Override
            public void run() {
                ComonLog.d("registerUrl", registerUrl);
                JSONObject resultInfo = Util.registUser(registerUrl, registerInfo);
                Message mMsg = new Message();
                // Success sends registerUser rather than the reply, so 5001 logs in with the
                // credentials typed in; failure sends the reply to handleError.
                if (isSuccessful(resultInfo)) {
                    mMsg.what = 5001;
                    mMsg.obj = registerUser;
                } else {
                    mMsg.what = 5002;
                    mMsg.obj = resultInfo;
                }
                mHandler.sendMessage(mMsg);
            }
        }.start();
    }

    private void startUploadHealthRecord() {
        ComonLog.d("RegisterActivity", "start Upload HealthRecord...");
        Intent uploadIntent = new Intent(this, UploadHealthRecordService.class);
        startService(uploadIntent);
        ComonLog.d("RegisterActivity", "finish Upload HealthRecord...");
    }

    /**
     * Runs on the main thread from the handler. Shows a login dialog, posts the name, password and
     * getDevicetoken() from a worker thread, and answers with 5003 carrying the reply or 5004.
     */
    private void autoLogin(LoginUser logUser) {
        showProgress(getResources().getString(R.string.logining_msg));
		AnalyticsFactory.getAnalyser().onEvent(this,
				KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.UserLogin));
		final LoginUser mCurUser = logUser;
		new Thread() {
			@Override
			public void run() {
				HashMap<String, String> loginInfo = new HashMap<String, String>();
				loginInfo.put("userName", mCurUser.user_name);
				loginInfo.put("password",mCurUser.user_password);
				loginInfo.put("deviceToken", getDevicetoken());
				JSONObject resultInfo = Util.login(loginUrl, loginInfo);
				Message mMsg = new Message();
				mMsg.obj = resultInfo;
				if (isSuccessful(resultInfo)) {
					mMsg.what = 5003;
				} else {
					mMsg.what = 5004;
				}
				mHandler.sendMessage(mMsg);
			}
		}.start();
        
    }



    /**
     * Created while the activity is constructed on the main thread, so messages from the worker
     * threads are handled there; it dispatches on msg.what.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
			if (msg.what == 5001) {
				closeProgressDialog();
				Toast.makeText(RegisterActivity.this, R.string.register_successful_msg, Toast.LENGTH_SHORT).show();
				LoginUser curUser =(LoginUser)msg.obj;
				autoLogin(curUser);
			} else if (msg.what== 5011) {
				closeProgressDialog();
				Toast.makeText(RegisterActivity.this, R.string.register_successful_msg, Toast.LENGTH_SHORT).show();

				String username = "";
				String pass = "";
				try {
					JSONObject json = (JSONObject) msg.obj;
                    ComonLog.print("asdasdasd");
					// If regInfo or a key is missing, the JSONException leaves username and pass
					// empty, and login is still attempted with them.
					username = json.getJSONObject("regInfo").getString("mobile");
					pass = json.getJSONObject("regInfo").getString("password");
					json.getJSONObject("regInfo").getString("myId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				LoginUser curUser = new LoginUser();
				curUser.user_name = username;
				curUser.user_password = pass;
				// registerUser is replaced so the 5003 branch has an object to store the id into.
				registerUser = new LoginUser(username, pass, 1);
                autoLogin(curUser);
			}else if (msg.what == 5002) {
			    closeProgressDialog();
                JSONObject errorInfo = (JSONObject) msg.obj;
                handleError(errorInfo, -1);
			} else if (msg.what == 5003) {
			    closeProgressDialog();
				JSONObject resultInfo = (JSONObject) msg.obj;
                if (resultInfo != null) {
                    CommonActivity.writeCache(resultInfo.toString(), "login_user.json");
                    try {
                        JSONObject regInfo = resultInfo.getJSONObject("regInfo");
                        if (regInfo != null) {
                       		// optInt yields 0 when myId is absent.
                       		registerUser._id = regInfo.optInt("myId");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // Order: preferences, application state, upload service, then the home screen with
                // refresh_mainpage set and this activity finished.
                SharedPreferencesUtil.saveLoginUser(RegisterActivity.this, registerUser);
                TalmeliaApplication.getSharedApplication().setLoginUser(resultInfo);
                TalmeliaApplication.getSharedApplication().setLoginInfo(registerUser);
                TalmeliaApplication.getSharedApplication().setLogin(true);
                startUploadHealthRecord();
                Intent intent = new Intent(RegisterActivity.this, HomeFragmentActivity.class);
                intent.putExtra("refresh_mainpage", true);
                startActivity(intent);
				finish();
			} else if (msg.what == 5004) {
			     closeProgressDialog();
                 
                JSONObject errorInfo = (JSONObject) msg.obj;
                handleError(errorInfo, R.string.login_error);                
                // A failed auto-login sends the user to the login screen.
                jumpToLoginUI();
			} else if (msg.what == 2102) {
				btn_verify_obtain.setText(getResources().getString(msg.arg1));
			} else if (msg.what == 2100) {
				closeProgressDialog();
				btn_verify_obtain.setText(getResources().getString(msg.arg1));
				SharedPreferencesUtil.saveVerifycodeTime(RegisterActivity.this, previousGetCode);
				// Starting the period here means the next tap within it shows the countdown
				// instead of sending.
				previousGetCode = System.currentTimeMillis();
			} else if (msg.what == 2101) {
				closeProgressDialog();
                JSONObject errorInfo = (JSONObject) msg.obj;
                
                int errcode = Util.getIntValueInJSON(errorInfo, "errorCode");
                // For errorCode 111, the server's requestStatus replaces the button label, a toast
                // reports the number as registered and the countdown stops; other errors restore
                // the failed label.
                if(errcode == 111) {      //手机号码已经注册
                    String requestStatus = Util.getStringValueInJSON(errorInfo, "requestStatus");
                    btn_verify_obtain.setText(requestStatus);
                    showToast(R.string.k_auth_act_register_tip_password_hasregister);
                    stopTimer();
                } else {
                    btn_verify_obtain.setText(getResources().getString(msg.arg1));
                }
                
				// handleError runs after either branch.
				handleError(errorInfo, R.string.k_auth_act_register_tip_verifycode_fail_get_msg);
            } else if(msg.what == -1) {
                willExit = false;
            } else if(msg.what == 9001) {
				// 延时停止TIMER
				if (!AuthValidCheckHelper.verificationSendPeriodCheck(previousGetCode, RegisterActivity.this)) {
					startTimer();
				} else {
					stopTimer();
				}
				
			}
        }
        
    };

	/**
	 * Schedules the next tick one TIME_INTERVAL later, shows the remaining wait at 18sp and blocks
	 * taps until stopTimer.
	 */
	private void startTimer() {
		Message message = mHandler.obtainMessage(9001);
		mHandler.sendMessageDelayed(message, TIME_INTERVAL);

		btn_verify_obtain.setText(AuthValidCheckHelper.verificationSendPeriodCheckWithMsg(previousGetCode, this));
		btn_verify_obtain.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		btn_verify_obtain.setClickable(false);
	}

	private void stopTimer() {
		// Removing pending 9001 messages ends the tick loop; resetting previousGetCode clears the
		// stored send time.
		mHandler.removeMessages(9001);
		btn_verify_obtain.setText(getResources().getString(R.string.k_auth_act_register_btn_verify_obtain));
		btn_verify_obtain.setClickable(true);
		// Unit 0 is TypedValue.COMPLEX_UNIT_PX, matching the pixels returned by getTextSize.
		btn_verify_obtain.setTextSize(0,btn_fontsize);
		previousGetCode = -1;
	}

    private boolean checkNetWork() {

       return Util.getNetworkIsAvailable(this);
    }
	@Override
	protected void onStop(){
		super.onStop();
		// Leaving the screen stops the countdown and clears previousGetCode through stopTimer.
		stopTimer();
	}

	@Override
	public  void onResume() {
		super.onResume();
		// Paired with onActivityPause in onPause, so analytics sees each visible period of the
		// screen.
		AnalyticsFactory.getAnalyser().onActivityResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}
}
