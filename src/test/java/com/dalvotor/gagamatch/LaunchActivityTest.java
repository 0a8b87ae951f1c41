/*
 * Drives LaunchActivity against the test server's store and checks which screen it opens next.
 * Each test seeds the store and, through saveLogin, the local database, then launch() starts the
 * launcher, moves the main looper past its delay, waits for the started intent and returns that
 * intent's class name. A key in the store for the member shows whether a login reached the server
 * and was accepted.
 */
package com.dalvotor.gagamatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dalvotor.gagamatch.user.LoginOrRegisterActivity;
import com.dalvotor.gagamatch.user.User;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.MD5;
import com.dalvotor.sys.database.GagaDBHelper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The start: a saved login with its password signs in again and opens the main screen, otherwise login-or-register opens. */
public class LaunchActivityTest extends AppTestCase {

	private String launch() throws InterruptedException {
		LaunchActivity launch = start(LaunchActivity.class);
		// Advancing the clock by LAUNCH_DELAY runs the launcher's delayed step; a plain idle would
		// leave it pending and nextStarted would time out.
		shadowOf(Looper.getMainLooper()).idleFor(LaunchActivity.LAUNCH_DELAY, TimeUnit.MILLISECONDS);
		Intent next = nextStarted(launch);
		// The launcher must finish itself rather than stay behind the screen it opened.
		assertTrue(launch.isFinishing());
		return next.getComponent().getClassName();
	}

	private void saveLogin(String name, String password) {
		User user = new User();
		user.setUserName(name);
		// The password is saved as its MD5, the same form signIn in AppTestCase hands to
		// startLogin.
		user.setUserPasswd(MD5.getMD5(password));
		GagaDBHelper.getInstance().saveUserInfo(user);
	}

	@Test
	public void withoutSavedPasswordOpensLoginOrRegister() throws Exception {
		// The database helper is reset before each test, so here no login is saved at all.
		assertEquals(LoginOrRegisterActivity.class.getName(), launch());
		// a logged-out login keeps its name but not its password
		store.addUserPlain("carol", "pw123456");
		saveLogin("carol", "pw123456");
		GagaDBHelper.getInstance().updatePassIsnull();
		assertEquals(LoginOrRegisterActivity.class.getName(), launch());
		// No login was sent for carol, so the store never issued her a key.
		assertNull(store.user("carol").key);
	}

	@Test
	public void savedLoginSignsInAndOpensMainScreen() throws Exception {
		store.addUserPlain("alice", "secret1");
		saveLogin("alice", "secret1");
		assertEquals(MenuActivity.class.getName(), launch());
		// A successful login fills GagaApplication's name and key with what the store issued.
		assertEquals("alice", GagaApplication.getUserName());
		assertEquals(store.key("alice"), GagaApplication.getZK());
	}

	@Test
	public void refusedPasswordOpensLoginOrRegister() throws Exception {
		store.addUserPlain("bob", "right-one");
		// The saved password differs from the one the store holds, so the server refuses it.
		saveLogin("bob", "old-one");
		assertEquals(LoginOrRegisterActivity.class.getName(), launch());
		assertNull(store.user("bob").key);
	}
}
