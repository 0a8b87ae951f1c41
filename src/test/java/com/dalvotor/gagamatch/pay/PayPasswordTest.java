/*
 * Exercises the pay password: the rules on the set screen, a change through the modify screen, and
 * a reset through the forgot path, which first re-checks the card. openModify seeds a card and a
 * password, then walks pay-now, card list and manager to reach the modify screen. The store keeps
 * passwords as digests of the app's own MD5 helper, so the tests assert exactly what the server
 * holds.
 */
package com.dalvotor.gagamatch.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.sys.common.MD5;

import org.junit.Test;

/** The pay password: its rules, change (old and new), and forgot (card check, then a new one). */
public class PayPasswordTest extends PayTestCase {

	private ModifyPayPasswordActivity openModify() throws Exception {
		card("alice");
		setPayPassword("alice", "123456");
		MyCreditCard cards = openCards("alice");
		cards.findViewById(R.id.btn_manager_card).performClick();
		ManagerCreditCard manager = open(cards, ManagerCreditCard.class);
		// The manager's title button opens the modify screen.
		manager.findViewById(R.id.iv_ok_title).performClick();
		return open(manager, ModifyPayPasswordActivity.class);
	}

	@Test
	public void changeNeedsTheOldPassword() throws Exception {
		ModifyPayPasswordActivity modify = openModify();
		type(modify, R.id.oldpasswd, "999999");
		type(modify, R.id.newpasswd, "abc123456"); // the boxes take six
		type(modify, R.id.again_newpasswd, "abc123456");
		modify.findViewById(R.id.iv_ok_title).performClick();
		String wrong = modify.getResources().getStringArray(R.array.status)[32];
		waitUntil("the wrong password alert", () -> wrong.equals(lastAlert()));
		// A wrong old password leaves the stored digest unchanged.
		assertEquals(MD5.getMD5("123456"), store.user("alice").payPasswordMd5);

		// Only the old box is retyped; the new boxes still hold abc123, cut to six, which becomes
		// the new password.
		type(modify, R.id.oldpasswd, "123456");
		modify.findViewById(R.id.iv_ok_title).performClick();
		waitUntil("the change and its alert", () -> MD5.getMD5("abc123").equals(store.user("alice").payPasswordMd5)
				&& modify.getString(R.string.update_success).equals(lastAlert()));
	}

	@Test
	public void forgotChecksTheCardThenSetsANewOne() throws Exception {
		ModifyPayPasswordActivity modify = openModify();
		modify.findViewById(R.id.forgetpwd).performClick();
		MyCreditCard cards = open(modify, MyCreditCard.class);
		ListView list = (ListView) cards.findViewById(R.id.card_list);
		waitUntil("the card listed", () -> list.getAdapter().getCount() == 1);
		cards.findViewById(R.id.btn_manager_card).performClick();
		AddCardActivity check = open(cards, AddCardActivity.class);
		// The check hint shows the last four digits of the seeded card.
		assertEquals(String.format(check.getString(R.string.add_card_validity_hint), "1111"),
				text(check, R.id.forget_password_valite));
		fillCard(check, R.id.l_visa, "Alice A", "4111111111111111", "000");
		settle();
		// A wrong CVV brings an alert and opens no next screen.
		assertEquals(check.getResources().getStringArray(R.array.status)[7], lastAlert());
		assertNull(shadowOf(check).getNextStartedActivity());

		type(check, R.id.et_card_safe_number, "123");
		((TextView) check.findViewById(R.id.tv_card_validity_period)).setText("2031-03");
		check.findViewById(R.id.btn_add_card).performClick();
		SetPayPassWord reset = open(check, SetPayPassWord.class);
		assertEquals(reset.getString(R.string.reset_pay_password), text(reset, R.id.title));
		type(reset, R.id.setpassword_et, "654321");
		type(reset, R.id.input_again_et, "654321");
		reset.findViewById(R.id.iv_ok_title).performClick();
		open(reset, ModifyPayPasswordActivity.class);
		assertEquals(MD5.getMD5("654321"), store.user("alice").payPasswordMd5);
	}

	/** 6 letters or digits, typed twice alike; nothing is sent before. */
	@Test
	public void setPasswordRules() throws Exception {
		signIn("alice", "secret1");
		SetPayPassWord set = start(SetPayPassWord.class);
		// Each row holds both inputs and the name of the expected message: empty, five characters,
		// and two that differ.
		String[][] cases = { { "", "", "password_must" }, { "12345", "12345", "set_pay_password_hint" },
				{ "123456", "123465", "mustsame" } };
		for (String[] c : cases) {
			type(set, R.id.setpassword_et, c[0]);
			type(set, R.id.input_again_et, c[1]);
			set.findViewById(R.id.iv_ok_title).performClick();
			// The message is looked up by its resource name.
			int id = set.getResources().getIdentifier(c[2], "string", set.getPackageName());
			assertEquals(set.getString(id), text(set, R.id.message));
		}
		settle();
		// Three refused tries sent no password to the store.
		assertNull(store.user("alice").payPasswordMd5);
		type(set, R.id.setpassword_et, "123456789");
		// Nine typed characters are cut to six.
		assertEquals("123456", text(set, R.id.setpassword_et));
	}
}
