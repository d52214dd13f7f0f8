// Stands in for baoyz SwipeMenuListView's com.baoyz.swipemenulistview.SwipeMenu (early API): a row's menu items.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

	List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}
}
