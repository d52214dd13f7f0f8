// Stands in for baoyz SwipeMenuListView's com.baoyz.swipemenulistview.SwipeMenuListView (early API, void onMenuItemClick).
// A ListView that puts each adapter row in a horizontal row with the menu the creator builds beside it:
// a horizontal swipe to the left scrolls the row over to its menu, a click on a menu item reports the
// row's position and the item's index. Footer and header rows have no menu.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private int touchSlop;
	private float downX;
	private float downY;
	private int downScroll;
	private boolean swiping;
	private MenuRow touchedRow;
	private MenuRow openedRow;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return swipe(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return swipe(ev) || super.onTouchEvent(ev);
	}

	private boolean swipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
			touchedRow = child instanceof MenuRow ? (MenuRow) child : null;
			if (openedRow != null && openedRow != touchedRow) {
				openedRow.scrollTo(0, 0);
				openedRow = null;
			}
			downScroll = touchedRow == null ? 0 : touchedRow.getScrollX();
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = downX - ev.getX();
			if (!swiping && touchedRow != null && Math.abs(dx) > touchSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swiping = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (swiping) {
				touchedRow.scrollTo(Math.max(0, Math.min(touchedRow.menuWidth, downScroll + (int) dx)), 0);
			}
			return swiping;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (swiping) {
				swiping = false;
				boolean open = touchedRow.getScrollX() > touchedRow.menuWidth / 2;
				touchedRow.scrollTo(open ? touchedRow.menuWidth : 0, 0);
				openedRow = open ? touchedRow : null;
				return true;
			}
			return false;
		default:
			return swiping;
		}
	}

	/** An adapter row followed by its menu, wider than the list: scrolling it shows the menu. */
	private class MenuRow extends LinearLayout {

		int position;
		SwipeMenu menu = new SwipeMenu();
		LinearLayout menuView;
		int menuWidth;

		MenuRow(Context context) {
			super(context);
			if (menuCreator != null) {
				menuCreator.create(menu);
			}
			menuView = new LinearLayout(context);
			for (int i = 0; i < menu.items.size(); i++) {
				SwipeMenuItem item = menu.items.get(i);
				TextView itemView = new TextView(context);
				itemView.setBackgroundDrawable(item.background);
				itemView.setGravity(Gravity.CENTER);
				itemView.setCompoundDrawablesWithIntrinsicBounds(0, item.icon, 0, 0);
				itemView.setText(item.title);
				final int index = i;
				itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						scrollTo(0, 0);
						openedRow = null;
						if (onMenuItemClickListener != null) {
							onMenuItemClickListener.onMenuItemClick(position, menu, index);
						}
					}
				});
				menuView.addView(itemView, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
				menuWidth += item.width;
			}
		}

		void setContent(View content) {
			if (getChildCount() > 0 && getChildAt(0) == content) {
				return;
			}
			removeAllViews();
			ViewGroup.LayoutParams lp = content.getLayoutParams();
			addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
			addView(menuView, new LinearLayout.LayoutParams(menuWidth, LayoutParams.MATCH_PARENT));
		}
	}

	/** Hands out the wrapped adapter's rows inside MenuRows, everything else as the wrapped adapter says. */
	private class MenuAdapter implements WrapperListAdapter {

		private ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row = (MenuRow) convertView;
			if (row == null) {
				row = new MenuRow(getContext());
			} else if (row == openedRow) {
				openedRow = null;
			}
			row.scrollTo(0, 0);
			row.position = position;
			row.setContent(adapter.getView(position, row.getChildCount() > 0 ? row.getChildAt(0) : null, parent));
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}
