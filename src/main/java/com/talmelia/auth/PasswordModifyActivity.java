/*
 * Changes the logged-in user's password. initResources builds the modify URL with the session
 * token appended. On confirm, onClick requires a stored login user with a non-empty name,
 * validates the lowercased old, new and confirm entries, then starts modifyPassword on a worker
 * thread. That thread posts 5009 with the new password or 5010 with the error JSON to mHandler. On
 * success the handler stores the new password in the application's login info and preferences,
 * then opens LoginActivity.
 */
package com.talmelia.auth;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.TalmeliaApplication;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.util.SharedPreferencesUtil;
import com.talmelia.util.Util;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 修改密码
 * 
 *
 */

public class PasswordModifyActivity extends CommonActivity implements View.OnClickListener {

	private ImageView iv_confirm;
	private ImageView iv_return;
	private TextView tv_title;
	private String pwd_modify_url = null;
	private EditText et_original;
	private EditText et_password;
	private EditText et_confirm_password;
	private HashMap<String,String> fieldToValue = null;
	private boolean buildSuccess = false;
	

	private LoginUser nowUser = null;
	
	private HashMap<String,String> registerInfo = null;
	
	/**
	 * Runs on the UI thread; modifyPassword posts only 5009 and 5010 to it.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 2102) {
				closeProgressDialog();
				JSONObject obj = (JSONObject) msg.obj;
				Toast.makeText(PasswordModifyActivity.this,
						R.string.modify_successful_msg, Toast.LENGTH_SHORT).show();
			} else if(msg.what == 2103) {
				closeProgressDialog();
				JSONObject errorInfo = (JSONObject) msg.obj;
				handleError(errorInfo,R.string.modify_failed_msg);
			} else if(msg.what == 5009) {
				closeProgressDialog();
				
				Toast.makeText(PasswordModifyActivity.this,
						R.string.modify_successful_msg, Toast.LENGTH_SHORT).show();
				// On success, obj is the lowercased new password rather than the server JSON.
				String newPassword = (String) msg.obj;
				
				LoginUser loginUser = TalmeliaApplication.getSharedApplication().getLoginInfo();
				
				// Updates the in-memory login info and persists it, so the saved credentials match
				// the new password.
				loginUser.user_password = newPassword;
				
				SharedPreferencesUtil.saveLoginUser(PasswordModifyActivity.this, loginUser);
				
				jumpToLoginUI();
				finish();
			} else if(msg.what == 5010) {
				closeProgressDialog();
				
				JSONObject errorInfo = (JSONObject)msg.obj;
				
				handleError(errorInfo,R.string.modify_failed_msg);
				
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_auth_act_modify_password);
		
		initResources();
		
		initViews();
	}
	
	private void initViews() {
		tv_title = (TextView) findViewById(R.id.k_header_tv_title);
		tv_title.setText(getResources().getString(R.string.k_auth_act_modify_password_tv_title));
		tv_title.setVisibility(View.VISIBLE);
		
		et_original = (EditText) findViewById(R.id.k_auth_act_modify_password_et_original);
		et_password = (EditText) findViewById(R.id.k_auth_act_modify_password_et_password);
		et_confirm_password = (EditText) findViewById(R.id.k_auth_act_modify_password_et_confirm_password);
		iv_return = (ImageView) findViewById(R.id.k_header_iv_return);
		iv_confirm = (ImageView) findViewById(R.id.k_header_iv_confirm);

		setListeners();
	}

	private void setListeners() {
		// Only the two header buttons get this activity as their click listener; ids absent from
		// the layout are skipped.
		int[] btn_ids = { R.id.k_header_iv_return, R.id.k_header_iv_confirm };
		View v = null;
		for (int resID : btn_ids) {
			v = findViewById(resID);
			if (v != null) {
				v.setOnClickListener(this);
			}
		}
	}
	
	
	
	private void initResources() {
		String serverurl = getResources().getString(R.string.server_url);
		
		String token = getToken();
		//密码修改
		pwd_modify_url = String.format(getResources()
				.getString(R.string.modify_password_url), serverurl);
		// A null token becomes an empty suffix rather than the text "null".
		pwd_modify_url = pwd_modify_url
				+  (token==null?"":token);
	}
	 

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.k_header_iv_return) {
			jumpToLoginUI();
		} else if (id == R.id.k_header_iv_confirm) {
			// The login user is re-read from preferences on every confirm; without a non-empty
			// user name the user is sent to login instead.
			nowUser = SharedPreferencesUtil.getLoginUser(this);
			if(nowUser != null && nowUser.user_name!= null && !"".equals(nowUser.user_name)) {
				
				//校验通过
				String old_password = ""+et_original.getText();
				old_password = old_password.toLowerCase();

				String newPassword =""+et_password.getText();
				newPassword = newPassword.toLowerCase();

				String confirmpwd = ""+et_confirm_password.getText();
				confirmpwd = confirmpwd.toLowerCase();

				if((!AuthValidCheckHelper.checkModifyPasswordNotValid(old_password ,newPassword, confirmpwd, PasswordModifyActivity.this))){
					// The thread starts before the progress dialog is shown, but its result is
					// handled on the UI thread only after this click returns, so
					// closeProgressDialog always follows showProgress.
					modifyPassword();
					showProgress(getResources().getString(R.string.modifying_password_msg));
				}
			} else {
				showToast("您还没有登录,请先登录!");
				jumpToLoginUI();
			}
		} 
	}

	@Override
	public String[] getCacheFile() {
		return null;
	}

	/**
	 * 挑转到登录界面
	 * 
	 */
	private void jumpToLoginUI() {
		// Finishes after starting login, so this screen is not left on the back stack.
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();

	}
	
	private void modifyPassword() {
		
		new Thread() {

			@Override
			public void run() {
				// The fields are read again on the worker thread and lowercased in the same way
				// onClick did before validating.
				String old_password = ""+et_original.getText();
				old_password = old_password.toLowerCase();

				String newPassword =""+et_password.getText();
				newPassword = newPassword.toLowerCase();
				HashMap<String, String> passwordInfo = new HashMap<String, String>();
				passwordInfo.put("oldpassword", old_password);
				passwordInfo.put("newpassword", newPassword);
				
				JSONObject resultInfo = null;
				resultInfo = Util.modifyPassword(pwd_modify_url, passwordInfo);
				
				Message mMsg = Message.obtain();
				if(isSuccessful(resultInfo)) {
					mMsg.obj = newPassword;
					mMsg.what = 5009;
				} else {
					mMsg.obj = resultInfo;
					mMsg.what = 5010;

				}
				
				mHandler.sendMessage(mMsg);
			}

		}.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Resume and pause are reported in pairs to the analytics service.
		AnalyticsFactory.getAnalyser().onActivityResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}

}
