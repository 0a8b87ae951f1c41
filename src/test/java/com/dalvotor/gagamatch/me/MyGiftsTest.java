/*
 * Follows a received gift from the gifts list back to its sender. The list shows bob's gift to
 * alice, and its rebate button opens the gift shop. Buying the first item there, after the confirm
 * dialog, records a gift from alice to bob and takes its price from her gold.
 */
package com.dalvotor.gagamatch.me;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.shop.ShopGiftActivity;
import com.dalvotor.sys.common.Common;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

public class MyGiftsTest extends MeTestCase {

	@Test
	public void aReceivedGiftIsGivenBackFromTheGiftShop() throws Exception {
		store.addUserPlain("bob", "secret1");
		store.addUserPlain("alice", "secret1");
		store.giveGold("alice", 100);
		// Uses whichever gift type the store yields first, so the test does not depend on one
		// catalogue entry.
		Store.GiftType first = store.giftTypes.values().iterator().next();
		store.addGift("bob", "alice", first);
		GiftActivity gifts = openRow(openMe("alice"), R.id.gift, GiftActivity.class);
		// Opening the gifts screen resets the unread gift counter.
		assertEquals(0, Common.Gift_Unread);
		ListView list = (ListView) gifts.findViewById(R.id.giftlist);
		waitUntil("the gift", () -> rows(list) == 1);
		View row = row(list, 0);
		assertEquals(first.name, text(row, R.id.giftname));
		assertEquals("bob", text(row, R.id.name_txt));

		row.findViewById(R.id.rebate).performClick();
		ShopGiftActivity shop = open(gifts, ShopGiftActivity.class);
		ListView goods = (ListView) shop.findViewById(R.id.lists);
		waitUntil("the gift shop", () -> rows(goods) > 0);
		// Taps the first item of the shop's first row, then confirms the purchase in the dialog
		// that opens.
		row(goods, 0).findViewById(R.id.layout_first).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitUntil("the gift given back", () -> store.gifts.size() == 2);
		Store.GiftRecord back = store.gifts.get(1);
		assertEquals("alice", back.from);
		assertEquals("bob", back.to);
		assertEquals(first.id, back.giftId);
		// With 100 gold given, the balance drops by exactly the gift type's price.
		assertEquals(100 - first.gold, store.gold("alice"));
	}
}
