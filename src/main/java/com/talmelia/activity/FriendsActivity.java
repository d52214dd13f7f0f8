/*
 * Links a relative to the logged-in account by phone number. The user enters a mobile number,
 * requests an SMS code, then saves the code together with a nickname. Each network call runs on a
 * plain background thread and posts its result to mHandler as a numeric message code, so all UI
 * updates happen on the main thread. If the code request fails with server error 120, the handler
 * opens a registration dialog that creates an account for that number, and bindRelatives then
 * links it. Two countdowns limit how often codes can be requested: one for the main button and one
 * for the dialog button. Each countdown is a delayed message that reposts itself.
 */
package com.talmelia.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.TalmeliaApplication;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.auth.AuthValidCheckHelper;
import com.talmelia.bean.FamilyDataBean;
import com.talmelia.bean.FriendsDataBean;
import com.talmelia.channel.Channel;
import com.talmelia.services.SyncFriendsMebService;
import com.talmelia.util.ComonLog;
import com.talmelia.util.NetUtils;
import com.talmelia.util.SharedPreferencesUtil;
import com.talmelia.util.Util;
import com.talmelia.widget.RoundImageView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 亲友界面
 */
public class FriendsActivity extends CommonActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	protected static final String TAG = "FriendsActivity";

	/**
	 * Message code the handler answers only by closing the progress dialog. registInfo sends it
	 * when the follow-up SMS notification request throws.
	 */
	protected static final int ERROR = 31101;

	private ImageView btnLeftBack, btnPlus;

	private ImageView k_header_iv_return = null;

	private FriendsActivity mAdapter;

	private GridView popGridView;

	private LinearLayout popView;

	private List<FamilyDataBean> mList;

	private HashMap<String, Integer> fieldToUIValue = null;
	private ImageView k_header_iv_confirm = null;
	private Button ok = null;
	private TextView k_header_tv_title = null;

	private EditText k_mobile_relation = null;

	private EditText k_relation_code = null;

	private Button k_relation_obtain = null;

	protected EditText et_friend_regist_nickname;
	private Button bt_friend_regist_verifycode;
	private EditText et_friend_regist_phonenumber;
	private EditText et_friend_regist_verifycode;
	private EditText et_friend_regist_password;
	private EditText et_friend_regist_password_confirm;
	private TextView bt_friend_regist_regist;
	private TextView bt_friend_regist_cancle;
	private TextView tv_friend_phone_not_regist_tip;

	private RoundImageView iv_user_head;

	private String friendsInfoSaveUrl;

	private FriendsDataBean bean;

	private HashMap<String, String> friendsInfo = null;

	private String photo_path = null;

	private String mFid = "";

	private NumberFormat nf = null;

	/**
	 * Time in milliseconds of the last successful code request from the main button. It is set on
	 * message 21210 and reset to -1 by stopTimer. AuthValidCheckHelper compares it with the clock
	 * to decide whether another code may be requested and what countdown text to show.
	 */
	private long previousGetCode = -1;
	/**
	 * Same role as previousGetCode, but for the button in the registration dialog. It is set on
	 * 21212 and reset by dialogStopTimer.
	 */
	private long diaogPreviousGetCode = -1;

	private LinearLayout friend_regist;

	private HashMap<String, String> registerInfo;
	private String registerUrl;
	private String smsRegFriendSmsUrl;
	private String sVerifyCode;
	private String mobile;
	private String mobileinfo;

	private JSONObject loginInfo;

	private HashMap<String, String> fieldToValue = null;
	private EditText mk_et_Nickname;
	private String token = "";
	private String nickname;
	private String sMobile;
	private String mobileNumber;
	private String smsRegUrl;

	/**
	 * Set to true by the bindRelatives thread before it posts 2102. The success dialog then takes
	 * the nickname from relativeInfo instead of from bean, which only the normal save path fills.
	 */
	private boolean isNewRegist = false;

	/**
	 * Filled by buildData and sent by bindRelatives once registration has succeeded.
	 */
	private HashMap<String, String> relativeInfo;
	
	public static int TIMER_MESSAGE_STATUS = 20142014;
	/**
	 * Delay in milliseconds between countdown ticks, used by both timers.
	 */
	public static int TIME_INTERVAL = 1000;
	
	/**
	 * Fixed nickname suggestions shown in the popup grid, where grid position equals array index.
	 */
	private static final String[] nickNames = new String[] {"爸爸", "爷爷", "外公", "妈妈", "奶奶", "外婆", "岳父" ,"公公", "老公" , "岳母", "婆婆", "老婆"};
	private PopupWindow popupWindow;

	private String verifycode;
	private LinearLayout layout;
	private String intentString;

	/**
	 * Adapter for the nickname popup. Tapping a cell writes that nickname into mk_et_Nickname,
	 * moves the cursor to the end and closes the popup.
	 */
	private BaseAdapter popGridViewAdapter = new BaseAdapter() {
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled cells keep their ViewHolder in the tag, so findViewById runs only when a
			// cell is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = (LinearLayout) View.inflate(
						FriendsActivity.this,
						R.layout.friends_add_nickname_grideview_item, null);
				holder.tv = (TextView) convertView
						.findViewById(R.id.tv_friends_add_nickname_item);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			holder.tv.setText(nickNames[position]);
			// The click listener is set again on every bind so that it captures the position the
			// recycled view now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String nickName = (String) getItem(position);
					mk_et_Nickname.setText(nickName);
					mk_et_Nickname.setSelection(nickName.length());
					popupWindow.dismiss();
				}
			});
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return nickNames[position];
		}

		@Override
		public int getCount() {
			return nickNames.length;
		}
	};

	/**
	 * Caches a cell's text view so recycled cells avoid another findViewById.
	 */
	private static class ViewHolder {
		public TextView tv;
	}

	/**
	 * Stops a second registration dialog from opening while one is showing. The cancel button and
	 * a successful submit clear it.
	 */
	private boolean isRegistDialogCreated = false;
	/**
	 * Main-thread receiver for every background result and timer tick. 2102 and 2103 report a save
	 * or bind. 5001 and 5002 report account registration. 9001 and 9002 are countdown ticks. 21210
	 * and 21211 report the main code request, 21212 and 21213 the dialog code request.
	 */
	private Handler	mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Relation saved, reached from either sendFriendsInfo or bindRelatives. The friend
			// list has already been updated by parseFriendsData.
			case 2102:
				closeProgressDialog();
				JSONObject obj = (JSONObject) msg.obj;

				LinearLayout addSuccess = (LinearLayout) View.inflate(FriendsActivity.this, R.layout.friends_add_success_dialog, null);
				Button success = (Button) addSuccess.findViewById(R.id.ok);
				TextView friends_add_success_dialog_tip = (TextView) addSuccess.findViewById(R.id.friends_add_success_dialog_tip);
				if(isNewRegist){
					String tip = getResources().getString(R.string.friends_regist_add_success_dialog_tip);
					// The resource text contains the literal word nickname. replaceAll swaps it
					// for the nickname wrapped in an orange FONT tag, and Html.fromHtml renders
					// the colour.
					friends_add_success_dialog_tip.setText(Html.fromHtml(tip.replaceAll("nickname", "<FONT COLOR='#FF9933'>" + relativeInfo.get("nickname")+"</FONT>")));
				}else{
					String tip = getResources().getString(R.string.friends_add_success_dialog_tip);
					friends_add_success_dialog_tip.setText(Html.fromHtml(tip.replaceAll("nickname", "<FONT COLOR='#FF9933'>" + bean.getNickname()+"</FONT>")));
				}
					final AlertDialog alertDialog = new AlertDialog.Builder(FriendsActivity.this).create();
					alertDialog.setView(addSuccess, 0, 0, 0, 0);
				
				// Not cancelable, so the only way out is the button, which calls jump() to leave
				// this screen.
				alertDialog.setCancelable(false);
				alertDialog.show();

				success.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.cancel();
						jump();
					}
				});

				ComonLog.e("======@@@@@===",
						"friends====" + 
							TalmeliaApplication.getSharedApplication().getAllFriendsList().size());
				break;
			// Save or bind failed: shows the server's requestStatus text. The errorCode read is
			// discarded, but if it is missing the JSONException skips the toast.
			case 2103:
				closeProgressDialog();

				JSONObject errorInfo1 = (JSONObject) msg.obj;
				try {
					errorInfo1.getInt("errorCode");
					String err = errorInfo1.getString("requestStatus");
					Toast.makeText(FriendsActivity.this, err,
							Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Registration of the new account succeeded, so the relation is now bound with the
			// relativeInfo that buildData prepared.
			case 5001:
				closeProgressDialog();
				bindRelatives();
				break;
			case 5002:
				closeProgressDialog();

				JSONObject errorInfo = (JSONObject) msg.obj;
				handleError(errorInfo, -1);
				break;
			// Countdown tick for the main button. While the period check returns false, startTimer
			// queues the next tick. Once it returns true, stopTimer ends the loop.
			case 9001: // 定时器控制信息
				if (!AuthValidCheckHelper.verificationSendPeriodCheck(
						previousGetCode, FriendsActivity.this))
					startTimer();
				else
					stopTimer();
				break;
			case 9002: // 定时器控制信息
				// Same tick loop as 9001, but for the dialog button, using the dialog timestamp.
				if (!AuthValidCheckHelper.verificationSendPeriodCheckWithTotalDialogSecondTips(diaogPreviousGetCode, FriendsActivity.this))
					dialogStartTimer();
				else
					dialogStopTimer();
				break;
			// Stores the send time both in the field and in shared preferences, then starts the
			// countdown from that time.
			case 21210: // 发送注册短信验证码成功
				String str_sendedcode = getResources().getString(
						R.string.k_auth_act_register_btn_verify_sended);
				previousGetCode = System.currentTimeMillis();
				SharedPreferencesUtil.saveVerifycodeTime(FriendsActivity.this, previousGetCode);
				ComonLog.d("MXP", str_sendedcode);

				startTimer();
				break;
			// The main code request failed. The button is restored first so the user can retry
			// whatever the error was.
			case 21211:

				k_relation_obtain
						.setClickable(true);
				k_relation_obtain
						.setText(getResources()
								.getString(
										R.string.k_auth_act_register_btn_verify_obtain));
				k_relation_obtain
						.setBackgroundResource(R.drawable.btn_pressed_bg);

				JSONObject errorInfo2 = (JSONObject) msg.obj;
				try {
					int errorCode2 = errorInfo2.getInt("errorCode");
					String error = errorInfo2.getString("requestStatus");
					Toast.makeText(FriendsActivity.this, error,
							Toast.LENGTH_SHORT).show();
					// Error 120 is the case that opens the registration dialog. The layout and all
					// its views are inflated anew each time this code arrives.
					if(errorCode2 == 120){
						friend_regist = (LinearLayout) View.inflate(FriendsActivity.this, R.layout.friend_regist_dialog, null);
						bt_friend_regist_regist = (TextView) friend_regist
								.findViewById(R.id.bt_friend_regist_regist);
						bt_friend_regist_cancle = (TextView) friend_regist
								.findViewById(R.id.bt_friend_regist_cancle);
						tv_friend_phone_not_regist_tip = (TextView) friend_regist
								.findViewById(R.id.tv_friend_phone_not_regist_tip);
						String tips = getResources().getString(R.string.friend_phone_not_regist_tip);
						mobileNumber = k_mobile_relation.getText()
								.toString();
						// Keeps the first three and the last digits and masks characters 4 to 7,
						// so 13812345678 becomes 138****5678.
						String encodeMobileNumber = mobileNumber.substring(0, 3) + "****"
								+ mobileNumber.substring(7);
						tips = tips.replace("number", encodeMobileNumber);
						tv_friend_phone_not_regist_tip.setText(tips);
						et_friend_regist_phonenumber = (EditText) friend_regist
								.findViewById(R.id.et_friend_regist_phonenumber);
						et_friend_regist_phonenumber.setText(mobileNumber);
						et_friend_regist_verifycode = (EditText) friend_regist
								.findViewById(R.id.et_friend_regist_verifycode);
						et_friend_regist_nickname = (EditText) friend_regist.findViewById(R.id.et_friend_regist_nickname);
						
						// Carries the nickname already typed in the main form into the dialog,
						// with the cursor at its end.
						et_friend_regist_nickname.setText(mk_et_Nickname.getText().toString().trim());
						et_friend_regist_nickname.setSelection(mk_et_Nickname.getText().toString().trim().length());
						
						et_friend_regist_password = (EditText) friend_regist
								.findViewById(R.id.et_friend_regist_password);
						et_friend_regist_password_confirm = (EditText) friend_regist
								.findViewById(R.id.et_friend_regist_password_confirm);
						bt_friend_regist_verifycode = (Button) friend_regist
								.findViewById(R.id.bt_friend_regist_verifycode);
						// Mirrors the main obtain button's checks, in the same order: login,
						// network, empty, valid, resend period, not the user's own number. It then
						// uses the dialog's own timestamp and dialogSendVerifyCode. If no login
						// user is stored, nothing is sent.
						bt_friend_regist_verifycode  
								.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (isGetUserLog()) {
									if (checkNetWork()) {
										if (AuthValidCheckHelper
												.checkMobileEmpty(mobileNumber,
														FriendsActivity.this))
											return;
										if (AuthValidCheckHelper
												.checkMobileNotValid(mobileNumber,
														FriendsActivity.this))
											return;
										boolean timeout = AuthValidCheckHelper
												.verificationSendPeriodCheckWithTotalDialogSecondTips(
														diaogPreviousGetCode,
														FriendsActivity.this);
										// timeout true means the resend period has passed.
										// Otherwise the countdown display is restarted from the
										// stored time.
										if (timeout) {
											JSONObject loginUser = TalmeliaApplication
													.getSharedApplication()
													.getLoginUser();
											if (loginUser != null) {
												try {
													JSONObject info = loginUser.getJSONObject("regInfo");
													mobileinfo = info.getString("mobile");
												} catch (JSONException e) {
													e.printStackTrace();
												}
										if (!mobileNumber.equals(mobileinfo)) {
													dialogSendVerifyCode(mobileNumber);
												}else
													Toast.makeText(FriendsActivity.this, "您不能添加自己为亲友", 0).show();
											}
										}else
											dialogStartTimer();
									}
								}else
									Toast.makeText(FriendsActivity.this, "请登录", Toast.LENGTH_SHORT).show();
							}
						});
						// The dialog itself is created only when none is open, even though the
						// views above are rebuilt on every 120 error.
						if(!isRegistDialogCreated){
							final Dialog dialog = new Dialog(FriendsActivity.this, R.style.ok_dialog);
							isRegistDialogCreated = true;
							dialog.setContentView(friend_regist,
									new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.MATCH_PARENT));
							dialog.setCancelable(false);
							if (!dialog.isShowing()) {
								dialog.show();
							}
							
							// Cancelling clears the flag so a later 120 error can open the dialog
							// again.
							bt_friend_regist_cancle
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.cancel();
											isRegistDialogCreated = false;
										}
									});
							
							//Build the information
							bt_friend_regist_regist
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (buildData()) {
										registInfo();
										dialog.cancel();
										isRegistDialogCreated = false;
										String msg = getResources().getString(R.string.registing_msg);
										showProgress(msg);
									}
								}
							});
						}
					}
				}catch (Exception e){
				}
				closeProgressDialog();
				break;
			// Dialog code sent: records and persists the dialog send time, then starts the dialog
			// countdown.
			case 21212: // 发送注册短信验证码成功
				String sendedcode = getResources()
						.getString(
								R.string.k_auth_act_register_btn_verify_sended);
				diaogPreviousGetCode = System.currentTimeMillis();
				SharedPreferencesUtil.saveDialogVerifycodeTime(FriendsActivity.this, diaogPreviousGetCode);
				ComonLog.d("MXP", sendedcode);

				dialogStartTimer();
				break;
			// Dialog code request failed: re-enables the dialog button and shows the server's
			// requestStatus text.
			case 21213:
				bt_friend_regist_verifycode
						.setText(getResources()
								.getString(
										R.string.k_auth_act_register_btn_verify_obtain));
				bt_friend_regist_verifycode.setClickable(true);
				bt_friend_regist_verifycode
						.setBackgroundResource(R.drawable.btn_pressed_bg);

				JSONObject errorInfoD = (JSONObject) msg.obj;
				try {
					String error = errorInfoD.getString("requestStatus");
					Toast.makeText(FriendsActivity.this, error,
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				closeProgressDialog();
				break;
			case ERROR:
				closeProgressDialog();
				break;

			}
		}
	};

	/**
	 * findViewById must run before init and setListeners, because both use the views it binds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_relation);
		findViewById();
		init();
		setListeners();
	}

	/**
	 * Builds each endpoint by formatting the server_url resource into a URL template. smsRegUrl
	 * gets a type query parameter here, and dialogSendVerifyCode later replaces its {mobile}
	 * placeholder.
	 */
	private void init() {
		String serverurl = getResources().getString(R.string.server_url);
		registerUrl = String.format(getResources().getString(R.string.user_register_url_v2), serverurl);
		smsRegFriendSmsUrl = String.format(getResources().getString(R.string.sms_register_friend_sms_url_v2),
				serverurl);
		smsRegUrl = String.format(getResources().getString(R.string.sms_verifycode_url), serverurl)+"?type=1";
		
		// The popup content is inflated once and reused by pop() every time the popup is shown.
		popView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.friends_add_nickname_pop, null);
		popGridView = (GridView) popView.findViewById(R.id.friends_add_nickname_pop_grideview);
		popGridView.setAdapter(popGridViewAdapter);
	}
	
	private void setListeners(){
		// On focus, the popup is created if needed, closed if already open, and shown again below
		// the field. That re-anchors it each time the field is focused.
		mk_et_Nickname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					int width = mk_et_Nickname.getMeasuredWidth();
					pop(width);
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					// A 9dp x-offset together with pop's width of field width minus 2×9dp centres
					// the popup. For a 300px field at density 2, the width is 264px with 18px on
					// each side.
					popupWindow.showAsDropDown(mk_et_Nickname, dp2px(9), 0);
					popupWindow.update();
				}
			}
		});
	}

	@Override
	public String getServiceUrl(int stringId) {
		return Util.getServiceUrl(this, stringId);
	}

	/**
	 * Binds the widgets, shows the header title and routes the return, ok and obtain clicks to
	 * onClick. It also keeps the intent's mainfragment extra in intentString.
	 */
	private void findViewById() {
		k_mobile_relation = (EditText) findViewById(R.id.mobile);
		k_relation_obtain = (Button) findViewById(R.id.obtain);
		k_relation_code = (EditText) findViewById(R.id.code);
		mk_et_Nickname = (EditText) findViewById(R.id.mk_et_Nickname);
		k_header_tv_title = (TextView) findViewById(R.id.k_header_tv_title);
		k_header_tv_title.setText(getResources().getString(R.string.k_account_title_relation));
		k_header_tv_title.setVisibility(View.VISIBLE);
		k_header_iv_confirm = (ImageView) findViewById(R.id.k_header_iv_confirm);
		k_header_iv_return = (ImageView) findViewById(R.id.k_header_iv_return);
		ok = (Button) findViewById(R.id.ok);
		
		k_header_iv_return.setOnClickListener(this);
		ok.setOnClickListener(this);
		k_relation_obtain.setOnClickListener(this);
		
		intentString = getIntent().getStringExtra("mainfragment");
	}

	/**
	 * create the relation
	 * 
	 */
	private void sendFriendsInfo() {
		// Records an analytics event, then builds the save URL with the login token appended, or
		// nothing if there is no token. The thread reads the form through getfriendsInfo and posts
		// 2102 or 2103. On success, parseFriendsData adds the friend to the app list before the
		// message is sent.
		AnalyticsFactory.getAnalyser().onEvent(this,  KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.RelativesAssociation));
		token = getToken();
		friendsInfoSaveUrl = getServiceUrl(R.string.save_friends_url_v2)
				+ (token == null ? "" : token);

		new Thread() {
			@Override
			public void run() {
				
				friendsInfo = getfriendsInfo();
				JSONObject resultInfo = Util.modifyFriends(friendsInfoSaveUrl,
						friendsInfo);
				Message mMsg = Message.obtain();
				mMsg.obj = resultInfo;
				if (CommonActivity.isSuccessful(resultInfo)) {
					String result = resultInfo.toString();
					parseFriendsData(result);
					mMsg.what = 2102;
				} else {
					mMsg.what = 2103;
				}
				mHandler.sendMessage(mMsg);
			}
		}.start();
	}

	/**
	 * PhoneNumber is exsist in List
	 * @param mobile
	 * @return
	 */
	private boolean isFriendExsisted(String mobile){
		boolean exsist = false;
		
		
		if(mobile != null && !"".equals(mobile)){
			List<FriendsDataBean> allFriendsList = TalmeliaApplication.getSharedApplication().getAllFriendsList();
			if(allFriendsList != null && allFriendsList.size()>0){
				for(FriendsDataBean friendsDataBean: allFriendsList){
					if(mobile.equals(friendsDataBean.getMobile())){
						exsist = true;
						break;
					}
				}
			}
		}
		
		return exsist;
	}
	
	/**
	 * Reads the save response. Only errorCode 0 with a friend object adds one FriendsDataBean,
	 * built from myId, nickname, mobile, real_name and headimg, to the application's list. A
	 * malformed body is logged and nothing is added.
	 */
	private void parseFriendsData(String result) {
		ArrayList<FriendsDataBean> list = new ArrayList<FriendsDataBean>();
		JSONObject obj = null;
		if (result != null && result.length() > 0) {
			try {
				obj = new JSONObject(result);
				int errorCode = obj.getInt("errorCode");
				if (errorCode == 0) {
					FriendsDataBean fdb = new FriendsDataBean();
					JSONObject jsonObject = obj.optJSONObject("friend");

					int id = jsonObject.getInt("myId");
					String nickname = jsonObject.optString("nickname");
					String mobile = jsonObject.optString("mobile");

					String userName = jsonObject.optString("real_name");
					String headImg = jsonObject.optString("headimg");
					fdb.setNickname(nickname);
					fdb.setComonUserId(id + "");
					fdb.setUserName(userName);
					// The head image is set only when the server sent a non-empty value, so an
					// empty field does not overwrite the bean's default.
					if (headImg != null && !headImg.isEmpty())
						fdb.setHeadImg(headImg);

					fdb.setMobile(mobile);

					list.add(fdb);
					TalmeliaApplication.getSharedApplication().addFriends(list);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Validates the registration dialog in this order: mobile empty, mobile invalid, code empty,
	 * nickname empty, then password and confirmation. Each helper returns true on failure, which
	 * stops here with false. On success it fills both maps; note the code key is validatecode in
	 * one and validateCode in the other.
	 */
	private boolean buildData() {
		String userName = et_friend_regist_phonenumber.getText()
				.toString();
		String password = et_friend_regist_password.getText()
				.toString();
		String confirmpwd = et_friend_regist_password_confirm
				.getText().toString();
		String smsverifycode = et_friend_regist_verifycode
				.getText().toString();
		String nick = et_friend_regist_nickname.getText().toString().trim();
		
		if (AuthValidCheckHelper.checkMobileEmpty(userName,
				FriendsActivity.this))
			return false;
		if (AuthValidCheckHelper.checkMobileNotValid(userName,
				FriendsActivity.this))
			return false;
		if (AuthValidCheckHelper.checkVerificationEmpty(smsverifycode,
				FriendsActivity.this))
			return false;
		if (AuthValidCheckHelper.checkNicknameEmpty(nick,
				FriendsActivity.this))
			return false;
		if (AuthValidCheckHelper.checkPasswordNotValid(
				password, confirmpwd, FriendsActivity.this))
			return false;
		registerInfo = new HashMap<String, String>();
		registerInfo.put("password", password);
		registerInfo.put("mobile", userName);
		registerInfo.put("validatecode", smsverifycode);
		Channel channel = TalmeliaApplication.getSharedApplication().getChannel();
		// The channel code comes from the application's Channel and is sent as text.
		registerInfo.put("channel", String.valueOf(channel.code));
		
		relativeInfo = new HashMap<String, String>();
		relativeInfo.put("mobile", userName);
		relativeInfo.put("validateCode", smsverifycode);
		relativeInfo.put("nickname", nick);
		
		return true;
	}
	
	/**
	 * Second step after account registration. It sends relativeInfo to the same save endpoint as
	 * sendFriendsInfo and reuses the 2102 and 2103 codes. Without login or network it shows a
	 * toast and sends nothing.
	 */
	protected void bindRelatives(){
		if (isGetUserLog()) {
			if (!NetUtils.isConnect(FriendsActivity.this)) {
				Toast.makeText(FriendsActivity.this,
						R.string.neterror, 0).show();
			} else {
				
				String message = getResources().getString(
						R.string.saving_msg);
				showProgress(message);
				token = getToken();
				friendsInfoSaveUrl = getServiceUrl(R.string.save_friends_url_v2)
						+ (token == null ? "" : token);

				new Thread() {
					@Override
					public void run() {
						
						JSONObject resultInfo = Util.modifyFriends(friendsInfoSaveUrl,
								relativeInfo);
						Message mMsg = Message.obtain();
						mMsg.obj = resultInfo;
						if (CommonActivity.isSuccessful(resultInfo)) {
							String result = resultInfo.toString();
							parseFriendsData(result);
							isNewRegist = true;
							mMsg.what = 2102;
						} else {
							mMsg.what = 2103;
						}
						mHandler.sendMessage(mMsg);
					}
				}.start();
				
			}
		} else {
			Toast.makeText(FriendsActivity.this, "请登录",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Registers the new account from registerInfo. On success it also requests the friend-SMS URL
	 * for mobileNumber. If that request throws, ERROR is posted but 5001 is still sent afterwards,
	 * so binding proceeds anyway.
	 */
	private void registInfo() {
		new Thread() {
			@Override
			public void run() {
				
				ComonLog.d("registerUrl", registerUrl);
				JSONObject resultInfo = Util.registUser(registerUrl,
						registerInfo);
				Message mMsg = Message.obtain();
				if (CommonActivity.isSuccessful(resultInfo)) {
					mMsg.what = 5001;
					try {
						Util.getContent(smsRegFriendSmsUrl
								+ (getToken() == null ? "" : getToken())
								+ "&mobile=" + mobileNumber);
					} catch (Exception e) {
						mHandler.sendEmptyMessage(ERROR);
						e.printStackTrace();
					}
				} else {
					mMsg.what = 5002;
					mMsg.obj = resultInfo;
				}
				mHandler.sendMessage(mMsg);
			}
		}.start();
	}
	
	/**
	 * Leaves the screen. A from_page extra equal to mainfragment goes to HomeFragmentActivity;
	 * anything else, including a missing extra, goes to FriendsListActivity. Both paths finish
	 * this activity, and the result is true only for the home route.
	 */
	private boolean jump(){
		boolean isMainPage = false;
		Intent i = getIntent();
		if (i != null) {
			String from_page = i.getStringExtra("from_page");
			if ("mainfragment".equals(from_page)) {
				isMainPage = true;
			}
		}
		if (isMainPage) {
			Intent i_send = new Intent(FriendsActivity.this,
					HomeFragmentActivity.class);
			startActivity(i_send);
			this.finish();
		} else {
			Intent i_send = new Intent(FriendsActivity.this,
					FriendsListActivity.class);
			startActivity(i_send);
			this.finish();
		}
		
		return isMainPage;
	}

	/***
	 * 获得亲友资料的值
	 * 
	 * @return
	 */
	protected HashMap<String, String> getfriendsInfo() {
		HashMap<String, String> friendsInfo = new HashMap<String, String>();

		bean = setData();
		friendsInfo.put("mobile", bean.getMobile());
		friendsInfo.put("validateCode", bean.getValidateCode());
		friendsInfo.put("nickname", bean.getNickname());

		return friendsInfo;
	}

	/**
	 * Only the mobile is trimmed. The code and nickname are sent exactly as typed.
	 */
	private FriendsDataBean setData() {
		FriendsDataBean bean = new FriendsDataBean();
		bean.setMobile(k_mobile_relation.getText().toString().trim());
		bean.setValidateCode(k_relation_code.getText().toString());
		bean.setNickname(mk_et_Nickname.getText().toString());

		return bean;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * One handler for the header back button, the save button and the obtain-code button,
	 * dispatched by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.k_header_iv_return:
			jump();
			break;
		case R.id.ok:
			if (isGetUserLog()) {
				savefriends();
			} else {
				Toast.makeText(FriendsActivity.this, "请登录",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.obtain:
			// Request-code flow: login, network, empty and valid checks, then the resend period.
			// It then refuses the user's own number and numbers already in the friend list, and
			// only then calls sendVerifyCode.
			if (isGetUserLog()) {
				mobile = k_mobile_relation.getText().toString();
				if (checkNetWork()) {
					if (AuthValidCheckHelper.checkMobileEmpty(mobile,
							FriendsActivity.this))
						return;
					if (AuthValidCheckHelper.checkMobileNotValid(mobile,
							FriendsActivity.this))
						return;
					boolean timeout = AuthValidCheckHelper
							.verificationSendPeriodCheckWithTotalSecondTips(
									previousGetCode, FriendsActivity.this);
					// false means the period has not passed, so the countdown display is resumed
					// from previousGetCode.
					if (timeout) {
						JSONObject loginUser = TalmeliaApplication.getSharedApplication().getLoginUser();
						if (loginUser != null) {
							try {
								JSONObject info = loginUser.getJSONObject("regInfo");
								mobileinfo = info.getString("mobile");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (!mobile.equals(mobileinfo)) {
								if (isFriendExsisted(k_mobile_relation.getText().toString().trim())) {
									Toast.makeText(FriendsActivity.this, getResources().getString(R.string.k_friends_exsist), Toast.LENGTH_SHORT).show();
								}else {
									sendVerifyCode(mobile);
								}
							}else
								Toast.makeText(FriendsActivity.this, "您不能添加自己为亲友", 0).show();
						}
					}else
						startTimer();
				}
			} else {
				Toast.makeText(FriendsActivity.this, "请登录",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Shows a long toast (duration 1) when offline and returns the availability unchanged.
	 */
	private boolean checkNetWork() {
		boolean available = getNetworkIsAvailable();
		if (!available)
			Toast.makeText(FriendsActivity.this,
					R.string.neterror, 1).show();
		return available;
	}

	

	/**
	 * Checks run in this order: mobile empty, nickname empty, mobile invalid, code empty. The
	 * first failure stops the save. The Editable is turned into a String by concatenating it with
	 * an empty string.
	 */
	public void savefriends() {
		sMobile = k_mobile_relation.getText() + "";
		sVerifyCode = k_relation_code.getText() + "";
		nickname = mk_et_Nickname.getText().toString();

		if (AuthValidCheckHelper.checkMobileEmpty(sMobile, this))
			return;
		if (AuthValidCheckHelper.checkNicknameEmpty(nickname, this))
			return;
		if (AuthValidCheckHelper.checkMobileNotValid(sMobile, this))
			return;
		if (AuthValidCheckHelper.checkVerificationEmpty(sVerifyCode, this))
			return;
		saveFriendsInfo();

	}

	/**
	 * 保存亲友资料
	 */
	private void saveFriendsInfo() {
		if (k_mobile_relation.getText().toString().length() > 0) {
			if (!NetUtils.isConnect(FriendsActivity.this)) {
				Toast.makeText(FriendsActivity.this,
						R.string.neterror, 0).show();
			} else {
				if (isFriendExsisted(k_mobile_relation.getText().toString().trim())) {
					Toast.makeText(FriendsActivity.this, getResources().getString(R.string.k_friends_exsist), Toast.LENGTH_SHORT).show();
					return;
				}
				
				String message = getResources().getString(
						R.string.saving_msg);
				showProgress(message);
				sendFriendsInfo();
			}
		} else {
			Toast.makeText(FriendsActivity.this, "请输入亲友", 0)
					.show();
		}
	}

	/**
	 * Queues the next 9001 tick first, then shows the remaining-time text and greys out and
	 * disables the button for the countdown.
	 */
	private void startTimer() {
		Message message = mHandler.obtainMessage(9001);
		mHandler.sendMessageDelayed(message, TIME_INTERVAL);
		String show_txt = AuthValidCheckHelper
				.verificationSendPeriodCheckWithTotalSecondMsg(
						previousGetCode, this);
		k_relation_obtain.setText(show_txt);
		k_relation_obtain.setClickable(false);
		k_relation_obtain.setBackgroundColor(Color.parseColor("#DBD7E2"));
	}

	/**
	 * Removes any pending tick and restores the button. Resetting the timestamp to -1 marks that
	 * no countdown is running.
	 */
	private void stopTimer() {
		mHandler.removeMessages(9001);
		k_relation_obtain
				.setText(getResources()
						.getString(
								R.string.k_auth_act_register_tip_resend));
		k_relation_obtain.setClickable(true);
		k_relation_obtain.setBackgroundResource(R.drawable.btn_pressed_bg);
		previousGetCode = -1;
	}
	/**
	 * Dialog version of startTimer, using 9002 and diaogPreviousGetCode.
	 */
	private void dialogStartTimer() {
		Message message = mHandler.obtainMessage(9002);
		mHandler.sendMessageDelayed(message, TIME_INTERVAL);
		String show_txt = AuthValidCheckHelper
				.verificationSendPeriodCheckWithDialogTotalSecondMsg(
						diaogPreviousGetCode, this);
		bt_friend_regist_verifycode.setText(show_txt);
		bt_friend_regist_verifycode.setClickable(false);
		bt_friend_regist_verifycode.setBackgroundColor(Color.parseColor("#DBD7E2"));
	}

	/**
	 * Dialog version of stopTimer.
	 */
	private void dialogStopTimer() {
		mHandler.removeMessages(9002);
		bt_friend_regist_verifycode
				.setText(getResources()
						.getString(
								R.string.k_auth_act_register_tip_resend));
		bt_friend_regist_verifycode.setClickable(true);
		bt_friend_regist_verifycode.setBackgroundResource(R.drawable.btn_pressed_bg);
		diaogPreviousGetCode = -1;
	}

	/**
	 * Formats the friend verify-code URL with the server, then appends the token and the mobile
	 * field set by onClick, not a parameter.
	 */
	public String obtainSMSUrl() {
		String url = null;
		token = getToken();
		String server = getResources().getString(R.string.server_url);
		String temp = null;
		temp = String.format(
				getResources().getString(
						R.string.sms_friends_verifycode_url_v2), server);
		url = temp +
				(token == null ? "" : token) +
				"&mobile=" + mobile;
		return url;
	}

	/**
	 * Greys out the button before the thread starts. If the request throws, resultInfo stays null
	 * and the result is still posted, choosing 21210 or 21211 by isSuccessful.
	 */
	private void sendVerifyCode(final String mobile) {
		k_relation_obtain.setText("正在获取验证码...");
		k_relation_obtain.setClickable(false);
		k_relation_obtain.setBackgroundColor(Color.parseColor("#DBD7E2"));
		new Thread() {

			public void run() {
				String dataUrl = obtainSMSUrl();
				// the url carries the session token, so it is not logged
				ComonLog.d("Mxp", "request friend sms verify code");
				JSONObject resultInfo = null;
				try {
					resultInfo = Util.getContent(dataUrl);
				} catch (Exception e) {
					k_relation_obtain
							.setClickable(true);
					k_relation_obtain
							.setText(getResources()
									.getString(
											R.string.k_auth_act_register_btn_verify_obtain));
					k_relation_obtain
							.setBackgroundResource(R.drawable.btn_pressed_bg);
					e.printStackTrace();
				}
				Message mMsg = Message.obtain();
				mMsg.obj = resultInfo;
				if (CommonActivity.isSuccessful(resultInfo)) {
					mMsg.what = 21210;
				} else {
					mMsg.what = 21211;
				}
				mHandler.sendMessage(mMsg);
			}

		}.start();
	}
	
	/**
	 * Builds the URL from smsRegUrl and the mobileNumber field that the 120 handler set, not from
	 * the parameter. Results arrive as 21212 or 21213.
	 */
	private void dialogSendVerifyCode(final String mobile) {
		bt_friend_regist_verifycode.setText("正在获取验证码...");
		bt_friend_regist_verifycode.setClickable(false);
		bt_friend_regist_verifycode.setBackgroundColor(Color.parseColor("#DBD7E2"));
		new Thread() {

			public void run() {
				String dataUrl = (smsRegUrl.replace("{mobile}", mobileNumber));
				ComonLog.d("Mxp", dataUrl);
				JSONObject resultInfo = null;
				try {
					resultInfo = Util.getContent(dataUrl);
				} catch (Exception e) {
					bt_friend_regist_verifycode
					.setText(getResources()
							.getString(
									R.string.k_auth_act_register_btn_verify_obtain));
					bt_friend_regist_verifycode.setClickable(true);
					bt_friend_regist_verifycode
							.setBackgroundResource(R.drawable.btn_pressed_bg);
					e.printStackTrace();
				}
				Message mMsg = Message.obtain();
				mMsg.obj = resultInfo;
				if (CommonActivity.isSuccessful(resultInfo)) {
					mMsg.what = 21212;
				} else {
					mMsg.what = 21213;
				}
				mHandler.sendMessage(mMsg);
			}

		}.start();
	}

	/**
	 * Returns null when no user is logged in or the stored login JSON has no token. Callers append
	 * an empty string in that case.
	 */
	public static String getToken() {
		String token = null;
		JSONObject curJO = TalmeliaApplication.getSharedApplication()
				.getLoginUser();
		if (curJO == null) {
			token = null;
		} else {
			try {
				token = curJO.getString("token");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return token;
	}

	private boolean isGetUserLog() {
		boolean isUserLog = TalmeliaApplication.getSharedApplication()
				.isLogin();
		return isUserLog;
	}
	/**
	 * Starts SyncFriendsMebService with the token only when the device is online, a non-empty
	 * token exists and no service with that class name is already running.
	 */
	protected void save() {
		String token = getToken();
		ComonLog.print("LogoActivity token present " + (token != null && token.length() > 0));
		if (NetUtils.isConnect(this)) {
			if (token != null && token.length() > 0) {
				if (!NetUtils.isServiceRunning(this,
						"com.talmelia.services.SyncFriendsMebService")) {
					Intent i = new Intent(this, SyncFriendsMebService.class);
					i.putExtra("token", token);
					startService(i);
				}

			}
		}

	}
	
	/**
	 * Replacing the stored intent lets jump() read the newest from_page extra when the activity is
	 * reused.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsFactory.getAnalyser().onActivityResume(FriendsActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onActivityPause(FriendsActivity.this);
	}


	/**
	 * Creates the popup only once, so its width stays the one measured on first focus. Outside
	 * touches dismiss it, and it resizes for the soft keyboard.
	 */
	private void pop(int width) {
		if (popupWindow == null) {
			popupWindow = new PopupWindow(popView, width - dp2px(9) * 2,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_bg));
			popupWindow.setOutsideTouchable(true);
			popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);  
		}
	}

	

	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Converts dp to pixels for the current density and truncates to int, so 9dp at density 2.0
	 * gives 18px.
	 */
	private int dp2px(int dp) {
		int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
		return pixel;
	}
}
