// Stand-in for the reward/billing SDK: answers unpaid and reaches no server.
package com.beltetor.sdk.comm.persistence;

public class EarnBucket extends TransactionBucket {

	public DBTransactions.EarnState getState() {
		return null;
	}
}
