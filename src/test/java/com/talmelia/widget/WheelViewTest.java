package com.talmelia.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelViewTest {

	/** 24 items, 3 visible in 300 px: one item is 100 px */
	private WheelView wheel(int current) {
		String[] items = new String[24];
		for (int i = 0; i < items.length; i++) {
			items[i] = i + ":00";
		}
		WheelView wheel = new WheelView(RuntimeEnvironment.getApplication(), null);
		wheel.setAdapter(new ArrayWheelAdapter<String>(items));
		wheel.setVisibleItems(3);
		wheel.setCurrentItem(current);
		wheel.layout(0, 0, 200, 300);
		return wheel;
	}

	/** touches at y[i] at time t[i] ms: down, moves, up; then lets the wheel settle */
	private void drag(WheelView wheel, float[] y, long[] t) {
		for (int i = 0; i < y.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == y.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			wheel.onTouchEvent(MotionEvent.obtain(0, t[i], action, 100, y[i], 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
	}

	@Test
	public void dragSettlesOnNearestItemAndFlingRunsOnToTheEnd() {
		WheelView wheel = wheel(10);
		// slow drag up 2.4 items: settles back onto item 12
		drag(wheel, new float[] { 250, 100, 10, 10 }, new long[] { 0, 500, 1000, 2000 });
		assertEquals(12, wheel.getCurrentItem());
		assertEquals("12:00", wheel.getAdapter().getItem(wheel.getCurrentItem()));
		// slow drag down 1.6 items: goes on to the nearer item 10
		drag(wheel, new float[] { 50, 150, 210, 210 }, new long[] { 0, 500, 1000, 2000 });
		assertEquals(10, wheel.getCurrentItem());

		// quick flick up from item 20: runs past the drag and stops at the last item
		wheel = wheel(20);
		drag(wheel, new float[] { 250, 200, 150, 100 }, new long[] { 0, 10, 20, 30 });
		assertEquals(23, wheel.getCurrentItem());
	}
}
