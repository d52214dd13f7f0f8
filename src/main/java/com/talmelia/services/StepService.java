package com.talmelia.services;

import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;

import com.talmelia.CommonActivity;
import com.talmelia.TalmeliaApplication;
import com.talmelia.measure.Pedometer;
import com.talmelia.pcalculate.PedometerSettings;
import com.talmelia.pcalculate.StepDisplayer;
import com.talmelia.util.DBManager;
import com.talmelia.util.PedometerUtil;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 计步服务：从加速度传感器检测步伐（Levente Bagi Pedometer 的算法），
 * 经StepDisplayer计数，今日数据写到SharedPreferences "state"，每10步和停止时存入DB的Pedometer表
 */
public class StepService extends Service implements SensorEventListener, StepDisplayer.Listener {

	private static final float Y_OFFSET = 240;
	private static final float SCALE = -Y_OFFSET / (SensorManager.STANDARD_GRAVITY * 2);
	private static final float LIMIT = 10;

	private SensorManager sensorManager;
	private StepDisplayer stepDisplayer;
	private PedometerUtil pedometerUtil;
	private DBManager mgr;
	private Pedometer today;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	private float lastValue;
	private float lastDirection;
	private float lastDiff;
	private float[] lastExtremes = new float[2];
	private int lastMatch = -1;

	@Override
	public void onCreate() {
		super.onCreate();
		mgr = new DBManager(this);
		JSONObject loginUser = TalmeliaApplication.getSharedApplication().getLoginUser();
		PedometerSettings settings = new PedometerSettings(loginUser == null ? null : loginUser.optJSONObject("regInfo"));
		pedometerUtil = new PedometerUtil(this, settings);
		stepDisplayer = new StepDisplayer(settings, pedometerUtil);
		stepDisplayer.addListener(this);
		loadToday();

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		sensorManager.unregisterListener(this);
		savePedometer();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 取今天已存的步数接着计
	 */
	private void loadToday() {
		String date = dateFormat.format(new Date());
		int userId = CommonActivity.getCurrentUserId();
		today = mgr.getPedometerByDate(userId, date);
		today.setUser_id(userId);
		today.setUser_name(CommonActivity.getCurrentUserName());
		today.setMobile(CommonActivity.getCurrentUserName());
		today.setPedometer_time(date);
		stepDisplayer.setSteps(today.getSteps());
	}

	private void savePedometer() {
		today.setIsUpload(Pedometer.NOTUPLOAD);
		today = mgr.savePedometer(today);
	}

	@Override
	public void stepsChanged(int value) {
		today.setSteps(value);
		today.setCalories((int) pedometerUtil.getCalories(value));
		today.setKilometers(pedometerUtil.getKilometers(value));
		pedometerUtil.saveState(value);
		if (value > 0 && value % 10 == 0) {
			savePedometer();
		}
	}

	@Override
	public void passValue() {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float v = 0;
		for (int i = 0; i < 3; i++) {
			v += Y_OFFSET + event.values[i] * SCALE;
		}
		v = v / 3;
		float direction = v > lastValue ? 1 : (v < lastValue ? -1 : 0);
		if (direction == -lastDirection) {
			// 方向改变：上一个值是极小值(0)或极大值(1)
			int extType = direction > 0 ? 0 : 1;
			lastExtremes[extType] = lastValue;
			float diff = Math.abs(lastExtremes[extType] - lastExtremes[1 - extType]);
			if (diff > LIMIT) {
				boolean isAlmostAsLargeAsPrevious = diff > lastDiff * 2 / 3;
				boolean isPreviousLargeEnough = lastDiff > diff / 3;
				boolean isNotContra = lastMatch != 1 - extType;
				if (isAlmostAsLargeAsPrevious && isPreviousLargeEnough && isNotContra) {
					if (!dateFormat.format(new Date()).equals(today.getPedometer_time())) {
						// 过了零点，存下昨天的，今天从0计起
						savePedometer();
						loadToday();
					}
					stepDisplayer.onStep();
					lastMatch = extType;
				} else {
					lastMatch = -1;
				}
			}
			lastDiff = diff;
		}
		lastDirection = direction;
		lastValue = v;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
