package com.talmelia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.talmelia.bean.ReminderBean;
import com.talmelia.measure.HealthRecord;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBManagerTest {

	private static HealthRecord record(int familyId, String time, int sbp, int dbp) {
		HealthRecord r = new HealthRecord();
		r.family_id = familyId;
		r.record_datetime = time;
		r.sbp_value = sbp;
		r.dbp_value = dbp;
		r.pulse_value = 72;
		r.indicator = -1;
		r.measureType = "0";
		return r;
	}

	@Test
	public void storesAndFindsHealthRecordsOfAUserInARange() {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		assertTrue(db.insertHealthRecord(record(5, "2024-05-01 08:30:00", 150, 95)) > 0);
		db.insertHealthRecord(record(5, "2024-05-01 20:10:00", 118, 76));
		db.insertHealthRecord(record(5, "2024-04-20 08:00:00", 120, 80));
		db.insertHealthRecord(record(6, "2024-05-01 09:00:00", 120, 80));

		List<HealthRecord> found = db.findUserHealthRecordsByUserId(5, "2024-04-25", "2024-05-02");
		assertEquals(2, found.size());
		HealthRecord first = found.get(0);
		assertEquals(150, first.sbp_value);
		assertEquals(55, first.pp);
		assertEquals("2024-05-01", first.date);
		assertEquals("08:30", first.time);
		assertTrue(first.day_first_record);
		// 未评估的记录按收缩压/舒张压补上等级
		assertEquals(3, first.indicator);
		assertEquals(1, found.get(1).indicator);
		assertEquals(false, found.get(1).day_first_record);
	}

	@Test
	public void storesFindsAndDeletesReminders() {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		ReminderBean medicine = new ReminderBean();
		medicine.setReminder_type(1);
		medicine.setMedicine_name("硝苯地平");
		medicine.setWeeks("周一、周三");
		medicine.setReminder_time("8:00,20:00");
		medicine.setUser_name("13012345678");
		ReminderBean measure = new ReminderBean();
		measure.setReminder_type(2);
		measure.setReminder_time("7:30");
		assertTrue(db.insertReminder(medicine) > 0);
		db.insertReminder(measure);

		List<ReminderBean> found = db.queryReminder("1");
		assertEquals(1, found.size());
		ReminderBean r = found.get(0);
		assertEquals("硝苯地平", r.getMedicine_name());
		assertEquals("周一、周三", r.getWeeks());
		assertEquals("8:00,20:00", r.getReminder_time());
		assertEquals(-1, r.get_serverId());

		assertEquals(1, db.deleteReminder(r));
		assertEquals(0, db.queryReminder("1").size());
		assertEquals(1, db.queryReminder("2").size());
	}
}
