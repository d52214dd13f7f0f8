package com.talmelia.music;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.activity.HomeFragmentActivity;
import com.talmelia.util.SharedPreferencesUtil;

/**
 * 播放器在当前网络下不能下载歌曲时的提示：type=NetConfigTip（无网络）或 down（2G/3G网络，url为歌曲地址，仍可下载）
 */
public class DialogActivityShow extends Activity implements View.OnClickListener {

	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_activity_show);
		TextView message = (TextView) findViewById(R.id.dialog_show_message);
		if ("down".equals(getIntent().getStringExtra("type"))) {
			url = getIntent().getStringExtra("url");
			message.setText("您正在使用2G/3G网络,请设置wifi情况下下载歌曲");
			((Button) findViewById(R.id.dialog_show_ok)).setText("仍然下载");
			((Button) findViewById(R.id.dialog_show_cancel)).setText("设置网络");
		} else {
			message.setText("网络不可用,请设置网络后再下载歌曲");
		}
		findViewById(R.id.dialog_show_ok).setOnClickListener(this);
		findViewById(R.id.dialog_show_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (url != null && v.getId() == R.id.dialog_show_ok) {
			// 与Wi-Fi下播放器所做的一样：后台下载这首歌（下载服务不再因2G/3G网络中断）
			getSharedPreferences(SharedPreferencesUtil.CLOSE_DOWNLOAD, MODE_PRIVATE).edit().putInt(SharedPreferencesUtil.CLOSE_DOWNLOAD, -1).commit();
			String songName = HomeFragmentActivity.datalist.get(HomeFragmentActivity.currentPlayimg).getSongName();
			HomeFragmentActivity.urlList.add(url);
			Intent intent = new Intent();
			intent.setAction("kangkang.song.download");
			Bundle bundle = new Bundle();
			bundle.putString("currentSongName", songName);
			bundle.putString("currentSongUrl", url);
			intent.putExtras(bundle);
			sendBroadcast(intent);
			Toast.makeText(this, songName + ".mp3后台下载中....", Toast.LENGTH_LONG).show();
		} else if (v.getId() == (url != null ? R.id.dialog_show_cancel : R.id.dialog_show_ok)) {
			startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		}
		finish();
	}
}
