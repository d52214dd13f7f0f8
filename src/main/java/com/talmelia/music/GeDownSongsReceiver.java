/*
 * Handles the "kangkang.song.download" broadcast by starting DownloadService. The
 * "currentSongName" and "currentSongUrl" extras are passed on as the "songname" and "url" extras
 * that DownloadService reads. Any exception, including one from reading the extras, is printed and
 * swallowed.
 */
package com.talmelia.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class GeDownSongsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
        	Bundle bundle = intent.getExtras();
        	Log.d("GeDownSongsReceiver", "onReceive() action=" + bundle.getInt("action"));
        	 if (intent.getAction().equals("kangkang.song.download")) {
        		String currentSongName = bundle.getString("currentSongName");
        		String currentSongUrl = bundle.getString("currentSongUrl");
        		StringBuilder bulid = new StringBuilder();
				bulid.append("" + currentSongName);
	        		 //开启服务下载歌曲
	        		 Intent service = new Intent(context,DownloadService.class);
	        		 service.putExtra("songname", currentSongName);
	        		 service.putExtra("url", currentSongUrl);
	        		 context.startService(service);
           }
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
