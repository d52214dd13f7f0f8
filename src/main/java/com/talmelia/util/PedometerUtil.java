package com.talmelia.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talmelia.pcalculate.PedometerSettings;

/**
 * 由步数算距离和热量，今日数据写到SharedPreferences "state"（steps、calories、kilometers）
 */
public class PedometerUtil {

	private PedometerSettings settings;
	private SharedPreferences state;

	public PedometerUtil(Context context, PedometerSettings settings) {
		this.settings = settings;
		state = context.getSharedPreferences("state", Context.MODE_PRIVATE);
	}

	public float getKilometers(int steps) {
		return steps * settings.getStepLength() / 100000f;
	}

	/**
	 * 步行消耗的热量（大卡）= 体重(kg) × 0.708 × 距离(km)
	 */
	public float getCalories(int steps) {
		return settings.getBodyWeight() * 0.708f * getKilometers(steps);
	}

	public void saveState(int steps) {
		state.edit().putInt("steps", steps)
				.putFloat("calories", getCalories(steps))
				.putFloat("kilometers", getKilometers(steps))
				.commit();
	}
}
