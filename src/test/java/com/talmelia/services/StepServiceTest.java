package com.talmelia.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.talmelia.util.DBManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class StepServiceTest {

	/** The phone's accelerometer, as Robolectric's sensor shadow gives it. */
	public static Sensor accelerometer() {
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors().addSensor(accelerometer);
		return accelerometer;
	}

	private static ShadowSensorManager sensors() {
		return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
	}

	/** A walk: the vertical acceleration swings around gravity, 8 samples a stride. */
	public static void walk(Sensor accelerometer, int strides) {
		for (int i = 0; i < strides * 8; i++) {
			float z = SensorManager.STANDARD_GRAVITY + 5 * (float) Math.sin(i * Math.PI / 4);
			sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] { 0, 0, z }).build());
		}
	}

	@Test
	public void walkingIsCountedIntoTodaysStepsAndTheStepTable() {
		Application app = RuntimeEnvironment.getApplication();
		Sensor accelerometer = accelerometer();
		ServiceController<StepService> service = Robolectric.buildService(StepService.class).create();
		walk(accelerometer, 20);

		SharedPreferences state = app.getSharedPreferences("state", Context.MODE_PRIVATE);
		int steps = state.getInt("steps", 0);
		assertEquals(20, steps);
		assertTrue(state.getFloat("calories", 0) > 0);

		service.destroy();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(steps, new DBManager(app).getPedometerByDate(-1, today).getSteps());
	}
}
