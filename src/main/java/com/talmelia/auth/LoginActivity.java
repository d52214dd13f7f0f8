/*
 * Drives the sign-in screen. It fills the phone and password fields from the saved login user and
 * checks the input. It then posts the credentials to a login URL on a background thread, or runs a
 * QQ sign-in through the Tencent SDK and posts the returned openid to a separate URL. Worker
 * threads never touch views: they send numbered messages to mHander, which runs on the main
 * thread, caches the JSON reply, stores the user in shared preferences and in TalmeliaApplication,
 * and then moves to the home, launch tip or mobile binding screen. onResume reads the channel and
 * the from_page, isFirst and QQaction extras that later decisions depend on, and nowUser is the
 * state each login path fills and the handler reads back.
 */
package com.talmelia.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.talmelia.activity.HomeFragmentActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.channel.ChannelUtil;
import com.talmelia.services.SyncFriendsMebService;
import com.talmelia.util.ComonLog;
import com.talmelia.util.Constants;
import com.talmelia.util.SharedPreferencesUtil;
import com.talmelia.util.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends CommonActivity implements OnClickListener {

	/**
	 * Built in initResources by formatting the server_url string into a URL template, so this
	 * stays null until onCreate has run.
	 */
	private String loginUrl = null;

    private String qqUserLoginUrl = null;

    private String editThirdPartyUser = null;
	private EditText et_login_mobile, et_login_password;
	private Button btn_find_password, btn_register;
	private LinearLayout k_auth_act_login_btn_qq_login;
	private TextView tv_title;
	private ImageView im_return, im_confirm;
	/**
	 * Channel code of the whole application, read once in onCreate. Value 23 demands numbers
	 * accepted by isUnicomMobile and hides the QQ button.
	 */
	private int code;

	private int comeFrom = -1;

    /**
     * The user being logged in. initViews seeds it from shared preferences, doNormalLogin and
     * doChannelLogin replace it, and the QQ callback fills it. The handler reads it when a 5003 or
     * 5012 reply arrives, so it must be set before those messages are handled.
     */
    private LoginUser nowUser = null;

	public Context context;
	
	/*
	 * 第三方登录相关
	 */
	private Tencent tencent;
	/**
	 * Channel taken from the intent's channel extra in onResume, defaulting to 0. Only the value
	 * 16 switches the screen into channel mode through useChannel.
	 */
	private int channelCode;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.k_auth_act_login);

		context = this;
		code = TalmeliaApplication.getSharedApplication().
				getChannel().code;
		initViews();
		initResources();
		ComonLog.i("Tag", "login" + Constants.INIT_DATA_LOAD_STATUS);
	}

	@Override
	public String[] getCacheFile() {
		return null;
	}

	/**
	 * Tab indexes are passed unchanged to the register and home screens. isFirstOpen comes from
	 * the isFirst extra in onResume and sends a successful login to LaunchTipActivity instead of
	 * home.
	 */
	private int tabIndex = 0;
	private int tabSubIndex = -1;
	private boolean isFirstOpen;
	private void initViews() {
		tv_title = (TextView) findViewById(R.id.k_header_tv_title);
		tv_title.setText(getResources().getString(R.string.k_auth_act_login_tv_title));
		tv_title.setVisibility(View.VISIBLE);
		et_login_mobile = (EditText) findViewById(R.id.k_auth_act_login_et_mobile);
		et_login_password = (EditText) findViewById(R.id.k_auth_act_login_et_password);

		im_return = (ImageView) findViewById(R.id.k_header_iv_return);
		im_confirm = (ImageView) findViewById(R.id.k_header_iv_confirm);
		im_confirm.setVisibility(View.INVISIBLE);
		btn_find_password = (Button) findViewById(R.id.k_auth_act_login_btn_find_password);
		btn_register = (Button) findViewById(R.id.k_auth_act_login_btn_register);
		k_auth_act_login_btn_qq_login = (LinearLayout)findViewById(R.id.k_auth_act_login_btn_qq_login);

		// Every listed id is routed to onClick. An id that is missing from the layout gives null
		// and is skipped.
		int[] btn_ids = { R.id.k_header_iv_return, R.id.k_header_iv_confirm,
				R.id.k_auth_act_login_btn_login, R.id.k_auth_act_login_btn_find_password,
				R.id.k_auth_act_login_btn_register, R.id.k_auth_act_login_btn_qq_login
				};

		for (int resID : btn_ids) {
			View myView = findViewById(resID);
			if (myView != null)
				myView.setOnClickListener(this);
		}
		// If the app-wide userType is 40, a saved user gets empty fields. Any other saved user has
		// the stored name and password restored. With no saved user, the device phone number is
		// offered instead.
		nowUser = SharedPreferencesUtil.getLoginUser(LoginActivity.this);
		if (nowUser != null) {
			//判断当前状态是否是第三方状态
			if(TalmeliaApplication.userType == 40){
				et_login_mobile.setText("");
				et_login_password.setText("");
			}else{
				et_login_mobile.setText(nowUser.user_name);
				et_login_password.setText(nowUser.user_password);
			}
		} else {
			String phoneNum = getPhoneNum();
			// initViews runs from onCreate before onResume has read channelCode, which is still 0
			// here, so useChannel() is false at this point.
			if(phoneNum != null && phoneNum.length() > 0 && !useChannel()) {
				et_login_mobile.setText(phoneNum);
				if(phoneNum != null && phoneNum.length() > 0) {
					et_login_mobile.setText(phoneNum);
					// Moving the selection to the end of the text puts the cursor after the last
					// prefilled digit, for example after the 11th digit of a phone number.
					CharSequence text = et_login_mobile.getText(); 
					if (text instanceof Spannable) {  
					  Spannable spanText = (Spannable) text;  
					  Selection.setSelection(spanText, text.length());  
					}
				}
			}
		}
	}

	private void initResources() {
		// Each URL template receives the server URL as its first format argument through
		// String.format.
		String serverurl = 
				getResources().getString(R.string.server_url);
		loginUrl = String.format(getResources().getString(R.string.user_login_url), serverurl);
		qqUserLoginUrl = String.format(getResources().getString(R.string.qquser_login_url), serverurl);
		editThirdPartyUser = 
				String.format(getResources().getString(R.string.editThirdPartyUser), serverurl);
	}

	
	private String getPhoneNum(){
		return Util.getPhoneNum(getApplicationContext());
	}
	
	@Override
	public void onClick(View v) {
		// Login first checks the network, which shows a toast and returns false when offline.
		// Register and find-password both pass from_page login_page, plus the channel code when in
		// channel mode.
		switch (v.getId()) {
		case R.id.k_auth_act_login_btn_login:
			if(checkNetWork()){
				if(useChannel()) {
					doChannelLogin();
				}  else {
					doNormalLogin();
					
				}
			}
			break;
		case R.id.k_auth_act_login_btn_register:
			Intent intent = new Intent(this, QuickLoginActivity.class);
			intent.putExtra("tabIndex", tabIndex);
			intent.putExtra("tabSubIndex", tabSubIndex);
			intent.putExtra("from_page", "login_page");
			if (useChannel()) {
				intent.putExtra("channel", channelCode);
			}
			startActivity(intent);
			// Register replaces this screen, because finish removes login from the back stack.
			// Find-password leaves login open underneath the new screen.
			finish();
			break;
		case R.id.k_auth_act_login_btn_qq_login:
			// A new Tencent instance is created on each tap and must exist before qqLogin runs,
			// because qqLogin passes it to tencent.login.
			tencent = Tencent.createInstance("your_qq_app_id", 
    				 (context.getApplicationContext()));
    		tencent.isSupportSSOLogin((Activity)LoginActivity.this);
			qqLogin((Activity)context);
			
			break;
		case R.id.k_header_iv_return:
			jumpToFrom();
			break;
		case R.id.k_auth_act_login_btn_find_password:
			Intent it = new Intent(LoginActivity.this, PasswordFinderActivity.class);
			it.putExtra("from_page", "login_page");
			if (useChannel()) {
				it.putExtra("channel", channelCode);
			}
			startActivity(it);
			break;
		default:
			break;

		}
	}

	/**
	 * Base listener for the Tencent login. onComplete casts the response to JSONObject and passes
	 * it to doComplete, which subclasses override. onError and onCancel only close the QQUtil
	 * dialog, and onCancel also shows a toast.
	 */
	private class BaseUiListener implements IUiListener {
		public void onComplete(Object response) {
			
			doComplete((JSONObject)response);
		}
		
        protected void doComplete(JSONObject values) {
		}

        public void onError(UiError e) {
			QQUtil.dismissDialog();
		}

		public void onCancel() {
			QQUtil.toastMessage((Activity)context, "取消登录！ ");
			QQUtil.dismissDialog();
		}
	}
	
	/**
	 * Logs out any earlier QQ session first, then starts tencent.login when no valid session
	 * remains. On a reply whose ret is 0, the listener caches the reply, marks nowUser as userType
	 * 40 with its openid, token and expiry, and hands it to QQLoginServer.
	 */
	private void qqLogin(Activity context){
		 mQQAuth.logout(LoginActivity.this);
		 if (mQQAuth != null && !mQQAuth.isSessionValid()) {
			 IUiListener listener = new BaseUiListener() {
				 @Override
				 protected void doComplete(JSONObject values) {
					 super.doComplete(values);
					 JSONObject resultInfo = values;
					 if (resultInfo != null) {
						 try {
							 int status = resultInfo.getInt("ret");
							 if(status == 0){
								 writeCache(resultInfo.toString(), "QQ_login_user.json");
								 
								 if (nowUser == null) {
										nowUser = new LoginUser();
								}
								nowUser.userType = "40";
								nowUser.openId = resultInfo.getString("openid");
								nowUser.access_token = resultInfo.getString("access_token");
								long expires = resultInfo.getLong("expires_in");
								// expires_in is in seconds and is converted to an absolute time.
								// For example, 7776000 becomes the current time plus 7,776,000,000
								// ms. The result is formatted as yyyy-MM-dd HH-mm, with a hyphen
								// rather than a colon between hour and minute.
								long exprires_in = System.currentTimeMillis() + Long.parseLong((expires + "")) * 1000;
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm");
								String date = sdf.format(new Date(exprires_in));
								nowUser.expires_in = date;
								QQLoginServer(nowUser);
							 }
						 } catch (JSONException e) {
								e.printStackTrace();
							}
					 }
				 }
	         };
	         tencent.login(context, "all", listener);
	     } else {

	         mQQAuth.logout(LoginActivity.this);
	     }
	}

	/**
	 * Reached after a 5012 reply with hasRegister 0. Off the main thread, it fetches the QQ
	 * profile with the access token and openid, caches it, and stores it in the application and in
	 * preferences. It then posts the profile to editThirdPartyUser with the server token as a
	 * query parameter. Each path of the thread ends in a handler message, and with no network
	 * nothing is shown or sent.
	 */
	private void getQQUserInfo(final LoginUser user){
		boolean hasNetwork = getNetworkIsAvailable();
		if (hasNetwork) {
			try {
				showProgress(getResources().getString(
						R.string.logining_msg));
				new Thread() {
					public void run() {
						try {
							String userData =
									Util.getDetail(Constants.GET_QQ_USERINFO+
									"access_token="+user.access_token+
									"&oauth_consumer_key=your_qq_app_id&openid="+user.openId);
							if (!TextUtils.isEmpty(userData)) {
								writeCache(userData.toString(), "QQ_user_detail.json");
								JSONObject jsonObject = new JSONObject(userData);
								int status = jsonObject.getInt("ret");
								if(status == 0){
									TalmeliaApplication.getSharedApplication().setQQLoginUser(jsonObject);
									SharedPreferencesUtil.saveQQLoginUserInfo(LoginActivity.this);
									HashMap<String,String> loginInfo = new HashMap<String, String>();
									loginInfo.put("userInfo", userData);
									JSONObject resultInfo = Util.postQQUser(editThirdPartyUser+"?token="+user.token,loginInfo);
									Message mMsg = new Message();
									user.user_name = jsonObject.getString("nickname");
									user.headUrl = jsonObject.getString("figureurl_qq_1");
									user.openId = user.openId;
									// A successful upload sends 5014 carrying the user with
									// nickname and avatar URL. A failed upload sends 5015 instead,
									// as do a non-zero ret, an empty reply and any exception, and
									// both messages lead to ThirdBindMobileActivity.
									if(isSuccessful(resultInfo)){
										mMsg.obj = user;
										mMsg.what = 5014;
							        }else{
							        	mMsg.obj = "上传用户基本信息失败";
										mMsg.what = 5015;
							        }
									LoginActivity.this.mHander.sendMessage(mMsg);
								}else{
									Message mMsg = new Message();
									mMsg.obj = "上传用户基本信息失败";
									mMsg.what = 5015;
									LoginActivity.this.mHander.sendMessage(mMsg);
								}
							} else {
								LoginActivity.this.mHander.sendEmptyMessage(5015);
							}
						} catch (Exception e) {
							e.printStackTrace();
							LoginActivity.this.mHander.sendEmptyMessage(5015);
						}
					}
				}.start();
				
				
				
				} catch (Exception e) {
					e.printStackTrace();
				}
		 }
	}

	/**
	 * Sends the openid and userType with system 0, plus the channel code in channel mode and the
	 * push client id when one is stored. isSuccessful on the JSON reply picks 5012 or 5013, and
	 * the reply travels in msg.obj either way. With no network it does nothing, unlike
	 * loginServer.
	 */
	private void QQLoginServer(LoginUser logUser) {
		boolean hasNetwork = getNetworkIsAvailable();
		if (hasNetwork) {
			// 开启login进度默认
			showProgress(getResources().getString(R.string.logining_msg));
			AnalyticsFactory.getAnalyser().onEvent(LoginActivity.this, KangAnalyticsEventFactory.
					getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.UserLoginQQ));
			
			final LoginUser mCurUser = logUser;
			new Thread() {
				@Override
				public void run() {
					HashMap<String, String> loginInfo = new HashMap<String, String>();
					loginInfo.put("openid", mCurUser.openId);
					loginInfo.put("userType", mCurUser.userType);
					//Channel Support
					if (useChannel()) {
						loginInfo.put("channel", 
								String.valueOf(TalmeliaApplication.getSharedApplication().getChannel().code));
					}
					loginInfo.put("system", "0");
					String clientId = SharedPreferencesUtil.getPushClientId(LoginActivity.this);
					if (clientId != null && !clientId.isEmpty()) {
						loginInfo.put("clientId", clientId);
					}
					JSONObject resultInfo = Util.login(qqUserLoginUrl, loginInfo);
					Message mMsg = new Message();
					mMsg.obj = resultInfo;
				    if(isSuccessful(resultInfo)){
						mMsg.what = 5012;
			        }else{
			        	mMsg.what = 5013;
			        }
					mHander.sendMessage(mMsg);
				}
			}.start();
		} 
	}
	
	/**
	 * Builds the same kind of request as QQLoginServer, but sends the user name, password and
	 * device token to loginUrl. Success sends 5003 and failure sends 5004.
	 */
	private void loginServer(LoginUser logUser) {
		boolean hasNetwork = getNetworkIsAvailable();
		if (hasNetwork) {
			// 开启login进度默认
			showProgress(getResources().getString(R.string.logining_msg));
			AnalyticsFactory.getAnalyser().onEvent(LoginActivity.this, KangAnalyticsEventFactory.
					getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.UserLogin));
			final LoginUser mCurUser = logUser;
			new Thread() {
				@Override
				public void run() {
					HashMap<String, String> loginInfo = new HashMap<String, String>();
					loginInfo.put("userName", mCurUser.user_name);
					loginInfo.put("password", mCurUser.user_password);
					loginInfo.put("deviceToken", getDevicetoken());
					//Channel Support
					if (useChannel()) {
						loginInfo.put("channel", 
								String.valueOf(TalmeliaApplication.getSharedApplication().getChannel().code));
					}
					loginInfo.put("system", "0");
					String clientId = SharedPreferencesUtil.getPushClientId(LoginActivity.this);
					if (clientId != null && !clientId.isEmpty()) {
						loginInfo.put("clientId", clientId);
					}
					JSONObject resultInfo = Util.login(loginUrl, loginInfo);
					Message mMsg = new Message();
					mMsg.obj = resultInfo;
			        if(isSuccessful(resultInfo)){
						mMsg.what = 5003;
			        }else{
			        	mMsg.what = 5004;
			        }
			        mHander.sendMessage(mMsg);
				}
			}.start();
		} else {			
			 //没有网络（Toast提示）
			 Toast.makeText(this, R.string.neterror, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The password is lowercased before any check, so mixed-case input is sent in lowercase. The
	 * checks run in order: an empty field, a length other than 11, then the number pattern for
	 * application channel 23. For example, 13012345678 passes all three checks, while 13312345678
	 * fails only the last.
	 */
	private void doNormalLogin(){
		String userName = et_login_mobile.getText() + "";
		String passWord = et_login_password.getText() + "";

		passWord = passWord.toLowerCase();
		if (userName == null || "".equals(userName) || passWord == null || "".equals(passWord)) {
			Toast.makeText(this, R.string.moble_password_isnotnull, Toast.LENGTH_SHORT).show();
		} else if (userName.length() != 11) {
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
		}  else if(code == 23  && !isUnicomMobile(userName)) {
			Toast.makeText(this, "必须使用联通手机号码注册",  Toast.LENGTH_LONG).show();
		} else {
			ComonLog.v("LoginActivity", "使用康康用户登录");
			nowUser = new LoginUser(userName, passWord, 1);
			loginServer(nowUser);
		}
	}
	
	/**
	 * Matches exactly 11 digits: a 1, then 30 to 32, 55, 56, 85 or 86, then eight more digits.
	 */
	private boolean isUnicomMobile(String mobile) { 
		/* 
		联通：130、131、132、155、156、185、186
		*/  
		Pattern p = Pattern
				.compile("^1(3[0-2]|5[56]|8[56])\\d{8}$");  
		Matcher m = p.matcher(mobile);  
		return m.matches();  
		
	}

	/**
	 * Only emptiness is checked here, so a channel user name need not be an 11-digit phone number.
	 * Outside channel mode it falls back to doNormalLogin.
	 */
	private void doChannelLogin() {
		//Channel Support
		if(!useChannel()) {
			doNormalLogin();
		} else {
			ComonLog.v("LoginActivity", "使用渠道用户登录:" + channelCode);
			String userName = et_login_mobile.getText() + "";
			String passWord = et_login_password.getText() + "";
			passWord = passWord.toLowerCase();
			if (userName.isEmpty() || passWord.isEmpty()) {
				Toast.makeText(this, "请输入正确的用户名和密码", Toast.LENGTH_SHORT).show();
			} else {
				nowUser = new LoginUser(userName, passWord, 
						1);
				loginServer(nowUser);
			}
		}
	}

	/**
	 * Called on each resume after channelCode is read. Channel mode clears the field, shows the
	 * channel hint and accepts any text. Otherwise the field accepts digits and shows the mobile
	 * hint.
	 */
	private void changeLoginTip() {
		if (useChannel()) {
			if (et_login_mobile != null) {
				et_login_mobile.setHint(getChannelHint());
				et_login_mobile.setText("");
				et_login_mobile.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			if (k_auth_act_login_btn_qq_login != null) {
				k_auth_act_login_btn_qq_login.setVisibility(View.INVISIBLE);
			}
		} else {
			et_login_mobile.setHint(getNormalHint());
			et_login_mobile.setInputType(InputType.TYPE_CLASS_NUMBER);
			if (TalmeliaApplication.getSharedApplication().
					getChannel().code == 16) {
				k_auth_act_login_btn_qq_login.setVisibility(View.INVISIBLE);
			} else {
				k_auth_act_login_btn_qq_login.setVisibility(View.VISIBLE);
			}
			if (code == 23) {
				k_auth_act_login_btn_qq_login.setVisibility(View.GONE);
			}
		}
		
		// Bit 0 of the product ID sets the QQ button's final visibility, and application channel
		// 23 hides it regardless. For example, ID 5 (binary 101) shows the button and ID 4 (binary
		// 100) hides it.
		int ProductID = ChannelUtil.getProductID(this.context);
    	boolean qqLogin = (ProductID&(1<<0))!=0;
    	if(qqLogin && code != 23) {
    		k_auth_act_login_btn_qq_login.setVisibility(View.VISIBLE);
    	} else {
    		k_auth_act_login_btn_qq_login.setVisibility(View.GONE);
    	}
	}
	
	private String getNormalHint() {
		return getResources().getString(R.string.k_auth_mobile);
	}
	private String getChannelHint() {
		// Only channel 16 has a hint string; any other channel gets an empty hint.
		return channelCode == 16 ?
				getResources().getString(R.string.k_auth_act_login_looyu_user) :
				"";
	}
	
	private boolean useChannel() {
		return channelCode == 16;
	}

	private void jumpToMain(boolean relogin) {
		// On a first open, the launch state is saved as false and LaunchTipActivity is shown
		// instead of the home screen.
		if(isFirstOpen){
			SharedPreferencesUtil.saveLaunchState(LoginActivity.this, false);
			Intent LIntent = new Intent(this, LaunchTipActivity.class);
			startActivity(LIntent);
			finish();
		}else{
			Intent intent = new Intent(this, HomeFragmentActivity.class);
			if (relogin) {
				intent.putExtra("refresh_mainpage", true);
			}
			intent.putExtra("tabIndex", tabIndex);
			intent.putExtra("tabSubIndex", tabSubIndex);
			// Finishes every activity still held in the application's soft-reference list,
			// skipping references already cleared, then empties the list. The home screen
			// therefore starts with none of those screens beneath it.
			for (SoftReference<Activity> historyActivity : TalmeliaApplication
					.getSharedApplication().getActivities()) {
				if (historyActivity != null) {
					Activity activity = historyActivity.get();
					if (activity != null) {
						activity.finish();
					}
				}
			}
			
			TalmeliaApplication.getSharedApplication().getActivities().clear();
			
			startActivity(intent);
			finish();
		}
	}
	
	private boolean willExit = false;

	// A second press within 5 seconds exits the app
	private void handleExit() {
		if (!willExit) {
			Toast.makeText(this, R.string.confirm_exit, Toast.LENGTH_SHORT).show();
			willExit = true;
			// The delayed -1 message resets willExit in the handler, which is what closes the
			// window for a second press.
			mHander.sendEmptyMessageDelayed(-1, 5000L);
		} else {
			finish();
			System.exit(0);
		}
	}
	
	/**
	 * Handles going back from this screen. quick_page returns to QuickLoginActivity, and
	 * setting_page opens HomeFragmentActivity aimed at the settings page. Anything else, including
	 * a missing extra (treated as main_page), goes through jumpToMain without the refresh flag.
	 */
	private void jumpToFrom() {
		Intent i = this.getIntent();
		String from_page = "";
		if (i != null) {
			from_page = i.getStringExtra("from_page");
			if (from_page == null || from_page.isEmpty()) {
				from_page = "main_page";
			}
		}
		
		if ("quick_page".equals(from_page)) {
			Intent intent = new Intent(this, QuickLoginActivity.class);
			if (useChannel()) {
				intent.putExtra("channel", channelCode);
			}
			startActivity(intent);
			finish();
		} else if ("setting_page".equals(from_page)) {
			Intent intent = new Intent(this, HomeFragmentActivity.class);
			intent.putExtra("to_page", "setting_page");
			if (useChannel()) {
				intent.putExtra("channel", channelCode);
			}
			startActivity(intent);
			finish();
		} else {
			jumpToMain(false);
		}
	}
	
	public void startSyncFriendsMeb(){
		String token = getToken();
		// The log records only whether a token exists, never its value.
		ComonLog.print("LoginActivity token  data" + (token != null));
		Intent i = new Intent(LoginActivity.this,
				SyncFriendsMebService.class);
		i.putExtra("token", token);
		startService(i);
	}
	
	/**
	 * Merges each entry into the regInfo object inside the application's current login JSON,
	 * changing that object in place. A missing login user leaves everything unchanged, and so does
	 * a missing regInfo, through a caught JSONException.
	 */
	private void updateUserInfo(HashMap<String,String> registerInfo,boolean delete){
		if (registerInfo != null ) {
			JSONObject curUserInfo = 
					TalmeliaApplication.getSharedApplication().getLoginUser();
			System.out.println("curUserInfo:"+(curUserInfo != null));
			if(curUserInfo != null){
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
	
	private void getDataAndJump() {
		// Starts the background services first, then leaves for the main screen with
		// refresh_mainpage set.
		startServiceList();
		jumpToMain(true);
	}

	private String from_page;
	private String dialogName;
	private String tips;
	/**
	 * Created as an activity field, so it is bound to the main thread's looper. This lets the
	 * worker threads hand their results back to code that can touch views.
	 */
	private Handler mHander = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 5003) {
				closeProgressDialog();
				JSONObject resultInfo = (JSONObject) msg.obj;

				//save to file
				if (resultInfo != null) {
					writeCache(resultInfo.toString(), "login_user.json");
					try {
						JSONObject regInfo = resultInfo.getJSONObject("regInfo");
						if (regInfo != null) {
							// optInt gives 0 when myId is absent. A missing regInfo throws and is
							// caught, leaving _id unchanged.
							nowUser._id = regInfo.optInt("myId");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// userType 0 marks a password login app-wide. initViews reads this field to decide
				// whether to prefill the fields.
				TalmeliaApplication.userType = 0;
				SharedPreferencesUtil.saveLoginUser(LoginActivity.this, nowUser);
				TalmeliaApplication.getSharedApplication().setLoginUser(resultInfo);
				// save the user's info to the Application's variable
				TalmeliaApplication.getSharedApplication().setLoginInfo(nowUser);
				TalmeliaApplication.getSharedApplication().setLogin(true);

				getDataAndJump();
			} else if (msg.what == 5004) {
				closeProgressDialog();
				TalmeliaApplication.userType = 0;
				JSONObject errorInfo = (JSONObject) msg.obj;
				handleError(errorInfo, R.string.login_error);
			} else if(msg.what == -1){
				willExit = false;
			}else if(msg.what == 5012){
				// Clears the input fields, then copies the server token and hasRegister into
				// nowUser. When regInfo gives userType 40, name and password come from real_name
				// and userPwd, or are blanked if real_name is empty. Otherwise the mobile number
				// becomes the name.
				closeProgressDialog();
				et_login_mobile.setText("");
				et_login_password.setText("");
				JSONObject resultInfo = (JSONObject) msg.obj;
				//save to file
				if (resultInfo != null) {
					writeCache(resultInfo.toString(), "login_user.json");
					try {
						String token = resultInfo.getString("token");
			        	int status = resultInfo.getInt("hasRegister");
			        	nowUser.token = token;
			        	nowUser.hasRegister = status;
			        	JSONObject regInfo = resultInfo.getJSONObject("regInfo");
						if (regInfo != null) {
							nowUser._id = regInfo.optInt("myId");
							// optInt gives 0 when userType is absent, so the string becomes "0"
							// rather than empty.
							nowUser.userType = regInfo.optInt("userType") +"";
							nowUser.openId = regInfo.optString("openId");String userName = regInfo.optString("mobile");
							if(nowUser.userType != null && !nowUser.userType.equals("")
									&& nowUser.userType.equals("40")){
								String user_name = regInfo.optString("real_name");
								String user_pwd = regInfo.optString("userPwd");
								if(user_name != null && !user_name.equals("")){
									nowUser.user_name = user_name;
									nowUser.user_password = user_pwd;
								}else{
									nowUser.user_name = "";
									nowUser.user_password = "";
								}
							}else{
								nowUser.user_name = userName;
								nowUser.user_password = regInfo.optString("userPwd");
							}
						}
						
						SharedPreferencesUtil.saveLoginUser(LoginActivity.this, nowUser);
						TalmeliaApplication.getSharedApplication().setLoginUser(resultInfo);
						// save the user's info to the Application's variable
						TalmeliaApplication.getSharedApplication().setLoginInfo(nowUser);
						TalmeliaApplication.getSharedApplication().setLogin(true);
						TalmeliaApplication.userType = 40;
			        	// hasRegister 0 sends a new QQ user through getQQUserInfo toward the
			        	// binding screen. Any other value goes straight to the home screen and
			        	// deletes the saved QQ profile.
			        	if(nowUser.hasRegister == 0){
			        		TalmeliaApplication.getSharedApplication().setAllFriendsList(null);
			        		getQQUserInfo(nowUser);
			        	}else{
			        		startServiceList();
			        	    getDataAndJump();
			        	    SharedPreferencesUtil.deleteQQLoginUserInfo(LoginActivity.this);
			        	}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if(msg.what == 5013){
				closeProgressDialog();
				JSONObject errorInfo = (JSONObject) msg.obj;
				handleError(errorInfo, R.string.qq_login_error);
			}else if(msg.what == 5014){
				// Writes the QQ nickname, avatar URL and openid into regInfo, clears the friends
				// list and starts the services. It then replaces this screen with
				// ThirdBindMobileActivity, passing isFirst along.
				closeProgressDialog();
				LoginUser user = (LoginUser) msg.obj;
				HashMap<String,String> upadateInfo = new HashMap<String,String>();
				upadateInfo.put("bindedQQ", user.user_name);
				upadateInfo.put("headimg", user.headUrl);
				upadateInfo.put("real_name", user.user_name);
				upadateInfo.put("bindedOpenId", user.openId);
				updateUserInfo(upadateInfo, false);
				TalmeliaApplication.getSharedApplication().setAllFriendsList(null);
				startServiceList();
				
				Intent bind = new Intent(LoginActivity.this,ThirdBindMobileActivity.class);
				bind.putExtra("isFirst", isFirstOpen);
            	LoginActivity.this.startActivity(bind);
            	LoginActivity.this.finish();
			}else if(msg.what == 5015){
				// Leads to the same binding screen as 5014, but without merging any profile data,
				// since the message may carry no user.
				closeProgressDialog();
				TalmeliaApplication.getSharedApplication().setAllFriendsList(null);
				startServiceList();
				Intent bind = new Intent(LoginActivity.this,ThirdBindMobileActivity.class);
				bind.putExtra("isFirst", isFirstOpen);
            	LoginActivity.this.startActivity(bind);
            	LoginActivity.this.finish();
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		AnalyticsFactory.getAnalyser().onActivityResume(this);
		// The extras are read on every resume, so an intent delivered through onNewIntent takes
		// effect here.
		Intent intent = this.getIntent();
		int comeFromPassword = 0;
		if (intent != null) {
			channelCode = intent.getIntExtra("channel", 0);
			ComonLog.d("LoginActivity", "当前登录渠道:" + channelCode);
			if (useChannel()) {
				btn_find_password.setVisibility(View.INVISIBLE);
				btn_register.setText("康康用户登录");
			}
			from_page = intent.getStringExtra("from_page");
			isFirstOpen = intent.getBooleanExtra("isFirst", false);
			dialogName = intent.getStringExtra("dialogName");
			tips = intent.getStringExtra("tips");
			QQaction = intent.getStringExtra("QQaction");
			comeFromPassword = intent.getIntExtra("comeFromPassword", 0); 
		} 
		// An automatic QQ login runs only when the QQaction extra is login and the shared
		// Constants.login flag is 1. Resetting the flag to 0 stops a later resume from starting it
		// again.
		if(QQaction!=null && !QQaction.isEmpty() && QQaction.equals("login") && Constants.login == 1){
			tencent = Tencent.createInstance("your_qq_app_id", 
					 (context.getApplicationContext()));
			tencent.isSupportSSOLogin((Activity)LoginActivity.this);
			qqLogin((Activity)context);
			Constants.login = 0;
		}
	    changeLoginTip();
	    
	    // comeFromPassword 1 clears the password field that initViews may have filled from the
	    // saved user.
	    if (comeFromPassword == 1) {
	    	et_login_password.setText("");
	    }
	}
	
    
	@Override
	public void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onActivityPause(this);
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent in onResume would keep returning the first intent.
		this.setIntent(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private boolean checkNetWork(){
		// Shows a long toast when offline. The return value gates the login button in onClick.
		boolean available = getNetworkIsAvailable();
		if (!available) {
			Toast.makeText(this, R.string.neterror, Toast.LENGTH_LONG).show();
		} 
		return available;
	}
	
	private String QQaction;
}
