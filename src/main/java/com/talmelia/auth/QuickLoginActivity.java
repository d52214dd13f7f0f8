/*
 * Runs a phone-number sign-up and sign-in screen. When the typed number equals the number read
 * from the device, it offers one-tap quick registration; for any other number it shows a full form
 * that needs an SMS code. It also offers QQ login. Every network call runs on a new Thread and
 * reports back to mHandler with a numeric what code. The handler then starts the next step:
 * register, then autoLogin, then store the login state, start services and open the home screen.
 * For QQ the chain is token, server login, profile upload, then the mobile-binding screen. The SMS
 * cool-down display is a loop of delayed 9001 messages keyed on previousGetCode.
 */
package com.talmelia.auth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.TalmeliaApplication;
import com.talmelia.activity.HomeFragmentActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.bean.FriendsDataBean;
import com.talmelia.channel.Channel;
import com.talmelia.services.SyncFriendsMebService;
import com.talmelia.util.ComonLog;
import com.talmelia.util.Constants;
import com.talmelia.util.NetUtils;
import com.talmelia.util.SharedPreferencesUtil;
import com.talmelia.util.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快速注册登陆页面
 *
 */
public class QuickLoginActivity extends CommonActivity implements View.OnClickListener {

    private static final String TAG = QuickLoginActivity.class.getSimpleName();

    private EditText et_mobile;

    private EditText et_verifycode;

    private EditText et_passwd;

    private EditText et_confirm_passwd;

    private CheckBox ckb_terms;

    private Button btn_verify_obtain;

    private Button btn_quck_regsiter;

    private ImageView im_return;

    private Button k_auth_channel_btn;
    private ImageView im_confirm;

    private TextView tv_title;

    private Button k_auth_act_register_btn;

    private TextView k_auth_act_login_timer_tips;

    /**
     * The endpoint URLs below stay null until initResources fills them by formatting string
     * resources with the server_url resource.
     */
    private String registerUrl = null;

    private String smsRegUrl = null;

    private String loginUrl = null;

    private String qqUserLoginUrl = null;

    private String editThirdPartyUser = null;

    /**
     * The working user record. initViews loads it from SharedPreferences, or creates an empty
     * LoginUser when none is stored. buildData replaces it for full registration, and the QQ
     * callback and the login-success handler branches fill its fields before it is saved.
     */
    private LoginUser nowUser = null;

    private RelativeLayout rl_act_reg_btn;

    private RelativeLayout layoutverifyRel;

    private RelativeLayout act_reg_blankRel;

    private RelativeLayout layoutpwdRel;

    private RelativeLayout layoutconfirmRel;

    private LinearLayout qq_layout;

    /**
     * Tick period in milliseconds. startTimer posts message 9001 this far ahead, and the 9001
     * branch calls startTimer again until the send period has passed, so the countdown text
     * refreshes once a second.
     */
    private long TIME_INTERVAL = 1000;

    private float btn_fontsize = 22;

    /**
     * Time in milliseconds of the last successful SMS send, set in the 2100 branch. The value -1
     * means no countdown is pending, and stopTimer resets the field to it.
     */
    private long previousGetCode = -1;

    /**
     * Number read from the device by getPhoneNum. The mobile TextWatcher and quickRegOrLogin
     * compare the field's text against it to choose quick mode or the full form.
     */
    private String phoneNum = "";

    /**
     * These request maps are built on the main thread, by buildData and by the quick-register
     * click. They are then read by the worker threads started in sendRegisterInfo and
     * sendQuckRegisterInfo.
     */
    private HashMap<String, String> registerInfo = null;

    private HashMap<String, String> registerQuckInfo = null;

    private Channel channel;

    private Tencent tencent;

    private Button k_auth_act_login_btn;

    private String registerQuckUrl;

    /**
     * channelCode comes from the application channel at creation. enterFromChannelCode is the
     * channel extra of the launching Intent and is re-read on every onResume.
     */
    private int channelCode;

    private int enterFromChannelCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k_auth_act_quick_login2);
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
        // Cached once here. initViews, onClick, buildData and onKeyDown all test it against code
        // 23.
        channelCode = TalmeliaApplication.getSharedApplication().getChannel().code;
        // Must run before quickRegOrLogin, which decides the mode from phoneNum.
        getPhoneNum();
        // initResources sets channel, which initViews dereferences for productId and looyuChannel,
        // so it must come first.
        initResources();
        initViews();
        // Runs last because it writes into the views that initViews looks up.
        quickRegOrLogin();
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        this.tv_title = (TextView) findViewById(R.id.k_header_tv_title);
        this.tv_title.setText(getResources().getString(R.string.k_auth_act_login_btn_register));
        this.tv_title.setVisibility(View.VISIBLE);
        this.k_auth_act_login_timer_tips = (TextView) findViewById(R.id.k_auth_act_login_timer_tips);
        this.et_mobile = (EditText) findViewById(R.id.k_auth_act_register_et_mobile);
        this.et_verifycode = (EditText) findViewById(R.id.k_auth_act_register_et_verify);
        this.et_passwd = (EditText) findViewById(R.id.k_auth_act_password);
        this.et_confirm_passwd = (EditText) findViewById(R.id.k_auth_act_confirm_password);
        this.ckb_terms = (CheckBox) findViewById(R.id.k_auth_act_register_ckb_terms);
        this.im_return = (ImageView) findViewById(R.id.k_header_iv_return);
        // For channel code 23 with no logged-in user, the return arrow is hidden. onKeyDown
        // swallows keys under the same condition, so the screen cannot be left before login.
        if (channelCode == 23 && !TalmeliaApplication.getSharedApplication().isLogin())  {
            im_return.setVisibility(View.INVISIBLE);
        }
        this.im_confirm = (ImageView) findViewById(R.id.k_header_iv_confirm);
        this.im_confirm.setVisibility(View.INVISIBLE);

        this.btn_verify_obtain = (Button) findViewById(R.id.k_auth_act_register_btn_verify_obtain);
        this.btn_quck_regsiter = (Button) findViewById(R.id.k_auth_act_register_btn_quck);

        // One listener, this activity, serves every clickable view. An id absent from the layout
        // gives null and is skipped.
        int[] btn_ids = new int[]{R.id.k_header_iv_return, R.id.k_header_iv_confirm,
                R.id.k_auth_act_register_btn_verify_obtain, R.id.k_auth_act_register_btn_quck, R.id.k_auth_act_register_btn,
                R.id.k_auth_act_login_btn,
                R.id.k_auth_channel_btn,
                R.id.k_auth_act_login_btn_qq_login};

        for (int resID : btn_ids) {
            View myView = findViewById(resID);
            if (myView != null) {
                myView.setOnClickListener(this);
            }
        }


        // Falling back to an empty LoginUser keeps later field writes, such as nowUser.userType in
        // the QQ callback, from dereferencing null.
        nowUser = SharedPreferencesUtil.getLoginUser(this);
        if (nowUser == null) {
            nowUser = new LoginUser();
        }

        qq_layout = (LinearLayout) findViewById(R.id.qq_layout);
        int ProductID = channel.productId;
        // Bit 0 of productId enables the QQ row. productId 5 (binary 101) gives 1 and shows it,
        // while 2 or 4 give 0 and hide it. Channel code 23 hides the row whatever the bit.
        int currentId = ProductID & (1 << 0);
        if (currentId != 0 && channelCode != 23) {
            qq_layout.setVisibility(View.VISIBLE);
        } else {
            qq_layout.setVisibility(View.GONE);
        }
        layoutverifyRel = (RelativeLayout) findViewById(R.id.act_reg_verifyRel);
        layoutpwdRel = (RelativeLayout) findViewById(R.id.act_reg_pwdRel);
        layoutconfirmRel = (RelativeLayout) findViewById(R.id.act_reg_confirmRel);
        act_reg_blankRel = (RelativeLayout) findViewById(R.id.act_reg_blankRel);
        rl_act_reg_btn = (RelativeLayout) findViewById(R.id.rl_act_reg_btn);
        btn_fontsize = btn_verify_obtain.getTextSize();
        et_mobile.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every edit, including the setText in quickRegOrLogin. An exact match
                // with phoneNum leaves only the quick button and the mobile title. Any other text,
                // for example the device number with one digit deleted, brings back the code,
                // password and confirm rows and the full-register button.
                String moible = editable.toString();
                if (moible != null && moible.equals(phoneNum)) {
                    btn_quck_regsiter.setVisibility(View.VISIBLE);
                    layoutverifyRel.setVisibility(View.GONE);
                    layoutpwdRel.setVisibility(View.GONE);
                    layoutconfirmRel.setVisibility(View.GONE);
                    btn_verify_obtain.setVisibility(View.GONE);
                    rl_act_reg_btn.setVisibility(View.GONE);
                    tv_title.setText(getResources().getString(R.string.k_auth_act_qlogin_tv_title_mobile));

                } else {
                    btn_quck_regsiter.setVisibility(View.GONE);
                    layoutverifyRel.setVisibility(View.VISIBLE);
                    layoutpwdRel.setVisibility(View.VISIBLE);
                    layoutconfirmRel.setVisibility(View.VISIBLE);
                    btn_verify_obtain.setVisibility(View.VISIBLE);
                    rl_act_reg_btn.setVisibility(View.VISIBLE);
                    tv_title.setText(getResources().getString(R.string.k_auth_act_login_btn_register));
                }
            }

        });

        // For channel code 16 an extra button leading to LoginActivity is shown, and the QQ row is
        // made invisible, overriding the bitmask result above.
        if (looyuChannel()) {
            k_auth_channel_btn = (Button) findViewById(R.id.k_auth_channel_btn);
            k_auth_channel_btn.setText("妙健康用户登录");
            k_auth_channel_btn.setVisibility(View.VISIBLE);
            qq_layout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Tests the application channel. useChannel below tests the channel extra of the launching
     * Intent instead.
     */
    private boolean looyuChannel() {
        return channel.code == 16;
    }

    private boolean useChannel() {
        return enterFromChannelCode == 16;
    }


    /**
     * 初始化资源
     */
    private void initResources() {
        String serverurl = getResources().getString(R.string.server_url);

        // Each URL resource is a format string whose placeholder receives serverurl.
        loginUrl = String.format(getResources().getString(R.string.user_login_url_v2), serverurl);
        qqUserLoginUrl = String.format(getResources().getString(R.string.qquser_login_url), serverurl);
        editThirdPartyUser = String.format(getResources().getString(R.string.editThirdPartyUser), serverurl);
        smsRegUrl = String.format(getResources().getString(R.string.sms_verifycode_url), serverurl);
        // The SMS URL keeps a {mobile} token that sendVerifyCode replaces at send time. type=1 is
        // appended as a query parameter.
        smsRegUrl = smsRegUrl + "?type=1";
        registerQuckUrl = String.format(getResources().getString(R.string.user_qregister_url), serverurl);
        registerUrl = String.format(getResources().getString(R.string.user_register_url_v2), serverurl);
        // Assigned here rather than in initViews, which depends on it being non-null.
        channel = TalmeliaApplication.getSharedApplication().getChannel();
    }

    private void getPhoneNum() {
     phoneNum = Util.getPhoneNum(getApplicationContext());
    }

    private void quickRegOrLogin() {
        Intent i = getIntent();
        String from_page = "";
        if (i != null) {
            from_page = i.getStringExtra("from_page");
            // A missing or empty from_page extra counts as main_page. If getIntent returned null,
            // from_page stays empty and matches neither case below, so the full form stays.
            if (from_page == null || from_page.isEmpty()) {
                from_page = "main_page";
            }
        }
        // Quick mode needs a known device number. For channel 16 it also needs an entry from a
        // page other than main_page. Example: channel 16 opened from main_page with a known number
        // skips this branch and is redirected by the next one.
        if (phoneNum != null && phoneNum.length() > 0 && (!looyuChannel() || !"main_page".equals(from_page))) {
            et_mobile.setText(phoneNum);
            // Putting the cursor at the end lets the user edit the prefilled number from its last
            // digit.
            CharSequence text = et_mobile.getText();
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, text.length());
            }
            btn_quck_regsiter.setVisibility(View.VISIBLE);
            layoutverifyRel.setVisibility(View.GONE);
            layoutpwdRel.setVisibility(View.GONE);
            layoutconfirmRel.setVisibility(View.GONE);
            btn_verify_obtain.setVisibility(View.GONE);
            rl_act_reg_btn.setVisibility(View.GONE);
            tv_title.setText(getResources().getString(R.string.k_auth_act_qlogin_tv_title_mobile));
        } else if ("main_page".equals(from_page)) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("from_page", "main_page");
            Channel channel = TalmeliaApplication.getSharedApplication().getChannel();
            if (channel != null) {
                intent.putExtra("channel", channel.code);
            }
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The return and QQ tests are separate ifs ahead of the else-if chain below, and their ids
        // match none of its branches.
        if (id == R.id.k_header_iv_return) {
            jumpToFrom();
        }
        if (id == R.id.k_auth_act_login_btn_qq_login) {
            tencent.isSupportSSOLogin(this);
            qqLogin((Activity) context);
        }
        if (id == R.id.k_auth_act_register_btn_verify_obtain) {
            String mobile = et_mobile.getText().toString();
            // The checks short-circuit: a failed network check stops before either number check
            // runs, and a failed check leaves no SMS request sent.
            if (checkNetWork() && !AuthValidCheckHelper.checkMobileEmpty(mobile, this) && !AuthValidCheckHelper
                    .checkMobileNotValid(mobile, this)) {
                if (channelCode == 23 && !isUnicomMobile(mobile)) {
                    Toast.makeText(this, "必须使用联通手机号码注册", Toast.LENGTH_LONG).show();
                } else {
                    // If the cool-down since previousGetCode has passed, a new code is requested.
                    // Otherwise the countdown display is resumed instead of sending again.
                    boolean timeout = AuthValidCheckHelper
                            .verificationSendPeriodCheckWithTotalSecondTips(previousGetCode, this);
                    if (timeout) {
                        sendVerifyCode(mobile);
                    } else {
                        startTimer();
                    }
                }
            }
        } else if (id == R.id.k_auth_act_register_btn_quck) {
            if (checkNetWork()) {
                String mobile = et_mobile.getText().toString();
                if (!AuthValidCheckHelper.checkMobileEmpty(mobile, this) &&
                        !AuthValidCheckHelper.checkMobileNotValid(mobile, this) &&
                        !AuthValidCheckHelper.notCheckedTerms(ckb_terms.isChecked(), this)) {
                    if (channelCode == 23 && !isUnicomMobile(mobile)) {
                        Toast.makeText(this, "必须使用联通手机号码注册", Toast.LENGTH_LONG).show();
                    } else {
                        // Quick registration sends the mobile number, channel code, system 0, the
                        // push client id when one is stored, and an otherVersion flag for
                        // productId 2 or 4. No password is entered, so the 5011 branch reads the
                        // server-issued credentials back.
                        registerQuckInfo = new HashMap<String, String>();
                        registerQuckInfo.put("mobile", et_mobile.getText().toString());
                        registerQuckInfo.put("channel", String.valueOf(channel.code));
                        registerQuckInfo.put("system", "0");
                        String clientId = SharedPreferencesUtil.getPushClientId(this);
                        if (clientId != null && !clientId.isEmpty()) {
                            registerQuckInfo.put("clientId", clientId);
                        }

                        if (channel.productId == 2) {
                            registerQuckInfo.put("otherVersion", "1");
                            ComonLog.d(TAG, "使用高血压管家客户端注册");
                        }

                        if (channel.productId == 4) {
                            registerQuckInfo.put("otherVersion", "0");
                            ComonLog.d(TAG, "使用低血压管家客户端注册");
                        }

                        // The worker is started before the dialog is shown. mHandler runs on this
                        // same main thread, so the worker's result message cannot be handled
                        // before this click returns with the dialog up.
                        sendQuckRegisterInfo();
                        showPostingDialog();
                    }
                }
            }
        } else if (id == R.id.k_auth_act_register_btn) {
            if (checkNetWork()) {
                // buildData validates the form and fills nowUser and registerInfo only when it
                // returns true.
                boolean buildData = buildData();
                if (buildData) {
                    sendRegisterInfo();
                    showPostingDialog();
                }
            }
        } else if (id == R.id.k_auth_channel_btn) {
            // The channel-login button passes the channel code. The plain login button in the next
            // branch passes only from_page.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("channel", channel.code);
            intent.putExtra("from_page", "quick_page");
            startActivity(intent);
        } else if (id == R.id.k_auth_act_login_btn) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("from_page", "quick_page");
            startActivity(intent);
        }
    }

    /**
     * 判断是否为联通号段
     */
    private boolean isUnicomMobile(String mobile) {
        // Accepts exactly 11 digits: a leading 1, a prefix of 30, 31, 32, 55, 56, 85 or 86, then
        // eight digits. 13012345678 matches, 13312345678 fails on prefix 33, and 1301234567 fails
        // on length.
        Pattern p = Pattern.compile("^1(3[0-2]|5[56]|8[56])\\d{8}$");
        Matcher m = p.matcher(mobile);
        return m.matches();
    }

    /**
     * QQ登录
     *
     * @param context
     */
    private void qqLogin(final Activity context) {
        boolean hasNetwork = getNetworkIsAvailable();
        // The SDK login starts only when a network is available and mQQAuth reports no valid
        // session.
        if (hasNetwork && mQQAuth != null && !mQQAuth.isSessionValid()) {
            IUiListener listener = new BasesUiListener() {
                @Override
                protected void doComplete(JSONObject values) {
                    super.doComplete(values);
                    JSONObject resultInfo = values;
                    try {
                        if (resultInfo != null) {
                            // ret 0 marks a successful authorisation. Any other value leaves
                            // nowUser untouched and ends the flow.
                            int status = resultInfo.getInt("ret");
                            if (status == 0) {
                                writeCache(resultInfo.toString(), "QQ_login_user.json");
                                if (nowUser == null) {
                                    nowUser = new LoginUser();
                                }
                                // Type 40 marks a QQ account. The 5012 branch tests the same value
                                // when choosing the display name.
                                nowUser.userType = "40";
                                nowUser.openId = resultInfo.getString("openid");
                                nowUser.access_token = resultInfo.getString("access_token");
                                long expires = resultInfo.getLong("expires_in");
                                // expires_in is in seconds and becomes an absolute time in
                                // milliseconds; 7200 s becomes now plus 7,200,000 ms. It is then
                                // formatted as yyyy-MM-dd HH-mm, with a dash between hour and
                                // minute.
                                long exprires_in = System.currentTimeMillis() + (Long.parseLong(expires + "") * 1000);
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm");
                                String date = sdf.format(new Date(exprires_in));
                                nowUser.expires_in = date;
                                QQLoginServer(nowUser);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            // The result arrives through the listener's doComplete, onError or onCancel.
            tencent.login(context, "all", listener);
        } else {
            mQQAuth.logout(this);
        }
    }

    private void QQLoginServer(final LoginUser logUser) {
        boolean hasNetwork = getNetworkIsAvailable();
        // Without a network, no progress is shown and no message is posted.
        if (hasNetwork) {
            AnalyticsFactory
                    .getAnalyser()
                    .onEvent(
                            QuickLoginActivity.this,
                            KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.UserLoginQQ));
            showProgress(getResources().getString(R.string.logining_msg));
            final LoginUser mCurUser = logUser;
            new Thread() {

                @Override
                public void run() {

                    // Only openid and userType are sent. The channel code is added just for
                    // channel 16.
                    HashMap<String, String> loginInfo = new HashMap<String, String>();
                    loginInfo.put("openid", mCurUser.openId);
                    loginInfo.put("userType", mCurUser.userType);
                    if (looyuChannel()) {
                        loginInfo.put("channel", String.valueOf(TalmeliaApplication.getSharedApplication().getChannel().code));
                    }
                    JSONObject resultInfo = Util.login(qqUserLoginUrl, loginInfo);

                    Message mMsg = new Message();
                    mMsg.obj = resultInfo;
                    // 5012 carries the response to the QQ success branch, and 5013 carries it to
                    // handleError.
                    if (isSuccessful(resultInfo)) {
                        mMsg.what = 5012;

                    } else {
                        mMsg.what = 5013;
                    }
                    mHandler.sendMessage(mMsg);
                }

            }.start();
        }
    }

    /**
     * Adapts IUiListener. onComplete casts the SDK response to JSONObject and hands it to the
     * doComplete hook, which callers override. onError dismisses the QQ dialog, and onCancel also
     * shows a toast before dismissing it.
     */
    class BasesUiListener implements IUiListener {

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
            QQUtil.toastMessage((Activity) context, "取消登录！ ");
            QQUtil.dismissDialog();

        }

    }

    /**
     * 发送注册信息
     */
    private void sendRegisterInfo() {
        AnalyticsFactory.getAnalyser().onEvent(QuickLoginActivity.this,
                KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.UserRegistration));
        new Thread() {

            @Override
            public void run() {
                ComonLog.d("registerUrl", registerUrl);
                JSONObject resultInfo = Util.registUser(registerUrl, registerInfo);
                Message mMsg = new Message();
                // On success the message carries nowUser, built by buildData from the typed
                // credentials, so the 5001 branch can log in with them. On failure it carries the
                // server response for handleError.
                if (isSuccessful(resultInfo)) {
                    mMsg.what = 5001;
                    mMsg.obj = nowUser;
                } else {
                    mMsg.what = 5002;
                    mMsg.obj = resultInfo;
                }
                mHandler.sendMessage(mMsg);
            }
        }.start();
    }

    /**
     * 构造数据
     *
     * @return
     */
    private boolean buildData() {
        boolean bd = false;
        String userName = "" + this.et_mobile.getText();
        String password = "" + this.et_passwd.getText();
        // Both password entries are lowercased before comparison and sending, so AbC123 and abc123
        // count as the same password.
        password = password.toLowerCase();
        String confirmpwd = "" + this.et_confirm_passwd.getText();
        confirmpwd = confirmpwd.toLowerCase();
        String smsverifycode = "" + this.et_verifycode.getText();
        // For channel 23 the range check runs first, and after its toast bd stays false. Because
        // the empty check comes later, an empty number is never tested against the range.
        if (!TextUtils.isEmpty(userName) && channelCode == 23 && !isUnicomMobile(userName)) {
            Toast.makeText(this, "必须使用联通手机号码注册", Toast.LENGTH_LONG).show();
        } else if (AuthValidCheckHelper.checkMobileEmpty(userName, this)) {
            bd = false;
        } else if (AuthValidCheckHelper.checkMobileNotValid(userName, this)) {
            bd = false;
        } else if (AuthValidCheckHelper.notCheckedTerms(this.ckb_terms.isChecked(), this)) {
            bd = false;
        } else if (AuthValidCheckHelper.checkVerificationEmpty(smsverifycode, this)) {
            bd = false;
        } else if (AuthValidCheckHelper.checkPasswordNotValid(password, confirmpwd, this)) {
            bd = false;
        } else {
            // Only a fully valid form replaces nowUser and registerInfo. A failed validation keeps
            // their previous values.
            nowUser = new LoginUser(userName, password, 1);
            registerInfo = new HashMap<String, String>();
            registerInfo.put("password", password);
            registerInfo.put("mobile", userName);
            registerInfo.put("validatecode", smsverifycode);
            Channel channel = TalmeliaApplication.getSharedApplication().getChannel();
            registerInfo.put("channel", String.valueOf(channel.code));
            registerInfo.put("system", "0");
            String clientId = SharedPreferencesUtil.getPushClientId(this);
            if (clientId != null && !clientId.isEmpty()) {
                registerInfo.put("clientId", clientId);
            }
            bd = true;
        }
        return bd;
    }

    /**
     * 发送快速注册信息
     */
    private void sendQuckRegisterInfo() {
        AnalyticsFactory.getAnalyser().onEvent(QuickLoginActivity.this,
                KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.UserQuickLogin));
        new Thread() {

            @Override
            public void run() {
                ComonLog.d("registerUrl", registerUrl);
                JSONObject resultInfo = Util.registUser(registerQuckUrl, registerQuckInfo);
                Message mMsg = new Message();
                // Success passes the whole response so getLoginUser can read the server-assigned
                // mobile, password and id. Failure reuses code 5002 from the full-registration
                // path.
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

    private void loginServerByValidatecode(final LoginUser logUser, final String validatecode) {
        if (checkNetWork()) {
            showProgress(getResources().getString(R.string.logining_msg));
            final LoginUser mCurUser = logUser;
            new Thread() {

                @Override
                public void run() {

                    HashMap<String, String> loginInfo = new HashMap<String, String>();
                    loginInfo.put("userName", mCurUser.user_name);
                    loginInfo.put("deviceToken", getDevicetoken());
                    loginInfo.put("channel", String.valueOf(TalmeliaApplication.getSharedApplication().getChannel().code));
                    loginInfo.put("isNeedValidate", "1");
                    loginInfo.put("validatecode", validatecode);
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
        } else {
            Toast.makeText(this, R.string.neterror, Toast.LENGTH_SHORT).show();
        }
    }

    private void jumpToMain(boolean relogin) {
        // relogin adds refresh_mainpage to the home Intent.
        Intent intent = new Intent(QuickLoginActivity.this, HomeFragmentActivity.class);
        if (relogin) {
            intent.putExtra("refresh_mainpage", true);
        }
        startActivity(intent);
        // After the home screen starts, every activity still reachable through the application's
        // soft-reference list is finished and the list is emptied. This screen finishes last.
        for (SoftReference<Activity> historyActivity : TalmeliaApplication.getSharedApplication().getActivities()) {
            if (historyActivity != null) {
                Activity activity = historyActivity.get();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
        TalmeliaApplication.getSharedApplication().getActivities().clear();
        QuickLoginActivity.this.finish();
    }

    private void jumpToFrom() {
        Intent i = getIntent();
        String from_page = "";
        if (i != null) {
            from_page = i.getStringExtra("from_page");
            if (from_page == null || from_page.isEmpty()) {
                from_page = "main_page";
            }
        }
        // Only a login_page origin returns to LoginActivity, with the channel extra when the
        // screen was entered with channel 16. Every other origin, including a missing extra, goes
        // to the home screen.
        if ("login_page".equals(from_page)) {
            Intent intent = new Intent(this, LoginActivity.class);
            if (useChannel()) {
                intent.putExtra("channel", enterFromChannelCode);
            }
            startActivity(intent);
            finish();
        } else {
            jumpToMain(false);
        }
    }

    private LoginUser getLoginUser(JSONObject json) {
        String username = "";
        String pass = "";
        int id = -1;
        // All three reads share one try block, so a missing key keeps the values read before it
        // and leaves the defaults after it. Without myId, mobile and password are set but _id
        // stays -1. Without regInfo, all three stay empty or -1.
        try {
            username = json.getJSONObject("regInfo").getString("mobile");
            pass = json.getJSONObject("regInfo").getString("userPwd");
            id = json.getJSONObject("regInfo").getInt("myId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LoginUser curUser = new LoginUser();
        curUser.user_name = username;
        curUser.user_password = pass;
        curUser._id = id;
        return curUser;
    }

    /**
     * Created on the main thread, so every branch runs on the UI thread and may touch views. The
     * worker threads in this class report here by what code.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            // 5001: full registration succeeded, so log in with the credentials from buildData.
            if (msg.what == 5001) {
                closeProgressDialog();
                LoginUser curUser = (LoginUser) msg.obj;
                autoLogin(curUser);
            } else if (msg.what == 5011) {
                closeProgressDialog();
                JSONObject json = (JSONObject) msg.obj;
                autoLogin(getLoginUser(json));
            } else if (msg.what == 5002) {
                closeProgressDialog();
                JSONObject errorInfo = (JSONObject) msg.obj;
                handleError(errorInfo, -1);
            } else if (msg.what == 5003) {
                closeProgressDialog();
                JSONObject resultInfo = (JSONObject) msg.obj;
                if (resultInfo != null) {
                    writeCache(resultInfo.toString(), "login_user.json");
                    try {
                        // getJSONObject throws when regInfo is absent. The catch then keeps
                        // nowUser's earlier fields, and the login still completes below.
                        JSONObject regInfo = resultInfo.getJSONObject("regInfo");
                        if (regInfo != null) {
                            nowUser.user_name = regInfo.optString("mobile");
                            nowUser._id = regInfo.optInt("myId");
                            nowUser.user_password = regInfo.optString("userPwd");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // userType is 0 for password login, compared with 40 in the QQ branch.
                TalmeliaApplication.userType = 0;
                SharedPreferencesUtil.saveLoginUser(QuickLoginActivity.this, nowUser);
                TalmeliaApplication.getSharedApplication().setLoginUser(resultInfo);
                TalmeliaApplication.getSharedApplication().setLoginInfo(nowUser);
                TalmeliaApplication.getSharedApplication().setLogin(true);
                startServiceList();
                jumpToMain(true);
            } else if (msg.what == 5004) {
                closeProgressDialog();
                JSONObject errorInfo = (JSONObject) msg.obj;
                handleError(errorInfo, R.string.login_error);

            } else if (msg.what == 2102) {

                btn_verify_obtain.setText(getResources().getString(msg.arg1));
            } else if (msg.what == 2100) {
                closeProgressDialog();
                previousGetCode = System.currentTimeMillis();
                SharedPreferencesUtil.saveVerifycodeTime(QuickLoginActivity.this, previousGetCode);
                btn_verify_obtain.setText(getResources().getString(msg.arg1));
                startTimer();

            } else if (msg.what == 2101) {
                closeProgressDialog();
                JSONObject errorInfo = (JSONObject) msg.obj;
                int errorCode = Util.getIntValueInJSON(errorInfo, "errorCode");
                if (errorCode == 111) {
                    String requestStatus = Util.getStringValueInJSON(errorInfo, "requestStatus");
                    stopTimer();
                    btn_verify_obtain.setText(getResources().getString(R.string.k_auth_act_register_btn_verify_obtain));
                    showToast(R.string.k_auth_act_register_tip_password_hasregister);
                } else {
                    btn_verify_obtain.setText(getResources().getString(msg.arg1));
                    stopTimer();
                }
                handleError(errorInfo, R.string.k_auth_act_register_tip_verifycode_fail_get_msg);
            } else if (msg.what == 5012) {
                closeProgressDialog();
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
                            // optInt gives 0 for a missing userType, so the type becomes "0" and
                            // takes the mobile-number branch.
                            nowUser.userType = regInfo.optInt("userType") + "";
                            nowUser.openId = regInfo.optString("openId");
                            String userName = regInfo.optString("mobile");
                            // For type 40 the name comes from real_name. An empty real_name clears
                            // both name and password instead of falling back to the mobile number.
                            if (nowUser.userType != null && !nowUser.userType.equals("")
                                    && nowUser.userType.equals("40")) {
                                String user_name = regInfo.optString("real_name");
                                String user_pwd = regInfo.optString("userPwd");
                                if (user_name == null || user_name.equals("")) {
                                    nowUser.user_name = "";
                                    nowUser.user_password = "";
                                } else {
                                    nowUser.user_name = user_name;
                                    nowUser.user_password = user_pwd;
                                }
                            } else {
                                nowUser.user_name = userName;
                                nowUser.user_password = regInfo.optString("userPwd");
                            }

                        }
                        SharedPreferencesUtil.saveLoginUser(QuickLoginActivity.this, nowUser);
                        TalmeliaApplication.getSharedApplication().setLoginUser(resultInfo);
                        TalmeliaApplication.getSharedApplication().setLoginInfo(nowUser);
                        TalmeliaApplication.getSharedApplication().setLogin(true);
                        TalmeliaApplication.userType = 40;
                        // hasRegister 0 sends a first-time QQ user through getQQUserInfo to the
                        // binding screen. Any other value deletes the stored QQ profile data and
                        // goes straight home.
                        if (nowUser.hasRegister == 0) {
                            TalmeliaApplication.getSharedApplication().setAllFriendsList(null);
                            getQQUserInfo(nowUser);
                        } else {
                            SharedPreferencesUtil.deleteQQLoginUserInfo(QuickLoginActivity.this);
                            getDataAndJump();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else if (msg.what == 5013) {
                closeProgressDialog();
                JSONObject errorInfo = (JSONObject) msg.obj;
                handleError(errorInfo, R.string.qq_login_error);

            } else if (msg.what == 5014) {
                closeProgressDialog();
                LoginUser user = (LoginUser) msg.obj;
                HashMap<String, String> upadateInfo = new HashMap<String, String>();
                upadateInfo.put("bindedQQ", user.user_name);
                upadateInfo.put("headimg", user.headUrl);
                upadateInfo.put("real_name", user.user_name);
                upadateInfo.put("bindedOpenId", user.openId);
                updateUserInfo(upadateInfo, false);
                TalmeliaApplication.getSharedApplication().setAllFriendsList(null);
                startServiceList();

                Intent bind = new Intent(QuickLoginActivity.this, ThirdBindMobileActivity.class);
                bind.putExtra("isFirst", false);
                startActivity(bind);
                QuickLoginActivity.this.finish();
            } else if (msg.what == 5015) {
                closeProgressDialog();
                TalmeliaApplication.getSharedApplication().setAllFriendsList(null);
                startServiceList();
                Intent bind = new Intent(QuickLoginActivity.this, ThirdBindMobileActivity.class);
                bind.putExtra("isFirst", false);
                startActivity(bind);
                QuickLoginActivity.this.finish();
            } else if (msg.what == -1) {
                willExit = false;
            } else if (msg.what == 9001) {
                boolean timeout = AuthValidCheckHelper.verificationSendPeriodCheck(previousGetCode, QuickLoginActivity.this);
                if (!timeout) {
                    startTimer();
                } else {
                    stopTimer();
                }

            }
        }

    };

    private void updateUserInfo(HashMap<String, String> registerInfo, boolean delete) {
        if (registerInfo != null) {
            JSONObject curUserInfo = TalmeliaApplication.getSharedApplication().getLoginUser();
            System.out.println("curUserInfo:" + (curUserInfo != null));
            if (curUserInfo != null) {
                try {
                    // Each entry is put into the regInfo object of the application's login JSON,
                    // replacing any existing key. A missing login JSON or regInfo leaves
                    // everything unchanged.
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
     * Same ending as the 5003 branch: start services, then open home with a refresh.
     */
    private void getDataAndJump() {
        startServiceList();
        jumpToMain(true);

    }

    private void getQQUserInfo(final LoginUser user) {
        boolean hasNetwork = getNetworkIsAvailable();
        // Without a network nothing is requested and no message is posted, so the screen stays
        // where it is.
        if (hasNetwork) {
            try {
                showProgress(getResources().getString(R.string.logining_msg));

                new Thread() {

                    @Override
                    public void run() {
                        try {
                            // The profile request carries the access token and openid that the QQ
                            // callback stored on this user.
                            String userData = Util.getDetail(Constants.GET_QQ_USERINFO + "access_token=" + user.access_token
                                    + "&oauth_consumer_key=YOUR_QQ_APP_ID&openid=" + user.openId);
                            if (!TextUtils.isEmpty(userData)) {
                                writeCache(userData.toString(), "QQ_user_detail.json");
                                JSONObject jsonObject = new JSONObject(userData);
                                int status = jsonObject.getInt("ret");
                                // Only ret 0 stores the profile and posts it as userInfo to the
                                // third-party edit endpoint, using the session token from the 5012
                                // response.
                                if (status == 0) {
                                    TalmeliaApplication.getSharedApplication().setQQLoginUser(jsonObject);
                                    SharedPreferencesUtil.saveQQLoginUserInfo(QuickLoginActivity.this);
                                    HashMap<String, String> loginInfo = new HashMap<String, String>();
                                    loginInfo.put("userInfo", userData);
                                    JSONObject resultInfo = Util.postQQUser(editThirdPartyUser + "?token="
                                            + user.token, loginInfo);

                                    Message mMsg = new Message();
                                    // The QQ nickname and small avatar URL overwrite user_name and
                                    // headUrl, which the 5014 branch then writes into the login
                                    // JSON.
                                    user.user_name = jsonObject.getString("nickname");
                                    user.headUrl = jsonObject.getString("figureurl_qq_1");
                                    user.openId = user.openId;
                                    if (isSuccessful(resultInfo)) {
                                        mMsg.obj = user;
                                        mMsg.what = 5014;
                                    } else {
                                        mMsg.obj = "上传用户基本信息失败";
                                        mMsg.what = 5015;
                                    }
                                    mHandler.sendMessage(mMsg);
                                } else {
                                    Message mMsg = new Message();
                                    mMsg.obj = "上传用户基本信息失败";
                                    mMsg.what = 5015;
                                    mHandler.sendMessage(mMsg);
                                }

                            } else {
                                // An empty response, a non-zero ret and any exception all end in
                                // 5015, so the binding screen still opens.
                                mHandler.sendEmptyMessage(5015);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(5015);
                        }

                    }

                }.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by both registration paths. It logs in with user_name, user_password and the device
     * token, and reuses the 5003 and 5004 branches.
     */
    private void autoLogin(final LoginUser logUser) {
        showProgress(getResources().getString(R.string.logining_msg));
        AnalyticsFactory.getAnalyser().onEvent(QuickLoginActivity.this,
                KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.UserLogin));
        final LoginUser mCurUser = logUser;
        new Thread() {

            @Override
            public void run() {

                HashMap<String, String> loginInfo = new HashMap<String, String>();
                loginInfo.put("userName", mCurUser.user_name);
                loginInfo.put("password", mCurUser.user_password);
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
     * 发送短信验证码
     *
     * @param mMobile
     */
    private void sendVerifyCode(final String mMobile) {

        new Thread() {

            @Override
            public void run() {
                // Fills the {mobile} placeholder that initResources left in smsRegUrl.
                String dataUrl = smsRegUrl.replace("{mobile}", mMobile);
                ComonLog.d("dataUrl", dataUrl);
                JSONObject resultInfo = null;
                try {
                    // The sending label is changed through the handler because this code runs off
                    // the UI thread.
                    Message mMsg = mHandler.obtainMessage();
                    mMsg.what = 2102;
                    mMsg.arg1 = R.string.k_auth_act_register_btn_verify_sending;
                    mHandler.sendMessage(mMsg);
                    btn_verify_obtain.setClickable(false);
                    // If this call throws, resultInfo stays null and is still passed to
                    // isSuccessful below.
                    resultInfo = Util.getContent(dataUrl);
                } catch (Exception e) {
                    btn_verify_obtain.setClickable(true);
                    e.printStackTrace();
                }
                Message mMsg = mHandler.obtainMessage();
                mMsg.obj = resultInfo;
                // 2100 starts the countdown. 2101 carries the response to the error branch, with
                // arg1 naming the failure label.
                if (isSuccessful(resultInfo)) {
                    mMsg.what = 2100;
                    mMsg.arg1 = R.string.k_auth_act_register_btn_verify_sended;
                } else {
                    mMsg.what = 2101;
                    btn_verify_obtain.setClickable(true);
                    mMsg.arg1 = R.string.k_auth_act_register_btn_verify_failed;
                }
                mHandler.sendMessage(mMsg);
            }

        }.start();

    }

    private void startTimer() {
        // Each call schedules a single 9001 tick, so the loop runs only while the 9001 branch
        // keeps calling back here.
        Message message = mHandler.obtainMessage(9001);
        mHandler.sendMessageDelayed(message, TIME_INTERVAL);
        // The remaining-time text is refreshed on every tick. The verify button stays unclickable
        // and grey while the countdown row is shown.
        String show_txt = AuthValidCheckHelper.verificationSendPeriodCheckWithTotalSecondMsg(previousGetCode, this);
        act_reg_blankRel.setVisibility(View.VISIBLE);
        k_auth_act_login_timer_tips.setText(show_txt);
        btn_verify_obtain.setClickable(false);
        btn_verify_obtain.setBackgroundColor(Color.parseColor("#DBD7E2"));
    }

    private void stopTimer() {
        // Removing the pending tick ends the loop. The resend label, clickability and background
        // are then restored, the countdown row is hidden, and previousGetCode goes back to -1.
        mHandler.removeMessages(9001);
        btn_verify_obtain.setText(getResources().getString(R.string.k_auth_act_register_tip_resend));
        btn_verify_obtain.setClickable(true);
        act_reg_blankRel.setVisibility(View.GONE);
        btn_verify_obtain.setBackgroundResource(R.drawable.btn_pressed_bg);
        previousGetCode = -1;
    }

    public void startSyncFriendsMeb() {
        String token = getToken();
        ComonLog.print("LoginActivity token  data" + (token != null && token.length() > 0));
        List<FriendsDataBean> list = TalmeliaApplication.getSharedApplication().getAllFriendsList();
        if (list != null && list.size() == 0) {
            if (token != null && token.length() > 0) {
                ComonLog.print("token  dataaaa" + Constants.INIT_DATA_LOAD_STATUS);
                if (Constants.INIT_DATA_LOAD_STATUS == 0) {
                }

            }
        }
        // The sync service starts only with a connection, a non-empty token and no running service
        // under the same class name.
        if (NetUtils.isConnect(this)) {
            if (token != null && token.length() > 0) {
                if (!NetUtils.isServiceRunning(this, "com.talmelia.services.SyncFriendsMebService")) {
                    Intent i = new Intent(this, SyncFriendsMebService.class);
                    i.putExtra("token", token);
                    startService(i);
                }

            }
        }
    }

    @Override
    public String[] getCacheFile() {
        // Declares no cache files for this screen.
        return null;
    }

    protected void showPostingDialog() {
        String msg = getResources().getString(R.string.registing_msg);
        showProgress(msg);
    }

    /**
     * 判断网络
     *
     * @return
     */
    private boolean checkNetWork() {
        boolean available = getNetworkIsAvailable();
        if (!available) {
            Toast.makeText(this, R.string.neterror, Toast.LENGTH_LONG).show();
        }
        return available;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes onResume and jumpToFrom read the extras of the newest
        // launch.
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to 0 when the extra is absent, which useChannel treats as not channel 16.
            enterFromChannelCode = intent.getIntExtra("channel", 0);
        }
        AnalyticsFactory.getAnalyser().onActivityResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsFactory.getAnalyser().onActivityPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen ends the countdown and clears previousGetCode. The send time saved in
        // SharedPreferences by the 2100 branch is not touched here.
        stopTimer();
    }


    private boolean willExit = false;

    private void handleExit() {
        if (!willExit) {
            Toast.makeText(this, R.string.confirm_exit, Toast.LENGTH_SHORT).show();
            willExit = true;
            mHandler.sendEmptyMessageDelayed(-1, 5000);
        } else {
            finish();
            System.exit(0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes every key, back included, for channel 23 before login. This
        // matches the return arrow hidden in initViews.
        if (channelCode == 23 && !TalmeliaApplication.getSharedApplication().isLogin()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
