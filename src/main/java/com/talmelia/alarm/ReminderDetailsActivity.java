/*
 * Shows the details of a fired reminder on a screen without a title bar. onCreate reads the
 * reminder text from the intent under REMINDER_CONFIG_TEXT, the same key ReminderCenter puts into
 * each alarm intent. initView then binds the widgets and initData parses the text into them, so
 * initView has to run first. Both buttons simply close the screen, and onResume and onPause report
 * the activity to analytics.
 */
package com.talmelia.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.kang.hypotension.R;

import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.util.ComonLog;

public class ReminderDetailsActivity extends Activity implements OnClickListener{
	private ImageView k_top_left_btn;
	private TextView k_top_center_title;

	private Button kk_OK_btn;
	private Button kk_cancel_btn;
	private String configText;
	private TextView reminderMedicineName;
	private TextView reminderMedicineNum;
	private LinearLayout reminderMedicineLayout;
	private TextView reminderDetailMsg;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to be called before setContentView, otherwise the window feature can no longer be
		// requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.k_activity_reminder_details);
		Intent intent = getIntent();
		// The activity depends on this extra; without it configText is null and initData fails at
		// the split.
		configText = intent.getStringExtra(ReminderCenter.REMINDER_CONFIG_TEXT);
		initView();
		initData();
	}
	
	private void initView(){
		kk_OK_btn = (Button) findViewById(R.id.kk_OK_btn);
		kk_cancel_btn = (Button) findViewById(R.id.kk_cancel_btn);
		kk_OK_btn.setOnClickListener(this);
		kk_cancel_btn.setOnClickListener(this);
		
		k_top_left_btn = (ImageView) findViewById(R.id.k_top_left_btn);
		// The back button is hidden rather than removed, so the title bar keeps its layout and OK
		// and cancel remain the on-screen exits.
		k_top_left_btn.setVisibility(View.INVISIBLE);
		k_top_center_title = (TextView) findViewById(R.id.k_top_center_title);
		
		reminderMedicineLayout = (LinearLayout) findViewById(R.id.reminderMedicineLayout);
		reminderDetailMsg = (TextView) findViewById(R.id.reminderDetailMsg);
		reminderMedicineName = (TextView) findViewById(R.id.reminderMedicineName);
		reminderMedicineNum = (TextView) findViewById(R.id.reminderMedicineNum);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both buttons only finish the activity; neither changes the stored reminder.
		case R.id.kk_OK_btn:
			finish();
			break;
		case R.id.kk_cancel_btn:
			finish();
			break;

		default:
			break;
		}
		
	}
	
	private void initData(){
		// configText 为逗号分隔的 key=value 串
		String[] alarmThing_bits = configText.split(",");
		String person_name = alarmThing_bits[0].trim();
		int index = person_name.indexOf("=");
		if (index >= 0) {
			person_name = person_name.substring(index + 1);
		} else {
			person_name = "";
		}
		
		String medicine_name = alarmThing_bits[1].trim();
		int index1 = medicine_name.indexOf("=");
		if (index1 >= 0) {
			medicine_name = medicine_name.substring(index1 + 1);
		} else {
			medicine_name = "";
		}
		
		String reminder_count = alarmThing_bits[2].trim();
		int index2 = reminder_count.indexOf("=");
		if (index1 >= 0) {
			reminder_count = reminder_count.substring(index2 + 1);
		} else {
			reminder_count = "";
		}
		
		String reminder_type = alarmThing_bits[6].trim();
		int index5 = reminder_type.indexOf("=");
		if (index5 >= 0) {
			reminder_type = reminder_type.substring(index5 + 1);
			ComonLog.d("ZDY", "--->"+reminder_type.toString());
		} else {
			reminder_type = "";
		}
		ComonLog.d("ZDY", reminder_type.toString());
		String title;
		String msg;
		// Type "0" is a medicine reminder and shows the medicine name and count; any other value
		// is treated as a measurement reminder and hides the medicine section.
		if(reminder_type.trim().equals("0")){
			title = getString(R.string.k_medicine_remind_msg_title);
			msg = person_name+"："+"请及时服药!";
			reminderMedicineName.setText(medicine_name);
			reminderMedicineNum.setText(reminder_count);
		}else{
			title = getString(R.string.k_measure_remind_msg_title);
			msg = person_name+"："+"请及时做检测!";
			reminderMedicineLayout.setVisibility(View.GONE);
		}
		k_top_center_title.setText(title);
		reminderDetailMsg.setText(msg);
	}
	
	 @Override
		public void onResume() {// 在显示activity时调用
			super.onResume();
			// Paired with the onPause call below so analytics records each period in which the
			// screen is visible.
			AnalyticsFactory.getAnalyser().onActivityResume(this);

		}

		@Override
		public void onPause() {// 在activity不可见时调用
			super.onPause();
			AnalyticsFactory.getAnalyser().onActivityPause(this);

		}
}
