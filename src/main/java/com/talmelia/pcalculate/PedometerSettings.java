package com.talmelia.pcalculate;

import org.json.JSONObject;

/**
 * 计步设置：步长和体重，取自用户资料的身高、体重
 */
public class PedometerSettings {

	private float stepLength = 70; // 厘米
	private float bodyWeight = 60; // 公斤

	public PedometerSettings(JSONObject regInfo) {
		if (regInfo != null) {
			float height = (float) regInfo.optDouble("height", 0);
			if (height > 0) {
				stepLength = height * 0.415f;
			}
			float weight = (float) regInfo.optDouble("weight", 0);
			if (weight > 0) {
				bodyWeight = weight;
			}
		}
	}

	public float getStepLength() {
		return stepLength;
	}

	public float getBodyWeight() {
		return bodyWeight;
	}
}
