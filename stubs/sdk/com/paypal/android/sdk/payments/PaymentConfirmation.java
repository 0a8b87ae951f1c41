/*
 * Stand-in for the PayPal SDK's PaymentConfirmation, not the SDK rebuilt. The stand-in
 * PaymentActivity never confirms a payment, so none is ever made.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PaymentConfirmation implements Parcelable {
	private final String json;

	private PaymentConfirmation(String json) {
		this.json = json;
	}

	public JSONObject toJSONObject() {
		try {
			return new JSONObject(json);
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(json);
	}
}
