/*
 * Checks the chat tab's conversation list for alice. Two letters from bob and one notice arrive
 * while no screen is open, so the status bar gets a notification; the main screen then lists one
 * row for bob with his last letter, time and unread count. The test taps the portrait and the row,
 * then deletes the conversation from its swipe menu and checks that the database and badge follow.
 */
package com.dalvotor.gagamatch.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.MenuActivity;
import com.dalvotor.gagamatch.peoplepage.PeoplePageActivity;
import com.dalvotor.sys.database.GagaDBHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The chat tab: conversations with last message, time and unread count; open, portrait, swipe-delete; notices teaser. */
public class ChatTabTest extends ChatTestCase {

	@Test
	public void listsConversationsAndDeletesOne() throws Exception {
		signInAlice();
		store.addNotice("alice", "Welcome to the app", "Upgrade");
		store.sendLetter("bob", "alice", "first");
		store.sendLetter("bob", "alice", "how are you?");
		// receive runs the chat service's rounds until the store has delivered both letters.
		receive();
		// no conversation open: the status bar tells of them
		Notification note = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("bob", shadowOf(note).getContentTitle().toString());
		// The text joins the last letter with the number of unread letters in parentheses.
		assertEquals("how are you? (2)", shadowOf(note).getContentText().toString());

		MenuActivity menu = mainScreen();
		ListView list = (ListView) menu.findViewById(R.id.chatlist);
		// Two letters from the same partner make one conversation.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("bob", text(row, R.id.name));
		assertEquals("how are you?", text(row, R.id.chat_history));
		assertEquals("2", text(row, R.id.newchat));
		assertEquals(false, text(row, R.id.time).isEmpty());
		// The chat badge shows the same 2 unread letters.
		assertEquals("2", text(menu, R.id.tv_chat_new_msg));
		// The notices teaser loads over the network on its own, so the test waits for its text.
		waitUntil("notices teaser", () -> text(menu, R.id.chat_assistant_tv_his).equals("Welcome to the app"));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.chat_assistant_tv_new).getVisibility());

		// The portrait opens the partner's people page, not the conversation.
		row.findViewById(R.id.contact_image).performClick();
		Intent people = shadowOf(menu).getNextStartedActivity();
		assertEquals(PeoplePageActivity.class.getName(), people.getComponent().getClassName());
		assertEquals("bob", people.getStringExtra("name"));

		list.performItemClick(row, 0, 0);
		Intent talk = shadowOf(menu).getNextStartedActivity();
		assertEquals(TalkActivity.class.getName(), talk.getComponent().getClassName());
		assertEquals("bob", talk.getStringExtra("name"));

		// swipe menu, item 0: the conversation goes from the list and the database
		ViewGroup menuRow = (ViewGroup) list.getAdapter().getView(0, null, list);
		((ViewGroup) menuRow.getChildAt(1)).getChildAt(0).performClick();
		assertEquals(0, list.getAdapter().getCount());
		// No stored messages with bob remain after the delete.
		assertEquals(0, GagaDBHelper.getInstance().getChatMessage("bob", 0, 5).size());
		// With the conversation gone its two unread letters leave the badge, which hides.
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.tv_chat_new_msg).getVisibility());
	}
}
