/*
 * Runs the home screen: a SlidingMenu holds a left menu fragment and a center fragment, and the
 * center layout also carries a music player panel with a slide-up song list. The player binds to a
 * music control service over AIDL. It loads the song list from the server, or from a cached JSON
 * file when offline, and drives playback from click handlers. After each play action, a Timer runs
 * MyTimerTask every second, and that task posts to mHandler, which refreshes progress, play state
 * and audio focus on the main thread and reports how long each song was heard. Static fields share
 * player state with other classes, and onCreate resets them before binding.
 */
package com.talmelia.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.TalmeliaApplication;
import com.talmelia.LogoActivity;
import com.talmelia.adapter.MusicAdapter2;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.bean.MusicBean;
import com.talmelia.music.AutoScrollTextView;
import com.talmelia.music.MusicUtil;
import com.talmelia.music.MyMusicControlService;
import com.talmelia.request.GetMusicListTask;
import com.talmelia.share.ShareUtils;
import com.talmelia.util.ComonLog;
import com.talmelia.util.SharedPreferencesUtil;
import com.talmelia.util.UITool;
import com.talmelia.util.Util;
import com.talmelia.widget.RoundCorner;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.socialize.sso.UMSsoHandler;

import frame.fragment.LeftFragment;
import frame.fragment.ListFamilieseFragment;
import frame.fragment.SettingFragment;
import frame.fragment.SlidingMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Serves as the click listener for the music panel and for the play/pause, previous and next
 * buttons; onClick tells them apart by view id.
 */
public class HomeFragmentActivity extends FragmentActivity implements OnClickListener{

	private LeftFragment leftFragment;
	
	private Fragment centerFragment;
	
	private FragmentTransaction fragmentTransaction;
	private SlidingMenu mSlidingMenu;
	
	private View centerLayout;
	
	/**
	 * Set to true for two seconds after the first back press on the main page; a second press
	 * inside that window exits the app.
	 */
	private boolean isExit;
	
	String token = "";
	
	private MusicAdapter2 adapter;
	
	/**
	 * These are assigned in initMusicView and read by onBackPressed, the back button and onClick
	 * to open or close the song list.
	 */
	public  static LinearLayout songlistLayout,musicLayout;
	private ListView listview;
	
	public ImageView previous,next;
	private ImageView back,song_image;
	
	public static ImageView status_image;
	private TextView current_name,musicdes;
	private ProgressBar musicProgress;
	
	/**
	 * Stays null until setMusicList runs, and onCreate sets it back to null; while it is null or
	 * empty, the player buttons only show the empty-list toast.
	 */
	public static List<MusicBean> datalist = null;
	//服务
	public static MyMusicControlService myMusicControlService;
	private Timer mTimer = null;
	/**
	 * Index into datalist of the selected song, or -1 before any list has been applied;
	 * setMusicList moves it to 0 and item clicks set it to the clicked row.
	 */
	public static int currentPlayimg=-1;
	/**
	 * Play state used by the status button: -1 means no song is prepared, 0 means paused or
	 * stopped, 1 means playing. The timer handler also rewrites it from the service state.
	 */
	public static int playStatus = -1;
	/**
	 * True only after the user presses pause; the timer handler combines it with isPlaying() to
	 * keep the player paused.
	 */
	public static boolean isClcikPause;
	public static List<String> urlList = null;
	/**
	 * Row index that is set on item click, on the first list load and on each timer tick; the
	 * adapter is notified after each change.
	 */
	public static int cur_pos = 0;
	public ImageView circle;
	private int circleStatus = -1;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Set to 0 by setMusicList when song 0 is shown but not yet loaded, so the first status-button
	 * press calls playUrl instead of play(); in every other case it is -1.
	 */
	private int firstinitSong=-1;
	/**
	 * HTML text whose leading non-breaking spaces act as an indent; it is rendered through
	 * Html.fromHtml in initMusicView.
	 */
	public String defaultText = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;科学家研究认为一首情调悠扬、风格高雅的音乐能使人心境愉悦，气血通畅，具有明显的降压效果，快来选择自己喜欢的音乐吧！";
	private DisplayImageOptions options;
	
	InputMethodManager  imm ;
	
	private ImageView image_defalut;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// When the application has not finished loading, this opens LogoActivity and finishes the
		// current activity; finish() only schedules the close, so the rest of onCreate still runs
		// in this call.
		if(!TalmeliaApplication.isload){
			ComonLog.d("HomeFragmentActivity", "应用重新加载...............");
			Intent intent = new Intent();
			intent.setClass(this, LogoActivity.class);
			startActivity(intent);
			finish();
		}
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, which is why this comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.k_home_fragment_activity);
		ShareUtils.shareContent(this);
		mTimer = new Timer();
		// Shows the default music image for an empty URI and while loading, and caches the loaded
		// images in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.music_img_default)
				.showStubImage(R.drawable.music_img_default).cacheInMemory()
				.cacheOnDisc().build();
		// Static fields outlive activity instances within the process, so they are cleared here
		// before a new service binding fills them again.
		isClcikPause = false;
		datalist = null;
		urlList = null;
		currentPlayimg=-1;
		playStatus = -1;
		myMusicControlService = null;
		connection();
		
    	SharedPreferencesUtil.initDownloadService(HomeFragmentActivity.this);
		
		mSlidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
		imm = (InputMethodManager)  getSystemService(Context.INPUT_METHOD_SERVICE);
		// Both panes are inflated without a parent and handed to the SlidingMenu; the fragment
		// transaction below then fills left_frame and center_frame inside them.
		mSlidingMenu.setLeftView(getLayoutInflater().inflate(
				R.layout.k_left_frame, null));
		centerLayout = getLayoutInflater().inflate(
				R.layout.k_center_frame_new, null);
		mSlidingMenu.setCenterView(centerLayout);
		
		// Must run after centerLayout is inflated, because every player view is looked up inside
		// it.
		initMusicView(centerLayout);
		
		
        leftFragment = new LeftFragment();
		
		centerFragment = UITool.getMainFragment();

		// 开启Fragment事务
		fragmentTransaction = getSupportFragmentManager().beginTransaction();

		fragmentTransaction.replace(R.id.left_frame, leftFragment);
		fragmentTransaction.replace(R.id.center_frame, centerFragment);
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		fragmentTransaction.commit();

	}
	
	/**
	 * Returns the "token" string of the logged-in user JSON. If there is no user, or getString
	 * throws because the key is missing, it returns null.
	 */
	public static String getToken(){
		String token = null;
		JSONObject curJO = TalmeliaApplication.getSharedApplication().getLoginUser();
		if(curJO==null){
		    token = null;	
		}else{
			try {
			     token = curJO.getString("token");
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		return token;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsFactory.getAnalyser().onFragmentActivityResume(this);
		Intent intent = getIntent();
		if(intent!=null){
		   String to_page = intent.getStringExtra("to_page");
		   if ("setting_page".equals(to_page)) {
			// 开启Fragment事务
			    fragmentTransaction = getSupportFragmentManager().beginTransaction();
			    fragmentTransaction.replace(R.id.center_frame, new SettingFragment());
			    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			    fragmentTransaction.commit();
		   }
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without this, getIntent in onResume would still return the intent that first launched
		// the activity and would miss the new extras.
		setIntent(intent);
	}
	
	public void showLeft() {
		mSlidingMenu.showLeftView();
	}
 
	   public SlidingMenu getSlidingMenu(){
		   return mSlidingMenu;
	   }
	  
	@Override
	public void onBackPressed() {
		 Fragment cur_fragment = getSupportFragmentManager().findFragmentById(R.id.center_frame);
		 if(mSlidingMenu.showingLeft()){
				showLeft();
		 }else if(songlistLayout.getVisibility()!=View.GONE&&!isClick){
			   Animation animation = AnimationUtils.loadAnimation(HomeFragmentActivity.this,
					   R.anim.slide_out_to_bottom);
			   animation.setAnimationListener(animListener);
			   songlistLayout.startAnimation(animation);
			   // Visibility changes at once; animListener only toggles isClick and clickability
			   // during the slide.
			   songlistLayout.setVisibility(View.GONE);
			   musicLayout.setBackgroundColor(Color.WHITE);
			   AnalyticsFactory.getAnalyser().onViewPause("MusicPage");
		 }else if(UITool.getPage(UITool.PAGE_KEY.MAIN_PAGE.getKey()).isInstance(cur_fragment)){
			   ExitByDoubleClickBackKey();
	    }else{
	    	centerFragment = UITool.getMainFragment();
	        fragmentTransaction = getSupportFragmentManager().beginTransaction();
	        fragmentTransaction.replace(R.id.center_frame, centerFragment);
	        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	        fragmentTransaction.commit();
	        showLeft();
	    }
	}
	 
	/**
	 * On the first press it sets isExit, and a Timer clears the flag after 2000 ms. A second press
	 * inside that window abandons audio focus, stops the download service, finishes every non-null
	 * activity in the application's activityLists, and then finishes this one.
	 */
	private void ExitByDoubleClickBackKey() {
		if(!isExit){
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			// Each first press creates a new Timer, and its task clears the flag on the timer's
			// own thread.
			Timer tExit = new Timer();
		    tExit.schedule(new TimerTask() {
			@Override
			public void run() {
			    	isExit = false;
			    }
			}, 2000);// 2秒后重置退出标记
		}else{
			mAudioManager.abandonAudioFocus(mListener);
			SharedPreferencesUtil.killDownloadService(HomeFragmentActivity.this);
			TalmeliaApplication app = (TalmeliaApplication)getApplication();
			ArrayList<Activity> list = app.activityLists;
			for (int i = 0; i < list.size(); i++) {
				if(list.get(i)!=null){
				    list.get(i).finish();
				}
			}
			finish();
		}
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
        super.onActivityResult(requestCode, resultCode, mIntent);
        ListFamilieseFragment aa = new ListFamilieseFragment();
        aa.startFramgent(requestCode, resultCode, mIntent);
        UMSsoHandler ssoHandler = CommonActivity.mController.getConfig().getSsoHandler(requestCode) ;
        if(ssoHandler != null){
           ssoHandler.authorizeCallBack(requestCode, resultCode, mIntent);
        }
    }
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		InputMethodManager imm = (InputMethodManager)  getSystemService(Context.INPUT_METHOD_SERVICE);
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 2);
			}
		}
		if (TalmeliaApplication.MEASURE_RUNNING){
			Rect measureRect = TalmeliaApplication.getSharedApplication().getMeasureRect();
			if (measureRect.contains((int) ev.getRawX(), (int) ev.getRawY()))
				return super.dispatchTouchEvent(ev);
			else
				return false;
		}
		return super.dispatchTouchEvent(ev);
	} 
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mAudioManager.abandonAudioFocus(mListener);
		AnalyticsFactory.getAnalyser().onFragmentActivityPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// System.exit ends the whole process after destruction, which also discards every static
		// field above.
		super.onDestroy();
		System.exit(0);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Marks the player as paused (0) and shows the play icon; this needs initMusicView to have
	 * assigned status_image first.
	 */
	public static void setPauseImage(){
		playStatus = 0;
		status_image.setImageResource(R.drawable.play_selector);
	}
	
	/**
	 * Timer step in seconds; every schedule call passes TIME*1000 = 1000 ms as both the delay and
	 * the period.
	 */
	private static final int TIME = 1;
	
	/**
	 * Sets up audio focus objects, finds the player views in centerLayout, wires their listeners
	 * and binds the service. It then loads the song list: from the server through GetMusicListTask
	 * when a network is available, or otherwise from the cached musiclist.json through
	 * setMusicList.
	 */
	private void initMusicView(View centerLayout) {
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		 mListener = new MyOnAudioFocusChangeListener();
		songlistLayout = (LinearLayout) centerLayout.findViewById(R.id.songlistLayout);
		musicLayout = (LinearLayout) centerLayout.findViewById(R.id.music_layout);
		musicLayout.setVisibility(View.VISIBLE);
		song_image = (ImageView) centerLayout.findViewById(R.id.song_image);
		image_defalut = (ImageView)centerLayout.findViewById(R.id.image_hot);
		int vpWidth = TalmeliaApplication.screen_width;
		// The banner spans the full screen width at a 72:40 ratio; for example, a width of 720 px
		// gives 720*40/72 = 400 px of height. The RelativeLayout params assume that view sits in a
		// RelativeLayout.
		image_defalut.setLayoutParams(new RelativeLayout.LayoutParams(vpWidth, (int) (vpWidth*40/(float)72)));
		
		status_image = (ImageView) centerLayout.findViewById(R.id.status_image);
		previous = (ImageView) centerLayout.findViewById(R.id.bottom_action_bar_previous);
		next = (ImageView) centerLayout.findViewById(R.id.bottom_action_bar_next);
		
		current_name = (TextView) centerLayout.findViewById(R.id.current_name);
		musicdes = (TextView) centerLayout.findViewById(R.id.des);
		musicdes.setText(Html.fromHtml(defaultText));
		
		AutoScrollTextView current_desc = (AutoScrollTextView) centerLayout .findViewById(R.id.current_desc);
		current_desc.setText("听音乐调血压");
		current_desc.init(getWindowManager());
		current_desc.startScroll();
		musicProgress = (ProgressBar) centerLayout.findViewById(R.id.music_progress);
		musicProgress.setVisibility(View.GONE);
		musicLayout.setVisibility(View.VISIBLE);
		back = (ImageView) centerLayout.findViewById(R.id.music_back_btn);
		
		listview = (ListView) centerLayout.findViewById(R.id.songlist);
		listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The isClick check stops a second slide from starting while one is still
				// animating.
				if(songlistLayout.getVisibility()!=View.GONE&&!isClick){//当列表在展示时 关闭
				   Animation animation = AnimationUtils.loadAnimation(HomeFragmentActivity.this,
						   R.anim.slide_out_to_bottom);
				   animation.setAnimationListener(animListener);
				   songlistLayout.startAnimation(animation);
				   songlistLayout.setVisibility(View.GONE);
				   musicLayout.setBackgroundColor(Color.WHITE);
				   AnalyticsFactory.getAnalyser().onViewPause("MusicPage");
				}
			}
		});
		
		musicLayout.setOnClickListener(this);
		status_image.setOnClickListener(this);
		previous.setOnClickListener(this);
		next.setOnClickListener(this);
		if(urlList==null){
		   urlList =  new ArrayList<String>();
		}
		connection();
		// The music list URL is built as the server base URL, a slash, and the path from the
		// music_list_url string resource.
		String url = Util.getServerUrl(this) + "/" + getResources().getString(R.string.music_list_url);
		if(Util.getNetworkIsAvailable(HomeFragmentActivity.this)){
		     GetMusicListTask getTask = new GetMusicListTask(this, url,false);
			 getTask.execute();
		}else{
			// When offline with no cached file, datalist stays null and the player buttons show
			// the empty-list toast.
			JSONObject json_list = CommonActivity.getCacheJSON("musiclist.json");
			if(json_list!=null){
			    List<MusicBean> musicList = MusicUtil.parseMusicListData(json_list.toString());
			    setMusicList(musicList);
			}
		}
	}
	
	/**
	 * Builds a new adapter over datalist each time setMusicList runs. An item click re-inits the
	 * download service, stores the row in cur_pos and currentPlayimg, refreshes the rows, and
	 * plays that song through resetPlay.
	 */
	private void initAdapterData(){
		adapter = new MusicAdapter2(HomeFragmentActivity.this, datalist);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				SharedPreferencesUtil.initDownloadService(HomeFragmentActivity.this);
				cur_pos = position;
				adapter.notifyDataSetChanged();
				currentPlayimg = position;
				resetPlay();
			}
		});
	}
	
	
	private AudioManager mAudioManager;
	
	private MyOnAudioFocusChangeListener mListener;
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The scrolling description view is looked up again on each click, because the branches
		// below update its text.
		AutoScrollTextView current_desc = (AutoScrollTextView) centerLayout .findViewById(R.id.current_desc);
		switch (id) {
		case R.id.music_layout:
			if(songlistLayout.getVisibility()!=View.GONE&&!isClick){//当列表在展示时 关闭
				   Animation animation = AnimationUtils.loadAnimation(HomeFragmentActivity.this,
						  R.anim.slide_out_to_bottom);
				   animation.setAnimationListener(animListener);
				   songlistLayout.startAnimation(animation);
				   songlistLayout.setVisibility(View.GONE);  
				   musicLayout.setBackgroundColor(Color.WHITE);
				   AnalyticsFactory.getAnalyser().onViewPause("MusicPage");
			}else if(songlistLayout.getVisibility()!=View.VISIBLE&&!isClick){
				AnalyticsFactory.getAnalyser().onViewResume("MusicPage");
				if(datalist==null){
					String url = Util.getServerUrl(this) + "/" + getResources().getString(R.string.music_list_url);
				    GetMusicListTask getTask = new GetMusicListTask(this, url,true);
					getTask.execute();
				}
				Animation animation = AnimationUtils.loadAnimation(HomeFragmentActivity.this,
					 R.anim.slide_in_from_bottom);
				animation.setAnimationListener(animListener);
				songlistLayout.startAnimation(animation);
				songlistLayout.setVisibility(View.VISIBLE);   
				musicLayout.setBackgroundColor(Color.BLACK);
			}
			break;
		case R.id.bottom_action_bar_previous:
			isShow = false;
			AnalyticsFactory.getAnalyser().onEvent(this, KangAnalyticsEventFactory.getNomalEvent(
					KangAnalyticsEventFactory.NORMAL_EVENT.MusicChange));
			if (myMusicControlService != null&&datalist!=null&&datalist.size()>0) {
				try {
					myMusicControlService.playPrevious();
					if(currentPlayimg>=0){
					  status_image.setImageResource(R.drawable.play_pause_selector);
					  current_name.setText(datalist.get(currentPlayimg).getSongName());	
					  current_desc.setText(datalist.get(currentPlayimg).getSongDes());
					  // Adds another repeating 1 s task to mTimer; tasks scheduled by earlier
					  // presses keep running alongside it.
					  mTimer.schedule(new MyTimerTask(), TIME*1000, TIME*1000);  
					}
				}catch(RemoteException e){  
				    e.printStackTrace();
				}
			} else {
				Toast.makeText(this, "当前歌曲列表为空！", Toast.LENGTH_SHORT).show();
			}
			break;
		// Acts as a three-way play button. For example, after setMusicList sets currentPlayimg=0,
		// playStatus=0 and firstinitSong=0, the first press takes the playStatus 0 branch and
		// calls playUrl for song 0. Later presses call play() and pause() instead.
		case R.id.status_image:
			isShow = false;
			// With no song selected, playStatus is forced to -1, so the press falls to the branch
			// that starts the first song.
			if(currentPlayimg == -1){
				playStatus = -1;
			}
		   if (playStatus == 0&&datalist!=null&&datalist.size()>0) {// 播放
			    AnalyticsFactory.getAnalyser().onEvent(this, KangAnalyticsEventFactory.getNomalEvent(
					KangAnalyticsEventFactory.NORMAL_EVENT.MusicPlay));
			   
				playStatus = 1;
				isClcikPause = false;
				try {
					if (myMusicControlService != null) {
						if(firstinitSong == 0){
							firstinitSong = -1;
						    myMusicControlService.playUrl(datalist.get(currentPlayimg).getSongUrl());
						}else{	
							firstinitSong = -1;
							myMusicControlService.play();
							// Adds the pause gap to pause: with a pause at 10000 ms and play at
							// 25000 ms, pause grows by 15000. Both timestamps then go back to 0 so
							// the same gap is not counted again.
							playClickTime = System.currentTimeMillis();
							System.out.println("playClickTime:"+playClickTime);
							if((pauseClickTime!=0)&&(playClickTime!=0)){//暂停时间
								pause+=playClickTime-pauseClickTime;
								System.out.println("暂停时间:"+pause);
								playClickTime = 0;
								pauseClickTime = 0;
							}
							
						}
					current_name.setText(datalist.get(currentPlayimg).getSongName());
					current_desc.setText(datalist.get(currentPlayimg).getSongDes());
					mTimer.schedule(new MyTimerTask(), TIME * 1000, TIME * 1000);
				  }
				}catch(RemoteException e){
				    e.printStackTrace();
				}
				status_image.setImageResource(R.drawable.play_pause_selector);
				musicProgress.setVisibility(View.VISIBLE);
			}else if(playStatus == 1&&datalist!=null&&datalist.size()>0){//暂停
				playStatus = 0;
				isClcikPause = true;
				try {
				if (myMusicControlService != null) {
					// If song 0 was prepared but never loaded, this press loads it with playUrl
					// even though playStatus has just been set to 0.
					if(firstinitSong == 0){
						firstinitSong = -1;
				        myMusicControlService.playUrl(datalist.get(currentPlayimg).getSongUrl());
				        mTimer.schedule(new MyTimerTask(), TIME * 1000, TIME * 1000);
				    }else{
						myMusicControlService.pause();
						pauseClickTime = System.currentTimeMillis();
						System.out.println("pauseClickTime:"+pauseClickTime);
				    }
				    current_name.setText(datalist.get(currentPlayimg).getSongName());
				    current_desc.setText(datalist.get(currentPlayimg).getSongDes());
				  } 
				} catch(RemoteException e) {
				    e.printStackTrace();
				}
				status_image.setImageResource(R.drawable.play_selector);
				musicProgress.setVisibility(View.VISIBLE);
			}else if((datalist!=null)&&(playStatus==-1)&&(datalist.size()>0)){//初始化第一首歌
				firstinitSong = -1;
				playStatus = 1;
				isClcikPause = false;
				try {
				if (myMusicControlService != null) {
					myMusicControlService.playUrl(datalist.get(0).getSongUrl());
					current_name.setText(datalist.get(0).getSongName());
					current_desc.setText(datalist.get(0).getSongDes());
					mTimer.schedule(new MyTimerTask(), TIME * 1000, TIME * 1000);
				  } 
				} catch(RemoteException e) {
				    e.printStackTrace();
				}
				status_image.setImageResource(R.drawable.play_pause_selector);
				musicProgress.setVisibility(View.VISIBLE);
				currentPlayimg=0;
			}else{
				Toast.makeText(this, "当前歌曲列表为空！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bottom_action_bar_next:
			isShow = false;
			AnalyticsFactory.getAnalyser().onEvent(this, KangAnalyticsEventFactory.getNomalEvent(
					KangAnalyticsEventFactory.NORMAL_EVENT.MusicChange));
			if (myMusicControlService != null&&datalist!=null&&datalist.size()>0) {
				try {
					myMusicControlService.playNext();
					if(currentPlayimg>=0){
						status_image.setImageResource(R.drawable.play_pause_selector);
					    current_name.setText(datalist.get(currentPlayimg).getSongName());
					    current_desc.setText(datalist.get(currentPlayimg).getSongDes());
					    mTimer.schedule(new MyTimerTask(), TIME*1000, TIME*1000);
					}
				    
				} catch(RemoteException e) {
				    e.printStackTrace();
				}
			} else {
				Toast.makeText(this, "当前歌曲列表为空！", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * On connect, wraps the binder in the AIDL proxy and pauses playback at once. On disconnect,
	 * it nulls the static reference that every player action checks.
	 */
	ServiceConnection connection = new ServiceConnection() {
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		myMusicControlService = MyMusicControlService.Stub.asInterface(service);
		try {
			if (myMusicControlService != null){
				myMusicControlService.pause();
			}
		} catch(RemoteException e){
			e.printStackTrace();
		}
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			myMusicControlService = null;
		} 
	};
	  
	 private void connection(){
		  // Binds by the action "com.talmelia.music.aidl", limited to this app's package;
		  // BIND_AUTO_CREATE creates the service if it is not running.
		  Intent i = new Intent("com.talmelia.music.aidl");
		  i.setPackage(getPackageName());
	      bindService(i, connection, BIND_AUTO_CREATE);  
	 }
      //重播
	 public void resetPlay(){
		 try {
			isShow = false;
			AutoScrollTextView current_desc = (AutoScrollTextView) centerLayout .findViewById(R.id.current_desc);
			if(currentPlayimg!=-1){
			   String url = datalist.get(currentPlayimg).getSongUrl();
			   AnalyticsFactory.getAnalyser().onEvent(this, KangAnalyticsEventFactory.getNomalEvent(
						KangAnalyticsEventFactory.NORMAL_EVENT.MusicPlay));
			   if(!url.startsWith("http:")&&!url.startsWith("https:")){
				  myMusicControlService.playUrl(datalist.get(currentPlayimg).getSongUrl());
			      status_image.setImageResource(R.drawable.play_pause_selector);
			      current_name.setText(datalist.get(currentPlayimg).getSongName());	
			      current_desc.setText(datalist.get(currentPlayimg).getSongDes());
			      musicProgress.setVisibility(View.VISIBLE);
				  mTimer.schedule(new MyTimerTask(), TIME*1000, TIME*1000);  
			   }else{
			      if(!Util.getNetworkIsAvailable(this)){
				        Toast.makeText(this, "请先设置网络连接！", Toast.LENGTH_LONG).show();
				        myMusicControlService.playUrl(datalist.get(currentPlayimg).getSongUrl());
					    myMusicControlService.pause();
						playStatus = 0;
						status_image.setImageResource(R.drawable.play_selector);
			      }else{
				      myMusicControlService.playUrl(datalist.get(currentPlayimg).getSongUrl());
				      status_image.setImageResource(R.drawable.play_pause_selector);
				      current_name.setText(datalist.get(currentPlayimg).getSongName());	
				      current_desc.setText(datalist.get(currentPlayimg).getSongDes());
				      musicProgress.setVisibility(View.VISIBLE);
					  mTimer.schedule(new MyTimerTask(), TIME*1000, TIME*1000);  
			      }
			   }
			   String imageurl = datalist.get(currentPlayimg).getImg();
			   if(imageurl!=null&&!imageurl.isEmpty()){
				  // Strips outer whitespace, then any inner spaces and newlines; for example, " a
				  // b.jpg\n" becomes "ab.jpg".
				  imageurl = imageurl.trim().replace(" ", "").replace("\n", "");
				  setSongImage(imageurl);
			   }
			}
			} catch(RemoteException e){
			  e.printStackTrace();
			}
	 }
	 
	/**
	 * Shows the default image in song_image while ImageLoader fetches the cover, then swaps in a
	 * rounded-corner copy once loading completes. Exceptions thrown by displayImage are caught and
	 * printed.
	 */
	public void setSongImage(String imageurl){
		try {
		  imageLoader.displayImage(imageurl, song_image, options,new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {}
			@Override
			public void onLoadingFailed(String imageUri, View view,FailReason failReason) {}
			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
			    Bitmap result = RoundCorner.getRoundedCornerBitmap(loadedImage);
		  	    song_image.setImageBitmap(result);
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {}
		  });
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	}
	
	 
	/**
	 * Stores the list and rebuilds the adapter. Only when no song is selected yet (currentPlayimg
	 * == -1) and the list is non-empty does it select song 0 without playing it: it sets the
	 * labels, play icon and cover, firstinitSong=0 and playStatus=0. A later list keeps the
	 * current selection.
	 */
	public void setMusicList(List<MusicBean> result){
		datalist = result;
		initAdapterData();
		if(datalist!=null&&datalist.size()>0){
		    AutoScrollTextView current_desc = (AutoScrollTextView) centerLayout.findViewById(R.id.current_desc);
		    if(currentPlayimg==-1){
		       currentPlayimg = 0;
		       isClcikPause = false;
		       current_name.setText(datalist.get(0).getSongName());
		       current_desc.setText(datalist.get(0).getSongDes());
		       current_desc.init(getWindowManager());
			   current_desc.startScroll();
			   status_image.setImageResource(R.drawable.play_selector);
			   String imageurl = datalist.get(currentPlayimg).getImg();
			   if(imageurl!=null&&!imageurl.isEmpty()){
			      imageurl = imageurl.trim().replace(" ", "").replace("\n", "");
			      setSongImage(imageurl);
			   }
			   firstinitSong = 0;
			   playStatus = 0;
		       cur_pos = 0;
			   adapter.notifyDataSetChanged();
		    }
		}
	}
	
	
	/**
	 * Runs on the Timer thread, so it only posts an empty message; mHandler was created on the
	 * main thread and does the view work there.
	 */
	class MyTimerTask extends TimerTask {  
		 @Override  
		  public void run(){  
		 //通过Handler向Activity发送消息  
		 mHandler.sendMessage(mHandler.obtainMessage());  
		  } 
	}
	 
	 /**
	  * Becomes true once the start-of-song tick (count 0) has been handled. A count of 99 or more,
	  * or any user play action, clears it, so that work runs once per song.
	  */
	 boolean isShow=false;
	 /**
	  * System time in ms when song timing began, 0 before the first song; lastPlay holds the index
	  * of the song being timed.
	  */
	 long playTime=0;
	 int lastPlay=0;
	 long pauseClickTime = 0;
	 long playClickTime = 0;
	 /**
	  * Total ms spent paused, summed from the pause and play click times.
	  */
	 long pause = 0;
	 Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
			    if(myMusicControlService!=null){
			    	// The service's progress value goes straight to the progress bar; this handler
			    	// treats 0 as the start of a song and 99 or more as its end.
			    	int  count = myMusicControlService.getCount();
					musicProgress.setVisibility(View.VISIBLE);
					musicProgress.setProgress(count);
					final AutoScrollTextView current_desc = (AutoScrollTextView) centerLayout .findViewById(R.id.current_desc);
					firstinitSong=-1;
					// The service is not playing and the user paused, so the paused state is kept
					// and no other state is changed.
					if(!myMusicControlService.isPlaying()&&isClcikPause){
						playStatus = 0;
						myMusicControlService.pause();
					}else if(currentPlayimg!=-1){
						cur_pos = currentPlayimg;
						adapter.notifyDataSetChanged();
						String url = datalist.get(currentPlayimg).getSongUrl();
						// For network URLs, each tick pauses when the connection is gone and calls
						// play() when it is back.
						if(url.startsWith("http:")||url.startsWith("https:")){//网络URL
							if(!Util.getNetworkIsAvailable(HomeFragmentActivity.this)){
						    	    playStatus = 0;
					    	        myMusicControlService.pause();
							}else{
								playStatus = 1;
								myMusicControlService.play();
							}
						}
						// Audio focus follows playStatus on every tick: it is abandoned when
						// stopped and requested with STREAM_MUSIC and AUDIOFOCUS_GAIN while
						// playing.
						if(playStatus==0||playStatus==-1){//标记为停止播放
						    mAudioManager.abandonAudioFocus(mListener);
						    status_image.setImageResource(R.drawable.play_selector);
						}else{
						    status_image.setImageResource(R.drawable.play_pause_selector);
						    mAudioManager.requestAudioFocus(mListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
						}
						
						current_name.setText(datalist.get(currentPlayimg).getSongName());
						current_desc.setText(datalist.get(currentPlayimg).getSongDes());
						String imageurl = datalist.get(currentPlayimg).getImg();
						
						if(count>=99){
							isShow = false;
						}
						// Start-of-song work: restarts the scroll, updates the listen count on a
						// new thread, reloads the cover, and reports how long the previous song
						// played.
						if(count == 0&&!isShow){
							isShow = true;
							current_desc.init(getWindowManager());
							current_desc.startScroll();
							 new Thread(new updateListenThread()).start();
							if(imageurl!=null&&!imageurl.isEmpty()){
								  imageurl = imageurl.trim().replace(" ", "").replace("\n", "");
								  setSongImage(imageurl);
							}
							if(playTime==0){
								playTime = System.currentTimeMillis();
								lastPlay=currentPlayimg;
							}else{
								long newTime = System.currentTimeMillis();
								long duration =0;
							    // Duration is in seconds. If the player is paused now
							    // (pauseClickTime > 0), the full span counts. Otherwise the summed
							    // pause time is subtracted; for example, playTime 100000, newTime
							    // 400000 and pause 60000 give (400000-100000-60000)/1000 = 240 s.
							    if(pause>0){
							        if(pauseClickTime>0){
							        	duration = (newTime-playTime)/1000;
							        	pauseClickTime = 0;
							        }else{
							            duration =(newTime-playTime-pause)/1000;  	
							        }
							    }else{
                                    duration =(newTime-playTime)/1000;
							    }
								
								String lastSongName = datalist.get(lastPlay).getSongName();
								System.out.println("上次播放歌曲"+lastSongName+",持续时间："+duration);
								
								AnalyticsFactory.getAnalyser().onEvent(HomeFragmentActivity.this, 
									  KangAnalyticsEventFactory.getDurationSingleLabelEvent(
											  KangAnalyticsEventFactory
												 .DURATION_SINGLE_LABEL_EVENT.SONG_EVENT ,lastSongName, 
											     duration));  
								// The timing moves to the current song, and the pause counters
								// start over.
								lastPlay = currentPlayimg;
							    pauseClickTime = 0;
							    playClickTime = 0;
							    pause = 0;
							}
							
							
						}
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
	 
	/**
	 * Only logs focus changes; the same instance is passed to both requestAudioFocus and
	 * abandonAudioFocus.
	 */
	private class MyOnAudioFocusChangeListener implements OnAudioFocusChangeListener{
		@Override
		public void onAudioFocusChange(int focusChange) {
			Log.i("HomeFragmentActivity", "focusChange="+focusChange);
		}
	 
	}
	 
	 
	 //修改当前歌曲播放次数
   class updateListenThread implements  Runnable {
		@Override
		public void run() {
			try{
			    if(currentPlayimg != -1 && datalist !=null && datalist.size()>0){
			    	MusicUtil.updateListenNum(HomeFragmentActivity.this, datalist.get(currentPlayimg).getSongId());
			    } 
			}catch(Exception e){
				e.printStackTrace();
			}
		}
   }
  
	/**
	 * True while a song-list slide animation runs; every open and close path checks it.
	 */
	boolean isClick = false;
	
	/**
	 * Shared by all slide animations; it makes songlistLayout unclickable and sets isClick for as
	 * long as the animation runs.
	 */
	Animation.AnimationListener animListener = new Animation.AnimationListener(){
		@Override
		public void onAnimationStart(Animation animation) {
			songlistLayout.setClickable(false);
			isClick = true;
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			songlistLayout.setClickable(true);
			isClick = false;
		}
	};
}
