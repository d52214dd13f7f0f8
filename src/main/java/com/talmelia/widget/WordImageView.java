package com.talmelia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 只有图片的按钮：把它的文字（contentDescription）写在图片上，没有图片时也看得到按钮
 */
public class WordImageView extends ImageView {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WordImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray theme = context.obtainStyledAttributes(new int[] { android.R.attr.textColorPrimary });
		paint.setColor(theme.getColor(0, 0xFFFFFFFF));
		theme.recycle();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
		if (getContentDescription() != null) {
			setMinimumWidth((int) paint.measureText(getContentDescription().toString()) + 16);
			setMinimumHeight((int) paint.getFontSpacing() + 8);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getContentDescription() != null) {
			canvas.drawText(getContentDescription().toString(), getWidth() / 2,
					(getHeight() - paint.ascent() - paint.descent()) / 2, paint);
		}
	}
}
