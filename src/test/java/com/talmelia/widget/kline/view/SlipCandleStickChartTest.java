package com.talmelia.widget.kline.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.MotionEvent;

import com.talmelia.widget.kline.entity.BPEntity;
import com.talmelia.widget.kline.event.IDisplayCursorListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlipCandleStickChartTest {

	private int[] reported;

	/** 240 px of data right of a 40 px margin, 12 sticks of 20 px */
	private SlipCandleStickChart chart() {
		SlipCandleStickChart chart = new SlipCandleStickChart(RuntimeEnvironment.getApplication(), null);
		chart.setAxisMarginLeft(40);
		chart.setDisplayNumber(12);
		chart.layout(0, 0, 280, 200);
		return chart;
	}

	@Test
	public void touchPutsCursorOnEntryUnderFingerAndDragSlipsBack() {
		List<BPEntity> days = new ArrayList<BPEntity>();
		for (int i = 0; i < 20; i++) {
			days.add(new BPEntity(i, 140, 120, 130, 90, 80, 85, 50, 40, 45, 80, 70, 75, "2014-05-" + (29 - i)));
		}
		SlipCandleStickChart chart = chart();
		SlipCandleStickChart linked = chart();
		chart.addNotify(linked);
		chart.setOnDisplayCursorListener(new IDisplayCursorListener() {
			@Override
			public void onCursorChanged(int displayFrom, int displayNumber, boolean showCross) {
				reported = new int[] { displayFrom, displayNumber, showCross ? 1 : 0 };
			}
		});
		chart.setOHLCData(days);
		linked.setOHLCData(days);

		// newest first: entries 0..11 shown, entry 0 at the right end; the 3rd stick (x 80..100) is entry 9
		chart.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 90, 100, 0));
		assertEquals(9, chart.crossIndex);
		assertEquals(9, linked.crossIndex);
		assertEquals(0, reported[0]);
		assertEquals(12, reported[1]);
		assertTrue(reported[2] == 1);

		// dragging 3 sticks right shows 3 earlier days and drops the cross
		chart.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 150, 100, 0));
		chart.onTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, 150, 100, 0));
		assertEquals(3, reported[0]);
		assertFalse(reported[2] == 1);

		// the margin holds no entry
		chart.onTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_DOWN, 20, 100, 0));
		assertFalse(reported[2] == 1);
	}
}
