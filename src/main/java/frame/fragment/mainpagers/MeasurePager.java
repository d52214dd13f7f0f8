/*
 * Drives a blood-pressure page that takes readings either from a Bluetooth device or from three
 * typed fields, shows each result in a full-screen popup, and saves it. initViews binds the views,
 * builds the popup, wires listeners and then creates the handler and measurement object, in that
 * order, since setListeners needs the popup's buttons. BTMeasurement reports through MyHandler,
 * whose messages drive the status text, a looping progress bar and the result popup. The same
 * handler receives the upload outcome from the save thread and then writes the record to the local
 * database. is_start and the application-wide MEASURE_RUNNING flag are set and cleared together to
 * mark a running measurement.
 */
package frame.fragment.mainpagers;

import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.TalmeliaApplication;
import com.talmelia.auth.LoginUser;
import com.talmelia.bean.IComonUserBean;
import com.talmelia.measure.BTMeasurement;
import com.talmelia.measure.HealthRecord;
import com.talmelia.measure.SpeechPlayer;
import com.talmelia.util.ComonLog;
import com.talmelia.util.DBManager;
import com.talmelia.util.SharedPreferencesUtil;
import com.talmelia.util.Util;
import com.talmelia.widget.ComonSeekBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class MeasurePager extends AbstractPager implements View.OnClickListener {

	private final String TAG = MeasurePager.class.getSimpleName();
	private final String PAGE_NAME = TAG;
	/**
	 * Static, so one instance is shared by every instance of this class; it is rebuilt in
	 * initResources, created again on the first measure click if still null, and quit in doEnd.
	 */
	private static BTMeasurement mBTMeasurement;
	public static final int MESSAGE_STATE_CHANGE = 21;
	public static final int MESSAGE_READ = 22;
	public static final int MESSAGE_WRITE = 23;
	public static final int MESSAGE_DEVICE_NAME = 24;
	public static final int MESSAGE_TOAST = 25;
	public static final int MESSAGE_ERROR = 28;
	/**
	 * Delay in milliseconds between progress ticks.
	 */
	private int TIMER_PUBLISH = 10;
	/**
	 * What code of the progress ticks; MyHandler matches ticks on the literal 1, which equals this
	 * value.
	 */
	private int TIMER_MESSAGE = 1;
	/**
	 * Next value given to the progress bar; it is incremented on every tick and reset to 0 on stop
	 * or after passing PROGRESS_LIMIT.
	 */
	private int CURRENT_PROGRESS = 0;
	private int MEASURE_LIMIT = 10;
	/**
	 * Ticks in one progress loop: 10 * 1000 / 10 = 1000, so at one tick every 10 ms the bar fills
	 * in about 10 seconds before it wraps to 0.
	 */
	private int PROGRESS_LIMIT = MEASURE_LIMIT * 1000 / TIMER_PUBLISH;
	/**
	 * True while a device measurement runs; the measure button toggles on it, and result, error
	 * and failed-connection messages stop the animation only when it is set.
	 */
	private boolean is_start = false;
	/**
	 * Static settings read in initResources: whether to speak each device result, and whether to
	 * send guardianAccount as the mobile field when saving.
	 */
	private static boolean ifBTVoice = false;
	private static boolean ifBTFamilyRemind = false;
	private static String guardianAccount = "";
	private ComonSeekBar comSeekBarPop;
	private TextView tvTime, tvBlood, tvRate, tvSuggest, popClose, popSave;
	private LinearLayout k_circle_group_iv;
	private TextView k_confirm_data;
	private DBManager mgr;
	private Handler timer_handler;
	private TextView tv_meature_date, tv_meature_blood_pressure, tv_heart_rate;
	/**
	 * Static, like btMeasRem, so the static setGone can reach them; both stay null until initViews
	 * has run.
	 */
	private static RelativeLayout tv_meature_result;
	private EditText et_wisdom_test_activity_four_high_pressure, et_wisdom_test_activity_four_low_pressure,
			et_wisdom_test_activity_four_pulse;
	private ProgressBar progressBar;
	private ImageView btn_measure;
	private static TextView btMeasRem;
	/**
	 * The save click and the upload replies in MyHandler all act on this field, whether it was
	 * filled by the device or by manual entry.
	 */
	private HealthRecord measResult;// 记录测量结果
	private boolean is_manual = false;
	private RadioButton radioButtonOne, radioButtonTwo;
	private LinearLayout ll_wisdom_test_activity_four_three;
	FrameLayout ll_wisdom_test_activity_four_four;
	ProgressBarAsyncTask task;
	private View popView;
	private PopupWindow popWindowShowResult;

	public MeasurePager(IPagerContainer container, LayoutInflater lf) {
		super(container, lf);
	}

	@Override
	protected int getLayout() {
		return R.layout.k_main_view_measure;
	}

	/**
	 * Shows the ready prompt and hides the result panel from a static context, so it must not run
	 * before initViews has assigned btMeasRem and tv_meature_result.
	 */
	public static void setGone() {
		btMeasRem.setVisibility(View.VISIBLE);
		String strOne = "准备好了吗";
		String strTwo = "保持放松,绑好臂带,开启血压仪,点击下端按钮开始测量吧！";
		// The heading size is screen width / 16 and the body size is width / 20; a 1080 px wide
		// screen gives 67 and 54 after integer division.
		int textSizeOne = TalmeliaApplication.screen_width / 16;
		int textSizeTwo = TalmeliaApplication.screen_width / 20;
		Spannable WordtoSpan = new SpannableString(strOne + "\n" + strTwo);
		WordtoSpan.setSpan(new AbsoluteSizeSpan(textSizeOne), 0, strOne.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The second span starts at strOne.length(), the index of the newline, and ends at
		// strOne.length() + 1 + strTwo.length(), the full text length; with the five-character
		// heading it starts at 5.
		WordtoSpan.setSpan(new AbsoluteSizeSpan(textSizeTwo), (strOne + strTwo).length() - strTwo.length(),
				(strOne + strTwo).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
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
		et_wisdom_test_activity_four_high_pressure = (EditText) findViewById(
				R.id.et_wisdom_test_activity_four_high_pressure);
		et_wisdom_test_activity_four_low_pressure = (EditText) findViewById(
				R.id.et_wisdom_test_activity_four_low_pressure);
		et_wisdom_test_activity_four_pulse = (EditText) findViewById(R.id.et_wisdom_test_activity_four_pulse);
		btn_measure = (ImageView) findViewById(R.id.k_btn_measure);
		btMeasRem.setVisibility(View.VISIBLE);

		tv_meature_result = (RelativeLayout) findViewById(R.id.tv_meature_result);
		tv_meature_result.setVisibility(View.GONE);
		tv_meature_date = (TextView) findViewById(R.id.tv_meature_date_wisdom_four);
		tv_meature_blood_pressure = (TextView) findViewById(R.id.tv_meature_blood_pressure_wisdom_four);
		tv_heart_rate = (TextView) findViewById(R.id.tv_heart_rate__wisdom_four);
		progressBar = (ProgressBar) findViewById(R.id.TimerProgress);
		progressBar.setVisibility(View.INVISIBLE);
		// Sizes follow screen height; a 1920 px tall screen gives a 384 px minimum block and a 128
		// px square button.
		ll_wisdom_test_activity_four_four.setMinimumHeight(TalmeliaApplication.screen_height / 5);
		btn_measure.setMaxHeight(TalmeliaApplication.screen_height / 15);
		btn_measure.setMinimumHeight(TalmeliaApplication.screen_height / 15);
		btn_measure.setMaxWidth(TalmeliaApplication.screen_height / 15);
		btn_measure.setMinimumWidth(TalmeliaApplication.screen_height / 15);
		// The popup anchor is looked up in the container's parent view, not in this page's layout.
		k_circle_group_iv = (LinearLayout) getPageContainer().getParentView().findViewById(R.id.k_circle_group_iv);

		setTextData("准备好了吗", "保持放松,绑好臂带,开启血压仪,点击下端按钮开始测量吧！");

		// Order matters: initPop creates popView, popClose and popSave, initPopView wraps popView,
		// and setListeners registers the two buttons, so both must run before setListeners.
		initPop(getLayoutInflater());
		initPopView();
		setListeners();
		// initResources runs last and creates timer_handler, which the measure click and the
		// progress animation both need.
		initResources();
	}

	private void setListeners() {
		btn_measure.setOnClickListener(this);
		k_confirm_data.setOnClickListener(this);
		popClose.setOnClickListener(this);
		popSave.setOnClickListener(this);
		ll_wisdom_test_activity_four_three.setOnClickListener(this);
	}

	private void initResources() {
		// The handler binds to the looper of the calling thread, so everything BTMeasurement and
		// the save thread post to it is handled there.
		timer_handler = new MyHandler();
		mBTMeasurement = new BTMeasurement(getContext(), timer_handler);
		mgr = new DBManager(getContext());
		ifBTVoice = SharedPreferencesUtil.getVoiceBroadcast(getContext());
		ifBTFamilyRemind = SharedPreferencesUtil.getFamilyRemind(getContext());
		ComonLog.i(TAG, "是否语音播报 " + ifBTVoice);
		ComonLog.i(TAG, "是否亲情提醒 " + ifBTFamilyRemind);
		ComonLog.i(TAG, "亲情提醒号 " + getCurrentIntimateContactPhoneNumber());
		// The guardian number is loaded only when the family reminder is on and a user is logged
		// in; a null result or the text "null" becomes the empty string.
		if (ifBTFamilyRemind) {
			if (hasLogin()) {
				guardianAccount = getCurrentIntimateContactPhoneNumber();
				if (guardianAccount == null || guardianAccount.equals("null"))
					guardianAccount = "";
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Tapping the manual-entry block closes the soft keyboard.
		case R.id.ll_wisdom_test_activity_four_three:
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.k_btn_measure:
			// The button's on-screen rectangle is stored in the application before any user check.
			Rect hitRect = new Rect();
			btn_measure.getGlobalVisibleRect(hitRect);
			TalmeliaApplication.getSharedApplication().setMeasureRect(hitRect);
			IComonUserBean comonUserBean = getIComonUserBean();
			// Measuring needs a selected user whose id is neither null nor "11111", and whose type
			// is 1 or 0; every other case only shows a toast.
			if ((comonUserBean != null) && (comonUserBean.getComonUserId() != null)
					&& (!comonUserBean.getComonUserId().equals("11111"))) {
				if ((comonUserBean.getUserType() == 1) || (comonUserBean.getUserType() == 0)) {

					btMeasRem.setVisibility(View.VISIBLE);
					tv_meature_result.setVisibility(View.GONE);
					setTextData("欢迎使用康康血压仪", "请您保持平静的心态,静候测量结果！");
					if (mBTMeasurement == null) {
						mBTMeasurement = new BTMeasurement(getContext(), timer_handler);
					}
					// The same button starts a measurement when idle and stops a running one,
					// keyed on is_start.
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
			break;
		case R.id.k_confirm_data:// 确定按钮
			handleManuallyInput();
			break;
		case R.id.radiobutton_switch_one:// 血压仪测量
			radioButtonOne.setChecked(true);
			radioButtonTwo.setChecked(false);
			btMeasRem.setVisibility(View.VISIBLE);
			setTextData("准备好了吗", "保持放松,绑好臂带,开启血压仪,点击下端按钮开始测量吧！");
			ll_wisdom_test_activity_four_four.setVisibility(View.VISIBLE);
			ll_wisdom_test_activity_four_three.setVisibility(View.GONE);
			break;
		// Manual mode hides the device block, the prompt and the result panel, and shows the three
		// input fields.
		case R.id.radiobutton_switch_two:// 手动输入

			radioButtonOne.setChecked(false);
			radioButtonTwo.setChecked(true);
			tv_meature_result.setVisibility(View.GONE);
			ll_wisdom_test_activity_four_three.setVisibility(View.VISIBLE);
			ll_wisdom_test_activity_four_four.setVisibility(View.GONE);
			btMeasRem.setVisibility(View.GONE);
			tv_meature_result.setVisibility(View.GONE);
			break;
		case R.id.btn_wisdom_test_four_activity_pop_close:
			popWindowShowResult.dismiss();
			break;
		case R.id.btn_wisdom_test_four_activity_pop_save:// 保存结果
			// The popup is dismissed before any check, so a refused save still closes it.
			popWindowShowResult.dismiss();
			if (hasLogin()) {
				IComonUserBean commonUserBean = getIComonUserBean();
				// Saving needs a logged-in user whose id is neither null nor "00000", and only
				// user type 1 may save, so type 0 can measure but not save.
				if ((commonUserBean != null) && (commonUserBean.getComonUserId() != null)
						&& (!commonUserBean.getComonUserId().equals("00000"))) {
					if (commonUserBean.getUserType() == 1) {
						// The user id must parse as an int here.
						measResult.family_id = Integer.parseInt(commonUserBean.getComonUserId());
						measResult.user_name = commonUserBean.geAccountName();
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
			break;

		default:
			break;
		}
	}

	private void startMeasureAnimation() {
		setMeasureLock();
		btn_measure.setImageDrawable(getResources().getDrawable(R.drawable.btn_meature_anim));
		// Posting the first tick starts the self-repeating loop in MyHandler, which runs until
		// stopMeasureAnimation removes pending ticks.
		Message message = timer_handler.obtainMessage(TIMER_MESSAGE);
		timer_handler.sendMessageDelayed(message, TIMER_PUBLISH);
		progressBar.setMax(PROGRESS_LIMIT);
		progressBar.setProgress(CURRENT_PROGRESS++);
		progressBar.setVisibility(View.VISIBLE);
	}

	private void stopMeasureAnimation() {
		// Clears both lock flags, hides the bar and resets it to 0, and removes pending tick
		// messages so the loop in MyHandler ends.
		releaseMeasureLock();
		progressBar.setVisibility(View.INVISIBLE);
		btn_measure.setImageDrawable(getResources().getDrawable(R.drawable.btn_mearture_pressed));
		CURRENT_PROGRESS = 0;
		progressBar.setProgress(CURRENT_PROGRESS);
		if (timer_handler != null)
			timer_handler.removeMessages(TIMER_MESSAGE);
		progressBar.clearAnimation();
	}

	/**
	 * Receives ticks from this page, state, read and error messages from BTMeasurement, and upload
	 * outcomes from the save thread, and updates the views for each.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:// 进度条计时
				// Each tick schedules the next one before updating the bar, so values run 0 to
				// 1000 and then wrap.
				Message message = timer_handler.obtainMessage(TIMER_MESSAGE);
				timer_handler.sendMessageDelayed(message, TIMER_PUBLISH);
				if (CURRENT_PROGRESS > PROGRESS_LIMIT)
					CURRENT_PROGRESS = 0;
				progressBar.setProgress(CURRENT_PROGRESS++);
				break;

			case MESSAGE_STATE_CHANGE:

				ComonLog.e(TAG, "mp MESSAGE_STATE_CHANGE: " + msg.arg1);
				// arg1 values other than 2, 3 and 0 are only logged.
				switch (msg.arg1) {
				case 2:// 正在连接
					setTextData("正在连接血压仪", "请稍后正在为您连接血压仪...");
					break;

				case 3:// 已连接，测量中

					setTextData("测量中...", "请您保持平静的心态,静候测量结果吧！");

					break;
				case 0:// 连接失败

					setTextData("哎呦~ 连接失败", "快看一下血压仪的蓝牙打开了吗？");

					// Only a failed connection stops the animation; connecting and measuring leave
					// it running.
					if (is_start)
						stopMeasureAnimation();
					break;
				}
				break;
			case MESSAGE_WRITE:
				break;
			case MESSAGE_READ:
				// A reading ends the animation; msg.obj must be a HealthRecord or null, and null
				// leaves the page unchanged.
				if (is_start)
					stopMeasureAnimation();

				ComonLog.i(TAG, "  mp handle start MESSAGE_READ ");
				measResult = (HealthRecord) msg.obj;
				if (measResult != null) {
					if (ifBTVoice) {// 开启了语音播报则进行语音播报

						// The speech player gets the systolic, diastolic and pulse values as
						// strings.
						SpeechPlayer myTest = new SpeechPlayer(getContext(), String.valueOf(measResult.sbp_value),
								String.valueOf(measResult.dbp_value), String.valueOf(measResult.pulse_value));
						myTest.start();
					}
					// The popup shows the evaluation and advice, and meatureData also fills the
					// inline panel and hides the prompt.
					showPopData(measResult);// 显示结果界面
					meatureData(measResult.record_datetime, String.valueOf(measResult.sbp_value),
							String.valueOf(measResult.dbp_value), String.valueOf(measResult.pulse_value));
				}
				break;
			case MESSAGE_DEVICE_NAME:
				break;
			case MESSAGE_TOAST:

				break;
			case MESSAGE_ERROR:
				if (is_start)
					stopMeasureAnimation();
				// The error text carried in msg.obj becomes the second line of the status.
				String errorMSG = (String) msg.obj;
				setTextData("哎呦~ 测量失败", errorMSG);
				break;
			case 2102:// 云端保存成功

				// Each upload outcome closes the progress dialog and stores measResult locally;
				// only success sets isUpload to 1, so the other outcomes leave the record marked
				// as not uploaded.
				closeProgressDialog();
				measResult.isUpload = 1;
				mgr.insertHealthRecord(measResult);
				Toast.makeText(getContext(), R.string.save_record_successful_msg, Toast.LENGTH_SHORT).show();

				break;
			case 2103:// 云端保存失败

				closeProgressDialog();
				measResult.isUpload = 0;
				mgr.insertHealthRecord(measResult);
				Toast.makeText(getContext(), "云端保存不成功,测量数据已暂时保存在本地!", Toast.LENGTH_SHORT).show();
				break;
			case 2120:// 登录状态失效
				closeProgressDialog();
				measResult.isUpload = 0;
				mgr.insertHealthRecord(measResult);
				Toast.makeText(getContext(), "用户登录状态失效,测量数据已保存在本地,重启应用后会上传数据！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	/**
	 * Sleeps MEASURE_LIMIT * 2 * 1000 = 20000 ms in the background, then stops the animation on
	 * the UI side if a measurement is still running.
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
			try {
				Thread.sleep(MEASURE_LIMIT * 2 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// params must hold at least one Integer, or this line throws.
			return params[0].intValue() + "";
		}

		@Override
		protected void onPostExecute(String result) {
			if (is_start)
				stopMeasureAnimation();
		}
	}

	/**
	 * Sets the page flag and the application-wide MEASURE_RUNNING flag together;
	 * releaseMeasureLock clears both.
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
	 * Switches from the prompt to the inline result panel and shows pressure as
	 * systolic/diastolic, for example "120/80".
	 */
	private void meatureData(String date, String highpress, String lowPress, String heartRate) {
		btMeasRem.setVisibility(View.GONE);
		tv_meature_result.setVisibility(View.VISIBLE);
		tv_meature_date.setText(date);
		tv_meature_blood_pressure.setText(highpress + "/" + lowPress);
		tv_heart_rate.setText(heartRate);
	}

	/**
	 * Returns defaultValue for a null view, null text or empty text; otherwise the text is parsed,
	 * and text that is not an integer makes Integer.parseInt throw NumberFormatException.
	 */
	private int getEditTextIntValue(EditText txt_Item, int defaultValue) {
		int returnValue;
		if (txt_Item != null && txt_Item.getText() != null) {
			String cc = txt_Item.getText() + "";
			if (cc.isEmpty()) {
				returnValue = defaultValue;
			} else {
				returnValue = Integer.parseInt(cc);
			}
		} else {
			returnValue = defaultValue;
		}
		return returnValue;
	}

	private void handleManuallyInput() {
		// Empty fields read as -1, so they fail the first check below.
		int tmp_sbp_value = getEditTextIntValue(et_wisdom_test_activity_four_high_pressure, -1);// 收缩压
		int tmp_dbp_value = getEditTextIntValue(et_wisdom_test_activity_four_low_pressure, -1);// 舒张压
		int tmp_pulse_value = getEditTextIntValue(et_wisdom_test_activity_four_pulse, -1);// 脉搏
		boolean isValid = true;
		if ((tmp_sbp_value < 0) || (tmp_dbp_value < 0) || (tmp_pulse_value < 0)) {
			isValid = false;
			Toast.makeText(getContext(), "请输入有效数值", Toast.LENGTH_SHORT).show();
		} else {
			// Accepted input has systolic and diastolic between 10 and 260, diastolic below
			// systolic, and a pulse between 40 and 200. The checks are independent, so one entry
			// can raise several toasts; 300/300 trips both the order check and the too-high check,
			// while 120/80 with pulse 70 passes.
			if (tmp_dbp_value >= tmp_sbp_value) {
				isValid = false;
				Toast.makeText(getContext(), "高压值应大于低压值！", Toast.LENGTH_SHORT).show();
			}
			if ((tmp_dbp_value > 260) || (tmp_sbp_value > 260)) {
				isValid = false;
				Toast.makeText(getContext(), "你输入的数值太高了！", Toast.LENGTH_SHORT).show();
			}
			if (tmp_pulse_value > 200) {
				isValid = false;
				Toast.makeText(getContext(), "你输入的数值太高了！", Toast.LENGTH_SHORT).show();
			}
			if ((tmp_pulse_value < 40) || (tmp_dbp_value < 10) || (tmp_sbp_value < 10)) {
				isValid = false;
				Toast.makeText(getContext(), "你输入的数值太低了！", Toast.LENGTH_SHORT).show();
			}
		}
		if (isValid) {
			getIComonUserBean();
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			measResult = new HealthRecord();
			IComonUserBean comonUserBean = getIComonUserBean();
			if ((comonUserBean == null) || (comonUserBean.getComonUserId() == null)) {
				Toast.makeText(getContext(), "请选择对应的用户进行测试", Toast.LENGTH_SHORT).show();
				return;
			}
			measResult.family_id = Integer.parseInt(comonUserBean.getComonUserId());
			measResult.user_name = comonUserBean.geAccountName();
			// Only elements 0 and 2 of the evaluation array are kept, as indicator and evaluation.
			int[] mEvaVal = Util.getBloodPressEvaluation(tmp_sbp_value, tmp_dbp_value);
			measResult.indicator = mEvaVal[0];
			measResult.evaluation = mEvaVal[2];
			measResult.pulse_value = tmp_pulse_value;
			measResult.sbp_value = tmp_sbp_value;
			measResult.dbp_value = tmp_dbp_value;
			// Manual records get the current time in "yyyy-MM-dd HH:mm:ss" form and measureType
			// "1".
			measResult.record_datetime = sDateFormat.format(new Date());
			measResult.measureType = 1 + "";

			// Manual entry is only displayed here; storing happens when the user presses save in
			// the popup.
			showPopData(measResult);// 显示
		}
	}

	/**
	 * Builds the upload map from the record. With a network it posts the map on a new thread and
	 * leaves local storage to MyHandler; without one it stores the record locally at once with
	 * isUpload 0.
	 */
	private void saveMeasResult(final HealthRecord measResult) {
		// The guardian number replaces the record's mobile only when the family reminder is on;
		// otherwise the mobile the record already holds is sent.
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

		// For user type 40 the login's openId and access token are added, but only when both are
		// non-empty; any exception here is printed and the save continues without them.
		if (TalmeliaApplication.userType == 40) {
			try {
				LoginUser nowUser = SharedPreferencesUtil.getLoginUser(getContext());
				if (nowUser != null) {
					String openId = nowUser.openId;
					String access_token = nowUser.access_token;
					if ((openId != null && !openId.isEmpty()) && (access_token != null && !access_token.isEmpty())) {
						healthInfo.put("access_token", access_token);
						healthInfo.put("oauth_consumer_key", "YOUR_QQ_APP_ID");
						healthInfo.put("openid", openId);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ComonLog.e(TAG, "最后要保存的测量结果是----：-- " + measResult.toString());

		if (hasNetWork) {
			showProgress(getResources().getString(R.string.saving_msg));
			new Thread() {
				public void run() {
					String saveCheckUrl = Util.getServiceUrl(getContext(), R.string.add_health_check_url2);
					// The token is appended directly to the configured service address.
					saveCheckUrl += CommonActivity.getToken();

					JSONObject resultInfo = Util.saveHealthRecord(saveCheckUrl, healthInfo);
					Message mMsg = new Message();
					ComonLog.e(TAG, "333----save  返回resultInfo: " + resultInfo);
					// errorCode 0 maps to 2102, 1 maps to 2120 and any other value maps to 2103;
					// the message goes through timer_handler, so the database write and toast run
					// on the handler's thread rather than on this worker.
					int errorCode = Util.getIntValueInJSON(resultInfo, "errorCode");
					if (errorCode == 0) {
						mMsg.what = 2102;
					} else if (errorCode == 1) {
						mMsg.what = 2120;
					} else {
						mMsg.what = 2103;
					}
					timer_handler.sendMessage(mMsg);
				}

			}.start();
		} else {
			measResult.isUpload = 0;
			mgr.insertHealthRecord(measResult);
			Toast.makeText(getContext(), "云端保存不成功，已保存在本地", Toast.LENGTH_SHORT).show();
		}
	}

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

	private void initPop(LayoutInflater lf) {
		// Inflates the popup layout once and keeps its close, save and result views for
		// showPopData and setListeners.
		popView = lf.inflate(R.layout.k_personself_data_show_pop, null);
		popClose = (TextView) popView.findViewById(R.id.btn_wisdom_test_four_activity_pop_close);
		popSave = (TextView) popView.findViewById(R.id.btn_wisdom_test_four_activity_pop_save);
		tvTime = (TextView) popView.findViewById(R.id.tv_time_pop);
		tvBlood = (TextView) popView.findViewById(R.id.tv_blood_press_activity_pop);
		tvRate = (TextView) popView.findViewById(R.id.tv_bmp_activity_pop_rate);
		tvSuggest = (TextView) popView.findViewById(R.id.k_blood_msg_req_suggest);
		comSeekBarPop = (ComonSeekBar) popView.findViewById(R.id.comon_seek_bar_pop);
	}

	private void initPopView() {
		// The window is created only if absent; it fills the parent and is focusable, so it takes
		// touches.
		if (popWindowShowResult == null)
			popWindowShowResult = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popWindowShowResult.setTouchable(true);
		popWindowShowResult.setFocusable(true);
		popWindowShowResult.setOutsideTouchable(true);
		popWindowShowResult.setAnimationStyle(R.style.k_popuStyle);

	}

	/**
	 * Fills the popup from a record and shows it below the anchor found in initViews.
	 */
	private void showPopData(HealthRecord hrbean) {

		comSeekBarPop.setPoint(hrbean.evaluation);
		tvTime.setText(hrbean.record_datetime);
		tvBlood.setText(hrbean.sbp_value + "/" + hrbean.dbp_value);
		tvRate.setText(String.valueOf(hrbean.pulse_value));

		String bloodmsgreq = "";
		/* 血压陪护建议 */
		int bttype = hrbean.indicator;

		// indicator values 0 to 5 pick one of six advice strings; any other value uses the general
		// advice string.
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

		// A popup already on screen is dismissed first, so showAsDropDown starts fresh.
		if (popWindowShowResult.isShowing()) {
			popWindowShowResult.dismiss();
		}
		popWindowShowResult.showAsDropDown(k_circle_group_iv);
		popWindowShowResult.update();
	}

	/**
	 * Reads guardianAccount from the "guardian" object of the login JSON, and returns null when
	 * there is no login data or no guardian object.
	 */
	private String getCurrentIntimateContactPhoneNumber() {
		String phoneNumber = null;
		JSONObject curJO = TalmeliaApplication.getSharedApplication().getLoginUser();
		if (curJO == null) {
		} else {
			JSONObject guardianJSONObject = Util.getJSONObjectInJSON(curJO, "guardian");
			if (guardianJSONObject != null) {
				phoneNumber = Util.getStringValueInJSON(guardianJSONObject, "guardianAccount");
			}
		}
		return phoneNumber;
	}

	@Override
	public void refreshPage(Bundle bundle) {
		super.refreshPage(bundle);

	}

	@Override
	public void doEnd(Bundle bundle) {
		// Stops a running animation and quits the BTMeasurement when the page ends; the static
		// reference itself is kept.
		if (is_start)
			stopMeasureAnimation();
		if (mBTMeasurement != null) {
			mBTMeasurement.quit();
		}

	}

	@Override
	public void doStart(Bundle bundle) {
		super.doStart(bundle);
	}

	@Override
	public String getPageName() {

		return PAGE_NAME;
	}

	/**
	 * Writes a two-line status into btMeasRem, heading over body, with the same sizes and span
	 * bounds as setGone, but leaves visibility alone.
	 */
	private void setTextData(String strOne, String strTwo) {
		int textSizeOne = TalmeliaApplication.screen_width / 16;
		int textSizeTwo = TalmeliaApplication.screen_width / 20;
		Spannable WordtoSpan = new SpannableString(strOne + "\n" + strTwo);
		WordtoSpan.setSpan(new AbsoluteSizeSpan(textSizeOne), 0, strOne.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		WordtoSpan.setSpan(new AbsoluteSizeSpan(textSizeTwo), (strOne + strTwo).length() - strTwo.length(),
				(strOne + strTwo).length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		btMeasRem.setText(WordtoSpan);
		btMeasRem.setMovementMethod(LinkMovementMethod.getInstance());
		btMeasRem.invalidate();
	}
}
