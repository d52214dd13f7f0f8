package frame.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.kang.hypotension.R;

import com.talmelia.AppStart;
import com.talmelia.LogoActivity;
import com.talmelia.server.StubServer;
import com.talmelia.services.UploadHealthRecordService;
import com.talmelia.util.DBManager;
import com.talmelia.util.HealthDataUtilTwo;
import com.talmelia.util.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class MeasureFragmentTest {
	private static final int USER_ID = 10001; // the server's first account

	private StubServer server;

	@Before
	public void startServer() {
		server = StubServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void readingEnteredByHandIsEvaluatedSavedAndUploaded() throws Exception {
		Activity home = AppStart.loginAs(server, "13800138000", "abc123");
		View result = enterByHand(home, "150", "95", "80");
		assertEquals("150/95", text(result, R.id.tv_blood_press_activity_pop));
		assertEquals(home.getString(R.string.k_self_msg_activity_text_blood_four), text(result, R.id.k_blood_msg_req_suggest));

		ShadowToast.reset();
		result.findViewById(R.id.btn_wisdom_test_four_activity_pop_save).performClick();
		assertEquals(home.getString(R.string.save_record_successful_msg), AppStart.toast());
		DBManager db = new DBManager(home);
		assertEquals(1, db.findHealthRecords("" + USER_ID, null, null).size());
		assertEquals(0, db.findNoUploadHealthRecords(USER_ID).size());
		assertEquals(150, uploaded(home).getJSONArray("records").getJSONObject(0).getInt("sbp"));
	}

	@Test
	public void readingsOutOfRangeAreRefusedAndAGuestsReadingIsNotSaved() {
		SharedPreferencesUtil.saveLaunchState(RuntimeEnvironment.getApplication(), false);
		AppStart.show(Robolectric.buildActivity(LogoActivity.class).setup().get());
		Activity home = AppStart.show(AppStart.next());
		String[][] refused = { { "120", "130", "80", "高压值应大于低压值！" }, { "270", "90", "80", "你输入的数值太高了！" },
				{ "120", "80", "30", "你输入的数值太低了！" }, { "120", "", "80", "请输入有效数值" } };
		for (String[] r : refused) {
			ShadowToast.reset();
			assertEquals(null, enterByHand(home, r[0], r[1], r[2]));
			assertEquals(r[3], ShadowToast.getTextOfLatestToast());
		}
		ShadowToast.reset();
		enterByHand(home, "120", "80", "70").findViewById(R.id.btn_wisdom_test_four_activity_pop_save).performClick();
		assertEquals("请登录或者注册用户，在云端保存健康数据", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new DBManager(home).findHealthRecords(null, null, null).size());
	}

	@Test
	public void readingTakenOfflineIsUploadedAtTheNextStart() throws Exception {
		Activity home = AppStart.loginAs(server, "13800138000", "abc123");
		ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ShadowToast.reset();
		enterByHand(home, "135", "88", "72").findViewById(R.id.btn_wisdom_test_four_activity_pop_save).performClick();
		assertEquals("云端保存不成功，已保存在本地", ShadowToast.getTextOfLatestToast());
		DBManager db = new DBManager(home);
		assertEquals(1, db.findNoUploadHealthRecords(USER_ID).size());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		AppStart.show(Robolectric.buildActivity(LogoActivity.class).setup().get());
		home = AppStart.show(AppStart.next());
		AppStart.runService(UploadHealthRecordService.class);
		assertEquals(0, db.findNoUploadHealthRecords(USER_ID).size());
		assertEquals(135, uploaded(home).getJSONArray("records").getJSONObject(0).getInt("sbp"));
	}

	/** Types a reading into the manual entry and confirms it; returns the result pop it shows, or null. */
	private View enterByHand(Activity home, String sbp, String dbp, String pulse) {
		home.findViewById(R.id.radiobutton_switch_two).performClick();
		((EditText) home.findViewById(R.id.et_wisdom_test_activity_four_high_pressure)).setText(sbp);
		((EditText) home.findViewById(R.id.et_wisdom_test_activity_four_low_pressure)).setText(dbp);
		((EditText) home.findViewById(R.id.et_wisdom_test_activity_four_pulse)).setText(pulse);
		home.findViewById(R.id.k_confirm_data).performClick();
		android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return pop != null && pop.isShowing() ? pop.getContentView() : null;
	}

	/** The user's readings of this week on the server, as the health data screen fetches them. */
	private JSONObject uploaded(Context context) {
		return new HealthDataUtilTwo(context).getHealthdata(USER_ID, "2000-01-01", "2100-01-01", 0, 0);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
