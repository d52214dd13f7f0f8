/*
 * Shows the home screen's weather panel and user header. It inflates the layout, binds views and
 * click handlers, loads the logged-in user's avatar, and fills the weather, air-quality and tip
 * texts from a WeatherInfo. Weather is first read from a SharedPreferences cache. When the cache
 * is at least an hour old and the network is up, a worker HandlerThread asks the location manager
 * for a position. The location listener then fetches weather JSON on another thread and posts it
 * to mHandler, which fills WeatherInfo, redraws and re-caches it. The weather and location fields
 * are shared by these threads and the UI callbacks.
 */
package frame.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.TalmeliaApplication;
import com.talmelia.activity.HomeFragmentActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.location.ILocationManager;
import com.talmelia.location.KLocation;
import com.talmelia.location.KLocationListener;
import com.talmelia.location.KLocationManagerFactory;
import com.talmelia.util.ComonLog;
import com.talmelia.util.KangCallBack;
import com.talmelia.util.SharedPreferencesUtil;
import com.talmelia.util.Util;

import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/**
 * The fragment is its own click listener, and onClick routes every registered button by its view
 * id.
 */
@SuppressLint("LongLogTag")
public class CenterHomeFragment extends Fragment implements View.OnClickListener {
	
	private static final String TAG = CenterHomeFragment.class.getSimpleName();
	
	private int verticalMinDistance = 20;
	private int minVelocity = 0;
	
	/**缓存上次获取天气的时间间隔:1小时*/	
	private long WEATHER_INTERVAL=60*60*1000;
	
	ImageView btn_home_left;			//个人中心
	ImageView btn_families;				//亲人
	ImageView btn_home_right;			//设置
	
	ImageView btn_im_user_header_main;	//头像
	ImageView btn_im_user_header;		//头像
	
	ViewGroup bottomBar;				//底部导航栏
	ImageView btn_im_dress;				//穿衣指数
	ImageView btn_im_eat;				//感冒指数
	ImageView btn_im_excise;			//运动指数
	ImageView im_weather_mark;			//天气图标
	ImageView im_airquality_mark; 		//空气质量图标
	TextView tv_weather;				//天气状态
	TextView tv_pmindex;				//pm值
	TextView tv_city;					//城市
	TextView tv_pmlevel;				//空气质量
	TextView tv_weather_tips;			//天气情况
	
	String url_weather_v2;				//获取天气URL	
	WeatherInfo weather;				//天气情况
	ILocationManager locManager;  		//地理位置管理类
	KLocation location;					//地理位置信息
	
	View mView;
	HandlerThread worker_thead;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent and kept in mView, because initViews and
		// setListeners look up every child from it later, in onActivityCreated.
		mView = inflater.inflate(R.layout.k_home_activity ,null);
		return mView;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: weather and locManager must exist before setListeners registers a
        // listener on locManager, and initViews must bind the views before setHeader or
        // displayWeather touch them.
        weather =  new WeatherInfo();
        locManager = KLocationManagerFactory.getLocationManager();
        initResources();
        initViews();
        setHeader();
        setListeners();
        
    	// On first run the map may be null; fillWeatherInfo(Map) then leaves every field unset,
    	// getTime returns 0 and the age check below always asks for a refresh.
    	Map map = SharedPreferencesUtil.getWeatherInfo(getContext());
    	weather.fillWeatherInfo(map);
    	//如果一小时未有更新,则重新获取天气
    	Long l_last = weather.getTime();
    	Long l_now = new Date().getTime();
		// Example: a cache written 30 minutes ago gives 1,800,000 ms, below 3,600,000, so the
		// cached weather is shown as is; a time of 0 gives the whole epoch millisecond count and
		// always exceeds the interval.
		if(l_now-l_last<WEATHER_INTERVAL){
        	displayWeather();
        	ComonLog.d(TAG, "时间"+(l_now-l_last)+"ms,请求未超过1小时,使用本地缓存天气");
		}else{
			boolean isNetAvailable= Util.getNetworkIsAvailable(getActivity());

			if(isNetAvailable){
				// The cached values are shown at once so the panel is not empty while the refresh
				// runs.
				displayWeather();
				// A dedicated looper thread makes requestWeather, and with it the location
				// request, run off the UI thread. The local handler shadows the mHandler field
				// only inside this method.
				worker_thead = new HandlerThread("workThread");
				worker_thead.start();
				Looper looper = worker_thead.getLooper();
				Handler mHandler = new Handler(looper){		
					public void handleMessage(Message msg){
		 				if(msg.what==1){
		 					requestWeather();
		 				}
					}
				};
				mHandler.sendEmptyMessage(1);
			}else{
	        	displayWeather();
	        	ComonLog.d(TAG, "无法连接到网络,使用本地缓存天气");
			}
			
		}
		
    }
	
    @Override
	public void onClick(View v) {
		int id = v.getId();
		// The cast requires the hosting activity to be a HomeFragmentActivity.
		if(id==R.id.btn_home_left){
			//进入个人信息界面
			((HomeFragmentActivity)getActivity()).showLeft();
		}else if(id==R.id.btn_home_right){
			//系统设置
		}else if(id==R.id.btn_families){
			//亲人信息
		}else if(id==R.id.btn_im_user_header_main||id==R.id.btn_im_user_header){
			//设置用户头像
		}else{
			// Each of the three tip buttons changes the bottom bar background and then shows its
			// own tip, and the tip method marks that button as the only selected one.
			if(id==R.id.btn_im_dress){
				bottomBar.setBackgroundResource(R.drawable.k_home_left);
				doDressTips();
			} else if(id==R.id.btn_im_eat){
				bottomBar.setBackgroundResource(R.drawable.k_home_centure);
				doColdTips();
			} else if(id==R.id.btn_im_excise){
				bottomBar.setBackgroundResource(R.drawable.k_home_right);
				doSportsTips();
			}
		}
	}
    
    private void initResources(){
        // The base weather URL is resolved once here; the location thread later appends the city
        // and cityCode query parameters to it.
        url_weather_v2= Util.getServiceUrl(getActivity(), R.string.obtain_weather_url_v2);
	}
    
    private void initViews(){
        tv_weather = (TextView)mView.findViewById(R.id.tv_weather);
        tv_pmindex = (TextView)mView.findViewById(R.id.tv_pmindex);
        tv_city = (TextView)mView.findViewById(R.id.tv_city);
        tv_pmlevel = (TextView)mView.findViewById(R.id.tv_pmlevel);
        tv_weather_tips = (TextView)mView.findViewById(R.id.tv_weather_tips);
        
        im_airquality_mark = (ImageView) mView.findViewById(R.id.im_airquality_mark);

        btn_home_left = (ImageView) mView.findViewById(R.id.btn_home_left);
        btn_families = (ImageView) mView.findViewById(R.id.btn_families);
        btn_home_right = (ImageView) mView.findViewById(R.id.btn_home_right);
        
        btn_im_user_header_main = (ImageView) mView.findViewById(R.id.btn_im_user_header_main);
        btn_im_user_header = (ImageView) mView.findViewById(R.id.btn_im_user_header);
        
        btn_im_dress = (ImageView) mView.findViewById(R.id.btn_im_dress);
        btn_im_eat = (ImageView) mView.findViewById(R.id.btn_im_eat);
        btn_im_excise = (ImageView) mView.findViewById(R.id.btn_im_excise);
        
        bottomBar = (ViewGroup)mView.findViewById(R.id.home_bottom_bar);
    }
    
    private void setListeners(){
    	/**
    	 * 设置按键
    	 */
    	int[] btn_ids = new int[]{
        		R.id.btn_home_left,
        		R.id.btn_families,
        		R.id.btn_home_right,
        		R.id.btn_im_user_header,
        		R.id.btn_im_user_header_main,
        		R.id.btn_im_dress,
        		R.id.btn_im_eat,
        		R.id.btn_im_excise
        };
    	// Each id is looked up in mView, and ids missing from the layout are skipped instead of
    	// failing.
    	for(int resID:btn_ids){
    		View myView =mView.findViewById(resID);
    		if(myView!=null){
    			myView.setOnClickListener(this);
    		}
    	}
    	
    	//天气加载与显示
    	locManager.setKLocationListener(new KLocationListener() {
			@Override
			public void onLocationCompleted(final KLocation location) {
				// The position is stored on the fragment so that mHandler can later take the city
				// name from it.
				CenterHomeFragment.this.location = location;
				ComonLog.d(TAG,"地理位置信息获取结束:\n"+location.toString());
			    //请求天气并显示
				new Thread(){
					public void run() {
			        	ComonLog.d(TAG,"执行天气查询......");
			        	JSONObject resultInfo = null;
						try{
				        	String cityName = location.getCity(); 
				        	String adCode = location.getCityCode();
				        	// Only one trailing suffix character is dropped; for example, a
				        	// three-character name ending in 市 keeps its first two characters. A
				        	// null name passes through and is concatenated into the URL as the
				        	// text null.
				        	if(cityName!=null&&(cityName.endsWith("市")
				        			||cityName.endsWith("县")
				        			||cityName.endsWith("区")
				        			||cityName.endsWith("旗"))){
				        		cityName = cityName.substring(0,cityName.length()-1);
				        	}
				        	String urlString = url_weather_v2+"?city="+cityName+"&cityCode="+adCode;
				        	ComonLog.d(TAG,"执行天气接口URL:"+urlString);
				        	// If any exception is thrown, resultInfo stays null and is still
				        	// posted; Util.isSuccessful picks code 1 or 2, and only code 1 is
				        	// acted on by mHandler.
				        	resultInfo = Util.getWeatherInfo(urlString);
						}catch(Exception e){
							ComonLog.d(TAG,"获取天气失败!");
							e.printStackTrace();
						}
						Message mMsg = Message.obtain();
						mMsg.obj = resultInfo;
						
						if(Util.isSuccessful(resultInfo)){
							mMsg.what = 1 ;
						}else{
							mMsg.what = 2 ;
						}
						mHandler.sendMessage(mMsg);
					}
				}.start();
			}

			@Override
			public void onLocationChanged(KLocation location) {
				// This updates only the stored position; no new weather request is started from
				// here.
				CenterHomeFragment.this.location = location;
				ComonLog.d(TAG,"地理位置信息更改:\n"+location.toString());
			}
		} );
    }
    
    private void requestWeather(){
    	// This runs on the worker looper thread, and the answer arrives through the listener
    	// registered in setListeners.
    	locManager.requestLocation(getContext());
    }
    
    public String getResourceString(int stringId){
    	// The named resource is used as a format pattern with the server URL as its argument; for
    	// example, a pattern "%s/weather" becomes the server URL followed by "/weather".
    	String serverurl = getResources().getString(R.string.server_url);
        return String.format(getResources().getString(stringId), serverurl);
    }
    
    private void displayWeather(){
    	if(weather!=null){
    		String l_temp= weather.getL_temperature();
    		
    		// getL_temperature never returns null, so the guard mainly demands a length above 1. A
    		// value like "12°" becomes "12", while a single character is left unchanged. The high
    		// bound is shown untrimmed.
    		if(l_temp!=null
    				&&!"".equals(l_temp)
    				&&l_temp.length()>1){
    			l_temp = l_temp.substring(0,l_temp.length()-1);
    		}
    		// The range line is written only when both bounds are non-empty; otherwise the
    		// previous text stays.
    		if(!"".equals(l_temp)
    				&& !"".equals(weather.getH_temperature())){
        		tv_weather.setText(l_temp+"－"+weather.getH_temperature()+"  "+weather.getWeather());
    		}
    		// doWeatherMark and doAQILevel both write to im_airquality_mark. Because doAQILevel
    		// runs second, its icon replaces the cloud icon whenever pmIndex is zero or more, and
    		// an int field defaults to 0.
    		doWeatherMark();
    		int pmIndex = weather.getPmIndex();
    		tv_pmindex.setText(""+pmIndex);
    		tv_pmlevel.setText(""+weather.getPmLevel());
    		tv_city.setText(""+weather.getCity());
    		doAQILevel();
    		// Each redraw ends by selecting the dressing tab, so the tip area is reset to the
    		// dressing tip.
    		doDressTips();
    	}
    }
    /**
     * 显示穿衣指数
     */
    private void doDressTips(){
		// Exactly one of the three tip buttons is left selected; if the dressing hint is empty,
		// the tip text keeps whatever it showed before.
		btn_im_dress.setSelected(true);
		btn_im_eat.setSelected(false);
		btn_im_excise.setSelected(false);

    	if(weather!=null
    			&&weather.getDressingHint()!=null
    			&&!"".equals(weather.getDressingHint())){
    		String tips = "穿衣指数："+weather.getDressingHint()+"。"+weather.getDressingDesc();
    		tv_weather_tips.setText(tips);
    	}
	}
    /**
     * 显示感冒指数
     */
    private void doColdTips(){
		// This follows the same selection rule as doDressTips; an empty cold hint leaves the old
		// tip text in place.
		btn_im_dress.setSelected(false);
		btn_im_eat.setSelected(true);
		btn_im_excise.setSelected(false);
    	if(weather!=null
    			&&weather.getColdHint()!=null
    			&&!"".equals(weather.getColdHint())){
    		String tips = "感冒指数："+weather.getColdHint()+"。"+weather.getColdDesc();
    		tv_weather_tips.setText(tips);
    	}
	}
    
    private void doEatTips(){
    	// The text is fixed and does not depend on any weather field, so only a non-null weather
    	// is required.
    	if(weather!=null){
    		String tips = "饮食指数：注意清淡饮食,勿暴饮暴食!";
    		tv_weather_tips.setText(tips);
    	}
	}
    /**
     * 显示运动指数
     */
    private void doSportsTips(){
		// This follows the same selection rule as doDressTips; an empty sports hint leaves the old
		// tip text in place.
		btn_im_dress.setSelected(false);
		btn_im_eat.setSelected(false);
		btn_im_excise.setSelected(true);
    	if(weather!=null
    			&&weather.getSportsHint()!=null
    			&&!"".equals(weather.getSportsHint())){
    		String tips = "运动指数："+weather.getSportsHint()+"。"+weather.getSportsDesc();
    		tv_weather_tips.setText(tips);
    	}
	}
    /**
     * 根据天气类型显示天气图标
     */
    private void doWeatherMark(){
    	// getWeather never returns null, and indexOf > 0 matches only when the character appears
    	// after the first position.
    	if(weather!=null
    			&&weather.getWeather()!=null
    			&&weather.getWeather().indexOf("云")>0){
    		im_airquality_mark.setImageDrawable(getResources().getDrawable(R.drawable.btn_cloud));
    		
    	}
    }
    /**
     * 根据空气质量变更颜色及标识
     * 空气质量指数AQI
     */
    private String doAQILevel(){
    	String s = "";
    	// The bands use a lower bound that is included and an upper bound that is excluded; for
    	// example, 120 fails <50 and <100, then matches <150, giving the bad icon and the third
    	// label, and 50 itself falls in the second band. A negative index leaves the icon
    	// unchanged and returns "".
    	if(weather!=null&&weather.getPmIndex()>=0){
    		int index = weather.getPmIndex();
    		if(index<50){
    			im_airquality_mark.setImageResource(R.drawable.k_iv_mark_perfect);
    			s="优秀";
    		}else if(index<100){
    			im_airquality_mark.setImageResource(R.drawable.k_iv_mark_good);
    			s="良好";
    		}else if(index<150){
    			im_airquality_mark.setImageResource(R.drawable.k_iv_mark_bad);
    			s="轻微污染";
    		}else if(index<200){
        		im_airquality_mark.setImageResource(R.drawable.k_iv_mark_bad);
    			s="轻度污染";
    		}else if(index<250){
        		im_airquality_mark.setImageResource(R.drawable.k_iv_mark_bad);
        		s="中度污染";
        	}else if(index<300){
        		im_airquality_mark.setImageResource(R.drawable.k_iv_mark_bad);
        		s="中度重污染";
        	}else{
        		im_airquality_mark.setImageResource(R.drawable.k_iv_mark_bad);
        		s="重度污染";
        	}
    	}
		return s;
    }
    /**
     * 根据PM2.5变更颜色及标识
     */
    private String doPM2p5Level(){
    	String s = "";
    	// The PM2.5 bands break at 35, 75, 115, 150 and 250; for example, 80 passes <35 and <75,
    	// then lands in the <115 band. A negative index changes nothing and returns "".
    	if(weather!=null&&weather.getPmIndex()>=0){
    		int index = weather.getPmIndex();
    		if(index<35){
    			im_airquality_mark.setImageDrawable(getResources().getDrawable(R.drawable.k_iv_mark_perfect));
    			s="优秀";
    		}else if(index<75){
    			im_airquality_mark.setImageDrawable(getResources().getDrawable(R.drawable.k_iv_mark_good));
    			s="良好";
    		}else if(index<115){
        		im_airquality_mark.setImageDrawable(getResources().getDrawable(R.drawable.k_iv_mark_bad));
    			s="轻度污染";
    		}else if(index<150){
        		im_airquality_mark.setImageDrawable(getResources().getDrawable(R.drawable.k_iv_mark_bad));
    			s="中度污染";
    		}else if(index<250){
        		im_airquality_mark.setImageDrawable(getResources().getDrawable(R.drawable.k_iv_mark_bad));
    			s="重度污染";
    		}else{
        		im_airquality_mark.setImageDrawable(getResources().getDrawable(R.drawable.k_iv_mark_bad));
    			s="严重污染";
    		}
    	}
		return s;
    }
    
    private void setHeader(){
    	// The avatar is set only for a logged-in user; a missing regInfo or any other JSON error
    	// is caught and printed, and the header is left unchanged.
    	if(checkLogin()){
	    	JSONObject loginUser = TalmeliaApplication.getSharedApplication().getLoginUser();
			try {
				JSONObject curUser = loginUser.getJSONObject("regInfo");
				String imgUrl = Util.getStringValueInJSON(curUser,"headimg");
				ComonLog.d(TAG, "headImg="+imgUrl);
				initUserHeadImg(imgUrl);
				ComonLog.d(TAG,"设置界面的用户信息:"+curUser.toString());
			}catch(Exception e){
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * 检查登录
     */
    private boolean checkLogin(){
    	TalmeliaApplication app = TalmeliaApplication.getSharedApplication();
    	boolean b = app.isLogin();
    	// The toast is shown only while the fragment is attached, since getActivity is null after
    	// it is detached.
    	if(!b&&isAdded()){
	        Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.k_auth_not_login), Toast.LENGTH_SHORT).show();
    	}
    	return b;
    }

    private void initUserHeadImg(String imgUrl){
    	// The padding is 2 dp converted to pixels for the current screen, and the callback runs
    	// updateUserHeadImgPath, which syncs the session's headimg with the image view's tag.
    	Util.setImage(btn_im_user_header_main, imgUrl, getServerUrl(), 0, dipToPx(2), 0, new KangCallBack() {
			@Override
			public boolean runCallBack() {
		        updateUserHeadImgPath();
		        return true;
			}
		});
    }
   
    private int dipToPx(int dip){
    	DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    	// The value is rounded to the nearest pixel; for example, at density 2.625 the result is 2
    	// × 2.625 + 0.5 = 5.75, which truncates to 5.
    	return (int) (dip * displayMetrics.density + 0.5f);
    }
    
    /**
     * 更新头像
     */
    private void updateUserHeadImgPath(){
    	JSONObject curUserInfo = TalmeliaApplication.getSharedApplication().getLoginUser();

    	if(curUserInfo!=null){
	    	try{
		    	JSONObject regInfo = curUserInfo.getJSONObject("regInfo");
		    	String imgUrl = Util.getStringValueInJSON(regInfo, "headimg");
		    	// The session is written only when it already has a non-null headimg that differs
		    	// from the view's tag. The change is made in place on the regInfo object nested in
		    	// the shared login user.
		    	if(imgUrl!=null&&!imgUrl.equals(btn_im_user_header_main.getTag())){
					regInfo.put("headimg", btn_im_user_header_main.getTag());
					ComonLog.d(TAG,"更新Session中的图片信息:"+curUserInfo.toString());
		    	}
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
    	}
		
    }
    
	private String getServerUrl(){
		// This is the base URL passed to Util.setImage together with the image path.
		return Util.getServerUrl(getContext());
	}
   
    @SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:{
				//获取天气信息
				JSONObject json = (JSONObject)msg.obj;
				weather.fillWeatherInfo(json);
				if(location!=null){
					weather.city = location.getCity();
				}
				
				displayWeather();
	        	//保存天气
	        	SharedPreferencesUtil.saveWeatherInfo(getContext(), weather);
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// This is paired with onFragmentPause below, and both use the same TAG so the analytics
		// can match the resume and pause events.
		AnalyticsFactory.getAnalyser().onFragmentResume(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onFragmentPause(TAG);
	}

    private Context getContext(){
    	// When the fragment is detached, this falls back to the application context, so preference
    	// and location calls made after detaching still get a context.
    	return (this.isAdded())?getActivity():TalmeliaApplication.getSharedApplication().getApplicationContext();
    }
    
	/**
	 * 天气信息 
	 *
	 */
	public  class WeatherInfo{
		
		public WeatherInfo(){
			
		}
		
		public WeatherInfo(Map map){
			fillWeatherInfo(map);
		}
		
		public WeatherInfo(JSONObject json){
			fillWeatherInfo(json);
		}
		
		/**
		 * The JSON fill stamps this with the fetch time, and the map fill restores it from the
		 * cache; it drives the one-hour check in onActivityCreated.
		 */
		private Long time;				//缓存天气的时间
		private String h_temperature;	//高温
		private String l_temperature;	//低温
		private String weather;			//天气状况
		
		private String dressingHint;	//穿衣指数
		private String dressingDesc;
		private String sportsHint;		//运动状况
		private String sportsDesc;
		private String coldHint;
		private String coldDesc;
		private int pmIndex;
		private String pmLevel;
		private String city;
		
		public String getCity() {
			return city==null?"":city;
		}
		public Long getTime() {
			return time==null?0:time.longValue();
		}
		public String getH_temperature() {
			return h_temperature==null?"":h_temperature;
		}
		public String getL_temperature() {
			return l_temperature==null?"":l_temperature;
		}
		public String getWeather() {
			return weather==null?"":weather;
		}
		public String getDressingHint() {
			return dressingHint==null?"":dressingHint;
		}
		public String getDressingDesc() {
			return dressingDesc==null?"":dressingDesc;
		}
		public String getSportsHint() {
			return sportsHint==null?"":sportsHint;
		}
		public String getSportsDesc() {
			return sportsDesc==null?"":sportsDesc;
		}
		public String getColdHint() {
			return coldHint==null?"":coldHint;
		}
		public String getColdDesc() {
			return coldDesc==null?"":coldDesc;
		}
		public int getPmIndex() {
			return pmIndex;
		}
		public String getPmLevel() {
			return pmLevel==null?"":pmLevel;
		}
		/**
		 * Every field is overwritten, so a missing key sets that field to null; the map keys
		 * mirror the field names.
		 */
		public void fillWeatherInfo(Map map){
			if(map!=null){
				h_temperature = (String) map.get("h_temperature");
				l_temperature = (String) map.get("l_temperature");
				weather = (String) map.get("weather");
				dressingHint = (String) map.get("dressingHint");
				dressingDesc = (String) map.get("dressingDesc");
				sportsHint = (String) map.get("sportsHint");
				sportsDesc = (String) map.get("sportsDesc");
				coldHint = (String) map.get("coldHint");
				coldDesc = (String) map.get("coldDesc");
				pmIndex = (Integer) map.get("pmIndex");
				pmLevel = (String) map.get("pmLevel");
				city = (String) map.get("city");
				time = (Long) map.get("time");
			}
		}
		/**
		 * Sections absent from the reply keep their earlier values, so a partial reply merges over
		 * cached data. The time is always stamped, even when no section is present.
		 */
		public void fillWeatherInfo(JSONObject json){
			JSONObject json_weather = Util.getJSONObjectInJSON(json, "weatherInfo");
			JSONObject json_dressing = Util.getJSONObjectInJSON(json, "dressing");
			JSONObject json_sports = Util.getJSONObjectInJSON(json, "sports");
			JSONObject json_cold = Util.getJSONObjectInJSON(json, "cold");
			JSONObject json_pmIndex = Util.getJSONObjectInJSON(json, "pmIndex");
			
			if(json_weather!=null){
				fillBasicWeather(json_weather);
			}

			if(json_dressing!=null){
				fillDressingInfo(json_dressing);
			}

			if(json_sports!=null){
				fillSportsInfo(json_sports);
			}

			if(json_cold!=null){
				fillColdInfo(json_cold);
			}

			if(json_pmIndex!=null){
				fillPmInfo(json_pmIndex);
			}
			time = new Date().getTime();
		}
		private void fillBasicWeather(JSONObject json_weather){
			h_temperature = Util.getStringValueInJSON(json_weather,"high");
			l_temperature = Util.getStringValueInJSON(json_weather,"low");
			weather = Util.getStringValueInJSON(json_weather, "weather");
		}
		private void fillDressingInfo(JSONObject json_dressing){
			dressingHint = Util.getStringValueInJSON(json_dressing,"hint");
			dressingDesc = Util.getStringValueInJSON(json_dressing,"des");
		}
		private void fillSportsInfo(JSONObject json_sport){
			sportsHint = Util.getStringValueInJSON(json_sport,"hint");
			sportsDesc = Util.getStringValueInJSON(json_sport,"des");
		}
		private void fillColdInfo(JSONObject json_code){
			coldHint = Util.getStringValueInJSON(json_code,"hint");
			coldDesc = Util.getStringValueInJSON(json_code,"des");
		}
		private void fillPmInfo(JSONObject json_pm){
			// The PM value is read as an int and stored directly, with no range check; doAQILevel
			// treats negative values as "no data".
			pmIndex = Util.getIntValueInJSON(json_pm,"pm");
			pmLevel = Util.getStringValueInJSON(json_pm,"level");
		}
		@Override
		public String toString() {
			return "WeatherInfo{" +
					"h_temperature='" + h_temperature + '\'' +
					", l_temperature='" + l_temperature + '\'' +
					", weather='" + weather + '\'' +
					", dressingHint='" + dressingHint + '\'' +
					", dressingDesc='" + dressingDesc + '\'' +
					", sportsHint='" + sportsHint + '\'' +
					", sportsDesc='" + sportsDesc + '\'' +
					", coldHint='" + coldHint + '\'' +
					", coldDesc='" + coldDesc + '\'' +
					", pmIndex='" + pmIndex + '\'' +
					", pmLevel='" + pmLevel + '\'' +
					'}';
		}
	}

}
