/*
 * Loads the music list on a background thread for HomeFragmentActivity. It downloads the URL when
 * the network is available, falls back to the cached musiclist.json when that yields nothing,
 * parses the text with MusicUtil, and hands a non-empty list to the activity. An optional spinner
 * dialog covers the load, and a toast reports a missing or empty result.
 */
package com.talmelia.request;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.talmelia.CommonActivity;
import com.talmelia.activity.HomeFragmentActivity;
import com.talmelia.bean.MusicBean;
import com.talmelia.music.MusicUtil;
import com.talmelia.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetMusicListTask extends AsyncTask<Void, Void, List<MusicBean>> {
	private Context context;
	private String url = "";
	private ProgressDialog pBar;
	private boolean isShowLoad = false;
	
	public GetMusicListTask(Context context, String url, boolean isShowLoad) {
		this.context = context;
		this.url = url;
		this.isShowLoad = isShowLoad;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			if (isShowLoad) {
				pBar = new ProgressDialog(context);
				pBar.setTitle("温馨提示");
				pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pBar.setMessage("正在获取歌曲列表，请稍候！");
				pBar.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected List<MusicBean> doInBackground(Void... params) {
		List<MusicBean> musiclist = new ArrayList<MusicBean>();
		String result = null;
		try {
			// For any other context nothing is fetched and the empty list is returned, which
			// onPostExecute reports as a failure.
			if (context instanceof HomeFragmentActivity) {
				if (Util.getNetworkIsAvailable(context)) {
					result = Util.getContent(url).toString();
				}
				if (TextUtils.isEmpty(result)) {
					JSONObject json_list = CommonActivity.getCacheJSON("musiclist.json");
					if (json_list == null) {
						// With neither downloaded text nor a cached file the result is null, which
						// onPostExecute treats the same as an empty list.
						return null;
					}else {
						result = json_list.toString();
					}
				}
				if (result != null) {
					musiclist = MusicUtil.parseMusicListData(result);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return musiclist;
	}

	@Override
	protected void onPostExecute(List<MusicBean> result) {
		super.onPostExecute(result);
		try {
			if (isShowLoad) {
				pBar.dismiss();
			}
			if (result == null || result.isEmpty() || result.size() <= 0) {
				Toast.makeText(context, "获取音乐列表失败，请确定网络是否连接 ！", Toast.LENGTH_LONG).show();
			} else {
				if (context instanceof HomeFragmentActivity) {
					((HomeFragmentActivity) context).setMusicList(result);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
