package com.talmelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.kang.hypotension.R;

import com.talmelia.device.BpMonitor;
import com.talmelia.measure.HealthRecord;
import com.talmelia.util.DBManager;
import com.talmelia.util.Util;

/** J9: the home screen's measure button reads the Bluetooth monitor, shows the reading and saves it. */
@RunWith(RobolectricTestRunner.class)
public class MeasureBloodPressureTest {
	@Rule
	public AppStart.Server server = new AppStart.Server();

	/** Switches the monitor on, logs in and presses the measure button on the home screen, while unnamed devices at
	 *  these addresses are heard first; returns that screen. */
	private View measure(int sbp, int dbp, int pulse, String... unnamedNearby) {
		BpMonitor.install(sbp, dbp, pulse);
		View home = AppStart.loginAs(server.stub, "13800000001", "secret1").getWindow().getDecorView();
		home.findViewById(R.id.k_btn_measure).performClick();
		for (String address : unnamedNearby)
			for (BluetoothAdapter.LeScanCallback scan : new ArrayList<BluetoothAdapter.LeScanCallback>(
					shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()))
				scan.onLeScan(ShadowBluetoothDevice.newInstance(address), -50, new byte[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		return home;
	}

	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheMonitorsReadingAndSavesIt() throws InterruptedException {
		View home = measure(128, 82, 72);
		assertEquals("128/82", text(home, R.id.tv_meature_blood_pressure_wisdom_four));
		assertEquals("72", text(home, R.id.tv_heart_rate__wisdom_four));
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("128/82", text(pop, R.id.tv_blood_press_activity_pop));

		pop.findViewById(R.id.btn_wisdom_test_four_activity_pop_save).performClick();
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		List<HealthRecord> saved = db.findHealthRecords(null, null, null);
		for (int i = 0; i < 50 && saved.isEmpty(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			saved = db.findHealthRecords(null, null, null);
		}
		assertEquals(1, saved.size());
		assertEquals(128, saved.get(0).sbp_value);
		assertEquals(82, saved.get(0).dbp_value);
		assertEquals(72, saved.get(0).pulse_value);
		assertTrue("uploaded", db.findNoUploadHealthRecords(saved.get(0).family_id).isEmpty());
	}

	@Test
	public void anUnnamedDeviceNearbyIsPassedOver() {
		assertEquals("128/82", text(measure(128, 82, 72, "5C:31:3E:00:00:01"), R.id.tv_meature_blood_pressure_wisdom_four));
	}

	@Test
	public void aFrameWithAnErrorCodeShowsTheMonitorsError() {
		assertEquals("哎呦~ 测量失败\n" + Util.getCheckErrorMSG(0xE1), text(measure(0, 0xE1, 0), R.id.iv_reminder));
	}
}
