package com.talmelia.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.talmelia.ui.NoScrollListView;

/**
 * 每周健康信息数据列表：全高的ListView
 */
public class ComonListView extends NoScrollListView {

	public ComonListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
