/*
 * For the Facebook and Weibo buttons in turn, a failed sign-in must show auth_error and leave no
 * dialog showing. Afterwards no screen was started and the store holds no user other than its
 * system ones.
 */
package com.dalvotor.gagamatch.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.AppTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Facebook and Weibo buttons: the sign-in stand-in fails, the screen says so and stays. */
public class ThirdPartyLoginTest extends AppTestCase {

	@Test
	public void failedSignInShowsAuthErrorAndStays() throws Exception {
		LoginOrRegisterActivity screen = start(LoginOrRegisterActivity.class);
		String authError = screen.getString(R.string.auth_error);
		for (int button : new int[] { R.id.bt_login_facebook_launch, R.id.bt_login_weibo_launch }) {
			// Clears the previous button's toast, so the wait below needs a new auth_error.
			ShadowToast.reset();
			screen.findViewById(button).performClick();
			waitUntil("the sign-in error", () -> authError.equals(lastAlert()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		settle();
		assertNull(shadowOf(screen).getNextStartedActivity());
		// System users are left out because the store may hold them before any sign-up.
		assertEquals(0, store.users.values().stream().filter(u -> !u.system).count());
	}
}
