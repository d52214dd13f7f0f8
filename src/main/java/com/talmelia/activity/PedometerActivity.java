package com.talmelia.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.kang.hypotension.R;

import com.talmelia.CommonActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.measure.Pedometer;
import com.talmelia.util.DateUtils;
import com.talmelia.util.PedometerDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 健走：今日步数、距离、热量（StepService写在"state"里），以及近一个月的计步记录
 */
public class PedometerActivity extends CommonActivity implements View.OnClickListener {

	private ImageView k_top_left_btn;
	private TextView k_top_center_title;
	private TextView today_steps, today_distance, today_calories;
	private ListView history_list;
	private PedometerDataUtil pedometerDataUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_pedometer_activity);
		k_top_left_btn = (ImageView) findViewById(R.id.k_top_left_btn);
		k_top_center_title = (TextView) findViewById(R.id.k_top_center_title);
		k_top_left_btn.setImageResource(R.drawable.k_img_common_return);
		k_top_left_btn.setOnClickListener(this);
		k_top_center_title.setText("健走");
		today_steps = (TextView) findViewById(R.id.pedometer_today_steps);
		today_distance = (TextView) findViewById(R.id.pedometer_today_distance);
		today_calories = (TextView) findViewById(R.id.pedometer_today_calories);
		history_list = (ListView) findViewById(R.id.pedometer_history_list);
		pedometerDataUtil = new PedometerDataUtil(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.k_top_left_btn) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsFactory.getAnalyser().onActivityResume(this);

		SharedPreferences share = getSharedPreferences("state", MODE_PRIVATE);
		today_steps.setText(share.getInt("steps", 0) + "");
		today_distance.setText(String.format("%.2f公里", share.getFloat("kilometers", 0)));
		today_calories.setText((int) share.getFloat("calories", 0) + "大卡");

		pedometerDataUtil.getPedometerList(getCurrentUserId(), DateUtils.curLastMonth(), null,
				new PedometerDataUtil.PedometerCallBack() {
					@Override
					public void loadPedometerData(List<Pedometer> data) {
						showHistory(data);
					}
				});
	}

	private void showHistory(List<Pedometer> data) {
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		if (data != null) {
			for (int i = data.size() - 1; i >= 0; i--) {// 最近的在前
				Pedometer p = data.get(i);
				Map<String, String> item = new HashMap<String, String>();
				item.put("date", p.getPedometer_time());
				item.put("steps", p.getSteps() + "步  " + p.getCalories() + "大卡");
				items.add(item);
			}
		}
		history_list.setAdapter(new SimpleAdapter(this, items, android.R.layout.simple_list_item_2,
				new String[] { "date", "steps" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}
}
