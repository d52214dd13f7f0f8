/*
 * Draws a blood-pressure ring of six categories with a percentage legend. onDraw takes the counts
 * from the BigCircle if one is set, else keeps bigProgress, sums the non-zero counts into total,
 * and sweeps each category's share clockwise from the top; an all-zero set gets a plain gray ring.
 * The last non-zero category closes the ring and takes the remaining percentage, and total, cur
 * and persenttotal are zeroed at the end so the next draw starts from zero.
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
import com.talmelia.bean.BigCircle;

import java.util.HashMap;

/**
 * 血压的图饼
 */
@SuppressLint("DrawAllocation")
public class ComonPieBigCircle extends View {

	private String TAG = ComonPieBigCircle.class.getSimpleName();
	/** Paint：画板笔 */
	private Paint paint = new Paint();
	/** RectF：圆弧的外接矩形 */
	private RectF oval = new RectF();
	/** int[]：6个颜色的数目 */
	public int bigProgress[] = { 0, 0, 0, 0, 0, 0 };
	/** float：总量 */
	private float total;
	/** BigCircle：圆的实体bean */
	private BigCircle bigCirle = null;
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
	/** int：本次所占比例 */
	private int cur;
	/** int：本圆中占比所有比例总和 */
	private int persenttotal = 0;
	/** String[]：每个颜色的无色递进状态提示position值 */
	private String[] str = { "偏低", "正常", "偏高", "轻度", "中度", "重度" };

	/** int：整个屏幕的View高 */
	private int screenH = TalmeliaApplication.screen_height;
	/** int：图例文字大小 */
	int textSize = (int) (screenH * 0.025);
	/** int：圆弧线宽度 */
	int strokewidth = (int) (screenH * 0.05);
	/** int：图例线宽度 */
	int strokewidthLine = (int) (screenH * 0.025);
	/** int：左右各自的边距 */
	int mPadding = (int) (screenH * 0.03);

	/** int：血压：文字大小 3/50 */
	private int textSizeTi = TalmeliaApplication.screen_width * 3 / 50;

	/** Resources：资源文件来获取色值 */
	final Resources resources = getResources();
	/** HashMap<Integer, Integer>：圆环数据集 */
	private HashMap<Integer, Integer> hashMap = null;
	/** int[]：列颜色 */
	int colors[] = { resources.getColor(R.color.blue_circle), resources.getColor(R.color.green_circle),
			resources.getColor(R.color.yellow_light_circle), resources.getColor(R.color.yellow_circle),
			resources.getColor(R.color.yellow_deep_circle), resources.getColor(R.color.red_circle) };

	public ComonPieBigCircle(Context context) {
		super(context);
	}

	public ComonPieBigCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ComonPieBigCircle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置圆的数据
	 * 
	 * @param pBigCirle
	 */
	public void setBigCirle(BigCircle pBigCirle) {
		this.bigCirle = pBigCirle;
	}

	@SuppressLint("UseSparseArrays")
	@Override
	protected void onDraw(Canvas canvas) {
		// 设置圆圈内每个颜色所占比例
		if (bigCirle != null) {
			this.bigProgress = this.bigCirle.getBigProgress();

		}
		// 标记最后一个有数据的标号
		int mTag = -1;
		// 获得圆圈内所占比例总和
		hashMap = new HashMap<Integer, Integer>();

		for (int i = 0; i < bigProgress.length; i++) {
			if (bigProgress[i] != 0) {
				hashMap.put(i, bigProgress[i]);
				// total is a field this loop adds to, so it relies on the reset at the end of
				// onDraw; mTag ends as the index of the last non-zero count, or -1 if none.
				total += hashMap.get(i);
				mTag = i;
			}
		}

		// 画笔
		int x = (getWidth() - this.getPaddingLeft() - this.getPaddingRight()) / 2;
		int y = (getHeight() - this.getPaddingBottom() - this.getPaddingTop()) / 2;
		// Radius is 80% of the smaller half-size minus 25: a 600 x 400 view with no padding gives
		// x 300, y 200 and r 135.
		int r = (int) (Math.min(x, y) * 0.8 - 25);

		// 初始化画笔
		paint.reset();// 重置
		paint.setAntiAlias(true);// 去锯齿

		// oval :保持圆弧的正方形
		// 起始角度（人体用顺时针）   -90
		oval.left = x - r;
		oval.top = y - r;
		oval.right = x + r;
		oval.bottom = y + r;

		// 起始点的x坐标
		startX = (int) (x - r * 0.5);
		// 起始点的y坐标
		startY = (int) (y - r * 0.5);
		// 结束点的x坐标
		stopX = (int) (x - r * 0.5 + strokewidthLine);
		// 结束点的y坐标
		stopY = (int) (y - r * 0.5);

		paint.setStrokeWidth(20);// 设置笔的粗细
		paint.setTextSize(textSizeTi);// 设置文字大小
		paint.setStyle(Paint.Style.FILL);// 设置为实心
		paint.setColor(resources.getColor(R.color.black));// 设置颜色
		canvas.drawText("血压：", mPadding, mPadding * 2, paint);

		// 起始角度
		int startProgress = -90;
		// 每个段的旋转角度
		int endProgress = -90;

		// 画笔
		paint.reset();// 重置
		paint.setAntiAlias(true);// 去锯齿
		paint.setStyle(Paint.Style.STROKE);// 设置为空心
		paint.setStrokeWidth(strokewidth);// 设置笔的粗细
		if (total == 0f) {
			paint.setColor(Color.GRAY); // 设置颜色
			canvas.drawArc(oval, -90, 360, false, paint);
		}

		for (int j = 0; j < bigProgress.length; j++) {
			// 画笔
			paint.reset();// 重置
			paint.setAntiAlias(true);// 去锯齿
			paint.setStyle(Paint.Style.STROKE);// 设置为空心
			paint.setStrokeWidth(strokewidth);// 设置笔的粗细
			paint.setColor(colors[j]); // 设置颜色

			// 每次旋转的角度
			currentProgress = (float) (bigProgress[j] / total * 360);

			// The last non-zero segment sweeps up to 270, one turn past the -90 start, which
			// absorbs degrees lost when endProgress is cast to int. With counts {1, 2, 0, 0, 0,
			// 0}: segment 0 sweeps 120 and ends at 30, segment 1 sweeps 270 − 30 = 240.
			if (j == mTag) {
				currentProgress = 270 - endProgress;
			}
			// 计算出转过的角度
			endProgress = (int) (startProgress + currentProgress);
			// 画圆弧
			canvas.drawArc(oval, startProgress, currentProgress, false, paint);
			// 环形的起始坐标=环形上一段转过的角度
			startProgress = endProgress;

			// The legend marker is a horizontal line of length strokewidthLine in the segment's
			// colour.
			paint.setStrokeWidth(strokewidthLine);// 设置笔的粗细
			paint.setStyle(Paint.Style.FILL);// 设置为实心
			// 画线
			canvas.drawLine(startX, startY, stopX, stopY, paint);

			// Percentages are truncated except the last non-zero one, which takes the remainder so
			// the legend sums to 100: in the example 120 / 3.6 gives 33, leaving 67.
			if (j == mTag) {
				cur = 100 - persenttotal;
			} else {
				cur = (int) (currentProgress / 3.6);
			}
			// 相加总和
			persenttotal += cur;
			// 画圈体提议的文字（血压）
			String curTemp = str[j] + ":" + cur + "%";
			// 画笔
			paint.setStrokeWidth(strokewidth);// 设置笔的粗细
			paint.setTextSize(textSize);// 设置文字大小
			Paint.FontMetrics fm = paint.getFontMetrics();// 为了文字的自适应
			float h = (float) (Math.ceil(fm.descent - fm.top) + 2);// 保存字体大小的高
			// 画文字
			paint.setColor(resources.getColor(R.color.black));// 设置颜色
			canvas.drawText(curTemp, startX + mPadding, startY + h / 4, paint);
			// 每类整体下移。不然会重叠。
			startY += mPadding;
			// 每类整体下移。不然会重叠。
			stopY += mPadding;
		}

		// Without these resets the next draw would add onto this draw's total and percentage sum.
		cur = 0;
		persenttotal = 0;
		this.total = 0;

		hashMap.clear();

	}

}
