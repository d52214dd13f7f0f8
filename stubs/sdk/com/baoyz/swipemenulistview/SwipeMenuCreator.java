// Stands in for baoyz SwipeMenuListView's com.baoyz.swipemenulistview.SwipeMenuCreator (early API).
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
