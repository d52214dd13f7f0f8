/*
 * Builds the slide-out side menu and routes its taps: one click handler handles every wired row,
 * logs an analytics event for most of them, then either starts a separate activity or swaps the
 * fragment in the host's center_frame container. The host activity must be a HomeFragmentActivity,
 * because the handler and showContentFragment cast to it to reach its music and song-list layouts
 * and its showLeft method. The product id test appears in both onCreateView and onClick, so the
 * row's label and its target always agree.
 */
package frame.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.kang.hypotension.R;

import com.talmelia.TalmeliaApplication;
import com.talmelia.activity.FriendsListActivity;
import com.talmelia.activity.HealthDataChartActivity;
import com.talmelia.activity.HealthTipsActivity;
import com.talmelia.activity.HomeFragmentActivity;
import com.talmelia.activity.PedometerActivity;
import com.talmelia.activity.UserInfoActivity;
import com.talmelia.analytics.AnalyticsFactory;
import com.talmelia.analytics.KangAnalyticsEventFactory;
import com.talmelia.auth.LoginActivity;
import com.talmelia.community.HypertensionQAFragment;
import com.talmelia.util.UITool;

/**
 * Menu rows are found in onCreateView and stored in these fields; the fragment registers itself as
 * their click listener.
 */
public class LeftFragment extends Fragment implements View.OnClickListener {

	LinearLayout healthData;
	LinearLayout mainPage;
	LinearLayout notifySetting;
	LinearLayout setting;
	LinearLayout health_tips;
	LinearLayout list_friends,userinfo,listFamilies,privateDoctor,productMsg,reqFeedback;
	LinearLayout  btnCommunity;
	TextView loginRegister;
	ImageView user_info_im;
	TextView user_info_text;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.k_left_fragment, null);

		mainPage = (LinearLayout) view.findViewById(R.id.mainPage);
		healthData = (LinearLayout) view.findViewById(R.id.health_data);

		user_info_im = (ImageView) view.findViewById(R.id.user_info_im);
		user_info_text = (TextView) view.findViewById(R.id.user_info_text);

		// Products without bit 1 in their product id get the pedometer entry instead of user info
		if ((1 & TalmeliaApplication.getSharedApplication().getChannel().productId) == 0) {
			user_info_im.setImageDrawable(getResources().getDrawable(R.drawable.k_btn_left_pedometer));
			user_info_text.setText(R.string.k_left_menu_pedometer_data);
		}

		notifySetting = (LinearLayout) view.findViewById(R.id.notify_setting);
		userinfo = (LinearLayout) view.findViewById(R.id.user_info);
		health_tips = (LinearLayout) view.findViewById(R.id.btn_go_to_health_tips_activity);
		setting = (LinearLayout) view.findViewById(R.id.setting);

		list_friends = (LinearLayout) view.findViewById(R.id.list_friends);

		btnCommunity = (LinearLayout) view.findViewById(R.id.btn_blood_community);

		health_tips.setOnClickListener(this);
		mainPage.setOnClickListener(this);
		healthData.setOnClickListener(this);
		list_friends.setOnClickListener(this);
		notifySetting.setOnClickListener(this);
		setting.setOnClickListener(this);

		btnCommunity.setOnClickListener(this);

		// Only this row is null-checked, so the layout may omit it; every other row is
		// dereferenced directly and must exist in the layout.
		if (userinfo != null)
			userinfo.setOnClickListener(this);

		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	public void onResume() {
		super.onResume();
	}

	/**
	 * Dispatches on the tapped view's id; an id that matches no branch does nothing, and the
	 * community row is the only branch that logs no analytics event.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.mainPage) {
			analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.BloodPressureManage);
			// The main page path shows the music layout with an opaque white background (-1 as an
			// ARGB int) and hides the song list, the reverse of what showContentFragment does to
			// the music layout.
			UITool.showMainPage(getActivity(), new Intent());
			((HomeFragmentActivity) getActivity()).musicLayout.setBackgroundColor(-1);
			((HomeFragmentActivity) getActivity()).musicLayout
					.setVisibility(LinearLayout.VISIBLE);
			((HomeFragmentActivity) getActivity()).songlistLayout
					.setVisibility(LinearLayout.GONE);
			((HomeFragmentActivity) getActivity()).showLeft();
		} else if (id == R.id.health_data) {
			analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.HealthData);
			showActivity(HealthDataChartActivity.class);
		} else if (id == R.id.notify_setting) {
			analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.Notification);
			showContentFragment(new NotifyFragment());
		} else if (id == R.id.setting) {
			analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.SettingCenter);
			showContentFragment(new SettingFragment());
		} else if (id == R.id.btn_go_to_health_tips_activity) {
			analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.HealthNews);
			showActivity(HealthTipsActivity.class);
		} else if (id == R.id.list_friends) {
			analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.RelativeManage);
			showActivity(FriendsListActivity.class);
		} else if (id == R.id.user_info) {
			analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.UserInfo);

			// Same lowest-bit test as in onCreateView: productId 2 gives 2 & 1 = 0 and opens the
			// pedometer, while productId 3 gives 1 and falls through to the login check.
			if ((1 & TalmeliaApplication.getSharedApplication().getChannel().productId) == 0) {
				showActivity(PedometerActivity.class);
			} else if(checkHasLogin()){
				showActivity(UserInfoActivity.class);
			} else {
				showActivity(LoginActivity.class);
			}
		} else if (id == R.id.btn_blood_community) {
			showContentFragment(new HypertensionQAFragment());

		}

	}

	/**
	 * Maps the menu enum to the analytics event and reports it against the host activity.
	 */
	private void analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT event) {

		AnalyticsFactory.getAnalyser().onEvent(getActivity(),
				KangAnalyticsEventFactory.getNomalEvent(event));
	}

	/**
	 * Hides both host layouts so the replaced center_frame content is visible, then swaps in the
	 * new fragment.
	 */
	private void showContentFragment(Fragment fragment) {
		((HomeFragmentActivity) getActivity()).musicLayout
				.setBackgroundColor(-1);
		((HomeFragmentActivity) getActivity()).musicLayout
				.setVisibility(LinearLayout.GONE);
		((HomeFragmentActivity) getActivity()).songlistLayout
				.setVisibility(LinearLayout.GONE);
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		// Replace removes whatever fragment currently sits in center_frame, so repeated taps do
		// not stack fragments.
		transaction.replace(R.id.center_frame, fragment);
		// The commit is queued rather than run at once; committing after the host has saved its
		// state throws IllegalStateException.
		transaction.commit();
		((HomeFragmentActivity) getActivity()).showLeft();
	}

	/**
	 * Starts the given activity class with an explicit intent built from the host activity.
	 */
	private void showActivity(Class<?> fragment) {
		Intent i = new Intent(getActivity(), fragment);
		startActivity(i);
	}

	private boolean checkHasLogin() {

		// The login state is read from the shared application on each tap, so a login made
		// elsewhere takes effect without rebuilding the menu.
		return TalmeliaApplication.getSharedApplication().isLogin();
	}


}
