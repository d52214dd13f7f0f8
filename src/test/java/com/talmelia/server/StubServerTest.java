package com.talmelia.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import cn.kang.hypotension.R;

import com.talmelia.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StubServerTest {
	private StubServer server;
	private Context context;
	private String serverUrl;

	@Before
	public void setUp() {
		server = StubServer.start();
		context = RuntimeEnvironment.getApplication();
		serverUrl = Util.getServerUrl(context);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static HashMap<String, String> map(String... keysAndValues) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	// RegisterActivity: the SMS code for the mobile, registering with it, then the login
	private JSONObject register(String mobile) throws Exception {
		String smsUrl = String.format(context.getString(R.string.sms_verifycode_url), serverUrl) + "?type=1";
		assertTrue(Util.isSuccessful(Util.getContent(smsUrl.replace("{mobile}", mobile))));
		assertTrue(Util.isSuccessful(Util.registUser(Util.getServiceUrl(context, R.string.user_register_url_v2),
				map("mobile", mobile, "password", "pw" + mobile, "validatecode", server.smsCode(mobile), "channel", "0"))));
		JSONObject session = Util.login(Util.getServiceUrl(context, R.string.user_login_url_v2),
				map("userName", mobile, "password", "pw" + mobile, "deviceToken", ""));
		assertEquals(mobile, session.getJSONObject("regInfo").getString("mobile"));
		return session;
	}

	private int id(JSONObject session) throws Exception {
		return session.getJSONObject("regInfo").getInt("myId");
	}

	private void upload(JSONObject session, int sbp, int dbp, String time) throws Exception {
		assertTrue(Util.isSuccessful(Util.saveHealthRecord(Util.getServiceUrl(context, R.string.add_health_check_url2)
				+ session.getString("token"), map("familyID", "" + id(session), "sbp", "" + sbp, "dbp", "" + dbp, "pulse", "72",
				"mobile", "", "measureTime", time, "measureType", "0", "risk", "" + Util.getBloodPressEvaluation(sbp, dbp)[0],
				"evaluationValue", "" + Util.getBloodPressEvaluation(sbp, dbp)[2]))));
	}

	// HealthDataUtilTwo's search of a person's readings
	private JSONObject search(JSONObject session, int friendId, int cycle, int period) throws Exception {
		String url = Util.getServiceUrl(context, R.string.search_friends_health_url_v2) + session.getString("token")
				+ "&startDate={startDate}&endDate={endDate}";
		return Util.getContent(url.replace("{startDate}", "2000-01-01").replace("{endDate}", "2100-01-01") + "&friendID="
				+ friendId + "&cycle=" + cycle + "&period=" + period);
	}

	@Test
	public void registersWithSmsCodeThenLogsInAndUsesTheToken() throws Exception {
		String token = register("13800000001").getString("token");
		assertTrue(Util.isSuccessful(Util.modifyHabits(Util.getServiceUrl(context, R.string.save_habit_v2) + token,
				map("smoke", "2", "drink", "1", "diet", "0", "foodTastes", "3"))));
		JSONObject habits = Util.retrieveHabits(Util.getServiceUrl(context, R.string.retrieve_habit_v2) + token,
				new HashMap<String, String>());
		assertEquals("2", habits.getJSONObject("habit").getString("smoke"));
	}

	@Test
	public void refusesAWrongCodeATakenMobileAndAnUnknownToken() throws Exception {
		register("13800000002");
		String smsUrl = String.format(context.getString(R.string.sms_verifycode_url), serverUrl) + "?type=1";
		assertEquals(111, Util.getContent(smsUrl.replace("{mobile}", "13800000002")).getInt("errorCode"));
		Util.getContent(smsUrl.replace("{mobile}", "13800000003"));
		JSONObject refused = Util.registUser(Util.getServiceUrl(context, R.string.user_register_url_v2),
				map("mobile", "13800000003", "password", "pw", "validatecode", server.smsCode("13800000003") + "1", "channel", "0"));
		assertEquals(9, refused.getInt("errorCode"));
		assertFalse(refused.getString("requestStatus").isEmpty());
		assertEquals(1, Util.retrieveHabits(Util.getServiceUrl(context, R.string.retrieve_habit_v2) + "nosuchtoken",
				new HashMap<String, String>()).getInt("errorCode"));
	}

	@Test
	public void readingsShowInTheReportAndTheTrackSummaries() throws Exception {
		JSONObject session = register("13800000004");
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		upload(session, 185, 112, today + " 08:00:00");
		upload(session, 120, 80, today + " 20:00:00");

		JSONObject report = Util.getContent(serverUrl + "/" + context.getString(R.string.report_list_url) + "?token="
				+ session.getString("token") + "&friendId=" + id(session));
		assertEquals(2, report.getJSONObject("weekReport").getInt("riskAll"));
		assertEquals(1, report.getJSONObject("weekReport").getInt("risk5"));
		assertEquals(2, report.getJSONObject("monthReport").getInt("riskAll"));

		JSONObject days = search(session, id(session), 1, 0);
		assertEquals(185, days.getInt("maxSbp"));
		assertEquals(153, days.getInt("avgSbp"));
		JSONObject track = days.getJSONArray("records").getJSONObject(0);
		assertEquals(today, track.getString("time"));
		assertEquals("80", track.getString("minDbp"));
		assertEquals("112", track.getString("maxDbp"));
		assertEquals(40, search(session, id(session), 1, 4).getInt("avgPp"));
	}

	@Test
	public void aRelativeAddedByCodeSharesReadings() throws Exception {
		JSONObject user = register("13800000005"), relative = register("13800000006");
		upload(relative, 135, 85, "2016-05-01 09:30:00");
		assertFalse(Util.isSuccessful(search(user, id(relative), 0, 0)));

		String token = user.getString("token");
		assertTrue(Util.isSuccessful(Util.getContent(String.format(context.getString(R.string.sms_friends_verifycode_url_v2),
				serverUrl) + token + "&mobile=13800000006")));
		JSONObject added = Util.modifyFriends(Util.getServiceUrl(context, R.string.save_friends_url_v2) + token,
				map("mobile", "13800000006", "validateCode", server.smsCode("13800000006"), "nickname", "妈妈"));
		assertEquals(id(relative), added.getJSONObject("friend").getInt("myId"));
		assertEquals("妈妈", Util.getContent(serverUrl + "/" + context.getString(R.string.retrieve_friends_url_v2) + token)
				.getJSONArray("friends").getJSONObject(0).getString("nickname"));

		JSONObject reading = search(user, id(relative), 0, 0).getJSONArray("records").getJSONObject(0);
		assertEquals(135, reading.getInt("sbp"));
		assertEquals("2016-05-01 09:30:00", reading.getString("time"));
	}

	@Test
	public void aQuestionPostedWithAnImageShowsItsDetailAndReply() throws Exception {
		String token = register("13800000007").getString("token");
		File image = File.createTempFile("question", ".jpg");
		FileOutputStream out = new FileOutputStream(image);
		out.write("JPEG image".getBytes("UTF-8"));
		out.close();
		assertTrue(Util.isSuccessful(Util.addBbsQuestion(serverUrl + "/" + context.getString(R.string.add_bbs_question) + token,
				map("questionTitle", "早上头晕", "questionContent", "起床后头晕怎么办？"), image.getPath())));

		int questionId = Util.getContent(serverUrl + "/service/bbs/get-question-list?token=" + token + "&pageNo=1&pageSize=9")
				.getJSONArray("bbsList").getJSONObject(0).getInt("id");
		assertTrue(Util.isSuccessful(Util.postInfo(serverUrl + "/" + context.getString(R.string.reply_bbs_question) + token,
				map("questionId", "" + questionId, "comment", "起身慢一点"), null, null, false)));

		JSONObject question = Util.obtainQuestionDetail(serverUrl + "/" + context.getString(R.string.get_bbs_detail) + token
				+ "&pageNo=1&pageSize=10&questionId=" + questionId).getJSONObject("bbsQuestion");
		assertEquals("早上头晕", question.getString("questionTitle"));
		assertEquals("JPEG image", Util.getDetail(question.getString("attachAdress")));
		assertEquals(1, question.getInt("commentCount"));
		assertEquals("起身慢一点", question.getJSONArray("commentList").getJSONObject(0).getString("comment"));
	}
}
