// Stand-in for the reward/billing SDK: answers unpaid and reaches no server.
package com.beltetor.sdk.comm.persistence;

public class PurchaseUnmanagedBucket extends TransactionBucket {

	public DBTransactions.PurchaseState getState() {
		return null;
	}
}
