/*
 * Exposes music playback controls to other components through a binder stub, while also pausing
 * and resuming playback around phone calls. Calls arriving on ServiceStub are forwarded to this
 * service's methods, which create a single Player on first use. That Player is bound to an
 * off-screen SeekBar whose change listener turns drag positions into seeks. onCreate must run
 * before any playback call, because it creates that SeekBar and registers the call-state listener,
 * and onDestroy unregisters the listener. Playback state is shared with the UI through static
 * fields on HomeFragmentActivity such as playStatus, currentPlayimg and datalist.
 */
package com.talmelia.music;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.SeekBar;

import com.talmelia.activity.HomeFragmentActivity;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;

public class AIDLPlayerService extends Service {
	/**
	 * Built when the field is initialised, so onBind always returns this same stub. The stub holds
	 * the service only through a WeakReference.
	 */
	private final IBinder binder = new ServiceStub(this);
	/**
	 * Created in onCreate and never attached to a layout. It is passed to Player, drives seeking
	 * through SeekBarChangeEvent, and is what getCount reports.
	 */
	private SeekBar musicProgress;
	/**
	 * Named the same as its type. It stays null until the first play, playUrl, playNext or
	 * playPrevious call creates it.
	 */
	private Player Player;

	/**
	 * 来电监听器
	 * 
	 */
	private class MobliePhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			// Both ringing and off-hook set playStatus to 0 and pause. Idle resumes playback.
			switch (state) {
			case TelephonyManager.CALL_STATE_OFFHOOK:
				// 通话状态
				HomeFragmentActivity.playStatus = 0;
				if (Player != null) {
					Player.pause();
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				// Playback resumes after a call only when HomeFragmentActivity.isClcikPause is
				// false, so a pause set through that flag survives the end of the call.
				if(!HomeFragmentActivity.isClcikPause){
					HomeFragmentActivity.playStatus = 1;
					if (Player != null) {
						Player.play();
					}
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				// 响铃状态
				HomeFragmentActivity.playStatus = 0;
				if (Player != null) {
					Player.pause();
				}
				break;
			}

		}
	}

	/**
	 * The seek target is computed in onProgressChanged and stored in progress, but it is only
	 * applied in onStopTrackingTouch, so a seek happens once when the drag ends.
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// A playStatus of -1 with a non-empty datalist means nothing has been played yet. In
			// that case any progress change starts track 0 instead of computing a seek position.
			if (HomeFragmentActivity.datalist != null
					&& HomeFragmentActivity.datalist.size() > 0
					&& HomeFragmentActivity.playStatus == -1) {
				HomeFragmentActivity.playStatus = 1;
				HomeFragmentActivity.currentPlayimg = 0;
				Player.playUrl(HomeFragmentActivity.datalist
						.get(HomeFragmentActivity.currentPlayimg).getSongUrl());
			} else {
				// The bar position is scaled to milliseconds by multiplying before dividing, so
				// integer division does not zero it out. For example, a duration of 200000 with
				// progress 50 and max 100 gives 10000000 / 100 = 100000.
				this.progress = Player.mediaPlayer.getDuration() * progress
						/ seekBar.getMax();
				HomeFragmentActivity.playStatus = 1;
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			// Uses the last progress value stored by onProgressChanged.
			Player.mediaPlayer.seekTo(progress);
		}
	}

	static class ServiceStub extends MyMusicControlService.Stub {

		WeakReference<AIDLPlayerService> mService;

		ServiceStub(AIDLPlayerService service) {
			mService = new WeakReference<AIDLPlayerService>(service);
		}

		@Override
		public void pause() throws RemoteException {
			mService.get().pause();
		}

		@Override
		public void play() {
			mService.get().play();
		}

		@Override
		public void stop() {
			mService.get().stop();
		}

		@Override
		public void playUrl(String url) throws RemoteException {
			// The url argument is not used. The track is read from datalist at currentPlayimg, and
			// a value of -1 is first raised to 0 so the first track is chosen.
			if (HomeFragmentActivity.currentPlayimg == -1) {
				HomeFragmentActivity.currentPlayimg++;
			}
			mService.get().playUrl(HomeFragmentActivity.datalist
					.get(HomeFragmentActivity.currentPlayimg).getSongUrl());
		}

		@Override
		public void playNext() throws RemoteException {
			mService.get().playNext();
		}

		@Override
		public void playPrevious() throws RemoteException {
			mService.get().playPrevious();
		}

		@Override
		public int getCount() throws RemoteException {
			// Returns the position of musicProgress, not a value taken from the media player.
			return mService.get().musicProgress.getProgress();
		}

		@Override
		public boolean isPlaying() throws RemoteException {
			return mService.get().isPlaying();
		}

	}

	public void pause() throws RemoteException {
		Log.v("AIDLPlayerService", "in pause()");
		// Pauses mediaPlayer directly, whereas the call listener uses Player.pause(). It does
		// nothing before a Player exists.
		if (Player != null && Player.mediaPlayer != null) {
			Player.mediaPlayer.pause();
		}
	}

	public void play() {
		Log.v("AIDLPlayerService", "in play()");
		// Lazy creation: the listener is attached only when a Player is first built, so seek
		// events always reach that instance.
		if (Player == null) {
			Player = new Player(this, musicProgress);
			musicProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
			Player.play();
		} else {
			Player.play();
		}
	}

	public void playUrl(String url) {
		if (Player == null) {// 如果没有初始化则初始化，再播放
			Player = new Player(this, musicProgress);
			musicProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		}
		Player.playUrl(url);
	}

	public void playNext() {
		if (Player == null) {// 如果没有初始化则初始化，再播放
			Player = new Player(this, musicProgress);
			musicProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		}
		Player.next();
	}

	public boolean isPlaying() {
		// Reports false until a Player and its mediaPlayer exist.
		if (Player != null && Player.mediaPlayer != null) {
			return Player.mediaPlayer.isPlaying();
		} else {
			return false;
		}
	}

	public void playPrevious() {
		if (Player == null) {// 如果没有初始化则初始化，再播放
			Player = new Player(this, musicProgress);
		}
		Player.previous();
	}

	public void stop() {
		Log.v("AIDLPlayerService", "in  stop()");
		if (Player != null) {
			Player.stop();
		}
	}

	/**
	 * 来电监听器
	 */
	private TelephonyManager telManager;
	private MobliePhoneStateListener phoneStateListener;

	@Override
	public IBinder onBind(Intent arg0) {
		Log.v("AIDLPlayerService", "in  onBind(Intent arg0)");
		return binder;
	}

	@Override
	protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
		Log.v("AIDLPlayerService", "in  dump(0)");
		super.dump(fd, writer, args);
	}

	@Override
	protected void finalize() throws Throwable {
		Log.v("AIDLPlayerService", "in  finalize()");
		super.finalize();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.v("AIDLPlayerService",
				"in  onConfigurationChanged(Configuration newConfig)");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		Log.v("AIDLPlayerService", "in  onCreate()");
		super.onCreate();
		// Uses the application context because the bar is never shown. Every playback method that
		// builds a Player depends on this field being set here first.
		musicProgress = new SeekBar(getApplicationContext());
		telManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
		phoneStateListener = new MobliePhoneStateListener();
		// Call-state callbacks start here and are switched off in onDestroy.
		telManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onLowMemory() {
		Log.v("AIDLPlayerService", "in  onLowMemory()");
		super.onLowMemory();
	}

	@Override
	public void onRebind(Intent intent) {
		Log.v("AIDLPlayerService", "in  onRebind(Intent intent)");
		super.onRebind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.v("AIDLPlayerService",
				"in  onStart(Intent intent, int startId)");
		super.onStart(intent, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.v("AIDLPlayerService", "in  onUnbind(Intent intent)");
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		Log.v("AIDLPlayerService", "in onDestroy()");
		super.onDestroy();
		// LISTEN_NONE stops call-state callbacks for this listener, so no pause or resume reaches
		// a destroyed service. Playback is then stopped.
		if (telManager != null && phoneStateListener != null) {
			telManager.listen(phoneStateListener,
					PhoneStateListener.LISTEN_NONE);
		}
		if (Player != null) {
			Player.stop();
		}
	}
}
