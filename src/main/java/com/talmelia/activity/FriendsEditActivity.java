/*
 * Lets the user change a friend's nickname. The friend record comes in as a FriendsDataBean extra,
 * and the screen is filled from it. On confirm, getInfo captures the trimmed nickname. An
 * unchanged name goes straight back to FriendsListActivity; otherwise a worker thread posts
 * friendId and nickname to the server. mHandler receives the outcome on the main thread and, on
 * success, patches the application's cached friends list before returning.
 */
package com.talmelia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.TalmeliaApplication;
import com.talmelia.auth.AuthValidCheckHelper;
import com.talmelia.bean.FriendsDataBean;
import com.talmelia.util.ComonLog;
import com.talmelia.util.Util;
import com.talmelia.widget.RoundImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FriendsEditActivity extends CommonActivity implements View.OnClickListener {
	/**
	 * Message codes passed from the worker thread in editFriendInfo to mHandler.
	 */
	protected static final int EDIT_OK = 0;
	protected static final int EDIT_FAIL = 1;
	private ImageView k_header_iv_confirm;
	private TextView k_header_tv_title;
	private ImageView k_header_iv_return;
	private EditText et_friend_edit_nickname;
	private Button bt_ok;
	private RoundImageView friends_headimg;
	private EditText et_friend_edit_mobile;
	private FriendsDataBean friendsDataBean;
	/**
	 * Set by getInfo, then read by isInfoUnchanged, the worker thread and editCachedFriend, so
	 * getInfo must run first.
	 */
	private String nickname;
	/**
	 * Built once in init by formatting the server URL into the edit_friend_url resource; the token
	 * is appended per request.
	 */
	private String editFriendUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_friends_edit);
		// Views must be bound here because init writes into them.
		findViewById();
		Intent intent = getIntent();
		if (intent != null) {
			friendsDataBean = intent.getParcelableExtra("FriendsDataBean");
		}
		init();
		setListeners();
	}

	private void findViewById() {
		k_header_tv_title = (TextView) findViewById(R.id.k_header_tv_title);
		k_header_tv_title.setVisibility(View.VISIBLE);
		k_header_iv_confirm = (ImageView) findViewById(R.id.k_header_iv_confirm);
		k_header_iv_return = (ImageView) findViewById(R.id.k_header_iv_return);
		friends_headimg = (RoundImageView) findViewById(R.id.friends_headimg);
		et_friend_edit_nickname = (EditText) findViewById(R.id.et_friend_edit_nickname);
		et_friend_edit_mobile = (EditText) findViewById(R.id.et_friend_edit_mobile);
		bt_ok = (Button) findViewById(R.id.bt_ok);
	}

	private void init() {
		k_header_iv_confirm.setVisibility(View.INVISIBLE);
		String serverurl = getResources().getString(R.string.server_url);
		editFriendUrl = String.format(getResources().getString(
				R.string.edit_friend_url), serverurl);
		k_header_tv_title.setText(getResources().getString(
				R.string.k_friends_edit_title));
		if (friendsDataBean != null) {
			if (friendsDataBean.getHeadImg() != null) {
				Util.getImageLoader(friendsDataBean.getHeadImg(),
						friends_headimg, R.drawable.k_btn_default_head_pic);
			} else {
				friends_headimg
						.setBackgroundResource(R.drawable.k_btn_default_head_pic);
			}

			if (friendsDataBean.getNickname() != null) {
				et_friend_edit_nickname.setText(friendsDataBean.getNickname());
				// Puts the cursor after the prefilled nickname, e.g. position 3 for "Amy".
				et_friend_edit_nickname.setSelection(friendsDataBean
						.getNickname().length());
			}
			if (friendsDataBean.getMobile() != null) {
				et_friend_edit_mobile.setText(friendsDataBean.getMobile());
			}

		}
	}

	private void setListeners() {
		bt_ok.setOnClickListener(this);
		k_header_iv_return.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.k_header_iv_return:
			jump();
			break;

		case R.id.bt_ok:
			getInfo();
			// Only the nickname is compared and sent; the mobile field is shown but never read
			// back.
			if (isInfoUnchanged()) {
				jump();
				return;
			}
			editFriendInfo();
			break;

		default:
			break;
		}
	}

	private void getInfo() {
		Editable nicknameEditable = et_friend_edit_nickname.getText();
		// Trimming makes "  Amy " equal a stored "Amy", so whitespace-only edits count as
		// unchanged.
		nickname = nicknameEditable != null ? nicknameEditable.toString()
				.trim() : "";
	}

	private boolean isInfoUnchanged() {
		return (nickname.equals(friendsDataBean.getNickname()));
	}

	private void jump() {
		Intent intent = new Intent(this, FriendsListActivity.class);
		startActivity(intent);
		finish();
	}

	private void editFriendInfo() {
		// A true result stops here, before the progress dialog is shown.
		if(AuthValidCheckHelper.checkNicknameEmpty(nickname, this)){
			return;
		}
		showProgress(getResources().getString(R.string.saving_msg));
		// The request runs off the main thread, and its outcome goes back through mHandler as a
		// Message.
		Thread t = new Thread() {
			@Override
			public void run() {
				String friendId = "";
				String fid = friendsDataBean.getFid();
				if (friendsDataBean != null && fid != null) {
					friendId = fid;
				}
				String token = getToken();
				// A null token leaves the bare URL; otherwise the token is concatenated directly
				// onto its end.
				String url = editFriendUrl + (token == null ? "" : token);
				Map<String, String> requestMap = new HashMap<String, String>();
				requestMap.put("friendId", friendId);
				requestMap.put("nickname", nickname);
				JSONObject resultInfo = Util.postInfo(url, requestMap, null,
						null, true);
				Message msg = Message.obtain();
				if (CommonActivity.isSuccessful(resultInfo)) {
					msg.what = EDIT_OK;
					// The response JSON rides along so the handler can log it.
					msg.obj = resultInfo;
				} else {
					msg.what = EDIT_FAIL;
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and may
	 * touch dialogs and toasts.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case EDIT_FAIL:
				closeProgressDialog();
				// Duration 0 is Toast.LENGTH_SHORT.
				Toast.makeText(FriendsEditActivity.this, "亲友信息编辑失败", 0).show();
				break;
			case EDIT_OK:
				closeProgressDialog();
				Toast.makeText(FriendsEditActivity.this, "亲友信息编辑成功", 0).show();
				ComonLog.d("FriendsEditActivity", ((JSONObject) msg.obj)
						.toString());
				// The cache is updated before jump so the list screen shows the new nickname
				// without reloading.
				editCachedFriend();
				jump();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Locates the edited friend in the application-wide list with indexOf, which matches via
	 * FriendsDataBean.equals, and sets the nickname on that list entry in place.
	 */
	private void editCachedFriend() {
		List<FriendsDataBean> friendsDataBeanList = TalmeliaApplication
				.getSharedApplication().getAllFriendsList();
		int friendsDataBeanIndex = friendsDataBeanList.indexOf(friendsDataBean);
		friendsDataBeanList.get(friendsDataBeanIndex).setNickname(nickname);
	}

}
