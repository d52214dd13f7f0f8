package com.talmelia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.kang.hypotension.R;

import com.talmelia.activity.HomeFragmentActivity;
import com.talmelia.server.StubServer;
import com.talmelia.util.SharedPreferencesUtil;
import com.talmelia.util.Util;

/**
 * The start: runs the replacement server, launches LogoActivity as the launcher would and follows the screens the app
 * opens (printing each one's name and visible texts) until the home screen shows.
 * mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	private StubServer server;

	@Before
	public void startServer() {
		server = StubServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void firstLaunchReachesHome() {
		Activity screen = show(Robolectric.buildActivity(LogoActivity.class).setup().get());
		for (int i = 0; i < 5 && !(screen instanceof HomeFragmentActivity); i++) {
			if (screen instanceof LaunchTipActivity) {
				ViewPager pages = (ViewPager) screen.findViewById(R.id.vp_slide_page);
				pages.setCurrentItem(pages.getAdapter().getCount() - 1);
				show(screen).findViewById(R.id.btn_experience).performClick();
			}
			screen = show(next());
		}
		assertTrue("the app did not reach the home screen", screen instanceof HomeFragmentActivity);
		assertTrue(screen.findViewById(R.id.slidingMenu) != null && screen.findViewById(R.id.center_frame) != null);
	}

	/**
	 * Registers mobile/password on the server with an SMS code, through Util as QuickLoginActivity does, then, from
	 * the guest's home screen, logs in through the menu's login screen as the user does; returns the home screen it opens.
	 */
	public static Activity loginAs(StubServer server, String mobile, String password) {
		Context app = RuntimeEnvironment.getApplication();
		String serverUrl = app.getString(R.string.server_url);
		try {
			Util.getContent((String.format(app.getString(R.string.sms_verifycode_url), serverUrl) + "?type=1").replace("{mobile}", mobile));
			HashMap<String, String> registerInfo = new HashMap<String, String>();
			registerInfo.put("mobile", mobile);
			registerInfo.put("password", password);
			registerInfo.put("validatecode", server.smsCode(mobile));
			registerInfo.put("channel", "0");
			Util.registUser(String.format(app.getString(R.string.user_register_url_v2), serverUrl), registerInfo);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		SharedPreferencesUtil.saveLaunchState(app, false);
		show(Robolectric.buildActivity(LogoActivity.class).setup().get());
		show(next()).findViewById(R.id.user_info).performClick();
		Activity login = show(next());
		((EditText) login.findViewById(R.id.k_auth_act_login_et_mobile)).setText(mobile);
		((EditText) login.findViewById(R.id.k_auth_act_login_et_password)).setText(password);
		login.findViewById(R.id.k_auth_act_login_btn_login).performClick();
		return show(next());
	}

	/** Runs what the current screen posted, then opens the screen it started. */
	public static Activity next() {
		Intent intent = null;
		for (int i = 0; i < 50 && intent == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		if (intent == null) {
			return null;
		}
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Idles (up to 5 s of real time, for the app's threads) until the app has shown a toast with this text. */
	public static boolean toastShown(String text) throws InterruptedException {
		for (int i = 0; i < 50 && !ShadowToast.showedToast(text); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return ShadowToast.showedToast(text);
	}

	/** A finger drawn over the view from fromY to toY: pulls a list down (refresh) or up (load more). */
	public static void drag(View view, float fromY, float toY) {
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		float[] ys = { fromY, (fromY + toY) / 2, toY, toY };
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < actions.length; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Activity show(Activity screen) {
		if (screen != null) {
			shadowOf(Looper.getMainLooper()).idle();
			StringBuilder texts = new StringBuilder();
			collectTexts(screen.getWindow().getDecorView(), texts);
			System.out.println("[screen] " + screen.getClass().getSimpleName() + ":" + texts);
		}
		return screen;
	}

	private static void collectTexts(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" | ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
