/*
 * Checks the friend-request screen opened from the friend list. Two requests to alice are listed.
 * Accepting one makes the pair friends on the server from both sides and adds the new friend to
 * the friend list that is still open. Refusing the other deletes the request without making a
 * friendship and leaves the empty-list text showing.
 */
package com.dalvotor.gagamatch.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.MenuActivity;

import org.junit.Test;

/** New friends: the requests waiting for alice; accepting makes both friends and the friend list shows it, after a search too; refusing drops it. */
public class NewFriendActivityTest extends ChatTestCase {

	@Test
	public void acceptsOneRequestAndRefusesAnother() throws Exception {
		signInAlice();
		store.addUserPlain("carol", "123456");
		store.addFriendRequest("carol", "alice");
		store.addFriendRequest("bob", "alice");
		store.addUserPlain("fred", "123456");
		// fred gives the friend list one entry before any request is accepted.
		store.makeFriends("alice", "fred");
		MenuActivity menu = mainScreen();
		menu.findViewById(R.id.friends_btn).performClick();
		ContactsActivity friends = start(ContactsActivity.class, nextStarted(menu));
		ListView contacts = (ListView) friends.findViewById(R.id.contactslist);
		// a search of the list, then the box cleared
		EditText search = (EditText) friends.findViewById(R.id.serach_name);
		// The search box becoming enabled is the signal this test waits for before typing.
		waitUntil("friends listed", search::isEnabled);
		// Filtering and then clearing before the accept lets the check below show that the list
		// still takes in the new friend after a search.
		search.setText("fr");
		search.setText("");
		friends.findViewById(R.id.rl_newfriend_contacts).performClick();
		NewFriendActivity requests = start(NewFriendActivity.class, nextStarted(friends));
		ListView list = (ListView) requests.findViewById(R.id.lists);
		waitUntil("requests listed", () -> list.getAdapter().getCount() == 2);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("bob", text(first, R.id.tv_name_item_contacts));

		first.findViewById(R.id.iv_ok_item_newfriend).performClick();
		waitUntil("friends now", () -> store.areFriends("alice", "bob") && list.getAdapter().getCount() == 1);
		// The friendship holds from bob's side too.
		assertTrue(store.friendsOf("bob").containsKey("alice"));
		waitUntil("in the friend list", () -> contacts.getAdapter().getCount() == 2);
		// bob sorts ahead of fred, so he takes position 0.
		assertEquals("bob", text(contacts.getAdapter().getView(0, null, contacts), R.id.tv_name_item_contacts));

		// After the accept, the one remaining row is carol's request.
		list.getAdapter().getView(0, null, list).findViewById(R.id.iv_delete_item_newfriend).performClick();
		waitUntil("refused", () -> list.getAdapter().getCount() == 0);
		assertNull(store.request("carol", "alice"));
		assertFalse(store.areFriends("alice", "carol"));
		assertEquals(View.VISIBLE, requests.findViewById(R.id.nodata_text).getVisibility());
	}
}
