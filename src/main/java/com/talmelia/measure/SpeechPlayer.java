/*
 * Speaks a measurement result on a background thread by chaining raw audio clips through one
 * MediaPlayer. run creates the player, turns the three numeric strings into a queue of clip ids
 * and plays an opening clip. Each completion callback then takes the next id and plays it, and the
 * player is released once the queue is empty. startSound does the reset, load and synchronous
 * prepare for each clip, so run must create the player before it is called.
 */
package com.talmelia.measure;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import cn.kang.hypotension.R;

import com.talmelia.util.ComonLog;

import java.io.IOException;
import java.util.LinkedList;

/**
 * @description 播报血压测量结果的语音线程
 */
public class SpeechPlayer extends Thread {
	
	private static final String TAG = SpeechPlayer.class.getSimpleName();
	private Context context;
	private MediaPlayer player;
	private String bpHigh;
	private String bpLow;
	private String heartRate;
	/**
	 * Filled in run and drained by the completion listener, it holds raw resource ids in the order
	 * they are spoken.
	 */
	LinkedList<Integer> voiceQueue;

	public SpeechPlayer(Context context, String bpHigh, String bpLow, String heartRate) {
		this.context = context;
		this.bpHigh = bpHigh;
		this.bpLow = bpLow;
		this.heartRate = heartRate;
	}

	/**
	 * Returns true only when the clip was loaded and prepared. A null descriptor, IOException,
	 * IllegalArgumentException or SecurityException returns false after logging, and no playback
	 * starts.
	 */
	public final boolean startSound(int id) {
		try {
			player.reset();
		
			AssetFileDescriptor af = context.getResources().openRawResourceFd(id);
			if (af == null) {
				return false;
			}
			player.setDataSource(af.getFileDescriptor(), af.getStartOffset(), af.getLength());
			// MediaPlayer allows the descriptor to be closed as soon as setDataSource returns.
			af.close();
			player.prepare();
			
			return true;
		} catch (IOException e) {
			ComonLog.e(TAG, "create failed:", e);
		}
		catch (IllegalArgumentException e) {
			ComonLog.e(TAG, "create failed:", e);
		}
		catch (SecurityException e) {
			ComonLog.e(TAG, "create failed:", e);
		}
		
		return false;
	}

	@Override
	public void run() {
		player = new MediaPlayer();
		voiceQueue = getBPVoiceStreams(bpHigh, bpLow, heartRate);
		
		// The opening clip is played directly and is not taken from the queue.
		if (startSound(BPVoice.yours)) {
			player.start();
		}
		
		// run prepares no Looper, so MediaPlayer delivers this callback on the main looper after
		// run has returned. If a queued clip fails to load, start is not called, no further
		// completion arrives and the remaining ids stay queued.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				if (voiceQueue.isEmpty()) {
					player.release();
					player = null;
				}
				else {
					Integer id = voiceQueue.removeFirst();
					if (startSound(id)) {
						player.start();
					}
				}
				
			}
			
		});
	}
	
	/**
	 * 获得血压语音列表
	 */
	private LinkedList<Integer> getBPVoiceStreams(String H, String L, String HeartRate) {
		LinkedList<Integer> voices = new LinkedList<Integer>();
		// Clips are spoken in this order: intro, then label and digits for the high value, the low
		// value and heart rate. For example "120", "80", "72" add bp, theresultis, bp_h, n_100,
		// n_20, bp_l, n_80, heartrate, n_70, n_2.
		voices.add(BPVoice.bp);
		voices.add(BPVoice.theresultis);
		voices.add(BPVoice.bp_h);
		getVoiceStreams(H, voices);
		voices.add(BPVoice.bp_l);
		getVoiceStreams(L, voices);
		voices.add(BPVoice.heartrate);
		getVoiceStreams(HeartRate, voices);
		
		return voices;
	}

	/**
	 * 把数字字符串按百位、十位、个位转成语音资源并追加到列表
	 */
	private void getVoiceStreams(String string, LinkedList voices) {
		// i counts down from the string length, so each pass handles the hundreds (3), tens (2) or
		// units (1) position. An empty string adds nothing, and a non-digit makes Integer.parseInt
		// throw NumberFormatException.
		int i = string.length();
		int status = 0;
		
		while (i != 0) {
			switch (i) {
			case 3:
				// Only a hundreds digit of 1 or 2 adds a clip.
				status = Integer.parseInt(string.substring(0, 1));
				switch (status) {

				case 1:
					voices.add(BPVoice.n_100);
					break;
				case 2:
					voices.add(BPVoice.n_200);
					break;
				}
				break;
			case 2:
				status = string.length()==3 ? Integer.parseInt(string.substring(1, 2)) : 10;
				status = string.length()==2 ? Integer.parseInt(string.substring(0, 1)) : status;
				switch (status) {
				case 0:
					// A zero tens digit is spoken only between a non-zero hundreds digit and a
					// non-zero units digit. "105" gives n_100, n_0, n_5, while "100" gives only
					// n_100.
					if (string.length()==3 && Integer.parseInt(string.substring(0, 1))!=0 && Integer.parseInt(string.substring(2, 3))!=0)
						voices.add(BPVoice.n_0);
					break;
				case 1:
					voices.add(BPVoice.n_10);
					break;
				case 2:
					voices.add(BPVoice.n_20);
					break;
				case 3:
					voices.add(BPVoice.n_30);
					break;
				case 4:
					voices.add(BPVoice.n_40);
					break;
				case 5:
					voices.add(BPVoice.n_50);
					break;
				case 6:
					voices.add(BPVoice.n_60);
					break;
				case 7:
					voices.add(BPVoice.n_70);
					break;
				case 8:
					voices.add(BPVoice.n_80);
					break;
				case 9:
					voices.add(BPVoice.n_90);
					break;
				}
				break;
			case 1:
				status = string.length()==3 ? Integer.parseInt(string.substring(2, 3)) : 10;
				status = string.length()==2 ? Integer.parseInt(string.substring(1, 2)) : status;
				status = string.length()==1 ? Integer.parseInt(string.substring(0, 1)) : status;
				switch (status) {
				case 0:
					// A zero units digit is spoken only when the whole string is "0".
					if (string.length()==1)
						voices.add(BPVoice.n_0);
					break;
				case 1:
					voices.add(BPVoice.n_1);
					break;
				case 2:
					voices.add(BPVoice.n_2);
					break;
				case 3:
					voices.add(BPVoice.n_3);
					break;
				case 4:
					voices.add(BPVoice.n_4);
					break;
				case 5:
					voices.add(BPVoice.n_5);
					break;
				case 6:
					voices.add(BPVoice.n_6);
					break;
				case 7:
					voices.add(BPVoice.n_7);
					break;
				case 8:
					voices.add(BPVoice.n_8);
					break;
				case 9:
					voices.add(BPVoice.n_9);
					break;
				}
				break;
			}
			
			i--;
		}
	}
	
	/**
	 * Maps each clip name to its raw audio resource id, which the queue holds and startSound
	 * opens.
	 */
	public final class BPVoice {
		public final static int bp_h = R.raw.kang_bp_h;
		public final static int bp_l = R.raw.kang_bp_l;
		public final static int heartrate = R.raw.kang_hr;
		public final static int bp = R.raw.kang_bp;
		public final static int n_0 = R.raw.kang_num_0;
		public final static int n_1 = R.raw.kang_num_1;
		public final static int n_2 = R.raw.kang_num_2;
		public final static int n_3 = R.raw.kang_num_3;
		public final static int n_4 = R.raw.kang_num_4;
		public final static int n_5 = R.raw.kang_num_5;
		public final static int n_6 = R.raw.kang_num_6;
		public final static int n_7 = R.raw.kang_num_7;
		public final static int n_8 = R.raw.kang_num_8;
		public final static int n_9 = R.raw.kang_num_9;
		public final static int n_10 = R.raw.kang_num_10;
		public final static int n_20 = R.raw.kang_num_20;
		public final static int n_30 = R.raw.kang_num_30;
		public final static int n_40 = R.raw.kang_num_40;
		public final static int n_50 = R.raw.kang_num_50;
		public final static int n_60 = R.raw.kang_num_60;
		public final static int n_70 = R.raw.kang_num_70;
		public final static int n_80 = R.raw.kang_num_80;
		public final static int n_90 = R.raw.kang_num_90;
		public final static int n_100 = R.raw.kang_num_100;
		public final static int n_200 = R.raw.kang_num_200;
		public final static int theresultis = R.raw.kang_tru;
		public final static int yours = R.raw.kang_yours;
		public final static int kpa = R.raw.kang_kpa;
		public final static int mmhg = R.raw.kang_mmhg;
	}
}
