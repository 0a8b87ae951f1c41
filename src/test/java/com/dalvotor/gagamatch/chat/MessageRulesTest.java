/*
 * Puts letters to alice straight into the server store at staggered times, lets the app receive
 * them, and checks what the chat screens make of them. The checks cover the stored content type
 * for each server letter type, and a text letter cut into separate rows around a big face. They
 * also cover which rows offer translation, unread counts per conversation and overall, and what a
 * failed or offline send leaves behind. One helper builds the letters; another reads a named
 * conversation's row on the main chat list.
 */
package com.dalvotor.gagamatch.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.MenuActivity;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.database.GagaDBHelper;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import stubserver.Store;

/** The rules the chat jobs rest on: message types and how rows split, unread counts, failed sends. */
public class MessageRulesTest extends ChatTestCase {

	/**
	 * Minutes before now for the next letter; each letter takes one less, so later letters are
	 * newer: 100 minutes ago for the first, 99 for the second, and so on.
	 */
	private int minutesAgo = 100;

	/** A letter to alice; letterType as the server keeps it ("0" text/picture, "1" voice, "2" gift). */
	private Store.Letter letter(String from, String letterType, String content) {
		Store.Letter l = new Store.Letter();
		l.sender = from;
		l.receiver = "alice";
		l.letterType = letterType;
		l.content = content;
		// Shifts the store clock back only while this letter is added, then resets it so later
		// store actions carry the real time.
		store.clockOffset = -60000L * minutesAgo--;
		store.addLetter(l);
		store.clockOffset = 0;
		return l;
	}

	private static String row(MenuActivity menu, String partner, int id) {
		ListView list = (ListView) menu.findViewById(R.id.chatlist);
		// Scans every row of the main chat list for the partner's name and returns the text of the
		// given view in that row; when no row matches, the test fails with the partner's name.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (partner.equals(text(row, R.id.name)))
				return text(row, id);
		}
		throw new AssertionError(partner);
	}

	@Test
	public void typesAndRowsSplitAroundBigFaces() throws Exception {
		signInAlice();
		letter("bob", "0", "hi [cat-1] there [face01]");
		letter("bob", "2", "bob gave you a rose");
		Store.Letter voice = letter("bob", "1", "");
		voice.voicePath = Common.GAGAURL + "upload/v/1";
		voice.voiceTime = "4";
		voice.voiceLanguage = "fr";
		// A type "0" letter with an image and empty text is stored as a picture.
		letter("bob", "0", "").image = "p/1";
		receive();

		// Stored messages come newest first, so index 0 is the picture made last and index 3 is
		// the first text letter.
		List<Map<String, String>> stored = TalkActivityTest.stored("bob");
		assertEquals("1", stored.get(0).get("contenttype")); // a picture
		assertEquals("5", stored.get(1).get("contenttype")); // a voice
		assertEquals("2", stored.get(2).get("contenttype")); // a gift
		assertEquals("0", stored.get(3).get("contenttype")); // text
		MenuActivity menu = mainScreen();
		// The chat list shows the newest message, the picture, as its placeholder text.
		assertEquals("[Picture]", row(menu, "bob", R.id.chat_history));

		TalkActivity talk = openTalk(menu, "bob");
		List<Map<String, String>> rows = TalkActivityTest.rows(talk);
		// The conversation lists rows oldest first. The first text letter splits into three rows:
		// the big face [cat-1] gets its own type 3 row, while the small face [face01] stays inside
		// the text. Rows with empty content are checked by type only.
		String[][] expected = { { "hi ", "0" }, { "[cat-1]", "3" }, { " there [face01]", "0" }, { "bob gave you a rose", "2" }, { "", "5" }, { "", "1" } };
		assertEquals(expected.length, rows.size());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i][1], rows.get(i).get("contenttype"));
			if (expected[i][0].length() > 0)
				assertEquals(expected[i][0], rows.get(i).get("content"));
		}
		// translating: text only; not big faces, gifts, pictures, nor voice in other languages than zh/en
		int[] translatable = { View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE };
		for (int i = 0; i < expected.length; i++)
			assertEquals("row " + i, translatable[i], TalkActivityTest.row(talk, i).findViewById(R.id.tv_translate_item_talk).getVisibility());
		assertEquals(View.VISIBLE, TalkActivityTest.row(talk, 1).findViewById(R.id.wv).getVisibility());
		assertEquals("bob gave you a rose", text(TalkActivityTest.row(talk, 3), R.id.syscontent));
		assertEquals(View.VISIBLE, TalkActivityTest.row(talk, 5).findViewById(R.id.send_image_content).getVisibility());
	}

	@Test
	public void unreadCountsPerConversationAndInAll() throws Exception {
		signInAlice();
		store.addUserPlain("carol", "123456");
		letter("bob", "0", "one");
		letter("bob", "1", "").voicePath = Common.GAGAURL + "upload/v/2";
		letter("bob", "0", "two");
		// 120 letters from carol plus bob's three give 123 unread.
		for (int i = 0; i < 120; i++)
			letter("carol", "0", "spam " + i);
		receive();
		assertEquals(123, Common.Chat_Unread);
		MenuActivity menu = mainScreen();
		assertEquals("3", row(menu, "bob", R.id.newchat));
		// Counts above 99 show as 99+, on a conversation row and on the overall badge alike.
		assertEquals("99+", row(menu, "carol", R.id.newchat));
		assertEquals("99+", text(menu, R.id.tv_chat_new_msg));

		// reading bob's conversation: the voice stays unheard
		TalkActivity talk = openTalk(menu, "bob");
		talk.onBackPressed();
		// Opening bob's conversation reads his two text letters but not the voice, leaving 120
		// from carol plus 1 from bob, so 121.
		assertEquals(121, GagaDBHelper.getInstance().queryAllUnReadMessageCount());
		backToMainScreen();
		assertEquals("1", row(menu, "bob", R.id.newchat));
		assertEquals(121, Common.Chat_Unread);

		// carol's conversation swiped away takes its unread letters with it
		ListView list = (ListView) menu.findViewById(R.id.chatlist);
		// The order of bob and carol on the list is not assumed, so carol's position is looked up.
		int carol = "carol".equals(text(list.getAdapter().getView(0, null, list), R.id.name)) ? 0 : 1;
		((android.view.ViewGroup) ((android.view.ViewGroup) list.getAdapter().getView(carol, null, list)).getChildAt(1)).getChildAt(0).performClick();
		// The click above, on the first view inside the row's second child, removes carol's
		// conversation; only bob's unheard voice is left unread, so the badge shows 1.
		assertEquals("1", text(menu, R.id.tv_chat_new_msg));
	}

	@Test
	public void failedSendsAreMarkedAndOfflineSendsNothing() throws Exception {
		signInAlice();
		letter("bob", "0", "bye, I am leaving");
		receive();
		TalkActivity talk = openTalk(mainScreen(), "bob");
		// With bob's account removed from the store, the server refuses the send.
		store.users.remove("bob"); // the partner's account is gone
		EditText edit = (EditText) talk.findViewById(R.id.edit);
		edit.setText("wait!");
		talk.findViewById(R.id.submit).performClick();
		// State "2" marks a failed send; index 0 is the newest stored message, the one just sent.
		waitUntil("failed", () -> "2".equals(TalkActivityTest.stored("bob").get(0).get("state")));
		assertEquals("This user does not exist", lastAlert());
		View failed = TalkActivityTest.row(talk, TalkActivityTest.rows(talk).size() - 1);
		assertEquals(View.VISIBLE, failed.findViewById(R.id.send_fail).getVisibility());
		assertEquals(View.GONE, failed.findViewById(R.id.tv_translate_item_talk).getVisibility());

		// Without a network the send stops before anything is stored: there are still two
		// messages, the received one and the failed one, and the typed text stays in the box.
		shadowOf((ConnectivityManager) talk.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		edit.setText("hello?");
		talk.findViewById(R.id.submit).performClick();
		assertEquals(talk.getString(R.string.check_notwork), lastAlert());
		assertEquals(2, TalkActivityTest.stored("bob").size());
		assertEquals("hello?", edit.getText().toString());
	}
}
