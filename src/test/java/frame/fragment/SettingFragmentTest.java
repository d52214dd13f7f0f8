package frame.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.kang.hypotension.R;

import com.talmelia.AppStart;
import com.talmelia.services.UpdateService;
import com.talmelia.util.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
	@Rule
	public AppStart.Server server = new AppStart.Server();
	private Application app = RuntimeEnvironment.getApplication();

	private static Activity settings(Activity home) {
		home.findViewById(R.id.setting).performClick();
		return AppStart.show(home);
	}

	@Test
	public void voiceFeedbackProductInfoWebsiteAndHotline() {
		Activity home = settings(AppStart.loginAs(server.stub, "13800138000", "secret1"));
		home.findViewById(R.id.voice_broadcast_sb).performClick();
		assertTrue("measurements are read out", SharedPreferencesUtil.getVoiceBroadcast(app));

		home.findViewById(R.id.req_feedback).performClick();
		Activity feedback = AppStart.next();
		((EditText) feedback.findViewById(R.id.kk_refeed_title)).setText("字太小");
		((EditText) feedback.findViewById(R.id.kk_refeed_content)).setText("希望能调大字体");
		feedback.findViewById(R.id.kk_refeed_button).performClick();
		assertFalse("open under its progress dialog", feedback.isFinishing());
		assertTrue(AppStart.untilToast("提交反馈成功！感谢您的宝贵意见!"));
		assertTrue(AppStart.until(new Callable<Boolean>() {
			public Boolean call() {
				return feedback.isFinishing() && !ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		}));
		assertEquals("字太小", server.stub.feedback().get(0).optString("title"));
		assertEquals("希望能调大字体", server.stub.feedback().get(0).optString("advice"));

		home.findViewById(R.id.product_msg).performClick();
		assertEquals("1.0", ((TextView) AppStart.next().findViewById(R.id.kk_version)).getText().toString());

		home.findViewById(R.id.k_product_visit_website_1).performClick();
		Intent website = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, website.getAction());
		assertEquals("http://www.vendor-site.example", website.getDataString());

		home.findViewById(R.id.k_product_relation_us_1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}

	@Test
	public void aNewerVersionIsDownloadedAndOfferedToTheInstaller() {
		Activity home = settings(AppStart.guestHome());
		home.findViewById(R.id.k_product_check_version_1).performClick();
		AppStart.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
			}
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppStart.runStarted(UpdateService.class);
		AppStart.until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void aGuestIsAskedToLogInBeforeSendingFeedback() {
		settings(AppStart.guestHome()).findViewById(R.id.req_feedback).performClick();
		Activity feedback = AppStart.next();
		((EditText) feedback.findViewById(R.id.kk_refeed_title)).setText("字太小");
		feedback.findViewById(R.id.kk_refeed_button).performClick();
		assertEquals("请登录以后再提交反馈!", ShadowToast.getTextOfLatestToast());
	}
}
