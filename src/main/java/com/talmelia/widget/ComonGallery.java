package com.talmelia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 头像列表
 */
@SuppressWarnings("deprecation")
public class ComonGallery extends Gallery {

	public ComonGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
