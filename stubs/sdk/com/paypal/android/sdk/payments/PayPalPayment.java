/*
 * Stand-in for the PayPal SDK's PayPalPayment, not the SDK rebuilt: it only carries the amount,
 * currency and description of a payment.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class PayPalPayment implements Parcelable {
	public static final String PAYMENT_INTENT_SALE = "sale";

	private final BigDecimal amount;
	private final String currency;
	private final String shortDescription;
	private final String paymentIntent;

	public PayPalPayment(BigDecimal amount, String currency, String shortDescription, String paymentIntent) {
		this.amount = amount;
		this.currency = currency;
		this.shortDescription = shortDescription;
		this.paymentIntent = paymentIntent;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(amount.toPlainString());
		dest.writeString(currency);
		dest.writeString(shortDescription);
		dest.writeString(paymentIntent);
	}
}
