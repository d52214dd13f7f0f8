/*
 * Builds the home measuring screen: it inflates a layout, hosts one blower measure pager through a
 * MainPagerMgr, and shows the user's name, head image and a main advert. Lifecycle drives the
 * flow: onActivityCreated finds views and registers the pager, onStart keeps the screen awake, and
 * onResume rebuilds the user bean, refreshes the header, notifies the pager manager and starts an
 * advert fetch. The fetch runs on a worker thread and hands its JSON back through mHandler, which
 * updates the advert fields and loads the advert image. The static isHome flag is cleared on
 * creation and resume and set on pause or when a click leaves this screen.
 */
package frame.fragment;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.kang.hypotension.R;

import com.talmelia.TalmeliaApplication;
import com.talmelia.activity.HealthDataChartActivity;
import com.talmelia.activity.HomeFragmentActivity;
import com.talmelia.activity.UserInfoActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.bean.ComonUserBean;
import com.talmelia.bean.IComonUserBean;
import com.talmelia.share.ShareUtils;
import com.talmelia.ui.CircleView;
import com.talmelia.util.ComonLog;
import com.talmelia.util.SharedPreferencesUtil;
import com.talmelia.util.UITool;
import com.talmelia.util.Util;
import com.talmelia.widget.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import frame.fragment.mainpagers.BlowerMeasurePager;
import frame.fragment.mainpagers.IPager;
import frame.fragment.mainpagers.MainPagerMgr;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 首页面
 */

public class MeasureFragment extends Fragment implements View.OnClickListener {
	private static final boolean D = false;
	private static final String TAG = MeasureFragment.class.getSimpleName();

	private TextView tvName;
	private ImageView k_top_left_btn;// 侧滑菜单按钮
	private ImageView btnHealthData,home_guide_1;
	private ViewGroup ll_measure;
	private RoundImageView mk_iv_user_head;
	private CircleView circle;
	/**
	 * Public and static, so it is one value across all instances; false while this screen is
	 * resumed, true after onPause or a click that opens another screen.
	 */
	public static boolean  isHome;

	private PowerManager powerManager = null;
	/**
	 * Created once by lightUp; afterwards onStart only re-acquires it and onStop releases it,
	 * keeping acquire and release paired.
	 */
	private PowerManager.WakeLock mWakeLock = null;

	private boolean ifBTVoice = false;
	private boolean ifBTFamilyRemind = false;
	private String guardianAccount;
	private int userId = -1;
	private boolean isFirstLaunch = true;

	private ProgressDialog progressDlg = null;

	private View mView;
	/**
	 * Built in initResources from the service URL, the login token, the app version and the
	 * channel code; read by the worker thread in loadAdvisement.
	 */
	private String fetch_ad_url = "";
	private String main_ad_url = "http://vendor.example";
	/**
	 * Replaced by the "footerAdvertisementAddress" value whenever a fetch succeeds.
	 */
	public static String bottom_ad_url = "http://vendor.example";

	private IComonUserBean comonUserBean;
	private IComonUserBean accountDataBean;
	/**
	 * 图片异步
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();// 图片加载器
	private DisplayImageOptions options;
	MainPagerMgr pagerMgr;
	private ImageView iv_main_ad;
	private DisplayImageOptions optionsAd; // 广告显示

	private FrameLayout fl_main_ad_mask;// 广告布局

	/**
	 * Stays null until a successful advert fetch sets it, so initAdvisementImg loads nothing
	 * before then.
	 */
	private String main_ad_img;

	/**
	 * Built with the no-argument Handler constructor while the fragment is created, so
	 * handleMessage runs on that thread's Looper and can touch views the worker thread in
	 * loadAdvisement must not.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// 3012 marks a successful fetch; only then are the three advert fields overwritten.
			if (msg.what == 3012) {
				JSONObject updateInfo = (JSONObject) msg.obj;
				main_ad_url = updateInfo.optString("advertisementAddress");
				bottom_ad_url = updateInfo.optString("footerAdvertisementAddress");
				main_ad_img = updateInfo.optString("img");
			} else if (msg.what == 3013) {
			}
			// Runs for both message codes, so after a failed fetch the image from the last
			// successful one is shown again.
			initAdvisementImg();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Both option sets show a fixed drawable as placeholder and for an empty URI, and cache in
		// memory and on disc.
		mView = inflater.inflate(R.layout.k_fragment_measure_blower, null);
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_photo)
				.showStubImage(R.drawable.default_photo).cacheInMemory().cacheOnDisc().build();// 头像

		optionsAd = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.k_ads_img_main)
				.showStubImage(R.drawable.k_ads_img_main).cacheInMemory().cacheOnDisc().build();// 加载图片的时候显示默认图片
		isHome = false;
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The manager must exist before initViews, because initMeasurePager registers its pager
		// with it.
		pagerMgr = new MainPagerMgr(mView);

		initResources();
		initViews(getLayoutInflater(savedInstanceState));
		// Must follow initViews, since it calls setOnClickListener on the views that initViews
		// finds.
		setListeners();
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ll_headers) {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		} else if (id == R.id.k_top_left_btn) {
			// The cast needs the host activity to be a HomeFragmentActivity; any other host throws
			// ClassCastException here.
			AnalyticsFactory.getAnalyser().onEvent(getActivity(), KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.MenuButton));
			((HomeFragmentActivity) getActivity()).showLeft();
		} else if (id == R.id.btn_wisdom_test_four_activity_save) {
			isHome = true;
			Intent intent = new Intent(getContext(), HealthDataChartActivity.class);
			startActivity(intent);
		} else if (id == R.id.mk_iv_user_head) {
			isHome = true;
			// Logged-in users open their profile; others are sent through UITool.pageSwitch with
			// the main-page and quick-page keys.
			if (ifUserLogin()) {
				Intent intent = new Intent();
				intent.setClass(getContext(), UserInfoActivity.class);
				startActivity(intent);
			} else {
				UITool.pageSwitch(getContext(), new Intent(), UITool.PAGE_KEY.MAIN_PAGE.getKey(), UITool.PAGE_KEY.QUICK_PAGE.getKey());
			}
		} else if (id == R.id.fl_main_ad_mask) {
			isHome = true;
			showMainAdvisement();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Opens main_ad_url in whatever activity handles a VIEW intent for it.
	 */
	private void showMainAdvisement() {
		Uri uri = Uri.parse(main_ad_url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(it);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			// Returning here means the analytics event below is logged only when an activity
			// actually started.
			return;
		}
		AnalyticsFactory.getAnalyser().onEvent(getBaseContext(), KangAnalyticsEventFactory.getMainADEvent(main_ad_url));
	}

	private void showBottomAdvisement() {
		Uri uri = Uri.parse(bottom_ad_url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
		AnalyticsFactory.getAnalyser().onEvent(getBaseContext(), KangAnalyticsEventFactory.getBottomADEvent(bottom_ad_url));
	}

	/**
	 * 获取广告
	 */
	private void loadAdvisement() {
		// Runs on a new thread on each onResume; the result always goes to mHandler, success or
		// not.
		new Thread() {
			@Override
			public void run() {
				ComonLog.d("fetch_ad_url", fetch_ad_url);
				JSONObject resultInfo = Util.getAdvisement(fetch_ad_url);
				Message mMsg = new Message();
				if (Util.isSuccessful(resultInfo)) {
					mMsg.what = 3012;
					mMsg.obj = resultInfo;
				} else {
					mMsg.what = 3013;
					mMsg.obj = resultInfo;
				}
				mHandler.sendMessage(mMsg);
			}
		}.start();
	}

	/**
	 * 显示广告图片
	 */
	private void initAdvisementImg() {
		// Any exception from the image loader is printed and ignored, so a bad advert URL never
		// breaks the screen.
		try {
			String img_url = main_ad_img;
			if (img_url != null && !img_url.isEmpty())
				imageLoader.displayImage(img_url, iv_main_ad, optionsAd);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Sends an empty bundle to tell registered pagers the screen is ending; failures are
			// printed and swallowed.
			pagerMgr.sendNotifyEnd(new Bundle());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onStop() {
		if (mWakeLock != null) {
			mWakeLock.release();
		}
		super.onStop();
	}

	@Override
	public void onStart() {
		// On the first start mWakeLock is null, so lightUp creates and acquires it; on later
		// starts the existing lock is acquired again.
		if (mWakeLock != null) {
			mWakeLock.acquire();
		} else {
			lightUp();
		}
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		isHome = false;
		AnalyticsFactory.getAnalyser().onFragmentResume(TAG);
		// Refreshes accountDataBean and comonUserBean first, since the bundle below carries both
		// to the pagers.
		getUserBean();
		setHeader();
		Bundle bundle = new Bundle();
		bundle.putParcelable("account_bean", accountDataBean);
		bundle.putParcelable("family_bean", comonUserBean);
		bundle.putInt("MAIN_EVENT_KEY", 1);
		bundle.putInt("current_page", 0);
		// The same bundle, with event key 1 and page 0, goes to both sendNotifyStart and
		// sendNotify.
		pagerMgr.sendNotifyStart(bundle);
		pagerMgr.sendNotify(bundle);
		loadAdvisement();

	}

	/**
	 * Reads the stored guide state and, when it is true, stores false, so only the first call ever
	 * sees true.
	 */
	private void Guide() {
		isFirstLaunch = SharedPreferencesUtil.getGuideState(getActivity());
		if (isFirstLaunch) {
			SharedPreferencesUtil.saveGuideState(getActivity(), false);
		}
	}

	/**
	 * Fills the user beans from the "regInfo" object of the login JSON. When logged in,
	 * comonUserBean and accountDataBean end up as the same object. When logged out, comonUserBean
	 * gets id "-101", the default name, an empty head image, user type 0, and the account id from
	 * userId, which is -1 unless an earlier logged-in call set it.
	 */
	private IComonUserBean getUserBean() {
		if (ifUserLogin()) {
			JSONObject loginUser = TalmeliaApplication.getSharedApplication().getLoginUser();
			try {
				JSONObject curUser = loginUser.getJSONObject("regInfo");
				if (curUser != null) {
					accountDataBean = new ComonUserBean();
					userId = Integer.parseInt(curUser.optString("myId"));
					String nikeName = curUser.optString("real_name");

					accountDataBean.setComonUserId("" + userId);

					ComonLog.e(TAG, "headimg===" + curUser.optString("headimg"));

					// optInt returns 0 when the key is missing, so userType is never null or empty
					// and the branch depends only on whether it equals 40.
					String userType = curUser.optInt("userType") + "";
					if ((userType != null && !userType.equals("") && userType.equals("40"))
							|| TalmeliaApplication.userType == 40) {

						SharedPreferences sp = getActivity().getSharedPreferences("qquser_first", Context.MODE_PRIVATE);
						int isfirst = sp.getInt("qquser_first", -1);
						// The stored value defaults to -1 when absent; only an explicit 0 takes
						// the first-visit path that uses the third-party login profile.
						if (isfirst == 0) {
							// QQ 登陆第一次进来
							JSONObject QQUserInfo = TalmeliaApplication.getSharedApplication().getQQLoginUser();
							if (QQUserInfo != null) {
								String QQnickName = QQUserInfo.optString("nickname");

								accountDataBean.setHeadImg(QQUserInfo.optString("figureurl_qq_1"));

								// Removes any file at the cache path Util maps this URL to, when
								// one exists, before the bean is handed on.
								File cacheFile = Util.getImageCacheFile(QQUserInfo.optString("figureurl_qq_1"));
								if (cacheFile.exists())
									cacheFile.delete();

								System.out.println("figureurl_qq_1:" + QQUserInfo.optString("figureurl_qq_1"));

								if (null == QQnickName || QQnickName.length() == 0) {
									accountDataBean.setName("主人");
								} else {
									accountDataBean.setName(QQnickName);
								}

								accountDataBean.setAccountName("主人");
							} else {
								accountDataBean.setName("主人");
							}
						} else {
							// An empty real_name falls back to the default name, and the account
							// name is always the default here.
							if (null == nikeName || nikeName.length() == 0) {
								accountDataBean.setName("主人");
							} else {
								accountDataBean.setName(nikeName);
							}

							accountDataBean.setAccountName("主人");

							String headUrl = curUser.optString("headimg");
							if (headUrl != null && !headUrl.isEmpty()) {
								File cacheFile = Util.getImageCacheFile(headUrl);
								if (cacheFile.exists())
									cacheFile.delete();
								accountDataBean.setHeadImg(headUrl);
							}
						}

					} else {
						accountDataBean.setHeadImg(curUser.optString("headimg"));

						if (null == nikeName || nikeName.length() == 0) {
							accountDataBean.setName("主人");
						} else {
							accountDataBean.setName(nikeName);
						}

						// For other user types the mobile number is the account name, with the
						// default name when it is empty.
						String accountName = curUser.optString("mobile");
						if (null == accountName || accountName.length() == 0) {
							accountDataBean.setAccountName("主人");

						} else {
							accountDataBean.setAccountName(accountName);

						}
					}

					// Runs for every user type, so a logged-in bean always has the account id and
					// user type 1.
					accountDataBean.setAccountId("" + userId);
					accountDataBean.setUserType(1);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			comonUserBean = accountDataBean;
			return accountDataBean;
		} else {
			comonUserBean = new ComonUserBean();
			comonUserBean.setComonUserId("-101");
			comonUserBean.setName("主人");
			comonUserBean.setHeadImg("");
			comonUserBean.setAccountId(String.valueOf(userId));
			comonUserBean.setUserType(0);
			return comonUserBean;
		}

	}

	private void initViews(LayoutInflater inflater) {
		// 基础控件
		initMainView(mView);
		initMeasurePager(inflater);// 自动测量

	}

	private void initMainView(View mView) {

		tvName = (TextView) mView.findViewById(R.id.tv_family_name);
		k_top_left_btn = (ImageView) mView.findViewById(R.id.k_top_left_btn);
		btnHealthData = (ImageView) mView.findViewById(R.id.btn_wisdom_test_four_activity_save);
		home_guide_1=(ImageView) mView.findViewById(R.id.home_guide_1);

		ll_measure = (ViewGroup) mView.findViewById(R.id.ll_measure);
		mk_iv_user_head = (RoundImageView) mView.findViewById(R.id.mk_iv_user_head);
		iv_main_ad = (ImageView) mView.findViewById(R.id.iv_main_ad);
		fl_main_ad_mask = (FrameLayout) mView.findViewById(R.id.fl_main_ad_mask);

		// Needs tvName and mk_iv_user_head, found just above, to exist.
		setHeader();
	}

	private void setListeners() {
		k_top_left_btn.setOnClickListener(this);
		btnHealthData.setOnClickListener(this);
		mk_iv_user_head.setOnClickListener(this);
		fl_main_ad_mask.setOnClickListener(this);
	}

	/**
	 * ifBTFamilyRemind and the login state decide whether the guardian phone number is read.
	 */
	private void initResources() {
		ifBTVoice = SharedPreferencesUtil.getVoiceBroadcast(getContext());
		ifBTFamilyRemind = SharedPreferencesUtil.getFamilyRemind(getContext());
		if (ifBTFamilyRemind && ifUserLogin()) {
			// 当开关打开并且用户已经登录时，获取紧急联系人的电话号码
			guardianAccount = getCurrentIntimateContactPhoneNumber();
		}

		// With a token and version the result is the service URL, the decoded token, "&version="
		// plus the version name, then "&channel=" plus the channel code. If the "token" key is
		// missing, getString throws, so the version part is skipped too. With no login user only
		// the channel part is appended.
		fetch_ad_url = Util.getServiceUrl(getBaseContext(), R.string.fetch_main_ad_url_v2);
		JSONObject userInfo = TalmeliaApplication.getSharedApplication().getLoginUser();
		if (userInfo != null) {
			try {
				fetch_ad_url += Util.getDecodeString(userInfo.getString("token"));
				// 在这里 添加version 和 channel
				fetch_ad_url += "&version=" + ShareUtils.getAppVersionName(getActivity());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		fetch_ad_url += "&channel=" + String.valueOf(TalmeliaApplication.getSharedApplication().getChannel().code);
	}

	private void lightUp() {
		powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
		// SCREEN_BRIGHT with ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, and
		// ON_AFTER_RELEASE keeps it lit for a short while after release.
		mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, TAG);
		mWakeLock.acquire();
	}

	/**
	 * Falls back to the application context when the fragment is not attached, so the background
	 * paths can still use a context.
	 */
	private Context getContext() {
		return isAdded() ? getActivity() : TalmeliaApplication.getSharedApplication().getApplicationContext();
	}

	private Context getBaseContext() {
		return isAdded() ? getActivity().getBaseContext()
				: TalmeliaApplication.getSharedApplication().getApplicationContext();
	}

	private void closeProgressDialog() {
		if (progressDlg != null) {
			progressDlg.dismiss();
			progressDlg = null;
		}
	}

	/**
	 * 获取紧急联系人的电话号码
	 * 
	 * @return 电话号码，没有时为 null
	 */
	private String getCurrentIntimateContactPhoneNumber() {
		// Stays null when there is no login user or no "guardian" object in it.
		String phoneNumber = null;
		JSONObject curJO = TalmeliaApplication.getSharedApplication().getLoginUser();
		if (curJO != null) {
			JSONObject guardianJSONObject = Util.getJSONObjectInJSON(curJO, "guardian");
			if (guardianJSONObject != null) {
				phoneNumber = Util.getStringValueInJSON(guardianJSONObject, "guardianAccount");
			}
		}
		return phoneNumber;
	}

	private void initMeasurePager(LayoutInflater lf) {
		// The pager gets the manager and the root view; its main view is then added inside
		// ll_measure.
		IPager measurePage = new BlowerMeasurePager(this.pagerMgr, lf, mView);
		pagerMgr.registerPager(measurePage);
		ll_measure.addView(measurePage.getMainView());
	}

	/*
	 * 设置头部信息
	 */
	private void setHeader() {
		// Called from initMainView and again on every onResume, so the name and head image follow
		// the current login.
		if (!ifUserLogin()) {
			// 未登录
			tvName.setText("主人");
			mk_iv_user_head.setImageResource(R.drawable.default_photo);
		} else {
			JSONObject loginUser = TalmeliaApplication.getSharedApplication().getLoginUser();
			try {
				JSONObject curUser = loginUser.getJSONObject("regInfo");
				String imgUrl = Util.getStringValueInJSON(curUser, "headimg");
				String userName = Util.getStringValueInJSON(curUser, "real_name");

				// A missing or empty real_name shows the default name instead.
				if (userName != null && !userName.isEmpty())
					tvName.setText(userName);
				else
					tvName.setText("主人");

				ComonLog.d(TAG, "headImg=" + imgUrl);

				initUserHeadImg(imgUrl);

				ComonLog.d(TAG, "设置界面的用户信息:" + curUser.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化用户头像
	 * 
	 * @param imgUrl
	 */
	private void initUserHeadImg(final String imgUrl) {
		try {
			String headimgUrl = imgUrl;
			System.out.println("headimgUrl:" + headimgUrl);
			if (headimgUrl != null && !headimgUrl.isEmpty()) {
				if (!headimgUrl.contains("http")) {
					headimgUrl = "file://" + headimgUrl;
					System.out.println("headimgUrl:" + headimgUrl);
				}
			} else {
				// A null URI makes the loader show the showImageForEmptyUri drawable from options.
				headimgUrl = null;
			}
			imageLoader.displayImage(headimgUrl, mk_iv_user_head, options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Sets the loaded bitmap on the view again only when one was returned.
					if (loadedImage != null) {
						mk_iv_user_head.setImageBitmap(loadedImage);
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private boolean ifUserLogin() {
		return TalmeliaApplication.getSharedApplication().isLogin();
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onFragmentPause(TAG);
		// Marks the screen as no longer resumed.
		isHome=true;
	}

}
