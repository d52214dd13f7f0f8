package com.talmelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.talmelia.activity.HomeFragmentActivity;
import com.talmelia.server.StubServer;
import com.talmelia.services.StepService;
import com.talmelia.services.SyncFriendsMebService;
import com.talmelia.services.SyncReminderService;
import com.talmelia.services.SyncStepService;
import com.talmelia.services.UploadHealthRecordService;
import com.talmelia.services.UploadStepService;

/** J2: a saved user is logged in again when the app starts. */
@RunWith(RobolectricTestRunner.class)
public class LogoActivityTest {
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
	public void savedUserIsLoggedInAtStart() throws Exception {
		AppStart.loginAs(server, "13800000001", "secret1");
		String oldToken = CommonActivity.getToken();
		// the process ends: what it held in memory is gone, the saved login stays
		TalmeliaApplication app = TalmeliaApplication.getSharedApplication();
		app.setLoginUser(null);
		app.setLoginInfo(null);
		app.setLogin(false);
		shadowOf(app).clearStartedServices();

		AppStart.show(Robolectric.buildActivity(LogoActivity.class).setup().get());
		Activity home = AppStart.show(AppStart.next());
		assertTrue(home instanceof HomeFragmentActivity);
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
}
