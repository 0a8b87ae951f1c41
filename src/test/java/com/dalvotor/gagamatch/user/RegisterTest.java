/*
 * Registers through the real screens against the test store. openRegister() goes from
 * LoginOrRegisterActivity to RegisterActivity. fill() types e-mail, name and password and taps
 * register, and the gender comes from the radio buttons. message() reads the inline error. Tests
 * check a successful sign-up, the on-screen field rules, and that a taken name or mail shows the
 * server's status text inline with no alert.
 */
package com.dalvotor.gagamatch.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.AppTestCase;
import com.dalvotor.gagamatch.MenuActivity;
import com.dalvotor.gagamatch.chat.ChatService;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.MD5;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/** Register: e-mail, name, password and gender to PUT /MemberThreeFive; the field rules; taken names. */
public class RegisterTest extends AppTestCase {

	private RegisterActivity openRegister() throws InterruptedException {
		LoginOrRegisterActivity first = start(LoginOrRegisterActivity.class);
		first.findViewById(R.id.bt_registe_launch).performClick();
		return start(RegisterActivity.class, nextStarted(first));
	}

	private void fill(RegisterActivity screen, String email, String name, String password) {
		((EditText) screen.findViewById(R.id.et_email)).setText(email);
		((EditText) screen.findViewById(R.id.username)).setText(name);
		((EditText) screen.findViewById(R.id.password)).setText(password);
		screen.findViewById(R.id.register_btn).performClick();
	}

	private static String message(RegisterActivity screen) {
		TextView message = (TextView) screen.findViewById(R.id.message);
		// A hidden message view counts as no message, so text left in it from an earlier attempt
		// is not taken for a new error.
		return message.getVisibility() == View.VISIBLE ? message.getText().toString() : "";
	}

	@Test
	public void registersAndOpensMainScreen() throws Exception {
		RegisterActivity screen = openRegister();
		((RadioButton) screen.findViewById(R.id.gender_radiobtn_girl)).setChecked(true);
		// The name mixes letters, a digit, an underscore and a hyphen. The girl button was
		// checked, so the stored gender is 0, and boy gives 1.
		fill(screen, "nina@example.com", "nina_2-x", "abc123");
		Intent next = nextStarted(screen);
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
		Store.User stored = store.user("nina_2-x");
		assertEquals(MD5.getMD5("abc123"), stored.passwordMd5);
		assertEquals("nina@example.com", stored.email);
		assertEquals(0, stored.gender);
		// The key the store issued must be the one held in GagaApplication.
		assertEquals(stored.key, GagaApplication.getZK());
		assertEquals(ChatService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void fieldRulesRefuseOnTheScreen() throws Exception {
		RegisterActivity screen = openRegister();
		int members = store.users.size();
		String nameRule = screen.getString(R.string.register_username_format);
		String passwordRule = screen.getString(R.string.register_password_format);
		// Each row holds e-mail, name, password and the expected message. The rows cover: no mail,
		// bad mail, a two-letter name, a five-letter password, and a valid form with no gender
		// chosen yet.
		String[][] refused = { { "", "newbie", "abc123", screen.getString(R.string.mail_must) },
				{ "not-a-mail", "newbie", "abc123", screen.getString(R.string.error_mail) },
				{ "n@example.com", "ab", "abc123", nameRule },
				{ "n@example.com", "newbie", "abc12", passwordRule },
				{ "n@example.com", "newbie", "abc123", screen.getString(R.string.selectgender) } };
		for (String[] c : refused) {
			fill(screen, c[0], c[1], c[2]);
			// The failure message names the case by name/password.
			assertEquals(c[1] + "/" + c[2], c[3], message(screen));
		}
		// Lets pending work finish, so a request sent by mistake would have landed before the
		// count is checked.
		settle();
		assertEquals(members, store.users.size());
		// 20 characters of the allowed set is the longest name
		((RadioButton) screen.findViewById(R.id.gender_radiobtn_boy)).setChecked(true);
		// This name is 20 characters long and uses upper and lower case, digits, underscore and
		// hyphen.
		fill(screen, "n@example.com", "a2345678901234567_-Z", "abc123");
		waitUntil("the registration", () -> store.user("a2345678901234567_-Z") != null);
		assertEquals(1, store.user("a2345678901234567_-Z").gender);
	}

	@Test
	public void takenNameOrMailShowsStatusInline() throws Exception {
		store.addUserPlain("alice", "secret1");
		RegisterActivity screen = openRegister();
		String[] status = screen.getResources().getStringArray(R.array.status);
		((RadioButton) screen.findViewById(R.id.gender_radiobtn_boy)).setChecked(true);
		fill(screen, "other@example.com", "alice", "abc123");
		// Index 8 of R.array.status is the taken-name text, shown in the message view.
		waitUntil("the taken-name text", () -> status[8].equals(message(screen)));
		fill(screen, "alice@example.com", "alice2", "abc123");
		// Index 24 is the taken-mail text. The name alice2 is free, so only the mail is in
		// conflict.
		waitUntil("the taken-mail text", () -> status[24].equals(message(screen)));
		assertNull(lastAlert());
		assertNull(store.user("alice2"));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
