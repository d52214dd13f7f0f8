package com.talmelia.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.kang.hypotension.R;

import com.talmelia.AppStart;
import com.talmelia.community.bean.CommunityInfo;
import com.talmelia.community.util.CommunityUtil;
import com.talmelia.refresh.PullToRefreshListView;
import com.talmelia.util.Util;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
	@Rule
	public final AppStart.Server server = new AppStart.Server();
	private Context app = RuntimeEnvironment.getApplication();

	@Test
	public void guestBrowsesNewestAndRecommendedQuestionsAndReadsOne() throws Exception {
		String other = register("13700137000");
		int third = 0;
		for (int i = 1; i <= 10; i++) {
			int id = ask(other, "问题" + i);
			third = i == 3 ? id : third;
		}
		for (int i = 1; i <= 3; i++) {
			reply(other, third, "回答" + i);
		}
		Activity home = community(AppStart.guestHome());
		PullToRefreshListView newest = (PullToRefreshListView) home.findViewById(R.id.hypertension_listview);
		ListView rows = newest.getRefreshableView();
		assertEquals("问题10 问题9 问题8 问题7 问题6 问题5 问题4 问题3 问题2", titles(rows, 9));
		// at the end of the list, pulled up: the next page, then no more
		rows.setSelection(8);
		AppStart.show(home);
		AppStart.drag(newest, 300, 50);
		assertEquals("问题10 问题9 问题8 问题7 问题6 问题5 问题4 问题3 问题2 问题1", titles(rows, 10));
		AppStart.drag(newest, 300, 50);
		assertTrue(AppStart.untilToast("哎呀，别刷了，没有更多数据了！"));
		// at the top, pulled down: the first page again, with what is new
		ask(other, "问题11");
		rows.setSelection(0);
		AppStart.show(home);
		AppStart.drag(newest, 50, 300);
		assertEquals("问题11 问题10 问题9 问题8 问题7 问题6 问题5 问题4 问题3", titles(rows, 9));

		home.findViewById(R.id.btn_radio_edit_choiceness).performClick();
		ListView recommended = ((PullToRefreshListView) home.findViewById(R.id.hypertension_listview_two)).getRefreshableView();
		assertEquals("问题3", titles(recommended, 1));
		recommended.performItemClick(null, 0, 0);
		Activity detail = AppStart.show(AppStart.next());
		rows((ListView) detail.findViewById(R.id.reply_listview), 3);
		assertEquals("问题3 问题3的内容 3个回答", text(detail, R.id.detail_title) + " " + text(detail, R.id.detail_content) + " "
				+ text(detail, R.id.reply_total));

		// reading is open to all, asking is for users who logged in
		home.findViewById(R.id.k_btn_hypertension_community).performClick();
		assertEquals("您还没有登录呢，请先登录！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void postTimesReadAsDaysOrHoursAgo() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		assertEquals("1天前", CommunityUtil.getInfoTime(format.format(new Date(now - 25 * 3600000L))));
		assertEquals("3小时前", CommunityUtil.getInfoTime(format.format(new Date(now - 3 * 3600000L - 60000L))));
	}

	@Test
	public void userAsksWithAPhotoAndFindsItInMyQuestions() throws Exception {
		Activity home = community(AppStart.loginAs(server.stub, "13800138000", "123456"));
		home.findViewById(R.id.k_btn_hypertension_community).performClick();
		Activity ask = AppStart.show(AppStart.next());
		((EditText) ask.findViewById(R.id.ask_title)).setText("早上头晕怎么办");
		((EditText) ask.findViewById(R.id.ask_content)).setText("起床时头晕，血压140/90");
		ask.findViewById(R.id.add_img).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// the gallery hands back a photo of the phone's
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		final byte[] photo = jpeg.toByteArray();
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, new Supplier<InputStream>() {
			public InputStream get() {
				return new ByteArrayInputStream(photo);
			}
		});
		shadowOf(ask).receiveResult(shadowOf(ask).peekNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(picked));
		assertEquals(View.VISIBLE, AppStart.show(ask).findViewById(R.id.post_img).getVisibility());
		ask.findViewById(R.id.ask).performClick();
		assertTrue(AppStart.untilToast("提交成功！"));
		assertTrue(ask.isFinishing());

		home.findViewById(R.id.k_btn_my_community).performClick();
		ListView mine = ((PullToRefreshListView) AppStart.show(AppStart.next()).findViewById(R.id.hypertension_listview)).getRefreshableView();
		assertEquals("早上头晕怎么办", titles(mine, 1));
		mine.performItemClick(null, 0, 0);
		final Activity detail = AppStart.show(AppStart.next());
		assertTrue(AppStart.until(new Callable<Boolean>() {
			public Boolean call() {
				return text(detail, R.id.detail_title).length() > 0;
			}
		}));
		assertEquals("早上头晕怎么办 起床时头晕，血压140/90", text(detail, R.id.detail_title) + " " + text(detail, R.id.detail_content));
		assertEquals("the photo went up with the question", View.VISIBLE, detail.findViewById(R.id.img_layout).getVisibility());
	}

	@Test
	public void userRepliesEditsTheReplyReportsAnotherAndFindsItInMyAnswers() throws Exception {
		String other = register("13700137000");
		reply(other, ask(other, "饭后血压高吗"), "别人的回答");
		Activity home = community(AppStart.loginAs(server.stub, "13800138000", "123456"));
		ListView newest = ((PullToRefreshListView) home.findViewById(R.id.hypertension_listview)).getRefreshableView();
		assertEquals("饭后血压高吗", titles(newest, 1));
		newest.performItemClick(null, 0, 0);
		Activity detail = AppStart.show(AppStart.next());
		ListView replies = (ListView) detail.findViewById(R.id.reply_listview);
		rows(replies, 1);
		detail.findViewById(R.id.reply).performClick();
		Activity reply = AppStart.show(AppStart.next());
		assertEquals("回复：饭后血压高吗", text(reply, R.id.reply_title));
		((EditText) reply.findViewById(R.id.reply_content)).setText("饭后半小时再量");
		reply.findViewById(R.id.reply).performClick();
		assertTrue(AppStart.untilToast("回答成功！"));
		assertTrue(reply.isFinishing());

		// back on the question: the own reply can be edited, the other one reported
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(detail);
		rows(replies, 2);
		AppStart.show(detail);
		assertEquals(View.GONE, replies.getChildAt(0).findViewById(R.id.edit_bt).getVisibility());
		replies.getChildAt(0).findViewById(R.id.Report_bt).performClick();
		assertTrue(AppStart.untilToast("举报成功，等待系统审核"));
		replies.getChildAt(1).findViewById(R.id.edit_bt).performClick();
		Activity edit = AppStart.show(AppStart.next());
		assertEquals("饭后半小时再量", ((EditText) edit.findViewById(R.id.reply_content)).getText().toString());
		((EditText) edit.findViewById(R.id.reply_content)).setText("饭后一小时再量");
		edit.findViewById(R.id.reply).performClick();
		assertTrue(AppStart.untilToast("回答成功！"));

		home.findViewById(R.id.k_btn_my_community).performClick();
		Activity my = AppStart.show(AppStart.next());
		my.findViewById(R.id.btn_radio_edit_choiceness).performClick();
		ListView answers = ((PullToRefreshListView) my.findViewById(R.id.hypertension_listview_two)).getRefreshableView();
		assertEquals("饭后血压高吗", titles(answers, 1));
		assertEquals("饭后一小时再量", ((CommunityInfo) answers.getAdapter().getItem(0)).getCurUserComment());
	}

	/** Opens the community from the menu of the home screen. */
	private static Activity community(Activity home) {
		home.findViewById(R.id.btn_blood_community).performClick();
		return AppStart.show(home);
	}

	/** Registers another user through Util, as the app's register and login screens do; returns the user's token. */
	private String register(String mobile) throws Exception {
		AppStart.register(server.stub, mobile, "123456");
		return AppStart.loginReply(mobile, "123456").getString("token");
	}

	private int ask(String token, String title) throws Exception {
		HashMap<String, String> question = new HashMap<String, String>();
		question.put("questionTitle", title);
		question.put("questionContent", title + "的内容");
		return Util.addBbsQuestion(Util.getServerUrl(app) + "/" + app.getString(R.string.add_bbs_question) + token, question, null)
				.getInt("id");
	}

	private void reply(String token, int questionId, String comment) {
		HashMap<String, String> answer = new HashMap<String, String>();
		answer.put("questionId", "" + questionId);
		answer.put("comment", comment);
		Util.postInfo(Util.getServerUrl(app) + "/" + app.getString(R.string.reply_bbs_question) + token, answer, null, null, false);
	}

	/** Waits (real time, for the app's threads) until the list shows count rows; returns how many it shows. */
	private static int rows(final ListView list, final int count) {
		AppStart.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		});
		return list.getAdapter().getCount();
	}

	/** The titles of the questions the list shows, once it shows count of them. */
	private static String titles(ListView list, int count) {
		StringBuilder titles = new StringBuilder();
		ListAdapter rows = list.getAdapter();
		for (int i = 0, n = rows(list, count); i < n; i++) {
			titles.append(i == 0 ? "" : " ").append(((CommunityInfo) rows.getItem(i)).getQuestionTitle());
		}
		return titles.toString();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
