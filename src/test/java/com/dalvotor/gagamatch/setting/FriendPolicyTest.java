/*
 * Checks the friend-policy buttons: each choice is selected at once and saved both on the server
 * and in the app's user. The last choice, which needs verification, turns another member's add
 * from the profile page into a pending request.
 */
package com.dalvotor.gagamatch.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.me.setting.FriendSettingActivity;
import com.dalvotor.gagamatch.peoplepage.PeoplePageActivity;
import com.dalvotor.sys.GagaApplication;

import org.junit.Test;

public class FriendPolicyTest extends SettingsTestCase {

	/**
	 * The code is the value that both the server and the app's user must reach for that button: 2
	 * for no one, 0 for anyone and 1 for verification.
	 */
	private void pick(FriendSettingActivity screen, int button, int code) throws Exception {
		screen.findViewById(button).performClick();
		assertTrue(screen.findViewById(button).isSelected());
		waitUntil("policy " + code, () -> store.user("alice").friendSetting == code
				&& GagaApplication.getUser_2().getFriendsetting() == code);
	}

	@Test
	public void policyIsSavedAndAddingAFriendFollowsIt() throws Exception {
		FriendSettingActivity screen = openRow(openSettings("alice", "secret1"), R.id.friend_setting, FriendSettingActivity.class);
		assertTrue(screen.findViewById(R.id.any_rb).isSelected());
		pick(screen, R.id.noone_rb, 2);
		pick(screen, R.id.any_rb, 0);
		// Ending on verification leaves that policy in place for the friend request below.
		pick(screen, R.id.needverify_rb, 1);
		assertFalse(screen.findViewById(R.id.any_rb).isSelected());

		// bob asks from alice's page: a request waits for her, no friendship yet
		signIn("bob", "secret2");
		PeoplePageActivity page = start(PeoplePageActivity.class, new Intent().putExtra("name", "alice"));
		settle();
		page.findViewById(R.id.iv_ismyfriends).performClick();
		waitUntil("the request", () -> store.request("bob", "alice") != null);
		assertFalse(store.areFriends("bob", "alice"));
		waitUntil("the waiting alert", () -> page.getString(R.string.wait4verify).equals(lastAlert()));
	}
}
