package com.talmelia.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import cn.kang.hypotension.R;

/**
 * 人体监测状态：六级评估的色条，三角标出本次的评估值
 */
public class ComonSeekBar extends View {

	/** 评估值的满格 */
	private static final int MAX_POINT = 120;

	/** int：评估值 */
	private int point;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path path = new Path();
	/** String[]：每个颜色的状态 */
	private String[] str = { "偏低", "正常", "偏高", "轻度", "中度", "重度" };
	final Resources resources = getResources();
	/** int[]：每级的颜色 */
	int colors[] = { resources.getColor(R.color.blue_circle), resources.getColor(R.color.green_circle),
			resources.getColor(R.color.yellow_light_circle), resources.getColor(R.color.yellow_circle),
			resources.getColor(R.color.yellow_deep_circle), resources.getColor(R.color.red_circle) };

	public ComonSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPoint(int point) {
		this.point = point;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float segment = getWidth() / (float) colors.length;
		float barTop = getHeight() / 3f;
		float barBottom = getHeight() / 2f;
		paint.setTextSize(getHeight() / 4f);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < colors.length; i++) {
			paint.setColor(colors[i]);
			canvas.drawRect(i * segment, barTop, (i + 1) * segment, barBottom, paint);
			paint.setColor(Color.BLACK);
			canvas.drawText(str[i], (i + 0.5f) * segment, getHeight() - paint.descent(), paint);
		}
		// 色条上方朝下的三角
		float x = Math.min(point, MAX_POINT) * getWidth() / (float) MAX_POINT;
		path.reset();
		path.moveTo(x - barTop / 2, 0);
		path.lineTo(x + barTop / 2, 0);
		path.lineTo(x, barTop);
		path.close();
		canvas.drawPath(path, paint);
	}
}
