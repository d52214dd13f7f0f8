package com.talmelia.widget;

/**
 * 滚轮的数据
 */
public interface WheelAdapter {

	public int getItemsCount();

	public String getItem(int index);
}
