package com.talmelia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.kang.hypotension.R;

import com.talmelia.bean.PedometerCircle;

/**
 * 今日步数的圆环：走过的部分占每日目标的比例
 */
public class PedometerCircleView extends View {

	/** 每日目标步数 */
	private static final int GOAL_STEPS = 10000;

	/** PedometerCircle：步数的实体bean */
	private PedometerCircle pedometerCircle;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** RectF：圆弧的外接矩形 */
	private RectF oval = new RectF();

	public PedometerCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPedometerCircle(PedometerCircle pedometerCircle) {
		this.pedometerCircle = pedometerCircle;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int steps = pedometerCircle.getViewSteps();
		float x = getWidth() / 2f;
		float y = getHeight() / 2f;
		float strokeWidth = Math.min(x, y) / 6;
		float r = Math.min(x, y) - strokeWidth;
		oval.set(x - r, y - r, x + r, y + r);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, -90, 360, false, paint);
		paint.setColor(getResources().getColor(R.color.green_circle));
		canvas.drawArc(oval, -90, 360f * Math.min(steps, GOAL_STEPS) / GOAL_STEPS, false, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(r / 2);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.BLACK);
		canvas.drawText(String.valueOf(steps), x, y - (paint.descent() + paint.ascent()) / 2, paint);
	}
}
