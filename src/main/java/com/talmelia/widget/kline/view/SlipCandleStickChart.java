package com.talmelia.widget.kline.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import cn.kang.hypotension.R;

import com.talmelia.widget.kline.entity.BPEntity;
import com.talmelia.widget.kline.event.IDisplayCursorListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 血压K线图：每根是一天(周、月)的高压、低压范围(或脉压、心率)，第0根(最新的)在最右边；手指点一根显示十字线和它的数据，
 * 左右拖动翻看，两指缩放，与addNotify连着的图同步十字线
 */
public class SlipCandleStickChart extends View {

	/** 缩放时以中间为准 */
	private static final int ZOOM_BASE_LINE_CENTER = 0;
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_SLIP = 1;
	private static final int TOUCH_ZOOM = 2;

	private List<BPEntity> ohlc;
	private int displayFrom;
	private int displayNumber = 12;
	private int minDisplayNumber = 3;
	private int zoomBaseLine = ZOOM_BASE_LINE_CENTER;
	private int maxValue = 270;
	private int minValue = 30;
	/** 横线(纬线)分的格数 */
	private int latitudeNum = 8;
	/** 竖线(经线)最多的条数 */
	private int longitudeNum = 12;
	private boolean showBP = true;
	private boolean showPP = true;
	/** 单次测量：只画平均值 */
	private boolean cycleZero;
	private String trackText = "";
	private boolean displayAxisXTitle = true;
	private boolean displayAxisYTitle = true;
	private boolean displayLatitude = true;
	private boolean displayLongitude = true;
	private int axisXColor = Color.LTGRAY;
	private int axisYColor = Color.LTGRAY;
	private int latitudeColor = Color.GRAY;
	private int longitudeColor = Color.GRAY;
	private int latitudeFontColor = Color.BLACK;
	private int longitudeFontColor = Color.BLACK;
	private float axisMarginLeft;
	private float axisMarginRight;
	/** 十字线所在的那根 */
	int crossIndex;
	private boolean showCross;
	private List<SlipCandleStickChart> notifyList = new ArrayList<SlipCandleStickChart>();
	private IDisplayCursorListener onDisplayCursorListener;

	private int touchMode = TOUCH_NONE;
	private float touchX;
	private float zoomDistance;
	private float textSize;
	private float dataTop;
	private float dataBottom;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SlipCandleStickChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics());
		axisMarginLeft = dip(40);
	}

	private float dip(int value) {
		return value * getResources().getDisplayMetrics().density;
	}

	public void setOHLCData(List<BPEntity> ohlc) {
		this.ohlc = ohlc;
		displayFrom = 0;
		showCross = false;
		postInvalidate();
	}

	/**
	 * 清掉数据和十字线，等新数据
	 */
	public void invalidateAll() {
		ohlc = null;
		showCross = false;
		invalidate();
	}

	public void addNotify(SlipCandleStickChart chart) {
		if (!notifyList.contains(chart)) {
			notifyList.add(chart);
		}
	}

	public void setOnDisplayCursorListener(IDisplayCursorListener listener) {
		onDisplayCursorListener = listener;
	}

	public void setDisplayFrom(int displayFrom) {
		this.displayFrom = displayFrom;
	}

	public void setDisplayNumber(int displayNumber) {
		this.displayNumber = displayNumber;
	}

	public void setMinDisplayNumber(int minDisplayNumber) {
		this.minDisplayNumber = minDisplayNumber;
	}

	public void setDrawFingerCross(boolean showCross) {
		this.showCross = showCross;
	}

	public void setZoomBaseLine(int zoomBaseLine) {
		this.zoomBaseLine = zoomBaseLine;
	}

	public void setShowBP(boolean showBP) {
		this.showBP = showBP;
	}

	public void setShowPP(boolean showPP) {
		this.showPP = showPP;
	}

	public void setCycleZero(boolean cycleZero) {
		this.cycleZero = cycleZero;
	}

	public void setTrackText(String trackText) {
		this.trackText = trackText;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	public void setLatitudeNum(int latitudeNum) {
		this.latitudeNum = latitudeNum;
	}

	public void setLongitudeNum(int longitudeNum) {
		this.longitudeNum = longitudeNum;
	}

	public void setAxisXColor(int axisXColor) {
		this.axisXColor = axisXColor;
	}

	public void setAxisYColor(int axisYColor) {
		this.axisYColor = axisYColor;
	}

	public void setLatitudeColor(int latitudeColor) {
		this.latitudeColor = latitudeColor;
	}

	public void setLongitudeColor(int longitudeColor) {
		this.longitudeColor = longitudeColor;
	}

	public void setLatitudeFontColor(int latitudeFontColor) {
		this.latitudeFontColor = latitudeFontColor;
	}

	public void setLongitudeFontColor(int longitudeFontColor) {
		this.longitudeFontColor = longitudeFontColor;
	}

	/** 左边距(dip)，放纵坐标 */
	public void setAxisMarginLeft(int margin) {
		axisMarginLeft = dip(margin);
	}

	public void setAxisMarginRight(int margin) {
		axisMarginRight = dip(margin);
	}

	public void setDisplayAxisXTitle(boolean display) {
		displayAxisXTitle = display;
	}

	public void setDisplayAxisYTitle(boolean display) {
		displayAxisYTitle = display;
	}

	public void setDisplayLatitude(boolean display) {
		displayLatitude = display;
	}

	public void setDisplayLongitude(boolean display) {
		displayLongitude = display;
	}

	private float getStickWidth() {
		return (getWidth() - axisMarginLeft - axisMarginRight) / displayNumber;
	}

	/** 一根要画的数据，每行 {最低, 最高, 平均} */
	private int[][] getValues(BPEntity e) {
		if (showBP) {
			return new int[][] { { e.getS_low(), e.getS_high(), e.getS_avg() }, { e.getD_low(), e.getD_high(), e.getD_avg() } };
		} else if (showPP) {
			return new int[][] { { e.getPpMin(), e.getPpMax(), e.getPpAvg() } };
		}
		return new int[][] { { e.getMinPulse(), e.getMaxPulse(), e.getAvgPulse() } };
	}

	private String[] getNames() {
		if (showBP) {
			return new String[] { "高压", "低压" };
		}
		return new String[] { showPP ? "脉压" : "心率" };
	}

	private int[] getColors() {
		if (showBP) {
			return new int[] { getResources().getColor(R.color.red_circle), getResources().getColor(R.color.blue_circle) };
		}
		return new int[] { getResources().getColor(showPP ? R.color.yellow_deep_circle : R.color.green_circle) };
	}

	/** 十字线那根的时间和数据 */
	private String getCrossText(BPEntity e) {
		StringBuilder text = new StringBuilder(e.getTime());
		int[][] values = getValues(e);
		String[] names = getNames();
		for (int k = 0; k < values.length; k++) {
			text.append(" ").append(names[k]).append(":");
			if (cycleZero) {
				text.append(values[k][2]);
			} else {
				text.append(values[k][0]).append("-").append(values[k][1]);
			}
		}
		return text.toString();
	}

	private void fitDisplay() {
		displayFrom = Math.max(0, Math.min(displayFrom, ohlc.size() - displayNumber));
	}

	private void notifyCursor() {
		onDisplayCursorListener.onCursorChanged(displayFrom, displayNumber, showCross);
		invalidate();
	}

	/**
	 * 手指在x处：十字线到它下面的那根，连着的图也一样
	 */
	private void setCross(float x) {
		crossIndex = displayFrom + (int) ((getWidth() - axisMarginRight - x) / getStickWidth());
		showCross = x <= getWidth() - axisMarginRight && crossIndex < Math.min(ohlc.size(), displayFrom + displayNumber);
		for (SlipCandleStickChart chart : notifyList) {
			chart.crossIndex = crossIndex;
			chart.postInvalidate();
		}
		notifyCursor();
	}

	private void zoom(boolean in) {
		int number = displayNumber;
		if (in) {
			number = Math.max(minDisplayNumber, displayNumber - 2);
		} else if (displayNumber < ohlc.size()) {
			number = Math.min(ohlc.size(), displayNumber + 2);
		}
		if (zoomBaseLine == ZOOM_BASE_LINE_CENTER) {
			displayFrom += (displayNumber - number) / 2;
		}
		displayNumber = number;
		fitDisplay();
		showCross = false;
		notifyCursor();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (ohlc == null || ohlc.isEmpty()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touchMode = TOUCH_SLIP;
			touchX = event.getX();
			setCross(touchX);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			touchMode = TOUCH_ZOOM;
			zoomDistance = Math.abs(event.getX(0) - event.getX(1));
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == TOUCH_ZOOM) {
				float distance = Math.abs(event.getX(0) - event.getX(1));
				if (Math.abs(distance - zoomDistance) > getStickWidth()) {
					zoom(distance > zoomDistance);
					zoomDistance = distance;
				}
			} else if (touchMode == TOUCH_SLIP) {
				// 向右拖看更早的
				int steps = (int) ((event.getX() - touchX) / getStickWidth());
				if (steps != 0) {
					touchX += steps * getStickWidth();
					displayFrom += steps;
					fitDisplay();
					showCross = false;
					notifyCursor();
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			touchMode = TOUCH_NONE;
			break;
		}
		return true;
	}

	private float valueY(int value) {
		return dataBottom - (value - minValue) * (dataBottom - dataTop) / (maxValue - minValue);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = axisMarginLeft;
		float right = getWidth() - axisMarginRight;
		float stickWidth = getStickWidth();
		dataTop = textSize * 2;
		dataBottom = getHeight() - textSize * 2;
		paint.setTextSize(textSize);
		paint.setStrokeWidth(1);

		// 横线和纵坐标
		paint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i <= latitudeNum; i++) {
			float y = dataBottom - (dataBottom - dataTop) * i / latitudeNum;
			if (displayLatitude && i > 0) {
				paint.setColor(latitudeColor);
				canvas.drawLine(left, y, right, y, paint);
			}
			if (displayAxisYTitle) {
				paint.setColor(latitudeFontColor);
				canvas.drawText(String.valueOf(minValue + (maxValue - minValue) * i / latitudeNum), left - 2, y + textSize / 3, paint);
			}
		}

		// 竖线和时间，字放不下时隔几根标一个
		paint.setTextAlign(Paint.Align.CENTER);
		int step = Math.max(1, displayNumber / longitudeNum);
		int labelStep = step * ((int) (paint.measureText("00-00") / (stickWidth * step)) + 1);
		for (int i = 0; i < displayNumber; i += step) {
			float x = right - stickWidth * (i + 0.5f);
			if (displayLongitude) {
				paint.setColor(longitudeColor);
				canvas.drawLine(x, dataTop, x, dataBottom, paint);
			}
			int index = displayFrom + i;
			if (displayAxisXTitle && i % labelStep == 0 && ohlc != null && index < ohlc.size()) {
				String time = ohlc.get(index).getTime();
				paint.setColor(longitudeFontColor);
				canvas.drawText(time.length() >= 10 ? time.substring(5, 10) : time, x, dataBottom + textSize * 1.5f, paint);
			}
		}
		paint.setColor(axisXColor);
		canvas.drawLine(left, dataBottom, right, dataBottom, paint);
		paint.setColor(axisYColor);
		canvas.drawLine(left, dataTop, left, dataBottom, paint);

		String title = trackText;
		if (ohlc != null) {
			int[] colors = getColors();
			for (int i = displayFrom; i < Math.min(ohlc.size(), displayFrom + displayNumber); i++) {
				float x = right - stickWidth * (i - displayFrom + 0.5f);
				int[][] values = getValues(ohlc.get(i));
				for (int k = 0; k < values.length; k++) {
					paint.setColor(colors[k]);
					if (cycleZero) {
						canvas.drawCircle(x, valueY(values[k][2]), stickWidth / 6, paint);
					} else {
						// 最低到最高的柱，黑线是平均
						canvas.drawRect(x - stickWidth / 4, valueY(values[k][1]), x + stickWidth / 4, valueY(values[k][0]) + 1, paint);
						paint.setColor(Color.BLACK);
						canvas.drawLine(x - stickWidth / 3, valueY(values[k][2]), x + stickWidth / 3, valueY(values[k][2]), paint);
					}
				}
			}
			if (showCross) {
				float x = right - stickWidth * (crossIndex - displayFrom + 0.5f);
				paint.setColor(Color.DKGRAY);
				canvas.drawLine(x, dataTop, x, dataBottom, paint);
				title = getCrossText(ohlc.get(crossIndex));
			}
		}
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(title, left, textSize * 1.5f, paint);
	}
}
