/*
 * Sends gifts from a conversation through the gift shop. giftShop sets up a friend and signs the
 * member in with a given amount of gold. It then builds the conversation through a controller kept
 * in talk, opens the shop from it, pauses the conversation and waits for the four gift rows. The
 * gold checks cover a gift priced above the gold the app knows about, and one the server refuses
 * after the gold changed on the server.
 */
package com.dalvotor.gagamatch.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.chat.ChatService;
import com.dalvotor.gagamatch.chat.TalkActivity;
import com.dalvotor.gagamatch.me.RechargeActivity;
import com.dalvotor.sys.common.Common;
import com.dalvotor.sys.database.GagaDBHelper;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Sending a gift from a conversation: two gifts a row, confirm, gold taken, a gift message in the chat. */
public class SendGiftTest extends ShopTestCase {

	/**
	 * Kept so that a test can resume the conversation it paused when the shop opened.
	 */
	private ActivityController<TalkActivity> talk;

	/** alice with that gold talks with bob, who never set a portrait, and opens the gift shop from there. */
	private ShopGiftActivity giftShop(int gold) throws Exception {
		Store.User bob = store.addUserPlain("bob", "123456");
		store.makeFriends("alice", "bob");
		signInWithGold("alice", gold);
		talk = Robolectric.buildActivity(TalkActivity.class, new Intent(RuntimeEnvironment.getApplication(), TalkActivity.class)
				.putExtra("name", "bob").putExtra("headurl", Common.GAGAURL + "upload/" + bob.head + "_middle.jpg")).setup();
		talk.get().findViewById(R.id.shop_imageview).performClick();
		ShopGiftActivity shop = open(talk.get(), ShopGiftActivity.class);
		// The conversation goes to the background, as it would behind the shop.
		talk.pause();
		ListView list = (ListView) shop.findViewById(R.id.lists);
		waitUntil("the gifts", () -> rows(list) == 4);
		return shop;
	}

	@Test
	public void aGiftCostsGoldAndArrivesAsAChatMessage() throws Exception {
		ShopGiftActivity shop = giftShop(10);
		ListView list = (ListView) shop.findViewById(R.id.lists);
		assertEquals("Rose", text(row(list, 0), R.id.text_first));
		assertEquals("Chocolate", text(row(list, 0), R.id.text_second));
		assertEquals("8", text(row(list, 1), R.id.buy_first));
		// The first gift in row 1 is the cake, at 8 gold.
		row(list, 1).findViewById(R.id.layout_first).performClick();
		assertEquals(shop.getString(R.string.sendgift), confirm());

		waitUntil("the gift", () -> store.gifts.size() == 1);
		Store.GiftRecord gift = store.gifts.get(0);
		assertEquals("alice bob Cake", gift.from + " " + gift.to + " " + gift.giftName);
		// 10 gold less the cake's 8 leaves 2.
		assertEquals(2, store.gold("alice"));
		waitUntil("the gift message", () -> store.letters.size() == 1);
		// A gift is sent as a letter of type 2.
		assertEquals("2", store.letters.get(0).letterType);
		assertTrue(shop.isFinishing());

		// back in the conversation, the chat service stores the sent gift message
		talk.resume();
		Intent[] reply = new Intent[1];
		// The resumed conversation starts the chat service with Type REPLY, and the test finds
		// that intent among the started services.
		waitUntil("the chat service's reply", () -> (reply[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
				&& "REPLY".equals(reply[0].getStringExtra("Type")));
		// The service is run by hand from that intent, and it stores the gift message in the local
		// database.
		Robolectric.buildService(ChatService.class, reply[0]).create().startCommand(0, 1);
		List<Map<String, String>> stored = GagaDBHelper.getInstance().getChatMessage("bob", 0, 5);
		assertEquals("2", stored.get(0).get("contenttype"));
		assertEquals(store.letters.get(0).id, stored.get(0).get("recordid"));
		ListView chat = (ListView) talk.get().findViewById(R.id.mlist);
		waitUntil("the gift in the chat", () -> rows(chat) == 1);
		assertEquals(shop.getString(R.string.chat_sys_send), text(row(chat, 0), R.id.syscontent));
	}

	@Test
	public void goldIsCheckedBeforeAGift() throws Exception {
		ShopGiftActivity shop = giftShop(10);
		ListView list = (ListView) shop.findViewById(R.id.lists);
		// the perfume costs 30: the app asks to recharge without asking the server
		row(list, 2).findViewById(R.id.layout_first).performClick();
		// The first confirm answers the send question and the second answers the recharge
		// question.
		confirm();
		assertEquals(shop.getString(R.string.notenough), confirm());
		assertEquals(RechargeActivity.class.getName(), nextStarted(shop).getComponent().getClassName());
		settle();
		assertEquals(0, store.gifts.size());

		// gold spent elsewhere meanwhile: the server refuses, the app asks to recharge once, nothing is sent
		store.user("alice").gold = 1;
		Dialog asked = ShadowDialog.getLatestDialog();
		row(list, 1).findViewById(R.id.layout_first).performClick();
		confirm();
		// Waits for a new dialog rather than the recharge question still recorded from before.
		waitUntil("the recharge question", () -> ShadowDialog.getLatestDialog() != asked && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(shop.getString(R.string.notenough), confirm());
		settle();
		assertEquals(0, store.gifts.size());
		assertEquals(0, store.letters.size());
		// The refusal is shown only by the dialog, with no toast.
		assertEquals(0, ShadowToast.shownToastCount());
		assertFalse(shop.isFinishing());
	}
}
