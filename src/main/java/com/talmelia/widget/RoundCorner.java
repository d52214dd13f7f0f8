package com.talmelia.widget;

import android.graphics.Bitmap;

import com.talmelia.util.Util;

/**
 * 圆形的歌曲封面
 */
public class RoundCorner {

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		return Util.getRoundedCornerBitmap(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2);
	}
}
