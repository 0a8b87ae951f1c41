/*
 * Logs out from settings and then starts the app again. Logout empties the session key and the
 * stored password but keeps the user name. After the launch delay the app shows the sign-in entry
 * screen without logging in, so the server's key for the account stays the one from before.
 */
package com.dalvotor.gagamatch.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.LaunchActivity;
import com.dalvotor.gagamatch.me.SettingActivity;
import com.dalvotor.gagamatch.user.LoginOrRegisterActivity;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.database.GagaDBHelper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class LogoutTest extends SettingsTestCase {

	@Test
	public void logoutOpensSignInAndTheNextStartDoesNotLogIn() throws Exception {
		SettingActivity settings = openSettings("alice", "secret1");
		String key = store.key("alice");
		settings.findViewById(R.id.logout).performClick();
		open(settings, LoginOrRegisterActivity.class);
		assertTrue(settings.isFinishing());
		assertEquals("", GagaApplication.getZK());
		assertEquals("alice", GagaDBHelper.getInstance().getUserinfo().getUserName());
		assertEquals("", GagaDBHelper.getInstance().getUserinfo().getUserPasswd());

		LaunchActivity launch = start(LaunchActivity.class);
		// Runs the main looper past the launch delay so that the launch screen moves on.
		shadowOf(Looper.getMainLooper()).idleFor(LaunchActivity.LAUNCH_DELAY, TimeUnit.MILLISECONDS);
		open(launch, LoginOrRegisterActivity.class);
		settle();
		assertEquals(key, store.key("alice"));
		assertEquals("", GagaApplication.getZK());
	}
}
