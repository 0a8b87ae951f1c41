/*
 * Checks paying for the translation of a received letter. The helper signs in with a given amount
 * of gold, opens bob's letter, taps translate and confirms in the dialog. With enough gold, the
 * server records one translation of that letter and charges its price, and the text shows on the
 * row and is kept with the stored message. One gold short, only the alert appears: nothing is
 * charged, shown or stored.
 */
package com.dalvotor.gagamatch.chat;

import static org.junit.Assert.assertEquals;

import android.view.View;

import cn.com.dalvotor.gagamatch.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** Translating a received message: paid with gold and shown and kept; short of gold, the alert and nothing charged. */
public class TranslateTest extends ChatTestCase {

	private View translate(int gold) throws Exception {
		signInAlice();
		store.giveGold("alice", gold);
		lettersToAlice("bob", "good morning");
		receive();
		TalkActivity talk = openTalk(mainScreen(), "bob");
		View row = TalkActivityTest.row(talk, 0);
		View button = row.findViewById(R.id.tv_translate_item_talk);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		// Clicks the dialog's jian button to go ahead with the paid translation.
		ShadowDialog.getLatestDialog().findViewById(R.id.jian).performClick();
		return row;
	}

	@Test
	public void translatesWithEnoughGold() throws Exception {
		View row = translate(10);
		waitUntil("translated", () -> store.translations.size() == 1);
		Store.Translation t = store.translations.get(0);
		assertEquals("good morning", t.content);
		assertEquals("letter", t.tableName);
		assertEquals(store.letters.get(0).id, t.itemId);
		// Gold drops by exactly the store's translation price.
		assertEquals(10 - store.translationPrice, store.gold("alice"));
		waitUntil("shown", () -> row.findViewById(R.id.tv_transcontent_item_talk).getVisibility() == View.VISIBLE);
		assertEquals(t.transContent, text(row, R.id.tv_transcontent_item_talk));

		runStartedService(); // ChatService "TRANSLATE" keeps it with the message
		Map<String, String> kept = TalkActivityTest.stored("bob").get(0);
		assertEquals(t.transContent, kept.get("transcontent"));
		assertEquals("1", kept.get("hastranslate"));
	}

	@Test
	public void shortOfGoldShowsTheAlert() throws Exception {
		// One gold under the price is the smallest shortfall.
		View row = translate(store.translationPrice - 1);
		waitUntil("alert", () -> "You do not have enough gold".equals(lastAlert()));
		assertEquals(0, store.translations.size());
		assertEquals(store.translationPrice - 1, store.gold("alice"));
		assertEquals(View.GONE, row.findViewById(R.id.tv_transcontent_item_talk).getVisibility());
		// A message never translated keeps an empty transcontent.
		assertEquals("", TalkActivityTest.stored("bob").get(0).get("transcontent"));
	}
}
