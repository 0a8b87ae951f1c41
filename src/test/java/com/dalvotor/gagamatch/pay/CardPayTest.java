/*
 * Walks the card payment from recharge through adding a first card, setting a pay password, the
 * pay-now screen and the password popup, checking the store's card and order records. Each screen
 * after the first is reached with open, which follows the intent the screen before it started, so
 * every test fixes the order the screens must appear in. Card charges end declined unless the
 * store's cardChargesPass is set, so two tests finish without gold and one reaches the paid
 * branch. Dialogs are read through dialog(), the latest one shown.
 */
package com.dalvotor.gagamatch.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.me.RechargeActivity;
import com.dalvotor.sys.view.PassWordEditText;

import org.junit.Test;

import stubserver.Store;

/** Pay by card: the card screens in the order the code joins them, then the pay password popup. */
public class CardPayTest extends PayTestCase {

	/** Pay on the pay-now screen: an order, then the pay password popup. */
	private Dialog payNow(PayNowActivity now) throws Exception {
		// 1111 ends the test card's number, so the pay-now screen has loaded the card.
		waitUntil("the card shown", () -> text(now, R.id.card_number).endsWith("1111"));
		now.findViewById(R.id.btn_goto_pay).performClick();
		waitUntil("the pay password popup", () -> dialog() instanceof PayPopWindow && dialog().isShowing());
		return dialog();
	}

	private static void enter(Dialog popup, String password) {
		((PassWordEditText) popup.findViewById(R.id.passwordEt)).setText(password);
	}

	@Test
	public void firstCardThenPayPasswordThenNotPaid() throws Exception {
		PayActivity pay = payByCard("alice");
		AddCardActivity add = open(pay, AddCardActivity.class);
		assertEquals(add.getString(R.string.add_card), text(add, R.id.title));
		// A first card with no pay password leads next to the set-password screen.
		fillCard(add, R.id.l_visa, "Alice A", "4111111111111111", "123");

		SetPayPassWord set = open(add, SetPayPassWord.class);
		Store.Card card = store.cards.get(0);
		// The visa issuer row is stored as VISA.
		assertEquals("VISA", card.orgCode);
		type(set, R.id.setpassword_et, "123456");
		type(set, R.id.input_again_et, "123456");
		set.findViewById(R.id.iv_ok_title).performClick();

		PayNowActivity now = open(set, PayNowActivity.class);
		enter(payNow(now), "123456");
		waitUntil("the failure alert", () -> now.getString(R.string.pay_fail).equals(lastAlert()));
		Store.Order order = store.orders.get(0);
		assertEquals("apiMasapayQuick", order.payType);
		// The 20 gold tier is recorded as the string 20.0 against the new card.
		assertEquals("20.0", order.gold);
		assertEquals(card.id, order.cardId);
		assertEquals("declined", order.state);
		// A declined charge leaves the gold at 0 and closes the popup.
		assertEquals(0, store.gold("alice"));
		assertFalse(dialog().isShowing());
	}

	/** Only this test lets the stand-in charge pass, to reach the code's paid branch. */
	@Test
	public void paidChargeReturnsToRecharge() throws Exception {
		// Card and password go straight into the store, so the flow skips both forms.
		card("alice");
		setPayPassword("alice", "123456");
		store.cardChargesPass = true;
		PayNowActivity now = open(payByCard("alice"), PayNowActivity.class);
		Dialog popup = payNow(now);
		enter(popup, "123456");
		waitUntil("the paid alert", () -> now.getString(R.string.pay_sucess).equals(lastAlert()));
		assertFalse(popup.isShowing());
		// After the paid alert, pay-now returns to recharge, and the 20 gold are credited.
		open(now, RechargeActivity.class);
		assertEquals(20, store.gold("alice"));
	}

	@Test
	public void wrongPayPasswordOffersRetryAndForgot() throws Exception {
		card("alice");
		setPayPassword("alice", "123456");
		PayActivity pay = payByCard("alice");
		PayNowActivity now = open(pay, PayNowActivity.class);
		Dialog popup = payNow(now);
		enter(popup, "654321");
		waitUntil("the wrong password dialog", () -> dialog() instanceof ErrorInputDialog);
		// A wrong password closes the popup before the error dialog opens.
		assertFalse(popup.isShowing());

		dialog().findViewById(R.id.retry).performClick();
		// Retry reopens the popup with an empty password box.
		assertTrue(dialog() instanceof PayPopWindow && dialog().isShowing());
		assertEquals("", ((TextView) dialog().findViewById(R.id.passwordEt)).getText().toString());
		enter(dialog(), "000000");
		waitUntil("the wrong password dialog again", () -> dialog() instanceof ErrorInputDialog);
		Dialog error = dialog();
		error.findViewById(R.id.forget_password).performClick();
		assertFalse(error.isShowing());
		// Forgot leads to the card list in its forgot mode, with its own title and the card-check
		// row shown.
		MyCreditCard forgot = open(now, MyCreditCard.class);
		assertEquals(now.getString(R.string.forget_pay_password), text(forgot, R.id.title));
		assertEquals(View.VISIBLE, forgot.findViewById(R.id.forget_password_valite).getVisibility());
		assertEquals(0, store.gold("alice"));
	}
}
