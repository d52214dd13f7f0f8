/*
 * Lets a logged-in user send a feedback title and content to the server. A tap on the submit
 * button checks login, both inputs and the network. It then stores the texts in refeed_title and
 * refeed_content and starts submitFeedback with the URL from addMessageUrl. The task reads those
 * fields on a worker thread and posts the outcome to mHandler, which shows a toast on the UI
 * thread. The activity finishes when the task ends, and the top-left image simply closes the
 * screen.
 */
package com.talmelia.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.TalmeliaApplication;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.util.ComonLog;
import com.talmelia.util.Util;

import java.util.HashMap;

import org.json.JSONObject;

public class ReqFeedBackActivity extends CommonActivity implements View.OnClickListener{
    private EditText kk_refeed_title,kk_refeed_content;
    private String refeed_title,refeed_content;
    private Button kk_refeed_button;
    private TextView k_top_center_title;
    private Intent intent = new Intent();
    private Class<?> cla=null;
    private ImageView k_top_left_btn;
    /**
     * Message codes for mHandler; the task puts one of them in msg.what.
     */
    static final int SUBMIT_OK = 123456 ;
    static final int SUBMIT_FAILED = 654321 ;
	/**
	 * Binds the header and form views and routes clicks from both the back image and the submit
	 * button to onClick.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_reqfeed_back);
		k_top_left_btn =(ImageView)findViewById(R.id.k_top_left_btn);
		k_top_left_btn.setImageResource(R.drawable.k_img_common_return);
		k_top_center_title =(TextView)findViewById(R.id.k_top_center_title);
		k_top_center_title.setText(getResources().getString(R.string.k_left_menu_question));
		kk_refeed_title =(EditText)findViewById(R.id.kk_refeed_title);
		kk_refeed_content =(EditText)findViewById(R.id.kk_refeed_content);
		kk_refeed_button =(Button)findViewById(R.id.kk_refeed_button);
		kk_refeed_button.setOnClickListener(this);
		k_top_left_btn.setOnClickListener(this);
		
	}
	/**
	 * Opens the given activity and finishes this one, so pressing back does not return here.
	 */
	private void showActivity(Class<?> clazz) {
		Intent intent = new Intent(this, clazz);
		startActivity(intent);
		ReqFeedBackActivity.this.finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.k_top_left_btn:
			ReqFeedBackActivity.this.finish();
			break;
		case R.id.kk_refeed_button:
			// Checks run in the order login, title, content, network; each failure shows a toast
			// and breaks out without submitting.
			if(!TalmeliaApplication.getSharedApplication().isLogin()){
				Util.ToastShow(this, "请登录以后再提交反馈!");
				break;
			}else{
			// The texts are copied into fields because the background task reads refeed_title and
			// refeed_content instead of receiving them as parameters.
			refeed_title = kk_refeed_title.getText().toString();
			refeed_content = kk_refeed_content.getText().toString();
			if(refeed_title.isEmpty()){
				Util.ToastShow(this, "标题不能为空");
				break;
			}
			if(refeed_content.isEmpty()){
				Util.ToastShow(this, "反馈标题不能为空");
				break;
			}
			if (Util.getNetworkIsAvailable(this)) {
				new submitFeedback(this).execute(addMessageUrl());
				// The analytics event is logged as soon as the task starts, before its result is
				// known.
				AnalyticsFactory.getAnalyser().onEvent(this,
						KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.FeedbackSubmit));
			} else {
				Util.ToastShow(this, "网络连接不可用,请稍后重试");
			}
			break;
			}
		default:
			break;
		}
		
	}
	/**
	 * Builds the form body; the content is sent under the key advice.
	 */
	public HashMap<String, String> getMessageInfo(String title,
			String advice) {
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("title", title);
		info.put("advice", advice);
		return info;
	}
	/**
	 * Fills the server address into the add-message template and appends the login token. For
	 * server S, template %s/add/ and token T it returns S/add/T; with no token it returns S/add/.
	 */
	public String addMessageUrl() {
		String token = Util.getStringValueInJSON((TalmeliaApplication.getSharedApplication()).getLoginUser(), "token");
		String server = getResources().getString(R.string.server_url);
		String temp = String.format(getResources().getString(R.string.add_message_url_v2),server);
		temp += (token == null ? "" : token);
		return temp;
	}
	/**
	 * Created in a field initializer on the UI thread, so it runs on the main looper and may touch
	 * views even though doInBackground sends the messages.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUBMIT_OK:
				Util.ToastShow(ReqFeedBackActivity.this,"提交反馈成功！感谢您的宝贵意见!");
				// Empties the form after a successful send.
				kk_refeed_title.setText("");
				kk_refeed_content.setText("");
				break;
			case SUBMIT_FAILED:
				Util.ToastShow(ReqFeedBackActivity.this,"提交反馈失败！请稍后重试!");
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Shows a spinner while submitting, sends the form on a worker thread and reports the outcome
	 * through mHandler, not through onPostExecute.
	 */
	class submitFeedback extends AsyncTask<String, Void, String>{
        private Context mContext ;
        private ProgressDialog pBar ;
        public submitFeedback(Context context){
                super();
                mContext = context ;
        }
        @Override
        protected void onPreExecute() {
                super.onPreExecute();
                pBar = new ProgressDialog(mContext);
                pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pBar.setMessage("正在提交，请稍候！");
                pBar.show();
        }
        @Override
        protected void onPostExecute(String result) {
                super.onPostExecute(result);
                pBar.cancel();
                // Closes the screen after dismissing the spinner, whether the submission succeeded
                // or failed.
                ReqFeedBackActivity.this.finish();
        }
        @Override
        protected String doInBackground(String... params) {
                JSONObject resultInfo = null ;
                HashMap<String,String> info=getMessageInfo(refeed_title,refeed_content);
                try {
                        resultInfo = Util.saveGuardian(params[0], info);
                } catch (Exception e) {
                        // Any exception is printed and leaves resultInfo null, and
                        // Util.isSuccessful alone then decides the outcome.
                        e.printStackTrace();
                }
                String result = "" ;
                // The message comes from the shared pool; obj carries the raw response, but the
                // handler only reads what.
                Message mMsg = Message.obtain();
                mMsg.obj = resultInfo;
                if (Util.isSuccessful(resultInfo)){
                        result = "SUBMIT_OK";
                        ComonLog.d("ZDY", "SUBMIT_OK");
                        mMsg.what = SUBMIT_OK;
                }else{
                		mMsg.what = SUBMIT_FAILED;
                		ComonLog.d("ZDY", "SUBMIT_FAILED");
                        result = "SUBMIT_FAILED";
                }
                mHandler.sendMessage(mMsg);
                // The returned string reaches onPostExecute, which does not use it.
                return result;
        }
        
}
	@Override
	protected void onResume() {
		super.onResume();
		// Resume and pause are both reported, so the analytics tool sees this screen's full
		// visible period.
		AnalyticsFactory.getAnalyser().onActivityResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}
}
