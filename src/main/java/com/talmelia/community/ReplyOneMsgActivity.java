/*
 * Lets the user write a new answer to a question, or edit an existing comment, and send it to the
 * server. onCreate reads the question and comment details from the Intent extras. Edit mode
 * applies when type is "edit" and commentId is positive; the same test sets the header and
 * prefilled text in initResource and picks the endpoint in the submit thread. Submitting starts a
 * worker thread that posts through Util.postInfo and reports to mHander with 5037 for success or
 * 5038 for failure.
 */
package com.talmelia.community;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.community.util.CommunityUtil;
import com.talmelia.util.Util;

import java.util.HashMap;

import org.json.JSONObject;

public class ReplyOneMsgActivity extends CommonActivity implements OnClickListener{
	private ImageView back;
	private ImageView rightImg;
	private TextView title ;
	private TextView reply;
	private TextView reply_title;
	private EditText reply_content;
	private TextView reply_name;
	
	private Activity context;
	/**
	 * Defaults to 0 when the extra is absent, and is only sent in reply mode.
	 */
	private int questionId;
	private String questionTitle;
	private String real_name;
	/**
	 * Defaults to 0 when absent, and 0 forces reply mode even if type is "edit".
	 */
	private int commentId;
	private String type;
	private String commentDetail;
	
	/**
	 * Bound to the main thread's looper, so results from the worker thread can close the dialog,
	 * toast and finish. A null failure result only closes the dialog.
	 */
	private Handler mHander = new Handler() {
        public void handleMessage(android.os.Message msg) {
			try {
				if(msg.what  == 5037){//回答成功
					closeProgressDialog();
					JSONObject obj = (JSONObject) msg.obj;
					Toast.makeText(context, "回答成功！", Toast.LENGTH_SHORT).show();
					finish();
				}else if(msg.what == 5038){
					closeProgressDialog();
					JSONObject resultInfo =  (JSONObject) msg.obj;
					if(resultInfo != null){
						Toast.makeText(context, resultInfo.optString("requestStatus").isEmpty()?"提交失败！":resultInfo.optString("requestStatus"), Toast.LENGTH_SHORT).show();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制为竖屏
			
			setContentView(R.layout.community_reply);
			// The extras are read before initResource, because it needs type, commentId and
			// commentDetail to choose the title and prefill.
			questionId = getIntent().getIntExtra("questionId", 0);
			questionTitle = getIntent().getStringExtra("questionTitle");
			real_name = getIntent().getStringExtra("real_name");
			commentId = getIntent().getIntExtra("commentId", 0);
			type = getIntent().getStringExtra("type");
			commentDetail = getIntent().getStringExtra("commentDetail");
			context = this;
			initResource();
			setOnClick();
			setData();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initResource() {
		try {
			title  = (TextView) findViewById(R.id.k_header_tv_title);
			title.setVisibility(View.VISIBLE);
			reply=(TextView)findViewById(R.id.reply);
			reply_title=(TextView)findViewById(R.id.reply_title);
			reply_content=(EditText)findViewById(R.id.reply_content);
			reply_name=(TextView)findViewById(R.id.reply_name);
			back=(ImageView)findViewById(R.id.k_header_iv_return);
			rightImg=(ImageView)findViewById(R.id.k_header_iv_confirm);
			rightImg.setVisibility(View.INVISIBLE);
			
			// Example: type "edit" with commentId 12 shows the edit header and the old text. Type
			// "edit" with commentId 0 falls back to the answer header.
			if(type!= null && type.equals("edit") && commentId >0){
				title.setText("编辑");
				reply_content.setText(commentDetail);
			}else{
				title.setText("回答");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Runs after initResource, because reply_title must already be found.
     */
    private void setData() {
		reply_title.setText("回复："+questionTitle);
	}
	private void setOnClick() {
		reply.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	
	/**
	 * 点击输入框以外的区域时隐藏软键盘
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		// Any exception during dispatch is caught, and the method then returns false.
		try {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				View v = getCurrentFocus();
				if (CommunityUtil.isShouldHideInput(v, ev)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if(imm != null) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				}
				ret = super.dispatchTouchEvent(ev);
			}
			else {
				if (getWindow().superDispatchTouchEvent(ev)) {
					ret = true;
				}
				else {
					ret = onTouchEvent(ev);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	protected void onResume() {
        super.onResume();
        AnalyticsFactory.getAnalyser().onActivityResume(this);
    }
	
	protected void onPause() {
        super.onPause();
        AnalyticsFactory.getAnalyser().onActivityPause(this);
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.k_header_iv_return:
			finish();
			break;
		case R.id.reply:
			try {
				// Unlike question posting, the login check comes before the content checks. The
				// content must be non-empty and at most 800 characters; 801 characters shows the
				// toast and break leaves the switch.
				String content = reply_content.getText().toString();
				final String token = getToken();
				if(token != null){
					if (content != null && !content.isEmpty()) {
						if(content.length() > 800){
							Toast.makeText(context, "您输入的内容过多，请少于800字！",
									Toast.LENGTH_SHORT).show();
							break;
						}
						
						// 网络是否可用
						boolean hasNetwork = getNetworkIsAvailable();
						if (hasNetwork) {
							showProgress("正在提交信息...");
							new Thread() {
								public void run() {
									String urlString;
									JSONObject resultInfo = null;
									// Re-tests the same edit condition as initResource, so the
									// header shown and the endpoint used always agree.
									if(type!= null && type.equals("edit") && commentId >0){
										urlString = Util.getServerUrl(context) + "/"+ context.getResources().getString(
												R.string.edit_bbs_comment);
										urlString += token == null ? "": token;
										try {
											HashMap<String, String> postInfo = new HashMap<String, String>();
											// Both modes send the text under "comment". Only the
											// id key differs: commentId for an edit, questionId
											// for a reply.
											postInfo.put("commentId",commentId+"");
											postInfo.put("comment",content);
											resultInfo = Util.postInfo(
													urlString, postInfo,  null, null,
													false);
										} catch (Exception e) {
											e.printStackTrace();
										}
										
									}else{
										urlString = Util.getServerUrl(context) + "/"+ context.getResources().getString(
												R.string.reply_bbs_question);
										urlString += token == null ? "": token;
										try {
											HashMap<String, String> postInfo = new HashMap<String, String>();
											postInfo.put("questionId",questionId+"");
											postInfo.put("comment",content);
											resultInfo = Util.postInfo(
													urlString, postInfo,  null, null,
													false);
										} catch (Exception e) {
											e.printStackTrace();
										}
										
									}
									
									

									Message mMsg = new Message();
									mMsg.obj = resultInfo;
									// An exception in either branch leaves resultInfo null, and
									// isSuccessful decides whether 5037 or 5038 is sent.
									if (isSuccessful(resultInfo)) {
										mMsg.what = 5037;
									} else {
										mMsg.what = 5038;
									}
									mHander.sendMessage(mMsg);

								};

							}.start();
						}
					} else {
						Toast.makeText(context, "内容不能为空，请输入",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "您还没有登录呢，请先登录再回复！", Toast.LENGTH_SHORT).show();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
}
