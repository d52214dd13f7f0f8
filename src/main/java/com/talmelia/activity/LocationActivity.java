/*
 * Test screen that requests a position from three location managers supplied by
 * KLocationManagerFactory at the same time and shows each result in its own text view. The
 * managers are fetched and their listeners attached in onCreate. Each resume posts one handler
 * message per non-null manager, and the handler shows a toast and calls requestLocation. Each
 * pause stops every manager that is not null.
 */
package com.talmelia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.location.ILocationManager;
import com.talmelia.location.KLocation;
import com.talmelia.location.KLocationListener;
import com.talmelia.location.KLocationManagerFactory;
import com.talmelia.util.ComonLog;

public class LocationActivity extends CommonActivity {
	/**
	 * Message codes, one per manager, that the handler uses to pick which manager to start.
	 */
	private static final int LOC_AMAP = 1;
	private static final int LOC_BMAP = 2;
	private static final int LOC_GMAP = 3;


     ILocationManager alocManager;
     ILocationManager blocManager;
     ILocationManager glocManager;
     TextView atextView;
     TextView btextView;
     TextView gtextView;
	/**
	 * Requests go through this handler, so the toast and requestLocation run after onResume has
	 * returned.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case LOC_AMAP:
				Toast.makeText(LocationActivity.this, "使用高德地图定位！", Toast.LENGTH_SHORT).show();
				alocManager.requestLocation(LocationActivity.this);
				break;
			case LOC_BMAP:
				Toast.makeText(LocationActivity.this, "使用百度地图定位！", Toast.LENGTH_SHORT).show();
				blocManager.requestLocation(LocationActivity.this);

				break;
			case LOC_GMAP:
				Toast.makeText(LocationActivity.this, "使用Google Api定位！", Toast.LENGTH_SHORT).show();
				glocManager.requestLocation(LocationActivity.this);

				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.test_gps);
		
		initResources();
        initViews();
        setListeners();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsFactory.getAnalyser().onActivityResume(this);

		// A manager the factory did not supply is skipped; the same null checks guard stop in
		// onPause.
		if (alocManager != null) {
			Message msg = new Message();
			msg.what = LOC_AMAP;
			handler.sendMessage(msg);

		}
		if (blocManager != null) {
			Message msg = new Message();
			msg.what = LOC_BMAP;
			handler.sendMessage(msg);

		}
		if (glocManager != null) {
			Message msg = new Message();
			msg.what = LOC_GMAP;
			handler.sendMessage(msg);

		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onActivityPause(this);
		// Pairs with the requests posted in onResume, so each resume and pause cycle starts and
		// stops the same managers.
		if (alocManager != null) {
			alocManager.stop();
		}
		if (blocManager != null) {
			blocManager.stop();
		}
		if (glocManager != null) {
			glocManager.stop();
		}

	}
	
	/**
	 * Empty, but still called first in onCreate.
	 */
	private void initResources() {
		
	}
	
	/**
	 * Also fetches the managers, so it must run before setListeners, which dereferences them.
	 */
	private void initViews() {
		alocManager=KLocationManagerFactory.getAMapLocationManager();
		blocManager=KLocationManagerFactory.getBMapLocationManager();
		glocManager=KLocationManagerFactory.getGMapLocationManager();
		atextView=(TextView) findViewById(R.id.agps_tip);
		btextView=(TextView) findViewById(R.id.bgps_tip);
        gtextView=(TextView) findViewById(R.id.ggps_tip);

	}
	
	private void setListeners() {
		// Each listener logs location.toString() and shows it in that manager's text view when the
		// location changes; the completion callbacks do nothing.
		alocManager.setKLocationListener(new KLocationListener() {

			@Override
			public void onLocationChanged(KLocation location) {

				ComonLog.d("================Amap", location.toString());
				atextView.setText(location.toString());

			}

			@Override
			public void onLocationCompleted(KLocation location) {
			
			}
		});
		
		blocManager.setKLocationListener(new KLocationListener() {

			@Override
			public void onLocationChanged(KLocation location) {

				ComonLog.d("================Bmap", location.toString());
				btextView.setText(location.toString());

			}

			@Override
			public void onLocationCompleted(KLocation location) {
			}
		});
		
		glocManager.setKLocationListener(new KLocationListener() {

			@Override
			public void onLocationChanged(KLocation location) {

				ComonLog.d("================Gmap", location.toString());
				gtextView.setText(location.toString());

			}

			@Override
			public void onLocationCompleted(KLocation location) {
				
			}
		});

	}
	
}
