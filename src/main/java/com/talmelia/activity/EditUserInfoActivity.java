/*
 * Lets a logged-in user edit and save their profile, bind a QQ account, change the bound mobile
 * number and change the head image. onCreate fills the form from the application's login-user JSON
 * (its "regInfo" object). QQ users (userType 40) follow a separate display path. Network calls run
 * on plain worker threads, and each reports back by sending a numbered Message to mHandler, which
 * runs on the UI thread. On a success code the handler merges the changed fields into the cached
 * regInfo through updateUserInfo, then redraws the form with setUIData, so the cached session JSON
 * stays in step with the server.
 */
package com.talmelia.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.TalmeliaApplication;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.auth.LoginUser;
import com.talmelia.auth.QQUtil;
import com.talmelia.util.ComonLog;
import com.talmelia.util.Constants;
import com.talmelia.util.DialogController;
import com.talmelia.util.KangCallBack;
import com.talmelia.util.SharedPreferencesUtil;
import com.talmelia.util.Util;
import com.talmelia.widget.RoundImageView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, date-set and radio-group listener, so the single onClick below
 * dispatches on the id of every wired view.
 */
public class EditUserInfoActivity extends CommonActivity implements
		View.OnClickListener, DatePickerDialog.OnDateSetListener, RadioGroup.OnCheckedChangeListener {
	private final static String TAG = EditUserInfoActivity.class.getSimpleName();
	private TextView tv_title;

	private RadioButton btn_women;
	private RadioButton btn_man;
	private ImageView btnClose, btnConfirm;
	private EditText etName;
	private EditText tv_height;
	private EditText tv_weight;
	private TextView et_data_birthday_user_info;
	private TextView qq_nickName;
	private TextView mobile;
	private RadioGroup radioGroup;

	private TextView btn_complete_habits;
	private TextView change_mobile;
	private TextView qq_bind;
	private RoundImageView iv_user_head;
	/**
	 * Written only by calculateAge. It keeps its previous value when the birthday text is not
	 * exactly 10 characters long.
	 */
	private int age;// 用户年龄
	/**
	 * Integer BMI. It persists between calls because calculateBMI returns the old value when
	 * neither the typed values nor the hints can be used.
	 */
	private int bmi;// bmi
	private String QQopenId;// QQOpenID

	private NumberFormat nf = null;
	private String userInfoSaveUrl;
	@SuppressWarnings("unused")
	private String dateStr;
	/**
	 * Maps server JSON field names to the view ids that show them. It is built once by
	 * getFieldToUIItem during initViews and read by getUserInfo, setUIData and QQUserSetData, so
	 * those methods must run after initViews.
	 */
	private HashMap<String, Integer> fieldToUIValue = null;
	/**
	 * Set only by handlePhoto after a new picture is taken. While it is true, sendUserInfo uploads
	 * photo_path and updateUserInfo writes headimg. Each success path clears it again.
	 */
	private boolean headimg_changed = false;
	private Dialog BindNewMobileDialog = null;
	private Dialog unBindThirdDialog = null;
	/**
	 * Local cache path of the chosen head image. When it is non-null, initUserHeadImg shows the
	 * local file instead of downloading.
	 */
	private String photo_path = null;
	/**
	 * Assigned on the save worker thread by sendUserInfo and read by the 2102 branch on the UI
	 * thread after the reply arrives.
	 */
	private HashMap<String, String> registerInfo = null;// 用户修改的账户信息
	/**
	 * Corner radius in dp; it is converted with dipToPx before the bitmap is rounded.
	 */
	private final static int HEAD_ICON_RADIUS = 2;
	/**
	 * Set by onCheckedChanged to 0 for the women button and 1 for the man button. getUserInfo
	 * reads the button state directly rather than this field.
	 */
	private int gender;
	/**
	 * 处理耗时后的数据
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			// Save succeeded. msg.obj is the server reply, which may carry a new headimg for QQ
			// users.
			if (msg.what == 2102) {// 保存用户信息成功
				closeProgressDialog();
				Toast.makeText(EditUserInfoActivity.this,
						R.string.modify_successful_msg, Toast.LENGTH_SHORT)
						.show();
				JSONObject resultInfo = (JSONObject) msg.obj;
				// The headimg value arrives with JSON punctuation still in it. Stripping quotes,
				// brackets, backslashes and newlines turns a value such as ["a\/b.jpg"] into
				// a/b.jpg.
				if(resultInfo != null && resultInfo.toString().contains("headimg")){
					QQhead = resultInfo.optString("headimg");
					QQhead = QQhead.replace("\"", "").replace("[", "").replace("]", "").replace("\\", "").replace("\n", "");
				}
				// This must run before headimg_changed is cleared, because updateUserInfo only
				// writes headimg while the flag is true. The activity then returns to
				// UserInfoActivity.
				updateUserInfo(registerInfo,false);
				headimg_changed = false;
				setUIData();
				Intent i = new Intent(EditUserInfoActivity.this,UserInfoActivity.class);
				startActivity(i);
				EditUserInfoActivity.this.finish();
			} else if (msg.what == 2103) {// 保存用户信息失败
				closeProgressDialog();
				JSONObject errorInfo = (JSONObject) msg.obj;
				// Passes the server error object, with modify_failed_msg as the fallback text, to
				// handleError.
				handleError(errorInfo, R.string.modify_failed_msg);
			} else if (msg.what == 5009) {
				closeProgressDialog();
				Toast.makeText(EditUserInfoActivity.this,
						R.string.modify_successful_msg, Toast.LENGTH_SHORT)
						.show();
				String newPassword = (String) msg.obj;
				LoginUser loginUser = TalmeliaApplication.getSharedApplication()
						.getLoginInfo();
				loginUser.user_password = newPassword;
				SharedPreferencesUtil.saveLoginUser(
						EditUserInfoActivity.this, loginUser);

			} else if (msg.what == 5010) {
				closeProgressDialog();
				JSONObject errorInfo = (JSONObject) msg.obj;
				handleError(errorInfo, R.string.modify_failed_msg);
			} else if (msg.what == 5021) {
				// msg.obj is a downloaded head bitmap. It is shown without a file tag, so
				// updateUserHeadImgPath finds no path from it.
				Bitmap headBitmap = (Bitmap) msg.obj;
				setUserHeadIcon(headBitmap, null);
			} else if (msg.what == 5022) {
				Toast.makeText(
						EditUserInfoActivity.this,
						getResources().getString(
								R.string.k_account_headimg_error),
						Toast.LENGTH_SHORT).show();
			}else if (msg.what == 5025) {// 发送手机验证码成功
				String str_sendedcode = getResources().getString(
						R.string.k_auth_act_register_btn_verify_sended);
				Toast.makeText(context, str_sendedcode, Toast.LENGTH_SHORT)
				.show();
			} else if (msg.what == 5026) {// 获取验证码失败
				JSONObject errorInfo = (JSONObject) msg.obj;
				String str_sendedcode = getResources().getString(
						R.string.k_auth_act_register_tip_verifycode_fail_get_msg
						);
				// The server's requestStatus text is preferred. If that key is missing, getString
				// throws and the generic verify-code failure text is shown instead.
				try {
				Toast.makeText(context,
						errorInfo.getString("requestStatus"),
						Toast.LENGTH_SHORT).show();
				}catch(JSONException e) {
					Toast.makeText(context,
							str_sendedcode,
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

			} else if (msg.what == 5027) {// 更换手机号成功
				// The dialog is the one built in onClick for change_mobile, which received
				// mHandler so that it can report here.
				if (BindNewMobileDialog != null) {
					BindNewMobileDialog.dismiss();
				}
				HashMap<String, String> upadateInfo1 = new HashMap<String, String>();
				// The new number is stored under both mobile and bindedMobile, so the form field
				// (bindedMobile) and the cached regInfo agree.
				upadateInfo1.put("mobile", (String) msg.obj);
				upadateInfo1.put("bindedMobile", (String) msg.obj);
				updateUserInfo(upadateInfo1,false);
				LoginUser loginUser = TalmeliaApplication.getSharedApplication().getLoginInfo();
				// The login account name is the mobile number, so it is replaced and saved to keep
				// the stored credentials valid.
				loginUser.user_name = (String) msg.obj;
				SharedPreferencesUtil.saveLoginUser(EditUserInfoActivity.this, loginUser);
				// Cleared before setUIData so that no later updateUserInfo call rewrites headimg
				// from a stale path.
				headimg_changed = false;
				setUIData();
				Toast.makeText(context, "更换手机号成功!", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 5028) {// 更换手机号失败
				JSONObject errorInfo = (JSONObject) msg.obj;
				try {
				Toast.makeText(context,
						errorInfo.getString("requestStatus"),
						Toast.LENGTH_SHORT).show();
				}catch(JSONException e) {
					Toast.makeText(context,
							"更换手机号失败!",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}else if(msg.what == 5029){//QQ绑定接口响应成功
				closeProgressDialog();
				LoginUser user = (LoginUser)msg.obj;
				qq_nickName.setText(user.user_name);
				qq_bind.setText("已绑定");
				qq_bind.setBackgroundResource(R.color.third_bind_bg);
				qq_bind.setClickable(false);
				// msg.obj is the LoginUser that postBindedQQ sent, holding the nickname and openId
				// just bound.
				HashMap<String, String> upadateInfo = new HashMap<String, String>();
				upadateInfo.put("bindedQQ", user.user_name);
				upadateInfo.put("bindedOpenId", user.openId);
				updateUserInfo(upadateInfo,false);
				headimg_changed = false;
				setUIData();
				Toast.makeText(context, "绑定成功!", Toast.LENGTH_SHORT).show();
			}else if(msg.what == 5030){//QQ绑定接口响应失败
				closeProgressDialog();
				// When getQQUserInfo itself failed, this is an empty JSONObject. getString then
				// throws, so only the labels are reset and no toast appears.
				JSONObject errorInfo = (JSONObject)msg.obj;
				qq_nickName.setText("未绑定");
				qq_bind.setText("未绑定");
				qq_bind.setBackgroundResource(R.color.skip_background);
				qq_bind.setClickable(true);

				try {
				Toast.makeText(context,
						errorInfo.getString("requestStatus"),
						Toast.LENGTH_SHORT).show();
				}catch(JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what == 5031){//第三方账户解绑成功
				if (unBindThirdDialog != null) {
					unBindThirdDialog.dismiss();
				}
				HashMap<String, String> upadateInfo = new HashMap<String, String>();
				// With delete set to true, updateUserInfo writes the literal string "null".
				// setUIData treats that string as the unbound state.
				upadateInfo.put("bindedQQ", "null");
				upadateInfo.put("bindedOpenId", "null");
				updateUserInfo(upadateInfo,true);
				headimg_changed = false;
				setUIData();
				qq_nickName.setText("未绑定");
				qq_bind.setText("未绑定");
				qq_bind.setBackgroundResource(R.color.skip_background);
				Toast.makeText(context, "解除成功!", Toast.LENGTH_SHORT).show();
			}else if(msg.what == 5032){//第三方账户解绑失败
				if (unBindThirdDialog != null) {
					unBindThirdDialog.dismiss();
				}
					Toast.makeText(context,
							"解除失败!",
							Toast.LENGTH_SHORT).show();
			}else if(msg.what == 5033){//QQ第三方绑定接口响应成功
				// Same cache update as 5029, but without setUIData or a toast, so the form is not
				// redrawn.
				closeProgressDialog();
				LoginUser user = (LoginUser)msg.obj;
				qq_nickName.setText(user.user_name);
				qq_bind.setText("已绑定");
				qq_bind.setBackgroundResource(R.color.third_bind_bg);
				qq_bind.setClickable(false);
				HashMap<String, String> upadateInfo = new HashMap<String, String>();
				upadateInfo.put("bindedQQ", user.user_name);
				upadateInfo.put("bindedOpenId", user.openId);
				updateUserInfo(upadateInfo,false);
				headimg_changed = false;
			}else if(msg.what == 5034){//QQ第三方绑定解绑展示结果
				closeProgressDialog();
				qq_bind.setText("已绑定");
				qq_bind.setBackgroundResource(R.color.third_bind_bg);
				// Unlike the 5029 branch, this leaves the button clickable. onClick still ignores
				// it, because its text is no longer the unbound label.
				qq_bind.setClickable(true);
			}
		};
	};
	/**
	 * Created in onClick each time an unbound QQ button is tapped, then used by qqLogin.
	 */
	private Tencent tencent;
	/**
	 * Server-supplied head image path for QQ users, taken from the save reply in the 2102 branch.
	 */
	private String QQhead;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_user_info2);
		// Views and the field map must exist before listeners are attached and before setUIData
		// reads fieldToUIValue.
		initResources();
		initViews();
		setListeners();
		setUIData();
	}

	private void initResources() {
		String token = getToken();
		// The token is appended raw to the save URL. With no token, the bare URL is used.
		userInfoSaveUrl = getServiceUrl(R.string.save_edit_user_url)
				+ (token == null ? "" : token);
		nf = NumberFormat.getNumberInstance();
		// Forcing exactly one fraction digit makes an integer BMI of 22 format as "22.0".
		nf.setMaximumFractionDigits(1);
		nf.setMinimumFractionDigits(1);

	}

	private void initViews() {
		tv_title = (TextView) findViewById(R.id.k_header_tv_title);
		tv_title.setText(getResources().getString(R.string.k_account_edit_title));
		tv_title.setVisibility(View.VISIBLE);
		tv_height = (EditText) findViewById(R.id.tv_height);

		tv_weight = (EditText) findViewById(R.id.tv_weight);
		btn_women = (RadioButton) findViewById(R.id.shake_radio_one1);
		btn_man = (RadioButton) findViewById(R.id.shake_radio_two1);
		et_data_birthday_user_info = (TextView) findViewById(R.id.et_data_birthday_user_info);

		btnClose = (ImageView) findViewById(R.id.k_header_iv_return);
		btnConfirm = (ImageView) findViewById(R.id.k_header_iv_confirm);
		// The header confirm icon is hidden; saving goes through btn_complete_habits instead.
		btnConfirm.setVisibility(View.INVISIBLE);
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup1);
		etName = (EditText) findViewById(R.id.et_name);
		btn_complete_habits = (TextView) findViewById(R.id.btn_complete_habits);
		iv_user_head = (RoundImageView) findViewById(R.id.iv_user_head);
		// The birthday text is read from the layout and written back unchanged, leaving the
		// layout's initial value in place.
		dateStr = et_data_birthday_user_info.getText().toString();
		et_data_birthday_user_info.setText(dateStr);
		change_mobile = (TextView) findViewById(R.id.change_mobile);//更换手机按钮
		qq_nickName = (TextView)findViewById(R.id.qq_nickName);//qq
		qq_bind = (TextView)findViewById(R.id.qq_bind);//qq绑定
		mobile = (TextView)findViewById(R.id.bind_mobile);//手机号
		// The field map has to be built here, since setUIData and getUserInfo both iterate it.
		getFieldToUIItem();// 键值对
	}

	/**
	 * Logs out any earlier QQ session first, so every tap asks for authorization again. The login
	 * uses scope "all". On a reply with ret 0, it builds a LoginUser from openid and access_token
	 * and passes it to getQQUserInfo.
	 */
	private void qqLogin(Activity context) {//QQ登录方法
		/**每次点击登录的时候都要去删除之前的QQ授权*/
		mQQAuth.logout(this);
		/**没有登录，则去调用登录操作*/
		if (mQQAuth != null && !mQQAuth.isSessionValid()) {
			IUiListener listener = new BasesUiListener() {
				@Override
				protected void doComplete(JSONObject values) {
					super.doComplete(values);
					if (values != null) {
						try {
							int status = values.getInt("ret");
							if (status == 0) {
								LoginUser user = new LoginUser();
								user.openId = values.getString("openid");
								user.access_token = values
										.getString("access_token");
								getQQUserInfo(user, "正在授权中...");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			};
			tencent.login(context, "all", listener);
		} else {
			mQQAuth.logout(this);
		}
	}
	/**
	 * Adapter for the QQ SDK callback. Success is cast to JSONObject and forwarded to the
	 * overridable doComplete hook, while error and cancel only close the QQUtil dialog (cancel
	 * also shows a toast).
	 */
	private class BasesUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {

		}
		@Override
		public void onError(UiError e) {
			QQUtil.dismissDialog();
		}
		@Override
		public void onCancel() {
			QQUtil.toastMessage((Activity) context, "取消授权！ ");
			QQUtil.dismissDialog();
		}
	}

	/**获取QQ详细信息
	 * user 用户信息保存使用类
	 * tip 提示内容
	 * */
	private void getQQDetail(final LoginUser user, final String tip, final int result) {
		// Fetches the QQ profile on a worker thread and parses it. No message is sent to mHandler
		// from here, and failures are only printed.
		boolean hasNetwork = getNetworkIsAvailable();
		if (hasNetwork) {

			try {
				new Thread() {
					public void run() {
						try {
							String userData = Util.getDetail(Constants.GET_QQ_USERINFO+ "access_token="
									+ user.access_token
									+ "&oauth_consumer_key=YOUR_QQ_APP_ID"
									+ "&openid=" + user.openId);
							if (!TextUtils.isEmpty(userData)) {
								JSONObject jsonObject = new JSONObject(userData);
								jsonObject.getInt("ret");//获取接口返回值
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
	
	/**使用QQ登录接口查询该QQ是否已注册；未注册则获取QQ用户信息后绑定，否则直接用bindedQQ绑定
	 * user 用户信息保存实体
	 * tip 请求等待提示内容
	 * */
	private void getQQUserInfo(final LoginUser user, final String tip) {
		// Shows the progress dialog, then on a worker thread asks the server's QQ login endpoint
		// whether this openid is registered. Every path through the thread ends in postBindedQQ or
		// in a 5030 message, and the handler closes the progress dialog in both cases.
		boolean hasNetwork = getNetworkIsAvailable();
		if (hasNetwork) {

			try {
				showProgress(tip);
				new Thread() {
					public void run() {
						try {
							//获取登录接口参数
							HashMap<String, String> loginInfo = new HashMap<String, String>();
							loginInfo.put("openid", user.openId);
							// Fixed parameters: userType 40 marks a QQ account, and system is sent
							// as 0.
							loginInfo.put("userType", "40");
							loginInfo.put("system", "0");
							String clientId = SharedPreferencesUtil.getPushClientId(EditUserInfoActivity.this);
							// The push client id is added only when one has been stored.
							if((clientId != null) && (!clientId.isEmpty())){
					    		loginInfo.put("clientId", clientId);
							}
							//绑定QQ
							String serverurl = getResources().getString(R.string.server_url);
							String qqUserLoginUrl = String.format(getResources().getString(R.string.qquser_login_url),serverurl);
							JSONObject loginresultInfo = Util.login(qqUserLoginUrl, loginInfo);
							// A reply without hasRegister falls through to the final else, which
							// binds with an empty nickname.
							if((loginresultInfo != null) && (loginresultInfo.toString().contains("hasRegister"))){
								int hasRegister = loginresultInfo.getInt("hasRegister");
								String token = loginresultInfo.getString("token");
								JSONObject regInfo = loginresultInfo.getJSONObject("regInfo");
							//注册
							if(hasRegister == 0){
								// hasRegister 0 means the openid is not yet registered, so the QQ
								// profile is fetched to get a nickname.
								String userData = Util.getDetail(Constants.GET_QQ_USERINFO+ "access_token="
								+ user.access_token
								+ "&oauth_consumer_key=YOUR_QQ_APP_ID"
								+ "&openid=" + user.openId);
						if (!TextUtils.isEmpty(userData)) {
							JSONObject jsonObject = new JSONObject(userData);
							int status = jsonObject.getInt("ret");//获取接口返回值
							// A ret of 0 from the profile call means success. The full profile
							// JSON is then posted to the third-party user endpoint with the login
							// token, before the bind call.
							if(status == 0){//成功
								//QQ绑定接口
								HashMap<String, String> QQloginInfo = new HashMap<String, String>();
								QQloginInfo.put("userInfo", userData);
								String editThirdPartyUser =String.format(getResources().getString(R.string.editThirdPartyUser), serverurl);
								Util.postQQUser(editThirdPartyUser+"?token="+token, QQloginInfo);
						user.user_name = jsonObject.getString("nickname");
						postBindedQQ(user);
							}else{
								user.user_name = "";
								postBindedQQ(user);
							}
						}
						}else{
							// For a registered openid, the name already stored on the server as
							// bindedQQ is reused for the bind.
							String bindQQName = regInfo.getString("bindedQQ");//获取bindedQQ.如果有则直接展现绑定状态。
							user.user_name = bindQQName;
							postBindedQQ(user);
						}
						}else{
							user.user_name = "";
							postBindedQQ(user);
						}
						} catch (Exception e) {
							e.printStackTrace();
							// Any exception in the chain, including a missing key in the login
							// reply, reports failure through 5030 with an empty object.
							mHandler.sendMessage(mHandler.obtainMessage(5030, new JSONObject()));
						}
					}
					}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	/**POST qqbind接口
	 * */
	private void postBindedQQ(LoginUser user) {
		// This runs on the caller's worker thread, because Util.getContent does network I/O. The
		// openId and nickname pass through Util.getDecodeString before they go into the URL.
		// Nothing is sent when there is no token.
		if (!(getToken() == null)) {
			try {
				//获取url
				String url = getResources().getString(R.string.server_url)+
						getResources().getString(R.string.bind_third_account)+"?token="+getToken()+"&openId="+Util.getDecodeString(user.openId)+"&userType=40&nickname="+Util.getDecodeString(user.user_name);
				JSONObject resultInfo = Util.getContent(url);
				Message mMsg = new Message();
				// Success hands the user to the 5029 branch. Failure hands the raw reply to 5030
				// so its requestStatus can be shown.
				if (isSuccessful(resultInfo)) {
					mMsg.obj = user;
					mMsg.what = 5029;
				} else {
					mMsg.obj = resultInfo;
					mMsg.what = 5030;
				}
				mHandler.sendMessage(mMsg);
			}catch(Resources.NotFoundException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		
		}
	}
	
	/**
	 * Every listener is this activity, so onClick must handle each of these view ids.
	 */
	private void setListeners() {
		et_data_birthday_user_info.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(this);
		btnClose.setOnClickListener(this);
		iv_user_head.setOnClickListener(this);
		btn_complete_habits.setOnClickListener(this);
		qq_bind.setOnClickListener(this);
		change_mobile.setOnClickListener(this);
	}

	/**
	 * Opens CompleteDatumActivity on top of this screen without finishing it.
	 */
	private void naviToHabit() {
		Intent intent = new Intent(this, CompleteDatumActivity.class);
		startActivity(intent);
	}

	/**
	 * Checks the form before anything is sent. The first failed check shows a toast and returns
	 * without saving.
	 */
	private void saveUserInfo() {
		String weight = tv_weight.getText().toString();
		String hight = tv_height.getText().toString();
		// All spaces are removed before the check, so a name of only spaces counts as empty. The
		// default name "主人" that setUIData fills in is also refused.
		String nickName =etName.getText().toString().replaceAll(" ", "");
		if(nickName == null || nickName.isEmpty() || nickName.trim().equals("主人")){
			Toast.makeText(context, "主人，给自己起个响亮的名字吧！",
					Toast.LENGTH_LONG).show();
			return;
		}
		// An empty height skips this check, and the valid range is 40 to 250 inclusive. Non-empty
		// text must parse as an int, because parseInt throws otherwise. Weight below uses 20 to
		// 200 in the same way.
		if(hight != null && !hight.isEmpty()){
		if(Integer.parseInt(hight) > 250){
			Toast.makeText(context,"主人，姚明也没这么高呢！", Toast.LENGTH_LONG).show();
			return;
		}else if(Integer.parseInt(hight) < 40){
			Toast.makeText(context,"主人，小盆友都比你高啦吧！", Toast.LENGTH_LONG).show();
			return;
		}
		}
		if(weight != null && !weight.isEmpty()){
		if(Integer.parseInt(weight) > 200){
			Toast.makeText(context," 主人，你没这么重吧！！", Toast.LENGTH_LONG).show();
			return;
		}else if(Integer.parseInt(weight) < 20){
			Toast.makeText(context," 主人，小盆友都比你重啦吧！", Toast.LENGTH_LONG).show();
			return;
		}
		}
		boolean hasNetwork = getNetworkIsAvailable();
		if (!hasNetwork) {
			Toast.makeText(this, R.string.neterror, Toast.LENGTH_SHORT).show();
		} else {
			// The analytics event and the save thread start before the progress dialog is shown.
			// The 2102 or 2103 branch of the handler closes that dialog.
			AnalyticsFactory.getAnalyser().onEvent(this,KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.UserInfoSave));
			sendUserInfo();
			showProgress(getResources().getString(R.string.saving_msg));
		}
	}

	@Override
	public void onClick(View v) {
		// One dispatcher for all views wired in setListeners. The btn_logout and iv_bg_user_header
		// ids are handled here as well.
		int id = v.getId();
		if (id == R.id.et_data_birthday_user_info) {
			Calendar d = Calendar.getInstance(Locale.CHINA);
			// The deprecated Date constructor counts years from 1900 and months from 0, so this
			// default is 1960-06-30. It is used only when the birthday text does not parse as
			// yyyy-MM-dd.
			Date myDate = new Date(60, 5, 30);
			if (et_data_birthday_user_info != null
					&& et_data_birthday_user_info.getText() != null) {
				String src_pattern = "yyyy-MM-dd";
				SimpleDateFormat src_format = new SimpleDateFormat(src_pattern);
				try {
					myDate = src_format.parse(et_data_birthday_user_info
							.getText().toString());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			d.setTime(myDate);
			int year = d.get(Calendar.YEAR);
			int month = d.get(Calendar.MONTH);
			int day = d.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog dlg = new DatePickerDialog(this, this, year, month,
					day);
			// DatePicker.setMaxDate and setMinDate need API level 11. Older devices get a picker
			// without limits, and onDateSet then rejects years outside range.
			if (Build.VERSION.SDK_INT >= 11) {
				Calendar temp_d = Calendar.getInstance(Locale.CHINA);
				temp_d.setTime(new Date());

				dlg.getDatePicker().setMaxDate(temp_d.getTimeInMillis());
				temp_d.set(Calendar.YEAR, 1902);
				temp_d.set(Calendar.MONTH, 0);
				temp_d.set(Calendar.DAY_OF_MONTH, 1);
				temp_d.set(Calendar.HOUR_OF_DAY, 0);
				temp_d.set(Calendar.MINUTE, 0);
				temp_d.set(Calendar.SECOND, 0);
				// Subtracting 1 ms puts the lower bound just before 1902-01-01 00:00:00, so that
				// day itself stays selectable. Milliseconds are not reset, so a little slack
				// remains either way.
				dlg.getDatePicker().setMinDate(temp_d.getTimeInMillis() - 1);
			}
			dlg.show();


		}else if(id == R.id.k_header_iv_return){
			// Back navigation opens UserInfoActivity explicitly and finishes this screen, matching
			// what a successful save does.
			Intent i = new Intent(this, UserInfoActivity.class);
			startActivity(i);
			this.finish();
		}else if(id == R.id.change_mobile){//更换手机
			// Changing the mobile needs a login. The dialog gets the current number, both URLs and
			// mHandler, and reports through codes 5025 to 5028.
			if(!checkLogin(false)){
				Toast.makeText(context, "请先登录在绑定账号", Toast.LENGTH_SHORT).show();
			}else{
			BindNewMobileDialog = DialogController.BindNewMobileDialog(context,mobile.getText().toString(),
					obtainSMSUrl(),obtainPostUrl(),mHandler);
			BindNewMobileDialog.show();
			}
		}else if(id == R.id.qq_bind){
			if(!checkLogin(false)){
				Toast.makeText(context, "请先登录在绑定账号", Toast.LENGTH_SHORT).show();
			}else{
			/**点击为绑定情况下*/
			if ((qq_bind.getText().toString() != null && (qq_bind.getText().toString().equals("未绑定")))){
				// Binding starts only when the button still shows the unbound label "未绑定". A bound
				// button does nothing.
				tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
				tencent.isSupportSSOLogin(this);
				qqLogin(this);
			}
			}
		}else if (id == R.id.btn_complete_habits) {// 保存用户信息
			// Passing true to checkLogin shows the not-logged-in toast before refusing.
			if (checkLogin(true)) {
				saveUserInfo();
			}

		}  else if (id == R.id.iv_bg_user_header || id == R.id.iv_user_head) {// 跳转到拍照页面

			// Request code 1579 is the one onActivityResult checks before it passes the result to
			// handlePhoto.
			Intent intent = new Intent(this, PhotoTakingDialog.class);
			intent.putExtra("needCrop", true);
			startActivityForResult(intent, 1579);

		} else if (id == R.id.btn_logout) {// 退出登录

			// Logout clears the cached login user, the login info and the login flag. QQ users
			// also lose the stored QQ JSON, the QQ_login_user.json cache and the static userType.
			JSONObject loginUser = TalmeliaApplication.getSharedApplication().getLoginUser();
			try {
				JSONObject curUser = loginUser.getJSONObject("regInfo");
			String userType = ""+curUser.optInt("userType");
			
			// A user counts as QQ when either regInfo's userType or the application's static
			// userType equals 40. optInt gives 0 when the key is absent, so the string is never
			// empty.
			if((userType != null) && (!userType.equals("")) && (userType.equals("40")) ||
					(TalmeliaApplication.userType == 40)){
				SharedPreferencesUtil.deleteQQLoginUserInfo(this);//QQ登录删除缓存JSON
				SharedPreferencesUtil.deleteLoginUser(this);
				TalmeliaApplication.getSharedApplication().setLoginUser(null);
				TalmeliaApplication.getSharedApplication().setLoginInfo(null);
				TalmeliaApplication.getSharedApplication().setLogin(false);
				TalmeliaApplication.userType = 0;
				CommonActivity.deleteCache("QQ_login_user.json");
			}else{
			SharedPreferencesUtil.deleteLoginUser(this);//密码登录删除缓存JSON
			TalmeliaApplication.getSharedApplication().setLoginUser(null);
			TalmeliaApplication.getSharedApplication().setLoginInfo(null);
			TalmeliaApplication.getSharedApplication().setLogin(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
			// Duration 1 equals Toast.LENGTH_LONG. The home screen is started with
			// refresh_mainpage so it reloads without the user.
			Toast.makeText(this,"退出登陆成功", 1).show();
			Intent i = new Intent(this,HomeFragmentActivity.class);
			i.putExtra("refresh_mainpage", true);
			startActivity(i);
		}
	}
	
	/**获取手机验证码接口，绑定新手机专用*/
	public String obtainSMSUrl(){
		// Verify-code URL for binding a new mobile. A missing token becomes an empty string, and
		// type=4 is always appended.
		String token = getToken();
		String server = getResources().getString(R.string.server_url);
		String temp = String.format(getResources().getString(R.string.sms_verifycode_url_v2),server);
		return temp + (token == null ? "" : token) + "&type=4";
	}
	
	/**第三方解绑URL*/
	public String obtainUnbind(String openId){
		// Unbind URL for a third-party account: the token (or empty text) followed by the openId.
		String token = getToken();
		String server = getResources().getString(R.string.server_url);
		String temp = String.format(getResources().getString(R.string.third_unbind),server);
		return temp + (token == null ? "" : token)+"&openId="+openId;
	}
	
	/**更换手机提交更换接口PostUrl*/
	public String obtainPostUrl(){
		// QQ users get the third_bind_mobile path under Util.getServerUrl, while others get the
		// formatted user_change_mobile URL. The token is appended in both cases. If regInfo cannot
		// be read, the formatted URL is returned without a token.
		String token = getToken();
		String s= Util.getServerUrl(context)+"/"+context.getResources().getString(R.string.third_bind_mobile);
		JSONObject mJO = TalmeliaApplication.getSharedApplication().getLoginUser();
		String server = getResources().getString(R.string.server_url);
		String temp =String.format( getResources().getString(R.string.user_change_mobile),server);
		try {
			JSONObject curUser = mJO.getJSONObject("regInfo");
			String userType = ""+curUser.optInt("userType");
			if((userType != null) && (!userType.equals("")) && (userType.equals("40")) ||
					(TalmeliaApplication.userType == 40)){
				 s= Util.getServerUrl(context)+"/"+context.getResources().getString(R.string.third_bind_mobile);
				 temp = s + (token == null ? "" : token);
			}else{
				temp = temp+ (token == null ? "" : token);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return temp;
	}

	/**
	 * DatePickerDialog.OnDateSetListener
	 */
	@Override
	public void onDateSet(DatePicker view, int year,
			int monthOfYear, int dayOfMonth) {
		// Formats the picked date as yyyy-MM-dd and writes it to the birthday field. Years before
		// 1902 or after the current year only show a toast.
		Calendar c1 = Calendar.getInstance();
		c1.setTime(new Date());
		int this_year = c1.get(Calendar.YEAR);

		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, monthOfYear);
		c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		String target_pattern = "yyyy-MM-dd";
		SimpleDateFormat target_format = new SimpleDateFormat(target_pattern);
		// calculateAge reads the field before it is updated, so age reflects the previous birthday
		// text.
		age = calculateAge();
		if (year < 1902 || year > this_year) {
			Toast.makeText(this, R.string.k_account_age_tip, Toast.LENGTH_LONG)
					.show();
		} else {
			et_data_birthday_user_info.setText(target_format.format(c.getTime()));
		}
	}

	/**
	 * Typed height and weight are used when both are positive. For example, 170 cm and 65 kg give
	 * 65 / 1.7² ≈ 22.49, which truncates to 22. Otherwise the hints are used, and if those are
	 * unusable too the previous bmi is returned.
	 */
	private int calculateBMI(int save_height, int save_weight) {
		if (save_height > 0 && save_weight > 0) {
			bmi = (int) (save_weight * 1.0 / Math.pow(save_height / 100.0, 2));
		} else {
			if (tv_height != null && tv_weight != null
					&& tv_height.getHint() != null
					&& tv_weight.getHint() != null
					&& tv_height.getHint().length() > 2
					&& tv_weight.getHint().length() > 2) {
				// The last two characters of each hint are dropped before parsing; for a hint
				// "170cm" the number is 170. Hints of two characters or fewer are skipped.
				int intValue = Integer.valueOf(""
						+ tv_height.getHint().subSequence(0,
								tv_height.getHint().length() - 2));
				bmi = (int) (Integer
						.valueOf(""
								+ tv_weight.getHint().subSequence(
										0,
										tv_weight.getHint().length() - 2))
						* 1.0 / Math.pow(intValue / 100.0, 2));
			}
		}
		return bmi;
	}

	/**
	 * Parses yyyy-MM-dd by fixed positions. Age is the difference in years, minus one while this
	 * year's birthday has not yet come. For example, with a birth month of 8 and a current month
	 * of 6, age = current year − birth year − 1.
	 */
	private int calculateAge() {
		String t_birthday = "" + et_data_birthday_user_info.getText();
		if (t_birthday != null && t_birthday.length() == 10) {
			int year = Integer.valueOf(t_birthday.substring(0, 4));
			int monthOfYear = Integer.valueOf(t_birthday.substring(5, 7));
			int dayOfMonth = Integer.valueOf(t_birthday.substring(8, 10));
			Calendar d = Calendar.getInstance(Locale.CHINA);
			Date myDate = new Date();
			d.setTime(myDate);
			int t_year = d.get(Calendar.YEAR);
			int t_month = d.get(Calendar.MONTH) + 1;
			int t_day = d.get(Calendar.DAY_OF_MONTH);
			if (t_month > monthOfYear
					|| (t_month == monthOfYear && t_day >= dayOfMonth)) {
				age = t_year - year;
			} else {
				age = t_year - year - 1;
			}
		}
		return age;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The switch reads the group's checked id rather than checkedId. The getText calls have no
		// effect; only gender changes.
		switch (group.getCheckedRadioButtonId()) {
		case R.id.shake_radio_one1:// 女
			btn_women.getText().toString();
			gender = 0;
			break;
		case R.id.shake_radio_two1:// 男
			btn_man.getText().toString();
			gender = 1;
			break;
		}

	}


	/**
	 * A null bitmap leaves the image unchanged. A non-empty file path is kept as the view tag,
	 * which updateUserHeadImgPath later reads back.
	 */
	private void setUserHeadIcon(Bitmap bmp, String file) {
		if (bmp != null) {
			Bitmap roundbmp = Util.getRoundedCornerBitmap(bmp,
					dipToPx(HEAD_ICON_RADIUS));
			iv_user_head.setImageBitmap(roundbmp);
			if (file != null && file.length() > 0) {
				iv_user_head.setTag(file);
			}

			iv_user_head.setScaleType(ImageView.ScaleType.FIT_XY);
		}
	}

	/**
	 * Handles the picture returned by PhotoTakingDialog: it caches the bitmap to a file, shows it,
	 * and marks the head image for upload on the next save.
	 */
	private void handlePhoto(Intent data) {
		if (data != null) {
			Bundle extras = data.getExtras();
			ComonLog.d("extras is null?", (extras == null) + "");
			if (extras != null) {
				Bitmap image = (Bitmap) extras.getParcelable("data");
				String imageFilepath = Util.saveBitmapToCacheByStream(image,
						Util.getPhotoFileName());
				ComonLog.d("imageFilepath is null?",
						(imageFilepath == null ? "imageFilepath is null"
								: "imageFilepath=" + imageFilepath));
				if (image != null) {
					// The file is decoded with factor 2 as a thumbnail. If that fails, the full
					// bitmap is shown, while the tag still points to the cached file.
					Bitmap thumbImg = Util.getCompressBitmap(imageFilepath,
							2);
					if (thumbImg != null) {
						setUserHeadIcon(thumbImg, imageFilepath);
					} else {
						setUserHeadIcon(image, imageFilepath);
					}
					// Setting qquser_first to -1 stops setUIData from replacing this photo with
					// the QQ profile picture on later visits.
					SharedPreferences sp= getSharedPreferences("qquser_first",MODE_PRIVATE);//QQ用户
					SharedPreferences.Editor edit = sp.edit();
					edit.putInt("qquser_first", -1);
					edit.commit();
					photo_path = imageFilepath;
					headimg_changed = true;
				}
			}
		}
	}

	/**
	 * Builds the save request from the views listed in fieldToUIValue, using each view's text as
	 * shown. sex is 0 when the women button is checked and 1 otherwise. bmi is derived from the
	 * typed height and weight.
	 */
	private HashMap<String, String> getUserInfo() {
		HashMap<String, String> userInfo = new HashMap<String, String>();
		Set<String> fields = fieldToUIValue.keySet();
		for (String field : fields) {
			int resid = fieldToUIValue.get(field);
			View v = findViewById(resid);
			if (v != null) {
				if (v instanceof EditText) {
					EditText et = (EditText) v;
					userInfo.put(field, et.getText() + "");
				} else if (v instanceof TextView) {
					TextView tv = (TextView) v;
					userInfo.put(field, tv.getText() + "");
				}
			}

		}
		if (btn_women.isChecked()) {
			userInfo.put("sex", "0");
		} else {
			userInfo.put("sex", "1");
		}
		int height = 0;
		int weight = 0;
		try {
			if (tv_height.getText().toString() != null
					&& !tv_height.getText().toString().isEmpty()) {
				height = Integer.parseInt(tv_height.getText().toString());
			}
			if (tv_weight.getText().toString() != null
					&& !tv_weight.getText().toString().isEmpty()) {
				weight = Integer.parseInt(tv_weight.getText().toString());
			}
			bmi = calculateBMI(height, weight);
			// The bmi is written here and again below. If parsing throws first, the second put
			// still stores the bmi value left from an earlier call.
			userInfo.put("bmi", nf.format(bmi));
			System.out.println("userInfo:"+userInfo.toString());
		} catch (Exception e) {
			e.printStackTrace();

		}

		try {
			userInfo.put("bmi", nf.format(bmi));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfo;

	}

	public static boolean isSuccessful(JSONObject resultInfo) {// 返回结果是否为成功
		return Util.isSuccessful(resultInfo);
	}

	private void sendUserInfo() {

			// The form is read, uploaded and judged on one worker thread. The new photo travels
			// with the request only when headimg_changed is set, and the result comes back as 2102
			// or 2103.
			new Thread() {
				public void run() {
					registerInfo = getUserInfo();
					ComonLog.d("userInfoSaveUrl", getServiceUrl(R.string.save_edit_user_url));
					String photo_path_save = null;
					if (headimg_changed) {
						photo_path_save = photo_path;
						ComonLog.d(TAG, "修改头像,需要上传新头像:"+photo_path_save);
					}
					ComonLog.d(TAG, "修改服务器账户信息:"+registerInfo);
					JSONObject resultInfo = Util.modifyUser(userInfoSaveUrl,
							registerInfo, photo_path_save);
					Message mMsg = Message.obtain();
					mMsg.obj = resultInfo;
					if (isSuccessful(resultInfo)) {
						mMsg.what = 2102;
					} else {
						mMsg.what = 2103;
					}
					mHandler.sendMessage(mMsg);
				}
			}.start();

	}

	/**
	 * Merges the given fields into the cached regInfo in place, so later screens read the new
	 * values without reloading. A null map, a missing login user or a missing regInfo leaves the
	 * cache unchanged.
	 */
	private void updateUserInfo(HashMap<String, String> registerInfo, boolean delete) {
		if (registerInfo != null) {
			// 获取Session中的用户信息
			JSONObject curUserInfo = TalmeliaApplication.getSharedApplication().getLoginUser();
			System.out.println("curUserInfo:"+curUserInfo);
			if (curUserInfo != null) {
				try {
					JSONObject regInfo = curUserInfo.getJSONObject("regInfo");

					Set<String> keys = registerInfo.keySet();
					for (String key : keys) {
						// The birthAtYear key is stored as age rather than under its own name.
						if(key.equals("birthAtYear")){
							regInfo.put("age", registerInfo.get(key));
						}else if(key.equals("bindedQQ")){//绑定QQ，解除绑定QQ
							// When delete is true, the key is overwritten with the string "null"
							// whatever value the map holds.
							if(delete){
								regInfo.put("bindedQQ", "null");
							}else{
							regInfo.put("bindedQQ", registerInfo.get(key));
							}
						}else if(key.equals("bindedOpenId")){
							if(delete){
								regInfo.put("bindedOpenId", "null");
							}else{
							regInfo.put("bindedOpenId", registerInfo.get(key));
							}
						}else{
						regInfo.put(key, registerInfo.get(key));
						}
					}
					// headimg is written only for a changed image. QQ users get the server path
					// from QQhead; other users get the local cache path.
					if (headimg_changed) {
						if(TalmeliaApplication.userType == 40){
							if(QQhead != null && !QQhead.isEmpty()){
						regInfo.put("headimg", QQhead);
							}
						}else{
						if(photo_path!=null) {
							regInfo.put("headimg", photo_path);
						}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			ComonLog.d(TAG, "更新Session中的账户信息:" + curUserInfo.toString());

		}
	}

	/**
	 * Runs after Util.setImage finishes loading the head image. It copies the view's tag into
	 * photo_path and updates regInfo only when the two differ.
	 */
	private void updateUserHeadImgPath() {//将缓存的头像路径记录下来
		if (iv_user_head != null && iv_user_head.getTag() != null) {
			photo_path = (String) iv_user_head.getTag();
		}
		if (photo_path != null && photo_path.length() > 0) {
			// 获取Session中的用户信息
			JSONObject curUserInfo = TalmeliaApplication.getSharedApplication().getLoginUser();
			if (curUserInfo != null) {
				try {
					JSONObject regInfo = curUserInfo.getJSONObject("regInfo");
					if (photo_path != null
							&& !photo_path.equals(iv_user_head.getTag())) {
						regInfo.put("headimg", photo_path);
						ComonLog.d(TAG,
								"更新Session中的图片信息:" + curUserInfo.toString());
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A local cached file wins over the server URL. The remote image is loaded relative to
	 * getServerUrl with rounded corners, and its callback then records the path.
	 */
	private void initUserHeadImg(String imgUrl) {
		if (photo_path != null) {
			setUserHeadIcon(
					Util.getCompressBitmap(photo_path, 2),
					photo_path);
		} else {
			Util.setImage(iv_user_head, imgUrl, getServerUrl(), 0,
					dipToPx(HEAD_ICON_RADIUS), 0, new KangCallBack() {

						@Override
						public boolean runCallBack() {
							updateUserHeadImgPath();
							return true;
						}
					});// 初始化头像信息
		}
	}

	/**
	 * Builds the map once; later calls return the same instance. bindedQQ is shown in the QQ
	 * nickname view.
	 */
	private HashMap<String, Integer> getFieldToUIItem() {
		if (fieldToUIValue == null) {
			fieldToUIValue = new HashMap<String, Integer>();
			fieldToUIValue.put("real_name", R.id.et_name);
			fieldToUIValue.put("bindedMobile", R.id.bind_mobile);
			fieldToUIValue.put("birthday", R.id.et_data_birthday_user_info);
			fieldToUIValue.put("height", R.id.tv_height);
			fieldToUIValue.put("weight", R.id.tv_weight);
			//QQ账户名展示
			fieldToUIValue.put("bindedQQ", R.id.qq_nickName);
		}

		return fieldToUIValue;
	}

	/**
	 * Fills the form from the cached regInfo, but only when logged in. QQ users go through
	 * QQUserSetData, others through the loop below. Both paths load the head image, and sex
	 * finally sets the radio buttons.
	 */
	private void setUIData() {
		if (checkLogin(false)) {
			JSONObject mJO = TalmeliaApplication.getSharedApplication().getLoginUser();
			System.out.println("mJO:"+mJO);
			try {
				JSONObject curUser = mJO.getJSONObject("regInfo");
				// 性别
				int sex = Util.getIntValueInJSON(curUser, "sex");
				String userType = ""+curUser.optInt("userType");
				
				if((userType != null) && (!userType.equals("")) && (userType.equals("40")) ||
						(TalmeliaApplication.userType == 40)){
					getCacheJSON("QQ_login_user.json");//读取QQ用户缓存
					SharedPreferences sp= getSharedPreferences("qquser_first",MODE_PRIVATE);//QQ用户
					// The default -1 means not first. 0 marks a QQ user's first visit, when the QQ
					// nickname, gender and figureurl_qq_1 avatar replace the stored values.
					int isfirst = sp.getInt("qquser_first", -1);//0为未进入过该界面
					if(isfirst == 0 ){//QQ用户首次进入，使用QQ昵称、性别和头像
					JSONObject QQUserInfo = TalmeliaApplication.getSharedApplication().getQQLoginUser();
					String QQnickName = QQUserInfo.optString("nickname");
					String headUrl =QQUserInfo.optString("figureurl_qq_1");
					String gender = QQUserInfo.optString("gender");
					//第一次启动填写的信息
					QQUserSetData(curUser);
					//qq性别判断是否为null，
					if(gender != null && !gender.equals("") && gender.equals("女")){
						// Only the QQ gender "女" selects women. Any other or missing value selects
						// man.
						sex = 0;
					}else{
						sex = 1;
					}
					//昵称为空时使用默认昵称
					if(QQnickName == null || QQnickName.length() == 0){
						etName.setText("主人");
					}else{
					etName.setText(QQnickName);
					}
					//QQ头像
					initUserHeadImg(headUrl);
					}else{//用QQ登录的其他情况加载逻辑
						QQUserSetData(curUser);
						String imgUrl = Util.getStringValueInJSON(curUser,"headimg");
						ComonLog.d(TAG, "headImg="+imgUrl);
						initUserHeadImg(imgUrl);
					}
				}else{
					
					// Every mapped field is copied into its view. An empty name becomes the
					// default "主人", and the QQ view also sets the bind button state.
					Set<String> keys = fieldToUIValue.keySet();
					for (String key : keys) {
						if (!key.equals("password")) {
							int resID = fieldToUIValue.get(key);
							View v = findViewById(resID);
							String value = Util.getStringValueInJSON(curUser, key);
							if (v instanceof EditText) {
								EditText et = (EditText) v;
								if (resID == R.id.tv_height) {// 身高
									if (value.isEmpty()) {

									}
								} else if (resID == R.id.tv_weight) {// 体重
									if (value.isEmpty()) {

									}
								} else if (resID == R.id.et_name) {// 姓名，
									if (value.isEmpty()) {
										value = "主人";
									}
								} 
								et.setText(value);
							} else if (v instanceof TextView) {
								TextView editTxt = (TextView) v;
								// Birthdays longer than 10 characters are cut to the yyyy-MM-dd
								// prefix, dropping any time part.
								if ((resID == R.id.et_data_birthday_user_info)
										&& value != null && value.length() > 10) {
									value = value.substring(0, 10);
								} else if (resID == R.id.bind_mobile) {// 修改手机号
									if (value.isEmpty()) {
										value = "";
									}
								} else if (resID == R.id.qq_nickName) {// QQ绑定状态
									// A missing value or the literal "null" left by an unbind
									// shows as unbound and re-enables the bind button.
									if ((value == null) || (value.equals("null"))) {
										value = "未绑定";
									}
									if (value != null && value.equals("未绑定")) {
										qq_bind.setBackgroundResource(R.color.skip_background);
										qq_bind.setText("未绑定");
										qq_bind.setClickable(true);
										qq_bind.setOnClickListener(this);
									}else{
										// The bound style is applied only when bindedOpenId is
										// longer than 10 characters. Otherwise the button keeps
										// whatever state it had.
										QQopenId = Util.getStringValueInJSON(curUser, "bindedOpenId");
										if(QQopenId!= null && QQopenId.length() > 10){
										qq_bind.setBackgroundResource(R.color.third_bind_bg);
										qq_bind.setText("已绑定");
										qq_bind.setClickable(false);
										}
									}
								}
								if (value != null) {
									editTxt.setText(value);
								}
							}
						}
					}
					String imgUrl = Util.getStringValueInJSON(curUser,"headimg");
					ComonLog.d(TAG, "headImg="+imgUrl);
					initUserHeadImg(imgUrl);
				}
				// A sex of 0, or the QQ gender override, checks women; any other value checks man.
				// Both buttons are set explicitly so only one stays checked.
				if (sex == 0) {
					btn_women.setChecked(true);
					btn_man.setChecked(false);
				} else {
					btn_women.setChecked(false);
					btn_man.setChecked(true);
				}
				ComonLog.d(TAG, "设置界面的用户信息:" + curUser.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** QQ登录显示数据方法*/
	public void QQUserSetData(JSONObject curUser){
		// Form filling for QQ users. The mobile row shows a change button only for a real number,
		// and the QQ row always shows the bound state.
		Set<String> keys = fieldToUIValue.keySet();
		for (String key : keys) {
			if (!key.equals("password")) {
				int resID = fieldToUIValue.get(key);
				View v = findViewById(resID);
				String value = Util.getStringValueInJSON(curUser, key);
				if (v instanceof EditText) {
					EditText et = (EditText) v;
					if (resID == R.id.tv_height) {// 身高
						if (value.isEmpty()) {
						}
					} else if (resID == R.id.tv_weight) {// 体重
						if (value.isEmpty()) {
						}
				} else if (resID == R.id.et_name) {// 姓名，
					if (value.isEmpty()) {
						value = "主人";
					}
				}
					et.setText(value);
			} else if (v instanceof TextView) {
				TextView editTxt = (TextView) v;
				if ((resID == R.id.et_data_birthday_user_info) && value != null
						&& value.length() > 10) {
					value = value.substring(0, 10);
				} else if (resID == R.id.bind_mobile) {// 修改手机号
					if (value.isEmpty()) {
						value = "";
					}if (value != null && !value.isEmpty()&&(value == null || !value.equals("null"))) {
						// A number that is empty or the string "null" shows as unbound with a grey
						// button. Any other value gets a white button labelled "更换".
						change_mobile.setBackgroundResource(android.R.color.white);//白色
						change_mobile.setText("更换");
					} else {//value可能为"null"
						value = "";
						change_mobile.setBackgroundResource(R.color.skip_background);//灰色
						change_mobile.setText("未绑定");
					}
				} else if (resID == R.id.qq_nickName) {// QQ绑定状态
					// The QQ view shows bindedQQ, falling back to real_name when that is empty.
					value = Util.getStringValueInJSON(curUser, "bindedQQ");
					String realName = Util.getStringValueInJSON(curUser, "real_name");
					//bindedQQ为空时用real_name展示
					if (value == null || value.isEmpty()) {
						value = realName;
					} 
							qq_bind.setBackgroundResource(R.color.third_bind_bg);
							qq_bind.setText("已绑定");
							qq_bind.setClickable(false);
				}
				if (value != null) {
					editTxt.setText(value);
				}
			}
			}
		}
	}
	
	/**
	 * 检测保存登录状态
	 */
	private boolean checkLogin(boolean isTip) {
		// Reads the application's login flag. The toast appears only when isTip is true and the
		// user is logged out.
		boolean b = TalmeliaApplication.getSharedApplication()
				.isLogin();
		if (!b && isTip) {
			Toast.makeText(
					this,
					getResources().getString(R.string.k_auth_not_login),
					Toast.LENGTH_SHORT).show();
		}
		return b;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
		super.onActivityResult(requestCode, resultCode, mIntent);
		ComonLog.d("handleActivityResult",
				"requestCode=" + requestCode + ",resultCode=" + resultCode);
		if (mIntent != null) {
			// Results without an Intent are ignored, which includes a cancelled capture that
			// returns none.
			if (requestCode == 1579) {// 拍照
				ComonLog.d("handleActivityResult", "handlePhoto");
				handlePhoto(mIntent);
			} 
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics resume and pause calls are paired with the activity lifecycle.
		AnalyticsFactory.getAnalyser().onActivityResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}

}
