/*
 * alice signs in, then store.login("alice") issues her a new key, so the key the app holds is no
 * longer valid. MenuActivity's request is answered with Code 3. The app then shows status[3],
 * clears the key to "", finishes the menu and starts LoginOrRegisterActivity with
 * FLAG_ACTIVITY_NEW_TASK.
 */
package com.dalvotor.gagamatch.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.AppTestCase;
import com.dalvotor.gagamatch.MenuActivity;
import com.dalvotor.sys.GagaApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A reply with Code 3 (the key was replaced by a login elsewhere) logs out and opens login-or-register. */
public class SessionInvalidTest extends AppTestCase {

	@Test
	public void code3LogsOutAndOpensLoginOrRegister() throws Exception {
		signIn("alice", "secret1");
		store.login("alice");
		MenuActivity menu = start(MenuActivity.class);
		String expired = menu.getResources().getStringArray(R.array.status)[3];
		waitUntil("the session alert", () -> expired.equals(lastAlert()));
		assertEquals("", GagaApplication.getZK());
		assertTrue(menu.isFinishing());
		Intent next;
		// Other screens may be started first, so started intents are dropped until
		// LoginOrRegisterActivity turns up or none are left.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& !next.getComponent().getClassName().equals(LoginOrRegisterActivity.class.getName())) {
		}
		assertTrue(next != null && (next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
