package com.talmelia.tts;

import android.content.Context;

public interface ITtsManager {
	public void speak(Context context, String text);
}
