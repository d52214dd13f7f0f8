package com.talmelia.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.kang.hypotension.R;

import com.talmelia.AppStart;
import com.talmelia.CommonActivity;
import com.talmelia.LogoActivity;
import com.talmelia.TalmeliaApplication;
import com.talmelia.activity.HomeFragmentActivity;
import com.talmelia.activity.UserInfoActivity;
import com.talmelia.services.StepService;
import com.talmelia.services.SyncFriendsMebService;
import com.talmelia.services.SyncReminderService;
import com.talmelia.services.SyncStepService;
import com.talmelia.services.UploadHealthRecordService;
import com.talmelia.services.UploadStepService;
import com.talmelia.util.SharedPreferencesUtil;

/** J2-J6, J8: stay logged in, log in, log in with QQ and bind a phone, register, reset the password, log out and switch account. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Rule
	public AppStart.Server server = new AppStart.Server();
	private TalmeliaApplication app;

	@Before
	public void startServer() {
		app = TalmeliaApplication.getSharedApplication();
	}

	@Test
	public void passwordLoginIsSavedAndRenewedAtStart() throws Exception {
		assertTrue(AppStart.loginAs(server.stub, "13800000001", "secret1") instanceof HomeFragmentActivity);
		assertNull("a second home screen", shadowOf(app).getNextStartedActivity());
		LoginUser saved = SharedPreferencesUtil.getLoginUser(app);
		assertEquals("13800000001", saved.user_name);
		assertEquals("secret1", saved.user_password);
		assertEquals(saved._id, app.getLoginUser().getJSONObject("regInfo").getInt("myId"));
		String oldToken = CommonActivity.getToken();
		shadowOf(app).clearStartedServices();
		assertTrue(AppStart.restart() instanceof HomeFragmentActivity);
		assertTrue(app.isLogin());
		assertEquals("13800000001", app.getLoginUser().getJSONObject("regInfo").getString("mobile"));
		assertNotEquals(oldToken, CommonActivity.getToken());
		List<ComponentName> started = new ArrayList<ComponentName>();
		for (Intent service : shadowOf(app).getAllStartedServices()) {
			started.add(service.getComponent());
		}
		for (Class<?> service : new Class<?>[] { UploadHealthRecordService.class, UploadStepService.class, StepService.class,
				SyncFriendsMebService.class, SyncStepService.class, SyncReminderService.class }) {
			assertTrue(service.getName(), started.contains(new ComponentName(app, service)));
		}
	}

	@Test
	public void passwordLoginRefusals() {
		Activity login = AppStart.loginScreen();
		type(login, R.id.k_auth_act_login_et_mobile, "1380000000");
		type(login, R.id.k_auth_act_login_et_password, "secret1");
		assertEquals("请输入正确的手机号", AppStart.toastAfter(login.findViewById(R.id.k_auth_act_login_btn_login)));
		type(login, R.id.k_auth_act_login_et_mobile, "13800000009");
		assertEquals(app.getString(R.string.login_error), AppStart.toastAfter(login.findViewById(R.id.k_auth_act_login_btn_login)));
		assertFalse(app.isLogin());
		assertNull(SharedPreferencesUtil.getLoginUser(app));
	}

	@Test
	public void qqLoginThenBindPhone() throws Exception {
		AppStart.loginScreen().findViewById(R.id.k_auth_act_login_btn_qq_login).performClick();
		Activity bind = AppStart.show(AppStart.next());
		assertTrue(bind instanceof ThirdBindMobileActivity);
		String nickname = app.getLoginUser().getJSONObject("regInfo").getString("real_name");
		assertTrue(nickname.startsWith("QQ用户"));

		type(bind, R.id.k_auth_et_mobile, "13800000004");
		assertEquals(app.getString(R.string.k_auth_act_register_btn_verify_sended), AppStart.toastAfter(bind.findViewById(R.id.get_yanzhengma)));
		assertEquals(View.VISIBLE, bind.findViewById(R.id.input_valued).getVisibility());
		type(bind, R.id.yanzhengma, server.stub.smsCode("13800000004"));
		assertEquals("绑定手机号成功！", AppStart.toastAfter(bind.findViewById(R.id.k_auth_act_third_bind)));
		assertTrue(bind.isFinishing());

		// started again, the app logs the QQ user in, and the server knows the bound phone
		assertTrue(AppStart.restart() instanceof HomeFragmentActivity);
		JSONObject regInfo = app.getLoginUser().getJSONObject("regInfo");
		assertEquals("13800000004", regInfo.getString("bindedMobile"));
		assertEquals(nickname, regInfo.getString("real_name"));
		assertEquals(1, app.getLoginUser().getInt("hasRegister"));
	}

	@Test
	public void quickRegisterWithSimNumber() throws Exception {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13800000005");
		AppStart.loginScreen().findViewById(R.id.k_auth_act_login_btn_register).performClick();
		Activity register = AppStart.show(AppStart.next());
		assertEquals("13800000005", text(register, R.id.k_auth_act_register_et_mobile));
		((CheckBox) register.findViewById(R.id.k_auth_act_register_ckb_terms)).setChecked(true);
		register.findViewById(R.id.k_auth_act_register_btn_quck).performClick();
		assertTrue(AppStart.show(AppStart.next()) instanceof HomeFragmentActivity);
		assertTrue(app.isLogin());
		assertEquals("13800000005", SharedPreferencesUtil.getLoginUser(app).user_name);
	}

	@Test
	public void registerWithSmsCode() throws Exception {
		switchAccount(AppStart.loginAs(server.stub, "13800000006", "secret6")).findViewById(R.id.k_auth_act_login_btn_register).performClick();
		Activity register = AppStart.show(AppStart.next());
		type(register, R.id.k_auth_act_register_et_mobile, "13800000006");
		AppStart.toastAfter(register.findViewById(R.id.k_auth_act_register_btn_verify_obtain));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.k_auth_act_register_tip_password_hasregister)));

		type(register, R.id.k_auth_act_register_et_mobile, "13800000008");
		String code = smsCode(register.findViewById(R.id.k_auth_act_register_btn_verify_obtain), "13800000008");
		type(register, R.id.k_auth_act_password, "secret8");
		type(register, R.id.k_auth_act_confirm_password, "secret8");
		((CheckBox) register.findViewById(R.id.k_auth_act_register_ckb_terms)).setChecked(true);
		type(register, R.id.k_auth_act_register_et_verify, code + "0");
		assertEquals("验证码错误", AppStart.toastAfter(register.findViewById(R.id.k_auth_act_register_btn)));
		type(register, R.id.k_auth_act_register_et_verify, code);
		register.findViewById(R.id.k_auth_act_register_btn).performClick();
		assertTrue(AppStart.show(AppStart.next()) instanceof HomeFragmentActivity);
		assertEquals("13800000008", app.getLoginUser().getJSONObject("regInfo").getString("mobile"));
		assertEquals("13800000008", SharedPreferencesUtil.getLoginUser(app).user_name);
	}

	@Test
	public void resetForgottenPassword() throws Exception {
		Activity login = switchAccount(AppStart.loginAs(server.stub, "13800000007", "secret7"));
		login.findViewById(R.id.k_auth_act_login_btn_find_password).performClick();
		Activity finder = AppStart.show(AppStart.next());
		assertEquals("13800000007", text(finder, R.id.k_auth_act_pwd_find_et_mobile));
		String code = smsCode(finder.findViewById(R.id.k_auth_act_pwd_find_btn_verify_obtain), "13800000007");
		type(finder, R.id.k_auth_act_pwd_find_et_passwd, "newpass7");
		type(finder, R.id.k_auth_act_pwd_find_et_confirm_passwd, "newpass7");
		type(finder, R.id.k_auth_act_pwd_find_et_verify, code + "0");
		assertEquals("验证码错误", AppStart.toastAfter(finder.findViewById(R.id.k_header_iv_confirm)));
		assertEquals("", text(finder, R.id.k_auth_act_pwd_find_et_verify));
		type(finder, R.id.k_auth_act_pwd_find_et_verify, code);
		assertEquals("密码找回成功", AppStart.toastAfter(finder.findViewById(R.id.k_header_iv_confirm)));

		login = AppStart.show(AppStart.next());
		assertEquals("", text(login, R.id.k_auth_act_login_et_password));
		type(login, R.id.k_auth_act_login_et_password, "newpass7");
		login.findViewById(R.id.k_auth_act_login_btn_login).performClick();
		assertTrue(AppStart.show(AppStart.next()) instanceof HomeFragmentActivity);
		assertEquals("newpass7", SharedPreferencesUtil.getLoginUser(app).user_password);
	}

	@Test
	public void logOutThenSwitchAccount() throws Exception {
		AppStart.loginAs(server.stub, "13800000002", "secret2").findViewById(R.id.user_info).performClick();
		Activity profile = AppStart.show(AppStart.next());
		assertTrue(profile instanceof UserInfoActivity);
		assertEquals("退出登陆成功", AppStart.toastAfter(profile.findViewById(R.id.btn_logout)));
		assertTrue(AppStart.show(AppStart.next()) instanceof HomeFragmentActivity);
		assertFalse(app.isLogin());
		assertNull(SharedPreferencesUtil.getLoginUser(app));

		Activity login = switchAccount(AppStart.loginAs(server.stub, "13800000003", "secret3"));
		assertEquals("13800000003", text(login, R.id.k_auth_act_login_et_mobile));
		type(login, R.id.k_auth_act_login_et_mobile, "13800000002");
		type(login, R.id.k_auth_act_login_et_password, "secret2");
		login.findViewById(R.id.k_auth_act_login_btn_login).performClick();
		assertTrue(AppStart.show(AppStart.next()) instanceof HomeFragmentActivity);
		assertEquals("13800000002", app.getLoginUser().getJSONObject("regInfo").getString("mobile"));
		assertEquals("13800000002", SharedPreferencesUtil.getLoginUser(app).user_name);
	}

	@Test
	public void qqUserLogsOutFromProfileAndFromItsEditScreen() throws Exception {
		AppStart.loginScreen().findViewById(R.id.k_auth_act_login_btn_qq_login).performClick();
		AppStart.show(AppStart.next()).findViewById(R.id.skip_mobile).performClick();
		AppStart.show(Robolectric.buildActivity(LogoActivity.class).setup().get());
		Activity home = AppStart.show(AppStart.next());
		for (int edit = 0; edit < 2; edit++) {
			assertEquals(40, app.getLoginUser().getJSONObject("regInfo").getInt("userType"));
			home.findViewById(R.id.user_info).performClick();
			Activity profile = AppStart.show(AppStart.next());
			if (edit == 1) {
				profile.findViewById(R.id.k_header_iv_confirm).performClick();
				profile = AppStart.show(AppStart.next());
			}
			assertEquals("退出登陆成功", AppStart.toastAfter(profile.findViewById(R.id.btn_logout)));
			// the next start is a guest's; then the QQ user logs in again from the menu
			home = AppStart.guestHome();
			assertFalse(app.isLogin());
			assertNull(SharedPreferencesUtil.getLoginUser(app));
			home.findViewById(R.id.user_info).performClick();
			AppStart.show(AppStart.next()).findViewById(R.id.k_auth_act_login_btn_qq_login).performClick();
			home = AppStart.show(AppStart.next());
		}
	}

	/** ☰ setting, then the setting page's switch-account row: returns the login screen it opens. */
	private Activity switchAccount(Activity home) {
		home.findViewById(R.id.setting).performClick();
		AppStart.show(home).findViewById(R.id.k_account_switch_layout).performClick();
		return AppStart.show(AppStart.next());
	}

	/** Clicks the screen's get-code button and waits for the server to send the SMS; returns the code. */
	private String smsCode(View button, String mobile) {
		String old = server.stub.smsCode(mobile);
		button.performClick();
		for (int i = 0; i < 50 && String.valueOf(old).equals(String.valueOf(server.stub.smsCode(mobile))); i++) {
			AppStart.waitStep();
		}
		AppStart.waitStep();
		return server.stub.smsCode(mobile);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((EditText) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void passwordChangedThenLoginWithIt() throws Exception {
		AppStart.loginAs(server.stub, "13800000010", "secret10");
		Activity modify = AppStart.show(Robolectric.buildActivity(PasswordModifyActivity.class, new Intent(app, PasswordModifyActivity.class)).setup().get());
		View confirm = modify.findViewById(R.id.k_header_iv_confirm);
		assertEquals("原密码不能为空", AppStart.toastAfter(confirm));
		type(modify, R.id.k_auth_act_modify_password_et_original, "secret10");
		type(modify, R.id.k_auth_act_modify_password_et_password, "newpass10");
		type(modify, R.id.k_auth_act_modify_password_et_confirm_password, "newpass11");
		assertEquals("两次输入的新密码不一致", AppStart.toastAfter(confirm));
		type(modify, R.id.k_auth_act_modify_password_et_password, "new10");
		type(modify, R.id.k_auth_act_modify_password_et_confirm_password, "new10");
		assertEquals("密码长度不符合要求", AppStart.toastAfter(confirm));
		type(modify, R.id.k_auth_act_modify_password_et_original, "wrong10");
		type(modify, R.id.k_auth_act_modify_password_et_password, "newpass10");
		type(modify, R.id.k_auth_act_modify_password_et_confirm_password, "newpass10");
		assertEquals("修改失败", AppStart.toastAfter(confirm));

		type(modify, R.id.k_auth_act_modify_password_et_original, "secret10");
		assertEquals("修改成功", AppStart.toastAfter(confirm));
		assertEquals("newpass10", SharedPreferencesUtil.getLoginUser(app).user_password);
		Activity login = AppStart.show(AppStart.next());
		assertTrue(login instanceof LoginActivity);
		assertEquals("newpass10", text(login, R.id.k_auth_act_login_et_password));
		login.findViewById(R.id.k_auth_act_login_btn_login).performClick();
		assertTrue(AppStart.show(AppStart.next()) instanceof HomeFragmentActivity);
		assertEquals("13800000010", app.getLoginUser().getJSONObject("regInfo").getString("mobile"));
	}
}
