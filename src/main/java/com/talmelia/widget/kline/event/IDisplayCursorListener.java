package com.talmelia.widget.kline.event;

/**
 * 图表显示范围(起点、个数)或手指十字线变了
 */
public interface IDisplayCursorListener {

	void onCursorChanged(int displayFrom, int displayNumber, boolean showCross);
}
