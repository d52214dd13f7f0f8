/*
 * Shows a screen of health tips: the first num tips fill an auto-advancing ViewPager carousel used
 * as the list header, and a pull-to-refresh list shows the rest. onResume reloads tips from the
 * local database, and if there are none it fetches page 1 from the server. Pull-down and pull-up
 * also start a GetDataTask, which downloads JSON on a background thread and posts it to the
 * main-thread handler. HanderData then parses the posts, skips ids already stored, adds new tips
 * to the front or back of healthTipsList and inserts them into the database. Both adapters read
 * the same healthTipsList, split at num, so they are always notified together after it changes.
 * The same handler drives the carousel by reposting NEXT_PAGE every autoTime ms until onPause
 * removes it.
 */
package com.talmelia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.TalmeliaApplication;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.bean.HealthTipsBean;
import com.talmelia.refresh.PullToRefreshBase;
import com.talmelia.refresh.PullToRefreshBase.OnRefreshListener;
import com.talmelia.refresh.PullToRefreshListView;
import com.talmelia.ui.MyViewPager;
import com.talmelia.ui.ScreenUtils;
import com.talmelia.util.ComonLog;
import com.talmelia.util.DBManager;
import com.talmelia.util.SharedPreferencesUtil;
import com.talmelia.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the back button's click listener, the list's item click listener and the
 * pull-to-refresh listener.
 */
public class HealthTipsActivity extends Activity implements OnClickListener,OnItemClickListener,OnRefreshListener<ListView>{

	private String TAG=HealthTipsActivity.class.getSimpleName();
	private PullToRefreshListView pullToRefreshListView;
	private LinkedList<HealthTipsBean> healthTipsList;
	private ImageView k_top_left_btn;
	private TextView k_top_center_title;
	private MyViewPager viewPager;
	private LinearLayout viewPagerIndicatorLayout;
	private MyViewPagerAdapter viewPagerAdapter;
	private PopularRouteAdapter popularRouteAdapter;
	private List<View> viewIndicatiors;//轮播图的小点的集合
	/**
	 * Last selected pager position, kept raw and reduced modulo num when used, so onPageSelected
	 * can turn that dot back to gray.
	 */
	private int oldPosition;
	private Context _context;
	private ListView mListView;
	private DisplayImageOptions options;
	private DisplayImageOptions listViewIamgeOptions;
	private View convertView;
	/**
	 * Values for Message.what: LOADING_OK and LOADING_ERROR come from GetDataTask, and NEXT_PAGE
	 * advances the carousel. The values only need to differ from one another.
	 */
	private final static int LOADING_OK=201314;
	private final static int LOADING_ERROR=402628;
	private final int PULL_UP_TO_REFRESH_OK=1;
	private final int NEXT_PAGE=2;
	private final int PULL_DOWN_TO_REFRESH_OK=3;
	/**
	 * Also the split point: list items 0..num-1 go to the carousel, and items from num onward go
	 * to the list.
	 */
	private int num=3;//轮播图个数
	private int autoTime=3500;//轮播图自动轮换时间
	private ViewStub vStub = null;
	/**
	 * A ViewStub can be inflated only once, so this stays true until the first inflate; after that
	 * the stub is only shown or hidden.
	 */
	private boolean isInflate = true;
	private DBManager dbManager;
	/**
	 * 0 for the first load, 1 for pull-down and 2 for pull-up. It travels in Message.arg1 to
	 * HanderData, which uses it to choose where new tips go.
	 */
	private int refreshstatus=0;
	private int pageNum=1;


	/**
	 * Formats both the refreshTime request parameter and the last-updated label; it is used only
	 * from main-thread callbacks.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Time of the last pull-down or initial request. The next pull-down sends it as refreshTime
	 * and then overwrites it. Because it is static, it is shared across activity instances.
	 */
	public static String currentRefeshTime=null;
	private ImageLoader imageLoader = ImageLoader.getInstance();


	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		// 去掉Activity上面的标题栏
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		// 强制为竖屏
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 全屏显示
		getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// requestWindowFeature above must run before content is set, or Android throws, so
		// setContentView comes after the window setup.
		setContentView(R.layout.k_activity_health_tips2);
		_context=this;
		// Carousel image options: the app icon is shown while loading, for an empty URI and on
		// failure, and images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.app_icon)
		.showImageForEmptyUri(R.drawable.app_icon)
		.showImageOnFail(R.drawable.app_icon)
		.cacheInMemory(true)                                        // 设置下载的图片缓存在内存中
		.imageScaleType(ImageScaleType.EXACTLY)
		.cacheOnDisc(true)                                          // 设置下载的图片缓存在SD卡中
		.build();   
		// Same as options but with a 10px corner radius, used for the list row thumbnails.
		listViewIamgeOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.app_icon)
		.showImageForEmptyUri(R.drawable.app_icon)
		.showImageOnFail(R.drawable.app_icon)
		.cacheInMemory(true)                                        // 设置下载的图片缓存在内存中
		.imageScaleType(ImageScaleType.EXACTLY)
		.cacheOnDisc(true)                                          // 设置下载的图片缓存在SD卡中
		.displayer(new RoundedBitmapDisplayer(10))                  // 设置成圆角图片
		.build();   

		// Calls the private no-argument overload below, which wires every view and starts the
		// carousel timer.
		findViewById();
		
	}
	/**
	 * 判断网络是否可用
	 * 
	 */
	public static boolean getNetworkAvailable(Context context) {
		boolean state = false;
		boolean b_available = false;
		try {
			ConnectivityManager connectivity = (ConnectivityManager) 
					context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				// The network counts as usable if it reports available, or if it is connected with
				// state CONNECTED.
				if (info != null&&(info.isAvailable()||(info.isConnected()&&info.getState() == NetworkInfo.State.CONNECTED))) {
					state = true;
				}
				// The flag is cleared before the dialog is shown, so later calls skip the dialog
				// unless something sets the flag again.
				if (info!=null&&state&&info.getType()==ConnectivityManager.TYPE_MOBILE&&TalmeliaApplication.getSharedApplication().isNotifyMobileNet()) {
					TalmeliaApplication.getSharedApplication().setNotifyMobileNet(false);
					showNetConfigTip(context);
				}
				b_available = state;
			}
		} catch (Exception e) {
			ComonLog.v("NETWORK", "获取网络状态失败!" + e.toString());
		}
		// Every false result shows the network-error toast, so callers do not show their own.
		if (!b_available) {
			Toast.makeText(context, R.string.neterror, Toast.LENGTH_LONG).show();
		}
		return b_available;
	}

	/**
	 * Asks whether to switch from a mobile network to WiFi. The positive button opens the system
	 * wireless settings, and the negative button just dismisses the dialog.
	 */
	private static void showNetConfigTip(final Context context){
		Builder builder = new Builder(context);
		builder.setTitle("网络设置");
		builder.setMessage("您正在使用2G/3G网络,是否需要切换到WIFI?");
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			}});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}});
		builder.create();
		builder.show();
	}
	/**
	 * Private overload of Activity.findViewById(int) with no arguments; it only sets up the title
	 * bar, list, carousel header and loading stub.
	 */
	private void findViewById(){
		k_top_left_btn=(ImageView) this.findViewById(R.id.k_top_left_btn);
		k_top_left_btn.setImageResource(R.drawable.k_img_common_return);
		k_top_left_btn.setOnClickListener(this);
		k_top_center_title=(TextView) findViewById(R.id.k_top_center_title);
		k_top_center_title.setText(getResources().getString(R.string.k_health_tips));

		healthTipsList=new LinkedList<HealthTipsBean>();
		pullToRefreshListView=(PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setPullLoadEnabled(true);
		pullToRefreshListView.setScrollLoadEnabled(true);
		mListView=pullToRefreshListView.getRefreshableView();
		mListView.setDivider(getResources().getDrawable(R.color.gray_one));
		mListView.setDividerHeight(1);
		
		// Inflated without a parent because the list adds it as a header view, which shifts list
		// positions by one.
		convertView=LayoutInflater.from(this).inflate(R.layout.scroll_main2, null);
		viewPager=(MyViewPager) convertView.findViewById(R.id.home_viewpager);
		viewPagerAdapter=new MyViewPagerAdapter();
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setCurrentItem(0);
		MyPagerChangeListener pagerChangeListener=new MyPagerChangeListener();
		viewPager.setOnPageChangeListener(pagerChangeListener);
		// The dots must exist before onPageSelected is called on the next line. The ViewPager does
		// not fire onPageSelected for its initial item, so it is called by hand to turn dot 0
		// blue.
		initViewPagerIndicatiors();
		pagerChangeListener.onPageSelected(viewPager.getCurrentItem());
		// Added before setAdapter, because older Android versions require header views to be added
		// first.
		mListView.addHeaderView(convertView);

		popularRouteAdapter=new PopularRouteAdapter();
		mListView.setAdapter(popularRouteAdapter);
		mListView.setOnItemClickListener(this);
		vStub = (ViewStub) findViewById(R.id.stub_load);

		// First carousel tick; onResume queues another. The NEXT_PAGE case removes pending copies
		// before reposting, so only one stays queued after the first tick.
		handler.sendEmptyMessageDelayed(NEXT_PAGE, autoTime);
	}
	@Override
	public void onResume(){
		super.onResume();
		System.out.println("tipResume()");

		AnalyticsFactory.getAnalyser().onActivityResume(this);

		// Created on the first resume and reused after that.
		if (dbManager==null) {
			dbManager=new DBManager(_context);
		}
		if (healthTipsList==null) {
			healthTipsList=new LinkedList<HealthTipsBean>();
		}
		// Replaces the list with the database contents on every resume, so tips marked read
		// elsewhere show their new state.
		healthTipsList=dbManager.queryHealthTips();
		if (healthTipsList.size()>0) {

			pageNum=healthTipsList.getLast().getPageNo();
		    pageNum=SharedPreferencesUtil.getHealthTipsPage(_context);
			
			// The ViewPager adapter override forces existing pages to rebind to the reloaded list.
			viewPagerAdapter.notifyDataSetChanged();
			popularRouteAdapter.notifyDataSetChanged();
			
		}else{
			// With no stored tips, paging restarts at 1 and the first page is fetched using the
			// current refreshstatus, which is 0 until a pull has happened.
			pageNum=1;
			SharedPreferencesUtil.saveHealthTipsPage(_context, pageNum);
			
			if (getNetworkAvailable(_context)) {
				new GetDataTask(pageNum,refreshstatus,null).execute();
				// Recorded after the task starts, so the next pull-down asks only for tips newer
				// than this request.
				currentRefeshTime=sdf.format(new Date(System.currentTimeMillis()));
			}else {
				// Without a network, any running refresh indicator is stopped so it does not spin
				// forever.
				pullToRefreshListView.onPullDownRefreshComplete();
				pullToRefreshListView.onPullUpRefreshComplete();
			}
		}

		handler.sendEmptyMessageDelayed(NEXT_PAGE, autoTime);
	}

	@Override
	public void onPause(){
		super.onPause();
		System.out.println("tipPause()");

		AnalyticsFactory.getAnalyser().onActivityPause(this);

		// Stops the carousel while the screen is hidden; onResume restarts it.
		handler.removeMessages(NEXT_PAGE);
	}

	/**
	 * Builds num dots of equal weight (width 0, weight 1, 2dp tall) with a 2dp gap after every dot
	 * except the last. For example, with num 3 there are three dots and two gaps across the full
	 * width.
	 */
	private void initViewPagerIndicatiors(){
		viewPagerIndicatorLayout=(LinearLayout) convertView.findViewById(R.id.home_viewpager_indicator_layout);
		viewIndicatiors=new ArrayList<View>();
		for(int i=0; i<num; i++){
			View indicator=new View(this);
			viewIndicatiors.add(indicator);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ScreenUtils.dp2px(this, 2),1);
			// 最后一个不需要右边距
			if(i != num - 1){
				layoutParams.setMargins(0, 0, ScreenUtils.dp2px(this, 2), 0);
			}
			indicator.setLayoutParams(layoutParams);
			indicator.setBackgroundResource(R.drawable.viewpager_indicatior_gray);
			viewPagerIndicatorLayout.addView(indicator);
		}
	}

	/**
	 * Maps any position to a dot with position%num, so the dot index stays in range.
	 */
	private class MyPagerChangeListener implements OnPageChangeListener{
		@Override
		public void onPageSelected(int position) {
			// 先把上一个位置的点恢复成灰色
			viewIndicatiors.get(oldPosition%num).setBackgroundResource(R.drawable.viewpager_indicatior_gray);
			viewIndicatiors.get(position%num).setBackgroundResource(R.drawable.viewpager_indicatior_bule);
			oldPosition=position;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	/**
	 * ViewPager normally keeps its pages after notifyDataSetChanged. Here the call records the
	 * page count, and getItemPosition returns POSITION_NONE that many times, so each existing page
	 * is destroyed and re-instantiated with fresh data. For example, with 3 pages the next three
	 * calls return POSITION_NONE and the later ones fall back to the default.
	 */
	private class MyViewPagerAdapter extends PagerAdapter{
		private int mChildCount = 0;
		private LayoutInflater inflater=getLayoutInflater();
		@Override
		public void notifyDataSetChanged() {
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}
		@Override  
		public int getItemPosition(Object object) {   
			if ( mChildCount > 0) {  
				mChildCount --;  
				return POSITION_NONE;  
			}  
			return super.getItemPosition(object);      
		}  

		@Override
		public int getCount() {
			// Returns the smaller of the list size and num: 0 tips give 0 pages, 2 give 2, and 12
			// give 3.
			int index=healthTipsList.size();
			if (index>0) {
				return index>num?num:healthTipsList.size();
			}
			return 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,Object object) {
			((ViewPager)container).removeView((View)object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The inflated page shows the title and header image of the tip at the same index.
			// Tapping the image opens HealthTipsDetailActivity with the bean in a Bundle under
			// "healthTipsBean", put in the intent as "TipsBean".
			View view=inflater.inflate(R.layout.home_viewpager_item, null);
			TextView viewpager_title=(TextView) view.findViewById(R.id.viewpager_title);
			final ImageView viewpager_item_imageview=(ImageView) view.findViewById(R.id.viewpager_item_imageview);

			if (healthTipsList.size()>0) {
				final HealthTipsBean htb=healthTipsList.get(position);

				if (htb!=null) {
					viewpager_title.setText(htb.getTitle());
					imageLoader.displayImage(htb.getHeaderImage(), viewpager_item_imageview, options);
					viewpager_item_imageview.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent();
							Bundle bundle=new Bundle();
							bundle.putSerializable("healthTipsBean", htb);
							intent.putExtra("TipsBean", bundle);
							intent.setClass(_context, HealthTipsDetailActivity.class);
							startActivity(intent);
						}
					});
				}
			}
			
			((ViewPager)container).addView(view,0);
			return view;
		}
	}

	/**
	 * Lists the tips after the carousel ones by offsetting every index by num.
	 */
	private class PopularRouteAdapter extends BaseAdapter{

		public PopularRouteAdapter() {
		}

		@Override
		public int getCount() {
			// With more than num tips, the list skips the first num: 12 tips give 9 rows. With num
			// or fewer, every tip is listed, so the carousel and the list show the same items; for
			// example, 2 tips give 2 rows.
			int index=healthTipsList.size();
			if (index>0) {
				return index>num?healthTipsList.size()-num:healthTipsList.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			int index=healthTipsList.size();
			if (index>0) {
				return index>num?healthTipsList.get(num+position):healthTipsList.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled row views keep their child views in a ViewHolder tag, so findViewById runs
			// only when a row is first inflated.
			ViewHolder holder = null;  
			if (convertView == null) {  
				convertView = LayoutInflater.from(_context).inflate(R.layout.home_popular_route_listview_item, null);  
				holder = new ViewHolder();  
				holder.imageView = (ImageView) convertView.findViewById(R.id.item_imageView);
				holder.concent = (TextView) convertView.findViewById(R.id.item_content);
				holder.tab = (TextView) convertView.findViewById(R.id.item_tab);
				convertView.setTag(holder);  
			} else {  
				holder = (ViewHolder) convertView.getTag();  
			}
			HealthTipsBean htb=null;
			if (healthTipsList.size()>0) {
				// Uses the same offset as getItem, so row position 0 shows tip num when there are
				// more than num tips.
				if (healthTipsList.size()>num) {
					htb=healthTipsList.get(num+position);
				}else {
					htb=healthTipsList.get(position);
				}
			}
			if (htb!=null) {
				// Read tips get light gray text (174) and unread tips dark gray text (80).
				if (htb.isRead()) {
					holder.concent.setTextColor(Color.rgb(174, 174, 174));
				}else {
					holder.concent.setTextColor(Color.rgb(80, 80, 80));

				}
				imageLoader.displayImage(htb.getHeaderImage(), holder.imageView, listViewIamgeOptions);
				holder.concent.setText(htb.getTitle());
				holder.tab.setText(htb.getTipTime());
			}
			return convertView;
		}

	}

	private static class ViewHolder{
		ImageView imageView;
		TextView concent;
		TextView tab;
	}

	/**
	 * Fetches one page off the main thread. The result is not returned; doInBackground posts it to
	 * handler as a Message, and onPostExecute only refreshes the label.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		private int page;
		private int status;
		private String refeshTime;
		
		public GetDataTask(int _page,int _status,String _refeshTime){
			this.page=_page;
			this.status=_status;
			this.refeshTime=_refeshTime;
		}

		@Override
		protected void onPreExecute() {
			// Only page-1 requests show the loading stub; the handler hides it again on either
			// outcome.
			if (this.page==1) {
				if(isInflate){
					vStub.inflate();
					isInflate = false;
				}else {
					vStub.setVisibility(View.VISIBLE);
				}
			}
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {
			JSONObject resultInfo=null;
			try {
				// A network or parsing exception is only printed, leaving resultInfo null for the
				// Util.isSuccessful check.
				resultInfo = Util.getContent(obtainHealthTipsUrl(page,refeshTime));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The status rides in arg1, so HanderData knows whether the request was a pull-down, a
			// pull-up or the first load.
			Message mMsg=Message.obtain();
			mMsg.obj=resultInfo;
			mMsg.arg1=status;
			if (Util.isSuccessful(resultInfo)) {
				mMsg.what = LOADING_OK;
				
				// Saved only on success, so the stored page is the last one fetched successfully.
				SharedPreferencesUtil.saveHealthTipsPage(_context,page);
			}else{
				mMsg.what = LOADING_ERROR;
			}

			handler.sendMessage(mMsg);

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Runs on the main thread after doInBackground, so the label is updated even when
			// loading failed.
			setLastUpdateTime();
			super.onPostExecute(result);
		}
	}

	/**
	 * 更新刷新标签
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		pullToRefreshListView.setLastUpdatedLabel(text);
	}
	/**
	 * 格式化日期
	 * 
	 * @param time 毫秒所表示的日期
	 * @return 返回格式化后的字符串
	 */
	private String formatDateTime(long time) {  
		// A time of 0 gives an empty label instead of the epoch date.
		if (0 == time) {  
			return "";  
		}  
		return sdf.format(new Date(time));  
	}


	/**
	 * Fills the server address into the URL template, then appends the token (empty if null),
	 * pageNo, a fixed pageSize of 9 and categoryID 1. When refeshTime is given, it is appended
	 * with its spaces turned into %20. For example, pageN 2 with no time ends in
	 * "&pageNo=2&pageSize=9&categoryID=1".
	 */
	public String obtainHealthTipsUrl(int pageN,String refeshTime){
		String token = Util.getToken();
		String server=getResources().getString(R.string.server_url);
		String temp = String.format(getResources().getString(R.string.obtain_health_tips_url_v2),server);

		//刷新标志，是否追加refreshTime字段
		if (refeshTime!=null) {
			temp=temp+(token==null?"":token)+"&pageNo="+pageN+"&pageSize=9"+"&categoryID=1"+"&refreshTime="+refeshTime.replace(" ", "%20");
		}else {
			temp=temp+(token==null?"":token)+"&pageNo="+pageN+"&pageSize=9"+"&categoryID=1";	
		}
		return temp;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (getNetworkAvailable(_context)) {
			pageNum=1;
			// 1：下拉刷新
			refreshstatus=1;
			// The task receives the previous refresh time before the next line overwrites it with
			// the current time.
			new GetDataTask(pageNum,refreshstatus,currentRefeshTime).execute();
			currentRefeshTime=sdf.format(new Date(System.currentTimeMillis()));
		}else {
			pullToRefreshListView.onPullDownRefreshComplete();
			pullToRefreshListView.onPullUpRefreshComplete();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The next page is the last tip's page plus one: if the last tip came from page 3, page 4
		// is requested. With an empty list, the current pageNum is incremented instead.
		if (!healthTipsList.isEmpty()) {
			pageNum=healthTipsList.getLast().getPageNo();
		}
		if (getNetworkAvailable(_context)) {
			pageNum++;
			// 2：上拉加载下一页
			refreshstatus=2;
			new GetDataTask(pageNum,refreshstatus,null).execute();
		}else {
			pullToRefreshListView.onPullDownRefreshComplete();
			pullToRefreshListView.onPullUpRefreshComplete();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// On failure, both refresh indicators stop, the loading stub is hidden and a retry
			// toast is shown.
			case LOADING_ERROR:
				pullToRefreshListView.onPullDownRefreshComplete();
				pullToRefreshListView.onPullUpRefreshComplete();
				vStub.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "数据加载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
				break;
			// On success, the indicators stop and the stub is hidden before the JSON is merged
			// into the list.
			case LOADING_OK:
				pullToRefreshListView.onPullDownRefreshComplete();
				pullToRefreshListView.onPullUpRefreshComplete();
				ComonLog.d("ZDY", "加载成功！");
				vStub.setVisibility(View.GONE);
				JSONObject resultInfo=(JSONObject) msg.obj;
				HanderData(resultInfo,msg.arg1); 
				break;
			case PULL_UP_TO_REFRESH_OK:
				pullToRefreshListView.onPullDownRefreshComplete();
				pullToRefreshListView.onPullUpRefreshComplete();
				break;
			case PULL_DOWN_TO_REFRESH_OK:
				pullToRefreshListView.onPullDownRefreshComplete();
				pullToRefreshListView.onPullUpRefreshComplete();
			default:
				pullToRefreshListView.onPullDownRefreshComplete();
				pullToRefreshListView.onPullUpRefreshComplete();
				break;

			case NEXT_PAGE:
				// Moves to the next page and wraps the last one back to 0: with num 3 the sequence
				// is 0, 1, 2, 0.
				int i=viewPager.getCurrentItem()==num-1?0:viewPager.getCurrentItem()+1;
				viewPager.setCurrentItem(i);
				// Drops any NEXT_PAGE still queued, such as the second one from onCreate and
				// onResume, so the carousel never advances twice per tick.
				handler.removeMessages(NEXT_PAGE);
				//再次发送消息到主线程的消息队列中
				handler.sendEmptyMessageDelayed(NEXT_PAGE, autoTime);
				break;
			}
		};

		// status：1 下拉刷新，2 上拉加载
		private void HanderData(JSONObject json,int status){

			if (status==2) {
				SharedPreferencesUtil.saveHealthTipsPage(_context, pageNum);
			}

			JSONArray jarr=Util.getJSONArrayInJSON(json, "posts");
			if (jarr!=null&&jarr.length()>0) {
				boolean added=false;
				for (int i = 0; i < jarr.length(); i++) {
					HealthTipsBean htb=new HealthTipsBean();
					JSONObject jb=null;
					try {
						jb=jarr.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					//自定义协议解析json
					int id=Util.getIntValueInJSON(jb,"id");
					
					htb.setId(id);
					htb.setPageNo(pageNum);
					htb.setTitle(Util.getStringValueInJSON(jb,"title"));
					htb.setSource(Util.getStringValueInJSON(jb,"source"));
					htb.setHeaderImage(Util.getStringValueInJSON(jb,"headerImage"));
					htb.setTipTime(Util.getStringValueInJSON(jb,"tipTime"));
					htb.setInMyFav(Util.getBooleanValueInJSON(jb,"inMyFav"));
					// Tips whose id is already in the database are skipped, so fetching the same
					// page again adds no duplicates.
					if (!dbManager.healthTipsIsExist(id)) {
						added=true;
						//若是下拉刷新数据往头部添加，否则往尾部添加
						if (status==1) {
							// Each new tip goes to the head, so a batch a, b, c ends up as c, b, a
							// at the front of the list.
							healthTipsList.addFirst(htb);
							ComonLog.e(TAG, "status == 1  healthTipsList:"+healthTipsList.size());
						}else if (status==2){
							//上拉加载往尾部添加
							healthTipsList.addLast(htb);
							ComonLog.e(TAG, "status == 2  healthTipsList:"+healthTipsList.size());
						}else {
							// The first load (status 0) appends at the end, like a pull-up.
							healthTipsList.add(htb);
							ComonLog.e(TAG, "status == else  healthTipsList:"+healthTipsList.size());
						}

						
						//保存数据到数据库
						long cod=dbManager.insertHealthTips(htb);
						if (cod>0) {
							ComonLog.d("ZDY", "数据保存成功！");
						}else {
							ComonLog.d("ZDY", "数据保存失败！");
						}
						

					}else if (i==jarr.length()-1&&!added) {
						if (status==1) {
							Toast.makeText(_context, "暂无更新！", Toast.LENGTH_SHORT).show();
						}else if (status==2){
							Toast.makeText(_context, "哎呀，别刷了，没有更多数据了！", Toast.LENGTH_SHORT).show();
						}
					}
				}
				// Both adapters read healthTipsList, so both are notified after it changes.
				viewPagerAdapter.notifyDataSetChanged();
				popularRouteAdapter.notifyDataSetChanged();
			}else {
				// A missing or empty "posts" array gives the same toasts as a page of duplicates.
				if (status==1) {
					Toast.makeText(_context, "暂无更新！", Toast.LENGTH_SHORT).show();
				}else if (status==2){
					Toast.makeText(_context, "哎呀，别刷了，没有更多数据了！", Toast.LENGTH_SHORT).show();
				}
			}

		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button opens HomeFragmentActivity and closes this screen.
		case R.id.k_top_left_btn:
			Intent intent=new Intent(this, HomeFragmentActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list wraps its adapter for the carousel header, and the header position has no data,
		// so getItem returns null for it.
		HealthTipsBean bean=(HealthTipsBean) parent.getAdapter().getItem(position);
		// 点击轮播图头部时没有对应的数据
		if (bean==null) {
			return;
		}
		// The read flag is set in memory and in the database, and onResume's reload shows the row
		// gray on return.
		bean.setRead(true);
		boolean isRead=dbManager.updateHealthTipsIsRead(bean);
		ComonLog.d("ZDY","isRead==>> "+isRead);
		Intent intent=new Intent();
		Bundle bundle=new Bundle();
		bundle.putSerializable("healthTipsBean", bean);
		intent.putExtra("TipsBean", bundle);
		intent.setClass(_context, HealthTipsDetailActivity.class);
		startActivity(intent);

	}
}
