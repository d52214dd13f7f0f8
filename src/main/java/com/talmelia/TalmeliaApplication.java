/*
 * Holds process-wide state: a static handle to the single Application instance, static flags and
 * screen sizes read by screens, the signed-in user's JSON data and login info, the distribution
 * channel, and cached family and friends lists. onCreate must run first, because it sets the
 * static handle, creates the lists and stores the context that the network, database and broadcast
 * calls use. The family and friends lists are filled either by setters or by the getRemote
 * methods. Those methods fall back from memory or the local database to a network request and
 * record a member count in shared preferences. ImageLoader is configured once at startup for image
 * loading elsewhere.
 */
package com.talmelia;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;

import com.talmelia.auth.LoginUser;
import com.talmelia.bean.FamilyDataBean;
import com.talmelia.bean.FriendsDataBean;
import com.talmelia.bean.MedicineInfo;
import com.talmelia.channel.Channel;
import com.talmelia.request.AllFriendsListRequest;
import com.talmelia.request.AllUserListRequest;
import com.talmelia.util.DBManager;
import com.talmelia.util.NetUtils;
import com.talmelia.util.SharedPreferencesUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * 此类是程序的application
 */
public class TalmeliaApplication extends Application {
	public static final boolean TEST_MODE = false; // 是否是测试版本
	//是否进行血压测量
	public static boolean MEASURE_RUNNING = false;
	public ArrayList<Activity> activityLists = new ArrayList<Activity>();
	//判断是否是收费版本还是免费版本
	public static boolean isPro = false;	
	/**
	 * Screen size in pixels, 0 until some code sets it; LaunchTipActivity scales its button from
	 * screen_width.
	 */
	public static int screen_height = 0 ;
	public static int screen_width = 0 ;
	public static boolean isload = false;

	private JSONObject AllFriendsInfo;	
	private LoginUser loginInfo;
	
	private Intent intent;
	private Context mContext;

	private Rect measureRect = new Rect();					//记录血压测量值所在区域
	private Rect fragmentLeftRect = new Rect();
	/**
	 * Soft references let the garbage collector drop activities under memory pressure, so callers
	 * must check each get() for null.
	 */
	private List<SoftReference<Activity>> activities = null; // 保存所有活动页面引用
	private List<Integer> readTips = null; // 保存已读TIP列表	
	private List<Integer> readQAs = null; // 保存已读QA列表	
	private List<MedicineInfo> medicineInfos = null;	//保存已经存在的药品信息
	
	public boolean showRegisterTip = false;
	private boolean isLogin = false; // 是否登录
	private Channel channel;

	private List<FamilyDataBean> allFamilyUserList = null;	
	private List<FriendsDataBean> allFriendsList = null;
	
	public List<MedicineInfo> getMedicineInfos() {
		// Created on first call, and again if setMedicineInfos stored null, so the result is never
		// null.
		if (medicineInfos == null) {
			medicineInfos = new ArrayList<MedicineInfo>();
		}
		return medicineInfos;
	}

	public void setMedicineInfos(List<MedicineInfo> medicineInfos) {
		this.medicineInfos = medicineInfos;
	}

	private static TalmeliaApplication self = null;

	// 获取application的实例
	public static TalmeliaApplication getSharedApplication() {
		// Null until onCreate runs, since self is assigned there.
		return self;
	}

	private boolean isNotifyMobileNet = true; // 记录是否需要流量提醒

	
	private JSONObject qquserInfo;
	private JSONObject userInfo;
	private JSONObject friendsInfo;

	public static int userType = 0;
	
	@Override
	/**
	 * 应用开始的时候，加载资源 
	 */
	public void onCreate() {
		super.onCreate();

		self = this;
		// These lists are created here rather than at declaration, so their getters return null if
		// called before onCreate.
		activities = new ArrayList<SoftReference<Activity>>();
		readTips = new ArrayList<Integer>();
		readQAs = new ArrayList<Integer>();
		
		allFamilyUserList = new ArrayList<FamilyDataBean>();
		allFriendsList = new ArrayList<FriendsDataBean>();

		states  = 0 ;

		// Used by the network, database and broadcast calls in the list methods, which therefore
		// require onCreate to have run.
		mContext = getApplicationContext();
		initImageLoader(getApplicationContext());
	
	}

	public void setQQLoginUser(JSONObject qquserInfo) {
		this.qquserInfo = qquserInfo;
	}

	public JSONObject getQQLoginUser() {
		return qquserInfo;
	}

	public void setLoginUser(JSONObject userInfo) {
		this.userInfo = userInfo;
	}

	public void setFriends(JSONObject friendsInfo) {
		this.friendsInfo = friendsInfo;
	}

	public JSONObject getLoginUser() {
		return userInfo;
	}

	public JSONObject getFriends() {
		return friendsInfo;
	}

	public LoginUser getLoginInfo() {
		return loginInfo;
	}

	public void setLoginInfo(LoginUser loginInfo) {
		this.loginInfo = loginInfo;
	}

	public boolean isNotifyMobileNet() {
		return isNotifyMobileNet;
	}

	public void setNotifyMobileNet(boolean b) {
		isNotifyMobileNet = b;
	}

	public List<SoftReference<Activity>> getActivities() {
		return activities;
	}

	public List<Integer> getReadTips() {
		return readTips;
	}

	public List<Integer> getReadQAs() {
		return readQAs;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public Channel getChannel() {
		return channel == null ? Channel.default_channel : channel;
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	public void setAllFamilyUserList(List<FamilyDataBean> list) {
		// A null list is ignored and the previous list kept, unlike setAllFriendsList, which
		// stores null as given.
		if (list != null) {
			allFamilyUserList = list;
		}
	}
	public void addAFamilyUser(FamilyDataBean fdb) {
		if (allFamilyUserList == null) {
			allFamilyUserList = new ArrayList<FamilyDataBean>();
		}
		if(fdb != null){
			allFamilyUserList.add(fdb);
		}
	}
	public void addFriends(List<FriendsDataBean> list) {
		if (allFriendsList == null) {
			allFriendsList = new ArrayList<FriendsDataBean>();
		}
		// Only a non-null list is appended and announced; the broadcast with action
		// "frame.fragment.MainFragment" reaches receivers registered for that action even when the
		// list is empty.
		if (list != null) {
			allFriendsList.addAll(list);
			intent = new Intent();
			intent.setAction("frame.fragment.MainFragment");
			mContext.sendBroadcast(intent);
		}
	}

	public void clearFriendsList(){
		// Clears in place, so every holder of the list returned by getAllFriendsList sees it
		// empty.
		if(allFriendsList != null && allFriendsList.size() > 0)
			allFriendsList.clear();
	}

	

	public List<FriendsDataBean> getRemoteAllFriendsUserList(String keysStr) {
		List<FriendsDataBean> flist;
		DBManager moduleDB = new DBManager(mContext);
		// A non-empty in-memory list is returned as is, so the network is queried only while the
		// cache is empty.
		if (allFriendsList != null && allFriendsList.size() > 0) {
			flist = allFriendsList;
		} else {
			if (NetUtils.isConnect(mContext)) {
				AllFriendsListRequest request = new AllFriendsListRequest(mContext);
				allFriendsList = request.getFriendsList(keysStr);
				if(allFriendsList != null && allFriendsList.size() > 0){
					// The stored count is the list size plus one; for example, 4 fetched entries
					// record 5.
					int sumCount = allFriendsList.size()+1;
					SharedPreferencesUtil.setFamilMebCount(mContext, sumCount);
				}
				flist = allFriendsList;
			} else {
				// When offline, a fresh empty list is returned and the cached field is left
				// unchanged.
				flist = new ArrayList<FriendsDataBean>();
			}
		}
		return flist ;
	}
	
	public void setMeasureRect(Rect rect){
		this.measureRect = rect;
	}
	
	public Rect getMeasureRect(){
		return this.measureRect;
	}
	
	public void setAllFriendsList(List<FriendsDataBean> list){
		allFriendsList = list;
	}
	
	
	public Rect getFragmentLeftRect() {
		return fragmentLeftRect;
	}

	public void setFragmentLeftRect(Rect fragmentLeftRect) {
		this.fragmentLeftRect = fragmentLeftRect;
	}

	public List<FriendsDataBean>  getAllFriendsList(){
		return allFriendsList ;
	}

	public void clearAllFamilyUserList(){
		if(allFamilyUserList != null && allFamilyUserList.size() > 0)
			allFamilyUserList.clear();
	}
	
	public List<FamilyDataBean> getAllFamilyUserList(){
		return allFamilyUserList ;
	}
	
	public void setAllFriends(JSONObject allFriendsInfo) {
		this.AllFriendsInfo = allFriendsInfo;
	}
	
	public JSONObject getAllFriendsInfo() {
		return AllFriendsInfo;
	}

	public void clearAllFriendsList(){
		if(allFriendsList != null && allFriendsList.size() > 0)
			allFriendsList.clear();
	}

	public List<FamilyDataBean> getRemoteAllFamilyUserList(String keysStr) {
		List<FamilyDataBean> flist;
		DBManager moduleDB = new DBManager(mContext);
		// The database result replaces the in-memory list on every call, so the local database,
		// not memory, is the first source here.
		allFamilyUserList = moduleDB.getDBUserList();
		if (allFamilyUserList != null && allFamilyUserList.size() > 0) {
			flist = allFamilyUserList;
		} else {
			if (NetUtils.isConnect(mContext)) {
				AllUserListRequest request = new AllUserListRequest(mContext);
				allFamilyUserList = request.getFamilyList(keysStr);
				if(allFamilyUserList != null && allFamilyUserList.size() > 0){
					int sumCount = allFamilyUserList.size()+1;
					SharedPreferencesUtil.setFamilMebCount(mContext, sumCount);
					// Stores the fetched list in the database so later calls are served from it
					// without the network.
					moduleDB.insertDBUserList(allFamilyUserList);
				}
				flist = allFamilyUserList;
			} else {
				flist = new ArrayList<FamilyDataBean>();
			}
		}
		return flist ;
	}
	
	/**
	 * Must run before any ImageLoader use; onCreate calls it at startup.
	 */
	public static void initImageLoader(Context context) {

		// Background image threads run at NORM_PRIORITY - 2, that is 3, below ordinary threads.
		// LIFO loads the most recently requested images first, disk cache files are named by MD5
		// hashes of the image URIs, and the weak memory cache lets cached bitmaps be reclaimed by
		// the garbage collector.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache()).memoryCacheSize(2 * 1024 * 1024).memoryCacheSizePercentage(13)
				.writeDebugLogs()
				.build();
				// Initialize ImageLoader with configuration.
				ImageLoader.getInstance().init(config);
		}
	
	public static int mPoints = 35 ;


	// 当应用程序结束的时候调用.
	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * 当系统内存不足时调用
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onLowMemory();
	}

	public static boolean wifiState;
	public static int UserPosition = 0;
	
	/**
	 * Reset to 0 in onCreate.
	 */
	public static int states = 0 ;
	
	
}
