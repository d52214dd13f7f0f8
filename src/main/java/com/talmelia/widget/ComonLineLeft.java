/*
 * Draws a narrow legend column of six colour bars stacked from 重度 at the top to 偏低 at the bottom,
 * each with its two-character label written vertically to its left, and a 次 caption below the last
 * bar. All sizes are fractions of TalmeliaApplication's screen size; onMeasure fixes the width,
 * and onDraw splits the actual height among the six bars.
 */
package com.talmelia.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.kang.hypotension.R;

import com.talmelia.TalmeliaApplication;

/**
 * 右边实时的心率或血压左边的画板
 */
public class ComonLineLeft extends View {
	private String TAG = ComonLineLeft.class.getSimpleName();
	
	/** float：view的高 */
	private float fitHight = 2000;
	/** float：view的宽 */
	private float commonLineLeftCanvasWidth = TalmeliaApplication.screen_width / 9;
	/** float：列标题文字距离柱状图的高 */
	private float commonLineLeftTextToColumnCurrentTopStartY = TalmeliaApplication.screen_height * 3 / 128;
	/** float：文字距离柱状图的水平间距 */
	private float commonLineLeftTextPaddingY = TalmeliaApplication.screen_height * 1 / 80;
	/** float：*3/8文字的大小 */
	private float commonLineLeftTextSize = commonLineLeftCanvasWidth * 3 / 8;
	/** float：将画板宽度的7/8作为第一条列的wdith绘画x起始位置 */
	private float commonLineLeftColumnStartX = commonLineLeftCanvasWidth * 7 / 8;
	/** float：第一条列的绘画y起始位置 */
	private float commonLineLeftColumnStartY = TalmeliaApplication.screen_height * 9 / 320;
	/** float：每条列的宽度自适应 */
	private float commonLineLeftColumnWidth = commonLineLeftCanvasWidth * 1 / 7;
	/** String[]：每个颜色的无色递进状态提示position值 */
	private String str[] = { "偏低", "正常", "偏高", "轻度", "中度", "重度" };
	/** Resources：资源文件来获取色值 */
	final Resources resources = getResources();
	/** float：画板下边距padding */
	float bottomPadding = TalmeliaApplication.screen_height * 9 / 320;
	/** float：画板上边距padding */
	float topPadding = TalmeliaApplication.screen_height * 9 / 320;
	/** int[]：列颜色 */
	int colors[] = { resources.getColor(R.color.blue_circle), resources.getColor(R.color.green_circle),
			resources.getColor(R.color.yellow_light_circle), resources.getColor(R.color.yellow_circle),
			resources.getColor(R.color.yellow_deep_circle), resources.getColor(R.color.red_circle),
			resources.getColor(R.color.gray_line_one), resources.getColor(R.color.gray_line_two),
			resources.getColor(R.color.gray_line_three), resources.getColor(R.color.gray_back_ground),
			resources.getColor(R.color.black) };
	/** float：点的起始startY值 */
	float linePointStartY;
	float linePointStartX;
	/** float：点的结束的endY值 */
	float linePointEndY;
	/** float：总量 */
	float totalX = 0;
	float totalY = 0;

	/** Paint：画板笔 */
	private Paint paint = new Paint();
	/** int：“次”字的左、上边距 */
	private int textTopMar = TalmeliaApplication.screen_width * 7 / 110;
	private int textTopMarH = TalmeliaApplication.screen_width * 5 / 100;

	public ComonLineLeft(Context context) {
		super(context);
	}

	public ComonLineLeft(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ComonLineLeft(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Width is always screen_width / 9 whatever the parent offers; height is the spec size in
		// every measure mode.
		setMeasuredDimension((int) commonLineLeftCanvasWidth, (int) heightSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Each bar's height leaves room for three top offsets: with a 1280 px screen the offset is
		// 36, so a 1000 px view gives bars of (1000 − 108) / 6 ≈ 148.7 px.
		fitHight = (float) this.getHeight();
		// 每个柱状条的高(不包含x列标题文字高)
		float commonLineLeftColumnHeight = (fitHight - 3 * commonLineLeftColumnStartY) / 6;
		// 第一个柱状条的起始x的值
		float startX = 0 + commonLineLeftColumnStartX;
		// 第一个柱状条的起始y的值
		float startY = 0 + commonLineLeftColumnStartY;
		// 初始化画笔
		paint.reset();// 重置
		paint.setAntiAlias(true);// 去锯齿
		paint.setStyle(Paint.Style.FILL);// 设置为实心

		// Counting j down puts colors[5] and label 重度 first, at the top, with startY moving down
		// one bar height per pass.
		for (int j = 5; j >= 0; j--) {
			// 初始化画笔
			paint.setStrokeWidth(commonLineLeftColumnWidth);// 设置笔的粗细
			paint.setColor(colors[j]);// 设置颜色
			// A line as thick as the bar width acts as the bar; the top bar is stretched 10 px
			// upward and the bottom one 1 px downward.
			if (j == 5) {
				// 画顶红容器
				canvas.drawLine(startX + 4, startY - 10, startX + 4, (startY + (commonLineLeftColumnHeight)),
						paint);
			}
			if (j == 0) {
				// 画底蓝容器
				canvas.drawLine(startX + 4, startY, startX + 4, (startY + (commonLineLeftColumnHeight) + 1),
						paint);
			}
			canvas.drawLine(startX + 4, startY, startX + 4, (startY + (commonLineLeftColumnHeight)), paint);

			// Labels need at least two characters, since the first and second are drawn one h
			// below the other; h is the font's top-to-descent height plus 2, and the text sits h
			// plus the padding left of the bar.
			for (int i = 0; i < str[j].length(); i++) {
				// 画笔
				paint.setStrokeWidth(2f);// 设置笔的粗细
				paint.setTextSize(commonLineLeftTextSize);// 设置文字大小
				Paint.FontMetrics fm = paint.getFontMetrics();// 为了文字的自适应
				float h = (float) (Math.ceil(fm.descent - fm.top) + 2);// 保存字体大小的高

				// 画个文字
				paint.setColor(colors[10]);
				canvas.drawText(str[j].substring(0, 1), (startX - commonLineLeftTextPaddingY - (h)),
						(commonLineLeftTextToColumnCurrentTopStartY + startY + (h)), paint);
				canvas.drawText(str[j].substring(1, 2), (startX - commonLineLeftTextPaddingY - (h)),
						(commonLineLeftTextToColumnCurrentTopStartY + startY + (h) + h), paint);
			}
			// 计算下一根柱状图的差值
			startY = startY + commonLineLeftColumnHeight;
		}

		paint.setColor(Color.GRAY); // 设置颜色
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		paint.setAntiAlias(true);// 去锯齿

		// After the loop startY is the bottom of the last bar, so the caption sits textTopMarH
		// below it; the text size carries over from the labels because paint is not reset here.
		String ceil = "次";
		canvas.drawText(ceil, this.textTopMar, textTopMarH + startY, paint);
	}
}
