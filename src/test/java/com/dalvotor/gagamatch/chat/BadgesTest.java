/*
 * Checks the main screen's badges against what the server's store holds for alice. The first test
 * seeds requests, visits, a gift, a like and letters before the main screen opens; the second
 * changes the store while the screen stays and lets the app see it through receive() for letters
 * and backToMainScreen(), whose pause and resume make the screen ask the server again.
 */
package com.dalvotor.gagamatch.chat;

import static org.junit.Assert.assertEquals;

import android.view.View;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.MenuActivity;

import org.junit.Test;

/** The main screen's chat badge and the friends badge follow unread letters and friend requests. */
public class BadgesTest extends ChatTestCase {

	@Test
	public void badgesAtStart() throws Exception {
		signInAlice();
		for (String name : new String[] { "carol", "dave", "erin" }) {
			store.addUserPlain(name, "123456");
			store.addFriendRequest(name, "alice");
			store.visit(name, "alice");
		}
		store.addGift("bob", "alice", store.addGiftType("rose", 5, 0xff0000));
		store.like("bob", store.addPost("alice", "mood", "", "hi"));
		lettersToAlice("bob", "one", "two", "three");
		receive();
		MenuActivity menu = mainScreen();
		// Three letters plus three friend requests give 6 on the chat badge.
		assertEquals("6", text(menu, R.id.tv_chat_new_msg));
		// The friends notice counts only the three requests.
		assertEquals("3", text(menu, R.id.title_friends_notice));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.title_friends_notice).getVisibility());
		// The me badge reads 5, matching the three visits, one gift and one like seeded above.
		assertEquals("5", text(menu, R.id.tv_me_new_msg));
	}

	@Test
	public void badgesFollowLettersAndRequests() throws Exception {
		signInAlice();
		MenuActivity menu = mainScreen();
		// With nothing unread the badge is invisible rather than showing 0.
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.tv_chat_new_msg).getVisibility());

		// a letter comes in while the chat tab shows
		lettersToAlice("bob", "hello");
		receive();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.tv_chat_new_msg).getVisibility());
		assertEquals("1", text(menu, R.id.tv_chat_new_msg));

		// a friend request, counted when the main screen comes back and asks the server
		store.addFriendRequest("bob", "alice");
		backToMainScreen();
		// One unread letter plus one request gives 2.
		assertEquals("2", text(menu, R.id.tv_chat_new_msg));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.title_friends_notice).getVisibility());
		assertEquals("1", text(menu, R.id.title_friends_notice));

		// reading the conversation leaves the request
		TalkActivity talk = openTalk(menu, "bob");
		talk.findViewById(R.id.back).performClick();
		backToMainScreen();
		// Reading bob's letter removes it from the count, leaving the request: 2 - 1 = 1.
		assertEquals("1", text(menu, R.id.tv_chat_new_msg));

		// opening the new friends clears the rest
		menu.findViewById(R.id.friends_btn).performClick();
		ContactsActivity friends = start(ContactsActivity.class, nextStarted(menu));
		// The contacts screen shows the same single request.
		assertEquals("1", text(friends, R.id.tv_newfriendcount_contacts));
		friends.findViewById(R.id.rl_newfriend_contacts).performClick();
		// Tapping the new-friends row hides its count at once.
		assertEquals(View.INVISIBLE, friends.findViewById(R.id.tv_newfriendcount_contacts).getVisibility());
		start(NewFriendActivity.class, nextStarted(friends));
		// Opening NewFriendActivity marks the request seen in the store; waiting for that keeps
		// the next resume from counting it again.
		waitUntil("requests seen", () -> store.request("bob", "alice").seen);
		backToMainScreen();
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.tv_chat_new_msg).getVisibility());
		// With nothing left the friends notice is GONE while the chat badge is only INVISIBLE.
		assertEquals(View.GONE, menu.findViewById(R.id.title_friends_notice).getVisibility());
	}
}
