package com.talmelia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import cn.kang.hypotension.R;

import com.talmelia.AppStart;
import com.talmelia.CommonActivity;
import com.talmelia.channel.Channel;
import com.talmelia.channel.ChannelUtil;
import com.talmelia.measure.Pedometer;
import com.talmelia.services.UploadStepService;
import com.talmelia.util.DBManager;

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

	/** What StepService leaves: today's figures in "state" and the day's row in its table. */
	private void walked(int userId, String day, int steps) {
		app.getSharedPreferences("state", Context.MODE_PRIVATE).edit().putInt("steps", steps).putFloat("calories", steps / 25)
				.putFloat("kilometers", steps * 0.0007f).commit();
		Pedometer walk = new Pedometer();
		walk.setUser_id(userId);
		walk.setPedometer_time(day);
		walk.setSteps(steps);
		walk.setCalories(steps / 25);
		new DBManager(app).savePedometer(walk);
	}

	@Test
	public void aProductWithoutBitOneOpensThePedometerFromTheMenu() {
		Bundle metaData = new Bundle();
		metaData.putString("KANG_PRODUCT", "hypertension");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
		walked(-1, new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L)), 8000);
		walked(-1, new SimpleDateFormat("yyyy-MM-dd").format(new Date()), 3500);

		AppStart.guestHome().findViewById(R.id.user_info).performClick();
		Activity pedometer = AppStart.next();
		final ListView history = (ListView) pedometer.findViewById(R.id.pedometer_history_list);
		AppStart.until(new Callable<Boolean>() {
			public Boolean call() {
				return history.getAdapter() != null;
			}
		});
		AppStart.show(pedometer);
		assertEquals("3500", text(pedometer, R.id.pedometer_today_steps));
		assertEquals("2.45公里", text(pedometer, R.id.pedometer_today_distance));
		assertEquals("140大卡", text(pedometer, R.id.pedometer_today_calories));
		assertEquals(2, history.getAdapter().getCount());
		assertEquals("8000步  320大卡", ((Map<?, ?>) history.getAdapter().getItem(1)).get("steps"));
	}

	@Test
	public void healthDataShowsTodaysStepsAndTheServersStepReport() {
		Activity home = AppStart.loginAs(server.stub, "13800138001", "secret1");
		walked(CommonActivity.getCurrentUserId(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()), 3500);
		AppStart.runStarted(UploadStepService.class);

		home.findViewById(R.id.health_data).performClick();
		final Activity data = AppStart.next();
		AppStart.until(new Callable<Boolean>() {
			public Boolean call() {
				return text(data, R.id.step_avpdata).contains("日均");
			}
		});
		AppStart.show(data);
		assertEquals("3500", text(data, R.id.today_step));
		assertEquals("140大卡", text(data, R.id.today_step_ko));
		assertEquals("第1天  日均3500步", text(data, R.id.step_avpdata));

		data.findViewById(R.id.walklayout).performClick();
		assertEquals(PedometerActivity.class, AppStart.next().getClass());
	}
}
