/*
 * Checks the me tab's summary of the signed-in member, built from what the stub store holds:
 * counts, badges, gold, the vip icon and the profile-completeness line. Both tests change the
 * store after the screen is up and then send the gold-update broadcast, which makes the tab load
 * again.
 */
package com.dalvotor.gagamatch.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.MenuActivity;

import org.junit.Test;

import stubserver.Store;

public class HubTest extends MeTestCase {

	/**
	 * Compares icons by the resource id their drawable was built from, not by pixels.
	 */
	private static int icon(MenuActivity menu, int id) {
		return shadowOf(((ImageView) menu.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void hubShowsProfileCountsBadgesAndGold() throws Exception {
		store.addUserPlain("bob", "secret1");
		store.addUserPlain("carol", "secret1");
		store.addUserPlain("alice", "secret1");
		store.giveGold("alice", 30);
		store.makeFriends("alice", "bob");
		store.visit("bob", "alice");
		store.visit("carol", "alice");
		store.praise("bob", "alice");
		// One gift from bob gives the gift badge of 1 asserted below.
		store.addGift("bob", "alice", store.addGiftType("rose", 5, 0xff0000));
		MenuActivity menu = openMe("alice");
		waitUntil("gold", () -> text(menu, R.id.my_gold).equals("30"));
		assertEquals("alice", text(menu, R.id.my_name));
		assertEquals("1", text(menu, R.id.friend_count));
		assertEquals("2", text(menu, R.id.visitor_count));
		assertEquals("1", text(menu, R.id.zan_count));
		// Both visits count as new, so the badge shows +2.
		assertEquals("+2", text(menu, R.id.new_visitor));
		assertEquals("1", text(menu, R.id.gift_notice_tv));
		// No activity badge is shown, as the counters start at zero for each test.
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.activity_notice_tv).getVisibility());
		// The icon drawn for alice's vip status is expected to be the platinum drawable.
		assertEquals(R.drawable.platinum, icon(menu, R.id.my_vip_iv));
		// name, email, gender and orientation are filled: 6 of 10 items missing
		assertEquals("60% of your profile is still missing", text(menu, R.id.update_info_tv));

		// Gold is changed behind the screen; only the broadcast below makes the tab show 50.
		store.giveGold("alice", 20);
		menu.sendBroadcast(new Intent(MyFragment.ACTION_GOLDUPDATE));
		waitUntil("gold after the broadcast", () -> text(menu, R.id.my_gold).equals("50"));
	}

	/** Ten items count: head changed, name, country, birthday, language, email, stature, weight, gender 0/1, orientation 0-2. */
	@Test
	public void profileCompleteness() throws Exception {
		Store.User alice = store.addUserPlain("alice", "secret1");
		// Fills every item of the ten; gender and orientation keep the store's defaults, which the
		// first test counts as filled.
		alice.modifyHeader = 1;
		alice.country = "Spain";
		alice.birthday = "1990/05/06 00:00:00";
		alice.language = "es-es";
		alice.email = "alice@example.org";
		alice.stature = 170;
		alice.weight = 60;
		MenuActivity menu = openMe("alice");
		// A complete profile hides the missing-profile line rather than showing 0%.
		waitUntil("complete profile", () -> menu.findViewById(R.id.update_info_tv).getVisibility() == View.INVISIBLE);

		// Gender 2 and orientation 3 fall outside 0/1 and 0-2, and weight 0 counts as empty, so
		// three of ten items are missing: 30%.
		alice.gender = 2;
		alice.sexualOrientation = 3;
		alice.weight = 0;
		menu.sendBroadcast(new Intent(MyFragment.ACTION_GOLDUPDATE));
		waitUntil("three items missing", () -> text(menu, R.id.update_info_tv)
				.equals("30%" + menu.getString(R.string.update_info_not_Complete)));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.update_info_tv).getVisibility());
	}
}
