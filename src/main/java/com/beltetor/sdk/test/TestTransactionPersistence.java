package com.beltetor.sdk.test;

import android.test.AndroidTestCase;

import com.beltetor.sdk.comm.persistence.DBTransactions;
import com.beltetor.sdk.comm.persistence.DBTransactions.EarnState;
import com.beltetor.sdk.comm.persistence.DBTransactions.PurchaseState;
import com.beltetor.sdk.comm.persistence.EarnBucket;
import com.beltetor.sdk.comm.persistence.PurchaseUnmanagedBucket;
import com.beltetor.sdk.comm.persistence.TransactionBucket;

import java.io.IOException;
import java.util.List;

import junit.framework.Assert;

public class TestTransactionPersistence extends AndroidTestCase {
	/* (non-Javadoc)
	 * @see android.test.AndroidTestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		
		System.out.println("\r\n#####################################################");
	}

	public void testCheckForRecord() throws IOException, ClassNotFoundException {

		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");
		
		DBTransactions db = new DBTransactions(getContext());
		
		// Passes only while no row with this id exists; nothing here clears the table first.
		boolean result = db.checkForRecord("fake_clientTransactionId_with_zero_hits");
		
		Assert.assertFalse(result);
	}
	
	public void testInsertPurchaseTransactionWithAllData() throws IOException {
		
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");
		
		String clientTransactionId_One = "clientTransactionId";
		String related_object_One = "relatedObject";
		
		DBTransactions db = new DBTransactions(getContext());
		db.insertPurchaseTransaction(clientTransactionId_One, related_object_One);

		Assert.assertTrue(db.checkForRecord(clientTransactionId_One));
		
		// Quotes, a comma and non-ASCII characters in the id and related object check that both
		// the insert and the lookup by id survive characters that need quoting.
		String clientTransactionId_Two = "client'\"TransactionId-æA↕,╠╟-OddCharacters";
		String related_object_Two = "rela'tedObject-←↓─'Y6↕┘";
		
		db.insertPurchaseTransaction(clientTransactionId_Two, related_object_Two);

		Assert.assertTrue(db.checkForRecord(clientTransactionId_Two));
	
		List<TransactionBucket> transactions;
		
		// The check uses >= 2 rather than == 2 because the table may already hold rows from other
		// tests or earlier runs.
		transactions = db.loadAllTransactions();
		
		/* Verify that there are two or more transactions in the database */
		Assert.assertTrue(transactions.size() >= 2);
		
		for (TransactionBucket trans : transactions) {
			System.out.println(trans.toString());
		}
		
		boolean responseBoolean_One;
		
		// Deleting each id at the end leaves the table as found. This matters because the ids are
		// fixed and reused on every run.
		responseBoolean_One = db.deleteTransaction(clientTransactionId_One);
		
		/* Verify that the transaction was deleted */
		Assert.assertTrue(responseBoolean_One);
		
		/* Verify that the transaction was deleted */
		Assert.assertFalse(db.checkForRecord(clientTransactionId_One));
		
		boolean responseBoolean_Two;
		
		responseBoolean_Two = db.deleteTransaction(clientTransactionId_Two);
		
		/* Verify that the transaction was deleted */
		Assert.assertTrue(responseBoolean_Two);
		
		/* Verify that the transaction was deleted */
		Assert.assertFalse(db.checkForRecord(clientTransactionId_Two));
	}
	
	public void testInsertPurchaseTransactionWithPartialData() throws IOException, ClassNotFoundException {
		
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");
		
		// Three variants of the related object follow: non-empty, null and empty string. Each row
		// is inserted, found, deleted and confirmed gone.
		String clientTransactionId = "clientTransactionIdNoPostBody";
		String related_object = "relatedObject";
		
		DBTransactions db = new DBTransactions(getContext());
		db.insertPurchaseTransaction(clientTransactionId, related_object);

		/* Verify that the record is in the database */
		Assert.assertTrue(db.checkForRecord(clientTransactionId));
		
		/* Delete the transaction we inserted above */
		boolean result = db.deleteTransaction(clientTransactionId);
		
		/* Verify that the transaction was deleted */
		Assert.assertTrue(result);
		
		/* Verify that the transaction was deleted */
		Assert.assertFalse(db.checkForRecord(clientTransactionId));
		
		/* Now clear this out to a null related object */
		clientTransactionId = "clientTransactionIdNoRelatedObject";
		// A null related object must still produce a findable row.
		related_object = null;
		
		db.insertPurchaseTransaction(clientTransactionId, related_object);

		/* Verify that the record is in the database */
		Assert.assertTrue(db.checkForRecord(clientTransactionId));
		
		/* Delete the transaction we inserted above */
		result = db.deleteTransaction(clientTransactionId);
		
		/* Verify that the transaction was deleted */
		Assert.assertTrue(result);
		
		/* Verify that the transaction was deleted */
		Assert.assertFalse(db.checkForRecord(clientTransactionId));
		
		/* Now clear this out to an empty related object */
		clientTransactionId = "clientTransactionIdNoOptionalData";
		// An empty string is a separate case from null, and the insert must accept it too.
		related_object = "";

		db.insertPurchaseTransaction(clientTransactionId, related_object);

		/* Verify that the record is in the database */
		Assert.assertTrue(db.checkForRecord(clientTransactionId));
		
		List<TransactionBucket> transactions;
		
		transactions = db.loadAllTransactions();

		/* Verify that there are one or more transactions in the DB */
		Assert.assertTrue(transactions.size() >= 1);
		
		for (TransactionBucket trans : transactions) {
			System.out.println(trans.toString());
			// The quotes make the value's form visible: an empty related object prints as '' and a
			// null one as 'null'.
			System.out.println("            '" + trans.getRelatedObject() + "'");
		}
		
		/* Delete the transaction we inserted above */
		result = db.deleteTransaction(clientTransactionId);
		
		/* Verify that the transaction was deleted */
		Assert.assertTrue(result);
		
		/* Verify that the transaction was deleted */
		Assert.assertFalse(db.checkForRecord(clientTransactionId));
	}
	
	public void testUpdatePurchaseTransaction() throws InterruptedException, IOException {
		
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");
		
		// This id is the same on every run, so a row left behind by a failed run is still there
		// next time.
		String clientTransactionId = "560dc3b0-9e15-11e1-a8b0-0800200c9a66";
		String related_object = "relatedObject";
		
		DBTransactions db = new DBTransactions(getContext());
		boolean result = db.insertPurchaseTransaction(clientTransactionId, related_object);
		
		/* Verify that the related object was successfully inserted */
		Assert.assertTrue(result);

		/* Verify that the record is in the database */
		Assert.assertTrue(db.checkForRecord(clientTransactionId));
		
		List<TransactionBucket> transactions;
		PurchaseUnmanagedBucket purchaseBucket;
		
		PurchaseState statePre = null;
		Long lastModifiedPre = null;
		
		transactions = db.loadAllTransactions();
		
		/* Verify that there are one or more transactions in the DB */
		Assert.assertTrue(transactions.size() >= 1);
		
		for (TransactionBucket trans : transactions) {
			System.out.println(trans.toString());
			
			// Every row is scanned and the last match wins, so this assumes the id occurs only
			// once in the table.
			if (clientTransactionId.equals(trans.getClientTransactionId())) {
				/* Verify that the record we found has the right type */
				Assert.assertEquals(PurchaseUnmanagedBucket.class, trans.getClass());
				
				// The class check above requires exactly PurchaseUnmanagedBucket, so this cast
				// cannot throw.
				purchaseBucket = (PurchaseUnmanagedBucket)trans;
				
				statePre = purchaseBucket.getState();
				lastModifiedPre = purchaseBucket.getTimestampLastUpdated();
			}
		}
		
		/* Make sure that we found the record we put in and that it isn't null */
		Assert.assertNotNull(lastModifiedPre);
		// A null at either check means the id was not among the loaded rows. A fresh purchase row
		// starts in CREATED.
		Assert.assertNotNull(statePre);
		Assert.assertEquals(PurchaseState.CREATED, statePre);
		
		// The later check requires the update timestamp to be strictly greater. Two timestamps
		// taken in the same millisecond, e.g. both at 1000 ms, would be equal and fail it, so wait
		// at least 2 ms.
		Thread.sleep(2);

		/* Call the update method */
		result = db.updatePurchaseTransaction(clientTransactionId, PurchaseState.RESERVING);
		
		/* Verify that the related object was successfully updated */
		Assert.assertTrue(result);

		PurchaseState statePost = null;
		Long lastModifiedPost = null;
		
		transactions = db.loadAllTransactions();
		
		/* Verify that there are one or more transactions in the DB */
		Assert.assertTrue(transactions.size() >= 1);
						
		for (TransactionBucket trans : transactions) {
			System.out.println(trans.toString());
			
			if (clientTransactionId.equals(trans.getClientTransactionId())) {
				/* Verify that the record we found has the right type */
				Assert.assertEquals(PurchaseUnmanagedBucket.class, trans.getClass());
				
				purchaseBucket = (PurchaseUnmanagedBucket)trans;
				
				statePost = purchaseBucket.getState();
				lastModifiedPost = purchaseBucket.getTimestampLastUpdated();
			}
		}
		
		/* Make sure that we found the record we put in and that it isn't null */
		Assert.assertNotNull(lastModifiedPost);
		// Both Longs are checked non-null here, so unboxing them for the < comparison below cannot
		// throw NullPointerException.
		Assert.assertNotNull(statePost);
		// Enum constants are singletons, so the != comparison below is an identity check on the
		// state.
		Assert.assertEquals(PurchaseState.RESERVING, statePost);

		/* Verify that the state has actually changed */
		Assert.assertTrue(statePre != statePost);
		
		/* Verify that the last modified time has also changed */
		Assert.assertTrue(lastModifiedPre < lastModifiedPost);
		
		/* Delete the transaction we inserted above */
		result = db.deleteTransaction(clientTransactionId);
		
		/* Verify that the transaction was deleted */
		Assert.assertTrue(result);
		
		/* Verify that the transaction was deleted */
		Assert.assertFalse(db.checkForRecord(clientTransactionId));
	}

	public void testUpdateEarnTransaction() throws InterruptedException, IOException {
		
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");
		
		String clientTransactionId = "963e0110-9e25-11e1-a8b0-0800200c9a66";
		String related_object = "relatedObject";
		
		DBTransactions db = new DBTransactions(getContext());
		// This follows the same sequence as the purchase test, but for an earn row: CREATED first,
		// then DONE after the update.
		boolean result = db.insertEarnTransaction(clientTransactionId, related_object);
		
		/* Verify that the related object was successfully inserted */
		Assert.assertTrue(result);

		/* Verify that the record is in the database */
		Assert.assertTrue(db.checkForRecord(clientTransactionId));
		
		List<TransactionBucket> transactions;
		EarnBucket earnBucket;
		
		EarnState statePre = null;
		Long lastModifiedPre = null;
		
		transactions = db.loadAllTransactions();

		/* Verify that there are one or more records in the DB */
		Assert.assertTrue(transactions.size() >= 1);
		
		for (TransactionBucket trans : transactions) {
			System.out.println(trans.toString());
			
			if (clientTransactionId.equals(trans.getClientTransactionId())) {
				/* Verify that the record we found has the right type */
				Assert.assertEquals(EarnBucket.class, trans.getClass());
				
				earnBucket = (EarnBucket)trans;
				
				statePre = earnBucket.getState();
				lastModifiedPre = earnBucket.getTimestampLastUpdated();
			}
		}
		
		/* Make sure that we found the record we put in and that it isn't null */
		Assert.assertNotNull(lastModifiedPre);
		Assert.assertNotNull(statePre);
		// A fresh earn row also starts in CREATED.
		Assert.assertEquals(EarnState.CREATED, statePre);
		
		// As in the purchase test, the pause keeps the update from sharing the insert's
		// millisecond, which would fail the strict timestamp check.
		Thread.sleep(2);

		/* Call the update method */
		result = db.updateEarnTransaction(clientTransactionId, EarnState.DONE);
		
		/* Verify that the related object was successfully updated */
		Assert.assertTrue(result);

		EarnState statePost = null;
		Long lastModifiedPost = null;
		
		transactions = db.loadAllTransactions();
						
		/* Verify that there are one or more transactions in the DB */
		Assert.assertTrue(transactions.size() >= 1);
		
		for (TransactionBucket trans : transactions) {
			System.out.println(trans.toString());
			
			if (clientTransactionId.equals(trans.getClientTransactionId())) {
				/* Verify that the record we found has the right type */
				Assert.assertEquals(EarnBucket.class, trans.getClass());
				
				earnBucket = (EarnBucket)trans;
				
				statePost = earnBucket.getState();
				lastModifiedPost = earnBucket.getTimestampLastUpdated();
			}
		}
		
		/* Make sure that we found the record we put in and that it isn't null */
		Assert.assertNotNull(lastModifiedPost);
		Assert.assertNotNull(statePost);
		Assert.assertEquals(EarnState.DONE, statePost);

		/* Verify that the state has actually changed */
		Assert.assertTrue(statePre != statePost);
		
		/* Verify that the last modified time has also changed */
		Assert.assertTrue(lastModifiedPre < lastModifiedPost);
		
		/* Delete the transaction we inserted above */
		result = db.deleteTransaction(clientTransactionId);
		
		/* Verify that the transaction was deleted */
		Assert.assertTrue(result);
		
		/* Verify that the transaction was deleted */
		Assert.assertFalse(db.checkForRecord(clientTransactionId));
	}
}
