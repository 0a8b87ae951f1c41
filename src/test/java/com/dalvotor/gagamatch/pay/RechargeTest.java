/*
 * Checks the recharge screen's three tiers and, on the pay screen, the card method's agreement
 * link and tick. Each tier is opened in turn from the same recharge screen and read back from the
 * pay screen's labels and from PayInfoSharePreceHelper's saved money and gold.
 */
package com.dalvotor.gagamatch.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.me.RechargeActivity;
import com.dalvotor.gagamatch.user.ProtoclActivity;

import org.junit.Test;

/** Recharge tiers, and the card's agreement link and tick. */
public class RechargeTest extends PayTestCase {

	@Test
	public void tiersOpenPayWithMoneyAndGold() throws Exception {
		RechargeActivity recharge = openRecharge("alice");
		int[] tiers = { R.id.recharge19, R.id.recharge49, R.id.recharge99 };
		String[] names = { "20Gold", "50Gold", "100Gold" };
		// Java prints 19.9 as 19.9, so the price label reads $19.9.
		double[] money = { 19.9, 49.9, 99.9 }, gold = { 20, 50, 100 };
		for (int i = 0; i < tiers.length; i++) {
			recharge.findViewById(tiers[i]).performClick();
			PayActivity pay = open(recharge, PayActivity.class);
			assertEquals(names[i], text(pay, R.id.tv_goods_name));
			assertEquals("$" + money[i], text(pay, R.id.tv_goods_price));
			assertEquals(money[i], PayInfoSharePreceHelper.getInstance(pay).getMoney(), 0.001);
			assertEquals(gold[i], PayInfoSharePreceHelper.getInstance(pay).getGold(), 0.001);
			// Every tier opens with the alipay method already chosen.
			assertTrue(pay.findViewById(R.id.pay_alipay_btn).isSelected());
		}
	}

	@Test
	public void cardAgreementLinkAndTick() throws Exception {
		card("alice");
		RechargeActivity recharge = openRecharge("alice");
		recharge.findViewById(R.id.recharge99).performClick();
		PayActivity pay = open(recharge, PayActivity.class);
		pay.findViewById(R.id.pay_visa).performClick();
		pay.findViewById(R.id.pay_visa_textiew).performClick();
		ProtoclActivity agreement = open(pay, ProtoclActivity.class);
		assertEquals(pay.getString(R.string.quick_pay_protocl), text(agreement, R.id.title));

		pay.findViewById(R.id.pay_visabtn_hint).performClick();
		// Unticking the agreement disables Pay; ticking it again enables it.
		assertTrue(!pay.findViewById(R.id.btn_goto_pay).isEnabled());
		pay.findViewById(R.id.pay_visa_hint).performClick();
		pay.findViewById(R.id.btn_goto_pay).performClick();
		// a card but no pay password yet
		open(pay, SetPayPassWord.class);
	}
}
