/*
 * Shows a product info screen with the installed app's version name under a header whose left
 * button closes the screen. It also reports each resume and pause of the screen to the analytics
 * analyser.
 */
package com.talmelia.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.analytics.AnalyticsFactory;

public class ProductMsgActivity extends CommonActivity implements View.OnClickListener{
	
	private ImageView k_top_left_btn;
	private TextView k_top_center_title;
	private TextView kk_version;
	/**
	 * Stays null if the package lookup fails, and the version view is then given that null.
	 */
	private String versionName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_product_info);
		k_top_left_btn=(ImageView)findViewById(R.id.k_top_left_btn);
		k_top_center_title=(TextView)findViewById(R.id.k_top_center_title);
		kk_version=(TextView)findViewById(R.id.kk_version);
		k_top_center_title.setText(getResources().getString(R.string.k_left_menu_product));
		k_top_left_btn.setImageResource(R.drawable.k_img_common_return);
		// This button is the only id onClick handles; any other view falls through the switch
		// without action.
		k_top_left_btn.setOnClickListener(this);
		
		//获取版本名称
		String pkName = this.getPackageName();
		try {
			// Flag 0 asks for no extra package details, since only versionName is read.
			versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		kk_version.setText(versionName);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.k_top_left_btn:
			finish();
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsFactory.getAnalyser().onActivityResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}
}
