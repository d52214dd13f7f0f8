package com.talmelia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Service;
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
	@Rule
	public AppStart.Server server = new AppStart.Server();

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

	/** Registers mobile/password on the server with an SMS code, through Util as QuickLoginActivity does. */
	public static void register(StubServer server, String mobile, String password) {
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
	}

	/**
	 * Registers mobile/password on the server (register), then, from the guest's home screen, logs in through the
	 * menu's login screen as the user does; returns the home screen it opens.
	 */
	public static Activity loginAs(StubServer server, String mobile, String password) {
		register(server, mobile, password);
		Activity login = loginScreen();
		((EditText) login.findViewById(R.id.k_auth_act_login_et_mobile)).setText(mobile);
		((EditText) login.findViewById(R.id.k_auth_act_login_et_password)).setText(password);
		login.findViewById(R.id.k_auth_act_login_btn_login).performClick();
		return show(next());
	}

	/** Logs in on the server through Util, as LoginActivity does but without its screen: the reply the app gets. */
	public static JSONObject loginReply(String mobile, String password) {
		HashMap<String, String> loginInfo = new HashMap<String, String>();
		loginInfo.put("userName", mobile);
		loginInfo.put("password", password);
		return Util.login(Util.getServiceUrl(RuntimeEnvironment.getApplication(), R.string.user_login_url), loginInfo);
	}

	/** Starts the app (past the first-run introduction) and, as a guest, opens the login screen from the menu. */
	public static Activity loginScreen() {
		guestHome().findViewById(R.id.user_info).performClick();
		return show(next());
	}

	/** The process ends (what it held in memory is gone, the saved login stays) and the launcher starts the app again: the screen it opens. */
	public static Activity restart() {
		TalmeliaApplication app = TalmeliaApplication.getSharedApplication();
		app.setLoginUser(null);
		app.setLoginInfo(null);
		app.setLogin(false);
		show(Robolectric.buildActivity(LogoActivity.class).setup().get());
		return show(next());
	}

	/** Starts the app past the first-run introduction; returns the guest's home screen. */
	public static Activity guestHome() {
		SharedPreferencesUtil.saveLaunchState(RuntimeEnvironment.getApplication(), false);
		show(Robolectric.buildActivity(LogoActivity.class).setup().get());
		return show(next());
	}

	/** Runs what the app posted, then runs the service of that class it started last, as the system would. */
	public static <T extends Service> T runStarted(Class<T> cls) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = null;
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
				started = intent;
			}
		}
		assertTrue(cls.getSimpleName() + " was not started", started != null);
		return Robolectric.buildService(cls, started).create().startCommand(0, 1).get();
	}

	/** Idles the main looper, giving the app's threads time, until done says so (up to 10 s); returns its last answer. */
	public static boolean until(Callable<Boolean> done) {
		try {
			for (int i = 0; i < 200; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				if (done.call()) {
					return true;
				}
				Thread.sleep(50);
			}
			return false;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** As until, for a toast with this text. */
	public static boolean untilToast(final String text) {
		return until(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The replacement server around each test of a job: @Rule public AppStart.Server server = new AppStart.Server(). */
	public static class Server extends ExternalResource {
		public StubServer stub;

		@Override
		protected void before() {
			stub = StubServer.start();
		}

		@Override
		protected void after() {
			stub.stop();
		}
	}

	/** Runs what the current screen posted, then opens the screen it started. */
	public static Activity next() {
		Intent intent = null;
		for (int i = 0; i < 50 && intent == null; i++) {
			waitStep();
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

	/** Clicks the view, then idles (in up to 50 waitSteps) until a toast shows; returns its text, null if none. */
	public static String toastAfter(View view) {
		ShadowToast.reset();
		view.performClick();
		for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
			waitStep();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** Idles the main looper 200 ms, and gives the app's own threads (network calls) 50 ms of real time to answer. */
	public static void waitStep() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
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
