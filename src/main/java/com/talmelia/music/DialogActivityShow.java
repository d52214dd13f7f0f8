package com.talmelia.music;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import cn.kang.hypotension.R;

/**
 * 播放器在当前网络下不能下载歌曲时的提示：type=NetConfigTip（无网络）或 down（2G/3G网络，url为歌曲地址）
 */
public class DialogActivityShow extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_activity_show);
		TextView message = (TextView) findViewById(R.id.dialog_show_message);
		if ("down".equals(getIntent().getStringExtra("type"))) {
			message.setText("您正在使用2G/3G网络,请设置wifi情况下下载歌曲");
		} else {
			message.setText("网络不可用,请设置网络后再下载歌曲");
		}
		findViewById(R.id.dialog_show_ok).setOnClickListener(this);
		findViewById(R.id.dialog_show_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialog_show_ok) {
			startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		}
		finish();
	}
}
