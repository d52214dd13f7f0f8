package com.talmelia.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * 语音合成管理器工厂：使用系统的TextToSpeech
 */
public class TtsManagerFactory {

	private static ITtsManager ttsManager = new SystemTtsManager();

	public static ITtsManager getITtsManager() {
		return ttsManager;
	}

	private static class SystemTtsManager implements ITtsManager, TextToSpeech.OnInitListener {
		private TextToSpeech tts;
		private String pendingText;

		@Override
		public void speak(Context context, String text) {
			if (tts == null) {
				// 引擎初始化完成后再发音
				pendingText = text;
				tts = new TextToSpeech(context.getApplicationContext(), this);
			} else {
				tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
			}
		}

		@Override
		public void onInit(int status) {
			if (status == TextToSpeech.SUCCESS) {
				tts.setLanguage(Locale.CHINA);
				tts.speak(pendingText, TextToSpeech.QUEUE_FLUSH, null);
			}
		}
	}
}
