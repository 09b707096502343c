// Stand-in for the reward/billing SDK: answers unpaid and reaches no server.
package com.beltetor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class Product implements Parcelable {

	private final String productId;
	private final String productName;
	private final String productDescription;
	private final int amount;

	public Product(String productId, String productName, String productDescription, int amount) {
		this.productId = productId;
		this.productName = productName;
		this.productDescription = productDescription;
		this.amount = amount;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(productId);
		dest.writeString(productName);
		dest.writeString(productDescription);
		dest.writeInt(amount);
	}
}
