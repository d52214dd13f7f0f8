package frame.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlidingMenuTest {

	private SlidingMenu menu;
	private View center;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		menu = new SlidingMenu(activity, null);
		FrameLayout left = new FrameLayout(activity);
		left.addView(new View(activity), new FrameLayout.LayoutParams(200, FrameLayout.LayoutParams.MATCH_PARENT));
		menu.setLeftView(left);
		center = new FrameLayout(activity);
		menu.setCenterView(center);
		activity.setContentView(menu);
		idle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private void drag(float fromX, float y, float toX) {
		long t = SystemClock.uptimeMillis();
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 10; i++) {
			menu.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
		}
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, toX, y, 0));
		idle();
	}

	private void assertOpen(boolean open) {
		assertEquals(open, menu.showingLeft());
		assertEquals(open ? 200f : 0f, center.getTranslationX(), 0);
	}

	@Test
	public void showLeftViewTogglesAndATapOnTheCentreCloses() {
		menu.showLeftView();
		idle();
		assertOpen(true);
		drag(300, 100, 300);
		assertOpen(false);
		menu.showLeftView();
		idle();
		menu.showLeftView();
		idle();
		assertOpen(false);
	}

	@Test
	public void swipeOpensOnlyWhereTheLeftIsEnabledAndNotIgnored() {
		Rect gallery = new Rect(0, 0, 480, 100);
		menu.addIgnoredRect(gallery);
		drag(50, 50, 350);
		assertOpen(false);
		menu.enableLeft(false);
		drag(50, 300, 350);
		assertOpen(false);
		menu.enableLeft(true);
		drag(50, 300, 350);
		assertOpen(true);
		drag(350, 300, 50);
		assertOpen(false);
		menu.removeIgnoredRect(gallery);
		drag(50, 50, 350);
		assertOpen(true);
	}
}
