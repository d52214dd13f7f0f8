/*
 * Speaks the text typed in an edit field. doClick posts message 1 to the handler. The handler
 * shows a toast and passes the current field text to the speech manager obtained from
 * TtsManagerFactory. Resume and pause are reported to analytics.
 */
package com.talmelia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.tts.ITtsManager;
import com.talmelia.tts.TtsManagerFactory;

public class TtsActivity extends CommonActivity{
	ITtsManager ifly_tts;
	EditText t_voice;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					Toast.makeText(TtsActivity.this,"开始发音！",Toast.LENGTH_SHORT).show();
					// Concatenation turns the Editable into a String.
					String text ="" +t_voice.getText();
					ifly_tts.speak(TtsActivity.this,text);
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_voice);
		initResources() ;
		initViews() ;
		setListeners() ;
	}

	private void initResources() {}

	private void initViews() {
		// The speech manager is obtained once, when the views are set up.
		ifly_tts = TtsManagerFactory.getITtsManager();
		t_voice = (EditText)findViewById(R.id.t_voice);
	}


	private void setListeners() {


	}


	/**
	 * Speaking is deferred to the handler, which runs it later on the main thread.
	 */
	public void doClick(View view){
		Message msg = new Message();
		msg.what = 1;
		handler.sendMessage(msg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsFactory.getAnalyser().onActivityResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}
}
