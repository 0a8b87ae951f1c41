/*
 * Checks that the receiver picker lists the member's friends sorted by name, each with its
 * initial, gender and country. It also checks that tapping a friend returns that friend's name and
 * closes the picker.
 */
package com.dalvotor.gagamatch.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.com.dalvotor.gagamatch.R;

import org.junit.Test;

/** The receiver picker that the shop's upgrade tab opens to give VIP to a friend. */
public class PersonsTest extends ShopTestCase {

	@Test
	public void aFriendIsPickedFromTheAlphabeticalList() throws Exception {
		// Gender 0 shows as girl; the other friend keeps the default gender, which shows as boy.
		store.addUserPlain("carol", "123456").gender = 0;
		store.addUserPlain("bob", "123456").country = "Canada";
		store.makeFriends("alice", "carol");
		store.makeFriends("alice", "bob");
		signInWithGold("alice", 300);
		ShopActivity shop = start(ShopActivity.class, new Intent().putExtra("flagtype", "1"));
		shop.findViewById(R.id.layout_vip_promote_other).performClick();
		PersonsActivity persons = open(shop, PersonsActivity.class);
		// The shop passes the picker a gift id, and only the id's ending is checked.
		assertTrue(persons.getIntent().getStringExtra("giftid").endsWith("-2-1-199-#####"));

		ListView list = (ListView) persons.findViewById(R.id.contactslist);
		waitUntil("the friends", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// The friend added second comes first because the list is alphabetical.
		View bob = row(list, 0), carol = row(list, 1);
		assertEquals("B bob", text(bob, R.id.sort_key) + " " + text(bob, R.id.tv_name_item_contacts));
		assertEquals(persons.getString(R.string.boy) + " Canada", text(bob, R.id.tv_gender_item_contacts) + " " + text(bob, R.id.tv_country_item_contacts));
		assertEquals(persons.getString(R.string.girl), text(carol, R.id.tv_gender_item_contacts));

		carol.findViewById(R.id.name_layout).performClick();
		// The picker answers with result code 4096 and the picked name under receiveUsername.
		assertEquals(4096, shadowOf(persons).getResultCode());
		assertEquals("carol", shadowOf(persons).getResultIntent().getStringExtra("receiveUsername"));
		assertTrue(persons.isFinishing());
	}
}
