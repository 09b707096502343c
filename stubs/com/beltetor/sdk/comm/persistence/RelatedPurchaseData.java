// Stand-in for the reward/billing SDK: answers unpaid and reaches no server.
package com.beltetor.sdk.comm.persistence;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RelatedPurchaseData implements Serializable {

	private final String productId;
	private final String productName;
	private final String productDescription;
	private final Integer amount;
	private final HashMap<String, String> trackingMetadata;

	public RelatedPurchaseData(String productId, String productName, String productDescription, Integer amount,
			Map<String, String> trackingMetadata) {
		this.productId = productId;
		this.productName = productName;
		this.productDescription = productDescription;
		this.amount = amount;
		this.trackingMetadata = new HashMap<String, String>(trackingMetadata);
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public Integer getAmount() {
		return amount;
	}

	public Map<String, String> getTrackingMetadata() {
		return trackingMetadata;
	}
}
