/*
 * Draws the heart-rate ring of three categories with a percentage legend, under a 2 px separator
 * along the top edge. setSmallCircle must supply data before the first draw, since onDraw reads it
 * unconditionally. Each draw computes total from the first three counts, sweeps each share
 * clockwise from the top with the last non-zero category closing the ring, and writes truncated
 * percentages whose remainder goes to that last category. startProgress, endProgress and
 * persenttotal are fields, reset at the end for the next draw.
 */
package com.talmelia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.kang.hypotension.R;

import com.talmelia.TalmeliaApplication;
import com.talmelia.bean.SmallCircle;

import java.util.HashMap;

/**
 * 心率的图饼<br>
 * 根据颜色比例画出圆环
 */
@SuppressLint({ "UseSparseArrays", "DrawAllocation" })
public class ComonPieSmallCircle extends View {
	/** boolean：日志开关，true为开，false为关 */
	private static final boolean D = false;
	private String TAG = "ComonPieSmallCircle";
	/** Paint：画板笔 */
	private Paint paint = new Paint();
	/** RectF：圆弧的外接矩形 */
	private RectF oval = new RectF();
	
	/** int：整个屏幕的View高 */
	private int screenH = TalmeliaApplication.screen_height;
	/** int：整个屏幕的View宽 */
	private int screenW = TalmeliaApplication.screen_width;
	/** int：图例文字大小 */
	int textSize = (int) (screenH * 0.025);
	/** int：圆弧线宽度 */
	int strokewidth = (int) (screenH * 0.04);
	/** int：图例线宽度 */
	int strokewidthLine = (int) (screenH * 0.025);
	/** int：左右各自的边距 */
	int mPadding = (int) (screenH * 0.03);

	/** int：起始角度 */
	private int startProgress = -90;
	/** int：每个段的旋转角度 */
	private int endProgress = -90;
	/** int：旋转段的的下标 */
	private int tag = 0;

	/** float：总量 */
	private float total;
	/** float：每次旋转的角度 */
	private float currentProgress;
	/** int：起始x的值 */
	private int startX;
	/** int：起始y的值 */
	private int startY;
	/** int：结束x的值 */
	private int stopX;
	/** int：结束y的值 */
	private int stopY;
	/** String：返回时间 */
	private String date;
	/** HashMap<Integer, Integer>：数据圆环值 */
	private HashMap<Integer, Integer> hashMap = null;
	/** String[]：每个颜色的无色递进状态提示position值 */
	private String[] str = { "过速", "过缓", "正常" };
	/** SmallCircle：圆的实体bean */
	private SmallCircle smallCircle;

	/** Resources：资源文件来获取色值 */
	final Resources resources = getResources();
	/** int：本次所占比例 */
	private int cur;
	/** int：本圆中占比所有比例总和 */
	private int persenttotal = 0;
	/** int[]：各段颜色 */
	int[] colors = { resources.getColor(R.color.small_circle_deep_pink),
			resources.getColor(R.color.small_circle_light_pink), resources.getColor(R.color.small_circle_pink) };
	/** int：心率：文字大小 3/50 */
	private int textSizeTi = TalmeliaApplication.screen_width * 3 / 50;

	public ComonPieSmallCircle(Context context) {
		super(context);
	}

	public ComonPieSmallCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ComonPieSmallCircle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置圆的数据
	 * 
	 * @param smallCircle
	 */
	public void setSmallCircle(SmallCircle smallCircle) {
		this.smallCircle = smallCircle;
	}

	public float getTotal() {
		return total;
	}

	// onDraw recomputes total, so a value set here lasts only until the next draw.
	public void setTotal(float total) {
		this.total = total;
	}

	public float getCurrentProgress() {
		return currentProgress;
	}

	public void setCurrentProgress(float currentProgress) {
		this.currentProgress = currentProgress;
	}

	@SuppressLint({ "DrawAllocation", "UseSparseArrays" })
	@Override
	protected void onDraw(Canvas canvas) {

		// 接收数据：3个颜色的数目
		int[] progress = smallCircle.getSmallProgress();

		// mTag ends as the index of the last non-zero count, or -1 when all are zero.
		int mTag = -1;
		hashMap = new HashMap<Integer, Integer>();
		for (int i = 0; i < progress.length; i++) {
			if (progress[i] != 0) {
				hashMap.put(i, progress[i]);
				total += hashMap.get(i);
				mTag = i;
			}
		}
		// Overwrites what the loop added, so total is the sum of the first three counts whatever
		// it held before; the array needs at least three entries.
		this.total = progress[0] + progress[1] + progress[2];
		// 画笔
		// x
		int x = (getWidth() - this.getPaddingLeft() - this.getPaddingRight()) / 2;
		// y
		int y = (getHeight() - this.getPaddingBottom() - this.getPaddingTop()) / 2;
		// r
		int r = (int) (Math.min(x, y) * 0.8 - 25);

		// 初始化画笔
		paint.reset();// 重置
		paint.setAntiAlias(true);// 去锯齿

		// oval :保持圆弧的正方形
		// 起始角度（人体用顺时针） -90
		oval.left = x - r;
		oval.top = y - r;
		oval.right = x + r;
		oval.bottom = y + r;

		// 起始点的x坐标
		startX = (int) (x - r * 0.6);
		// 起始点的y坐标
		startY = (int) (y - r * 0.3);
		// 结束点的x坐标
		stopX = (int) (x - r * 0.6 + 20);
		// 结束点的y坐标
		stopY = (int) (y - r * 0.3);

		// 画顶部分隔线
		paint.setStrokeWidth(2);// 设置笔的粗细
		paint.setColor(resources.getColor(R.color.comon_circle_line_separate));// 设置颜色
		// The separator spans the width minus mPadding on each side.
		canvas.drawLine(mPadding, 0, getWidth() - mPadding, 0, paint);
		paint.setStrokeWidth(20);// 设置笔的粗细
		paint.setTextSize(textSizeTi);// 设置文字大小
		paint.setStyle(Paint.Style.FILL);// 设置为实心
		paint.setColor(resources.getColor(R.color.black));// 设置颜色
		canvas.drawText("心率：", mPadding, mPadding * 3, paint);

		for (int j = 0; j < 3; j++) {
			// 画笔
			paint.reset();// 重置
			paint.setAntiAlias(true);// 去锯齿
			paint.setStyle(Paint.Style.STROKE);// 设置为空心
			paint.setStrokeWidth(strokewidth);// 设置笔的粗细
			// With no data the gray full ring is drawn on each pass, before the zero-sweep
			// coloured arcs.
			if (total == 0f) {
				paint.setColor(Color.GRAY); // 设置颜色
				canvas.drawArc(oval, -90, 360, false, paint);
			}
			paint.setColor(colors[j]); // 设置颜色

			// 每次旋转的角度
			currentProgress = (float) (progress[j] / total * 360);

			// The last non-zero segment sweeps to 270 to close the ring. Counts {0, 3, 1}: total
			// 4; segment 0 sweeps 0, segment 1 sweeps 270 and ends at 180, segment 2 sweeps 270 −
			// 180 = 90.
			if (j == mTag) {
				currentProgress = 270 - endProgress;
			}

			// 计算出转过的角度
			endProgress = (int) (startProgress + currentProgress);
			// 画圆弧
			canvas.drawArc(oval, startProgress, currentProgress, false, paint);
			// 环形的起始坐标=环形上一段转过的角度
			startProgress = endProgress;

			paint.setStrokeWidth(20);// 设置笔的粗细
			paint.setStyle(Paint.Style.FILL);// 设置为实心
			// 画线
			canvas.drawLine(startX, startY, stopX, stopY, paint);

			// For those counts segment 1 shows (int)(270 / 3.6) = 75% and segment 2 the remainder,
			// 25%.
			if (j == mTag) {
				cur = 100 - persenttotal;
			} else {
				cur = (int) (currentProgress / 3.6);
			}
			// 相加总和
			persenttotal += cur;
			// 画圈体提议的文字（心率）

			String curTemp = str[j] + ":" + cur + "%";
			// 画笔
			paint.setStrokeWidth(2);// 设置笔的粗细
			paint.setTextSize(textSize);// 设置文字大小
			paint.setColor(resources.getColor(R.color.black));// 设置颜色
			Paint.FontMetrics fm = paint.getFontMetrics();// 为了文字的自适应
			float h = (float) (Math.ceil(fm.descent - fm.top) + 2);// 保存字体大小的高
			// Text starts strokewidth to the right of the 20 px marker line; each row then moves
			// down by mPadding.
			canvas.drawText(curTemp, startX + strokewidth, startY + h / 4, paint);
			// 每类整体下移。不然会重叠。
			startY += mPadding;
			// 每类整体下移。不然会重叠。
			stopY += mPadding;
		}
		// 赋值为原始值好进行下次测量。
		startProgress = -90;
		// endProgress must restart at -90 because the closing segment's sweep is computed from it.
		endProgress = -90;
		persenttotal = 0;
	}

}
