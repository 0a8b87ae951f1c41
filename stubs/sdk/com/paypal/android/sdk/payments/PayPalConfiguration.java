/*
 * Stand-in for the PayPal SDK's PayPalConfiguration, not the SDK rebuilt: it only carries the
 * settings the app gives it.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

public class PayPalConfiguration implements Parcelable {
	public static final String ENVIRONMENT_PRODUCTION = "live";

	private String environment = ENVIRONMENT_PRODUCTION;
	private String clientId = "";

	public PayPalConfiguration environment(String environment) {
		this.environment = environment;
		return this;
	}

	public PayPalConfiguration clientId(String clientId) {
		this.clientId = clientId;
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(environment);
		dest.writeString(clientId);
	}
}
