// Stand-in for the reward/billing SDK: answers unpaid and reaches no server.
package com.beltetor.sdk.comm.persistence;

// No transactions are kept, so no bucket is ever filled.
public abstract class TransactionBucket {

	public String getClientTransactionId() {
		return null;
	}

	public String getRelatedObject() {
		return null;
	}

	public Long getTimestampLastUpdated() {
		return null;
	}
}
