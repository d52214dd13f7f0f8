package com.talmelia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.kang.hypotension.R;

import com.talmelia.AppStart;
import com.talmelia.music.AIDLPlayerService;
import com.talmelia.music.DownloadService;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentActivityTest {
	@Rule
	public AppStart.Server server = new AppStart.Server();
	private Application app = RuntimeEnvironment.getApplication();
	private ServiceController<AIDLPlayerService> playerService;

	/** The player's state lives in Home's static fields: leave them as a new process has them; its service ends with the process. */
	@After
	public void forgetThePlayer() {
		HomeFragmentActivity.myMusicControlService = null;
		if (playerService != null) {
			playerService.destroy();
		}
	}

	@Test
	public void aSongPickedFromTheListIsDownloadedOnWifiOrThroughTheDialogOnAMobileNetworkThenPlays() {
		// Wi-Fi, an SD card, and the system binding Home to the player service
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		network.setActiveNetworkInfo(ShadowNetworkInfo
				.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		playerService = Robolectric.buildService(AIDLPlayerService.class).create();
		final AIDLPlayerService player = playerService.get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AIDLPlayerService.class), player.onBind(null));
		File song = new File(Environment.getExternalStorageDirectory(), "talmelia/mp3/song2.mp3");
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			}
		});
		File mobileSong = new File(Environment.getExternalStorageDirectory(), "talmelia/mp3/song3.mp3");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mobileSong.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));

		Activity home = AppStart.guestHome();
		home.findViewById(R.id.music_layout).performClick();
		ListView songs = (ListView) AppStart.show(home).findViewById(R.id.songlist);
		assertEquals(3, songs.getAdapter().getCount());
		songs.performItemClick(null, 1, 1);

		// Player's broadcast kangkang.song.download has GeDownSongsReceiver start the download
		AppStart.runStarted(DownloadService.class);
		assertTrue("the downloaded song does not play", AppStart.until(new Callable<Boolean>() {
			public Boolean call() {
				return player.isPlaying();
			}
		}));
		assertTrue(song.length() > 0);
		assertEquals("春江花月夜.mp3下载完成。", ShadowToast.getTextOfLatestToast());
		assertEquals("春江花月夜", ((TextView) home.findViewById(R.id.current_name)).getText().toString());

		// on 3G the player asks first: the dialog's other button opens the network settings, its confirm button downloads
		network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
				TelephonyManager.NETWORK_TYPE_UMTS, true, NetworkInfo.State.CONNECTED));
		songs.performItemClick(null, 2, 2);
		AppStart.show(AppStart.next()).findViewById(R.id.dialog_show_cancel).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		songs.performItemClick(null, 2, 2);
		AppStart.show(AppStart.next()).findViewById(R.id.dialog_show_ok).performClick();
		AppStart.runStarted(DownloadService.class);
		assertTrue("the song downloaded on 3G does not play", AppStart.until(new Callable<Boolean>() {
			public Boolean call() {
				return player.isPlaying();
			}
		}));
		assertTrue(mobileSong.length() > 0);
		assertEquals("渔舟唱晚", ((TextView) home.findViewById(R.id.current_name)).getText().toString());
	}

	@Test
	public void backTwiceOnHomeLeavesTheAppAndStopsSongDownloads() {
		Activity home = AppStart.guestHome();
		home.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
		assertEquals(1, app.getSharedPreferences("close_download", Context.MODE_PRIVATE).getInt("close_download", -1));
	}

	/** The speech screen, as Android starts it: its button speaks the text typed in. */
	@Test
	public void theSpeechScreenSpeaksItsText() {
		Activity speech = Robolectric.buildActivity(TtsActivity.class, new Intent(app, TtsActivity.class)).setup().get();
		((EditText) speech.findViewById(R.id.t_voice)).setText("您的血压是一百二十，八十");
		assertEquals("开始发音！", AppStart.toastAfter(speech.findViewById(R.id.btn_voice)));
		TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("您的血压是一百二十，八十", shadowOf(engine).getLastSpokenText());
	}
}
