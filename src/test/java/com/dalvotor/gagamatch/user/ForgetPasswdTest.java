/*
 * Runs the forgot-password screen, reached from login, with three addresses in turn. A malformed
 * address is stopped on the screen with error_mail. An unknown address brings the status alert at
 * index 4 and leaves the screen open. alice's own address brings the success alert, finishes the
 * screen and leaves exactly one notice for alice in the store.
 */
package com.dalvotor.gagamatch.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.AppTestCase;

import org.junit.Test;

/** Forgot password, from the login screen: the account's e-mail to POST /ForgetPassword. */
public class ForgetPasswdTest extends AppTestCase {

	@Test
	public void mailOfTheAccountIsSentOthersRefused() throws Exception {
		store.addUserPlain("alice", "secret1");
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.forgetpwd).performClick();
		ForgetPasswdActivity screen = start(ForgetPasswdActivity.class, nextStarted(login));
		EditText email = (EditText) screen.findViewById(R.id.et_email);
		// "alice@" has no domain, so the message view shows error_mail.
		email.setText("alice@");
		screen.findViewById(R.id.submit).performClick();
		assertEquals(screen.getString(R.string.error_mail), ((TextView) screen.findViewById(R.id.message)).getText().toString());

		email.setText("nobody@example.com");
		screen.findViewById(R.id.submit).performClick();
		// Index 4 of R.array.status is the text expected for an address with no account.
		String noUser = screen.getResources().getStringArray(R.array.status)[4];
		waitUntil("the no-such-user alert", () -> noUser.equals(lastAlert()));
		assertFalse(screen.isFinishing());

		email.setText("alice@example.com");
		screen.findViewById(R.id.submit).performClick();
		waitUntil("the done alert", () -> screen.getString(R.string.success).equals(lastAlert()));
		assertTrue(screen.isFinishing());
		// Only one notice addressed to alice, so the successful submit sent exactly one.
		assertEquals(1, store.notices.stream().filter(n -> n.receiver.equals("alice")).count());
	}
}
