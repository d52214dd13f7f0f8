package com.talmelia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.kang.hypotension.R;

import com.talmelia.AppStart;
import com.talmelia.TalmeliaApplication;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	@Rule
	public final AppStart.Server server = new AppStart.Server();

	@Test
	public void profileEditedWithPhotoAndSaved() throws Exception {
		Activity edit = editScreen();
		((EditText) edit.findViewById(R.id.et_name)).setText("老王");
		((EditText) edit.findViewById(R.id.tv_height)).setText("175");
		((EditText) edit.findViewById(R.id.tv_weight)).setText("70");
		edit.findViewById(R.id.shake_radio_two1).performClick();
		edit.findViewById(R.id.et_data_birthday_user_info).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(1960, 5, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// the photo: PhotoTakingDialog picks one from the gallery, has it cropped and hands the bitmap back
		edit.findViewById(R.id.iv_user_head).performClick();
		Intent photo = shadowOf(edit).peekNextStartedActivityForResult().intent;
		Activity dialog = Robolectric.buildActivity(PhotoTakingDialog.class, photo).setup().get();
		dialog.findViewById(R.id.btn_pick_photo).performClick();
		shadowOf(dialog).receiveResult(shadowOf(dialog).peekNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		shadowOf(dialog).receiveResult(shadowOf(dialog).peekNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		shadowOf(edit).receiveResult(photo, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());

		edit.findViewById(R.id.btn_complete_habits).performClick();
		assertTrue(AppStart.untilToast(edit.getString(R.string.modify_successful_msg)));
		Activity info = AppStart.show(AppStart.next());
		assertEquals("老王 男 1960-06-30 175CM 70KG 22.0 正常", text(info, R.id.et_name) + " " + text(info, R.id.tv_sex) + " "
				+ text(info, R.id.et_data_birthday_user_info) + " " + text(info, R.id.tv_height) + " "
				+ text(info, R.id.tv_weight) + " " + text(info, R.id.tv_bmi) + " " + text(info, R.id.tv_bmi_status));
		JSONObject saved = AppStart.loginReply("13800138000", "123456").getJSONObject("regInfo");
		assertEquals("老王 1 1960-06-30 175 70", saved.getString("real_name") + " " + saved.getString("sex") + " "
				+ saved.getString("birthday") + " " + saved.getString("height") + " " + saved.getString("weight"));
		assertTrue(saved.getString("headimg"), saved.getString("headimg").startsWith("http://localhost:18080/files/"));
	}

	@Test
	public void mobileChangedWithSmsCodeAndQqBound() throws Exception {
		Activity edit = editScreen();
		edit.findViewById(R.id.change_mobile).performClick();
		Dialog bind = ShadowDialog.getLatestDialog();
		((EditText) bind.findViewById(R.id.mobile)).setText("13900139000");
		bind.findViewById(R.id.get_yanzhengma).performClick();
		assertTrue(AppStart.untilToast(edit.getString(R.string.k_auth_act_register_btn_verify_sended)));
		((EditText) bind.findViewById(R.id.yanzhengma)).setText("0000".equals(server.stub.smsCode("13900139000")) ? "1111" : "0000");
		bind.findViewById(R.id.bind_mobile_ok).performClick();
		assertTrue(AppStart.untilToast("验证码错误"));
		((EditText) bind.findViewById(R.id.yanzhengma)).setText(server.stub.smsCode("13900139000"));
		bind.findViewById(R.id.bind_mobile_ok).performClick();
		assertTrue(AppStart.untilToast("更换手机号成功!"));
		assertEquals("13900139000", text(edit, R.id.bind_mobile));

		edit.findViewById(R.id.qq_bind).performClick();
		assertTrue(AppStart.untilToast("绑定成功!"));
		assertEquals("已绑定", text(edit, R.id.qq_bind));
		JSONObject saved = AppStart.loginReply("13900139000", "123456").getJSONObject("regInfo");
		assertEquals(text(edit, R.id.qq_nickName), saved.getString("bindedQQ"));
		assertTrue(saved.getString("bindedQQ").startsWith("QQ用户"));

		// the process ends; started again, the app logs in with the new number
		assertTrue(AppStart.restart() instanceof HomeFragmentActivity);
		TalmeliaApplication app = TalmeliaApplication.getSharedApplication();
		assertTrue(app.isLogin());
		assertEquals("13900139000", app.getLoginUser().getJSONObject("regInfo").getString("mobile"));
	}

	/** Logs in, opens the profile through the menu, checks the name it shows, then opens the edit screen. */
	private Activity editScreen() {
		AppStart.loginAs(server.stub, "13800138000", "123456").findViewById(R.id.user_info).performClick();
		Activity info = AppStart.show(AppStart.next());
		assertEquals("主人", text(info, R.id.et_name));
		info.findViewById(R.id.k_header_iv_confirm).performClick();
		return AppStart.show(AppStart.next());
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void habitsSavedAreTickedWhenReopened() {
		AppStart.loginAs(server.stub, "13800138000", "123456");
		Activity habits = habitsScreen();
		assertTrue(AppStart.until(ticked(habits, "0000")));
		habit(habits, 0, R.id.radio_two).performClick();
		habit(habits, 3, R.id.radio_four).performClick();
		assertEquals(habits.getString(R.string.modify_successful_msg), AppStart.toastAfter(habits.findViewById(R.id.k_header_iv_confirm)));
		assertTrue("the saved habits are not ticked", AppStart.until(ticked(habitsScreen(), "2004")));
	}

	/** The habits screen, started as Android starts it. */
	private static Activity habitsScreen() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompleteDatumActivity.class);
		return AppStart.show(Robolectric.buildActivity(CompleteDatumActivity.class, intent).setup().get());
	}

	private static View habit(Activity habits, int row, int id) {
		return ((ListView) habits.findViewById(R.id.k_compelete_datum_radio_group)).getChildAt(row).findViewById(id);
	}

	/** Whether the rows tick these choices (1-4 a row's ticked button, 0 none). */
	private static Callable<Boolean> ticked(final Activity habits, final String choices) {
		return new Callable<Boolean>() {
			public Boolean call() {
				ListView rows = (ListView) habits.findViewById(R.id.k_compelete_datum_radio_group);
				int[] ids = { R.id.radio_one, R.id.radio_two, R.id.radio_three, R.id.radio_four };
				String shown = "";
				for (int i = 0; i < rows.getChildCount(); i++) {
					int choice = 0;
					for (int j = 0; j < ids.length; j++) {
						choice = ((RadioButton) rows.getChildAt(i).findViewById(ids[j])).isChecked() ? j + 1 : choice;
					}
					shown += choice;
				}
				return choices.equals(shown);
			}
		};
	}
}
