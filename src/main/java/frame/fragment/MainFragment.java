/*
 * Shows the home screen: a horizontal gallery of people above a two-page ViewPager whose pages are
 * owned by a MainPagerMgr. The gallery holds the logged-in account, friends, a guest entry and an
 * add-friend entry. Gallery selection and page settling are packed into Bundles and sent through
 * the manager, which passes them on to the registered pagers. onActivityCreated must build the
 * manager before initViews, and onStart rebuilds the people lists, as does any broadcast with this
 * fragment's action string. The gallery's area is handed to the activity's SlidingMenu as an
 * ignored rectangle, and setMenuMode decides which side of the menu may open. A screen wake lock
 * is held from onStart to onStop.
 */
package frame.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.kang.hypotension.R;

import com.talmelia.TalmeliaApplication;
import com.talmelia.activity.FriendsActivity;
import com.talmelia.activity.HomeFragmentActivity;
import com.talmelia.activity.PedometerActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.auth.QuickLoginActivity;
import com.talmelia.bean.ComonUserBean;
import com.talmelia.bean.FriendsDataBean;
import com.talmelia.bean.IComonUserBean;
import com.talmelia.util.ComonLog;
import com.talmelia.util.DateUtils;
import com.talmelia.util.SharedPreferencesUtil;
import com.talmelia.util.Util;
import com.talmelia.widget.ComonGallery;

import frame.fragment.mainpagers.IPager;
import frame.fragment.mainpagers.MainPagerMgr;
import frame.fragment.mainpagers.MeasurePager;
import frame.fragment.mainpagers.PiePager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment implements AdapterView.OnItemSelectedListener,
		View.OnClickListener, ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {

	/**
	 * Also used as the wake lock tag and as the fragment name reported to analytics.
	 */
	private static final String TAG = MainFragment.class.getSimpleName();
	private static final boolean D = false;
	public static final int MESSAGE_STATE_CHANGE = 21;

	public static final int MESSAGE_READ = 22;
	public static final int MESSAGE_WRITE = 23;
	public static final int MESSAGE_DEVICE_NAME = 24;
	public static final int MESSAGE_TOAST = 25;
	public static final int MESSAGE_ERROR = 28;

	private View mView;
	private PowerManager powerManager = null;
	private PowerManager.WakeLock mWakeLock = null;
	/**
	 * Kept parallel to allUsersList: index i in both lists describes the same gallery entry. The
	 * adapter reads labels from this list by position, so both lists must keep the same length and
	 * order.
	 */
	private List<String> mAllUsersDisplayName = null;
	private boolean ifBTVoice = false;
	private boolean ifBTFamilyRemind = false;
	private IComonUserBean accountDataBean;
	private IComonUserBean comonUserBean;
	private String guardianAccount;
	private ImageView home_guide_1;
	/**
	 * Makes the pre-draw listener compute and register ignore_rect only once per fragment
	 * instance; onDestroy removes that rectangle from the menu again.
	 */
	boolean hasCheckGallery = false;
	Rect ignore_rect;

	/**
	 * Stays -1 when nobody is logged in or regInfo is missing, and the guest entries copy it as
	 * their account id.
	 */
	private int userId = -1;
	private TextView tvName;
	private ImageView k_top_left_btn;
	private LinearLayout k_circle_group_iv;

	private ImageView btnHealthData;

	private ImageView[] points;
	private int currentIndex;
	private InnerReceiver receiver;

	private ViewPager viewPager;

	private ComonGallery myGallery;
	SlidingMenu menu;

	int screemW = TalmeliaApplication.screen_width;
	// 开始时间
	private String startDate = null;
	private boolean isFirstLaunch = true;
	private int LogUserId = -1;

	private ProgressDialog progressDlg = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.k_main_fragment, null);

		InputMethodManager systemService = ((InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		// The receiver is registered on the activity here and unregistered in onDestroy; any
		// broadcast with this action rebuilds the gallery through refreshPage.
		receiver = new InnerReceiver();
		IntentFilter filter = new IntentFilter("frame.fragment.MainFragment");
		getActivity().registerReceiver(receiver, filter);

		return mView;
	}

	/**
	 * The isAdded check matters because the broadcast can arrive while the fragment is detached,
	 * and getGallery needs a live context to build its adapter.
	 */
	private void refreshPage() {
		if (isAdded()) {
			getGallery();
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Must come before initViews, because initViewPager registers both pages with this manager
		// and initPoint sizes the dot array from its page count.
		pagerMgr = new MainPagerMgr(mView);// 初始化PagerMgr

		menu = ((HomeFragmentActivity) getActivity()).getSlidingMenu();
		startDate = DateUtils.CurLastWeekToStrng();

		initResources();
		initViews(getLayoutInflater(savedInstanceState));
		setListeners();
		Guide();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is stored on the application so it survives the list rebuilds; onStart and
		// onResume restore the selection from it.
		TalmeliaApplication.UserPosition = position;
		myGallery.setSelection(TalmeliaApplication.UserPosition);
		try {
			tvName.setText(mAllUsersDisplayName.get(position));

		} catch (Exception e) {
			e.printStackTrace();
		}
		Bundle bundle = new Bundle();
		// Event key 1 marks a change of person, while onPageScrollStateChanged sends key 2 when a
		// swipe settles. current_page is read before the jump below, so the bundle carries the
		// page shown before any forced switch.
		bundle.putInt("MAIN_EVENT_KEY", 1);
		bundle.putInt("current_page", viewPager.getCurrentItem());
		if (allUsersList != null && allUsersList.size() > position) {
			IComonUserBean bean = allUsersList.get(position);
			// Entries with a user type above 1, such as the add-friend entry (type 3), force the
			// pager to page 1 (the pie page).
			if (bean.getUserType() > 1) {
				viewPager.setCurrentItem(1);
			}
		}
		bundle.putParcelable("family_bean",
				(IComonUserBean) myGallery.getSelectedItem());
		pagerMgr.sendNotify(bundle);

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		myGallery.setSelected(false);
		parent.setSelected(false);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Tapping the header area hides the soft keyboard. Dot views also use this listener, but
		// their ids match no branch, so tapping them does nothing.
		if (id == R.id.ll_headers) {
			InputMethodManager imm = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

		} else if (id == R.id.k_top_left_btn) {
			((HomeFragmentActivity) getActivity()).showLeft();
		} else if (id == R.id.btn_wisdom_test_four_activity_save) {
			Intent intent = new Intent(getContext(), PedometerActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onDestroy() {
		// ignore_rect is still null if the gallery was never drawn; it is handed to
		// removeIgnoredRect as it stands.
		if (menu != null) {
			menu.removeIgnoredRect(ignore_rect);
		}
		super.onDestroy();
		try {
			// Tells every pager the screen is going away, and any failure is swallowed so teardown
			// can still unregister the receiver.
			pagerMgr.sendNotifyEnd(new Bundle());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		// Clearing the field means a repeated onDestroy will not try to unregister the same
		// receiver twice.
		receiver = null;
	}

	@Override
	public void onStop() {
		// Pairs with the acquire in onStart, so the screen is only held bright while the fragment
		// is started.
		if (mWakeLock != null)
			mWakeLock.release();
		super.onStop();
	}

	@Override
	public void onStart() {
		// On the first start lightUp creates and acquires the lock; later starts reuse the same
		// lock.
		if (mWakeLock != null)
			mWakeLock.acquire();
		else
			lightUp();
		super.onStart();
		// getGallery calls getFamilies again to feed its adapter, so the list built by this call
		// is dropped. Both calls replace the same fields, though.
		getFamilies();
		getGallery();
		// Unlike onResume, there is no range check here, so this relies on the stored position
		// still fitting the freshly built list.
		myGallery.setSelection(TalmeliaApplication.UserPosition);
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsFactory.getAnalyser().onFragmentResume(TAG);
		// The list can shrink between visits, for example from several entries after login to the
		// single logged-out guest entry, so the stored position is only restored if it is still in
		// range.
		if (myGallery.getCount() > TalmeliaApplication.UserPosition) {
			myGallery.setSelection(TalmeliaApplication.UserPosition);
		}
		Bundle bundle = new Bundle();
		// accountDataBean is still null if getFamilies has never seen a logged-in user.
		bundle.putParcelable("account_bean", accountDataBean);
		pagerMgr.sendNotifyStart(bundle);
		MeasurePager.setGone();

	}

	public void getGallery() {
		// The gallery view is looked up once and cached; every later call only installs a new
		// adapter.
		if (myGallery == null) {
			myGallery = (ComonGallery) mView
					.findViewById(R.id.gallery_head_small_pic);
		}
		if (myGallery != null) {
			// The adapter is backed by a freshly built list, but getView replaces each label with
			// the entry at the same index in mAllUsersDisplayName. When logged out, for example,
			// the guest label differs from the bean's name.
			myGallery.setAdapter(new ArrayAdapter<IComonUserBean>(getContext(),
					android.R.layout.simple_gallery_item, getFamilies()) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					TextView tv = (TextView) super.getView(position, convertView, parent);
					tv.setText(mAllUsersDisplayName.get(position));
					return tv;
				}
			});
			myGallery.setOnItemSelectedListener(this);
			myGallery.setOnItemClickListener(this);
			// With fling callbacks off, onItemSelected fires only when a fling has settled, not
			// for each item passed on the way.
			myGallery.setCallbackDuringFling(false);
			ViewTreeObserver vto = myGallery.getViewTreeObserver();
			// Every getGallery call adds another listener, but hasCheckGallery lets only the first
			// run do work. Returning true lets the draw go ahead.
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

				@Override
				public boolean onPreDraw() {
					if (!hasCheckGallery) {
						int height = myGallery.getMeasuredHeight();
						int width = myGallery.getMeasuredWidth();
						ignore_rect = new Rect();
						myGallery.getHitRect(ignore_rect);
						// The rectangle is the gallery's hit rect, extended to its measured height
						// plus 48dp below its top. Example: at density 2.0 with a measured height
						// of 200px, bottom = top + 200 + 96.
						ignore_rect.bottom = ignore_rect.top + height
								+ dipToPx(48);
						menu.addIgnoredRect(ignore_rect);
						hasCheckGallery = true;
					}
					return true;
				}
			});
		}
	}

	private void Guide() {
		home_guide_1 = (ImageView) mView.findViewById(R.id.home_guide_1);
		// The saved flag is cleared right away, so the guide image fades in over two seconds only
		// on the first launch, and a tap hides it.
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

	private ArrayList<IComonUserBean> allUsersList;

	/**
	 * When logged in, the entries come in this order: the account (type 1), then each friend, then
	 * the guest (id -101, type 0), then add-friend (id -102, type 3). When logged out, only the
	 * guest entry exists, with its own label. If regInfo is missing, the account entry is skipped
	 * and the rest are still added.
	 */
	private List<IComonUserBean> getFamilies() {
		mAllUsersDisplayName = new ArrayList<String>();
		allUsersList = new ArrayList<IComonUserBean>();

		if (ifUserLogin()) {// 如果已登录
			JSONObject curJO = TalmeliaApplication.getSharedApplication()
					.getLoginUser();
			try {
				JSONObject curUser = curJO.getJSONObject("regInfo");
				if (curUser != null) {
					accountDataBean = new ComonUserBean();
					userId = Integer.parseInt(curUser.optString("myId"));
					String nikeName = curUser.optString("real_name");
					accountDataBean.setComonUserId(userId + "");
					ComonLog.e(TAG, "headimg===" + curUser.optString("headimg"));
					// A value built from optInt is never null or empty, so only the "40" match or
					// the application-wide userType of 40 chooses the QQ branch.
					String userType = curUser.optInt("userType") + "";
					if (userType != null && !userType.equals("")
							&& userType.equals("40")
							|| TalmeliaApplication.userType == 40) {
						// 用作QQ用户第一次登陆时使用
						SharedPreferences sp = getActivity()
								.getSharedPreferences("qquser_first",
										Context.MODE_PRIVATE);
						// Only a stored 0 takes the QQ-profile path; the default of -1, when the
						// key is absent, falls through to the regInfo data.
						int isfirst = sp.getInt("qquser_first", -1);
						if (isfirst == 0) {
							JSONObject QQUserInfo = TalmeliaApplication
									.getSharedApplication().getQQLoginUser();
							if (QQUserInfo != null) {
								String QQnickName = QQUserInfo
										.optString("nickname");
								accountDataBean.setHeadImg(QQUserInfo
										.optString("figureurl_qq_1"));
								// Any cached image file for the avatar URL is deleted each time
								// this runs, which is every onStart and every refresh broadcast.
								File cacheFile = Util
										.getImageCacheFile(QQUserInfo
												.optString("figureurl_qq_1"));
								if (cacheFile.exists()) {
									cacheFile.delete();
								}
								System.out.println("figureurl_qq_1:"
										+ QQUserInfo.optString("figureurl_qq_1"));
								if (QQnickName == null
										|| QQnickName.length() == 0)
									accountDataBean.setName("主人");
								else
									accountDataBean.setName(QQnickName);
								accountDataBean.setAccountName("主人");
							} else {
								accountDataBean.setName("主人");
							}
						} else {
							if (nikeName == null || nikeName.length() == 0)
								accountDataBean.setName("主人");
							else
								accountDataBean.setName(nikeName);
							accountDataBean.setAccountName("主人");
							String headUrl = curUser.optString("headimg");
							if (headUrl != null && !headUrl.isEmpty()) {
								File cacheFile = Util
										.getImageCacheFile(headUrl);
								if (cacheFile.exists()) {
									cacheFile.delete();
								}
								accountDataBean.setHeadImg(headUrl);
							}
						}
					} else {
						// For a non-QQ account the mobile number becomes the account name, with
						// the same fallback as the display name.
						accountDataBean.setHeadImg(curUser
								.optString("headimg"));
						if (nikeName == null || nikeName.length() == 0)
							accountDataBean.setName("主人");
						else
							accountDataBean.setName(nikeName);
						String accountName = curUser.optString("mobile");
						if (accountName == null || accountName.length() == 0)
							accountDataBean.setAccountName("主人");
						else
							accountDataBean.setAccountName(accountName);
					}

					accountDataBean.setAccountId(userId + "");
					// The account entry is always given user type 1, whatever userType regInfo
					// holds, so onItemSelected never forces a page switch for it.
					accountDataBean.setUserType(1);
					allUsersList.add(accountDataBean);
					mAllUsersDisplayName.add(accountDataBean.getName());

					LogUserId = userId;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			List<FriendsDataBean> friends = TalmeliaApplication
					.getSharedApplication().getAllFriendsList();
			if (friends != null) {
				allUsersList.addAll(friends);
				// Friend labels fall back from nickname to name, then to a fixed label, so each
				// friend adds exactly one label and the lists stay parallel.
				for (FriendsDataBean friend : friends) {
					if (friend.getNickname() == null
							|| friend.getNickname().length() == 0) {
						if (friend.getName() == null
								|| friend.getName().length() == 0) {
							mAllUsersDisplayName.add("亲友");
						} else {
							mAllUsersDisplayName.add(friend.getName());
						}
					} else {
						mAllUsersDisplayName.add(friend.getNickname());
					}
				}
			}

			// The guest and add-friend entries use negative sentinel ids and carry the logged-in
			// user's id as their account id.
			IComonUserBean guestDataBean = new ComonUserBean();
			guestDataBean.setComonUserId("-101");
			guestDataBean.setName("访客");
			guestDataBean.setAccountId(String.valueOf(userId));
			guestDataBean.setHeadImg("");
			guestDataBean.setUserType(0);

			mAllUsersDisplayName.add("访客");
			allUsersList.add(guestDataBean);

			IComonUserBean guestDataBeanAdd = new ComonUserBean();
			guestDataBeanAdd.setComonUserId("-102");
			guestDataBeanAdd.setName("添加好友");
			guestDataBeanAdd.setAccountId(String.valueOf(userId));
			guestDataBeanAdd.setHeadImg("");
			guestDataBeanAdd.setUserType(3);
			mAllUsersDisplayName.add("添加好友");
			allUsersList.add(guestDataBeanAdd);

		} else {// 如果未登录
			IComonUserBean guestDataBean = new ComonUserBean();
			guestDataBean.setComonUserId("-101");
			guestDataBean.setName("访客");
			guestDataBean.setHeadImg("");
			guestDataBean.setAccountId(String.valueOf(userId));
			guestDataBean.setUserType(0);
			mAllUsersDisplayName.add("请登录");
			allUsersList.add(guestDataBean);
		}

		return allUsersList;
	}

	// View初始化
	private void initViews(LayoutInflater lf) {
		initViewPager(lf);
		initMainView(mView);

	}

	// 主页部分
	private void initMainView(View v) {

		// 当前好友名称显示
		tvName = (TextView) v.findViewById(R.id.tv_family_name); // 昵称
		k_top_left_btn = (ImageView) v.findViewById(R.id.k_top_left_btn);
		btnHealthData = (ImageView) v
				.findViewById(R.id.btn_wisdom_test_four_activity_save);

		k_circle_group_iv = (LinearLayout) v.findViewById(R.id.k_circle_group_iv);

		home_guide_1 = (ImageView) v.findViewById(R.id.home_guide_1);

	}

	// 主页按钮监听
	private void setListeners() {
		k_top_left_btn.setOnClickListener(this);
		btnHealthData.setOnClickListener(this);

	}

	private void initResources() {
		ifBTVoice = SharedPreferencesUtil.getVoiceBroadcast(getContext());
		ifBTFamilyRemind = SharedPreferencesUtil.getFamilyRemind(getContext());
		// The guardian's phone number is only looked up when family reminders are enabled and a
		// user is logged in; otherwise guardianAccount stays null.
		if (ifBTFamilyRemind && ifUserLogin()) {
			guardianAccount = getCurrentIntimateContactPhoneNumber();
		}
	}

	private void lightUp() {
		powerManager = (PowerManager) getContext().getSystemService(
				Context.POWER_SERVICE);
		// The lock keeps the screen bright, turns it on when acquired, and with ON_AFTER_RELEASE
		// keeps it on a little longer after release.
		mWakeLock = powerManager.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.ON_AFTER_RELEASE, TAG);

		mWakeLock.acquire();
	}

	private Context getContext() {
		// When detached, this falls back to the application context, so system services and
		// resources can still be reached.
		return isAdded() ? getActivity() : TalmeliaApplication
				.getSharedApplication().getApplicationContext();
	}

	private Context getBaseContext() {
		return isAdded() ? getActivity().getBaseContext() : TalmeliaApplication
				.getSharedApplication().getApplicationContext();
	}

	private void closeProgressDialog() {

		// Dismissing and clearing the field means showProgress never leaves two dialogs stacked.
		if (progressDlg != null) {
			progressDlg.dismiss();
			progressDlg = null;
		}
	}

	private void showProgress(String msg) {
		closeProgressDialog();
		progressDlg = new ProgressDialog(getContext());

		progressDlg.setMessage(msg);
		progressDlg.setIndeterminate(true);
		progressDlg.setCancelable(false);
		progressDlg.show();
	}

	private String getCurrentIntimateContactPhoneNumber() {
		String phoneNumber = null;
		JSONObject curJO = TalmeliaApplication.getSharedApplication()
				.getLoginUser();
		if (curJO != null) {
			// Returns null when there is no login JSON, no guardian object, or no number inside
			// it.
			JSONObject tmpJO = Util.getJSONObjectInJSON(curJO, "guardian");
			if (tmpJO != null) {
				phoneNumber = Util.getStringValueInJSON(tmpJO,
						"guardianAccount");
			}
		}
		return phoneNumber;
	}

	MainPagerMgr pagerMgr;

	private void initViewPager(LayoutInflater lf) {
		viewPager = (ViewPager) mView.findViewById(R.id.viewpager);

		// Registration order fixes the page indexes: measure is 0 and pie is 1. onItemSelected and
		// setMenuMode depend on page 1.
		IPager measurePage = new MeasurePager(pagerMgr, lf);
		pagerMgr.registerPager(measurePage);

		IPager PiePage = new PiePager(pagerMgr, lf);
		pagerMgr.registerPager(PiePage);

		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so an identity check is
				// enough. The views belong to the pagers and are reused.
				return view == object;
			}

			@Override
			public int getCount() {

				return pagerMgr.getPagerCount();
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(pagerMgr.getPage(position)
						.getMainView(), 0);
				return pagerMgr.getPage(position).getMainView();
			}

			@Override
			public void destroyItem(@SuppressWarnings("deprecation") View container,
					int position, Object object) {

				((ViewPager) container).removeView(pagerMgr.getPage(position)
						.getMainView());
			}
		});
		// configure viewPager
		viewPager.setOnPageChangeListener(this);
		viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The menu mode is recomputed on every touch. Returning false leaves the event for
				// the ViewPager to handle.
				setMenuMode(viewPager.getCurrentItem());
				return false;
			}
		});
		initPoint();
	}

	private void initPoint() {
		LinearLayout linearLayout = (LinearLayout) mView
				.findViewById(R.id.ll_point);
		// ll_point needs at least as many ImageView children as there are pages; only the current
		// page's dot is enabled.
		points = new ImageView[pagerMgr.getPagerCount()];
		for (int i = 0; i < pagerMgr.getPagerCount(); i++) {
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
		// Waiting for the idle state means pagers are told to load data once per settled swipe,
		// not for each scroll frame.
		if (state == ViewPager.SCROLL_STATE_IDLE) {// 手势滑动结束之后通知去加载PAGE的数据
			Bundle bundle = new Bundle();
			bundle.putInt("MAIN_EVENT_KEY", 2);
			bundle.putInt("current_page", viewPager.getCurrentItem());
			bundle.putParcelable("family_bean",
					(IComonUserBean) myGallery.getSelectedItem());
			pagerMgr.sendNotify(bundle);
		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// 移动小圆点到当前选中的页

		setCurDot(position);

		setMenuMode(position);
	}

	private void setMenuMode(int position) {
		// With two pages the last index is 1, so page 0 opens only the left menu and page 1
		// disables both. The check below turns the left side back on for a type-above-1 person on
		// page 1.
		int lastPostion = pagerMgr.getPagerCount() - 1;
		SlidingMenu menu = ((HomeFragmentActivity) getActivity())
				.getSlidingMenu();
		if (position == 0) {
			menu.enableLeft(true);
			menu.enableRight(false);
		} else if (position == lastPostion) {
			menu.enableLeft(false);
			menu.enableRight(false);
		} else {
			menu.enableLeft(false);
			menu.enableRight(false);
		}

		IComonUserBean selectedUser = (IComonUserBean) myGallery
				.getSelectedItem();
		if (selectedUser.getUserType() > 1
				&& viewPager.getCurrentItem() == 1) {
			menu.enableLeft(true);
			menu.enableRight(false);
		}
	}

	// 当滚动到第几页时，及设置当前页
	private void setCurView(int position) {
		if (position < 0 || position >= pagerMgr.getPagerCount()) {
			return;
		}
		viewPager.setCurrentItem(position);
	}

	// 界面滚动时，设置小圆点该哪个亮
	private void setCurDot(int positon) {
		// A position out of range, or equal to the current one, leaves the dots as they are.
		if (positon < 0 || positon > pagerMgr.getPagerCount() - 1
				|| currentIndex == positon) {
			return;
		}

		points[positon].setEnabled(true);
		points[currentIndex].setEnabled(false);
		currentIndex = positon;
	}

	private int dipToPx(int dip) {
		DisplayMetrics displayMetrics = getContext().getResources()
				.getDisplayMetrics();
		// Adding 0.5 before the int cast rounds to nearest: 48dp at density 1.5 gives (int)72.5 =
		// 72.
		int px = (int) (dip * displayMetrics.density + 0.5f);
		return px;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only a tap on the already-selected item acts, so the first tap on another item just
		// selects it. Logged-in taps on add-friend open FriendsActivity, and logged-out taps on
		// the guest open QuickLoginActivity.
		comonUserBean = (IComonUserBean) myGallery.getSelectedItem();
		if (ifUserLogin()
				&& comonUserBean.getUserType() == 3
				&& myGallery.getSelectedItemPosition() == position) {
			Intent intent = new Intent();

			intent.setClass(getContext(), FriendsActivity.class);
			intent.putExtra("from_page", "mainfragment"); // 来自首页mainfragment
			startActivity(intent);
		} else if (!ifUserLogin()
				&& comonUserBean.getUserType() == 0
				&& myGallery.getSelectedItemPosition() == position) {
			Intent intent = new Intent();
			intent.putExtra("from_page", "main_page");
			intent.setClass(getContext(), QuickLoginActivity.class);
			startActivity(intent);
		}

	}

	private boolean ifUserLogin() {
		return TalmeliaApplication.getSharedApplication().isLogin();
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onFragmentPause(TAG);
	}

	/**
	 * Passes every broadcast matching the action registered in onCreateView on to refreshPage.
	 */
	private class InnerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshPage();
		}
	}
}
