package com.talmelia.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 跑马灯：文字从右边进入，从左边移出，再从头开始
 */
public class AutoScrollTextView extends TextView {

	/** 每帧移动的像素 */
	private static final float STEP = 1f;
	private float viewWidth;
	private float step;
	private boolean isStarting;

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(WindowManager windowManager) {
		viewWidth = getWidth();
		if (viewWidth == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(dm);
			viewWidth = dm.widthPixels;
		}
		step = 0;
	}

	public void startScroll() {
		isStarting = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = getText().toString();
		Paint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		canvas.drawText(text, viewWidth - step, getBaseline(), paint);
		if (!isStarting) {
			return;
		}
		step += STEP;
		if (step > viewWidth + paint.measureText(text)) {
			step = 0;
		}
		invalidate();
	}
}
