package com.talmelia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilTest {

	@Test
	public void jsonHelpersOnMissingKeysAndIsSuccessful() throws Exception {
		JSONObject jo = new JSONObject("{\"errorCode\":0,\"name\":\"张三\",\"nothing\":null}");
		assertEquals("张三", Util.getStringValueInJSON(jo, "name"));
		assertEquals("", Util.getStringValueInJSON(jo, "mobile"));
		assertEquals("", Util.getStringValueInJSON(null, "mobile"));
		assertEquals(-1, Util.getIntValueInJSON(jo, "myId"));
		assertEquals(-1, Util.getIntValueInJSON(null, "myId"));
		assertNull(Util.getString(jo, "mobile"));
		assertNull(Util.getString(jo, "nothing"));
		assertNull(Util.getJSONObjectInJSON(jo, "guardian"));
		assertNull(Util.getJSONArrayInJSON(null, "records"));

		assertTrue(Util.isSuccessful(jo));
		assertFalse(Util.isSuccessful(new JSONObject("{\"errorCode\":1,\"requestStatus\":\"token失效\"}")));
		assertFalse(Util.isSuccessful(new JSONObject("{}")));
		assertFalse(Util.isSuccessful(null));
	}

	@Test
	public void bloodPressEvaluationBands() {
		// {sbp, dbp, 等级}: 偏低、正常、偏高、轻度、中度、重度，取收缩压与舒张压中较重的一级
		int[][] cases = { { 85, 55, 0 }, { 110, 55, 0 }, { 85, 75, 0 }, { 110, 70, 1 }, { 125, 70, 2 },
				{ 115, 85, 2 }, { 145, 85, 3 }, { 118, 95, 3 }, { 165, 95, 4 }, { 150, 105, 4 },
				{ 185, 100, 5 }, { 130, 112, 5 }, { 85, 100, 4 } };
		for (int[] c : cases) {
			int[] eval = Util.getBloodPressEvaluation(c[0], c[1]);
			assertEquals(c[0] + "/" + c[1], c[2], eval[0]);
			assertTrue(c[0] + "/" + c[1], eval[2] >= c[2] * 20 && eval[2] < c[2] * 20 + 20);
		}
		// 评估值随血压在同一等级内升高
		assertTrue(Util.getBloodPressEvaluation(150, 80)[2] > Util.getBloodPressEvaluation(142, 80)[2]);
		assertArrayEquals(new int[] { 3, 1, 70 }, Util.getBloodPressEvaluation(118, 95));
	}

	@Test
	public void mobileNumberChecks() {
		for (String ok : new String[] { "13012345678", "15612345678", "18612345678", "17712345678", "14712345678" }) {
			assertTrue(ok, Util.isTelePhoneNumber(ok));
			assertTrue(ok, Util.isMobile(ok));
		}
		for (String bad : new String[] { "12012345678", "1301234567", "130123456789", "1301234567a", "",
				"+8613012345678" }) {
			assertFalse(bad, Util.isTelePhoneNumber(bad));
			assertFalse(bad, Util.isMobile(bad));
		}
		assertFalse(Util.isTelePhoneNumber(null));
	}
}
