package com.talmelia.server;

// Stands in for the app's backend server (and QQ's get_user_info service), which can't be had here:
// the JDK's HttpServer on the port of server_url, state in memory, catalogue data in catalogue.json.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer implements HttpHandler {
	private static final int PORT = 18080;
	private static final String FILES = "http://localhost:" + PORT + "/files/";
	private static final String[] PROFILE = { "openId", "real_name", "headimg", "birthday", "height", "weight", "bmi",
			"bindedQQ", "bindedOpenId" };
	private static final String[] VALUES = { "Sbp", "Dbp", "Pp", "Pulse" };

	private static class Account {
		JSONObject reg = new JSONObject(), habit = new JSONObject(), conf = new JSONObject(), wo = new JSONObject();
		JSONObject guardian;
		String clientId;
		Map<Integer, String> friends = new LinkedHashMap<Integer, String>();

		int id() {
			return reg.optInt("myId");
		}
	}

	// a refusal: errorCode 1, 9, 111 or 120 as RequestStatus names them, else -1 with the message shown as it is
	private static class Fail extends RuntimeException {
		int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private HttpServer http;
	private JSONObject catalogue;
	private Random random = new Random();
	private int nextId = 1, nextFamilyId = 20000001;
	private Map<Integer, Account> accounts = new HashMap<Integer, Account>();
	private Map<String, Account> byMobile = new HashMap<String, Account>(), byOpenId = new HashMap<String, Account>(),
			byToken = new HashMap<String, Account>();
	private Map<String, String> codes = new HashMap<String, String>(), alerts = new HashMap<String, String>();
	private Map<String, byte[]> files = new HashMap<String, byte[]>();
	private List<JSONObject> records = new ArrayList<JSONObject>(), feedback = new ArrayList<JSONObject>();
	private Set<String> clientIds = new HashSet<String>();
	private Map<String, JSONObject> steps = new LinkedHashMap<String, JSONObject>();
	private Map<Integer, JSONObject> family = new LinkedHashMap<Integer, JSONObject>(),
			reminders = new LinkedHashMap<Integer, JSONObject>(), questions = new LinkedHashMap<Integer, JSONObject>(),
			comments = new LinkedHashMap<Integer, JSONObject>();

	public static StubServer start() {
		try {
			StubServer server = new StubServer();
			server.catalogue = new JSONObject(new String(read(StubServer.class.getResourceAsStream("catalogue.json")), "UTF-8"));
			// the catalogue's songs: a second of silent MP3 frames (MPEG-1 layer III, 128 kbit/s, 44.1 kHz: 417 bytes a frame)
			byte[] song = new byte[38 * 417];
			for (int i = 0; i < song.length; i += 417)
				System.arraycopy(new byte[] { (byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x64 }, 0, song, i, 4);
			JSONArray songs = server.catalogue.getJSONArray("songs");
			for (int i = 0; i < songs.length(); i++)
				server.files.put(songs.getJSONObject(i).getString("songFile").replaceAll(".*/", ""), song);
			// the newer version the catalogue offers: an empty zip archive stands in for its APK
			server.files.put(server.catalogue.getJSONObject("update").getString("address").replaceAll(".*/", ""),
					Arrays.copyOf(new byte[] { 'P', 'K', 5, 6 }, 22));
			// the advert's picture, beside this class
			server.files.put("ad.png", read(StubServer.class.getResourceAsStream("ad.png")));
			server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
			server.http.createContext("/", server);
			server.http.start();
			return server;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized String smsCode(String mobile) {
		return codes.get(mobile);
	}

	/** Whether an install handed the server this push client id. */
	public synchronized boolean knowsClient(String clientId) {
		return clientIds.contains(clientId);
	}

	/** The push client id kept on the user of this mobile: the one his last login or registration sent. */
	public synchronized String clientId(String mobile) {
		return byMobile.get(mobile).clientId;
	}

	/** The feedback users sent, oldest first: userId, title, advice. */
	public synchronized List<JSONObject> feedback() {
		return new ArrayList<JSONObject>(feedback);
	}

	/** The last reading a relative's guardian was texted about. */
	public synchronized String alert(String mobile) {
		return alerts.get(mobile);
	}

	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] out = path.startsWith("/files/") ? files.get(path.substring(7)) : null;
		if (out == null) {
			JSONObject reply;
			try {
				reply = answer(path, params(exchange));
				if (!reply.has("errorCode"))
					reply.put("errorCode", 0);
			} catch (Fail f) {
				reply = error(f.code, f.getMessage());
			} catch (Exception e) {
				reply = error(-1, "请求有误：" + e);
			}
			out = reply.toString().getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		}
		exchange.sendResponseHeaders(200, out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	private JSONObject error(int code, String message) {
		try {
			return new JSONObject().put("errorCode", code).put("requestStatus", message);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	private JSONObject answer(String path, Map<String, String> p) throws Exception {
		if (path.startsWith("/service/sms/code/")) {
			p.put("mobile", path.substring(18));
			path = "/service/sms/code";
		}
		String token = p.get("token"), m = p.get("mobile");
		Account me = byToken.get(token);
		if (me == null && token != null && token.length() > 0)
			throw new Fail(1, "登录已过期，请重新登录");
		JSONObject r = new JSONObject();
		JSONArray list = new JSONArray();
		switch (path) {
		case "/service/sms/code":
			if (("1".equals(p.get("type")) || "4".equals(p.get("type"))) && byMobile.containsKey(m))
				throw new Fail(111, "该手机号已注册");
			if ("2".equals(p.get("type")) && !byMobile.containsKey(m))
				throw new Fail(120, "该手机号未注册");
			sms(m);
			return r;
		case "/service/user/register":
			if (byMobile.containsKey(m))
				throw new Fail(111, "该手机号已注册");
			check(m, p.get("validatecode"));
			return r.put("regInfo", client(account(m, p.get("password")), p).reg);
		case "/service/user/quick-register": {
			if (byMobile.containsKey(m))
				throw new Fail(111, "该手机号已注册");
			Account a = client(account(m, String.valueOf(100000 + random.nextInt(900000))), p);
			System.out.println("StubServer SMS to " + m + ": 您的登录密码是 " + a.reg.getString("userPwd"));
			return r.put("regInfo", copy(a.reg).put("password", a.reg.getString("userPwd")));
		}
		case "/service/user/login": {
			Account a = byMobile.get(p.get("userName"));
			if (a == null)
				throw new Fail(120, "该手机号未注册");
			if (!a.reg.getString("userPwd").equals(p.get("password")))
				throw new Fail(-1, "密码错误");
			return session(client(a, p), 1);
		}
		case "/service/user/qq-login": {
			Account a = byOpenId.get(p.get("openid"));
			if (a != null)
				return session(client(a, p), 1);
			a = client(account("", ""), p);
			a.reg.put("userType", 40).put("openId", p.get("openid"));
			byOpenId.put(p.get("openid"), a);
			return session(a, 0);
		}
		case "/service/user/reset-password":
			if (!byMobile.containsKey(m))
				throw new Fail(120, "该手机号未注册");
			check(m, p.get("validateCode"));
			byMobile.get(m).reg.put("userPwd", p.get("password"));
			return r;
		case "/service/user/change-password":
			if (!user(me).reg.getString("userPwd").equals(p.get("oldpassword")))
				throw new Fail(-1, "原密码错误");
			me.reg.put("userPwd", p.get("newpassword"));
			return r;
		case "/service/user/qq-info": {
			JSONObject qq = new JSONObject(p.get("userInfo"));
			user(me).reg.put("real_name", qq.optString("nickname")).put("headimg", qq.optString("figureurl_qq_1"))
					.put("sex", "男".equals(qq.optString("gender")) ? 1 : 0);
			return r;
		}
		case "/service/user/bind-mobile":
		case "/service/user/change-mobile":
			if (byMobile.containsKey(m) && byMobile.get(m) != user(me))
				throw new Fail(111, "该手机号已注册");
			check(m, p.get("validateCode"));
			byMobile.remove(me.reg.getString("mobile"));
			byMobile.put(m, me);
			me.reg.put("mobile", m).put("bindedMobile", m);
			return r;
		case "/service/user/bind-qq":
			user(me).reg.put("bindedQQ", p.get("nickname")).put("bindedOpenId", p.get("openId"));
			byOpenId.put(p.get("openId"), me);
			return r;
		case "/service/user/client-id":
			clientIds.add(p.get("clientId"));
			return r;
		case "/service/user/profile":
			profile(user(me), p);
			return r.put("headimg", me.reg.getString("headimg"));
		case "/service/user/habit":
			return r.put("habit", user(me).habit);
		case "/service/user/habit/save":
			for (String k : new String[] { "smoke", "drink", "diet", "foodTastes" })
				user(me).habit.put(k, p.get(k));
			return r;
		case "/service/user/guardian/save":
			check(p.get("guardianAccount"), p.get("validateCode"));
			user(me).guardian = new JSONObject().put("id", me.guardian == null ? nextId++ : me.guardian.getInt("id"))
					.put("guardianName", p.get("guardianName")).put("guardianAccount", p.get("guardianAccount"));
			return r.put("guardian", me.guardian);
		case "/service/feedback/add":
			feedback.add(new JSONObject().put("userId", user(me).id()).put("title", p.get("title")).put("advice", p.get("advice")));
			return r;

		case "/service/family/update":
			if (num(p.get("id")) == 0)
				throw new Fail(-1, "请指明要修改的家庭成员");
			// with its id: a family member, as in save
		case "/service/family/save": {
			JSONObject f = family.get(num(p.get("id")));
			if (f == null || f.getInt("userId") != user(me).id()) {
				f = new JSONObject().put("id", nextFamilyId++).put("userId", me.id()).put("headImg", "").put("createDate", today());
				family.put(f.getInt("id"), f);
			}
			for (String k : new String[] { "familyName", "height", "weight", "birthday", "createDate", "gender", "bmi" })
				if (p.containsKey(k))
					f.put(k, p.get(k));
			if (p.containsKey("file"))
				f.put("headImg", p.get("file"));
			return r.put("familyId", f.getInt("id"));
		}
		case "/service/family/list":
		case "/service/family/count":
			for (JSONObject f : family.values())
				if (f.getInt("userId") == user(me).id())
					list.put(f.put("age", age(f.optString("birthday"))));
			return r.put("records", list).put("familyNum", list.length());
		case "/service/family/wards":
			for (Account a : accounts.values())
				if (a.guardian != null && a.guardian.getString("guardianAccount").equals(user(me).reg.getString("mobile"))) {
					JSONArray members = new JSONArray();
					for (JSONObject f : family.values())
						if (f.getInt("userId") == a.id())
							members.put(new JSONObject().put("id", f.getInt("id")).put("familyName", f.optString("familyName")));
					list.put(new JSONObject().put("myId", a.id()).put("real_name", a.reg.getString("real_name")).put("families", members));
				}
			return r.put("wards", list);

		case "/service/friend/list":
			for (Map.Entry<Integer, String> e : user(me).friends.entrySet())
				list.put(friend(accounts.get(e.getKey()), e.getValue()));
			return r.put("friends", list);
		case "/service/friend/sms-code":
			if (!byMobile.containsKey(m))
				throw new Fail(120, "该手机号未注册");
			sms(m);
			return r;
		case "/service/friend/register-sms":
			System.out.println("StubServer SMS to " + m + ": " + user(me).reg.getString("mobile") + " 为您注册了账号并添加为亲友");
			return r;
		case "/service/friend/add": {
			Account a = byMobile.get(m);
			if (a == null)
				throw new Fail(120, "该手机号未注册");
			check(m, p.get("validateCode"));
			user(me).friends.put(a.id(), p.get("nickname"));
			return r.put("friend", friend(a, p.get("nickname")));
		}
		case "/service/friend/edit":
			if (!user(me).friends.containsKey(num(p.get("friendId"))))
				throw new Fail(-1, "不是您的亲友");
			me.friends.put(num(p.get("friendId")), p.get("nickname"));
			return r;
		case "/service/friend/delete":
			user(me).friends.remove(num(p.get("id")));
			return r;

		case "/service/health/add": {
			JSONObject h = new JSONObject().put("id", nextId++).put("userId", person(me, p.get("familyID")))
					.put("time", p.get("measureTime")).put("measureType", p.get("measureType")).put("note", p.get("note"));
			for (String k : new String[] { "sbp", "dbp", "pulse", "risk", "evaluationValue" })
				h.put(k, num(p.get(k)));
			records.add(h);
			if (m != null && m.length() > 0) {
				alerts.put(m, "您的亲友测量血压 " + h.getInt("sbp") + "/" + h.getInt("dbp"));
				System.out.println("StubServer SMS to " + m + ": " + alerts.get(m));
			}
			return r.put("id", h.getInt("id"));
		}
		case "/service/health/records":
		case "/service/health/search": {
			int who = person(me, p.get("friendID")), cycle = num(p.get("cycle")), period = num(p.get("period"));
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject h : readings(who)) {
				// period: 0 all day, 1-4 the quarters of the day from midnight on (heath_data_day_array)
				if (within(h.getString("time"), p) && (period == 0 || num(h.getString("time").substring(11, 13)) / 6 + 1 == period)
						&& !("24".equals(p.get("measureType")) && !"24".equals(h.optString("measureType"))))
					found.add(h);
			}
			summary(r, found).put("friendID", new JSONArray().put(who));
			if (cycle == 0)
				return r.put("records", new JSONArray(found));
			// cycle 1, 2, 3 (heath_data_hours_cycle_array): a track per day, week or month
			Map<String, List<JSONObject>> groups = new LinkedHashMap<String, List<JSONObject>>();
			for (JSONObject h : found) {
				Calendar c = Calendar.getInstance();
				c.setTime(day().parse(h.getString("time")));
				if (cycle == 2)
					c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
				if (cycle == 3)
					c.set(Calendar.DAY_OF_MONTH, 1);
				String key = day().format(c.getTime());
				if (!groups.containsKey(key))
					groups.put(key, new ArrayList<JSONObject>());
				groups.get(key).add(h);
			}
			for (Map.Entry<String, List<JSONObject>> g : groups.entrySet())
				list.put(summary(new JSONObject().put("id", list.length() + 1).put("userId", who).put("time", g.getKey())
						.put("cycle", cycle).put("period", period), g.getValue()));
			return r.put("records", list);
		}
		case "/service/health/report": {
			int who = person(me, p.get("friendId"));
			List<JSONObject> found = readings(who);
			String first = found.isEmpty() ? today() : found.get(0).getString("time");
			r.put("weekReport", report(found, first, "weekOrdinal", 7)).put("monthReport", report(found, first, "monthOrdinal", 30));
			int todayStep = 0, todayEnergy = 0, total = 0, days = 0;
			for (JSONObject s : steps.values())
				if (s.getInt("userId") == who) {
					days++;
					total += s.getInt("stepCount");
					if (s.getString("measureDate").startsWith(today())) {
						todayStep = s.getInt("stepCount");
						todayEnergy = s.getInt("energy");
					}
				}
			return r.put("stepReport", new JSONObject().put("todayStep", todayStep).put("todayEnergy", todayEnergy)
					.put("stepDays", days).put("avgStep", days == 0 ? 0 : total / days));
		}
		case "/service/step/save": {
			JSONArray a = new JSONObject(p.get("stepData")).getJSONArray("records");
			for (int i = 0; i < a.length(); i++) {
				JSONObject s = a.getJSONObject(i);
				String key = user(me).id() + "/" + s.getString("measureDate");
				if (!steps.containsKey(key))
					steps.put(key, new JSONObject().put("id", nextId++).put("userId", me.id()).put("measureDate", s.getString("measureDate")));
				steps.get(key).put("stepCount", num(s.optString("stepCount"))).put("energy", num(s.optString("energy")))
						.put("kilometers", s.optString("kilometers"));
			}
			return r;
		}
		case "/service/step/list":
			for (JSONObject s : steps.values())
				if (s.getInt("userId") == user(me).id() && within(s.getString("measureDate"), p))
					list.put(s);
			return r.put("records", list);

		case "/service/reminder/medicine/list":
		case "/service/reminder/measure/list":
			for (JSONObject o : reminders.values())
				if (o.getInt("userId") == user(me).id() && path.contains(o.getString("kind")))
					list.put(o);
			return r.put("records", list);
		case "/service/reminder/medicine/save":
		case "/service/reminder/measure/save": {
			JSONObject o = reminders.get(num(p.get("id")));
			if (o == null || o.getInt("userId") != user(me).id()) {
				o = new JSONObject().put("id", nextId++).put("userId", me.id()).put("kind", path.split("/")[3]);
				reminders.put(o.getInt("id"), o);
			}
			for (Map.Entry<String, String> e : p.entrySet())
				if (!e.getKey().equals("id") && !e.getKey().equals("token"))
					o.put(e.getKey(), e.getValue());
			return r.put("id", o.getInt("id"));
		}
		case "/service/reminder/medicine/delete":
		case "/service/reminder/measure/delete": {
			JSONObject o = reminders.get(num(p.get("id")));
			if (o != null && o.getInt("userId") == user(me).id())
				reminders.remove(o.getInt("id"));
			return r;
		}
		case "/service/reminder/conf":
			return r.put("reminderConf", user(me).conf);
		case "/service/reminder/conf/update":
			flags(user(me).conf, p, "isMeasureReminder", "isMedicineReminder", "isFriendReminder");
			return r;
		case "/service/wo/reminder":
			return r.put("woReminder", user(me).wo);
		case "/service/wo/reminder/update":
			flags(user(me).wo, p, "isSendSms", "isSendAdvice", "isSendActivity");
			return r;
		case "/service/wo/introduction":
			user(me);
			return copy(catalogue.getJSONObject("woIntroduction"));
		case "/service/medicine/list":
			user(me);
			return r.put("medicineList", catalogue.getJSONArray("medicines"));

		case "/service/bbs/get-question-list":
		case "/service/bbs/get-recommend-question-list":
		case "/service/bbs/get-my-question": {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject q : questions.values())
				if (path.contains("recommend") ? q.getInt("commentCount") >= 3 : !path.contains("my") || q.getInt("userId") == user(me).id())
					found.add(0, question(q));
			return r.put("bbsList", page(found, p));
		}
		case "/service/bbs/get-my-comment": {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject c : comments.values())
				if (c.getInt("userId") == user(me).id())
					found.add(0, question(questions.get(c.getInt("questionId"))).put("comment", c.getString("comment")));
			return r.put("bbsList", page(found, p));
		}
		case "/service/bbs/get-question-detail": {
			JSONObject q = question(found(questions, p.get("questionId")));
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject c : comments.values())
				if (c.getInt("questionId") == q.getInt("id"))
					found.add(post(c));
			return r.put("bbsQuestion", q.put("commentList", page(found, p)));
		}
		case "/service/bbs/add-question": {
			JSONObject q = new JSONObject().put("id", nextId++).put("userId", user(me).id()).put("questionTitle", p.get("questionTitle"))
					.put("questionContent", p.get("questionContent")).put("attachAdress", p.containsKey("file") ? p.get("file") : "")
					.put("insertTime", now()).put("agreeCount", 0).put("commentCount", 0).put("reportCount", 0);
			questions.put(q.getInt("id"), q);
			return r.put("id", q.getInt("id"));
		}
		case "/service/bbs/reply-question": {
			JSONObject q = found(questions, p.get("questionId"));
			JSONObject c = new JSONObject().put("id", nextId++).put("userId", user(me).id()).put("questionId", q.getInt("id"))
					.put("comment", p.get("comment")).put("insertTime", now()).put("agreeCount", 0).put("reportCount", 0);
			comments.put(c.getInt("id"), c);
			q.put("commentCount", q.getInt("commentCount") + 1);
			return r.put("id", c.getInt("id"));
		}
		case "/service/bbs/edit-comment": {
			JSONObject c = found(comments, p.get("commentId"));
			if (c.getInt("userId") != user(me).id())
				throw new Fail(-1, "只能修改自己的回复");
			c.put("comment", p.get("comment"));
			return r;
		}
		case "/service/bbs/report": {
			user(me);
			JSONObject o = comments.containsKey(num(p.get("commentId"))) ? comments.get(num(p.get("commentId")))
					: found(questions, p.get("questionId"));
			o.put("reportCount", o.getInt("reportCount") + 1);
			return r;
		}

		case "/service/music/list":
			return r.put("songs", catalogue.getJSONArray("songs"));
		case "/service/music/listen": {
			JSONObject song = found(catalogue.getJSONArray("songs"), p.get("id"));
			song.put("listenNumber", song.getInt("listenNumber") + 1);
			return r;
		}
		case "/service/tips/list": {
			List<JSONObject> found = new ArrayList<JSONObject>();
			JSONArray tips = catalogue.getJSONArray("tips");
			for (int i = tips.length() - 1; i >= 0; i--)
				found.add(copy(tips.getJSONObject(i)).put("inMyFav", false));
			return r.put("posts", page(found, p));
		}
		case "/service/tips/detail":
			return r.put("tip", found(catalogue.getJSONArray("tips"), p.get("id")));
		case "/service/weather": {
			JSONObject w = catalogue.getJSONObject("weather").optJSONObject(p.get("city"));
			if (w == null)
				throw new Fail(-1, "暂无该城市的天气");
			return copy(w);
		}
		case "/service/ad":
			return copy(catalogue.getJSONObject("advert"));
		case "/service/app/update":
			return copy(catalogue.getJSONObject("update"));
		case "/service/app/share":
			return copy(catalogue.getJSONObject("share"));
		case "/user/get_user_info": {
			String openid = p.get("openid");
			return r.put("ret", 0).put("msg", "").put("nickname", "QQ用户" + openid.substring(Math.max(0, openid.length() - 4)))
					.put("figureurl_qq_1", "").put("gender", openid.hashCode() % 2 == 0 ? "男" : "女");
		}
		}
		throw new Fail(-1, "没有这个服务：" + path);
	}

	private Account user(Account me) {
		if (me == null)
			throw new Fail(1, "请先登录");
		return me;
	}

	private Account account(String mobile, String password) throws JSONException {
		Account a = new Account();
		for (String k : PROFILE)
			a.reg.put(k, "");
		a.reg.put("myId", 10001 + accounts.size()).put("mobile", mobile).put("bindedMobile", mobile).put("userPwd", password)
				.put("userType", 0).put("sex", 1).put("registerTime", now());
		for (String k : new String[] { "smoke", "drink", "diet", "foodTastes" })
			a.habit.put(k, "0");
		Map<String, String> off = Collections.emptyMap();
		flags(a.conf.put("userId", a.id()), off, "isMeasureReminder", "isMedicineReminder", "isFriendReminder");
		flags(a.wo.put("userId", a.id()), off, "isSendSms", "isSendAdvice", "isSendActivity");
		accounts.put(a.id(), a);
		if (mobile.length() > 0)
			byMobile.put(mobile, a);
		return a;
	}

	// a login or registration that sends the install's push client id: it replaces the one kept on the user
	private Account client(Account a, Map<String, String> p) {
		if (p.containsKey("clientId"))
			a.clientId = p.get("clientId");
		return a;
	}

	private JSONObject session(Account a, int hasRegister) throws JSONException {
		String token = UUID.randomUUID().toString().replace("-", "");
		byToken.put(token, a);
		JSONObject s = new JSONObject().put("token", token).put("isExpert", false).put("hasRegister", hasRegister).put("regInfo", a.reg);
		return a.guardian == null ? s : s.put("guardian", a.guardian);
	}

	private void sms(String mobile) {
		String code = String.valueOf(1000 + random.nextInt(9000));
		codes.put(mobile, code);
		System.out.println("StubServer SMS to " + mobile + ": 您的验证码是 " + code);
	}

	private void check(String mobile, String code) {
		if (code == null || !code.equals(codes.get(mobile)))
			throw new Fail(9, "验证码错误");
	}

	private void profile(Account a, Map<String, String> p) throws JSONException {
		for (String k : new String[] { "real_name", "bindedMobile", "birthday", "height", "weight", "bindedQQ", "sex", "bmi" })
			if (p.containsKey(k))
				a.reg.put(k, p.get(k));
		if (p.containsKey("file"))
			a.reg.put("headimg", p.get("file"));
	}

	private void flags(JSONObject o, Map<String, String> p, String... keys) throws JSONException {
		for (String k : keys)
			o.put(k, num(p.get(k)));
	}

	private JSONObject friend(Account a, String nickname) throws JSONException {
		return new JSONObject().put("myId", a.id()).put("nickname", nickname).put("mobile", a.reg.getString("mobile"))
				.put("real_name", a.reg.getString("real_name")).put("headimg", a.reg.getString("headimg"));
	}

	// the person whose readings these are: the user, a relative of the user or one of the user's family members
	private int person(Account me, String id) throws JSONException {
		int who = num(id);
		if (who <= 0 || who == user(me).id())
			return me.id();
		if (!me.friends.containsKey(who) && !(family.containsKey(who) && family.get(who).getInt("userId") == me.id()))
			throw new Fail(-1, "不是您的亲友");
		return who;
	}

	private List<JSONObject> readings(int who) throws JSONException {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject h : records)
			if (h.getInt("userId") == who)
				found.add(h);
		Collections.sort(found, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return a.optString("time").compareTo(b.optString("time"));
			}
		});
		return found;
	}

	private boolean within(String time, Map<String, String> p) {
		String date = time.substring(0, 10), start = p.get("startDate"), end = p.get("endDate");
		return (start == null || date.compareTo(start.substring(0, Math.min(10, start.length()))) >= 0)
				&& (end == null || date.compareTo(end.substring(0, Math.min(10, end.length()))) <= 0);
	}

	private JSONObject summary(JSONObject t, List<JSONObject> found) throws JSONException {
		for (String v : VALUES) {
			int min = 0, max = 0, sum = 0;
			for (int i = 0; i < found.size(); i++) {
				JSONObject h = found.get(i);
				int x = v.equals("Pp") ? h.getInt("sbp") - h.getInt("dbp") : h.getInt(v.toLowerCase());
				min = i == 0 ? x : Math.min(min, x);
				max = i == 0 ? x : Math.max(max, x);
				sum += x;
			}
			t.put("min" + v, min).put("max" + v, max).put("avg" + v, found.isEmpty() ? 0 : Math.round(sum / (float) found.size()));
		}
		return t;
	}

	// the report of the current week or month, counted in periods from the first reading on
	private JSONObject report(List<JSONObject> found, String first, String ordinal, int length) throws Exception {
		int days = days(first, today()), n = days / length;
		int[] risk = new int[6];
		int all = 0;
		for (JSONObject h : found)
			if (days(first, h.getString("time")) / length == n) {
				all++;
				risk[Math.max(0, Math.min(5, h.getInt("risk")))]++;
			}
		JSONObject t = new JSONObject().put(ordinal, n + 1).put("nextReportDays", length - days % length).put("riskAll", all);
		for (int i = 0; i < risk.length; i++)
			t.put("risk" + i, risk[i]);
		return t;
	}

	private JSONObject question(JSONObject q) throws JSONException {
		int n = q.getInt("commentCount");
		return post(q).put("isRecommend", n >= 3 ? 1 : 0).put("isHot", n >= 10 ? 1 : 0);
	}

	private JSONObject post(JSONObject o) throws JSONException {
		JSONObject u = accounts.get(o.getInt("userId")).reg;
		return copy(o).put("real_name", u.getString("real_name")).put("headerImage", u.getString("headimg"));
	}

	private JSONArray page(List<JSONObject> found, Map<String, String> p) {
		int size = num(p.get("pageSize")), from = Math.min(found.size(), (Math.max(1, num(p.get("pageNo"))) - 1) * size);
		return new JSONArray(found.subList(from, Math.min(found.size(), from + size)));
	}

	private JSONObject found(Map<Integer, JSONObject> map, String id) {
		if (!map.containsKey(num(id)))
			throw new Fail(-1, "内容不存在");
		return map.get(num(id));
	}

	private JSONObject found(JSONArray array, String id) throws JSONException {
		for (int i = 0; i < array.length(); i++)
			if (array.getJSONObject(i).getInt("id") == num(id))
				return array.getJSONObject(i);
		throw new Fail(-1, "内容不存在");
	}

	private static JSONObject copy(JSONObject o) throws JSONException {
		return new JSONObject(o.toString());
	}

	private static int num(String s) {
		try {
			return (int) Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static int age(String birthday) {
		return birthday.length() < 4 ? 0 : Calendar.getInstance().get(Calendar.YEAR) - num(birthday.substring(0, 4));
	}

	private static int days(String from, String to) throws Exception {
		return (int) Math.round((day().parse(to).getTime() - day().parse(from).getTime()) / 86400000.0);
	}

	private static SimpleDateFormat day() {
		return new SimpleDateFormat("yyyy-MM-dd");
	}

	private static String today() {
		return day().format(new Date());
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private Map<String, String> params(HttpExchange exchange) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		form(exchange.getRequestURI().getRawQuery(), p);
		byte[] body = read(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.startsWith("multipart/form-data")) {
			form(new String(body, "UTF-8"), p);
			return p;
		}
		for (String part : new String(body, "ISO-8859-1").split("--" + Pattern.quote(type.substring(type.indexOf("boundary=") + 9)))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0)
				continue;
			String name = part.substring(part.indexOf("name=\"") + 6, part.indexOf('"', part.indexOf("name=\"") + 6));
			byte[] value = part.substring(head + 4, part.length() - 2).getBytes("ISO-8859-1");
			if (part.substring(0, head).contains("filename=")) {
				String file = nextId++ + ".jpg";
				files.put(file, value);
				p.put(name, FILES + file);
			} else {
				p.put(name, new String(value, "UTF-8"));
			}
		}
		return p;
	}

	private static void form(String text, Map<String, String> p) throws Exception {
		if (text != null)
			for (String pair : text.split("&"))
				if (pair.indexOf('=') > 0)
					p.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"),
							URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}
}
