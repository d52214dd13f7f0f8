/*
 * Runs a measurement page with three modes chosen by radio buttons: a microphone blowing game, a
 * Bluetooth blood-pressure reading and manual entry of pressure and pulse. Bluetooth readings,
 * progress-bar ticks and upload outcomes all arrive on timer_handler (MyHandler). Blowing events
 * come through the BlowStatusListener callbacks and are forwarded to mHandler, which runs the game
 * and its daily try limit. A device reading or a manual entry is stored in the shared measResult
 * field and shown in a popup. On save it is uploaded on a worker thread and then inserted into the
 * local database with an upload flag. A separate handler drives the reminder-subscription dialog
 * behind three checkboxes, and initViews must run first because it builds the views, popup,
 * handlers and the static fields that setGone uses.
 */
package frame.fragment.mainpagers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.TalmeliaApplication;
import com.talmelia.activity.HomeFragmentActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.auth.LoginUser;
import com.talmelia.bean.IComonUserBean;
import com.talmelia.blow.BlowRecord;
import com.talmelia.blow.BlowStatusListener;
import com.talmelia.blow.BlowUtils;
import com.talmelia.blow.DataTools;
import com.talmelia.measure.BTMeasurement;
import com.talmelia.measure.HealthRecord;
import com.talmelia.measure.SpeechPlayer;
import com.talmelia.util.ComonLog;
import com.talmelia.util.DBManager;
import com.talmelia.util.DialogController;
import com.talmelia.util.SharedPreferencesUtil;
import com.talmelia.util.Util;
import com.talmelia.widget.BlowerRotateView;
import com.talmelia.widget.ComonSeekBar;

import frame.fragment.MeasureFragment;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class BlowerMeasurePager extends AbstractPager implements OnClickListener, BlowStatusListener {

	/**
	 * What codes that MyHandler switches on as literals: 21 is a connection-state change, 22 a
	 * finished reading and 28 an error message.
	 */
	public static final int MESSAGE_STATE_CHANGE = 21;
	public static final int MESSAGE_READ = 22;
	public static final int MESSAGE_WRITE = 23;
	public static final int MESSAGE_DEVICE_NAME = 24;
	public static final int MESSAGE_TOAST = 25;
	public static final int MESSAGE_ERROR = 28;
	/**
	 * What codes for the subscription handler: 30010 means dialog text is ready, 30011 and 30012
	 * report the update result, and 400 covers no login, no network or any exception.
	 */
	protected static final int LOADINTRODUCTIONSUCCESS = 30010;
	protected static final int UPDATESUCCESS = 30011;
	protected static final int UPDATEFAILED = 30012;
	protected static final int NETERROR = 400;
	private final String TAG = BlowerMeasurePager.class.getSimpleName();
	private final String PAGE_NAME = TAG;
	/**
	 * Static so that the static setGone can reach it. It stays null until initViews runs, and
	 * every instance of the page shares it.
	 */
	private static TextView btMeasRem;
	private ImageView btn_measure;
	private LinearLayout ll_wisdom_test_activity_four_three;
	FrameLayout ll_wisdom_test_activity_four_four;
	private RelativeLayout rl_unicom_reminder;// 提醒设置
	private static RelativeLayout tv_meature_result;

	private EditText et_wisdom_test_activity_four_high_pressure, et_wisdom_test_activity_four_low_pressure,
			et_wisdom_test_activity_four_pulse;
	private TextView tv_meature_date, tv_meature_blood_pressure, tv_heart_rate, k_confirm_data, tv_service_content;

	private RadioButton radioButtonBlow, radioButtonOne, radioButtonTwo;
	private ProgressBar progressBar;
	private Handler timer_handler;
	private CheckBox cb_sms_reminder, cb_tailored_msg, cb_activity_reminder;
	private Button btn_unicom_confirm, btn_unicom_cancle;
	private Dialog unicomAlertdialog;
	private LinearLayout unicom_dialog_view;
	/**
	 * Progress timer: a TIMER_MESSAGE is re-posted every TIMER_PUBLISH milliseconds while
	 * measuring, and the bar wraps after PROGRESS_LIMIT ticks. With these values that is 10 * 1000
	 * / 10 = 1000 ticks of 10 ms, or about one 10-second sweep.
	 */
	private int TIMER_PUBLISH = 10;
	private int TIMER_MESSAGE = 1;
	private int CURRENT_PROGRESS = 0;
	private int MEASURE_LIMIT = 10;
	private int PROGRESS_LIMIT = MEASURE_LIMIT * 1000 / TIMER_PUBLISH;
	/**
	 * Loaded from shared preferences in initResources. Because it is static, the last loaded value
	 * holds for every instance.
	 */
	private static boolean ifBTVoice = false;
	private static boolean ifBTFamilyRemind = false;
	/**
	 * Phone number copied into each saved record's mobile field when family reminders are on; it
	 * stays "" when no number is known.
	 */
	private static String guardianAccount = "";
	// data part
	private HealthRecord measResult;
	/**
	 * Local store: every save path ends in insertHealthRecord here, with isUpload 1 after an
	 * accepted upload and 0 otherwise.
	 */
	private DBManager dbManager;
	/**
	 * True between startMeasureAnimation and stopMeasureAnimation; the measure button reads it to
	 * decide whether a tap starts or stops a Bluetooth reading.
	 */
	private boolean is_start = false;
	private View mainView;

	/**
	 * Created in initResources and again in onClick if it is null, and quit in doEnd.
	 */
	private static BTMeasurement mBTMeasurement;

	private RatingBar play_count;
	private BlowerRotateView blowerRotateView;
	private LinearLayout blowerlayout, k_circle_group_iv;
	private BlowRecord mRecord;
	private Button start_blower;
	private ImageView blower_tip_image;
	private FrameLayout blower_tip;
	private ScrollView measure_scrollview;
	/**
	 * What codes for mHandler only; the last three are public, and mHandler itself is handed to
	 * the DialogController dialogs.
	 */
	private final int START_RECORD = 10;
	private final int VOLUMECHANGE = 11;
	private final int STOP_RECORD = 12;
	public static final int START_init_RECORD = 13;
	public static final int PAUSE_RECORD = 14;
	public static final int TIMROUT_RECORD = 15;
	/**
	 * Plays the result sound after a blow. Each STOP_RECORD releases and replaces it, and its
	 * completion listener nulls it once playback ends.
	 */
	private MediaPlayer blowerPlayer;
	private Bitmap blower;
	private Bitmap blower_fast;
	/**
	 * Holds the unscaled decode from the latest getBitmapFromPath call, so only that one is
	 * recycled in doEnd.
	 */
	private Bitmap bitmap1;
	private Bitmap zhuBitmap;
	private AudioManager mAudioManager;
	private MyOnAudioFocusChangeListener mListener;
	private PopupWindow popWindowShowResult;
	private View popView;
	private TextView popClose, popSave, tvTime, tvBlood, tvRate, tvSuggest;
	private ComonSeekBar comSeekBarPop;
	/**
	 * Read once in the constructor; code 23 makes every child of the reminder row visible in
	 * initViews.
	 */
	private int channelCode;
	/**
	 * Full request URLs built in the constructor, with the login token appended when one exists.
	 */
	private String get_wo_service_introduction_url;
	private String update_wo_reminder_url;

	ProgressBarAsyncTask task;

	/**
	 * Subscription flags for the three reminder types, where 1 means subscribed. updateCheckbox
	 * loads them from preferences, and the confirm thread replaces them only after the server
	 * accepts a change.
	 */
	private int isSendSms, isSendAdvice, isSendActivity;

	/**
	 * Formats each URL template with the server URL and appends the token. With token "abc" both
	 * URLs end in "abc"; with no logged-in user getToken returns null and nothing is appended.
	 */
	public BlowerMeasurePager(IPagerContainer container, LayoutInflater lf, View mainView) {
		super(container, lf);
		this.mainView = mainView;
		String serverurl = this.mainView.getResources().getString(R.string.server_url);
		get_wo_service_introduction_url = String.format(this.mainView.getResources().getString(
				R.string.get_wo_service_introduction_url), serverurl);
		update_wo_reminder_url = String.format(this.mainView.getResources().getString(R.string.update_wo_reminder_url),
				serverurl);
		String token = getToken();

		get_wo_service_introduction_url += token == null ? "" : token;
		update_wo_reminder_url += token == null ? "" : token;
		channelCode = TalmeliaApplication.getSharedApplication().getChannel().code;
	}

	@Override
	protected int getLayout() {
		return R.layout.k_main_view_measure_blower;
	}

	/**
	 * Shows the ready prompt in the reminder text and hides the result panel. It is static so it
	 * can be called without an instance, but it relies on initViews having set btMeasRem and
	 * tv_meature_result first.
	 */
	public static void setGone() {
		btMeasRem.setVisibility(View.VISIBLE);
		String strOne = "准备好了吗";// 这句话的文字大小
		String strTwo = "保持放松,绑好臂带,开启血压计,点击下端按钮开始测量吧！";// 这句话的文字大小
		// Sizes follow the screen width: a 480-px-wide screen gives 30 for the title line and 24
		// for the body.
		int textSizeOne = TalmeliaApplication.screen_width / 16; // size of
																	// fist text
		int textSizeTwo = TalmeliaApplication.screen_width / 20; // size of
																	// second
																	// text
		Spannable WordtoSpan = new SpannableString(strOne + "\n" + strTwo);
		// The first span covers strOne. The second starts at strOne.length(), the newline, and
		// ends at strOne.length() + strTwo.length() + 1, the full text length. For the 5-character
		// title and 28-character body here, that gives spans 0-5 and 5-34.
		WordtoSpan.setSpan(new AbsoluteSizeSpan(textSizeOne), 0, strOne.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		WordtoSpan.setSpan(new AbsoluteSizeSpan(textSizeTwo), (strOne + strTwo).length() - strTwo.length(), (strOne
				+ strTwo).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置字号
		btMeasRem.setText(WordtoSpan);
		btMeasRem.setMovementMethod(LinkMovementMethod.getInstance());
		btMeasRem.invalidate();
		tv_meature_result.setVisibility(View.GONE);
	}

	@Override
	protected void initViews() {
		k_confirm_data = (TextView) findViewById(R.id.k_confirm_data);
		btMeasRem = (TextView) findViewById(R.id.iv_reminder);
		ll_wisdom_test_activity_four_three = (LinearLayout) findViewById(R.id.ll_wisdom_test_activity_four_three);
		ll_wisdom_test_activity_four_four = (FrameLayout) findViewById(R.id.ll_wisdom_test_activity_four_four);

		// 订制短信
		rl_unicom_reminder = (RelativeLayout) findViewById(R.id.rl_unicom_reminder);
		unicom_dialog_view = (LinearLayout) View.inflate(getContext(), R.layout.unicom_reminder_dialog, null);
		tv_service_content = (TextView) unicom_dialog_view.findViewById(R.id.tv_service_content);
		btn_unicom_confirm = (Button) unicom_dialog_view.findViewById(R.id.btn_unicom_confirm);
		btn_unicom_cancle = (Button) unicom_dialog_view.findViewById(R.id.btn_unicom_cancle);

		cb_sms_reminder = (CheckBox) findViewById(R.id.cb_sms_reminder);
		cb_tailored_msg = (CheckBox) findViewById(R.id.cb_tailored_msg);
		cb_activity_reminder = (CheckBox) findViewById(R.id.cb_activity_reminder);
		// Syncs the three boxes from the saved flags before any dialog can be opened.
		updateCheckbox();
		cb_sms_reminder.setOnClickListener(this);
		cb_tailored_msg.setOnClickListener(this);
		cb_activity_reminder.setOnClickListener(this);
		// Channel 23 shows every child of the reminder row. Any other channel hides all but
		// fl_always_visible, using INVISIBLE so the row keeps its space.
		if (channelCode == 23) {
			for (int i = 0; i < rl_unicom_reminder.getChildCount(); i++) {
				View vIterator = rl_unicom_reminder.getChildAt(i);
				if (vIterator != null) {
					vIterator.setVisibility(View.VISIBLE);
				}
			}
		} else {
			for (int i = 0; i < rl_unicom_reminder.getChildCount(); i++) {
				View vIterator = rl_unicom_reminder.getChildAt(i);
				if (vIterator != null && vIterator.getId() != R.id.fl_always_visible) {
					vIterator.setVisibility(View.INVISIBLE);
				}
			}
		}
		// 手动输入测量结果
		et_wisdom_test_activity_four_high_pressure = (EditText) findViewById(R.id.et_wisdom_test_activity_four_high_pressure);
		et_wisdom_test_activity_four_low_pressure = (EditText) findViewById(R.id.et_wisdom_test_activity_four_low_pressure);
		et_wisdom_test_activity_four_pulse = (EditText) findViewById(R.id.et_wisdom_test_activity_four_pulse);

		btn_measure = (ImageView) findViewById(R.id.k_btn_measure);
		btMeasRem.setVisibility(View.VISIBLE);
		tv_meature_result = (RelativeLayout) findViewById(R.id.tv_meature_result);
		tv_meature_result.setVisibility(View.GONE);// 测量结果界面隐藏
		tv_meature_date = (TextView) findViewById(R.id.tv_meature_date_wisdom_four);
		tv_meature_blood_pressure = (TextView) findViewById(R.id.tv_meature_blood_pressure_wisdom_four);
		tv_heart_rate = (TextView) findViewById(R.id.tv_heart_rate__wisdom_four);
		progressBar = (ProgressBar) findViewById(R.id.TimerProgress);
		progressBar.setVisibility(View.INVISIBLE);
		// The measure button is kept square at one fifteenth of the screen height, for example 64
		// px on a 960-px-tall screen.
		btn_measure.setMaxHeight(TalmeliaApplication.screen_height / 15);
		btn_measure.setMinimumHeight(TalmeliaApplication.screen_height / 15);
		btn_measure.setMaxWidth(TalmeliaApplication.screen_height / 15);
		btn_measure.setMinimumWidth(TalmeliaApplication.screen_height / 15);

		LinearLayout.LayoutParams fourLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Block heights are fractions of the screen height plus a fixed 100 px. An 800-px screen
		// gives 260 for the device block and 500 for the manual-entry block.
		fourLayoutParams.height = (TalmeliaApplication.screen_height / 5 + 100);
		fourLayoutParams.bottomMargin = 50;
		ll_wisdom_test_activity_four_four.setLayoutParams(fourLayoutParams);

		LinearLayout.LayoutParams threeLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		threeLayoutParams.height = (TalmeliaApplication.screen_height / 2 + 100);
		threeLayoutParams.bottomMargin = 50;
		ll_wisdom_test_activity_four_three.setLayoutParams(threeLayoutParams);

		LinearLayout.LayoutParams btParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		// The prompt takes a quarter of the screen height but never less than 150 px; a
		// 480-px-tall screen gives 120, which is raised to 150.
		int textHeight = TalmeliaApplication.screen_height / 4;
		if (textHeight < 150) {
			textHeight = 150;
		}
		btParams.height = textHeight;
		btMeasRem.setLayoutParams(btParams);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// The result panel takes one third of the screen height, with a floor of 180 px; a 480-px
		// screen gives 160, raised to 180.
		int layoutHeight = TalmeliaApplication.screen_height / 3;
		if (layoutHeight < 180) {
			layoutHeight = 180;
		}
		layoutParams.height = layoutHeight;
		tv_meature_result.setLayoutParams(layoutParams);

		// for blown part
		play_count = (RatingBar) findViewById(R.id.play_count);
		blowerlayout = (LinearLayout) findViewById(R.id.blowerlayout);
		blower_tip = (FrameLayout) findViewById(R.id.blower_tip);

		AssetManager am = mainView.getContext().getAssets();
		// Both fan images are scaled by getBitmapFromPath, and the lines below read blower's width
		// and height, so the slow image must load.
		blower = getBitmapFromPath(am, "blow/slow.png");
		blower_fast = getBitmapFromPath(am, "blow/fast.png");

		// The rotating fan starts with the slow image; doVolumeChange swaps in blower_fast from
		// level 5 upward.
		blowerRotateView = new BlowerRotateView(mainView.getContext(), blower);
		FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(TalmeliaApplication.screen_width,
				LayoutParams.WRAP_CONTENT);

		// Centres the fan horizontally and leaves 150 px of height below it. A 480-px screen with
		// a 300-px image gives a left margin of 90.
		lp1.leftMargin = (TalmeliaApplication.screen_width - blower.getWidth()) / 2;
		lp1.height = blower.getHeight() + 150;
		lp1.gravity = Gravity.CENTER_HORIZONTAL;

		blower_tip_image = (ImageView) findViewById(R.id.blower_tip_image);
		blower_tip_image.setLayoutParams(new FrameLayout.LayoutParams(TalmeliaApplication.screen_width, blower
				.getHeight() + 200));

		FrameLayout layout = new FrameLayout(mainView.getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		ImageView centerImageView = new ImageView(mainView.getContext());
		FrameLayout.LayoutParams centerStatusParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		centerStatusParams.gravity = Gravity.CENTER;

		centerStatusParams.topMargin = -75;
		centerImageView.setImageResource(R.drawable.blower_circle);

		ImageView imageDivide = new ImageView(mainView.getContext());

		zhuBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blowe_zhu);
		zhuBitmap.getHeight();
		// The post is half the fan height plus 50, so a 300-px fan gives 200. The separately
		// decoded zhuBitmap is kept only so that doEnd can recycle it.
		int zhuHieightBack = (blower.getHeight() / 2) + 50;
		System.out.println("zhuHieightBack:" + zhuHieightBack);
		FrameLayout.LayoutParams zhu = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		zhu.height = zhuHieightBack;
		zhu.gravity = Gravity.CENTER;
		zhu.topMargin = 75;
		imageDivide.setImageResource(R.drawable.blowe_zhu);

		// Children are stacked in insertion order: the post sits under the fan, the circle image
		// draws over both, and the volume icon is added last in the top-right corner.
		layout.addView(imageDivide, zhu);
		layout.addView(blowerRotateView, lp1);
		layout.addView(centerImageView, centerStatusParams);

		voiceStatus = new ImageView(mainView.getContext());
		FrameLayout.LayoutParams voiceStatusParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		voiceStatusParams.gravity = Gravity.RIGHT | Gravity.TOP;

		voiceStatusParams.rightMargin = 20;
		layout.addView(voiceStatus, voiceStatusParams);

		blowerlayout.addView(layout, params);

		// Audio focus is requested on each start tap and given back at the end of STOP_RECORD.
		mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
		mListener = new MyOnAudioFocusChangeListener();

		start_blower = new Button(mainView.getContext());
		start_blower.setText("开始");
		LinearLayout.LayoutParams startbtParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		startbtParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
		startbtParams.bottomMargin = 5;
		startbtParams.leftMargin = 30;
		startbtParams.rightMargin = 30;
		startbtParams.topMargin = -110;
		start_blower.setBackgroundResource(R.color.blue);
		start_blower.setTextColor(Color.WHITE);
		// Sets today's remaining-try stars before the start button is shown.
		setInitBlowerCount(getMonthDay());
		start_blower.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {

					AnalyticsFactory.getAnalyser().onEvent(
							getContext(),
							KangAnalyticsEventFactory
									.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.VitalCapacityStart));

					if (HomeFragmentActivity.myMusicControlService != null
							&& HomeFragmentActivity.myMusicControlService.isPlaying()) {
						HomeFragmentActivity.myMusicControlService.pause();
						HomeFragmentActivity.setPauseImage();
						HomeFragmentActivity.musicLayout.setVisibility(View.GONE);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				if (mAudioManager.isWiredHeadsetOn()) {
					Toast.makeText(getContext(), "您当前为耳机模式，请拔掉耳机，吹一吹！", Toast.LENGTH_LONG).show();
				} else {
					int result = mAudioManager.requestAudioFocus(mListener, AudioManager.STREAM_MUSIC,
							AudioManager.AUDIOFOCUS_GAIN);
					if (result == AudioManager.AUDIOFOCUS_GAIN) {
						Log.i(TAG, "requestAudioFocus successfully.");
						mHandler.sendEmptyMessage(BlowerMeasurePager.START_init_RECORD);
						HomeFragmentActivity.setPauseImage();
						// Posted to the view rather than called directly, so it runs after the
						// START_init_RECORD message queued just before it on the same main looper.
						measure_scrollview.post(new Runnable() {
							@Override
							public void run() {
								measure_scrollview.fullScroll(ScrollView.FOCUS_DOWN);
							}
						});// 滚动到底部

					} else {
						mHandler.sendEmptyMessage(BlowerMeasurePager.START_init_RECORD);
						HomeFragmentActivity.setPauseImage();

						measure_scrollview.post(new Runnable() {

							@Override
							public void run() {
								measure_scrollview.fullScroll(ScrollView.FOCUS_DOWN);
							}
						});// 滚动到底部
					}
				}
			}
		});
		blowerlayout.addView(start_blower, startbtParams);

		// Assigned after the click listener above is created; the listener reads it only when
		// tapped, by which time this line has run.
		measure_scrollview = (ScrollView) mainView.findViewById(R.id.measure_scrollview);

		radioButtonBlow = (RadioButton) mainView.findViewById(R.id.radiobutton_switch_zero);
		radioButtonOne = (RadioButton) mainView.findViewById(R.id.radiobutton_switch_one);
		radioButtonTwo = (RadioButton) mainView.findViewById(R.id.radiobutton_switch_two);
		
		// Products with either bit of mask 6 set lose the device-measure option and open in
		// manual-entry mode. The block repeats the radiobutton_switch_two branch of onClick.
		if((TalmeliaApplication.getSharedApplication().getChannel().productId & 6)!=0){
			radioButtonOne.setVisibility(View.GONE);
			mainView.findViewById(R.id.radiobutton_switch_one_line).setVisibility(View.GONE);
			blowerRotateView.endRotate();
			if (mRecord != null && mRecord.isAlive()) {
				mRecord.isVoice = true;
				mRecord.end();
			}

			blower_tip.setVisibility(View.GONE);
			mRecord = null;
			start_blower.setText("开始");
			start_blower.setClickable(true);
			start_blower.setBackgroundResource(R.color.blue);
			voiceStatus.setVisibility(View.GONE);

			radioButtonBlow.setChecked(false);
			radioButtonOne.setChecked(false);
			radioButtonTwo.setChecked(true);
			blowerlayout.setVisibility(View.GONE);
			start_blower.setVisibility(View.GONE);
			tv_meature_result.setVisibility(View.GONE);
			HomeFragmentActivity.musicLayout.setVisibility(View.VISIBLE);
			ll_wisdom_test_activity_four_three.setVisibility(View.VISIBLE);
			ll_wisdom_test_activity_four_four.setVisibility(View.GONE);
			btMeasRem.setVisibility(View.GONE);
			tv_meature_result.setVisibility(View.GONE);
		}
		
		// The result popup anchors under this view from the parent container, not from this page's
		// own layout.
		k_circle_group_iv = (LinearLayout) getPageContainer().getParentView().findViewById(R.id.k_circle_group_iv);// 得到展示结果的popwindow的参照视图
		setTextData("准备好了吗", "保持放松,绑好臂带,开启血压计,点击下端按钮开始测量吧！");
		HomeFragmentActivity.musicLayout.setVisibility(View.VISIBLE);
		initPop(getLayoutInflater());
		initPopView();
		setListeners();
		initResources();
	}

	private void unicomAlertdialog(final int type) {
		// Type 0, 1 or 2 selects the text for the SMS, tailored-message or activity checkbox. Work
		// runs on a new thread that reports back through handler: NETERROR if no user is logged
		// in, the network is down or anything throws, otherwise LOADINTRODUCTIONSUCCESS with the
		// text in obj and the type in arg1.
		showProgress("正在加载…");
		new Thread() {
			public void run() {
				Message msg = Message.obtain();
				msg.arg1 = type;
				if (!TalmeliaApplication.getSharedApplication().isLogin()
						|| !Util.getNetworkIsAvailable(getContext())) {
					handler.sendEmptyMessage(NETERROR);
					return;
				}
				try {
					// On a successful response all three texts are cached in preferences; on an
					// unsuccessful one, the cached text for the requested type is sent instead.
					JSONObject resultInfo = Util.getContent(get_wo_service_introduction_url);
					if (Util.isSuccessful(resultInfo)) {
						ComonLog.d(TAG, "获取服务介绍：" + resultInfo);
						String smsServiceIntroduction = resultInfo.getString("smsServiceIntroduction");
						String adviceServiceIntroduction = resultInfo.getString("adviceServiceIntroduction");
						String activityServiceIntroduction = resultInfo.getString("activityServiceIntroduction");
						// A type outside 0-2 leaves obj null, and the dialog then shows that as
						// its content.
						switch (type) {
						case 0:
							msg.obj = smsServiceIntroduction;
							break;
						case 1:
							msg.obj = adviceServiceIntroduction;
							break;
						case 2:
							msg.obj = activityServiceIntroduction;
							break;

						default:
							break;
						}
						SharedPreferencesUtil.saveSmsServiceIntroduction(getContext(), smsServiceIntroduction);
						SharedPreferencesUtil.saveAdviceServiceIntroduction(getContext(), adviceServiceIntroduction);
						SharedPreferencesUtil.saveActivityServiceIntroduction(getContext(), activityServiceIntroduction);
					} else {
						switch (type) {
						case 0:
							msg.obj = SharedPreferencesUtil.getSmsServiceIntroduction(getContext());
							break;
						case 1:
							msg.obj = SharedPreferencesUtil.getAdviceServiceIntroduction(getContext());
							break;
						case 2:
							msg.obj = SharedPreferencesUtil.getActivityServiceIntroduction(getContext());
							break;

						default:
							break;
						}
					}
					msg.what = LOADINTRODUCTIONSUCCESS;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(NETERROR);
				}
			};
		}.start();
	}

	/**
	 * Resets the boxes to the saved flags. It runs after every dialog outcome because tapping a
	 * CheckBox flips it at once, and only a change the server confirmed should stay flipped.
	 */
	private void updateCheckbox() {
		isSendSms = SharedPreferencesUtil.getIsSendSms(getContext());
		isSendAdvice = SharedPreferencesUtil.getIsSendAdvice(getContext());
		isSendActivity = SharedPreferencesUtil.getIsSendActivity(getContext());
		cb_sms_reminder.setChecked((isSendSms == 1));
		cb_tailored_msg.setChecked((isSendAdvice == 1));
		cb_activity_reminder.setChecked((isSendActivity == 1));
		ComonLog.d(BlowerMeasurePager.class.getSimpleName(), "updateCheckbox()-----isSendSms:" + isSendSms
				+ "\t\tisSendAdvice:" + isSendAdvice + "\t\tisSendActivity:" + isSendActivity);
	}

	/**
	 * Built with the default constructor, so it is bound to the looper of the thread that
	 * constructs the pager; the worker threads post here so that dialogs and toasts are shown from
	 * that looper.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The type comes from arg1. NETERROR messages are sent empty, so their arg1 is 0, but
			// that branch never reads it.
			int type = msg.arg1;
			switch (msg.what) {
			case NETERROR:
				closeProgressDialog();
				updateCheckbox();
				Toast.makeText(getContext(), "网络异常或用户未登陆", Toast.LENGTH_SHORT).show();
				break;
			case LOADINTRODUCTIONSUCCESS:
				closeProgressDialog();
				ComonLog.d(TAG, "type=" + type);
				// The dialog is built once and reused; each load sets the same inflated view as
				// its content again.
				if (unicomAlertdialog == null) {
					unicomAlertdialog = new Dialog(getContext(), R.style.ok_dialog);
				}
				unicomAlertdialog.setContentView(unicom_dialog_view, new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				unicomAlertdialog.setCancelable(false);
				String content = (String) msg.obj;
				tv_service_content.setText(content);
				// The confirm label offers to unsubscribe when the flag for this type is 1 and to
				// subscribe otherwise.
				switch (msg.arg1) {
				case 0:
					if (isSendSms == 1) {
						btn_unicom_confirm.setText("退订");
					} else {
						btn_unicom_confirm.setText("订制");
					}
					break;
				case 1:
					if (isSendAdvice == 1) {
						btn_unicom_confirm.setText("退订");
					} else {
						btn_unicom_confirm.setText("订制");
					}
					break;
				case 2:
					if (isSendActivity == 1) {
						btn_unicom_confirm.setText("退订");
					} else {
						btn_unicom_confirm.setText("订制");
					}
					break;
				default:
					break;
				}

				// Replaced on every load, so the click captures the type of the latest dialog.
				btn_unicom_confirm.setOnClickListener(new OnClickListener() {
					private String url = null;

					@Override
					public void onClick(View v) {
						showProgress("正在保存…");// 显示进度条
						new Thread() {
							@Override
							public void run() {
								if (!TalmeliaApplication.getSharedApplication().isLogin()
										|| !Util.getNetworkIsAvailable(getContext())) {
									handler.sendEmptyMessage(NETERROR);
									return;
								}
								// Only the chosen flag is flipped and the other two are sent
								// unchanged. With flags 1, 0, 1 and type 1, the query becomes
								// "&isSendSms=1&isSendAdvice=1&isSendActivity=1".
								int temSms = isSendSms;
								int temAdvice = isSendAdvice;
								int temActivity = isSendActivity;
								switch (type) {
								case 0:
									temSms = isSendSms == 1 ? 0 : 1;
									break;
								case 1:
									temAdvice = isSendAdvice == 1 ? 0 : 1;
									break;
								case 2:
									temActivity = isSendActivity == 1 ? 0 : 1;
									break;

								default:
									break;
								}
								url = update_wo_reminder_url + "&isSendSms=" + temSms + "&isSendAdvice=" + temAdvice
										+ "&isSendActivity=" + temActivity;
								try {
									JSONObject updateResultJson = Util.getContent(url);
									Message message = Message.obtain();
									message.arg1 = type;
									// The fields and preferences change only when the server
									// reports success. A failure leaves both as they were, and the
									// later updateCheckbox puts the tapped box back.
									if (Util.isSuccessful(updateResultJson)) {
										isSendSms = temSms;
										isSendAdvice = temAdvice;
										isSendActivity = temActivity;
										ComonLog.d(TAG, "订/退 成功：" + updateResultJson + "   isSendSms=" + isSendSms
												+ "   isSendAdvice=" + isSendAdvice + "   isSendActivity="
												+ isSendActivity);
										SharedPreferencesUtil.saveIsSendSms(getContext(), isSendSms);
										SharedPreferencesUtil.saveIsSendAdvice(getContext(), isSendAdvice);
										SharedPreferencesUtil.saveIsSendActivity(getContext(), isSendActivity);
										message.what = UPDATESUCCESS;
									} else {
										message.what = UPDATEFAILED;
									}
									handler.sendMessage(message);
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(NETERROR);
								}
							};
						}.start();
						// The dialog closes as soon as the request thread starts; the outcome
						// arrives later as UPDATESUCCESS, UPDATEFAILED or NETERROR.
						unicomAlertdialog.cancel();
					}
				});

				btn_unicom_cancle.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancelling restores the box the user just tapped to its saved state.
						unicomAlertdialog.cancel();
						updateCheckbox();
					}
				});

				if (!unicomAlertdialog.isShowing()) {
					unicomAlertdialog.show();
				}
				break;
			case UPDATESUCCESS:
				closeProgressDialog();
				updateCheckbox();
				String toastString = null;
				// The toast names the type and says whether it is now subscribed, reading the
				// flags the confirm thread has already updated.
				switch (type) {
				case 0:
					toastString = isSendSms == 1 ? "服药提醒订制" : "服药提醒退订";
					break;
				case 1:
					toastString = isSendAdvice == 1 ? "量身资讯订制" : "量身资讯退订";
					break;
				case 2:
					toastString = isSendActivity == 1 ? "活动提醒订制" : "活动提醒退订";
					break;

				default:
					break;
				}
				Toast.makeText(getContext(), toastString + "成功", Toast.LENGTH_SHORT).show();
				break;
			case UPDATEFAILED:
				closeProgressDialog();
				updateCheckbox();
				Toast.makeText(getContext(), "订制/退订失败,请稍候重试", Toast.LENGTH_SHORT).show();
				break;
			default:
				closeProgressDialog();
				updateCheckbox();
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Returns today as year-month-day, shifting Calendar's zero-based month up by one and using no
	 * zero padding, so month 3 and day 7 give a string ending in "-3-7". The blow game compares
	 * this string with the stored one to detect a new day.
	 */
	public String getMonthDay() {
		Calendar cal = Calendar.getInstance();
		Date date = new Date();
		cal.setTime(date);
		int month = cal.get(Calendar.MONTH) + 1;
		int MaxDate = 0;
		int year;
		if (month == 0) {
			month = 12;
			year = cal.get(Calendar.YEAR) - 1;

		} else {
			year = cal.get(Calendar.YEAR);
		}
		MaxDate = cal.get(Calendar.DATE);
		String endDay = year + "-" + month + "-" + MaxDate;
		return endDay;
	}

	/**
	 * A stored date that differs from endDay resets the count to 0 and shows 5 stars. The same
	 * date shows 5 minus the count, so 2 tries used gives 3 stars. A missing or empty stored date
	 * stores endDay and starts the count at 0.
	 */
	public void setInitBlowerCount(String endDay) {
		String currenDay = DataTools.getInstance(getContext()).getChuiQiDate();
		if (currenDay != null && !currenDay.isEmpty() && !currenDay.equals(endDay)) {
			currenDay = endDay;
			DataTools.getInstance(getContext()).setChuiQiDate(currenDay);
			DataTools.getInstance(getContext()).setChuiQiCount(0);
			play_count.setRating(5);
		} else if (currenDay != null && !currenDay.isEmpty() && currenDay.equals(endDay)) {
			int count = DataTools.getInstance(getContext()).getChuiQiCount();
			play_count.setRating((5 - count) * 1.0f);
		} else {
			DataTools.getInstance(getContext()).setChuiQiDate(endDay);
			DataTools.getInstance(getContext()).setChuiQiCount(0);
			play_count.setRating(5);
		}
	}

	/**
	 * Takes the smaller of the width ratio to 480 and the height ratio to 800, then snaps it to
	 * one of three factors: up to 1.0 gives 0.6, above 1.0 up to 1.5 gives 1.0, and above 1.5
	 * gives 1.4. A 720x1280 screen gives ratios 1.5 and 1.6, so 1.5 and factor 1.0; a 1080x1920
	 * screen gives 2.25 and factor 1.4.
	 */
	public final Bitmap getBitmapFromPath(AssetManager am, String name) {
		float widthScale = TalmeliaApplication.screen_width / 480.0f;
		float heightScale = TalmeliaApplication.screen_height / 800.0f;
		float scale = 1.0f;

		if (widthScale >= heightScale) {
			scale = heightScale;
		} else {
			scale = widthScale;
		}
		// An asset that cannot be opened leaves is null, and the method returns null; a decode or
		// scaling exception also ends in null.
		InputStream is = null;
		try {
			is = am.open(name);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (is != null) {
			try {
				System.out.println("scale:" + scale);
				if (scale > 1.0 && scale <= 1.5) {
					scale = 1.0f;
				} else if (scale <= 1.0) {
					scale = 0.6f;
				} else {
					scale = 1.4f;
				}
				// The unscaled decode is kept in bitmap1, and the scaled copy is what is returned.
				bitmap1 = BitmapFactory.decodeStream(is);
				System.out.println("width:" + bitmap1.getWidth() + ",Height:" + bitmap1.getHeight());
				Bitmap bitmap = Bitmap.createScaledBitmap(bitmap1, (int) (bitmap1.getWidth() * scale),
						(int) (bitmap1.getHeight() * scale), true);
				// The stream is closed before returning; a failure to close is printed and the
				// scaled bitmap is still returned.
				try {
					is.close();
					return bitmap;
				} catch (IOException e) {
					e.printStackTrace();
				}

				return bitmap;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Sleeps twice MEASURE_LIMIT seconds (20 s) in the AsyncTask background thread, then on the UI
	 * thread stops the measuring animation if a reading is still running. The result string is
	 * just the first argument as text.
	 */
	public class ProgressBarAsyncTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected String doInBackground(Integer... params) {
			// 它运行在线程池中，所以模拟耗时
			try {
				Thread.sleep(MEASURE_LIMIT * 2 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// 传入步长
			return params[0] + "";
		}

		@Override
		protected void onPostExecute(String result) {
			if (is_start) {
				stopMeasureAnimation();
			}
		}

	}

	/**
	 * Every listener here routes to onClick, which branches on the view id; popClose and popSave
	 * exist only after initPop has run.
	 */
	private void setListeners() {

		btn_measure.setOnClickListener(this);
		radioButtonBlow.setOnClickListener(this);
		radioButtonOne.setOnClickListener(this);
		radioButtonTwo.setOnClickListener(this);
		k_confirm_data.setOnClickListener(this);
		popClose.setOnClickListener(this);
		popSave.setOnClickListener(this);
		ll_wisdom_test_activity_four_three.setOnClickListener(this);
	}

	/**
	 * Hands timer_handler to BTMeasurement; MyHandler handles the state, reading and error codes
	 * declared at the top of the class.
	 */
	private void initResources() {
		timer_handler = new MyHandler();
		mBTMeasurement = new BTMeasurement(getContext(), timer_handler);
		dbManager = new DBManager(getContext());

		ifBTVoice = SharedPreferencesUtil.getVoiceBroadcast(getContext());
		ifBTFamilyRemind = SharedPreferencesUtil.getFamilyRemind(getContext());
		ComonLog.e(TAG, "是否语音播报: " + ifBTVoice);
		ComonLog.e(TAG, "是否亲情提醒: " + ifBTFamilyRemind);
		ComonLog.e(TAG, "亲情提醒号 :" + getCurrentIntimateContactPhoneNumber());
		// The guardian number is read only when family reminders are on and a user is logged in; a
		// missing number or the text "null" becomes "".
		if (ifBTFamilyRemind && hasLogin()) {
			guardianAccount = getCurrentIntimateContactPhoneNumber();
			if (guardianAccount == null || guardianAccount.equals("null")) {
				guardianAccount = "";// 亲情提醒默认值 设置为空
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Tapping the manual-entry area hides the soft keyboard.
		if (id == R.id.ll_wisdom_test_activity_four_three){
			InputMethodManager imm = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		else if (id == R.id.k_btn_measure) {
			// The button's on-screen rectangle is stored on the application object before any
			// checks run.
			Rect hitRect = new Rect();
			btn_measure.getGlobalVisibleRect(hitRect);
			TalmeliaApplication.getSharedApplication().setMeasureRect(hitRect);

			IComonUserBean comonUserBean = getIComonUserBean();
			// Only a selected user whose id is not "11111" and whose type is 0 or 1 may measure;
			// the two toasts cover the other cases.
			if (comonUserBean != null && comonUserBean.getComonUserId() != null
					&& !comonUserBean.getComonUserId().equals("11111")) {
				if (comonUserBean.getUserType() == 1 || comonUserBean.getUserType() == 0) {
					btMeasRem.setVisibility(View.VISIBLE);
					tv_meature_result.setVisibility(View.GONE);// 测量结果界面隐藏tv_meature_result
					setTextData("欢迎使用康康血压计", "请您保持平静的心态,静候测量结果！");
					if (mBTMeasurement == null) {
						mBTMeasurement = new BTMeasurement(getContext(), timer_handler);
					}
					// The same button both starts and stops: when is_start is true the animation
					// and the reading stop, otherwise both start.
					if (is_start) {
						stopMeasureAnimation();
						mBTMeasurement.stopBPMeasurement();
					} else {
						startMeasureAnimation();
						mBTMeasurement.startBPMeasurement();
					}
				} else {
					Toast.makeText(getContext(), "请选择本人账号进行测试", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getContext(), "请选择对应的用户进行测试", Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.k_confirm_data) {// 手动保存数据
			AnalyticsFactory.getAnalyser().onEvent(
					mainView.getContext(),
					KangAnalyticsEventFactory
							.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.ManualMeasureConfirm));

			handleManuallyInput();
		} else if (id == R.id.radiobutton_switch_zero) {
			AnalyticsFactory.getAnalyser().onEvent(mainView.getContext(),
					KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.VitalCapacity));

			// Blow mode shows the fan and start button, stops any running session, hides the music
			// bar and the manual and device blocks, then scrolls to the bottom.
			radioButtonBlow.setChecked(true);
			radioButtonOne.setChecked(false);
			radioButtonTwo.setChecked(false);
			start_blower.setVisibility(View.VISIBLE);
			blowerlayout.setVisibility(View.VISIBLE);
			// Any running blow session is ended and mRecord dropped, so the next start builds a
			// new BlowRecord.
			blowerRotateView.endRotate();
			// 关闭录音端
			if (mRecord != null && mRecord.isAlive()) {
				mRecord.isVoice = true;
				mRecord.end();
			}

			blower_tip.setVisibility(View.GONE);
			mRecord = null;
			start_blower.setText("开始");
			start_blower.setClickable(true);
			start_blower.setBackgroundResource(R.color.blue);
			voiceStatus.setVisibility(View.GONE);
			HomeFragmentActivity.musicLayout.setVisibility(View.GONE);
			ll_wisdom_test_activity_four_three.setVisibility(View.GONE);
			tv_meature_result.setVisibility(View.GONE);
			ll_wisdom_test_activity_four_four.setVisibility(View.GONE);
			btMeasRem.setVisibility(View.GONE);
			tv_meature_result.setVisibility(View.GONE);
			measure_scrollview.post(new Runnable() {

				@Override
				public void run() {
					measure_scrollview.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});

		} else if (id == R.id.radiobutton_switch_one) {
			AnalyticsFactory.getAnalyser().onEvent(mainView.getContext(),
					KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.DeviceMeasure));

			// Device mode tears down the blow session the same way, then shows the ready prompt
			// and the device block.
			blowerRotateView.endRotate();
			// 关闭吹气端
			if (mRecord != null && mRecord.isAlive()) {
				mRecord.isVoice = true;
				mRecord.end();
			}

			blower_tip.setVisibility(View.GONE);
			mRecord = null;
			start_blower.setText("开始");
			start_blower.setClickable(true);
			start_blower.setBackgroundResource(R.color.blue);
			voiceStatus.setVisibility(View.GONE);
			radioButtonBlow.setChecked(false);
			radioButtonOne.setChecked(true);
			radioButtonTwo.setChecked(false);
			HomeFragmentActivity.musicLayout.setVisibility(View.VISIBLE);
			blowerlayout.setVisibility(View.GONE);
			start_blower.setVisibility(View.GONE);
			btMeasRem.setVisibility(View.VISIBLE);
			setTextData("准备好了吗", "保持放松,绑好臂带,开启血压计,点击下端按钮开始测量吧！");
			ll_wisdom_test_activity_four_four.setVisibility(View.VISIBLE);
			ll_wisdom_test_activity_four_three.setVisibility(View.GONE);

		} else if (id == R.id.radiobutton_switch_two) {// 手动输入测量结果
			AnalyticsFactory.getAnalyser().onEvent(mainView.getContext(),
					KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.ManualMeasure));

			// Manual mode uses the same teardown, then shows the manual-entry block and hides the
			// prompt.
			blowerRotateView.endRotate();
			// 关闭吹气端
			if (mRecord != null && mRecord.isAlive()) {
				mRecord.isVoice = true;
				mRecord.end();
			}

			blower_tip.setVisibility(View.GONE);
			mRecord = null;
			start_blower.setText("开始");
			start_blower.setClickable(true);
			start_blower.setBackgroundResource(R.color.blue);
			voiceStatus.setVisibility(View.GONE);
			radioButtonBlow.setChecked(false);
			radioButtonOne.setChecked(false);
			radioButtonTwo.setChecked(true);
			blowerlayout.setVisibility(View.GONE);
			start_blower.setVisibility(View.GONE);
			tv_meature_result.setVisibility(View.GONE);
			HomeFragmentActivity.musicLayout.setVisibility(View.VISIBLE);
			ll_wisdom_test_activity_four_three.setVisibility(View.VISIBLE);
			ll_wisdom_test_activity_four_four.setVisibility(View.GONE);
			btMeasRem.setVisibility(View.GONE);
			tv_meature_result.setVisibility(View.GONE);

		} else if (id == R.id.btn_wisdom_test_four_activity_pop_close) {// 点击取消
			popWindowShowResult.dismiss();
		} else if (id == R.id.btn_wisdom_test_four_activity_pop_save) {// 点击保存数据

			// The popup closes before the save checks, so it is gone whichever toast follows.
			popWindowShowResult.dismiss();
			// Saving needs a login, a user id other than "00000" and user type 1. measResult is
			// the record last shown in the popup, from a device reading or from
			// handleManuallyInput.
			if (hasLogin()) {
				IComonUserBean comonUserBean = getIComonUserBean();
				if (comonUserBean != null && comonUserBean.getComonUserId() != null
						&& !comonUserBean.getComonUserId().equals("00000")) {
					if (comonUserBean.getUserType() == 1) {// 本人登陆才保存数据到云端
						// The popup record is rebound to the selected user before upload.
						measResult.family_id = Integer.parseInt(comonUserBean.getComonUserId());
						measResult.user_name = comonUserBean.geAccountName();
						saveMeasResult(measResult);
					} else {
						Toast.makeText(getContext(), "请选择本人用户进行保存数据", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getContext(), "访客数据不保存", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getContext(), "请登录或者注册用户，在云端保存健康数据", Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.cb_sms_reminder) {
			// Each reminder checkbox opens the dialog for its type: 0, 1 or 2.
			unicomAlertdialog(0);
		} else if (id == R.id.cb_tailored_msg) {
			unicomAlertdialog(1);
		} else if (id == R.id.cb_activity_reminder) {
			unicomAlertdialog(2);
		}
	}

	/**
	 * Opens the advertisement URL held by MeasureFragment in whatever app handles ACTION_VIEW,
	 * then logs an analytics event for that URL.
	 */
	private void showBottomAdvisement() {
		Uri uri = Uri.parse(MeasureFragment.bottom_ad_url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		getContext().startActivity(it);

		AnalyticsFactory.getAnalyser().onEvent(getMainView().getContext(),
				KangAnalyticsEventFactory.getBottomADEvent(MeasureFragment.bottom_ad_url));
	}

	/**
	 * Sets the measuring flags, swaps in the animated button image and starts the self-reposting
	 * timer. The first TIMER_MESSAGE fires after 10 ms, and MyHandler case 1 re-posts it on each
	 * tick.
	 */
	private void startMeasureAnimation() {
		setMeasureLock();
		btn_measure.setImageDrawable(getResources().getDrawable(R.drawable.btn_meature_anim));
		Message message = timer_handler.obtainMessage(TIMER_MESSAGE);
		timer_handler.sendMessageDelayed(message, TIMER_PUBLISH);
		progressBar.setMax(PROGRESS_LIMIT);
		progressBar.setProgress(CURRENT_PROGRESS++);
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears the flags, hides and zeroes the bar and removes any pending TIMER_MESSAGE, which is
	 * what breaks the re-posting loop.
	 */
	private void stopMeasureAnimation() {
		releaseMeasureLock();
		progressBar.setVisibility(View.INVISIBLE);
		btn_measure.setImageDrawable(getResources().getDrawable(R.drawable.btn_mearture_pressed));
		CURRENT_PROGRESS = 0;
		progressBar.setProgress(CURRENT_PROGRESS);
		if (timer_handler != null) {
			timer_handler.removeMessages(TIMER_MESSAGE);
		}
		progressBar.clearAnimation();
	}

	/**
	 * is_start and the application-wide MEASURE_RUNNING flag are set here and cleared together in
	 * releaseMeasureLock.
	 */
	private void setMeasureLock() {
		is_start = true;
		TalmeliaApplication.MEASURE_RUNNING = true;
	}

	private void releaseMeasureLock() {
		is_start = false;
		TalmeliaApplication.MEASURE_RUNNING = false;
	}

	/**
	 * Shows a reading in the result panel as date, "sbp/dbp" and heart rate, hiding the prompt and
	 * the blow controls.
	 */
	private void meatureData(String date, String highpress, String lowPress, String heartRate) {

		btMeasRem.setVisibility(View.GONE);
		tv_meature_result.setVisibility(View.VISIBLE);
		start_blower.setVisibility(View.GONE);
		blowerlayout.setVisibility(View.GONE);
		tv_meature_date.setText(date);
		tv_meature_blood_pressure.setText(highpress + "/" + lowPress);
		tv_heart_rate.setText(heartRate);

	}

	/**
	 * Returns defaultValue for a null field or empty text, otherwise the parsed integer; an empty
	 * field gives -1 when called from handleManuallyInput.
	 */
	private int getEditTextIntValue(EditText txt_Item, int defaultValue) {
		int returnValue = defaultValue;
		if (txt_Item != null && txt_Item.getText() != null) {
			String cc = txt_Item.getText() + "";
			returnValue = cc.isEmpty() ? defaultValue : Integer.parseInt(cc);
		}
		return returnValue;

	}

	/**
	 * Empty fields become -1 and fail the first check. The range checks run independently, so one
	 * entry can raise several toasts. A valid entry needs systolic above diastolic, both from 10
	 * to 260, and pulse from 40 to 200: 120/80 with pulse 70 passes, while 80/120 fails the first
	 * check.
	 */
	private void handleManuallyInput() {
		int tmp_sbp_value = getEditTextIntValue(et_wisdom_test_activity_four_high_pressure, -1);
		int tmp_dbp_value = getEditTextIntValue(et_wisdom_test_activity_four_low_pressure, -1);
		int tmp_pulse_value = getEditTextIntValue(et_wisdom_test_activity_four_pulse, -1);
		boolean isValid = true;

		if (tmp_sbp_value >= 0 && tmp_dbp_value >= 0 && tmp_pulse_value >= 0) {
			if (tmp_dbp_value >= tmp_sbp_value) {
				isValid = false;
				Toast.makeText(getContext(), "高压值应大于低压值！", Toast.LENGTH_SHORT).show();
			}

			if (tmp_dbp_value > 260 || tmp_sbp_value > 260) {

				isValid = false;
				Toast.makeText(getContext(), "你输入的数值太高了！", Toast.LENGTH_SHORT).show();
			}

			if (tmp_pulse_value > 200) {
				isValid = false;
				Toast.makeText(getContext(), "你输入的数值太高了！", Toast.LENGTH_SHORT).show();
			}

			if (tmp_pulse_value < 40 || tmp_dbp_value < 10 || tmp_sbp_value < 10) {

				isValid = false;
				Toast.makeText(getContext(), "你输入的数值太低了！", Toast.LENGTH_SHORT).show();
			}
		} else {
			isValid = false;
			Toast.makeText(getContext(), "请输入有效数值", Toast.LENGTH_SHORT).show();
		}
		if (isValid) {
			IComonUserBean bean = getIComonUserBean();
			// Timestamp format used for record_datetime, both in the popup and in the upload.
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			measResult = new HealthRecord();
			IComonUserBean comonUserBean = getIComonUserBean();

			// With no selected user the record keeps its default family id and name; the popup
			// save rebinds both anyway.
			if (comonUserBean != null) {
				measResult.family_id = Integer.parseInt(comonUserBean.getComonUserId());
				measResult.user_name = comonUserBean.geAccountName();
			}

			// From the evaluation array, index 0 becomes the risk indicator that picks
			// showPopData's advice text, and index 2 becomes the seek-bar point.
			int[] mEvaVal = Util.getBloodPressEvaluation(tmp_sbp_value, tmp_dbp_value);

			measResult.indicator = mEvaVal[0];
			measResult.evaluation = mEvaVal[2];

			// 脉率估值.
			measResult.pulse_value = tmp_pulse_value;
			measResult.sbp_value = tmp_sbp_value;
			measResult.dbp_value = tmp_dbp_value;
			measResult.record_datetime = sDateFormat.format(new Date()); // date
			// "1" marks manual entry; saveMeasResult picks its analytics event from this field,
			// with "0" meaning a device reading.
			measResult.measureType = "1";// 手动输入测量结果

			showPopData(measResult);

		}
	}

	/**
	 * Builds the upload map from the record. With a network it shows progress and uploads on a
	 * worker thread, which posts the outcome to timer_handler, where MyHandler stores the record
	 * locally. Without a network it stores the record at once with isUpload 0. The handler cases
	 * work on the measResult field, which the popup save passes in here.
	 */
	private void saveMeasResult(HealthRecord measResult) {
		ComonLog.e(TAG, "saveMeasResult: ");
		// guardianAccount holds what initResources loaded, or its initial "" when nothing was
		// loaded.
		if (ifBTFamilyRemind) {
			measResult.mobile = guardianAccount;
		}
		boolean hasNetWork = Util.getNetworkIsAvailable(getContext());
		final HashMap<String, String> healthInfo = new HashMap<String, String>();
		healthInfo.put("familyID", String.valueOf(measResult.family_id));
		healthInfo.put("sbp", String.valueOf(measResult.sbp_value));
		healthInfo.put("dbp", String.valueOf(measResult.dbp_value));
		healthInfo.put("pulse", String.valueOf(measResult.pulse_value));
		healthInfo.put("mobile", measResult.mobile);
		healthInfo.put("measureTime", measResult.record_datetime);
		healthInfo.put("measureType", measResult.measureType);
		healthInfo.put("risk", String.valueOf(measResult.indicator));
		healthInfo.put("evaluationValue", String.valueOf(measResult.evaluation));

		// For user type 40, the login's openid and access token are added only when both are
		// non-empty; any exception just leaves them out.
		if (TalmeliaApplication.userType == 40) {
			try {
				LoginUser nowUser = SharedPreferencesUtil.getLoginUser(getContext());
				if (nowUser != null) {
					String openId = nowUser.openId;
					String access_token = nowUser.access_token;
					if (openId != null && !openId.isEmpty() && access_token != null && !access_token.isEmpty()) {

						healthInfo.put("access_token", access_token);
						healthInfo.put("oauth_consumer_key", "YOUR_QQ_APP_ID");
						healthInfo.put("openid", openId);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		ComonLog.e(TAG, "measure result:" + measResult.toString());
		if (hasNetWork) {
			showProgress(getResources().getString(R.string.saving_msg));
			if ("0".equals(measResult.measureType)) {// 量血压测量
				AnalyticsFactory.getAnalyser().onEvent(
						mainView.getContext(),
						KangAnalyticsEventFactory
								.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.DeviceMeasureSave));
			} else if ("1".equals(measResult.measureType)) {// 手动输入
				AnalyticsFactory.getAnalyser().onEvent(
						mainView.getContext(),
						KangAnalyticsEventFactory
								.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.ManualMeasureSave));
			}
			// 有网络链接的情况下: 把数据上传到服务器,然后保存到本地数据库.
			new Thread() {
				@Override
				public void run() {
					String saveCheckUrl = Util.getServiceUrl(getContext(), R.string.add_health_check_url2);

					// The token is read again at save time rather than taken from the constructor.
					saveCheckUrl += CommonActivity.getToken();
					JSONObject resultInfo = Util.saveHealthRecord(saveCheckUrl, healthInfo);
					Message mMsg = new Message();
					// errorCode 0 maps to 2102, 1 to 2120 and anything else to 2103.
					int errorCode = Util.getIntValueInJSON(resultInfo, "errorCode");
					if (0 == errorCode) {
						mMsg.what = 2102;
					} else if (1 == errorCode) {
						mMsg.what = 2120;
					} else {
						mMsg.what = 2103;
					}
					timer_handler.sendMessage(mMsg);
				};
			}.start();
		} else {
			// 没有网络链接的情况下,直接保存到本地数据库, 以待后续进行上传
			measResult.isUpload = 0;
			dbManager.insertHealthRecord(measResult);
			Toast.makeText(getContext(), "云端保存不成功，已保存在本地", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns the "token" field of the login JSON, or null when there is no login user or the
	 * field cannot be read.
	 */
	private String getToken() {
		String token = null;
		JSONObject curJO = TalmeliaApplication.getSharedApplication().getLoginUser();
		if (curJO == null) {
			token = null;
		} else {
			try {
				token = curJO.getString("token");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return token;
	}

	/**
	 * Inflates the result popup once and keeps references to its views; it must run before
	 * initPopView and setListeners.
	 */
	private void initPop(LayoutInflater lf) {
		popView = lf.inflate(R.layout.k_personself_data_show_pop, null);
		popClose = (TextView) popView.findViewById(R.id.btn_wisdom_test_four_activity_pop_close);
		popSave = (TextView) popView.findViewById(R.id.btn_wisdom_test_four_activity_pop_save);
		tvTime = (TextView) popView.findViewById(R.id.tv_time_pop);
		tvBlood = (TextView) popView.findViewById(R.id.tv_blood_press_activity_pop);
		tvRate = (TextView) popView.findViewById(R.id.tv_bmp_activity_pop_rate);
		tvSuggest = (TextView) popView.findViewById(R.id.k_blood_msg_req_suggest);
		comSeekBarPop = (ComonSeekBar) popView.findViewById(R.id.comon_seek_bar_pop);
	}

	/**
	 * The window is created once, full screen and focusable, and an outside touch dismisses it.
	 */
	private void initPopView() {
		if (popWindowShowResult == null) {
			popWindowShowResult = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		}
		popWindowShowResult.setTouchable(true);
		popWindowShowResult.setFocusable(true);
		popWindowShowResult.setOutsideTouchable(true);
		popWindowShowResult.setAnimationStyle(R.style.k_popuStyle);
	}

	/**
	 * Fills the popup from the record and maps indicator 0-5 to its advice text, with any other
	 * value falling back to the generic text. It then shows the popup below k_circle_group_iv,
	 * dismissing it first if it is already showing.
	 */
	private void showPopData(HealthRecord hrbean) {
		comSeekBarPop.setPoint(hrbean.evaluation);
		tvTime.setText(hrbean.record_datetime);
		tvBlood.setText(hrbean.sbp_value + "/" + hrbean.dbp_value);
		tvRate.setText(String.valueOf(hrbean.pulse_value));
		String bloodmsgreq;
		int bttype = hrbean.indicator;
		if (bttype == 0) {
			bloodmsgreq = getResources().getString(R.string.k_self_msg_activity_text_blood_one);
		} else if (bttype == 1) {
			bloodmsgreq = getResources().getString(R.string.k_self_msg_activity_text_blood_two);
		} else if (bttype == 2) {
			bloodmsgreq = getResources().getString(R.string.k_self_msg_activity_text_blood_three);
		} else if (bttype == 3) {
			bloodmsgreq = getResources().getString(R.string.k_self_msg_activity_text_blood_four);
		} else if (bttype == 4) {
			bloodmsgreq = getResources().getString(R.string.k_self_msg_activity_text_blood_five);
		} else if (bttype == 5) {
			bloodmsgreq = getResources().getString(R.string.k_self_msg_activity_text_blood_six);
		} else {
			bloodmsgreq = getResources().getString(R.string.k_self_msg_activity_text_blood);
		}
		tvSuggest.setText(bloodmsgreq);
		if (popWindowShowResult.isShowing()) {
			popWindowShowResult.dismiss();
		}
		popWindowShowResult.showAsDropDown(k_circle_group_iv);
		popWindowShowResult.update();
	}

	/**
	 * Receives both the Bluetooth measurement messages and the upload outcomes on the looper of
	 * the thread that ran initResources.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			// A finished reading stops the animation and, if voice broadcast is on, speaks the
			// three values. It then fills the popup and the result panel, and this measResult is
			// what a later popup save uploads.
			case 22:
				if (is_start) {
					stopMeasureAnimation();
				}
				ComonLog.i(TAG, "blower mp handle start MESSAGE_READ ");
				measResult = (HealthRecord) msg.obj;
				if (measResult != null) {
					if (ifBTVoice) {
						// 语音提醒功能 已开启, 进行语音播报
						SpeechPlayer myTest = new SpeechPlayer(getContext(), String.valueOf(measResult.sbp_value),
								String.valueOf(measResult.dbp_value), String.valueOf(measResult.pulse_value));

						myTest.start();
					}
					showPopData(measResult);
					meatureData(measResult.record_datetime, String.valueOf(measResult.sbp_value),
							String.valueOf(measResult.dbp_value), String.valueOf(measResult.pulse_value));
				}
				break;
			// Upload accepted: the record is stored locally as uploaded and the manual fields are
			// cleared.
			case 2102:
				closeProgressDialog();
				// 保存云端成功. 把数据设置标志位置为已上传状态
				measResult.isUpload = 1;
				dbManager.insertHealthRecord(measResult);
				et_wisdom_test_activity_four_high_pressure.setText("");
				et_wisdom_test_activity_four_low_pressure.setText("");
				et_wisdom_test_activity_four_pulse.setText("");
				Toast.makeText(getContext(), R.string.save_record_successful_msg, Toast.LENGTH_SHORT).show();
				break;
			// Upload refused: the record is stored locally with isUpload 0 and the manual fields
			// are cleared.
			case 2103:
				closeProgressDialog();
				measResult.isUpload = 0;
				dbManager.insertHealthRecord(measResult);
				et_wisdom_test_activity_four_high_pressure.setText("");
				et_wisdom_test_activity_four_low_pressure.setText("");
				et_wisdom_test_activity_four_pulse.setText("");
				Toast.makeText(getContext(), "云端保存不成功,测量数据已暂时保存在本地!", Toast.LENGTH_SHORT).show();
				break;
			// Error code 1: the record is stored locally with isUpload 0, and the manual fields
			// are kept.
			case 2120:
				closeProgressDialog();
				measResult.isUpload = 0;
				dbManager.insertHealthRecord(measResult);
				Toast.makeText(getContext(), "用户登录状态失效,测量数据已保存在本地,重启应用后会上传数据！", Toast.LENGTH_SHORT).show();
				break;

			// An error stops the animation and shows the message from obj under a failure title.
			case 28:
				if (is_start) {
					stopMeasureAnimation();
				}
				ComonLog.i(TAG, "blower mp  handle start MESSAGE_ERROR ");
				String errorMSG = (String) msg.obj;
				setTextData("哎呦~ 测量失败", errorMSG);
				break;
			// Timer tick: it re-posts itself first, so the loop continues until
			// stopMeasureAnimation removes it. It then advances the bar, wrapping to 0 once the
			// count passes PROGRESS_LIMIT.
			case 1: {
				Message message = timer_handler.obtainMessage(TIMER_MESSAGE);
				timer_handler.sendMessageDelayed(message, TIMER_PUBLISH);
				if (CURRENT_PROGRESS > PROGRESS_LIMIT) {
					CURRENT_PROGRESS = 0;
				}
				progressBar.setProgress(CURRENT_PROGRESS++);
				break;
			}
			// The connection state is in arg1: 2 shows the connecting text, 0 shows the
			// connection-failed text and stops any animation, and 3 logs the start event and shows
			// the measuring text. Other values are ignored.
			case 21:
				ComonLog.e(TAG, "blower mp MESSAGE_STATE_CHANGE: " + msg.arg1);
				switch (msg.arg1) {
				case 2:
					setTextData("正在连接血压计", "请稍后正在为您连接血压计...");
					break;
				case 0:
					setTextData("哎呦~ 连接失败", "快看一下血压计的蓝牙打开了吗？");
					if (is_start) {
						stopMeasureAnimation();
					}
					break;
				case 3:
					AnalyticsFactory.getAnalyser().onEvent(
							mainView.getContext(),
							KangAnalyticsEventFactory
									.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.DeviceMeasureStart));

					setTextData("测量中...", "请您保持平静的心态,静候测量结果吧！");
					break;
				default:
					break;
				}
				break;
			}
		}

	}

	@Override
	public String getPageName() {
		return PAGE_NAME;
	}

	/**
	 * Only logs focus changes; a focus loss does not pause or end the blow session.
	 */
	private class MyOnAudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {

		@Override
		public void onAudioFocusChange(int focusChange) {
			Log.i(TAG, "focusChange=" + focusChange);
		}

	}

	/**
	 * Same two-size layout as setGone, applied to the same static prompt view.
	 */
	private void setTextData(String strOne, String strTwo) {
		int textSizeOne = TalmeliaApplication.screen_width / 16; // size of
																	// fist text
		int textSizeTwo = TalmeliaApplication.screen_width / 20; // size of
																	// second
																	// text
		Spannable WordtoSpan = new SpannableString(strOne + "\n" + strTwo);
		WordtoSpan.setSpan(new AbsoluteSizeSpan(textSizeOne), 0, strOne.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		WordtoSpan.setSpan(new AbsoluteSizeSpan(textSizeTwo), (strOne + strTwo).length() - strTwo.length(), (strOne
				+ strTwo).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置字号
		btMeasRem.setText(WordtoSpan);
		btMeasRem.setMovementMethod(LinkMovementMethod.getInstance());
		btMeasRem.invalidate();

	}

	/**
	 * Passes the previous and new levels to the fan view, then picks the slow image below level 5
	 * and the fast one from 5 up. It reads mRecord, so callers need a live session.
	 */
	protected void doVolumeChange(int volumeLevel) {
		blowerRotateView.setVolumeLevel(mRecord.lastVolumeLevel, volumeLevel);
		if (volumeLevel < 5) {
			blowerRotateView.set_bitmap(blower);
		} else if (volumeLevel >= 5) {
			blowerRotateView.set_bitmap(blower_fast);
		}
	}

	/**
	 * Volume icon in the top-right of the fan frame. It is created in initViews before any handler
	 * message can show it.
	 */
	private ImageView voiceStatus;

	/**
	 * The BlowStatusListener callbacks only post to mHandler, so every view change for the game
	 * happens on mHandler's looper.
	 */
	@Override
	public void onStartBlow() {
		mHandler.sendEmptyMessage(START_RECORD);
		System.out.println("开始记录吹气");

	}

	@Override
	public void onStopBlow(int paramInt) {
		// The blow result travels in arg1; STOP_RECORD shows it as millilitres and uses it to look
		// up the percentile.
		mHandler.obtainMessage(STOP_RECORD, paramInt, 0).sendToTarget();

	}

	@Override
	public void onLevelChange(int paramInt) {
		mHandler.obtainMessage(VOLUMECHANGE, paramInt, 0).sendToTarget();
	}

	/**
	 * Runs the blow game. START_init_RECORD checks the daily limit and starts a recorder,
	 * START_RECORD and VOLUMECHANGE drive the fan, STOP_RECORD scores and counts a try, and
	 * PAUSE_RECORD and TIMROUT_RECORD handle interruptions. Any exception is printed and swallowed
	 * by the outer catch.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message paramMessage) {
			try {
				switch (paramMessage.what) {
				case START_RECORD:

					// The first blow shows the fan again and sets it to level 1.
					blowerlayout.setVisibility(View.VISIBLE);
					blower_tip.setVisibility(View.GONE);
					doVolumeChange(1);

					break;
				case VOLUMECHANGE:

					System.out.println("MeasureFragment.isHome:" + MeasureFragment.isHome);
					// While MeasureFragment.isHome is true, the first level change ends the
					// session and the button offers another try without counting one.
					if (MeasureFragment.isHome) {
						blowerRotateView.endRotate();
						if (mRecord != null)
							mRecord.end();
						mRecord = null;
						start_blower.setText("再吹一吹");
						start_blower.setClickable(true);
						blowerlayout.setVisibility(View.VISIBLE);
						blower_tip.setVisibility(View.GONE);
						start_blower.setBackgroundResource(R.color.blue);
						voiceStatus.setVisibility(View.GONE);
						break;
					}
					if (mRecord != null)
						voiceStatus.setVisibility(View.VISIBLE);
					int volumeLevel = paramMessage.arg1;
					// Levels 1-7 choose an icon; any other level keeps the previous one.
					switch (volumeLevel) {
					case 1:
						voiceStatus.setImageResource(R.drawable.energy1);
						break;
					case 2:
						voiceStatus.setImageResource(R.drawable.energy2);
						break;
					case 3:
						voiceStatus.setImageResource(R.drawable.energy3);
						break;
					case 4:
						voiceStatus.setImageResource(R.drawable.energy4);
						break;
					case 5:
						voiceStatus.setImageResource(R.drawable.energy5);
						break;
					case 6:
						voiceStatus.setImageResource(R.drawable.energy6);
						break;
					case 7:
						voiceStatus.setImageResource(R.drawable.energy7);
						break;

					}
					doVolumeChange(volumeLevel);
					break;
				case STOP_RECORD:
					// Ignored when no session is active, so a stop that arrives after a mode
					// switch or timeout does nothing.
					if (mRecord != null) {
						doVolumeChange(0);
						// Any previous player is released before a new one is made; the completion
						// listener below releases this one and clears the field only if it is
						// still the current player.
						if (blowerPlayer != null) {
							blowerPlayer.release();
						}
						blowerPlayer = MediaPlayer.create(getContext(), R.raw.result);
						blowerPlayer.setLooping(false);
						blowerPlayer.start();
						blowerRotateView.endRotate();
						start_blower.setText("再吹一次");
						start_blower.setBackgroundResource(R.color.blue);
						voiceStatus.setVisibility(View.GONE);
						if (mRecord != null) {
							mRecord.end();
						}
						blowerRotateView.endRotate();

						mRecord = null;

						// The text combines the percentile from BlowUtils with a phrase that
						// BlowUtils picks for this level.
						int level = paramMessage.arg1;
						float Percent = new BlowUtils().getPercent(level);
						String textResult = "击败了" + Percent + "%的人。";
						textResult += new BlowUtils().getRandomStringByLevel(getMainView().getContext(), level);

						// A try is counted only while MeasureFragment.isHome is false. A count of
						// 2 becomes 3 and the stars show 2, and the new count is saved through
						// BlowUtils.
						if (!MeasureFragment.isHome) { // 添加了测量结束的弹框
							int count = DataTools.getInstance(getContext()).getChuiQiCount();
							play_count.setRating(5 - ++count);
							BlowUtils.saveNewCount(getContext(), count);
							Dialog resultDialog = DialogController.BlowerShareDialog((Activity) getMainView()
									.getContext(), paramMessage.arg1 + "毫升", Percent, textResult, mHandler);
							resultDialog.show();
						}

						if (blowerPlayer != null) {
							blowerPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									mp.release();
									if (blowerPlayer == mp) {
										blowerPlayer = null;
									}
								}
							});
						}
						start_blower.setClickable(true);
						// The focus requested by the start button is given back here.
						mAudioManager.abandonAudioFocus(mListener);
					}
					break;
				case START_init_RECORD:
					// A stored day other than today resets the count and stars. Otherwise, five
					// used tries shows 0 stars and a toast and leaves the handler before any
					// recording starts.
					String newDay = getMonthDay(); // 取现在的时间
					String lastDay = DataTools.getInstance(getContext()).getChuiQiDate();
					if (lastDay != null && !lastDay.isEmpty() && !lastDay.equals(newDay) && !lastDay.equals("")) {
						lastDay = newDay;
						DataTools.getInstance(getContext()).setChuiQiDate(lastDay); // 相差的日期就恢复
						DataTools.getInstance(getContext()).setChuiQiCount(0);
						play_count.setRating(5);
					} else {
						int count = DataTools.getInstance(getContext()).getChuiQiCount();
						if (count >= 5) {
							play_count.setRating(0);
							Toast.makeText(getContext(), "您今天没有机会再吹了，明天来试试吧！", Toast.LENGTH_LONG).show();

							break;
						} else {
							play_count.setRating((5 - count) * 1.0f);
						}
					}

					// Every path here that ends a BlowRecord also nulls mRecord, so a fresh one is
					// built here; the isAlive check keeps a running one from being started twice.
					if (mRecord == null) {
						mRecord = new BlowRecord(BlowerMeasurePager.this);
					}
					if (!mRecord.isAlive()) {
						mRecord.start();
					}

					// While recording, the fan is hidden behind the tip image and the button is
					// unclickable until a stop, timeout, home-mode level change or mode switch
					// makes it clickable again.
					blowerlayout.setVisibility(View.GONE);
					blower_tip.setVisibility(View.VISIBLE);
					start_blower.setText("对着话筒使劲吹吧！！");
					start_blower.setBackgroundResource(R.color.blue_select);
					start_blower.setClickable(false);
					break;
				case PAUSE_RECORD:
					// Shows the continue dialog only while MeasureFragment.isHome is false; the
					// dialog is given mHandler.
					if (!MeasureFragment.isHome) {
						Dialog resultDialog = DialogController.BlowerTimeDialog((Activity) getMainView().getContext(),
								"您还要继续吹吗？", mHandler);
						resultDialog.show();
					}

					break;
				case TIMROUT_RECORD:
					// Timeout ends the session and restores the start button without counting a
					// try.
					blowerRotateView.endRotate();
					if (mRecord != null)
						mRecord.end();
					mRecord = null;
					start_blower.setText("再吹一吹");
					start_blower.setBackgroundResource(R.color.blue);
					voiceStatus.setVisibility(View.GONE);
					blowerlayout.setVisibility(View.VISIBLE);
					blower_tip.setVisibility(View.GONE);
					start_blower.setClickable(true);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void refreshPage(Bundle bundle) {
		super.refreshPage(bundle);
		updateCheckbox();
	}

	@Override
	public void doEnd(Bundle bundle) {
		if (mBTMeasurement != null) {
			mBTMeasurement.quit();
		}
		if (mRecord != null) {
			mRecord.end();
			mRecord = null;
		}
		if (blower != null) {
			blower.recycle();
			blower = null;
		}
		if (blower_fast != null) {
			blower_fast.recycle();
			blower_fast = null;
		}
		if (bitmap1 != null) {
			bitmap1.recycle();
			bitmap1 = null;
		}
		if (zhuBitmap != null) {
			zhuBitmap.recycle();
			zhuBitmap = null;
		}
	}

	@Override
	public void doStart(Bundle bundle) {
		super.doStart(bundle);
	}

	@Override
	public void pause() {

		blowerRotateView.endRotate();
		if (mRecord != null)
			mRecord.end();
		mRecord = null;
		mHandler.obtainMessage(PAUSE_RECORD, 0).sendToTarget();
	}

	/**
	 * Follows the login JSON to its "guardian" object and then to "guardianAccount"; the result is
	 * null when there is no login or no guardian object.
	 */
	private String getCurrentIntimateContactPhoneNumber() {
		String phoneNumber = null;
		JSONObject curJO = TalmeliaApplication.getSharedApplication().getLoginUser();
		if (curJO == null) {
			phoneNumber = null;
		} else {
			JSONObject guardianJSONObject = Util.getJSONObjectInJSON(curJO, "guardian");
			if (guardianJSONObject != null) {
				phoneNumber = Util.getStringValueInJSON(guardianJSONObject, "guardianAccount");
			} else {
				phoneNumber = null;
			}
		}

		return phoneNumber;
	}

}
