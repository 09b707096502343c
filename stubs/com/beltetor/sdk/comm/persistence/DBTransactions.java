// Stand-in for the reward/billing SDK: answers unpaid and reaches no server.
package com.beltetor.sdk.comm.persistence;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

// Keeps no transactions: nothing is stored, found, changed or deleted.
public class DBTransactions {

	public enum PurchaseState {
		CREATED, RESERVING
	}

	public enum EarnState {
		CREATED, DONE
	}

	public DBTransactions(Context context) {
	}

	public boolean checkForRecord(String clientTransactionId) {
		return false;
	}

	public boolean insertPurchaseTransaction(String clientTransactionId, String relatedObject) {
		return false;
	}

	public boolean insertEarnTransaction(String clientTransactionId, String relatedObject) {
		return false;
	}

	public boolean updatePurchaseTransaction(String clientTransactionId, PurchaseState state) {
		return false;
	}

	public boolean updateEarnTransaction(String clientTransactionId, EarnState state) {
		return false;
	}

	public boolean deleteTransaction(String clientTransactionId) {
		return false;
	}

	public List<TransactionBucket> loadAllTransactions() {
		return new ArrayList<TransactionBucket>();
	}
}
