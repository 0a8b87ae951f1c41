/*
 * Searches alice's stored conversations by partner name from the chat tab's search bar. Letters
 * from bob, bobby and carol are received first, so there are three conversations for the search to
 * match.
 */
package com.dalvotor.gagamatch.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.MenuActivity;

import org.junit.Test;

/** Searching the stored conversations by the partner's name, from the chat tab's search bar. */
public class ChatSearchActivityTest extends ChatTestCase {

	@Test
	public void findsConversationsByName() throws Exception {
		signInAlice();
		store.addUserPlain("bobby", "123456");
		store.addUserPlain("carol", "123456");
		lettersToAlice("bob", "hi from bob");
		lettersToAlice("bobby", "hi from bobby");
		lettersToAlice("carol", "hi from carol");
		receive();
		MenuActivity menu = mainScreen();
		menu.findViewById(R.id.layout_search).performClick();
		ChatSearchActivity search = start(ChatSearchActivity.class, nextStarted(menu));
		ListView list = (ListView) search.findViewById(R.id.chatlist);
		// Before any text is typed only the hint shows.
		assertEquals(View.VISIBLE, search.findViewById(R.id.chatsearch_hint).getVisibility());

		((EditText) search.findViewById(R.id.serach_name)).setText("BOB");
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// Each partner sent one letter, so a row shows one unread.
		assertEquals("1", text(row, R.id.newchat));
		list.performItemClick(row, 0, 0);
		Intent talk = shadowOf(search).getNextStartedActivity();
		assertEquals(TalkActivity.class.getName(), talk.getComponent().getClassName());
		// The conversation opened is the one named in the tapped row, whichever of the two comes
		// first.
		assertEquals(text(row, R.id.name), talk.getStringExtra("name"));

		((EditText) search.findViewById(R.id.serach_name)).setText("dave");
		// No conversation with dave: the no-result view shows and the list is hidden.
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_noresult).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}
}
