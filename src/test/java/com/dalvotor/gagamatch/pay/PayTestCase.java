package com.dalvotor.gagamatch.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.AppTestCase;
import com.dalvotor.gagamatch.MenuActivity;
import com.dalvotor.gagamatch.me.RechargeActivity;
import com.dalvotor.sys.common.MD5;

import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** The pay tests start where a member does: signed in, main screen, me tab, recharge. */
abstract class PayTestCase extends AppTestCase {

	/** Signs in, opens the me tab and its recharge row. */
	protected RechargeActivity openRecharge(String name) throws Exception {
		signIn(name, "secret1");
		MenuActivity menu = start(MenuActivity.class);
		// the login's own start of the main screen waits in the queue of started screens
		shadowOf(menu).clearNextStartedActivities();
		menu.findViewById(R.id.layout_me).performClick();
		settle();
		menu.findViewById(R.id.account_prepaid).performClick();
		return open(menu, RechargeActivity.class);
	}

	/** Recharge: the 20 gold tier, then the card method and Pay. */
	protected PayActivity payByCard(String name) throws Exception {
		RechargeActivity recharge = openRecharge(name);
		recharge.findViewById(R.id.recharge19).performClick();
		PayActivity pay = open(recharge, PayActivity.class);
		pay.findViewById(R.id.pay_visa).performClick();
		pay.findViewById(R.id.btn_goto_pay).performClick();
		return pay;
	}

	/** Card payment with a card and a pay password: pay-now, then a tap on the card opens the card list. */
	protected MyCreditCard openCards(String name) throws Exception {
		PayNowActivity now = open(payByCard(name), PayNowActivity.class);
		waitUntil("the card shown", () -> text(now, R.id.card_number).length() > 0);
		now.findViewById(R.id.pay_parent).performClick();
		return open(now, MyCreditCard.class);
	}

	/** Fills the add-card form: issuer row (l_visa, l_master_card, l_jcb), the expiry picker's choice, then Done. */
	protected static void fillCard(AddCardActivity add, int issuer, String holder, String number, String cvv) {
		add.findViewById(R.id.rl_card_issuer).performClick();
		dialog().findViewById(issuer).performClick();
		type(add, R.id.et_card_holder, holder);
		type(add, R.id.et_card_number, number);
		shadowOf(add).setCurrentFocus(add.findViewById(R.id.et_card_number));
		add.findViewById(R.id.rl_card_validity_period).performClick();
		add.addCardHelper.validityPeroid.getContentView().findViewById(R.id.submit).performClick();
		type(add, R.id.et_card_safe_number, cvv);
		type(add, R.id.et_phone_number, "5550100");
		add.findViewById(R.id.btn_add_card).performClick();
	}

	protected Store.Card card(String owner) {
		if (store.user(owner) == null)
			store.addUserPlain(owner, "secret1");
		return store.addCard(owner, "4111111111111111", "3", "2031", "123", "5550100", "VISA", "Alice A");
	}

	protected void setPayPassword(String owner, String password) {
		store.setPayPassword(owner, MD5.getMD5(password));
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}
}
