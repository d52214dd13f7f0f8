/*
 * Builds a personal home screen that shows a date, a blood pressure pair, a pulse value and a
 * message chosen from a chart position, with a seek bar marker and two round buttons. onCreateView
 * inflates the layout, looks up and sizes the views from the screen width, then fills in fixed
 * sample values. Listeners are attached later in onActivityCreated. The history button opens the
 * health data chart, and the left title button opens the host's left menu.
 */
package frame.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.kang.hypotension.R;

import com.talmelia.TalmeliaApplication;
import com.talmelia.activity.HealthDataChartActivity;
import com.talmelia.activity.HomeFragmentActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.widget.ComonSeekBar;
import com.talmelia.widget.LinePoint;

public class PersonSelfMsgFragment extends Fragment implements View.OnClickListener {

	/** Log 输出标志 */
	private static final String TAG = PersonSelfMsgFragment.class
			.getSimpleName();

	private View view;
	private TextView tvBloodPress;
	private TextView tvBmp;
	private TextView tvDate;
	private TextView tvBloodReq;
	private ImageView btnLeft;
	private ImageView btnRight;
	private ImageView btnImageHeader;
	private ImageView circleBack;
	private ImageView btnHealth;
	private ImageView btnHistory;
	private ComonSeekBar comonSeekBar;
	private LinePoint linePoint = null;
	/**
	 * Read when the fragment instance is built, not when its view is created; every size below is
	 * an integer fraction of it.
	 */
	int screemW = TalmeliaApplication.screen_width;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.k_personself_homeactivity, null);
		initView();
		// Sample values; the marker position used for the message is set inside setData.
		setData("2014-12-10", "125", "85", "100", 45.0f);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// btnHealth gets a listener here, but onClick has no branch for it, and the right button's
		// branch is empty.
		setListener();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_home_left_self_activity) {
			((HomeFragmentActivity) getActivity()).showLeft();

		} else if (id == R.id.btn_home_right_self_activity) {
			// 右侧按钮暂无操作
		} else if (id == R.id.btn_history) {
			Intent intent = new Intent(getActivity(),
					HealthDataChartActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * setX needs API 11, and the lint suppression allows it with a lower minimum SDK.
	 */
	@SuppressLint("NewApi")
	private void initView() {

		linePoint = new LinePoint();

		btnLeft = (ImageView) view
				.findViewById(R.id.btn_home_left_self_activity);
		btnRight = (ImageView) view
				.findViewById(R.id.btn_home_right_self_activity);
		comonSeekBar = (ComonSeekBar) view.findViewById(R.id.comon_seek_bar);
		btnImageHeader = (ImageView) view
				.findViewById(R.id.btn_person_self_home_fragment_im_user_header);
		btnHealth = (ImageView) view.findViewById(R.id.btn_health);
		btnHistory = (ImageView) view.findViewById(R.id.btn_history);
		tvBloodPress = (TextView) view
				.findViewById(R.id.tv_high_press_activity_homeself);
		tvBmp = (TextView) view.findViewById(R.id.tv_bmp_activity_homeself);
		tvDate = (TextView) view.findViewById(R.id.tv_date);
		tvBloodReq = (TextView) view.findViewById(R.id.k_blood_msg_req);

		// Buttons are sized to one sixth of the screen width with integer division; e.g. 720 px
		// gives 120 px squares, history at x=55 (720/13) and health at x=553 (7200/13).
		btnHistory.setMinimumHeight(screemW / 6);
		btnHistory.setMinimumWidth(screemW / 6);
		btnHistory.setMaxHeight(screemW / 6);
		btnHistory.setMaxWidth(screemW / 6);
		btnHistory.setX(screemW / 13);
		btnHealth.setMaxHeight(screemW / 6);
		btnHealth.setMaxWidth(screemW / 6);
		btnHealth.setMinimumHeight(screemW / 6);
		btnHealth.setMinimumWidth(screemW / 6);
		btnHealth.setX(screemW * 10 / 13);

		// setTextSize(float) takes sp units, so a 720 px wide screen gives 720/14 = 51 sp text.
		tvBloodPress.setTextSize(screemW / 14);
		tvBmp.setTextSize(screemW / 14);

	}

	private void setListener() {
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		btnHistory.setOnClickListener(this);
		btnHealth.setOnClickListener(this);
	}

	private void setData(String time, String bloodH, String bloodL,
			String bpm, float pointY) {
		// The marker and the seek bar are both placed at 35 before the message is chosen.
		linePoint.setY(35f);
		comonSeekBar.setPoint(35);
		tvDate.setText(time);
		tvBloodPress.setText(bloodH + "/" + bloodL);
		tvBmp.setText(bpm);

		String bloodmsgreq;
		float getmY = linePoint.getmY();

		// Buckets are 20 units wide from 0 to 120, and the top one includes 120; e.g. 35 falls in
		// [20,40) and picks the _two text. Negative values, values above 120 and NaN get the
		// default text.
		if (getmY >= 0 && getmY < 20) {
			bloodmsgreq = this.getResources().getString(
					R.string.k_self_msg_activity_text_blood_one);
		} else if (getmY >= 20 && getmY < 40) {
			bloodmsgreq = this.getResources().getString(
					R.string.k_self_msg_activity_text_blood_two);
		} else if (getmY >= 40 && getmY < 60) {
			bloodmsgreq = this.getResources().getString(
					R.string.k_self_msg_activity_text_blood_three);
		} else if (getmY >= 60 && getmY < 80) {
			bloodmsgreq = this.getResources().getString(
					R.string.k_self_msg_activity_text_blood_four);
		} else if (getmY >= 80 && getmY < 100) {
			bloodmsgreq = this.getResources().getString(
					R.string.k_self_msg_activity_text_blood_five);
		} else if (getmY >= 100 && getmY <= 120) {
			bloodmsgreq = this.getResources().getString(
					R.string.k_self_msg_activity_text_blood_six);
		} else {
			bloodmsgreq = this.getResources().getString(
					R.string.k_self_msg_activity_text_blood);
		}
		tvBloodReq.setText(bloodmsgreq);
	}

	@Override
	public void onResume() {
		super.onResume();

		/** 使用统计分析 */
		AnalyticsFactory.getAnalyser().onFragmentResume(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();

		/** 使用统计分析 */
		AnalyticsFactory.getAnalyser().onFragmentPause(TAG);
	}
}
