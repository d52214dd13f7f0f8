/*
 * Splash screen that reads the launch extras, sets up analytics and the sales channel, fades in
 * the welcome layout and then routes the user. The routes are a one-time tip screen, a quick-login
 * screen for channel code 23, or the home screen after restoring a stored login. With a stored
 * user and a network, autoLogin logs in on a background thread and hands the outcome to mHander as
 * a message code. Offline, the user is rebuilt from the cached login_user.json instead. When
 * launched with from "qqhealth", most outcomes pass through FromQQLogin, which compares the stored
 * openId with the one in the intent and shows a dialog on mismatch. setIntentJump must fill the
 * URL and extra fields before jump runs, and nowUser is shared state between jump, mHander and the
 * login helpers.
 */
package com.talmelia;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.activity.HomeFragmentActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.auth.LoginUser;
import com.talmelia.auth.QuickLoginActivity;
import com.talmelia.channel.Channel;
import com.talmelia.channel.ChannelUtil;
import com.talmelia.request.GetShareUrlTask;
import com.talmelia.util.ComonLog;
import com.talmelia.util.Constants;
import com.talmelia.util.DBManager;
import com.talmelia.util.SharedPreferencesUtil;
import com.talmelia.util.Util;
import com.igexin.sdk.PushManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Methods called here without a receiver and not defined in this class, such as getCacheJSON,
 * writeCache, getToken and startServiceList, are inherited from CommonActivity or its ancestors.
 */
public class LogoActivity extends CommonActivity {
	/**
	 * 启动页(LogoActivity)的主要作用: 
	 * 完成程序启动时的自动登录，显示当前版本信息 ，异步加载其它资源。 
	 */
	private String loginUrl = null;
	/**
	 * Built in setIntentJump by formatting the qquser_login_url resource with server_url;
	 * autoLogin uses it for openId logins.
	 */
	private String qqUserLoginUrl = null ;
	/**
	 * Default tab for the home screen, taken from the "tabIndex" extra.
	 */
	private int tabIndex = 0;
	/**
	 * Forwarded only when greater than 0, so both the default -1 and 0 mean no sub page is
	 * requested.
	 */
	private int tabSubIndex = -1;
	/**
	 * Uptime at creation, read by sleepBeforeJump to work out how long the splash has already been
	 * shown.
	 */
	private long startLoad;
	private String mItem = null;
	/**
	 * When true, setIntentJump calls jump at once instead of waiting for the 1200 ms fade-in to
	 * end.
	 */
	private boolean directlyLogin = false; // 是否跳过启动界面
	private DBManager mgr;
	/**
	 * Filled from the "accesstoken", "openid" and "accesstokenexpiretime" extras; the openid is
	 * reset to null when it equals "$OPID$", which FromQQLogin then treats as a mismatch.
	 */
	private String QQAccessToken,QQOpenId,QQAccessTokenExpireTime;
	/**
	 * Launch source from the "from" extra; the value "qqhealth" routes the login outcomes through
	 * FromQQLogin.
	 */
	private String from;
	/**
	 * Read once in onCreate; code 23 sends users with no stored login to QuickLoginActivity and is
	 * excluded from the qqhealth route.
	 */
	private int channelCode;
	private final int FIRST_PUBLISH = -1;
	/**
	 * Re-read from preferences in jump, then forced to false for channels whose productId has the
	 * lowest bit clear.
	 */
	private boolean isFirstLaunch = true;
	/**
	 * Stored login user, loaded in jump and updated by mHander before it is saved or passed on.
	 */
	private LoginUser nowUser = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TalmeliaApplication.isload = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo);
		// The channel code is cached here so jump can compare it against 23 without fetching the
		// channel again.
		channelCode = ChannelUtil.getChannel(getApplicationContext()).code ;

		startLoad = SystemClock.uptimeMillis();
		ComonLog.d("LogoActivity", "LogoActivity.ocCreate");
		mgr = new DBManager(this);
		PushManager.getInstance().initialize(getApplicationContext());
		Intent intent = getIntent();
		// Reads the extras and starts the splash flow, which ends in jump.
		setIntentJump(intent);

	}

	/**
	 * Returns versionName from the PackageInfo of this app's own package, queried with flags 0.
	 */
	private String getAppVersionName() {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String version = packInfo.versionName;
		return version;
	}

	/**
	 * Chooses the next screen; every branch either starts another activity or hands off to
	 * autoLogin, whose answer later arrives in mHander.
	 */
	private void jump() {
		nowUser = SharedPreferencesUtil.getLoginUser(this);
		isFirstLaunch = SharedPreferencesUtil.getLaunchState(this);
		// Example: productId 6 gives 6 & 1 = 0, so the tip page is skipped; productId 7 gives 1
		// and keeps it.
		if ((ChannelUtil.getChannel(this).productId & 1 ) == 0) {
			// 此类渠道不显示启动提示页
			isFirstLaunch = false;
		}
		// The share URL request runs whenever a network is available, independently of which route
		// is taken below.
		String url=Util.getServerUrl(this)+"/"+this.getResources()
				.getString(R.string.share_url);
		if(Util.getNetworkIsAvailable(this)){
			GetShareUrlTask getTask=new GetShareUrlTask(this,url,false);
			getTask.execute();
		}
		// A first launch from qqhealth goes straight to FromQQLogin and does not clear the launch
		// state, so the tip page can still show on a later ordinary launch.
		if(from!=null&&!from.isEmpty()&&from.equals("qqhealth") && isFirstLaunch && channelCode != 23){
			FromQQLogin(nowUser,isFirstLaunch);
		}else{
			if (isFirstLaunch) {
				// The launch state is cleared before the tip page opens, so the tip page appears
				// only once.
				SharedPreferencesUtil.saveLaunchState(this, false);
				Intent LIntent = new Intent(this, LaunchTipActivity.class);
				startActivity(LIntent);
				finish();
			} else {
				ComonLog.d("LogoActivity", "start loging...");
				// No stored user: depending on the launch source and the channel, go to the QQ
				// flow, quick login, or an anonymous home screen.
				if (nowUser == null) {
					if(from!=null&&!from.isEmpty()&&from.equals("qqhealth")&&channelCode != 23){
						FromQQLogin(nowUser,isFirstLaunch);
					}else{
						if(channelCode == 23){
							unicomLogin();
						}else{
							// Only this anonymous home branch and the tip-page branch differ in
							// whether the splash finishes; here the splash is left on the back
							// stack.
							Intent intent = new Intent(this, HomeFragmentActivity.class);
							intent.putExtra("tabIndex", tabIndex);
							if (tabSubIndex > 0) {
								intent.putExtra("tabSubIndex", tabSubIndex);
							}
							if (mItem != null) {
								intent.putExtra("mItem", mItem);
							}							
							startActivity(intent);
						}
					}
				} else {
					// Online, the login is checked against the server, and the result comes back
					// through mHander.
					if (getNetworkIsAvailable()) {
						autoLogin(nowUser);
					} else {
						// Offline, the user is rebuilt from the cached server response: the token
						// and the regInfo fields are copied, and userType is turned from an int
						// into text, so 40 becomes "40".
						JSONObject json_user = getCacheJSON("login_user.json");
						try {
							String token = json_user.getString("token");
							nowUser.token = token;
							JSONObject regInfo = json_user.getJSONObject("regInfo");
							if (regInfo != null) {
								nowUser._id = regInfo.optInt("myId");
								nowUser.userType = regInfo.optInt("userType")+"";
								nowUser.openId = regInfo.optString("openId");
								String userName = regInfo.optString("mobile");
								// Accounts of type "40" take their name and password from
								// real_name and userPwd, or blanks when real_name is empty; other
								// accounts use mobile as the name.
								if (nowUser.userType != null&& !nowUser.userType.equals("")&& nowUser.userType.equals("40")) {
									String user_name = regInfo.optString("real_name");
									String user_pwd = regInfo.optString("userPwd");
									if(user_name != null&& !user_name.equals("")){
										nowUser.user_name = user_name;
										nowUser.user_password = user_pwd;
									}else{
										nowUser.user_name  = "";
										nowUser.user_password = "";
									}
								} else {
									nowUser.user_name = userName;
									nowUser.user_password = regInfo.optString("userPwd");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(from!=null&&!from.isEmpty()&&from.equals("qqhealth")&&channelCode != 23){
							FromQQLogin(nowUser,isFirstLaunch);
						}else{
							// Offline type "40" accounts still have their expiry string checked;
							// an expired one posts 0x1398 so mHander clears the login on the main
							// thread.
							if (nowUser.userType != null&& !nowUser.userType.equals("")&& nowUser.userType.equals("40")) {
								String expire = nowUser.expires_in;//过期时间
								if(isQQEXPIRES(expire)){
									Message mMsg = new Message();
						            mMsg.what = 0x1398;
						            mMsg.obj = "QQ用户授权登录过期，请重新登录！";
						            mHander.sendMessage(mMsg);
								}else{
									// Otherwise the cached JSON is accepted as the current login
									// and home opens without any server check.
									TalmeliaApplication.getSharedApplication().setLoginUser(json_user);// 暂存
									TalmeliaApplication.getSharedApplication().setLogin(true);
									Intent intent = new Intent(this, HomeFragmentActivity.class);
									intent.putExtra("tabIndex", tabIndex);
									if (tabSubIndex > 0) {
										intent.putExtra("tabSubIndex", tabSubIndex);
									}
									if (mItem != null) {
										intent.putExtra("mItem", mItem);
									}		
									startActivity(intent);
								}
							} else {
								TalmeliaApplication.getSharedApplication().setLoginUser(json_user);// 暂存
								TalmeliaApplication.getSharedApplication().setLogin(true);
								Intent intent = new Intent(this, HomeFragmentActivity.class);
								intent.putExtra("tabIndex", tabIndex);
								if (tabSubIndex > 0) {
									intent.putExtra("tabSubIndex", tabSubIndex);
								}
								if (mItem != null) {
									intent.putExtra("mItem", mItem);
								}							
								startActivity(intent);
							}
						}
					}
				}

			}
		}
	}
	/**
	 * 从QQ健康进入需要的流程
	 * @param nowUser
	 */
	private void FromQQLogin(LoginUser nowUser,boolean isFirst){
		// With no stored user, the only action is a dialog asking for a QQ login.
		if(nowUser == null){
			showQQOkDialog(getApplicationContext(), "你需要使用QQ登录才能上传健康数据哦~",isFirst);
		}else{
			// Re-reads the stored user from preferences; the parameter only decides the null case
			// above.
			LoginUser nowUser1 = SharedPreferencesUtil.getLoginUser(this);
			String type = nowUser1.userType;
			String currentOpenId = nowUser1.openId;
			if (type != null&& !type.equals("")&& type.equals("40")) {
				String expire = nowUser1.expires_in;//过期时间
				// An expired type "40" login is wiped from preferences, from the application state
				// and from the QQ cache file before the same login prompt is shown.
				if(isQQEXPIRES(expire)){
					Toast.makeText(getApplicationContext(), "QQ用户授权登录过期，请重新登录！", Toast.LENGTH_LONG).show();
					SharedPreferencesUtil.deleteQQLoginUserInfo(this);
					TalmeliaApplication.getSharedApplication().setLoginUser(null);
					TalmeliaApplication.getSharedApplication().setLoginInfo(null);
					TalmeliaApplication.getSharedApplication().setLogin(false);
					TalmeliaApplication.userType = 0;
					CommonActivity.deleteCache("QQ_login_user.json");
					showQQOkDialog(getApplicationContext(), "你需要使用QQ登录才能上传健康数据哦~",isFirst);
					return;
				}
				// Both openIds are known, so the session is registered as logged in before they
				// are compared.
				if(currentOpenId!=null&&QQOpenId!=null){
					JSONObject json_user = getCacheJSON("login_user.json");
					TalmeliaApplication.getSharedApplication().setLoginUser(json_user);// 暂存
					TalmeliaApplication.getSharedApplication().setLoginInfo(nowUser1);
					TalmeliaApplication.getSharedApplication().setLogin(true);
					if(QQOpenId.equals(currentOpenId)){
						if(QQAccessTokenExpireTime!=null&&!QQAccessTokenExpireTime.isEmpty()){
							// The extra holds seconds; multiplying by 1000 gives milliseconds for
							// Date, and the pattern matches the one isQQEXPIRES parses.
							long exprires_in = Long.parseLong(QQAccessTokenExpireTime)*1000;
							//将毫秒值换为日期
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm");  //这个是你要转成后的时间的格式   
					        String date = sdf.format(new Date(exprires_in));// 时间戳转换成时间   
					        System.out.println("最新有效期："+date);
							nowUser1.expires_in = date;
						}
						if(QQAccessToken!=null&&!QQAccessToken.isEmpty()){
							nowUser1.access_token = QQAccessToken;
						}
						// The refreshed token and expiry are saved before home opens, and only
						// this route passes the "isFirst" extra.
						SharedPreferencesUtil.saveLoginUser(this, nowUser1);
						startServiceList(); 
						Intent intent = new Intent(this, HomeFragmentActivity.class);
						intent.putExtra("tabIndex", tabIndex);
						intent.putExtra("isFirst", isFirst);
						if (tabSubIndex > 0) {
							intent.putExtra("tabSubIndex", tabSubIndex);
						}
						if (mItem != null) {
							intent.putExtra("mItem", mItem);
						}		
						startActivity(intent);
					}else{
						// Different openIds keep the stored login but show the mismatch dialog
						// instead of opening home.
						SharedPreferencesUtil.saveLoginUser(this, nowUser1);
						startServiceList(); 
						showQQChangeDialog(getApplicationContext(), "当前使用的QQ帐号和手机QQ登录账号不一致，无法在手机QQ-健康中心显示数据。",isFirst);
					}
						
				}else{
					// A missing openId on either side is handled like a mismatch.
					JSONObject json_user = getCacheJSON("login_user.json");
					System.out.println();
					TalmeliaApplication.getSharedApplication().setLoginUser(json_user);// 暂存
					TalmeliaApplication.getSharedApplication().setLoginInfo(nowUser1);
					TalmeliaApplication.getSharedApplication().setLogin(true);
					SharedPreferencesUtil.saveLoginUser(this, nowUser1);
					startServiceList(); 
					showQQChangeDialog(getApplicationContext(), "当前使用的QQ帐号和手机QQ登录账号不一致，无法在手机QQ-健康中心显示数据。",isFirst);
				}
			} else {
				//当前为普通用户登录,切由手机登录
				JSONObject json_user = getCacheJSON("login_user.json");
				System.out.println("当前普通用户登录sj:"+(json_user != null));
				TalmeliaApplication.getSharedApplication().setLoginUser(json_user);// 暂存
				TalmeliaApplication.getSharedApplication().setLoginInfo(nowUser1);
				TalmeliaApplication.getSharedApplication().setLogin(true);
				SharedPreferencesUtil.saveLoginUser(this, nowUser1);
				startServiceList(); 
				// Non-"40" users are still logged in, but they are offered a switch to a QQ
				// account through the dialog.
				showQQChangeDialog(getApplicationContext(), "您当前的登录类型是手机登录，无法在手机QQ-健康中心显示数据，需要切换到QQ账号登录吗？",isFirst);
			}
		}
		
	}
	/**
	 * 判断QQ登录是否过期
	 * @param dateStr
	 * @return
	 */
	private boolean isQQEXPIRES(String dateStr){
		// Starts as expired, so a null or unparsable date string, which throws into the empty
		// catch, also counts as expired.
		boolean isPased = true;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH-mm");
		try {
			Date dt1 = df.parse(dateStr);
			Date date = new Date();
			Long time = date.getTime();
			Date d = new Date(time);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm");
			//将时间解析为同样的精确体系再进行比较
			Date dt2 = df.parse(sdf.format(d));
			if (dt1.getTime() > dt2.getTime()) {
				//授权还没过期
				isPased = false;
			} else if (dt1.getTime() < dt2.getTime()) {
				//授权已经过期
				isPased = true;
			} else{
				//过期
				isPased = true;

			}
		} catch (Exception exception) {
		}
			return isPased;
		
	}
	
	/**
	 * Runs the network login on a new thread and reports back only through mHander messages, so no
	 * UI work happens off the main thread.
	 */
	private void autoLogin(LoginUser logUser) {
		LoginUser mCurUser = logUser;
		new Thread() {
			@Override
			public void run() {
				JSONObject resultInfo;
				// Type "40" users log in by openId after the expiry check; all others log in with
				// the stored name, password and device token.
				if (mCurUser.userType != null && !mCurUser.userType.equals("") && mCurUser.userType.equals("40")) {
					String expire = nowUser.expires_in;//过期时间
					if (isQQEXPIRES(expire)) {
						Message mMsg = new Message();
						mMsg.what = 0x1398;
						mMsg.obj = "QQ用户授权登录过期，请重新登录！";
						mHander.sendMessage(mMsg);
					} else {
						HashMap<String, String> loginInfo = new HashMap<String, String>();
						loginInfo.put("openid", mCurUser.openId);
						loginInfo.put("userType", mCurUser.userType);
						loginInfo.put("system", "0");
						String clientId = SharedPreferencesUtil.getPushClientId(LogoActivity.this);
						// The push client id is sent only when one has been stored and it is
						// non-empty.
						if(clientId!=null&&!clientId.isEmpty()){
							loginInfo.put("clientId",clientId);
						}
						resultInfo = Util.login(qqUserLoginUrl, loginInfo);
						Message mMsg = new Message();
						mMsg.obj = resultInfo;
						// isSuccessful picks the success or failure code, and the raw response
						// travels in obj either way.
						if (isSuccessful(resultInfo)) {
							mMsg.what = 0x1394;
						} else {
							mMsg.what = 0x1395;
						}
						mHander.sendMessage(mMsg);
					}
				} else {
					HashMap<String, String> loginInfo = new HashMap<String, String>();
					loginInfo.put("userName", mCurUser.user_name);
					loginInfo.put("password", mCurUser.user_password);
					loginInfo.put("deviceToken", getDevicetoken());
					loginInfo.put("system", "0");
					String clientId = SharedPreferencesUtil.getPushClientId(LogoActivity.this);
					if (clientId != null && !clientId.isEmpty()) {
						loginInfo.put("clientId", clientId);
					}
					resultInfo = Util.login(loginUrl, loginInfo);
					Message mMsg = Message.obtain();
					mMsg.obj = resultInfo;
					if (isSuccessful(resultInfo)) {
						mMsg.what = 0x138B;
					} else {
						mMsg.what = 0x138C;
					}
					mHander.sendMessage(mMsg);
				}
			}
		}.start();
	}
	/**
	 * The Handler is created with the activity on the main thread, so handleMessage runs there; it
	 * receives the codes posted by autoLogin, jump and getQQDetail.
	 */
	private Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Password login succeeded: the response is cached as login_user.json, and nowUser is
			// refreshed from regInfo before it is saved.
			if (msg.what == 0x138B) {
				JSONObject resultInfo = (JSONObject) msg.obj;
				JSONObject regInfo;
				try {
					regInfo = resultInfo.getJSONObject("regInfo");
					if (regInfo != null) {
						writeCache(resultInfo.toString(), "login_user.json");
						nowUser.user_name = regInfo.optString("mobile");
						nowUser._id = regInfo.optInt("myId");
						nowUser.user_password = regInfo.optString("userPwd");
					}
					TalmeliaApplication.userType = 0;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				System.out.println("自动登录后ennmnjjjj："+(resultInfo != null));
				// Both branches save nowUser and register the login; autoSuccess also starts the
				// services and opens home.
				if (from != null && !from.isEmpty() && from.equals("qqhealth")) {
					SharedPreferencesUtil.saveLoginUser(LogoActivity.this, nowUser);
					TalmeliaApplication.getSharedApplication().setLoginUser(resultInfo);// 暂存
					TalmeliaApplication.getSharedApplication().setLoginInfo(nowUser);
					TalmeliaApplication.getSharedApplication().setLogin(true);
					FromQQLogin(nowUser, isFirstLaunch);
				} else {
					autoSuccess(resultInfo);
				}
			} else if (msg.what == 0x138C) {// 登录失败
				TalmeliaApplication.userType = 0;
				JSONObject obj = (JSONObject) msg.obj;
				if (from != null && !from.isEmpty() && from.equals("qqhealth")) {
					FromQQLogin(nowUser, isFirstLaunch);
				} else {
					autoFaile();
				}
			} else if (msg.what == 0x1394) {
				// openId login succeeded; a null response skips all of the steps below, including
				// navigation.
				JSONObject resultInfo = (JSONObject) msg.obj;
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
							nowUser.userType = regInfo.optInt("userType")+"";
							nowUser.openId = regInfo.optString("openId");
							String userName = regInfo.optString("mobile");
							if (nowUser.userType != null && !nowUser.userType.equals("") && nowUser.userType.equals("40")) {
								nowUser.user_name = "";
								nowUser.user_password = "";
							} else {
								nowUser.user_name = userName;
								nowUser.user_password = regInfo.optString("userPwd");
							}
						}
						TalmeliaApplication.userType = 40;
						JSONObject json_user2 = getCacheJSON("QQ_login_user.json");
						// hasRegister 0 keeps the QQ login info and, when QQ_login_user.json is
						// cached, fetches the QQ profile with its access_token; result 2 makes
						// getQQDetail answer with 0x13A9.
						if (nowUser.hasRegister == 0) {
							if (json_user2 != null) { // 有存储的QQ用户信息时，重新获取并与其绑定
								LoginUser user = new LoginUser();
								user.openId = nowUser.openId;
								user.access_token = json_user2.getString("access_token");
								getQQDetail(user, "正在加载中...", 2);
							}
							SharedPreferencesUtil.saveQQLoginUserInfo(LogoActivity.this);
						} else {
							SharedPreferencesUtil.deleteQQLoginUserInfo(LogoActivity.this);
						}
						if (from != null && !from.isEmpty() && from.equals("qqhealth")) {
							SharedPreferencesUtil.saveLoginUser(LogoActivity.this, nowUser);
							TalmeliaApplication.getSharedApplication().setLoginUser(resultInfo);// 暂存
							TalmeliaApplication.getSharedApplication().setLoginInfo(nowUser);
							TalmeliaApplication.getSharedApplication().setLogin(true);
							FromQQLogin(nowUser, isFirstLaunch);
						} else {
							autoSuccess(resultInfo);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			} else if (msg.what == 0x1395) {
				JSONObject obj = (JSONObject) msg.obj;
				// A failed openId login drops the stored QQ info before routing on.
				SharedPreferencesUtil.deleteQQLoginUserInfo(LogoActivity.this);
				if (from != null && !from.isEmpty() && from.equals("qqhealth")) {
					FromQQLogin(nowUser, isFirstLaunch);
				} else {
					autoFaile();
				}
			} else if (msg.what == 0x1398) {
				// Expired authorisation: clears preferences, application login state and the QQ
				// cache, then passes a null user so qqhealth launches get the login prompt.
				Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_LONG).show();
				SharedPreferencesUtil.deleteQQLoginUserInfo(LogoActivity.this);
				TalmeliaApplication.getSharedApplication().setLoginUser(null);
				TalmeliaApplication.getSharedApplication().setLoginInfo(null);
				TalmeliaApplication.getSharedApplication().setLogin(false);
				TalmeliaApplication.userType = 0;
				deleteCache("QQ_login_user.json");
				if (from != null && !from.isEmpty() && from.equals("qqhealth")) {
					FromQQLogin(null, isFirstLaunch);
				} else {
					autoFaile();
				}
			} else if (msg.what == 0x13A9) { // QQ用户登录后个人信息获取成功
				LoginUser user = (LoginUser) msg.obj;
				// Nickname, openId and avatar are merged into regInfo of the in-memory login JSON
				// only; updateUserInfo writes no cache file.
				HashMap<String, String> upadateInfo = new HashMap<String, String>();
				upadateInfo.put("bindedQQ", user.user_name);
				upadateInfo.put("bindedOpenId", user.openId);
				upadateInfo.put("headimg", user.headUrl);
				upadateInfo.put("real_name", user.user_name);
				updateUserInfo(upadateInfo, false);
			}
		}

	};

	// =============================设置Intent跳转到不同的界面======================================
	/**
	 * tabIndex为默认显示的页签; tabSubIndex：默认打开Fragment内的第几个子页面 ; mItem为传给主页的条目
	 * 
	 * @param intent
	 */
	public void setIntentJump(Intent intent) {
		SharedPreferencesUtil.initDownloadService(this);
		if (intent != null) {
			QQAccessToken = intent.getStringExtra("accesstoken");
			QQOpenId = intent.getStringExtra("openid");
			// The literal "$OPID$" is treated as no openId at all.
			if(QQOpenId!=null&&!QQOpenId.isEmpty()&&QQOpenId.equals("$OPID$")){
				QQOpenId = null;
			}
			QQAccessTokenExpireTime = intent.getStringExtra("accesstokenexpiretime");
			from = intent.getStringExtra("from");
			System.out.println("LogoFragment:from:"+from+",QQAccessToken:"+(QQAccessToken != null ? "***" : null)+",QQOpenId"+QQOpenId+",QQAccessTokenExpireTime"+QQAccessTokenExpireTime);
			// Missing extras fall back to tab 0, no sub page, no item and no direct login.
			tabIndex = intent.getIntExtra("tabIndex", 0);
			tabSubIndex = intent.getIntExtra("tabSubIndex", -1);
			mItem = intent.getStringExtra("mItem");
			directlyLogin = intent.getBooleanExtra("directlyLogin", false);
		}
		String serverurl = getResources().getString(R.string.server_url);
		// Both login URLs must be set here, before jump, because autoLogin reads them.
		loginUrl = getServiceUrl(R.string.user_login_url);
		qqUserLoginUrl = String.format(getResources().getString(R.string.qquser_login_url),serverurl);
		configureAnalyser();
		doChannel();
		if (directlyLogin) {
			jump();
		} else {
			// 设置版本号
			TextView welcome_version = (TextView) findViewById(R.id.welcome_version);
			welcome_version.setText("版本："+ getAppVersionName());
			// The version label is filled but left invisible.
			welcome_version.setVisibility(View.INVISIBLE);
			// The welcome layout fades from 0 to full opacity over 1200 ms, and jump runs when the
			// fade ends.
			AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(1200);
			RelativeLayout welcome_layout = (RelativeLayout) findViewById(R.id.welcome);
			welcome_layout.setAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					jump();
				}

			});
		}
	}

	/**
	 * Blocks the calling thread for whatever is left of 1500 ms since startLoad; for example, 400
	 * ms elapsed means a 1100 ms sleep, and 1500 ms or more means no sleep.
	 */
	private void sleepBeforeJump() {
		long now = SystemClock.uptimeMillis();
		if (now - startLoad < 1500 + 0) {
			try {
				ComonLog.d("LoginActivity",
						"Splash sleep " + (1500 - (now - startLoad))
								+ "ms in order to display at last 1500ms");
				Thread.sleep(1500 - (now - startLoad));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	// 自动登录成功
	private void autoSuccess(JSONObject resultInfo) {
		// Persists nowUser, registers both the raw response and the user on the application,
		// starts the services, then opens home with the tab extras; the splash is not finished
		// here.
		SharedPreferencesUtil.saveLoginUser(LogoActivity.this, nowUser);
		TalmeliaApplication.getSharedApplication().setLoginUser(resultInfo);// 暂存
		TalmeliaApplication.getSharedApplication().setLoginInfo(nowUser);
		TalmeliaApplication.getSharedApplication().setLogin(true);
		startServiceList();
		Intent intent = new Intent(this, HomeFragmentActivity.class);
		intent.putExtra("tabIndex", tabIndex);
		if (tabSubIndex > 0) {
			intent.putExtra("tabSubIndex", tabSubIndex);
		}
		if (mItem != null) {
			intent.putExtra("mItem", mItem);
		}		
		startActivity(intent);
		
	}

	// 自动登录失败
	private void autoFaile() {
		// Only tabIndex is forwarded; tabSubIndex and mItem are dropped on this path.
		Intent intent = new Intent(this, HomeFragmentActivity.class);
		intent.putExtra("tabIndex", tabIndex);
		startActivity(intent);
	}

	/**
	 * Copies each map entry into regInfo of the application's login JSON in place; a null map or
	 * no login JSON does nothing, and a missing regInfo throws into the catch.
	 */
	private void updateUserInfo(HashMap<String, String> registerInfo, boolean delete) {
		if (registerInfo != null) {
			JSONObject curUserInfo = TalmeliaApplication.getSharedApplication().getLoginUser();
			System.out.println("curUserInfo:" + (curUserInfo != null));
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

	/**
	 * Without a network nothing happens; otherwise the QQ profile is fetched on a new thread.
	 */
	private void getQQDetail(final LoginUser user, final String tip, final int result) {
		boolean hasNetwork = getNetworkIsAvailable();
		if (hasNetwork) {
			try {
				new Thread() {
					public void run() {
						try {
							String userData = Util.getDetail(Constants.GET_QQ_USERINFO + "access_token="
									+ user.access_token + "&oauth_consumer_key=YOUR_QQ_APP_ID&openid="
									+ user.openId);
							if (!TextUtils.isEmpty(userData)) {
								JSONObject jsonObject = new JSONObject(userData);
								int status = jsonObject.getInt("ret");
								Message mMsg = new Message();
								// Only ret 0 posts a message; empty data or a non-zero ret end
								// silently.
								if (status == 0) {
									user.user_name = jsonObject.getString("nickname");
									user.headUrl = jsonObject.getString("figureurl_qq_1");
									// With a session token the profile is also posted to
									// editThirdPartyUser, and the user goes back in obj; without
									// one, obj carries a failure text.
									if (getToken() != null) {
										HashMap<String, String> loginInfo = new HashMap<String, String>();
										loginInfo.put("userInfo", userData);
										String serverurl = getResources().getString(R.string.server_url);
										String editThirdPartyUser = String.format(
												getResources().getString(R.string.editThirdPartyUser), serverurl);
										Util.postQQUser(editThirdPartyUser + "?token="
												+ getToken(), loginInfo);
										mMsg.obj = user;
										// Codes are set only for result 2; any other result leaves
										// what at 0.
										if (result == 2) {
											mMsg.what = 0x13A9;
										}
									} else {
										mMsg.obj = "获取失败";
										if (result == 2) {
											mMsg.what = 0x13AA;
										}
									}
									mHander.sendMessage(mMsg);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String[] getCacheFile() {
		// Lists no cache files for CommonActivity.
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onActivityPause below so the analyser sees this screen's session.
		AnalyticsFactory.getAnalyser().onActivityResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}

	@Override
	protected void onDestroy() {
		// The DBManager is released and cleared so it is not used after destruction.
		if (mgr != null) {
			mgr.releaseResource();
			mgr = null;
		}
		super.onDestroy();
		ComonLog.d("LogoActivity", "LogoActivity.onDestroy");
	}

	private void configureAnalyser() {
		// Analyser settings are applied before doChannel runs and before any screen is left.
		AnalyticsFactory.getAnalyser().setSessionContinueMillis(60);
		AnalyticsFactory.getAnalyser().setAnalyticsMode(1);
		AnalyticsFactory.getAnalyser().updateOnlineConfig(this);
		AnalyticsFactory.getAnalyser().setDebugMode(false);

		ComonLog.d("LogoActivity", "使用统计功能:" + true);

		// Logs the JSON built by getDeviceInfo, or null if building it failed.
		ComonLog.d("LogoActivity", "设备信息:" + getDeviceInfo());
	}

	private void doChannel() {
		Channel channel = ChannelUtil.getChannel(this);
		// The channel is stored on the application before ChannelUtil's cache is cleared.
		TalmeliaApplication.getSharedApplication().setChannel(channel);
		ComonLog.d("渠道:", channel.toJson());
		ChannelUtil.clearCache();
	}

	/**
	 * Builds JSON with the MAC address and a device id, where the id falls back from the telephony
	 * id to the MAC and then to ANDROID_ID; any exception yields null.
	 */
	public String getDeviceInfo() {
		String s = null;
		try {
			JSONObject json = new JSONObject();
			TelephonyManager tm = (TelephonyManager) this
					.getSystemService(TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();

			WifiManager wifi = (WifiManager) this
					.getSystemService(WIFI_SERVICE);

			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);

			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}

			if (TextUtils.isEmpty(device_id)) {
				device_id = Settings.Secure
						.getString(this.getContentResolver(),
								Settings.Secure.ANDROID_ID);
			}

			json.put("device_id", device_id);

			s = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return s;
	}
	
	/**
	 * Opens the quick-login screen and finishes the splash, so Back does not return here.
	 */
	private void unicomLogin(){
		Intent intent = new Intent(getApplicationContext(), QuickLoginActivity.class);
		startActivity(intent);
		finish();
	}
}
