/*
 * Drives the friend-list screen as a signed-in user against the test server store. The first test
 * checks that server friends appear sorted by name with letter headers, that the side letter bar
 * moves the list, and that tapping a name opens a conversation. It also checks that typing filters
 * the list and that swipe-delete ends the friendship on the server. The second test lists friends
 * online first, then cuts the network. The friends still appear without a connection, but a delete
 * brings only the no-network alert and changes nothing.
 */
package com.dalvotor.gagamatch.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.MenuActivity;
import com.dalvotor.sys.view.LetterIndexView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Friends: the A–Z list from the server, letter bar, local search, swipe-delete, tap to chat. */
public class ContactsActivityTest extends ChatTestCase {

	@Test
	public void listsSearchesOpensAndDeletesFriends() throws Exception {
		signInAlice();
		store.addUserPlain("carol", "123456");
		store.addUserPlain("zoe", "123456");
		store.makeFriends("alice", "zoe");
		store.makeFriends("alice", "bob");
		store.makeFriends("alice", "carol");
		// Twelve more friends, amy10 to amy21, sort ahead of bob, so the list holds 15 rows: the
		// amy rows at 0 to 11, bob at 12, carol at 13 and zoe at 14. Every position asserted below
		// rests on this order.
		for (int i = 10; i < 22; i++) {
			store.addUserPlain("amy" + i, "123456");
			store.makeFriends("alice", "amy" + i);
		}
		MenuActivity menu = mainScreen();
		menu.findViewById(R.id.friends_btn).performClick();
		ContactsActivity friends = start(ContactsActivity.class, nextStarted(menu));
		ListView list = (ListView) friends.findViewById(R.id.contactslist);
		waitUntil("friends listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 15);
		// bob is the first name under B, so his row carries the visible letter header.
		View bob = list.getAdapter().getView(12, null, list);
		assertEquals("bob", text(bob, R.id.tv_name_item_contacts));
		assertEquals("B", text(bob, R.id.sort_key));
		assertEquals(View.VISIBLE, bob.findViewById(R.id.sort_key_layout).getVisibility());
		assertEquals("zoe", text(list.getAdapter().getView(14, null, list), R.id.tv_name_item_contacts));

		// letter bar: touching "Z" shows the letter and moves the list to zoe
		LetterIndexView bar = (LetterIndexView) friends.findViewById(R.id.side_bar);
		// The formula puts the touch at the centre of the last of 27 equal bands of the bar's
		// height, the band the assertion below expects to be Z.
		float y = bar.getHeight() * (26 + 0.5f) / 27;
		long now = SystemClock.uptimeMillis();
		bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("Z", text(friends, R.id.tView_letter));
		assertEquals(View.VISIBLE, friends.findViewById(R.id.tView_letter).getVisibility());
		// Runs pending main-looper work so the jump has taken effect before the list positions are
		// read.
		shadowOf(friends.getMainLooper()).idle();
		// zoe at 14 being the last visible row, with the first visible row above 0, shows the list
		// moved away from the top.
		assertEquals(14, list.getLastVisiblePosition());
		assertTrue(list.getFirstVisiblePosition() > 0);
		bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));

		// a name opens the conversation
		list.getAdapter().getView(13, null, list).findViewById(R.id.name_layout).performClick();
		Intent talk = shadowOf(friends).getNextStartedActivity();
		assertEquals(TalkActivity.class.getName(), talk.getComponent().getClassName());
		assertEquals("carol", talk.getStringExtra("name"));

		// local search
		EditText search = (EditText) friends.findViewById(R.id.serach_name);
		// Upper-case CAR still finds carol, so matching ignores case.
		search.setText("CAR");
		assertEquals(1, list.getAdapter().getCount());
		search.setText("nobody");
		assertEquals(View.VISIBLE, friends.findViewById(R.id.search_noresult).getVisibility());
		// Clearing the box brings back all 15 rows.
		search.setText("");
		assertEquals(15, list.getAdapter().getCount());

		// swipe-delete
		list.getAdapter().getView(12, null, list).findViewById(R.id.deleview).performClick();
		// Row 12 is bob; the click on its delete view above must remove the friendship on the
		// server and then drop the row.
		waitUntil("unfriended", () -> !store.areFriends("alice", "bob"));
		waitUntil("row gone", () -> list.getAdapter().getCount() == 14);
		assertEquals(friends.getString(R.string.delete_success), lastAlert());
		// With bob gone, carol moves up to position 12.
		assertEquals("carol", text(list.getAdapter().getView(12, null, list), R.id.tv_name_item_contacts));
	}

	@Test
	public void offlineShowsStoredFriends() throws Exception {
		signInAlice();
		store.makeFriends("alice", "bob");
		ListView online = (ListView) start(ContactsActivity.class).findViewById(R.id.contactslist);
		waitUntil("friends listed", () -> online.getAdapter() != null && online.getAdapter().getCount() == 1);

		// A null active network makes the app see no connection for the rest of this test.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ContactsActivity friends = start(ContactsActivity.class);
		ListView list = (ListView) friends.findViewById(R.id.contactslist);
		waitUntil("stored friends", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The offline delete must leave both the server friendship and the row in place.
		list.getAdapter().getView(0, null, list).findViewById(R.id.deleview).performClick();
		waitUntil("offline alert", () -> friends.getString(R.string.check_notwork).equals(lastAlert()));
		assertTrue(store.areFriends("alice", "bob"));
		assertEquals(1, list.getAdapter().getCount());
	}
}
