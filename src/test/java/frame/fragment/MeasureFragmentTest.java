package frame.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioRecord;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.kang.hypotension.R;

import com.talmelia.AppStart;
import com.talmelia.CommonActivity;
import com.talmelia.LogoActivity;
import com.talmelia.auth.QuickLoginActivity;
import com.talmelia.channel.Channel;
import com.talmelia.device.BpMonitor;
import com.talmelia.services.UploadHealthRecordService;
import com.talmelia.util.DBManager;
import com.talmelia.util.HealthDataUtilTwo;
import com.talmelia.util.SharedPreferencesUtil;
import com.talmelia.util.Util;

@RunWith(RobolectricTestRunner.class)
public class MeasureFragmentTest {
	private static final int USER_ID = 10001; // the server's first account

	@Rule
	public AppStart.Server server = new AppStart.Server();
	private final Channel portal = Channel.default_channel;

	/** The channel the app last chose stays in a static: the next test starts on the portal channel again. */
	@After
	public void portalAgain() {
		Channel.default_channel = portal;
	}

	@Test
	public void readingEnteredByHandIsEvaluatedSavedAndUploaded() throws Exception {
		Activity home = AppStart.loginAs(server.stub, "13800138000", "abc123");
		View result = enterByHand(home, "150", "95", "80");
		assertEquals("150/95", text(result, R.id.tv_blood_press_activity_pop));
		assertEquals(home.getString(R.string.k_self_msg_activity_text_blood_four), text(result, R.id.k_blood_msg_req_suggest));

		assertEquals(home.getString(R.string.save_record_successful_msg),
				AppStart.toastAfter(result.findViewById(R.id.btn_wisdom_test_four_activity_pop_save)));
		DBManager db = new DBManager(home);
		assertEquals(1, db.findHealthRecords("" + USER_ID, null, null).size());
		assertEquals(0, db.findNoUploadHealthRecords(USER_ID).size());
		assertEquals(150, uploaded(home).getJSONArray("records").getJSONObject(0).getInt("sbp"));
	}

	@Test
	public void readingsOutOfRangeAreRefusedAndAGuestsReadingIsNotSaved() {
		Activity home = AppStart.guestHome();
		String[][] refused = { { "120", "130", "80", "高压值应大于低压值！" }, { "270", "90", "80", "你输入的数值太高了！" },
				{ "120", "80", "30", "你输入的数值太低了！" }, { "120", "", "80", "请输入有效数值" } };
		for (String[] r : refused) {
			ShadowToast.reset();
			assertEquals(null, enterByHand(home, r[0], r[1], r[2]));
			assertEquals(r[3], ShadowToast.getTextOfLatestToast());
		}
		assertEquals("请登录或者注册用户，在云端保存健康数据",
				AppStart.toastAfter(enterByHand(home, "120", "80", "70").findViewById(R.id.btn_wisdom_test_four_activity_pop_save)));
		assertEquals(0, new DBManager(home).findHealthRecords(null, null, null).size());
	}

	@Test
	public void readingTakenOfflineIsUploadedAtTheNextStart() throws Exception {
		Activity home = AppStart.loginAs(server.stub, "13800138000", "abc123");
		ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals("云端保存不成功，已保存在本地",
				AppStart.toastAfter(enterByHand(home, "135", "88", "72").findViewById(R.id.btn_wisdom_test_four_activity_pop_save)));
		final DBManager db = new DBManager(home);
		assertEquals(1, db.findNoUploadHealthRecords(USER_ID).size());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		AppStart.show(Robolectric.buildActivity(LogoActivity.class).setup().get());
		home = AppStart.show(AppStart.next());
		AppStart.runStarted(UploadHealthRecordService.class);
		assertTrue(AppStart.until(new Callable<Boolean>() {
			public Boolean call() {
				return db.findNoUploadHealthRecords(USER_ID).isEmpty();
			}
		}));
		assertEquals(135, uploaded(home).getJSONArray("records").getJSONObject(0).getInt("sbp"));
	}

	@Test
	public void measuresAgainAfterGoingToSettingsAndBack() {
		BpMonitor.install(128, 82, 72);
		Activity home = AppStart.guestHome();
		assertEquals("128/82", measure(home));
		home.findViewById(R.id.setting).performClick();
		AppStart.show(home).findViewById(R.id.mainPage).performClick();
		assertEquals("128/82", measure(AppStart.show(home)));
	}

	@Test
	public void blowsAreScoredSharedAndFiveADay() {
		Activity home = blowGame();
		Dialog result = blow(home);
		String ml = text(result.findViewById(R.id.dialog_view), R.id.blowe_num);
		assertTrue(ml, ml.matches("[1-5]\\d\\d毫升"));
		assertTrue(text(result.findViewById(R.id.dialog_view), R.id.result_text).startsWith("击败了"));
		assertEquals(4, ((RatingBar) home.findViewById(R.id.play_count)).getRating(), 0);
		result.findViewById(R.id.share_bar).performClick();
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("我的肺活量是" + ml));

		for (int i = 0; i < 4; i++)
			blow(home);
		assertEquals("您今天没有机会再吹了，明天来试试吧！", AppStart.toastAfter(startButton(home)));
		assertEquals(0, ((RatingBar) home.findViewById(R.id.play_count)).getRating(), 0);
	}

	@Test
	public void unicomUserSubscribesToMedicineReminderTexts() throws Exception {
		// the Unicom build: its manifest names the channel; the phone's SIM holds a Unicom number
		Context app = RuntimeEnvironment.getApplication();
		Bundle metaData = new Bundle();
		metaData.putString("UMENG_CHANNEL", "unicom");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13012345678");
		SharedPreferencesUtil.saveLaunchState(app, false);
		AppStart.show(Robolectric.buildActivity(LogoActivity.class).setup().get());
		Activity quick = AppStart.show(AppStart.next());
		assertTrue(quick instanceof QuickLoginActivity);
		((CheckBox) quick.findViewById(R.id.k_auth_act_register_ckb_terms)).setChecked(true);
		quick.findViewById(R.id.k_auth_act_register_btn_quck).performClick();
		Activity home = AppStart.show(AppStart.next());

		assertEquals(View.VISIBLE, home.findViewById(R.id.cb_sms_reminder).getVisibility());
		home.findViewById(R.id.cb_sms_reminder).performClick();
		for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() instanceof ProgressDialog; i++)
			AppStart.waitStep();
		Dialog intro = ShadowDialog.getLatestDialog();
		assertEquals("测量结果以短信发送给您的亲情号码。", ((TextView) intro.findViewById(R.id.tv_service_content)).getText().toString());
		assertEquals("服药提醒订制成功", AppStart.toastAfter(intro.findViewById(R.id.btn_unicom_confirm)));
		assertTrue(((CheckBox) home.findViewById(R.id.cb_sms_reminder)).isChecked());
		JSONObject subscription = Util.getContent(String.format(app.getString(R.string.get_wo_reminder_url),
				app.getString(R.string.server_url)) + CommonActivity.getToken()).getJSONObject("woReminder");
		assertEquals(1, subscription.getInt("isSendSms"));
	}

	@Test
	public void advertShowsAndOpensItsPage() {
		Activity home = AppStart.guestHome();
		ImageView advert = (ImageView) home.findViewById(R.id.iv_main_ad);
		for (int i = 0; i < 50 && !(advert.getDrawable() instanceof BitmapDrawable); i++)
			AppStart.waitStep();
		assertEquals(96, advert.getDrawable().getIntrinsicWidth());
		home.findViewById(R.id.fl_main_ad_mask).performClick();
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://vendor.example/spring-checkup", page.getDataString());
	}

	/** A guest's home screen in the blow game, with a microphone that hears a short puff each time it records. */
	private Activity blowGame() {
		ShadowAudioRecord.setSourceProvider(new Puff());
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo();
			}
		});
		Activity home = AppStart.guestHome();
		home.findViewById(R.id.radiobutton_switch_zero).performClick();
		return home;
	}

	/** Presses the blow game's start button and waits for the result dialog. */
	private Dialog blow(Activity home) {
		Dialog before = ShadowDialog.getLatestDialog();
		startButton(home).performClick();
		for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == before; i++)
			AppStart.waitStep();
		return ShadowDialog.getLatestDialog();
	}

	/** The blow game's start button, which the pager adds below the game. */
	private View startButton(Activity home) {
		ViewGroup game = (ViewGroup) home.findViewById(R.id.blowerlayout);
		return game.getChildAt(game.getChildCount() - 1);
	}

	/** What the microphone hears in each recording: a rising sound, a strong blow of a quarter of a second, then silence. */
	private static class Puff implements ShadowAudioRecord.AudioRecordSourceProvider, ShadowAudioRecord.AudioRecordSource {
		private AudioRecord recording;
		private int reads;

		@Override
		public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
			if (record != recording) {
				recording = record;
				reads = 0;
			}
			return this;
		}

		@Override
		public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
			int sample = reads < 3 ? 4000 : reads < 20 ? 10000 : 0;
			reads++;
			for (int i = offset; i + 1 < offset + size; i += 2) {
				data[i] = (byte) sample;
				data[i + 1] = (byte) (sample >> 8);
			}
			return size;
		}
	}

	/** Presses the measure button and gives the monitor time to measure; returns the reading the screen shows. */
	private String measure(Activity home) {
		home.findViewById(R.id.k_btn_measure).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		return text(home.getWindow().getDecorView(), R.id.tv_meature_blood_pressure_wisdom_four);
	}

	/** Types a reading into the manual entry and confirms it; returns the result pop it shows, or null. */
	public static View enterByHand(Activity home, String sbp, String dbp, String pulse) {
		home.findViewById(R.id.radiobutton_switch_two).performClick();
		((EditText) home.findViewById(R.id.et_wisdom_test_activity_four_high_pressure)).setText(sbp);
		((EditText) home.findViewById(R.id.et_wisdom_test_activity_four_low_pressure)).setText(dbp);
		((EditText) home.findViewById(R.id.et_wisdom_test_activity_four_pulse)).setText(pulse);
		home.findViewById(R.id.k_confirm_data).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return pop != null && pop.isShowing() ? pop.getContentView() : null;
	}

	/** The user's readings of this week on the server, as the health data screen fetches them. */
	private JSONObject uploaded(Context context) {
		return new HealthDataUtilTwo(context).getHealthdata(USER_ID, "2000-01-01", "2100-01-01", 0, 0);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
