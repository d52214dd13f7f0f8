package com.talmelia.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.kang.hypotension.R;

import com.talmelia.AppStart;
import com.talmelia.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HealthDataChartActivityTest {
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
	public void ownReadingsShowInChartListAndReport() {
		Activity home = AppStart.loginAs(server, "13800138000", "abc123");
		home.findViewById(R.id.radiobutton_switch_two).performClick();
		((EditText) home.findViewById(R.id.et_wisdom_test_activity_four_high_pressure)).setText("150");
		((EditText) home.findViewById(R.id.et_wisdom_test_activity_four_low_pressure)).setText("95");
		((EditText) home.findViewById(R.id.et_wisdom_test_activity_four_pulse)).setText("80");
		home.findViewById(R.id.k_confirm_data).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_wisdom_test_four_activity_pop_save).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		home.findViewById(R.id.health_data).performClick();
		Activity data = AppStart.show(AppStart.next());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		data.findViewById(R.id.btn_bottom_center_activity_health_data).performClick();
		AppStart.show(data);
		data.findViewById(R.id.btn_bottom_right_activity_health_data).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		AppStart.show(data);
		data.findViewById(R.id.weeklayout).performClick();
		Activity browser = AppStart.show(AppStart.next());
	}
}
