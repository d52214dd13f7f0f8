/*
 * Drives the blood-pressure screen. A gallery across the top lists the account holder, family
 * members, a guest entry and an add-member entry. Below it, a three-page ViewPager holds the
 * measuring page, a weekly indicator pie page and a weekly record graph and list. A reading comes
 * either from BTMeasurement, which reports back through timer_handler, or from the manual input
 * fields; both end in showPopData, whose save button calls saveMeasResult to upload the record and
 * store it in the local database. timer_handler is the shared hub: it runs the progress ticker,
 * reacts to device state, readings and errors, and finishes uploads started on a worker thread.
 * Views are found in onActivityCreated, and onStart then rebuilds the gallery from the login state
 * and reloads the graph each time the fragment becomes visible.
 */
package frame.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

import com.talmelia.TalmeliaApplication;
import com.talmelia.activity.FriendsActivity;
import com.talmelia.activity.HomeFragmentActivity;
import com.talmelia.adapter.HeathDataAdapter;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.bean.BigCircle;
import com.talmelia.bean.FamilyDataBean;
import com.talmelia.bean.IComonUserBean;
import com.talmelia.measure.BTMeasurement;
import com.talmelia.measure.HealthRecord;
import com.talmelia.measure.HeartDataResult;
import com.talmelia.measure.SpeechPlayer;
import com.talmelia.util.ComonLog;
import com.talmelia.util.DBManager;
import com.talmelia.util.DateUtils;
import com.talmelia.util.HealthDataUtil;
import com.talmelia.util.SharedPreferencesUtil;
import com.talmelia.util.Util;
import com.talmelia.widget.ComonGallery;
import com.talmelia.widget.ComonListView;
import com.talmelia.widget.ComonPieBigCircle;
import com.talmelia.widget.ComonSeekBar;
import com.talmelia.widget.Line;
import com.talmelia.widget.LineGraph;
import com.talmelia.widget.LinePoint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 测量血压的fragment,该fragment还用来显示家庭成员的血压信息
 */
public class OldMainFragment extends Fragment implements AdapterView.OnItemSelectedListener,
		View.OnClickListener, ViewPager.OnPageChangeListener, AdapterView.OnItemLongClickListener,
		LineGraph.OnPointClickedListener {
	private static final String TAG = OldMainFragment.class.getSimpleName();
	private static final boolean D = false;
	/**
	 * Message codes for timer_handler; of these, its switch acts only on MESSAGE_STATE_CHANGE,
	 * MESSAGE_READ and MESSAGE_ERROR.
	 */
	public static final int MESSAGE_DEVICE_NAME = 24;
	public static final int MESSAGE_ERROR = 28;
	public static final int MESSAGE_READ = 22;
	public static final int MESSAGE_STATE_CHANGE = 21;
	public static final int MESSAGE_TOAST = 25;
	public static final int MESSAGE_WRITE = 23;
	/**
	 * Weekly records last loaded by freshL; each callback replaces the list, and an empty or null
	 * result becomes an empty list, so it is not left null after a load.
	 */
	private List<HealthRecord> recordList;
	/**
	 * Scratch state for building the graph in freshL; freshL resets it to null before each reload.
	 */
	private HealthRecord healthRecord= null;
	private Line currentLine=null;
	private LinePoint currentPoint;


	private View mView;
	private ComonPieBigCircle comonPieBigCircle;
	private FamilyDataBean familyDataBean;
	private FamilyDataBean accountDataBean;
	private ImageView home_guide_1;//初次开始引导图片

	private ComonSeekBar comSeekBarPop;// 显示人体监测状态

	private TextView tvName;// 名字
	private TextView tvTime;// pop里的时间
	private TextView tvBlood;// pop里的血压
	private TextView tvRate;// pop里的心率
	private TextView tvSuggest;// 建议
	private TextView tv_meature_date; // 监测日期
	private TextView tv_meature_blood_pressure; // 血压
	private TextView tv_heart_rate; // 心率
	private TextView btMeasRem; // 测量提醒

	private RadioButton radioButtonOne;
	private RadioButton radioButtonTwo;
	private LinearLayout ll_wisdom_test_activity_four_three;// 手动输入layout
	FrameLayout ll_wisdom_test_activity_four_four;//测量中等待layout
	private EditText et_wisdom_test_activity_four_high_pressure;
	private EditText et_wisdom_test_activity_four_low_pressure;
	private EditText et_wisdom_test_activity_four_pulse;

	private LineGraph lineGraph;

	private ProgressBar progressBar;
	SlidingMenu menu;// 菜单
	private ImageView k_top_left_btn; // 左上角菜单按钮
	private ImageView popClose;// pop关闭按钮
	private ImageView popSave; // 保存数据
	private ImageView btn_measure;// 点击测量按钮===
	private LinearLayout k_circle_group_iv;
	private TextView k_confirm_data; // 输入血压按钮

	private TextView tv_suggest_view_pager; // 周测量建议
	private ComonGallery myGallery;//头像列表
	private BigCircle bigCircle = null;// 饼图数据
	private int[] arrayBigGroup=null;
	private ViewPager viewPager;// 切换测量,健康数据,总共三个view
	private DBManager mgr;
	private ComonListView gListView;//每周健康信息数据列表

	private int currentIndex;
	Rect ignore_rect;

	private PopupWindow popWindowShowResult;

	private ImageView[] points;
	private View popView, cView, dView,dgView;
	/**
	 * The record shown in the result pop-up, set either by a device reading or by a manual entry;
	 * the save button and the upload result cases in timer_handler read this field when they run.
	 */
	private HealthRecord measResult;
	/**
	 * True while a device measurement runs; the measure button toggles it, and each path that
	 * stops the animation clears it.
	 */
	private boolean is_start = false;
	private boolean is_manual = false;

	/**
	 * TIMER_PUBLISH is the tick delay in milliseconds and TIMER_MESSAGE the what-code of a tick;
	 * CURRENT_PROGRESS counts ticks and is advanced by startMeasureAnimation and by each tick.
	 */
	private int TIMER_PUBLISH = 10;
	private int TIMER_MESSAGE = 1;
	private int CURRENT_PROGRESS = 0;

	private int MEASURE_LIMIT = 10;
	/**
	 * 10 * 1000 / 10 = 1000 ticks; at one tick per 10 ms the bar fills in about MEASURE_LIMIT
	 * seconds.
	 */
	private int PROGRESS_LIMIT = MEASURE_LIMIT * 1000 / TIMER_PUBLISH;

	private BTMeasurement mBTMeasurement = null;
	private PowerManager powerManager = null;
	private PowerManager.WakeLock mWakeLock = null;
	/**
	 * Upload endpoint with the login token appended, built once in initResources.
	 */
	private String saveCheckUrl = null;

	private ArrayList<View> vp_views;
	/**
	 * Layouts of the three pager pages in order; its length also sizes the dot indicators and
	 * bounds setCurView and setCurDot.
	 */
	private static final int[] vp_contents = new int[] {
			R.layout.k_main_view_measure, R.layout.k_main_view_healthdata,R.layout.k_main_view_healthdata_graph};
	private ArrayList<IComonUserBean> allUsersList;
	/**
	 * Names parallel to allUsersList, index for index. The gallery adapter and onItemSelected look
	 * names up by gallery position, so getFamilies rebuilds both lists together.
	 */
	private List<String> mAllUsersDisplayName = null;

	/**
	 * Both flags are read once in initResources: voice enables spoken readings, family remind
	 * enables looking up the guardian contact.
	 */
	private boolean ifBTVoice = false;
	private boolean ifBTFamilyRemind = false;

	private boolean ifUserLogin = false;
	private String guardianAccount;
	/**
	 * Set once the gallery's rectangle has been handed to the menu, so later pre-draw passes skip
	 * that work.
	 */
	boolean hasCheckGallery = false;
	private HealthDataUtil dataUtil = null;
	/**
	 * Family id whose weekly pie data() last requested; -1 until getFamilies or data() sets it,
	 * and a repeat selection of the same id skips the request.
	 */
	private int userId = -1;
	int screemW = TalmeliaApplication.screen_width;
	/**
	 * Start of the last-week range, computed once in onActivityCreated and used by data().
	 */
	private String startDate = null;
	private boolean isFirstLaunch = true;
	ProgressBarAsyncTask task;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the fragment's later view lookups go through mView, so this
		// must run before onActivityCreated.
		mView = inflater.inflate(R.layout.k_main_fragment, null);
		return mView;
	}



	/**
	 * Shows the first-launch guide image once: the stored flag is cleared right away, so the image
	 * appears only on this launch, fading in over 2000 ms until tapped away.
	 */
	private void Guide() {
		home_guide_1 = (ImageView) mView.findViewById(R.id.home_guide_1);
		isFirstLaunch = SharedPreferencesUtil.getGuideState(getActivity());
		if (isFirstLaunch) {
			home_guide_1.setVisibility(View.VISIBLE);
			SharedPreferencesUtil.saveGuideState(getActivity(), false);
			AlphaAnimation aa = new AlphaAnimation(0, 1);
			aa.setDuration(2000);
			home_guide_1.startAnimation(aa);
			home_guide_1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					home_guide_1.setVisibility(View.INVISIBLE);
				}
			});
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// The host must be HomeFragmentActivity; its sliding menu is later given the gallery's
		// area and toggled by page changes.
		menu = ((HomeFragmentActivity) getActivity()).getSlidingMenu();
		dataUtil = new HealthDataUtil(getContext());
		recordList = new ArrayList<HealthRecord>();
		startDate = DateUtils.CurLastWeekToStrng();
		
		// initResources must come first: it creates mBTMeasurement bound to timer_handler and
		// reads the login flag that getFamilies and data() consult.
		initResources();
		// initViews must precede setListeners, whose target views it finds.
		initViews(getLayoutInflater(savedInstanceState));
		 //初始化控件,例如gallery,pop,三个viewpager
		setListeners();
		Guide();
	}

	/**
	 * gallery item选择切换,会触发
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Clears the cached pie data and stores the position in the application object, so onStart
		// can restore the same selection. The pie reloads here only while page 1 is showing;
		// otherwise onPageSelected loads it when that page is reached.
		bigCircle=null;
		arrayBigGroup=null;
		TalmeliaApplication.UserPosition = position;

		tvName.setText(mAllUsersDisplayName.get(position));

		if (viewPager.getCurrentItem() == 1) {
			data();
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		myGallery.setSelected(false);
	}

	@Override
	public void onClick(View v) {
		// One handler for the views registered in setListeners and initPoint, dispatched on view
		// id.
		switch (v.getId()) {
		case R.id.ll_headers:
			InputMethodManager imm = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.k_top_left_btn:
			((HomeFragmentActivity) getActivity()).showLeft();
			break;
		case R.id.k_confirm_data:
			handleManuallyInput();
			break;

		case R.id.k_btn_measure:
			// fid "11111" is the add-member entry from getFamilies rather than a person, so
			// measuring is refused for it; the guest entry "00000" may still measure.
			familyDataBean = (FamilyDataBean) myGallery.getSelectedItem();
			if (familyDataBean.getFid() == null || familyDataBean.getFid().equals("11111")) {
				Toast.makeText(getContext(), "请选择对应的用户进行测试", Toast.LENGTH_SHORT).show();
				return;
			}
			
			btMeasRem.setVisibility(View.VISIBLE);
			tv_meature_result.setVisibility(View.GONE);
			btMeasRem.setText("欢迎使用健安血压仪");

			// is_start flips after the branch, so the same button both starts and stops; the
			// device is started or stopped together with the progress animation.
			if (is_start) {
				stopMeasureAnimation();
				mBTMeasurement.stopBPMeasurement();
			} else {
				startMeasureAnimation();
				mBTMeasurement.startBPMeasurement();
			}

			is_start = !is_start;
			break;
		// Device mode: the waiting area and reminder text return and the manual form is hidden;
		// the second radio button does the reverse and also hides the last result panel.
		case R.id.radiobutton_switch_one:
			radioButtonOne.setChecked(true);
			radioButtonTwo.setChecked(false);
			ComonLog.e(TAG, "radioButtonOne");
			ComonLog.e(TAG, "onCheckedChanged radioButtonOne.isPressed==="
					+ radioButtonOne.isPressed());
			ComonLog.e(TAG, "onCheckedChanged radioButtonTwo.isPressed==="
					+ radioButtonTwo.isPressed());

			btMeasRem.setVisibility(View.VISIBLE);
			ll_wisdom_test_activity_four_four.setVisibility(View.VISIBLE);
			ll_wisdom_test_activity_four_three.setVisibility(View.GONE);

			break;
		case R.id.radiobutton_switch_two:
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
		case R.id.btn_wisdom_test_four_activity_pop_save:
			// Only a logged-in user's non-guest entry is saved; the record takes the family id and
			// name of the entry selected at save time.
			popWindowShowResult.dismiss();
			if (ifUserLogin) {
				familyDataBean = (FamilyDataBean) myGallery.getSelectedItem();
				if (familyDataBean.getFid() == null || familyDataBean.getFid().equals("00000")) {
					Toast.makeText(this.getContext(), "访客数据不保存", Toast.LENGTH_SHORT).show();
					return;
				}

				measResult.family_id = Integer.parseInt(familyDataBean.getFid());
				measResult.user_name = familyDataBean.getFamilyName();
				saveMeasResult(measResult);
			} else {
				Toast.makeText(this.getContext(), "请登录或者注册用户，在健安云端保存健康数据", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Removing pending TIMER_MESSAGE ticks ends the self-rescheduling progress loop, and the
		// same ignore_rect added in getGallery is withdrawn from the menu.
		try {
			if (mBTMeasurement != null) {
				mBTMeasurement.quit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		timer_handler.removeMessages(TIMER_MESSAGE);
		menu.removeIgnoredRect(ignore_rect);
		super.onDestroy();
	}

	@Override
	public void onStop() {
		// Pairs with onStart: the lock is acquired on each start and released on each stop, so the
		// screen is kept bright only while the fragment is visible.
		if (mWakeLock != null) {
			mWakeLock.release();
		}
		super.onStop();
	}

	@Override
	public void onStart() {
		// The first start has no lock yet, so lightUp creates and acquires it.
		if (mWakeLock != null) {
			mWakeLock.acquire();
		} else {
			lightUp();
		}

		super.onStart();
		// getGallery must run before freshL: rebuilding the gallery calls getFamilies, which sets
		// LogUserId to the account's id for freshL to load.
		getGallery();
		myGallery.setSelection(TalmeliaApplication.UserPosition);
		freshL();
	}

	/**
	 * 保存测量结果
	 * 
	 * @param measResult
	 */
	private void saveMeasResult(HealthRecord measResult) {
		// mobile carries the guardian contact read in initResources, which stays null unless both
		// family reminders and login are on.
		measResult.mobile = guardianAccount;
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

		// The online path uploads first and stores locally afterwards; the offline path stores
		// right away with isUpload 0.
		if (hasNetWork) {
			OldMainFragment.this
					.showProgress(getResources().getString(R.string.saving_msg));

			// The upload runs off the main thread; its outcome reaches timer_handler as what 2102
			// or 2103, and those cases close the dialog and store measResult locally with isUpload
			// 1 or 0.
			new Thread() {
				@Override
				public void run() {
					JSONObject resultInfo = Util.saveHealthRecord(saveCheckUrl,
							healthInfo);
					Message mMsg = new Message();
					if (Util.isSuccessful(resultInfo)) {
						mMsg.what = 2102;// 云端保存成功
					} else {
						mMsg.what = 2103;// 云端保存失败
					}
					timer_handler.sendMessage(mMsg);
				}
			}.start();
		} else {
			measResult.isUpload = 0;
			mgr.insertHealthRecord(measResult);
			Toast.makeText(this.getContext(), "云端保存不成功，已保存在本地", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Rebuilds the gallery entries and their names in the same order. Logged in: the account
	 * holder from regInfo, then the cached family list, then the guest entry "00000" and the
	 * add-member entry "11111". Logged out: the guest alone. An account with two family members
	 * yields five entries.
	 */
	private List<IComonUserBean> getFamilies() {
		mAllUsersDisplayName = new ArrayList<String>();
		allUsersList = new ArrayList<IComonUserBean>();

		if (ifUserLogin) {
			JSONObject loginUser = TalmeliaApplication.getSharedApplication()
					.getLoginUser();
			try {
				// getJSONObject throws when regInfo is absent, so that case skips the account
				// holder and carries on with the family list; the account id becomes both userId
				// and LogUserId.
				JSONObject curUser = loginUser.getJSONObject("regInfo");
				if (curUser != null) {
					accountDataBean = new FamilyDataBean();
					accountDataBean.setFid(curUser.getString("myId"));
					accountDataBean.setFamilyName(curUser
							.getString("real_name"));
					userId = Integer.parseInt(curUser.getString("myId"));
					allUsersList.add(accountDataBean);
					mAllUsersDisplayName.add(accountDataBean.getFamilyName());
					LogUserId = userId;
					ComonLog.e(TAG, "==getFamilies==LogUserId=" + LogUserId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			List<FamilyDataBean> lists = TalmeliaApplication
					.getSharedApplication().getAllFamilyUserList();

			if (lists != null) {
				allUsersList.addAll(lists);
				for (int i = 0; i < lists.size(); i++) {
					mAllUsersDisplayName.add(lists.get(i).getFamilyName());
				}
			}
			
			// 访客
			FamilyDataBean guestDataBean = new FamilyDataBean();
			guestDataBean.setFid("00000");
			guestDataBean.setFamilyName("访客");
			guestDataBean.setHeadImg("");
			guestDataBean.setUserType(0);// 0是访客类型,用于测量
			mAllUsersDisplayName.add("访客");
			allUsersList.add(guestDataBean);
			
			// 添加家庭成员
			FamilyDataBean guestDataBeanAdd = new FamilyDataBean();
			guestDataBeanAdd.setFid("11111");
			guestDataBeanAdd.setFamilyName("添加家庭成员");
			guestDataBeanAdd.setHeadImg("");
			guestDataBeanAdd.setUserType(3);//3是添加家庭成员类型,用于添加家庭成员
			mAllUsersDisplayName.add("添加家庭成员");
			allUsersList.add(guestDataBeanAdd);
		} else {
			// 访客
			FamilyDataBean guestDataBean = new FamilyDataBean();
			guestDataBean.setFid("00000");
			guestDataBean.setFamilyName("访客");
			guestDataBean.setHeadImg("");
			guestDataBean.setUserType(0);// 0是访客类型,用于测量
			mAllUsersDisplayName.add("访客");
			allUsersList.add(guestDataBean);
		}

		return allUsersList;
	}

	/**
	 * Sets a new adapter on every call, so each onStart shows the current login and family list.
	 */
	public void getGallery() {

		myGallery = (ComonGallery) mView.findViewById(R.id.gallery_head_small_pic);

		if (myGallery != null) {

			myGallery.setAdapter(new ArrayAdapter<IComonUserBean>(getContext(),
					android.R.layout.simple_gallery_item, getFamilies()) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// The default item view would show the bean's toString; the text is replaced
					// with the display name at the same position.
					TextView tv = (TextView) super.getView(position, convertView, parent);
					tv.setText(mAllUsersDisplayName.get(position));
					return tv;
				}
			});
			myGallery.setOnItemSelectedListener(this);
			myGallery.setOnItemLongClickListener(this);
			// Selection callbacks wait until a fling settles, so data() is not triggered for every
			// item passed over.
			myGallery.setCallbackDuringFling(false);

			ViewTreeObserver vto = myGallery.getViewTreeObserver();
			// Runs once the gallery has been measured. The hit rectangle is stretched to the
			// gallery's height plus 48 dp, 96 px at density 2.0, and given to the sliding menu as
			// an ignored area; returning true lets drawing proceed.
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				public boolean onPreDraw() {
					if (!hasCheckGallery) {
						int height = myGallery.getMeasuredHeight();
						myGallery.getMeasuredWidth();

						ignore_rect = new Rect();
						myGallery.getHitRect(ignore_rect);
						ignore_rect.bottom = ignore_rect.top + height + dipToPx(48);
						menu.addIgnoredRect(ignore_rect);
						hasCheckGallery = true;
					}
					return true;
				}
			});
		}
	}

	/**
	 * Order matters: initViewPager inflates cView, dView and dgView, and initPop inflates popView,
	 * before the methods that search them run.
	 */
	private void initViews(LayoutInflater inflater) {
		initViewPager(inflater);// 初始化viewpager
		initPop(inflater);// 初始化popview
		initPopView();
		initMainView(mView);// 下面代码是寻找控件
		initCheckView(cView);
		initDataView(dView);
		initDataGView(dgView);
	}

	private void initMainView(View mView) {
		tvName = (TextView) mView.findViewById(R.id.tv_family_name);
		k_top_left_btn = (ImageView) mView.findViewById(R.id.k_top_left_btn);
		k_circle_group_iv = (LinearLayout) mView
				.findViewById(R.id.k_circle_group_iv);
		 home_guide_1 = (ImageView) mView.findViewById(R.id.home_guide_1);
	}

	/**
	 * Sizes are fractions of the stored screen height: at 1920 px the waiting area is at least 384
	 * px tall and the measure button is held at 128 px square.
	 */
	private void initCheckView(View mView) {
		k_confirm_data = (TextView) mView.findViewById(R.id.k_confirm_data);
		btMeasRem = (TextView) mView.findViewById(R.id.iv_reminder);
		ll_wisdom_test_activity_four_three = (LinearLayout) mView
				.findViewById(R.id.ll_wisdom_test_activity_four_three);
		ll_wisdom_test_activity_four_four = (FrameLayout) mView
				.findViewById(R.id.ll_wisdom_test_activity_four_four);
		et_wisdom_test_activity_four_high_pressure = (EditText) mView
				.findViewById(R.id.et_wisdom_test_activity_four_high_pressure);
		et_wisdom_test_activity_four_low_pressure = (EditText) mView
				.findViewById(R.id.et_wisdom_test_activity_four_low_pressure);
		et_wisdom_test_activity_four_pulse = (EditText) mView
				.findViewById(R.id.et_wisdom_test_activity_four_pulse);
		btn_measure = (ImageView) mView.findViewById(R.id.k_btn_measure);

		tv_meature_result =  (RelativeLayout) mView.findViewById(R.id.tv_meature_result);
		tv_meature_date = (TextView) mView.findViewById(R.id.tv_meature_date_wisdom_four);
		tv_meature_blood_pressure = (TextView) mView.findViewById(R.id.tv_meature_blood_pressure_wisdom_four);
		tv_heart_rate = (TextView) mView.findViewById(R.id.tv_heart_rate__wisdom_four);

		progressBar = (ProgressBar) mView.findViewById(R.id.TimerProgress);

		// Hidden until startMeasureAnimation shows it.
		progressBar.setVisibility(View.INVISIBLE);

		ll_wisdom_test_activity_four_four.setMinimumHeight(TalmeliaApplication.screen_height / 5);
		btn_measure.setMaxHeight(TalmeliaApplication.screen_height / 15);
		btn_measure.setMinimumHeight(TalmeliaApplication.screen_height / 15);
		btn_measure.setMaxWidth(TalmeliaApplication.screen_height / 15);
		btn_measure.setMinimumWidth(TalmeliaApplication.screen_height / 15);

		radioButtonOne = (RadioButton) mView.findViewById(R.id.radiobutton_switch_one);
		radioButtonTwo = (RadioButton) mView.findViewById(R.id.radiobutton_switch_two);

	}

	private void initDataView(View mView) {
		tv_suggest_view_pager = (TextView) mView.findViewById(R.id.tv_suggest_view_pager);
	}

	/**
	 * Every listener is this fragment; the views come from initViews and initPop, which must
	 * already have run.
	 */
	private void setListeners() {
		btn_measure.setOnClickListener(this);
		k_top_left_btn.setOnClickListener(this);
		radioButtonOne.setOnClickListener(this);
		radioButtonTwo.setOnClickListener(this);
		popClose.setOnClickListener(this);
		popSave.setOnClickListener(this);
		k_confirm_data.setOnClickListener(this);
	}

	/**
	 * Settings and login state are read only here, so changes to them are picked up when
	 * onActivityCreated runs again.
	 */
	private void initResources() {
		// The measurement object reports connection state, readings and errors through
		// timer_handler.
		mBTMeasurement = new BTMeasurement(getBaseContext(), timer_handler);
		mgr = new DBManager(getContext());
		saveCheckUrl = Util.getServiceUrl(getContext(),R.string.add_health_check_url2);
		saveCheckUrl = saveCheckUrl + getToken();
		ifBTVoice = SharedPreferencesUtil.getVoiceBroadcast(getContext());
		ifBTFamilyRemind = SharedPreferencesUtil.getFamilyRemind(getContext());
		ifUserLogin = TalmeliaApplication.getSharedApplication().isLogin();
		if (ifBTFamilyRemind && ifUserLogin) {
			guardianAccount = getCurrentIntimateContactPhoneNumber();
		}
	}

	/**
	 * Starts the tick loop: the first TIMER_MESSAGE fires after TIMER_PUBLISH ms, and each tick
	 * schedules the next.
	 */
	private void startMeasureAnimation() {
		btn_measure.setImageDrawable(getResources().getDrawable(
				R.drawable.btn_meature_anim));

		Message message = timer_handler.obtainMessage(TIMER_MESSAGE);
		timer_handler.sendMessageDelayed(message, TIMER_PUBLISH);
		progressBar.setMax(PROGRESS_LIMIT);
		// The post-increment shows the current count, then advances it.
		progressBar.setProgress(CURRENT_PROGRESS++);

		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Undoes startMeasureAnimation: hides and zeroes the bar and removes pending ticks, which is
	 * what ends the loop.
	 */
	private void stopMeasureAnimation() {
		progressBar.setVisibility(View.INVISIBLE);
		btn_measure.setImageDrawable(getResources().getDrawable(
				R.drawable.btn_mearture_pressed));

		CURRENT_PROGRESS = 0;
		progressBar.setProgress(CURRENT_PROGRESS);

		if (timer_handler != null) {
			timer_handler.removeMessages(TIMER_MESSAGE);
		}

		progressBar.clearAnimation();
	}

	/**
	 * The flags keep the screen bright, turn it on when acquired and keep it on briefly after
	 * release; the lock stays in mWakeLock for onStart and onStop to reuse.
	 */
	private void lightUp() {
		powerManager = (PowerManager) getContext().getSystemService(
				Context.POWER_SERVICE);
		mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, TAG);
		mWakeLock.acquire();
	}
	private RelativeLayout tv_meature_result;
	/**
	 * Shows a device reading in the measuring page's result panel in place of the reminder text.
	 */
	private void meatureData(String date, String highpress, String lowPress,
			String heartRate) {
		btMeasRem.setVisibility(View.GONE);
		tv_meature_result.setVisibility(View.VISIBLE);
		tv_meature_date.setText(date);
		tv_meature_blood_pressure.setText(highpress+"/"+lowPress);
		tv_heart_rate.setText(heartRate);
	}

	/**
	 * 
	 * @param txt_Item
	 * @param defaultValue
	 * @return 为空返回默认值,否则返回输入值
	 */
	private int getEditTextIntValue(EditText txt_Item, int defaultValue) {
		// "120" gives 120 and an empty field gives defaultValue; handleManuallyInput passes -1, so
		// an empty field fails its negative check.
		int returnValue = defaultValue;
		if (txt_Item != null && txt_Item.getText() != null) {
			String cc = "" + txt_Item.getText();
			returnValue = cc.isEmpty() ? defaultValue : Integer.parseInt(cc);
		}
		return returnValue;
	}
	
	/**
	 * 处理手动输入的血压
	 */
	private void handleManuallyInput() {
		int tmp_sbp_value = getEditTextIntValue(et_wisdom_test_activity_four_high_pressure, -1);
		int tmp_dbp_value = getEditTextIntValue(et_wisdom_test_activity_four_low_pressure, -1);
		int tmp_pulse_value = getEditTextIntValue(et_wisdom_test_activity_four_pulse, -1);
		boolean isValid = true;
		
		// Any empty field shows one toast and skips the range checks below.
		if(tmp_sbp_value < 0 || tmp_dbp_value < 0 || tmp_pulse_value < 0){
			isValid = false;
			Toast.makeText(getContext(), "请输入有效数值", Toast.LENGTH_SHORT).show();
		}
		// 判断数据有效性
		if (isValid) {
			// Accepted: diastolic below systolic, both from 10 to 260, pulse from 40 to 200.
			// 120/80 with pulse 72 passes; 80/120 fails. Each failing check shows its own toast,
			// so several can appear at once.
			if(tmp_dbp_value >= tmp_sbp_value){
				Toast.makeText(getContext(), "高压值应大于低压值！", Toast.LENGTH_SHORT).show();
				isValid = false;
			}
			if(tmp_dbp_value > 260 || tmp_sbp_value > 260){
				isValid = false;
				Toast.makeText(getContext(), "你输入的数值太高了！",Toast.LENGTH_SHORT).show();
			}
			if(tmp_pulse_value > 200){
				isValid = false;
				Toast.makeText(getContext(), "你输入的数值太高了！",Toast.LENGTH_SHORT).show();
			}
				
			if(tmp_pulse_value < 40 || tmp_dbp_value < 10 || tmp_sbp_value < 10){
				isValid = false;
				Toast.makeText(getContext(), "你输入的数值太低了！",Toast.LENGTH_SHORT).show();
			}
		}

		if (isValid) {
			// Builds the record for the entry selected now; parseInt on its fid relies on
			// getFamilies giving every entry a numeric id.
			familyDataBean = (FamilyDataBean) myGallery.getSelectedItem();

			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			measResult = new HealthRecord();
			measResult.family_id = Integer.parseInt(familyDataBean.getFid());

			measResult.user_name = familyDataBean.getFamilyName();
			// Index 0 of the evaluation becomes indicator, which picks the suggestion text in
			// showPopData; index 2 becomes evaluation, which places the marker on the pop-up's
			// seek bar.
			int[] mEvaVal = Util.getBloodPressEvaluation(tmp_sbp_value,tmp_dbp_value);
			measResult.indicator = mEvaVal[0];
			measResult.evaluation = mEvaVal[2];
			measResult.pulse_value = tmp_pulse_value;
			measResult.sbp_value = tmp_sbp_value;
			measResult.dbp_value = tmp_dbp_value;
			measResult.record_datetime = sDateFormat.format(new Date());
			// Manual entries are tagged "1" in measureType, which saveMeasResult uploads as given.
			measResult.measureType = "1";
			showPopData(measResult);
		}
	}

	/**
	 * Falls back to the application context when the fragment is detached, so late callbacks still
	 * get a context for toasts and system services.
	 */
	private Context getContext() {
		return isAdded() ? getActivity() : TalmeliaApplication
				.getSharedApplication().getApplicationContext();
	}

	/**
	 * Same fallback as getContext; BTMeasurement and SpeechPlayer receive this context.
	 */
	private Context getBaseContext() {
		return isAdded() ? getActivity().getBaseContext() : TalmeliaApplication
				.getSharedApplication().getApplicationContext();
	}
	
	/**
	 * Nulling the field makes a second call do nothing and lets showProgress replace a dialog that
	 * is still open.
	 */
	private void closeProgressDialog(){
		if (progressDlg != null) {
			progressDlg.dismiss();
			progressDlg = null;
		}
	}

	private ProgressDialog progressDlg = null;

	/**
	 * Not cancelable, so it stays until the 2102 or 2103 case in timer_handler closes it.
	 */
	private void showProgress(String msg) {
		closeProgressDialog();
		progressDlg = new ProgressDialog(getContext());
		progressDlg.setMessage(msg);
		progressDlg.setIndeterminate(true);
		progressDlg.setCancelable(false);
		progressDlg.show();
	}

	/**
	 * @return 当前登录用户的监护人联系方式,没有则返回null
	 */
	private String getCurrentIntimateContactPhoneNumber() {
		// Returns null when there is no login user or no guardian object.
		String phoneNumber = null;
		JSONObject curJO = TalmeliaApplication.getSharedApplication()
				.getLoginUser();

		if (curJO != null) {
			JSONObject guardianJSONObject = Util.getJSONObjectInJSON(curJO,
					"guardian");
			if (guardianJSONObject != null) {
				phoneNumber = Util.getStringValueInJSON(guardianJSONObject,
						"guardianAccount");
			}
		}
		return phoneNumber;
	}

	/**
	 * 获取当前用户的唯一标示
	 * 
	 * @return
	 */
	private String getToken() {
		// Null when nobody is logged in or the login JSON has no token; getString throws in that
		// case and the exception is caught.
		String token = null;
		JSONObject curJO = TalmeliaApplication.getSharedApplication()
				.getLoginUser();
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

	// viewpager相关代码=======开始

	/**
	 * 设置viewpager及其点亮点
	 * 
	 * @param lf
	 */
	private void initViewPager(LayoutInflater lf) {

		// All three pages are inflated up front and kept in vp_views, so the adapter only adds and
		// removes the same views and their widgets keep their state while off-screen.
		vp_views = new ArrayList<View>();
		viewPager = (ViewPager) mView.findViewById(R.id.viewpager);

		cView = (View) lf.inflate(OldMainFragment.vp_contents[0], null);
		vp_views.add(cView);
		dView = (View) lf.inflate(OldMainFragment.vp_contents[1], null);
		vp_views.add(dView);
		dgView = (View) lf.inflate(OldMainFragment.vp_contents[2], null);
		vp_views.add(dgView);

		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return vp_views.size();
			}

			@Override
			public Object instantiateItem(View collection, int position) {
				((ViewPager) collection).addView(vp_views.get(position), 0);
				return vp_views.get(position);
			}

			@Override
			public void destroyItem(View collection, int position, Object view) {
				((ViewPager) collection).removeView(vp_views.get(position));
			}
		});

		viewPager.setOnPageChangeListener(this);

		initPoint();
	}

	private void initPop(LayoutInflater lf) {
		popView = lf.inflate(R.layout.k_personself_data_show_pop, null);
		popClose = (ImageView) popView.findViewById(R.id.btn_wisdom_test_four_activity_pop_close);
		popSave = (ImageView) popView.findViewById(R.id.btn_wisdom_test_four_activity_pop_save);
		tvTime = (TextView) popView.findViewById(R.id.tv_time_pop);
		tvBlood = (TextView) popView.findViewById(R.id.tv_blood_press_activity_pop);
		tvRate = (TextView) popView.findViewById(R.id.tv_bmp_activity_pop_rate);
		tvSuggest = (TextView) popView.findViewById(R.id.k_blood_msg_req_suggest);
		comSeekBarPop = (ComonSeekBar) popView.findViewById(R.id.comon_seek_bar_pop);
	}

	/**
	 * 实例化小圆点组件
	 */
	private void initPoint() {
		// Expects ll_point to have one ImageView child per page; each dot is tagged with its page
		// index, and only the current page's dot is enabled.
		LinearLayout linearLayout = (LinearLayout) mView
				.findViewById(R.id.ll_point);
		points = new ImageView[OldMainFragment.vp_contents.length];

		for (int i = 0; i < OldMainFragment.vp_contents.length; i++) {
			points[i] = (ImageView) linearLayout.getChildAt(i);
			points[i].setEnabled(false);
			points[i].setOnClickListener(this);
			points[i].setTag(i);
		}

		currentIndex = 0;
		points[currentIndex].setEnabled(true);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		ComonLog.d("======================", "PageSelected" + position);
		/** 设置底部小点选中状态 */
		setCurDot(position);
		// With three pages lastPostion is 2: page 0 enables the left menu, page 2 disables it, and
		// page 1 disables both sides.
		int lastPostion = vp_views.size() - 1;
		;
		SlidingMenu menu = ((HomeFragmentActivity) getActivity())
				.getSlidingMenu();
		if (position == 0) {
			menu.enableLeft(true);
		} else if (position == lastPostion) {
			menu.enableLeft(false);
		} else {
			menu.enableLeft(false);
			menu.enableRight(false);
		}

		// 切换到健康数据显示页面时，初始化要显示的组件
		if (position == 1) {
			// The pie page requests its data only when it is reached.
			data();
		}

	}

	/**
	 * 通过点击事件设置view
	 * 
	 * @param position
	 */
	private void setCurView(int position) {
		// Out-of-range positions are ignored rather than passed to the pager.
		if (position < 0 || position >= OldMainFragment.vp_contents.length) {
			return;
		}
		viewPager.setCurrentItem(position);
	}

	/**
	 * 设置小圆点选中相关
	 * 
	 * @param positon
	 */
	private void setCurDot(int positon) {
		// Skipping the current index keeps the dot from being enabled and then disabled in the
		// same call; otherwise the new dot is enabled and the old one disabled.
		if (positon < 0 || positon > OldMainFragment.vp_contents.length - 1
				|| currentIndex == positon) {
			return;
		}
		points[positon].setEnabled(true);
		points[currentIndex].setEnabled(false);
		currentIndex = positon;
	}

	// viewpager相关代码=======结束

	// 初始化pop窗口
	private void initPopView() {
		// Created once, sized to match parent and focusable, so it takes key input while shown;
		// later calls only reapply the settings below.
		if (popWindowShowResult == null) {
			popWindowShowResult = new PopupWindow(popView,
					LinearLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT, true);
		}
		popWindowShowResult.setBackgroundDrawable(new BitmapDrawable());
		popWindowShowResult.setTouchable(true);
		popWindowShowResult.setOutsideTouchable(false);
		popWindowShowResult.setAnimationStyle(R.style.k_popuStyle);
	}

	/**
	 * 测量数据展示pop
	 */
	private void showPopData(HealthRecord hrbean) {
		// Fills the pop-up from the record and shows it under k_circle_group_iv; dismissing first
		// lets a new result replace one still on screen.
		comSeekBarPop.setPoint(hrbean.evaluation);
		tvTime.setText(hrbean.record_datetime);
		tvBlood.setText(hrbean.sbp_value + "/" + hrbean.dbp_value);
		tvRate.setText(String.valueOf(hrbean.pulse_value));
		
		String bloodmsgreq = "";
		int bttype = hrbean.indicator;
		// Indicators 0 to 5 each select their own suggestion string; any other value falls back to
		// the generic one.
		if (bttype == 0) {
			bloodmsgreq = getResources().getString( R.string.k_self_msg_activity_text_blood_one);
		} else if (bttype == 1) {
			bloodmsgreq = getResources().getString( R.string.k_self_msg_activity_text_blood_two);
		} else if (bttype == 2) {
			bloodmsgreq = getResources().getString( R.string.k_self_msg_activity_text_blood_three);
		} else if (bttype == 3) {
			bloodmsgreq = getResources().getString( R.string.k_self_msg_activity_text_blood_four);
		} else if (bttype == 4) {
			bloodmsgreq = getResources().getString( R.string.k_self_msg_activity_text_blood_five);
		} else if (bttype == 5) {
			bloodmsgreq = getResources().getString( R.string.k_self_msg_activity_text_blood_six);
		} else {
			bloodmsgreq = getResources().getString( R.string.k_self_msg_activity_text_blood);
		}
		tvSuggest.setText(bloodmsgreq);

		if (popWindowShowResult.isShowing()) {
			popWindowShowResult.dismiss();
		}
		popWindowShowResult.showAsDropDown(k_circle_group_iv);
		popWindowShowResult.update();
	}

	/**
	 * Adds 0.5 before truncating to round: 10 dip at density 1.75 is 17.5, and 18.0 truncates to
	 * 18.
	 */
	private int dipToPx(int dip) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int px = (int) (dip * displayMetrics.density + 0.5f);
		return px;
	}

	/**
	 * 初始化饼图数据
	 */
	public void data() {
		// Loads the selected member's weekly indicator distribution for the pie page, but only
		// when the selected id differs from userId; when logged out it only shows a prompt.
		if (ifUserLogin) {
			familyDataBean = (FamilyDataBean) myGallery.getSelectedItem();
			// An entry without an fid maps to id 0.
			int temp_userId=0;
			if(familyDataBean.getFid()!=null && familyDataBean.getFid()!=""){
				temp_userId=Integer.parseInt(familyDataBean.getFid());
			}

			if( temp_userId !=userId){
				userId=temp_userId;
				dataUtil.getUserWeekHeartDataDistribution(userId,startDate, new HealthDataUtil.HeartDataCallBack() {
					
					@Override
					public void loadHeartData(HeartDataResult data) {
						// indicators holds six counts; the branches pick the suggestion for the
						// highest index with a nonzero count, so {3,1,0,0,0,0} shows pie_two and
						// all zeros show pie_zero.
						arrayBigGroup=data.indicators;
						if (arrayBigGroup[0] == 0 && arrayBigGroup[1] == 0
								&& arrayBigGroup[2] == 0 && arrayBigGroup[3] == 0
								&& arrayBigGroup[4] == 0 && arrayBigGroup[5] == 0) {
							tv_suggest_view_pager
									.setText(R.string.k_main_fragment_text_week_pie_zero);
						} else if (arrayBigGroup[5] != 0) {
							tv_suggest_view_pager
									.setText(R.string.k_main_fragment_text_week_pie_six);
						} else if (arrayBigGroup[4] != 0 && arrayBigGroup[5] == 0) {
							tv_suggest_view_pager
									.setText(R.string.k_main_fragment_text_week_pie_five);
						} else if (arrayBigGroup[3] != 0 && arrayBigGroup[4] == 0
								&& arrayBigGroup[5] == 0) {
							tv_suggest_view_pager
									.setText(R.string.k_main_fragment_text_week_pie_four);
						} else if (arrayBigGroup[2] != 0 && arrayBigGroup[3] == 0
								&& arrayBigGroup[4] == 0 && arrayBigGroup[5] == 0) {
							tv_suggest_view_pager
									.setText(R.string.k_main_fragment_text_week_pie_three);
						} else if (arrayBigGroup[1] != 0 && arrayBigGroup[2] == 0
								&& arrayBigGroup[3] == 0 && arrayBigGroup[4] == 0
								&& arrayBigGroup[5] == 0) {
							tv_suggest_view_pager
									.setText(R.string.k_main_fragment_text_week_pie_two);
						} else if (arrayBigGroup[0] != 0 && arrayBigGroup[1] == 0
								&& arrayBigGroup[2] == 0 && arrayBigGroup[3] == 0
								&& arrayBigGroup[4] == 0 && arrayBigGroup[5] == 0) {
							tv_suggest_view_pager
									.setText(R.string.k_main_fragment_text_week_pie_one);
						}
						if(familyDataBean.getFid()=="11111"){
							tv_suggest_view_pager.setText("请选择对应的用户");
						}
						// The pie widget is looked up in mView on each load and redrawn with the
						// new counts.
						bigCircle = new BigCircle();
						bigCircle.setBigProgress(arrayBigGroup);
						comonPieBigCircle = (ComonPieBigCircle) mView.findViewById(R.id.big_circle_view_pager);

						comonPieBigCircle.setBigCirle(bigCircle);
						comonPieBigCircle.invalidate();
					}
				});
			}
		} else {
			tv_suggest_view_pager.setText("请先登录");
		}
	}


	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Acts on the selected entry rather than the pressed position; only the add-member entry,
		// user type 3, opens FriendsActivity, and the event is consumed either way.
		familyDataBean = (FamilyDataBean) myGallery.getSelectedItem();
		
		if(familyDataBean.getUserType()==3){
			Intent intent = new Intent();
			intent.setClass(getContext(),FriendsActivity.class);
			intent.putExtra("mainfragment", "mainfragment");
			startActivity(intent);
		}

		return true;
	}

	/**
	 * Receives device events from BTMeasurement, upload results from saveMeasResult's thread and
	 * its own progress ticks, and updates the views from them.
	 */
	private Handler timer_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Case 1 is TIMER_MESSAGE. Each tick schedules the next before updating, so the loop
			// runs until stopMeasureAnimation removes it. Past PROGRESS_LIMIT the count wraps to
			// 0, so the bar refills about every 10 seconds while a measurement lasts.
			case 1:// 进度条定时刷新
				Message message = timer_handler.obtainMessage(TIMER_MESSAGE);
				timer_handler.sendMessageDelayed(message, TIMER_PUBLISH);

				if (CURRENT_PROGRESS > PROGRESS_LIMIT) {
					CURRENT_PROGRESS = 0;
				}

				progressBar.setProgress(CURRENT_PROGRESS++);
				break;
			case MESSAGE_STATE_CHANGE:
				// arg1 is the device connection state: 3 and 2 only change the status text, while
				// 0 also ends an active measurement.
				switch (msg.arg1) {
				case 3:
					btMeasRem.setText("已经连接健安血压仪");
					break;
				case 2:
					btMeasRem.setText("正在连接健安血压仪");
					break;
				case 0:
					btMeasRem.setText("暂没有连接健安血压仪");
					if (is_start) {
						stopMeasureAnimation();
						is_start = is_start ? false : true;
					}
					break;
				}
				break;
			case MESSAGE_READ:
				// A reading ends the measurement even when its payload is null; with voice on, the
				// values are spoken, then the pop-up and result panel show them.
				if (is_start) {
					stopMeasureAnimation();
					is_start = is_start ? false : true;
				}

				measResult = (HealthRecord) msg.obj;

				if (measResult != null) {
					if (ifBTVoice) {
						SpeechPlayer myTest = new SpeechPlayer(
								getBaseContext(), String
										.valueOf(measResult.sbp_value),
								String.valueOf(measResult.dbp_value),
								String.valueOf(measResult.pulse_value));
						myTest.start();

					}

					showPopData(measResult);

					//用于在日期内现实测量结果
					meatureData(measResult.record_datetime,
							String.valueOf(measResult.sbp_value),
							String.valueOf(measResult.dbp_value),
							String.valueOf(measResult.pulse_value));

				}

				break;
			case MESSAGE_ERROR:
				// An error ends the measurement and shows the message text carried in obj.
				if (is_start) {
					stopMeasureAnimation();
					is_start = is_start ? false : true;
				}

				String errTmp = (String) msg.obj;
				btMeasRem.setText(errTmp);
				break;
			case 2102:// 云端保存成功
				// Both upload outcomes store the record locally; isUpload records whether the
				// server accepted it.
				closeProgressDialog();
				measResult.isUpload = 1;
				mgr.insertHealthRecord(measResult);
				Toast.makeText(getContext(),
						R.string.save_record_successful_msg, Toast.LENGTH_SHORT)
						.show();
				break;
			case 2103:// 云端保存失败
				closeProgressDialog();
				measResult.isUpload = 0;
				mgr.insertHealthRecord(measResult);
				Toast.makeText(getContext(), "云端保存不成功，已保存在本地",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * A timeout: doInBackground sleeps MEASURE_LIMIT * 2 seconds, i.e. 20 s, then onPostExecute
	 * stops any measurement still marked running and returns the first parameter as text.
	 */
	public class ProgressBarAsyncTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			try {
				Thread.sleep(MEASURE_LIMIT * 2 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// params[0] must be supplied to execute; without it, this indexing fails.
			return "" + params[0].intValue();
		}

		@Override
		protected void onPostExecute(String result) {
			if (is_start) {
				stopMeasureAnimation();
				is_start = is_start ? false : true;
			}

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}
	}

	/**
	 * The list is looked up in the page passed in while the graph comes from dgView; initViews
	 * passes dgView, so both come from the graph page.
	 */
	private void initDataGView(View mView) {
		
		
		gListView = (ComonListView) mView.findViewById(R.id.listView_view_pager_heath_data);
		
		lineGraph=(LineGraph) dgView
				.findViewById(R.id.widget_comon_view_pager_line_graph);
		lineGraph.setOnPointClickedListener(this);

		setAdapter();
	}

	/**
	 * The adapter starts empty; freshL fills it through setHeathData.
	 */
	private void setAdapter() {
		healthDataAdapter = new HeathDataAdapter(getContext());
				
		gListView.setAdapter(healthDataAdapter);
	}

	private HeathDataAdapter healthDataAdapter;
	private String meatureDate;
	@Override
	public void onClick(int lineIndex, int pointIndex) {
		// Shows the clicked point's stored values in a toast; the pressures are cast to int for
		// display.
		LinePoint clickedPoint = lineGraph.getLine(lineIndex).getPoint(pointIndex);
		meatureDate = clickedPoint.getDate();
		String str = "";
		str = "测量日期："+ meatureDate+"\n"
				+ "高压:" +(int) clickedPoint.getHighPress()+" 低压:"+(int) clickedPoint.getLowPress()
				+" 心率:"+clickedPoint.getPulse_value();

		Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Id whose weekly records freshL loads; getFamilies sets it and freshL resets it to -1 after
	 * each request.
	 */
	private int LogUserId = -1;
	private void freshL() {

		// Loads the week's records for LogUserId and rebuilds both the line graph and the list on
		// the graph page; when logged out it only shows a toast.
		if(ifUserLogin){
			
		if (lineGraph != null || healthRecord != null || currentLine != null) {
			// Old lines are removed before the request, so each load adds a single line.
			lineGraph.removeAllLines();
			healthRecord = null;
			currentLine = null;
		}
		ComonLog.e(TAG, "freshL  LogUserId===" + LogUserId);
		ComonLog.e(TAG, "freshL  time===" + DateUtils.CurLastWeekToStrng());
		dataUtil.getUserWeekHealthRecords(LogUserId,DateUtils.CurLastWeekToStrng(), new HealthDataUtil.HealthDataCallBack() {
			
			@Override
			public void loadHealthData(List<HealthRecord> healthRecords) {
				if (healthRecords != null && healthRecords.size() != 0) {
					// A null or empty result becomes an empty list, so the graph gets an empty
					// line and the list is cleared.
					recordList = healthRecords;
				} else {
					recordList = null;
					recordList = new ArrayList<HealthRecord>();
				}
				healthRecord = new HealthRecord();
				currentLine = new Line();
				currentLine.setUsingDips(false);
				for (int i = 0; i < recordList.size(); i++) {
					currentPoint = new LinePoint();
					healthRecord = recordList.get(i);
					// Each record becomes one point whose height is its evaluation; date,
					// indicator, pressures and pulse are kept on the point for the click toast.
					currentPoint.setY(healthRecord.evaluation);
					currentPoint.setDate(healthRecord.date);
					currentPoint.setIndicator(healthRecord.indicator);
					currentPoint.setHighPress(healthRecord.sbp_value);
					currentPoint.setLowPress(healthRecord.dbp_value);
					currentPoint.setPulse_value(healthRecord.pulse_value);
					
					currentLine.addPoint(currentPoint);
				}

				currentLine
						.setColor( getResources().getColor(R.color.yellow_deep_circle) );
				lineGraph.setUsingDips(true);

				lineGraph.addLine(currentLine);
				// The line just added is index 0, the one filled.
				lineGraph.setLineToFill(0);
				lineGraph.requestLayout();
				lineGraph.invalidate();

				healthDataAdapter.setHeathData(recordList);
				
			}
		});
		}else{
			Toast.makeText(getContext(), "请登录", Toast.LENGTH_SHORT).show();
		}
		
		// LogUserId was already passed by value, so this reset leaves the pending request alone;
		// the next freshL needs getFamilies to set it again.
		LogUserId = -1;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports the fragment under TAG to analytics when it resumes; onPause reports it leaving.
		AnalyticsFactory.getAnalyser().onFragmentResume(TAG);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onFragmentPause(TAG);
	}
}
