package com.talmelia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.hardware.Sensor;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import cn.kang.hypotension.R;

import com.talmelia.AppStart;
import com.talmelia.CommonActivity;
import com.talmelia.channel.Channel;
import com.talmelia.channel.ChannelUtil;
import com.talmelia.services.StepService;
import com.talmelia.services.StepServiceTest;
import com.talmelia.services.SyncStepService;
import com.talmelia.services.UploadStepService;
import com.talmelia.util.Util;

@RunWith(RobolectricTestRunner.class)
public class PedometerActivityTest {
	private final Channel portal = Channel.default_channel;
	@Rule
	public AppStart.Server server = new AppStart.Server();
	private Application app = RuntimeEnvironment.getApplication();

	@After
	public void restoreChannel() {
		ChannelUtil.clearCache();
		Channel.default_channel = portal;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void aProductWithoutBitOneOpensThePedometerFromTheMenu() {
		Bundle metaData = new Bundle();
		metaData.putString("KANG_PRODUCT", "hypertension");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
		AppStart.guestHome().findViewById(R.id.user_info).performClick();
		assertEquals(PedometerActivity.class, AppStart.next().getClass());
	}

	@Test
	public void aWalkAndTheDaysOnTheServerShowInHealthDataAndThePedometer() throws Exception {
		Sensor accelerometer = StepServiceTest.accelerometer();
		Activity home = AppStart.loginAs(server.stub, "13800138001", "secret1");
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
		// yesterday's walk, which the app on his phone uploaded then
		HashMap<String, String> day = new HashMap<String, String>();
		day.put("stepData", "{\"records\":[{\"measureDate\":\"" + yesterday + "\",\"stepCount\":\"6400\",\"energy\":\"256\",\"kilometers\":\"4.48\"}]}");
		Util.savePedometer(Util.getServiceUrl(app, R.string.save_step_url_v2) + "?token=" + CommonActivity.getToken(), day);
		AppStart.runStarted(StepService.class);
		StepServiceTest.walk(accelerometer, 200);
		AppStart.runStarted(SyncStepService.class);
		AppStart.runStarted(UploadStepService.class);
		// the server keeps today's walk with its distance
		final String kept = Util.getServiceUrl(app, R.string.get_step_url_v2) + CommonActivity.getToken();
		assertTrue(AppStart.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				JSONArray days = Util.getPedometer(kept).getJSONArray("records");
				return days.length() == 2 && "0.14".equals(days.getJSONObject(1).getString("kilometers"));
			}
		}));

		home.findViewById(R.id.health_data).performClick();
		final Activity data = AppStart.next();
		AppStart.until(new Callable<Boolean>() {
			public Boolean call() {
				return text(data, R.id.step_avpdata).contains("日均");
			}
		});
		AppStart.show(data);
		assertEquals("200", text(data, R.id.today_step));
		assertEquals("5大卡", text(data, R.id.today_step_ko));
		assertEquals("第2天  日均3300步", text(data, R.id.step_avpdata));

		data.findViewById(R.id.walklayout).performClick();
		Activity pedometer = AppStart.next();
		final ListView history = (ListView) pedometer.findViewById(R.id.pedometer_history_list);
		AppStart.until(new Callable<Boolean>() {
			public Boolean call() {
				return history.getAdapter() != null;
			}
		});
		AppStart.show(pedometer);
		assertEquals("0.14公里", text(pedometer, R.id.pedometer_today_distance));
		assertEquals(2, history.getAdapter().getCount());
		assertEquals("200步  5大卡", ((Map<?, ?>) history.getAdapter().getItem(0)).get("steps"));
		assertEquals("6400步  256大卡", ((Map<?, ?>) history.getAdapter().getItem(1)).get("steps"));
	}
}
