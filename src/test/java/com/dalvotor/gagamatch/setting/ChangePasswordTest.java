/*
 * Drives the change-password screen that is reached from settings. Each test sets the screen field
 * before submit and message use it: submit fills the three fields and taps the title's confirm
 * button, and message reads the screen's inline error line. The tests cover a change that logs the
 * member out and a later login with the new password, a wrong old password, the input rules, and
 * an account that has no password of its own.
 */
package com.dalvotor.gagamatch.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.MenuActivity;
import com.dalvotor.gagamatch.me.SettingActivity;
import com.dalvotor.gagamatch.me.setting.UpdatePasswordActivity;
import com.dalvotor.gagamatch.user.LoginActivity;
import com.dalvotor.gagamatch.user.LoginOrRegisterActivity;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.MD5;

import org.junit.Test;

public class ChangePasswordTest extends SettingsTestCase {

	private UpdatePasswordActivity screen;

	private void submit(String old, String fresh, String again) {
		((EditText) screen.findViewById(R.id.oldpasswd)).setText(old);
		((EditText) screen.findViewById(R.id.newpasswd)).setText(fresh);
		((EditText) screen.findViewById(R.id.again_newpasswd)).setText(again);
		screen.findViewById(R.id.iv_ok_title).performClick();
	}

	private String message() {
		return ((TextView) screen.findViewById(R.id.message)).getText().toString();
	}

	@Test
	public void newPasswordIsSavedAndLogsInAfterLogout() throws Exception {
		SettingActivity settings = openSettings("alice", "secret1");
		screen = openRow(settings, R.id.passwd_setting, UpdatePasswordActivity.class);
		submit("secret1", "fresh42", "fresh42");
		// A successful change leaves for the sign-in entry screen; the server now holds the MD5 of
		// the new password, the app's session key is empty and settings is closing.
		LoginOrRegisterActivity entry = open(screen, LoginOrRegisterActivity.class);
		assertEquals(MD5.getMD5("fresh42"), store.user("alice").passwordMd5);
		assertEquals("", GagaApplication.getZK());
		assertTrue(settings.isFinishing());

		LoginActivity login = openRow(entry, R.id.bt_login_launch, LoginActivity.class);
		((EditText) login.findViewById(R.id.user_name)).setText("alice");
		((EditText) login.findViewById(R.id.user_passwd)).setText("fresh42");
		login.findViewById(R.id.login_btn).performClick();
		open(login, MenuActivity.class);
		// Logging in again gives the app the key that the server holds for the account.
		assertEquals(store.key("alice"), GagaApplication.getZK());
	}

	@Test
	public void wrongOldPasswordIsRefused() throws Exception {
		screen = openRow(openSettings("alice", "secret1"), R.id.passwd_setting, UpdatePasswordActivity.class);
		submit("secret9", "fresh42", "fresh42");
		// The old password is checked by the server, so its answer must arrive before the message
		// is read.
		settle();
		assertEquals(screen.getString(R.string.wrongpasswd), message());
		assertEquals(MD5.getMD5("secret1"), store.user("alice").passwordMd5);
		// A refused change keeps both the stored password and the session.
		assertEquals(store.key("alice"), GagaApplication.getZK());
	}

	/** Old password required; new one at least 6 letters or digits, typed twice alike. */
	@Test
	public void newPasswordRules() throws Exception {
		screen = openRow(openSettings("alice", "secret1"), R.id.passwd_setting, UpdatePasswordActivity.class);
		// Each error is read without waiting because the screen shows it at once; fre42 is too
		// short, with five characters.
		submit("", "fresh42", "fresh42");
		assertEquals(screen.getString(R.string.password_must), message());
		submit("secret1", "fre42", "fre42");
		assertEquals(screen.getString(R.string.register_password_format), message());
		submit("secret1", "fresh42", "fresh43");
		assertEquals(screen.getString(R.string.mustsame), message());
		// Any request that was sent would have arrived by now, and the server must still hold the
		// old password.
		settle();
		assertEquals(MD5.getMD5("secret1"), store.user("alice").passwordMd5);
	}

	/** An account without its own password (third-party sign-in) sees no form. */
	@Test
	public void accountWithoutPasswordSeesNoForm() throws Exception {
		store.addUserPlain("tom", "secret1").modifyPassword = 0;
		screen = openRow(openSettings("tom", "secret1"), R.id.passwd_setting, UpdatePasswordActivity.class);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.updatepwd_no_layout).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.layout_content).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.iv_ok_title).getVisibility());
	}
}
