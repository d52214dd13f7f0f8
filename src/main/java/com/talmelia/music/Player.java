/*
 * Wraps one MediaPlayer tied to a SeekBar and plays the song list held in static fields of
 * HomeFragmentActivity (datalist, currentPlayimg, playStatus, urlList). playUrl picks a source: a
 * file already saved under talmelia/mp3/ is prepared synchronously, and any other non-http source
 * is prepared asynchronously and started in onPrepared. An http song with no saved file is not
 * played; depending on network status, a dialog opens or a download broadcast is sent. A Timer
 * ticks each second and posts to a Handler, which moves the seek bar and advances to the next song
 * near the end.
 */
package com.talmelia.music;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.Toast;

import com.talmelia.activity.HomeFragmentActivity;
import com.talmelia.util.SharedPreferencesUtil;
import com.talmelia.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Player implements MediaPlayer.OnBufferingUpdateListener,  
        MediaPlayer.OnPreparedListener {  
    /**
     * stop() sets this to null; play, playUrl, stop, the timer task and the handler all check for
     * that.
     */
    public MediaPlayer mediaPlayer;   
    
    private Context context;  
    
    private SeekBar seekBar;  

    private Timer mTimer = new Timer();  
    
    
  
  
    /**
     * Field initializers run before this body, so timerTask and handler already exist when the
     * timer starts here with no delay. The no-argument Handler binds to the calling thread's
     * Looper, so the constructor must run on a thread that has one, such as the main thread.
     */
    public Player(Context context, SeekBar seekBar) {  
        this.context = context;  
        this.seekBar = seekBar;  
  
        try {  
            mediaPlayer = new MediaPlayer();  
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);  
            mediaPlayer.setOnBufferingUpdateListener(this);  
            mediaPlayer.setOnPreparedListener(this);  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        mTimer.schedule(timerTask, 0, 1000);  
    }  
   
    public void play() {  
        if (mediaPlayer != null) {  
            mediaPlayer.start();
        }  
    }  
	
    
    /**
     * Resets the player, clears the user-pause flag and zeroes the seek bar before choosing a
     * source. Exceptions are only printed, so a failed source simply leaves nothing playing.
     */
    public void playUrl(String url) {  
        try {  
        	 if (mediaPlayer != null) {  
            mediaPlayer.reset();  
            HomeFragmentActivity.isClcikPause = false;
            HomeFragmentActivity.setPauseImage();
            seekBar.setProgress(0);
            SharedPreferencesUtil.initDownloadService(context);

			if (Util.hasSDCard4ReadAndWrite()) {
				File updateDir = new File(Environment.getExternalStorageDirectory(), "talmelia/mp3/");
				if (!updateDir.exists()) {
					updateDir.mkdirs();
				}
				if (url!=null && !url.isEmpty() && url.startsWith("http:") && url.length() > 15 && url.contains("/")) {
					File file = new File(Environment.getExternalStorageDirectory(), "talmelia/mp3/"+ url.substring(url.lastIndexOf("/") + 1));
					if (file.exists()) {
			        	HomeFragmentActivity.playStatus = 1;
			        	String currentSongFile = file.getAbsolutePath();
						mediaPlayer.setDataSource(currentSongFile);
			            mediaPlayer.prepare();
					}else{
						// urlList holds URLs already handed to the download broadcast. When the
						// URL is found there, nothing more happens and the reset player stays
						// idle.
						if (HomeFragmentActivity.urlList == null) {
							HomeFragmentActivity.urlList = new ArrayList<String>();	
						}
						if (HomeFragmentActivity.urlList!= null && HomeFragmentActivity.urlList.size() > 0) {
							boolean isHave = false;
							for (int i = 0; i < HomeFragmentActivity.urlList.size(); i++) {
								if(HomeFragmentActivity.urlList.get(i).equals(url)){
									isHave = true;
								}
							}
							// Network status -1 opens a NetConfigTip dialog, and 2 or 3 open a
							// "down" dialog carrying the URL. Status 1 records the URL and
							// broadcasts kangkang.song.download; any other value does nothing.
							if (!isHave) {
								HomeFragmentActivity.playStatus = 0;
								if (mediaPlayer.isPlaying()) mediaPlayer.pause();
								HomeFragmentActivity.setPauseImage();
								int netWorkFlag = Util.getNetworkStatus(context);
								if (netWorkFlag == (-1)) {
									// FLAG_ACTIVITY_NEW_TASK is required because the context may
									// not be an Activity.
									Intent intent02 = new Intent();  
									intent02.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent02.putExtra("type", "NetConfigTip");
									intent02.setClass(context, DialogActivityShow.class);  
									context.startActivity(intent02);
								}else if(netWorkFlag == 2 || netWorkFlag == 3){
									Intent intent01 = new Intent();  
									intent01.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
									intent01.putExtra("type", "down");
									intent01.putExtra("url", url); 
									intent01.setClass(context, DialogActivityShow.class);  
									context.startActivity(intent01);
								}else if(netWorkFlag == 1){
									// The URL is recorded before the broadcast, so later calls for
									// the same song skip the download. The name is read from
									// datalist at currentPlayimg.
									HomeFragmentActivity.urlList.add(url);
									Intent intent = new Intent(); 
									intent.setAction("kangkang.song.download");
									Bundle bundle = new Bundle();
									bundle.putString("currentSongName", HomeFragmentActivity.datalist.get(HomeFragmentActivity.currentPlayimg).getSongName());
									bundle.putString("currentSongUrl", url);
									intent.putExtras(bundle);
									context.sendBroadcast(intent);
		                        	Toast.makeText(context, HomeFragmentActivity.datalist.get(HomeFragmentActivity.currentPlayimg).getSongName()+".mp3后台下载中....", Toast.LENGTH_LONG).show();
								}				    	
							}
						}else {
							HomeFragmentActivity.playStatus = 0;
							if (mediaPlayer.isPlaying()) mediaPlayer.pause();
							HomeFragmentActivity.setPauseImage();							
							int netWorkFlag = Util.getNetworkStatus(context);
							if (netWorkFlag == (-1)) {
								Intent intent02 = new Intent();  
								intent02.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent02.putExtra("type", "NetConfigTip");	
								intent02.setClass(context, DialogActivityShow.class);  
								context.startActivity(intent02);
							}else if(netWorkFlag == 2 || netWorkFlag == 3){
								Intent intent01 = new Intent();  
								intent01.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
								intent01.putExtra("type", "down");
								intent01.putExtra("url", url); 
								intent01.setClass(context, DialogActivityShow.class);  
								context.startActivity(intent01);
							}else if(netWorkFlag == 1){
								HomeFragmentActivity.urlList.add(url);
								Intent intent = new Intent(); 
								intent.setAction("kangkang.song.download");
								Bundle bundle = new Bundle();
								bundle.putString("currentSongName", HomeFragmentActivity.datalist.get(HomeFragmentActivity.currentPlayimg).getSongName());
								bundle.putString("currentSongUrl", url);
								intent.putExtras(bundle);
								context.sendBroadcast(intent);
		                        Toast.makeText(context, HomeFragmentActivity.datalist.get(HomeFragmentActivity.currentPlayimg).getSongName()+".mp3后台下载中....", Toast.LENGTH_LONG).show();
							}
						}
					}	
				}else{
					// Local paths such as those MusicUtil stores for saved songs fail the http
					// test and end here; playback begins in onPrepared.
					HomeFragmentActivity.playStatus = 1;
					mediaPlayer.setDataSource(url);
		            mediaPlayer.prepareAsync();
				}
			}else{
	        	Toast.makeText(context, "没有检测到SD卡，请检查SD卡安装是否正确！", Toast.LENGTH_LONG).show();
			}
            
        	 }
        } catch (IllegalArgumentException e) {  
            e.printStackTrace();  
        } catch (SecurityException e) {  
            e.printStackTrace();  
        } catch (IllegalStateException e) {  
            e.printStackTrace();  
        } catch (IOException e) {  
            e.printStackTrace();  
        }  
    }  
    public void pause() {  
        mediaPlayer.pause();  
    }  
    /**
     * After this the Player cannot play again, because every entry point sees a null mediaPlayer.
     */
    public void stop() {  
        if (mediaPlayer != null) {  
            mediaPlayer.stop();  
            mediaPlayer.release();  
            mediaPlayer = null;  
        }  
    }  
   
    /**
     * Wraps backwards. With 5 songs, index 0 or -1 goes to 4 and index 3 goes to 2.
     */
    public void previous() {  
    	if (HomeFragmentActivity.currentPlayimg-1 >=0) {
    		HomeFragmentActivity.currentPlayimg--;
    		pause();
    		playUrl(HomeFragmentActivity.datalist.get(HomeFragmentActivity.currentPlayimg).getSongUrl());
		}else{
			if (HomeFragmentActivity.currentPlayimg == -1) {
				HomeFragmentActivity.currentPlayimg = HomeFragmentActivity.datalist.size()-1;
				pause();
				playUrl(HomeFragmentActivity.datalist.get(HomeFragmentActivity.currentPlayimg).getSongUrl());
				
			}else if (HomeFragmentActivity.currentPlayimg == 0) {
				HomeFragmentActivity.currentPlayimg = HomeFragmentActivity.datalist.size()-1;
				pause();
				playUrl(HomeFragmentActivity.datalist.get(HomeFragmentActivity.currentPlayimg).getSongUrl());
			}else {
				HomeFragmentActivity.currentPlayimg = 0;
				pause();
				playUrl(HomeFragmentActivity.datalist.get(HomeFragmentActivity.currentPlayimg).getSongUrl());
			}
		}
    }  
  
    /**
     * Wraps forwards. With 5 songs, index 4 goes to 0.
     */
    public void next() {  
			if (HomeFragmentActivity.currentPlayimg +1 < HomeFragmentActivity.datalist.size()) {
				HomeFragmentActivity.currentPlayimg++;
				pause();
				playUrl(HomeFragmentActivity.datalist.get(HomeFragmentActivity.currentPlayimg).getSongUrl());
			}else {
				HomeFragmentActivity.currentPlayimg = 0;
				pause();
				playUrl(HomeFragmentActivity.datalist.get(HomeFragmentActivity.currentPlayimg).getSongUrl());
			}
    }  
  
    @Override  
    public void onPrepared(MediaPlayer mp) {  
        mp.start();  
        Log.e("mediaPlayer", "onPrepared");  
    }  
  
    @Override  
    public void onBufferingUpdate(MediaPlayer mp, int percent) {  
        seekBar.setSecondaryProgress(percent);  
        int currentProgress = seekBar.getMax()  
                * mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration();  
        Log.e(currentProgress + "% play", percent + " buffer");  
    }  
    
    /**
     * Skips ticks while the user holds the seek bar, so a drag is not overwritten.
     */
    TimerTask timerTask = new TimerTask() {  
        @Override  
        public void run() {  
            if (mediaPlayer == null)  
                return;  
            if (mediaPlayer.isPlaying() && seekBar.isPressed() == false) {  
                handler.sendEmptyMessage(0);  
            }  
        }  
    }; 	
    
    Handler handler = new Handler(){
        @Override  
        public void handleMessage(Message msg) {  
        	if (mediaPlayer == null)  
                return;
        	int position = mediaPlayer.getCurrentPosition();  
            int duration = mediaPlayer.getDuration();  

            if (duration > 0) {  
                // Integer arithmetic: with max 100, position 147000 ms and duration 150000 ms, pos
                // is 98, which triggers the advance below. playUrl then zeroes progress, so the
                // next tick does not trigger it again.
                long pos = seekBar.getMax() * position/ duration;  
                if (pos == -1l) {  
                    seekBar.setProgress(0);  
                    HomeFragmentActivity.setPauseImage();
                }  
                else {  
                    seekBar.setProgress((int) pos);  
                    // near the end of the track, move on to the next song (wrapping around)
                    if (pos >=98l) {
                    	
						if (HomeFragmentActivity.currentPlayimg == HomeFragmentActivity.datalist.size()-1) {
							HomeFragmentActivity.currentPlayimg = 0;
		                    playUrl(HomeFragmentActivity.datalist.get(0).getSongUrl());
						}else {
							HomeFragmentActivity.currentPlayimg ++;
		                    playUrl(HomeFragmentActivity.datalist.get(HomeFragmentActivity.currentPlayimg).getSongUrl());
						}			
					}
                }  

            }     	
        };
    };  
    
 }
