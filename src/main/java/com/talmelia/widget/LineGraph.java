package com.talmelia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 一周健康评估的折线图，点击一个点回调它的序号
 */
public class LineGraph extends View {

	/** 边距(dip或像素) */
	private static final float PADDING = 10;
	/** 点的半径(dip或像素) */
	private static final float POINT_RADIUS = 5;
	/** 评估值的满格 */
	private static final float MAX_Y = 120;

	private ArrayList<Line> lines = new ArrayList<Line>();
	private int lineToFill = -1;
	private boolean usingDips;
	private OnPointClickedListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path path = new Path();

	public LineGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnPointClickedListener {
		void onClick(int lineIndex, int pointIndex);
	}

	public void setOnPointClickedListener(OnPointClickedListener listener) {
		this.listener = listener;
	}

	public void addLine(Line line) {
		lines.add(line);
	}

	public Line getLine(int index) {
		return lines.get(index);
	}

	public void removeAllLines() {
		lines.clear();
		invalidate();
	}

	public void setUsingDips(boolean usingDips) {
		this.usingDips = usingDips;
	}

	/**
	 * 线下面填色的线，-1为不填
	 */
	public void setLineToFill(int index) {
		lineToFill = index;
	}

	private float dip(float value) {
		return usingDips ? value * getResources().getDisplayMetrics().density : value;
	}

	private float getPointX(int index, int size) {
		if (size == 1) {
			return getWidth() / 2f;
		}
		float padding = dip(PADDING);
		return padding + index * (getWidth() - 2 * padding) / (size - 1);
	}

	private float getPointY(LinePoint point) {
		float padding = dip(PADDING);
		return getHeight() - padding - Math.min(point.getmY(), MAX_Y) / MAX_Y * (getHeight() - 2 * padding);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < lines.size(); i++) {
			Line line = lines.get(i);
			int size = line.getSize();
			if (size == 0) {
				continue;
			}
			path.reset();
			for (int j = 0; j < size; j++) {
				if (j == 0) {
					path.moveTo(getPointX(j, size), getPointY(line.getPoint(j)));
				} else {
					path.lineTo(getPointX(j, size), getPointY(line.getPoint(j)));
				}
			}
			paint.setColor(line.getColor());
			if (i == lineToFill) {
				Path fill = new Path(path);
				float bottom = getHeight() - dip(PADDING);
				fill.lineTo(getPointX(size - 1, size), bottom);
				fill.lineTo(getPointX(0, size), bottom);
				fill.close();
				paint.setStyle(Paint.Style.FILL);
				paint.setAlpha(0x40);
				canvas.drawPath(fill, paint);
				paint.setAlpha(0xFF);
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(line.getStrokeWidth(getResources().getDisplayMetrics().density));
			canvas.drawPath(path, paint);
			paint.setStyle(Paint.Style.FILL);
			for (int j = 0; j < size; j++) {
				canvas.drawCircle(getPointX(j, size), getPointY(line.getPoint(j)), dip(POINT_RADIUS), paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// 点周围三倍半径内都算点中
			float radius = dip(POINT_RADIUS) * 3;
			for (int i = 0; i < lines.size(); i++) {
				Line line = lines.get(i);
				for (int j = 0; j < line.getSize(); j++) {
					if (Math.abs(event.getX() - getPointX(j, line.getSize())) < radius
							&& Math.abs(event.getY() - getPointY(line.getPoint(j))) < radius) {
						listener.onClick(i, j);
						return true;
					}
				}
			}
		}
		return true;
	}
}
