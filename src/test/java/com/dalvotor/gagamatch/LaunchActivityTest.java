package com.dalvotor.gagamatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalvotor.gagamatch.user.LoginOrRegisterActivity;
import com.dalvotor.gagamatch.user.User;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.common.MD5;
import com.dalvotor.sys.database.GagaDBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** The launcher: a saved login signs in again and opens the main screen, otherwise sign-in opens. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = new StubServer();
		server.start(0);
		Common.GAGAURL = server.baseUrl();
		GagaDBHelper.instance = null;
	}

	@After
	public void tearDown() {
		server.stop();
		GagaDBHelper.instance = null;
	}

	/** Runs the main looper until the activity starts another screen or the deadline passes. */
	private Intent waitForNext(Activity activity, long millis) throws InterruptedException {
		long deadline = System.currentTimeMillis() + millis;
		shadowOf(Looper.getMainLooper()).idleFor(LaunchActivity.LAUNCH_DELAY, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(activity).getNextStartedActivity();
		while (next == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(activity).getNextStartedActivity();
		}
		return next;
	}

	private void saveLogin(String name, String passwordMd5) {
		User user = new User();
		user.setUserName(name);
		user.setUserPasswd(passwordMd5);
		GagaDBHelper.getInstance().saveUserInfo(user);
	}

	@Test
	public void withoutSavedLoginOpensSignIn() throws Exception {
		ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
		Intent next = waitForNext(controller.get(), 2000);
		assertNotNull(next);
		assertEquals(LoginOrRegisterActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void savedLoginSignsInAndOpensMenu() throws Exception {
		server.store().addUserPlain("alice", "secret1");
		saveLogin("alice", MD5.getMD5("secret1"));
		ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
		Intent next = waitForNext(controller.get(), 10000);
		assertNotNull(next);
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("alice", GagaApplication.getUserName());
		assertEquals(server.store().key("alice"), GagaApplication.getZK());
	}

	@Test
	public void refusedPasswordOpensSignIn() throws Exception {
		server.store().addUserPlain("bob", "right-one");
		saveLogin("bob", MD5.getMD5("old-one"));
		ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
		Intent next = waitForNext(controller.get(), 10000);
		assertNotNull(next);
		assertEquals(LoginOrRegisterActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void blankedPasswordOpensSignIn() throws Exception {
		server.store().addUserPlain("carol", "pw123456");
		saveLogin("carol", MD5.getMD5("pw123456"));
		GagaDBHelper.getInstance().updatePassIsnull();
		ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
		Intent next = waitForNext(controller.get(), 2000);
		assertNotNull(next);
		assertEquals(LoginOrRegisterActivity.class.getName(), next.getComponent().getClassName());
	}
}
