package com.talmelia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateUtilsTest {

	private static String daysAgo(int field, int amount) {
		Calendar c = Calendar.getInstance();
		c.add(field, -amount);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	@Test
	public void rangesEndNowAndStartAWeekMonthYearOrThreeYearsBack() {
		assertEquals(daysAgo(Calendar.DAY_OF_YEAR, 7), DateUtils.CurLastWeekToStrng());
		assertEquals(daysAgo(Calendar.MONTH, 1), DateUtils.curLastMonth());
		assertEquals(daysAgo(Calendar.YEAR, 1), DateUtils.curLastYear());
		assertEquals(daysAgo(Calendar.YEAR, 3), DateUtils.curLastThreeYear());
		assertEquals(daysAgo(Calendar.DAY_OF_YEAR, 1), DateUtils.curDateLastDay());
		String now = DateUtils.curTimeSubtrack();
		assertTrue(now, now.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
		assertTrue(now.startsWith(daysAgo(Calendar.DAY_OF_YEAR, 0)));
		// 区间的起点都早于终点（按字符串比较，与数据库中exam_time的比较一致）
		assertTrue(DateUtils.curLastThreeYear().compareTo(DateUtils.curLastYear()) < 0);
		assertTrue(DateUtils.curLastMonth().compareTo(DateUtils.CurLastWeekToStrng()) < 0);
		assertTrue(DateUtils.CurLastWeekToStrng().compareTo(now) < 0);
	}
}
