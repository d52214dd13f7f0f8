package com.talmelia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.kang.hypotension.R;

import com.talmelia.AppStart;
import com.talmelia.CommonActivity;
import com.talmelia.TalmeliaApplication;
import com.talmelia.bean.FamilyDataBean;
import com.talmelia.bean.FriendsDataBean;
import com.talmelia.request.AllUserListRequest;
import com.talmelia.services.SyncFriendsMebService;
import com.talmelia.util.DBManager;
import com.talmelia.util.SharedPreferencesUtil;
import com.talmelia.util.Util;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	private static final String ME = "13900000001", FRIEND = "13900000002", GUARDIAN = "13900000003";
	@Rule
	public final AppStart.Server server = new AppStart.Server();

	@Test
	public void managesARelative() {
		AppStart.register(server.stub, FRIEND, "5678");
		Activity home = AppStart.loginAs(server.stub, ME, "1234");
		final Activity add = openAddFriend(home);
		type(add, R.id.mobile, FRIEND);
		type(add, R.id.mk_et_Nickname, "爸爸");
		add.findViewById(R.id.obtain).performClick();
		AppStart.until(new Callable<Boolean>() {
			public Boolean call() {
				return !"正在获取验证码...".equals(((Button) add.findViewById(R.id.obtain)).getText().toString());
			}
		});
		type(add, R.id.code, server.stub.smsCode(FRIEND));
		add.findViewById(R.id.ok).performClick();
		Dialog added = shownDialog(R.id.friends_add_success_dialog_tip);
		assertEquals("已成功添加爸爸为亲友", text(added, R.id.friends_add_success_dialog_tip));
		added.findViewById(R.id.ok).performClick();
		assertTrue(AppStart.next() instanceof HomeFragmentActivity);

		// the list: his data, a new name, then away with him
		home.findViewById(R.id.list_friends).performClick();
		Activity list = AppStart.show(AppStart.next());
		ListView rows = (ListView) list.findViewById(R.id.k_family_list);
		assertEquals("爸爸", text(rows.getChildAt(0), R.id.friendsname));
		rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
		Activity chart = AppStart.next();
		String friendId = friends().get(0).getComonUserId();
		assertEquals(Long.parseLong(friendId), chart.getIntent().getLongExtra("userId", 0));
		chart.findViewById(R.id.btn_top_left_activity_health_data).performClick();
		list = AppStart.show(AppStart.next());
		rows = (ListView) list.findViewById(R.id.k_family_list);

		rows.getChildAt(0).findViewById(R.id.friends_edit).performClick();
		Activity edit = AppStart.show(AppStart.next());
		assertEquals(FRIEND, text(edit, R.id.et_friend_edit_mobile));
		type(edit, R.id.et_friend_edit_nickname, "老爸");
		edit.findViewById(R.id.bt_ok).performClick();
		assertTrue(AppStart.untilToast("亲友信息编辑成功"));
		list = AppStart.show(AppStart.next());
		rows = (ListView) list.findViewById(R.id.k_family_list);
		assertEquals("老爸", text(rows.getChildAt(0), R.id.friendsname));
		assertEquals("老爸", sync().get(0).getNickname());

		// his other phone removed the relative while this one still lists him: the server refuses the edit
		Util.deleteContent(String.format(list.getString(R.string.delete_friends_url_v2), list.getString(R.string.server_url))
				+ CommonActivity.getToken() + "&id=" + friendId);
		rows.getChildAt(0).findViewById(R.id.friends_edit).performClick();
		edit = AppStart.show(AppStart.next());
		type(edit, R.id.et_friend_edit_nickname, "父亲");
		edit.findViewById(R.id.bt_ok).performClick();
		assertTrue(AppStart.untilToast("亲友信息编辑失败"));

		// the row's swipe menu: its one item deletes
		((ViewGroup) ((ViewGroup) rows.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final ListView shown = rows;
		AppStart.until(new Callable<Boolean>() {
			public Boolean call() {
				return shown.getAdapter().getCount() == 1; // the "add" footer only
			}
		});
		assertEquals(0, friends().size());
		assertEquals(0, sync().size());
	}

	@Test
	public void addsAnUnregisteredRelativeByRegisteringHim() {
		Activity home = AppStart.loginAs(server.stub, ME, "1234");
		Activity add = openAddFriend(home);
		type(add, R.id.mobile, FRIEND);
		type(add, R.id.mk_et_Nickname, "妈妈");
		add.findViewById(R.id.obtain).performClick();
		Dialog register = shownDialog(R.id.tv_friend_phone_not_regist_tip);
		assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
		assertEquals("手机号139****0002还未注册，帮TA注册后即可添加为亲友", text(register, R.id.tv_friend_phone_not_regist_tip));
		assertEquals("妈妈", text(register, R.id.et_friend_regist_nickname));

		register.findViewById(R.id.bt_friend_regist_verifycode).performClick();
		AppStart.until(new Callable<Boolean>() {
			public Boolean call() {
				return server.stub.smsCode(FRIEND) != null;
			}
		});
		type(register, R.id.et_friend_regist_verifycode, server.stub.smsCode(FRIEND));
		type(register, R.id.et_friend_regist_password, "5678");
		type(register, R.id.et_friend_regist_password_confirm, "5678");
		register.findViewById(R.id.bt_friend_regist_regist).performClick();
		Dialog added = shownDialog(R.id.friends_add_success_dialog_tip);
		assertEquals("已为妈妈注册账号并添加为亲友", text(added, R.id.friends_add_success_dialog_tip));
		added.findViewById(R.id.ok).performClick();
		assertTrue(AppStart.next() instanceof HomeFragmentActivity);
		assertEquals(FRIEND, sync().get(0).getMobile());
	}

	@Test
	public void refusesMyOwnNumberAndAWrongCode() {
		AppStart.register(server.stub, FRIEND, "5678");
		Activity add = openAddFriend(AppStart.loginAs(server.stub, ME, "1234"));
		type(add, R.id.mobile, ME);
		add.findViewById(R.id.obtain).performClick();
		assertEquals("您不能添加自己为亲友", ShadowToast.getTextOfLatestToast());

		type(add, R.id.mobile, FRIEND);
		type(add, R.id.mk_et_Nickname, "爸爸");
		type(add, R.id.code, "0000");
		add.findViewById(R.id.ok).performClick();
		assertTrue(AppStart.untilToast("验证码错误"));
		assertEquals(0, sync().size());
	}

	@Test
	public void setsTheGuardianWhoIsTextedEachReading() {
		Activity home = AppStart.loginAs(server.stub, ME, "1234");
		final Activity contact = openGuardian(home);
		assertEquals("未设置亲密联系人！", ShadowToast.getTextOfLatestToast());
		type(contact, R.id.kk_contact_code, server.stub.smsCode(GUARDIAN));
		contact.findViewById(R.id.kk_contact_button).performClick();
		AppStart.until(new Callable<Boolean>() {
			public Boolean call() {
				return contact.isFinishing();
			}
		});
		assertEquals("亲情号码保存成功", ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.family_remind_sb).performClick();
		assertTrue(SharedPreferencesUtil.getFamilyRemind(home));

		// a reading entered by hand on the home page
		home.findViewById(R.id.mainPage).performClick();
		AppStart.show(home).findViewById(R.id.radiobutton_switch_two).performClick();
		type(home, R.id.et_wisdom_test_activity_four_high_pressure, "150");
		type(home, R.id.et_wisdom_test_activity_four_low_pressure, "95");
		type(home, R.id.et_wisdom_test_activity_four_pulse, "80");
		home.findViewById(R.id.k_confirm_data).performClick();
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (window.findViewById(R.id.btn_wisdom_test_four_activity_pop_save) != null) {
				window.findViewById(R.id.btn_wisdom_test_four_activity_pop_save).performClick();
			}
		}
		AppStart.until(new Callable<Boolean>() {
			public Boolean call() {
				return server.stub.alert(GUARDIAN) != null;
			}
		});
		assertEquals("您的亲友测量血压 150/95", server.stub.alert(GUARDIAN));
	}

	@Test
	public void refusesAGuardianWithAWrongCode() {
		final Activity contact = openGuardian(AppStart.loginAs(server.stub, ME, "1234"));
		type(contact, R.id.kk_contact_code, "0000");
		contact.findViewById(R.id.kk_contact_button).performClick();
		assertTrue(AppStart.untilToast("验证码错误"));
		assertTrue(!contact.isFinishing());
	}

	/** ☰ reminders → family alert: the guardian's screen, with his name and number typed and a code sent to him. */
	private Activity openGuardian(Activity home) {
		home.findViewById(R.id.notify_setting).performClick();
		AppStart.show(home).findViewById(R.id.family_remind_layout).performClick();
		Activity contact = AppStart.show(AppStart.next());
		type(contact, R.id.kk_contact_name, "儿子");
		type(contact, R.id.kk_contact_phone, GUARDIAN);
		contact.findViewById(R.id.kk_contact_code_btn).performClick();
		AppStart.until(new Callable<Boolean>() {
			public Boolean call() {
				return server.stub.smsCode(GUARDIAN) != null;
			}
		});
		return contact;
	}

	/** ☰ relatives: with none yet the list hands over to the add screen. */
	private static Activity openAddFriend(Activity home) {
		home.findViewById(R.id.list_friends).performClick();
		AppStart.next();
		Activity add = AppStart.show(AppStart.next());
		// Robolectric resumed the list screen that had finished in onCreate, so it asked for the add screen twice
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return add;
	}

	/** The relatives the server holds for the user, loaded as at login. */
	private static List<FriendsDataBean> sync() {
		final List<FriendsDataBean> before = friends();
		Robolectric.buildService(SyncFriendsMebService.class).create().startCommand(0, 1);
		AppStart.until(new Callable<Boolean>() {
			public Boolean call() {
				return friends() != before;
			}
		});
		return friends();
	}

	private static List<FriendsDataBean> friends() {
		return TalmeliaApplication.getSharedApplication().getAllFriendsList();
	}

	/** The dialog that shows the view id, once it shows. */
	private static Dialog shownDialog(final int id) {
		AppStart.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null;
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	private static void type(Object screen, int id, String text) {
		((EditText) find(screen, id)).setText(text);
	}

	private static String text(Object screen, int id) {
		return ((TextView) find(screen, id)).getText().toString();
	}

	private static View find(Object screen, int id) {
		return screen instanceof Activity ? ((Activity) screen).findViewById(id)
				: screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((View) screen).findViewById(id);
	}

	/** Family members, on the screen Android starts: two added one after the other, then the first one's weight changed. */
	@Test
	public void keepsEachFamilyMemberAdded() {
		AppStart.loginAs(server.stub, ME, "1234");
		Activity family = Robolectric.buildActivity(FamilyEditActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FamilyEditActivity.class)).setup().get();
		for (String name : new String[] { "奶奶", "爷爷" }) {
			family.findViewById(R.id.k_header_iv_confirm).performClick();
			type(family, R.id.m_et_name, name);
			assertEquals("添加家庭成员成功", AppStart.toastAfter(family.findViewById(R.id.k_header_iv_confirm)));
		}
		List<FamilyDataBean> kept = new AllUserListRequest(family).getFamilyList(CommonActivity.getToken());
		List<FamilyDataBean> saved = new DBManager(family).getDBUserList();
		assertEquals(2, kept.size());
		assertEquals(2, saved.size());
		for (int i = 0; i < 2; i++) {
			assertEquals(kept.get(i).getFamilyName(), saved.get(i).getFamilyName());
			assertEquals(kept.get(i).getFid(), saved.get(i).getFid());
		}

		((ListView) family.findViewById(R.id.k_family_list)).performItemClick(null, 0, 0);
		Activity detail = AppStart.show(AppStart.next());
		detail.findViewById(R.id.mebinfo_modify).performClick();
		((SeekBar) detail.findViewById(R.id.mk_weight_seekbar)).setProgress(65);
		assertEquals("修改成功", AppStart.toastAfter(detail.findViewById(R.id.k_header_iv_confirm)));
		kept = new AllUserListRequest(family).getFamilyList(CommonActivity.getToken());
		assertEquals("奶奶 170 65", kept.get(0).getFamilyName() + " " + kept.get(0).getHeight() + " " + kept.get(0).getWeight());
	}
}
