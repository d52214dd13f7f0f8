/*
 * Talks to the music server for the song list: one method reports a listen for a song id and
 * returns the server's errorCode, the other turns the song-list JSON into MusicBean objects. While
 * parsing, each song URL is checked against files under talmelia/mp3/ on external storage. A song
 * already saved there gets its local path and isDownLoad -1; any other song keeps its remote URL
 * with isDownLoad 0.
 */
package com.talmelia.music;

import android.content.Context;
import android.os.Environment;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.bean.MusicBean;
import com.talmelia.util.Util;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicUtil {
	/**
	 * Returns the reply's errorCode, or -1 when the network check fails, the request throws or the
	 * reply cannot be parsed. All exceptions are printed and swallowed, and the id is passed as
	 * the query parameter "id".
	 */
	public static int updateListenNum(Context mContext, int id){
		
		int res = -1;
		String url = Util.getServerUrl(mContext) + "/" + mContext.getResources().getString(R.string.music_updatenum_url) + "?id=" + id;
		try {
			System.out.println("上传歌曲听的次数:" + url);
			if (Util.getNetworkIsAvailable(mContext)) {
				String result = Util.getContent(url).toString();
				res = pareseUpdate(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return res;
	}
	
	/**
	 * Gives -1 for null or empty text, invalid JSON or a missing errorCode, because getInt throws
	 * and the catch keeps the default.
	 */
	private static int pareseUpdate(String result){
		int res = -1;
		if (result != null && result.length() > 0) {
			try {
				JSONObject jObject = new JSONObject(result);
				System.out.println("歌曲上传返回结果:" + result);
				res = jObject.getInt("errorCode");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return res;
	}
	
	/**
	 * Returns null, not an empty list, for empty input, a nonzero errorCode or invalid JSON. id,
	 * score and listenNumber throw if absent, which stops parsing; the list already exists by
	 * then, so the songs parsed before the bad entry are still returned.
	 */
	public static ArrayList<MusicBean> parseMusicListData(String result) {
		ArrayList<MusicBean> musiclist = null;
		if (result != null && result.length() > 0) {
			try {
				JSONObject jObject = new JSONObject(result);
				int errocode = jObject.getInt("errorCode");
				if (errocode == 0) {
					JSONArray jsonArray = jObject.getJSONArray("songs");
					CommonActivity.writeCache(result, "musiclist.json");
					musiclist = new ArrayList<MusicBean>();
					for (int i = 0; i < jsonArray.length(); i++) {
						MusicBean bean = new MusicBean();
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						int id = jsonObject.getInt("id");
						String songName = Util.getString(jsonObject, "songName");
						String artist = Util.getString(jsonObject, "artist");
						double score = jsonObject.getDouble("score");
						String url = Util.getString(jsonObject, "songFile");
						int listenNumber = jsonObject.getInt("listenNumber");
						String img = Util.getString(jsonObject, "img");
						String des = Util.getString(jsonObject, "description");
						bean.setSongId(id);
						bean.setSongName(songName);
						bean.setArtist(artist);
						bean.setScore(score);
						bean.setSongDes(des);
						bean.setImg(img);

						if (Util.hasSDCard4ReadAndWrite()) {
							File updateDir = new File(Environment.getExternalStorageDirectory(), "talmelia/mp3/");
							if (!updateDir.exists()) {
								updateDir.mkdirs();
							}
							if (url!=null && !url.isEmpty() && url.startsWith("http:") && url.length() > 15 && url.contains("/")) {
								File file = new File(Environment.getExternalStorageDirectory(), "talmelia/mp3/"+ url.substring(url.lastIndexOf("/") + 1));
								if (file.exists()) {
									// the song is already stored locally, play it from the file
									bean.setIsDownLoad(-1);
									bean.setSongUrl(file.getAbsolutePath());
								}else{
									bean.setIsDownLoad(0);
									bean.setSongUrl(url);
								}	
							}else{
								bean.setIsDownLoad(0);
								bean.setSongUrl(url);
							}	
						}else{
							bean.setIsDownLoad(0);
							bean.setSongUrl(url);
						}
						
						bean.setListenNumber(listenNumber);
						musiclist.add(bean);
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return musiclist;
	}
}
