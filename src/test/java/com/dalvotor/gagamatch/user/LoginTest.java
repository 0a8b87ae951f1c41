/*
 * Logs in through the real screens against the test store. openLogin() goes from
 * LoginOrRegisterActivity to LoginActivity by starting the second with the intent the first fired,
 * and logIn() fills both fields and taps the button. A good login must open MenuActivity, keep the
 * store's key and the user in GagaApplication, save the MD5 password locally, start ChatService
 * and finish the login screen. A refused login stays on the screen. Saved accounts come from
 * GagaDBHelper and appear in a popup list with pick and delete.
 */
package com.dalvotor.gagamatch.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.AppTestCase;
import com.dalvotor.gagamatch.MenuActivity;
import com.dalvotor.gagamatch.chat.ChatService;
import com.dalvotor.sys.GagaApplication;
import com.dalvotor.sys.common.MD5;
import com.dalvotor.sys.database.GagaDBHelper;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Log in: name and MD5 password to /author, the saved accounts drop-down, the refusal alert. */
public class LoginTest extends AppTestCase {

	private LoginActivity openLogin() throws InterruptedException {
		LoginOrRegisterActivity first = start(LoginOrRegisterActivity.class);
		first.findViewById(R.id.bt_login_launch).performClick();
		// start() runs LoginActivity with the intent the first screen tried to start, so the
		// extras passed between the screens are kept.
		return start(LoginActivity.class, nextStarted(first));
	}

	private void logIn(LoginActivity login, String name, String password) {
		((EditText) login.findViewById(R.id.user_name)).setText(name);
		((EditText) login.findViewById(R.id.user_passwd)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void logsInAndOpensMainScreen() throws Exception {
		store.addUserPlain("alice", "secret1");
		LoginActivity login = openLogin();
		logIn(login, "alice", "secret1");
		Intent next = nextStarted(login);
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
		// The session key the app holds must be the one the store issued for this login.
		assertEquals(store.key("alice"), GagaApplication.getZK());
		assertEquals("alice", GagaApplication.getUser_2().getUserName());
		// The local account keeps the MD5 of the password, not the password itself.
		assertEquals(MD5.getMD5("secret1"), GagaDBHelper.getInstance().getUserinfo().getUserPasswd());
		assertEquals(ChatService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void refusedLoginShowsStatusAlertAndStays() throws Exception {
		store.addUserPlain("alice", "secret1");
		LoginActivity login = openLogin();
		logIn(login, "alice", "");
		// An empty password is stopped on the screen with password_must, before any request.
		assertEquals(login.getString(R.string.password_must), ((TextView) login.findViewById(R.id.message)).getText().toString());
		logIn(login, "alice", "wrong-one");
		// Index 5 of R.array.status is the wrong-password text.
		String wrong = login.getResources().getStringArray(R.array.status)[5];
		waitUntil("the wrong-password alert", () -> wrong.equals(lastAlert()));
		// No key was issued, so the refused login opened no session.
		assertNull(store.user("alice").key);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void savedAccountsDropDownPicksAndDeletes() throws Exception {
		// Writes two accounts straight into the local database. bob, saved second, is the name
		// filled in when the screen opens.
		for (String name : new String[] { "alice", "bob" }) {
			User saved = new User();
			saved.setUserName(name);
			saved.setUserPasswd(MD5.getMD5("secret1"));
			GagaDBHelper.getInstance().saveUserInfo(saved);
		}
		LoginActivity login = openLogin();
		EditText name = (EditText) login.findViewById(R.id.user_name);
		assertEquals("bob", name.getText().toString());
		login.findViewById(R.id.user_xiala).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) pop.getContentView().findViewById(R.id.login_user_list);
		assertEquals(2, list.getAdapter().getCount());
		// Picking row 0 (alice) fills the name field and closes the popup.
		list.performItemClick(null, 0, 0);
		assertEquals("alice", name.getText().toString());
		assertFalse(pop.isShowing());

		login.findViewById(R.id.user_xiala).performClick();
		pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		list = (ListView) pop.getContentView().findViewById(R.id.login_user_list);
		// getView builds row 0 afresh each time. The first delete removes alice, so bob moves to
		// row 0 and the second delete removes him.
		list.getAdapter().getView(0, null, list).findViewById(R.id.user_delete).performClick();
		List<User> left = GagaDBHelper.getInstance().userList();
		assertEquals(1, left.size());
		assertEquals("bob", left.get(0).getUserName());
		list.getAdapter().getView(0, null, list).findViewById(R.id.user_delete).performClick();
		assertEquals(0, GagaDBHelper.getInstance().userList().size());
		// Runs pending main-thread work, so the popup and the name field are checked after the
		// last delete has been handled.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pop.isShowing());
		assertEquals("", name.getText().toString());
	}
}
