/*
 * Spins a bitmap about its centre on a background thread whose tick delay follows volume levels.
 * setVolumeLevel stores the levels and starts a RotateThread if none exists, otherwise just sets
 * rotating again. Each tick adds 4 degrees to _degree and posts a redraw, and draw rotates the
 * canvas by _degree about cx, cy. endRotate clears the flag and interrupts the thread.
 */
package com.talmelia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.widget.ImageView;

public class BlowerRotateView extends ImageView {
	/**
	 * 旋转的角度
	 */
	private float _degree = 0;

	/**
	 * 资源图片
	 */
	private Bitmap _bitmap;

	private float _x;
	private float _y;
	public long sleepTime = 40;
	public RotateThread rt;
	public boolean rotating;
	int currentVolumeLevel;
	int destVolumeLevel;
	float cx;
	float cy;
	Paint paint;

	public BlowerRotateView(Context context, Bitmap _bitmap) {
		super(context);
		this._bitmap = _bitmap;
		// The pivot comes from the constructor's bitmap; set_bitmap does not recompute it.
		cx = (this._bitmap.getWidth()) / 2f;
		cy = (this._bitmap.getHeight()) / 2f;
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	/**
	 * 获得资源图片
	 */
	public Bitmap get_bitmap() {
		return _bitmap;
	}

	/**
	 * 设置资源图片
	 * 
	 * @param bitmap
	 */
	public void set_bitmap(Bitmap bitmap) {
		_bitmap = bitmap;
	}

	/**
	 * 设置旋转的角度
	 * 
	 * @param degree
	 */
	public void setDegree(float degree) {
		_degree = degree;
		invalidate();
	}

	public void setDegree(float degree, float x, float y) {
		_degree = degree;
		_x = x;
		_y = y;
		invalidate();
	}

	public float getDegree() {
		return _degree;
	}

	public float getRotateX() {
		return _x;
	}

	public float getRotateY() {
		return _y;
	}

	@Override
	public void draw(Canvas canvas) {
		// Overrides draw without calling super, so only the rotated bitmap is painted.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
		canvas.rotate(_degree, cx, cy);
		canvas.drawBitmap(_bitmap, 0, 0, paint);
	}

	/**
	 * 启动或继续旋转，旋转速度随目标音量级别变化
	 * 
	 * @param currentVolumeLevel
	 * @param distanceVolumeLevel
	 */
	public void setVolumeLevel(int currentVolumeLevel, int distanceVolumeLevel) {
		this.currentVolumeLevel = currentVolumeLevel;
		this.destVolumeLevel = distanceVolumeLevel;

		if (rt == null) {
			rt = new RotateThread();
			this.rotating = true;
			rt.start();
		} else {
			this.rotating = true;
		}

	}

	public void endRotate() {
		rotating = false;
		if (rt != null) {
			rt.interrupt();
			rt = null;
		}
	}

	class RotateThread extends Thread {

		@Override
		public void run() {
			while (rotating) {
				if (destVolumeLevel == 0) {
					// With a target of 0 the delay grows by 1 ms per tick until 40, where the
					// thread stops itself; from 5 ms that takes 35 ticks.
					sleepTime++;
					if (sleepTime >= 40) {
						sleepTime = 40;
						rotating = false;
					}
				} else {
					if (currentVolumeLevel <= destVolumeLevel) {
						// Delay is 20/(dest+1) in integer milliseconds: dest 1 gives 10, dest 3
						// gives 5, dest 20 or more gives 0.
						sleepTime = 20 / ( destVolumeLevel+1);
					} else if (currentVolumeLevel >= destVolumeLevel) {
						sleepTime++;
						if (sleepTime >= 20 / (destVolumeLevel + 1)) {
							sleepTime = 20 / (destVolumeLevel + 1);
						}
					}
				}

				// Keeps _degree between 4 and 360 after the first tick: from 360 it drops to 0 and
				// then gains 4.
				if (_degree >= 360) {
					_degree = _degree - 360;
				}
				_degree += 4;

				postInvalidate();
				try {
					Thread.currentThread();
					Thread.sleep(sleepTime);
				} catch (InterruptedException ex) {

				}
			}
			// Clearing rt lets the next setVolumeLevel start a new thread.
			rt = null;
			super.run();
		}

	}
}
