package com.talmelia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cn.kang.hypotension.R;

import com.talmelia.AppStart;
import com.talmelia.refresh.PullToRefreshListView;
import com.talmelia.util.DBManager;
import com.talmelia.util.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class HealthTipsActivityTest {
	@Rule
	public AppStart.Server server = new AppStart.Server();
	private Application app = RuntimeEnvironment.getApplication();

	private void waitForText(final Activity screen, final int id) {
		AppStart.until(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) screen.findViewById(id)).getText().length() > 0;
			}
		});
	}

	@Test
	public void tipsFromTheMenuRefreshAndOpenTheirDetail() {
		AppStart.guestHome().findViewById(R.id.btn_go_to_health_tips_activity).performClick();
		final HealthTipsActivity tips = (HealthTipsActivity) AppStart.next();
		final ListView list = ((PullToRefreshListView) tips.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		AppStart.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 1;
			}
		});
		AppStart.show(tips);
		// the newest three tips head the page in the pager, the rest are rows below it
		assertEquals(4, new DBManager(app).queryHealthTips().size());
		assertEquals(2, list.getAdapter().getCount());

		tips.onPullDownToRefresh(null);
		assertTrue(AppStart.untilToast("暂无更新！"));
		assertEquals(2, list.getAdapter().getCount());

		list.performItemClick(null, 1, 1);
		Activity detail = AppStart.next();
		waitForText(detail, R.id.health_tips_title);
		assertEquals("每天测量血压的最佳时间", ((TextView) AppStart.show(detail).findViewById(R.id.health_tips_title)).getText().toString());
		assertTrue(((TextView) detail.findViewById(R.id.health_tips_content)).getText().toString().startsWith("早晨起床后一小时内"));
		assertTrue("read tips are marked", new DBManager(app).queryHealthTips().getLast().isRead());
	}

	@Test
	public void aPushedTipOpensItsDetailFromTheNotification() {
		AppStart.loginAs(server.stub, "13800138000", "abc123");
		final String clientId = SharedPreferencesUtil.getPushClientId(app);
		assertEquals(32, clientId.length());
		// the push client id reaches the server, and the login of the next start keeps it on the user
		assertTrue(AppStart.until(new Callable<Boolean>() {
			public Boolean call() {
				return server.stub.knowsClient(clientId);
			}
		}));
		AppStart.restart();
		assertEquals(clientId, server.stub.clientId("13800138000"));

		Intent push = new Intent("com.igexin.sdk.action." + app.getPackageName());
		push.setPackage(app.getPackageName());
		push.putExtra("action", 10001);
		push.putExtra("payload", "openHealthTip_健康小贴士_低盐饮食有助于控制血压_2".getBytes(StandardCharsets.UTF_8));
		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();

		Activity detail = Robolectric.buildActivity(HealthTipsDetailActivity.class, open).setup().get();
		waitForText(detail, R.id.health_tips_title);
		assertEquals("低盐饮食有助于控制血压", ((TextView) AppStart.show(detail).findViewById(R.id.health_tips_title)).getText().toString());
	}

	/** The weather screen, as Android starts it: its button locates the phone and shows the weather of its city. */
	@Test
	@Config(shadows = Gazetteer.class)
	public void weatherOfTheCityThePhoneIsIn() {
		Activity weather = Robolectric.buildActivity(WeatherActivity.class, new Intent(app, WeatherActivity.class)).setup().get();
		ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		TextView shown = (TextView) weather.findViewById(R.id.t_location);

		locations.simulateLocation(Gazetteer.place("拉萨市", 29.65, 91.13));
		assertNull("a city the server has no weather for", AppStart.toastAfter(weather.findViewById(R.id.btn_weather)));
		assertEquals("", shown.getText().toString());

		locations.simulateLocation(Gazetteer.place("北京市", 39.90, 116.40));
		assertEquals("开始获取天气！", AppStart.toastAfter(weather.findViewById(R.id.btn_weather)));
		assertTrue(shown.getText().toString().startsWith("WeatherInfo{h_temperature='12', l_temperature='2', weather='晴'"));
	}

	/** Android's geocoder: the city of each place the test puts. */
	@Implements(Geocoder.class)
	public static class Gazetteer {
		private static final List<Address> places = new ArrayList<Address>();

		static Location place(String city, double latitude, double longitude) {
			Address address = new Address(Locale.CHINA);
			address.setLocality(city);
			address.setLatitude(latitude);
			address.setLongitude(longitude);
			places.add(address);
			Location location = new Location(LocationManager.NETWORK_PROVIDER);
			location.setLatitude(latitude);
			location.setLongitude(longitude);
			return location;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			List<Address> found = new ArrayList<Address>();
			for (Address address : places) {
				if (address.getLatitude() == latitude && address.getLongitude() == longitude) {
					found.add(address);
				}
			}
			return found;
		}
	}
}
