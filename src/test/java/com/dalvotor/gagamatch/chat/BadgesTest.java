package com.dalvotor.gagamatch.chat;

import static org.junit.Assert.assertEquals;

import android.view.View;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.MenuActivity;

import org.junit.Test;

/** The main screen's chat badge and the friends badge follow unread letters and friend requests. */
public class BadgesTest extends ChatTestCase {

	@Test
	public void badgesFollowLettersAndRequests() throws Exception {
		signInAlice();
		MenuActivity menu = mainScreen();
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.tv_chat_new_msg).getVisibility());

		// a letter comes in while the chat tab shows
		lettersToAlice("bob", "hello");
		receive();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.tv_chat_new_msg).getVisibility());
		assertEquals("1", text(menu, R.id.tv_chat_new_msg));

		// a friend request, counted when the me tab asks the server
		store.addFriendRequest("bob", "alice");
		menu.findViewById(R.id.layout_me).performClick();
		waitUntil("request counted", () -> com.dalvotor.sys.common.Common.Friend_Unread == 1);
		menu.findViewById(R.id.layout_chat).performClick();
		assertEquals("2", text(menu, R.id.tv_chat_new_msg));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.title_friends_notice).getVisibility());
		assertEquals("1", text(menu, R.id.title_friends_notice));

		// reading the conversation leaves the request
		TalkActivity talk = openTalk(menu, "bob");
		talk.findViewById(R.id.back).performClick();
		backToMainScreen();
		assertEquals("1", text(menu, R.id.tv_chat_new_msg));

		// opening the new friends clears the rest
		menu.findViewById(R.id.friends_btn).performClick();
		ContactsActivity friends = start(ContactsActivity.class, nextStarted(menu));
		assertEquals("1", text(friends, R.id.tv_newfriendcount_contacts));
		friends.findViewById(R.id.rl_newfriend_contacts).performClick();
		assertEquals(View.INVISIBLE, friends.findViewById(R.id.tv_newfriendcount_contacts).getVisibility());
		backToMainScreen();
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.tv_chat_new_msg).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.title_friends_notice).getVisibility());
	}
}
