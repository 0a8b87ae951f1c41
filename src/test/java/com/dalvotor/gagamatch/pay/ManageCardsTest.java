/*
 * Covers the card chooser reached from pay-now, whose choice fills the pay-now screen, the
 * manager, which deletes and adds cards, and the add-card form's field checks. Cards and the pay
 * password are seeded straight into the store, so tests start at the lists. Checks read both the
 * list adapters and the store's card records, so a change to the on-screen order or to the stored
 * fields shows up.
 */
package com.dalvotor.gagamatch.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** The card lists: choose a card for pay-now, manage (delete, add) the cards. */
public class ManageCardsTest extends PayTestCase {

	/**
	 * Builds a fresh view for position i and reads the text of one of its TextViews.
	 */
	private static String row(ListView list, int i, int id) {
		View row = list.getAdapter().getView(i, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void chooseDeleteAndAddCards() throws Exception {
		card("alice");
		// A second card, Master, expiring 12/2030, stored after the VISA card.
		Store.Card second = store.addCard("alice", "5500000000000004", "12", "2030", "456", "5550101", "Master", "Alice B");
		setPayPassword("alice", "123456");
		MyCreditCard cards = openCards("alice");
		ListView list = (ListView) cards.findViewById(R.id.card_list);
		waitUntil("two cards", () -> list.getAdapter().getCount() == 2);
		// The first card comes preselected.
		assertTrue(list.getAdapter().getView(0, null, list).findViewById(R.id.card_select).isSelected());
		list.performItemClick(null, 1, 1);
		PayNowActivity now = open(cards, PayNowActivity.class);
		assertEquals("Alice B", text(now, R.id.card_holder));
		// Choosing the second card shows its holder and its expiry as year/month on pay-now.
		assertEquals("2030/12", text(now, R.id.card_validity_peroid));

		cards.findViewById(R.id.btn_manager_card).performClick();
		ManagerCreditCard manager = open(cards, ManagerCreditCard.class);
		ListView managed = (ListView) manager.findViewById(R.id.card_list);
		waitUntil("two managed cards", () -> managed.getAdapter().getCount() == 2);
		assertEquals("Master", row(managed, 1, R.id.card_name));
		managed.getAdapter().getView(0, null, managed).findViewById(R.id.card_delete).performClick();
		// Deletes the first card after the confirm dialog.
		dialog().findViewById(R.id.ok).performClick();
		waitUntil("the card deleted", () -> managed.getAdapter().getCount() == 1);
		assertEquals(manager.getString(R.string.delete_success), lastAlert());
		assertEquals(1, store.cards.size());
		// The card left is the second one, now at position 0.
		assertEquals(second.id, store.cards.get(0).id);
		assertEquals("Alice B", row(managed, 0, R.id.card_holder));

		manager.findViewById(R.id.btn_add_card).performClick();
		AddCardActivity add = open(manager, AddCardActivity.class);
		fillCard(add, R.id.l_jcb, "Alice C", "3530111333300000", "789");
		// A pay password already exists, so adding a card leads to pay-now, not to the
		// set-password screen.
		open(add, PayNowActivity.class);
		Store.Card added = store.cards.get(1);
		assertEquals("JCB", added.orgCode);
		assertEquals("Alice C", added.holder);
		assertEquals("3530111333300000", added.cardNumber);
		// The stored year and month match the label set by the expiry picker's submit, joined with
		// a dash.
		assertEquals(text(add, R.id.tv_card_validity_period), added.year + "-" + added.month);
	}

	/** Issuer, holder, number of at least 16 digits, expiry, CVV and phone, checked in that order. */
	@Test
	public void cardFieldsAreCheckedBeforeSending() throws Exception {
		signIn("alice", "secret1");
		AddCardActivity add = start(AddCardActivity.class);
		// Each press shows the message for the first field still wrong, then fill fixes that
		// field. The number error comes twice: fifteen digits are still too short, sixteen pass.
		int[] messages = { R.string.error_card_issuer, R.string.error_card_holder, R.string.error_card_number,
				R.string.error_card_number, R.string.error_card_validity_period, R.string.error_card_safe_number,
				R.string.error_phone_number };
		Runnable[] fill = { () -> {
			add.findViewById(R.id.tv_card_issuer).performClick();
			dialog().findViewById(R.id.l_master_card).performClick();
		}, () -> type(add, R.id.et_card_holder, "Alice A"), () -> type(add, R.id.et_card_number, "411111111111111"),
				() -> type(add, R.id.et_card_number, "4111111111111111"),
				() -> ((TextView) add.findViewById(R.id.tv_card_validity_period)).setText("2031-03"),
				() -> type(add, R.id.et_card_safe_number, "123"), () -> type(add, R.id.et_phone_number, "5550100") };
		for (int i = 0; i < messages.length; i++) {
			add.findViewById(R.id.btn_add_card).performClick();
			assertEquals(add.getString(messages[i]), text(add, R.id.message));
			fill[i].run();
		}
		// Seven presses and no card stored: every check runs before anything is sent.
		settle();
		assertTrue(store.cards.isEmpty());
		add.findViewById(R.id.btn_add_card).performClick();
		waitUntil("the card stored", () -> store.cards.size() == 1);
		assertEquals("Master", store.cards.get(0).orgCode);
		// The month is kept as 03 from the 2031-03 label.
		assertEquals("03", store.cards.get(0).month);
	}

	@Test
	public void aFailedCardListStillClosesTheSpinner() throws Exception {
		signIn("alice", "secret1");
		// The server is down, so the list request fails, yet the spinner dialog must still close.
		server.stop();
		start(ManagerCreditCard.class);
		waitUntil("the spinner closed", () -> !ShadowDialog.getLatestDialog().isShowing());
	}
}
