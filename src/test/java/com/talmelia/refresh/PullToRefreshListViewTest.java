package com.talmelia.refresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullToRefreshListViewTest {

	private Activity activity;
	private PullToRefreshListView view;
	private int pulledDown;
	private int pulledUp;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new PullToRefreshListView(activity, null);
		view.setPullLoadEnabled(true);
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pulledDown++;
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pulledUp++;
			}
		});
		activity.setContentView(view);
	}

	private void showRows(int count) {
		String[] rows = new String[count];
		for (int i = 0; i < count; i++) {
			rows[i] = "row " + i;
		}
		view.getRefreshableView().setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void drag(float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pullDownRefreshesUntilCompleteAndPullUpAtTheEndLoadsMore() {
		showRows(3);
		drag(100, 200);
		assertEquals("released before the header is out", 0, pulledDown);
		drag(100, 400);
		assertEquals(1, pulledDown);
		drag(100, 400);
		assertEquals("no second refresh while refreshing", 1, pulledDown);
		view.onPullDownRefreshComplete();
		view.onPullUpRefreshComplete();
		drag(100, 400);
		assertEquals(2, pulledDown);
		view.onPullDownRefreshComplete();
		drag(400, 100);
		assertEquals(1, pulledUp);
		assertEquals(2, pulledDown);
	}

	@Test
	public void pullUpBeforeTheEndScrollsTheList() {
		showRows(100);
		drag(400, 100);
		assertEquals(0, pulledUp);
		assertEquals(true, view.getRefreshableView().getFirstVisiblePosition() > 0);
	}
}
