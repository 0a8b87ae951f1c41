/*
 * Opens ProtoclActivity two ways and checks its title and content each time. The first is the
 * agreement link on the register screen. The second is the agreement text next to the VISA option
 * of PayActivity, which is opened for a signed-in user with order_info, money and gold extras.
 */
package com.dalvotor.gagamatch.user;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import cn.com.dalvotor.gagamatch.R;

import com.dalvotor.gagamatch.AppTestCase;
import com.dalvotor.gagamatch.pay.PayActivity;

import org.junit.Test;

/** The agreement: the user agreement from the register screen, the quick pay one from the VISA payment. */
public class ProtocolTest extends AppTestCase {

	@Test
	public void registerAndPayOpenTheirAgreements() throws Exception {
		RegisterActivity register = start(RegisterActivity.class);
		// The register link's text is a fixed English sentence, so changing the string resource
		// breaks this check.
		assertEquals("By signing up you agree to the GagaMatch user agreement", text(register, R.id.protocol));
		register.findViewById(R.id.protocol).performClick();
		ProtoclActivity agreement = start(ProtoclActivity.class, nextStarted(register));
		assertEquals(agreement.getString(R.string.gaga_agreement), text(agreement, R.id.title));
		assertEquals(agreement.getString(R.string.gaga_protocol), text(agreement, R.id.content));

		signIn("alice", "secret1");
		PayActivity pay = start(PayActivity.class, new Intent().putExtra("order_info", "20 gold")
				.putExtra("money", 19.9).putExtra("gold", 20.0));
		// VISA is chosen first, then its agreement text is tapped.
		pay.findViewById(R.id.pay_visa).performClick();
		pay.findViewById(R.id.pay_visa_textiew).performClick();
		ProtoclActivity quickPay = start(ProtoclActivity.class, nextStarted(pay));
		assertEquals(quickPay.getString(R.string.quick_pay_protocl), text(quickPay, R.id.title));
		assertEquals(quickPay.getString(R.string.miyou_pprotocol), text(quickPay, R.id.content));
	}
}
