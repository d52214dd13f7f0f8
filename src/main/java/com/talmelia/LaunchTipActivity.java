/*
 * Shows a swipeable first-run guide of three full-screen pages (two image pages and a last page
 * with a sized button), with a row of dots tracking the current page. initView builds the page
 * views into views, a PagerAdapter serves that list to the ViewPager, and initPoint binds one dot
 * per page; the page-change listener then moves the enabled dot through setCurDot. Tapping the
 * button leaves the guide for QuickLoginActivity or HomeFragmentActivity, chosen by the channel
 * code read in onCreate, and finishes this activity either way.
 */
package com.talmelia;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.kang.hypotension.R;

import com.talmelia.activity.HomeFragmentActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.auth.QuickLoginActivity;
import com.talmelia.util.ComonLog;

import java.util.ArrayList;
import java.util.List;

public class LaunchTipActivity extends CommonActivity implements View.OnClickListener {
	private List<View> views = new ArrayList<View>();
	private ViewPager viewPager = null;
	/**
	 * One dot per page, index-aligned with views; the enabled dot marks the current page.
	 */
	private ImageView[] points;
	/**
	 * Index of the page whose dot is enabled, kept in step with the pager by setCurDot.
	 */
	private int currentIndex;
	private int channelCode;
	private final static float	width_rate = (float) (0.779);		// 按钮的宽度占屏幕的比例
	private final static float	height_width_rate = (float) (0.15508021);	// 按钮的长宽比例
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除系统的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//设置为竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//去除系统的状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.launch_tip);
		
		// Read once here; getChannel falls back to Channel.default_channel while no channel has
		// been set.
		channelCode = TalmeliaApplication.getSharedApplication().getChannel().code;
		
		initView();
	}
	
	
	private void initView(){
		viewPager = (ViewPager) findViewById(R.id.vp_slide_page);
		// Clears any children the layout placed in the pager, so that it shows only the pages the
		// adapter adds.
		viewPager.removeAllViews();

		ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				setCurDot(position);
			}
		};
		viewPager.setOnPageChangeListener(listener);
		// Emptied before filling, so the adapter's count and positions match exactly the three
		// pages built below.
		views.clear();
		
		int[] resIds = new int[]{R.drawable.launch01, R.drawable.launch02};
		
		for (int resId : resIds) {
			// Inflated with no parent; the launch_normal_page layout's root must be an ImageView
			// for this cast.
			ImageView iv = (ImageView) getLayoutInflater().inflate(
					R.layout.launch_normal_page, null);
			iv.setBackgroundResource(resId);
			views.add(iv);
		}

		View v = getLayoutInflater().inflate(R.layout.launch_last_page, null);
		TextView btn_experience = (TextView) v.findViewById(R.id.btn_experience);
		RelativeLayout.LayoutParams	lp = (RelativeLayout.LayoutParams) btn_experience.getLayoutParams();
		
		// Worked example: screen_width 1080 gives (int)(841.32)+1 = 842 px wide, then
		// (int)(0.15508021*842)+1 = 131 px high. Height derives from the computed width, so the
		// button keeps its ratio on any screen; with screen_width still 0, both come out as 1.
		int newWidth = (int) (width_rate * TalmeliaApplication.screen_width) +1;
		int newHeight = (int) (height_width_rate * newWidth) + 1;
		lp.width = newWidth;
		lp.height = newHeight;
		ComonLog.d("LaunchTipActivity", "newWidth="+newWidth+",newHeight="+newHeight);
		btn_experience.setLayoutParams(lp);
		
		if (btn_experience != null) {
			btn_experience.setOnClickListener(this);
		}
		views.add(v);
		
		PagerAdapter pagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns each page view as its own key, so an identity comparison
				// is enough.
				return view == object;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			// Each page view is built once in initView and reused: it is added when the pager
			// needs its position and removed in destroyItem, so it must leave the pager before it
			// can be added again.
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position), 0);
				return views.get(position);
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}
		};
		viewPager.setAdapter(pagerAdapter);
		
		// Must run after views is complete, since the dot array is sized from views.size().
		initPoint();
	}
	
	private void initPoint() {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.launch_ll_point);

		// The dot container must hold at least as many ImageView children as there are pages;
		// child i becomes the dot of page i.
		points = new ImageView[views.size()];

		for (int i = 0; i < views.size(); i++) {
			points[i] = (ImageView) linearLayout.getChildAt(i);
			points[i].setEnabled(false);
			// Dots share this click listener, but onClick acts only on the button id, so taps on
			// dots fall to the default branch.
			points[i].setOnClickListener(this);
			points[i].setTag(i);
		}

		currentIndex = 0;
		points[currentIndex].setEnabled(true);
	}

	
	private void setCurDot(int positon) {
		// Out-of-range positions and reselecting the current page are ignored; moving from page 0
		// to page 2 enables dot 2, disables dot 0 and sets currentIndex to 2.
		if (positon < 0 || positon > views.size() - 1 || currentIndex == positon) {
			return;
		}
		points[positon].setEnabled(true);
		points[currentIndex].setEnabled(false);
		currentIndex = positon;
	}
	
	@Override
	public String[] getCacheFile() {
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_experience:
			// 渠道 23 走快速登录
			if(channelCode == 23){
				unicomLogin();
			}
			else {
				Intent intent = new Intent(this, HomeFragmentActivity.class);
				// Other channels go straight to the home screen with directlyLogin set to true;
				// finish removes the guide so Back does not return to it.
				intent.putExtra("directlyLogin", true);
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPause so the analytics tracker sees each period this screen is in the
		// foreground.
		AnalyticsFactory.getAnalyser().onActivityResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}
	
	private void unicomLogin() {
		// Starts the login screen from the application context, then finishes so the guide is not
		// returned to.
		Intent intent = new Intent(getApplicationContext(), QuickLoginActivity.class);
		startActivity(intent);
		finish();
	}
}
