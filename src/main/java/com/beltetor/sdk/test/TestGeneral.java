/*
 * Runs separate Android instrumentation checks on SDK helpers: a Base64 object round trip of
 * purchase data, a listing of network interfaces, launch-count rows in the app database, two
 * non-public static methods reached through reflection, a communication context's user agent, and
 * two device identifiers. Each test first prints its own name, then mostly logs what it gets; only
 * some of them assert. The tests get everything they need from the runner's Android context, and
 * the database test leaves rows in the app's storage after it ends.
 */
package com.beltetor.sdk.test;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.test.AndroidTestCase;
import android.util.Log;

import com.beltetor.sdk.comm.CommContext;
import com.beltetor.sdk.comm.CommManager;
import com.beltetor.sdk.comm.ServiceProxyBase;
import com.beltetor.sdk.comm.ServiceRequestRunnable;
import com.beltetor.sdk.comm.persistence.RelatedPurchaseData;
import com.beltetor.sdk.rewards.AppData;
import com.beltetor.sdk.rewards.DBAdapterAppData;
import com.beltetor.sdk.utilities.Base64;
import com.beltetor.sdk.utilities.Utility;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;

import org.apache.http.MalformedChunkCodingException;

public class TestGeneral extends AndroidTestCase {
	/* (non-Javadoc)
	 * @see android.test.AndroidTestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {
		// The superclass setup must run first so that getContext() is ready for the tests.
		super.setUp();
		
		System.out.println("\r\n#####################################################");
	}
	
	/**
	 * Tests serialization resilience, mostly around string handling to make sure the Java serialization processes is not escaping values 
	 */
	public void testResilienceSerialization() throws IOException, ClassNotFoundException {
		// Prints a header with the running test's name, read from the current thread's stack
		// trace.
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");
		
		// The values mix separators such as =, & and | with non-ASCII characters, so a serializer
		// that escapes or re-encodes text would change them and fail the equality checks below.
		final String tempProductId = "tempProductId=&-.╚|[♠¼î";
		final String tempProductName = "tempProductName=&-.╚|[♠¼î";
		final String tempProductDescription = "tempProductDescription=&-.┬╜Ä┌⌂";
		final Integer tempAmount = 10;
	
		/* Create tracking metadata */
		Map<String, String> tempTrackingMetadata = new HashMap<String, String>(2);
		tempTrackingMetadata.put("key1", "value1=&.-\"'ö╩668D(");
		tempTrackingMetadata.put("key2", "value2=&.-\"'æ│←ü");
		
		final RelatedPurchaseData purchaseBucketIn = new RelatedPurchaseData(tempProductId, tempProductName, tempProductDescription, tempAmount, tempTrackingMetadata);
		// These checks run before serialization, so a later mismatch can only come from the encode
		// and decode round trip.
		Assert.assertEquals(tempProductId, purchaseBucketIn.getProductId());
		Assert.assertEquals(tempProductName, purchaseBucketIn.getProductName());
		Assert.assertEquals(tempProductDescription, purchaseBucketIn.getProductDescription());
		Assert.assertEquals(tempAmount, purchaseBucketIn.getAmount());
		Assert.assertNotNull(purchaseBucketIn.getTrackingMetadata());
		Assert.assertTrue(purchaseBucketIn.getTrackingMetadata().size() == 2);
		
		// Serializes the whole object with Java serialization and Base64-encodes the bytes;
		// decodeToObject reverses both steps, and the cast expects the same class back.
		final String purchaseBucketSerialized = Base64.encodeObject(purchaseBucketIn);
		
		final RelatedPurchaseData purchaseBucketOut = (RelatedPurchaseData)Base64.decodeToObject(purchaseBucketSerialized);
		
		/* Make sure we get the exact values we put in */
		Assert.assertEquals(tempProductId, purchaseBucketOut.getProductId());
		Assert.assertEquals(tempProductName, purchaseBucketOut.getProductName());
		Assert.assertEquals(tempProductDescription, purchaseBucketOut.getProductDescription());
		Assert.assertEquals(tempAmount, purchaseBucketOut.getAmount());
		Assert.assertNotNull(purchaseBucketOut.getTrackingMetadata());
		Assert.assertTrue(purchaseBucketOut.getTrackingMetadata().size() == 2);
	}
	
	public void testNetwork() {
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");
		
		ConnectivityManager cm = 
					(ConnectivityManager) 
						getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		
		for (NetworkInfo network : cm.getAllNetworkInfo()) {
			System.out.println(String.format("NIC %1$s has a state of %2$s", network.getTypeName(), network.getState().name()));
		}
	}
	
	public void testDataCappingGetOldest() {		  
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");
		
		// Upserts one app row, logs four launches, removes the row that getOldest reports for the
		// "appUsage" table, then logs one more launch. The test has no assertions, so it passes
		// unless a call throws.
		DBAdapterAppData dbAdapter = new DBAdapterAppData(getContext());
		
		dbAdapter.appDataUpsert(new AppData("demo.android.package", 
				AppData.AppStatus.INSTALLED, 10, "10.0", 
				"4", 0, "Demo's App", null));

		dbAdapter.usageIncrementLaunchCount("demo.android.package", System.currentTimeMillis());
		dbAdapter.usageIncrementLaunchCount("demo.android.package", System.currentTimeMillis());
		dbAdapter.usageIncrementLaunchCount("demo.android.package", System.currentTimeMillis());
		dbAdapter.usageIncrementLaunchCount("demo.android.package", System.currentTimeMillis());
		
		int id = dbAdapter.getOldest("appUsage");
		
		System.out.println(String.format("Oldest ID = %1$d", id));
		dbAdapter.removeTask(id, "appUsage");
		
		dbAdapter.usageIncrementLaunchCount("demo.android.package", System.currentTimeMillis());
	}
	
	public void testCheckForRetryOnException() throws Exception {
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");
		
		// The lookup needs the exact parameter type Exception. Because invoke is passed a null
		// target, the method must be static, or the call throws NullPointerException.
		Method m = ServiceRequestRunnable.class.getDeclaredMethod("checkForRetryOnException", Exception.class);
		
		/* The method is not public, enable so that we can invoke the method */
		m.setAccessible(true);

		// The Boolean result is unboxed, and the test expects a MalformedChunkCodingException to
		// be reported as worth a retry.
		boolean result = (Boolean) m.invoke(null, new MalformedChunkCodingException());
		
		Assert.assertTrue(result);
	}
	
	public void testTimeConversion() throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");
		
		// The lookup uses long.class, so it matches a primitive long parameter; Long.class would
		// not find it. invoke then boxes the current millisecond time to pass it in.
		Method m = ServiceProxyBase.class.getDeclaredMethod("epochToISO8601", long.class);
		
		/* The method is not public, enable so that we can invoke the method */
		m.setAccessible(true);

		String nowISO8601 = (String) m.invoke(null, System.currentTimeMillis());
		
		System.out.println(nowISO8601);
	}
	
	public void testGenerateSdkUserAgent() throws InterruptedException {
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");

		String RSDK_APP_TOKEN = "YOUR_RSDK_APP_TOKEN";
		
		// The receiver only logs the class name of each value in a callback, and the final false
		// is passed to createContext as it stands.
		final CommContext commContext = CommManager.createContext(RSDK_APP_TOKEN, getContext(),
			new ResultReceiver(null) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					for (String key : resultData.keySet()) {
						Log.d("GetJar SDK", 
								String.format("Callback from the GetJar SDK [%1$s]", 
										resultData.get(key).getClass().getName()));
					}
				}
		}, false);

		String userAgent = commContext.getSdkUserAgent();
		
		// The user agent must be non-null and have at least one character; its content is only
		// printed.
		Assert.assertNotNull(userAgent);
		Assert.assertTrue(userAgent.length() > 0);
		
		System.out.println(String.format("sdkUserAgent: '%1$s'", userAgent));
	}
	
	public void testGetInstallationID() {
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");
		
		// The ID is printed but not asserted, so this test fails only if the call throws.
		final String installationID = Utility.getInstallationID(getContext());
		
		System.out.println(String.format("Installation ID: '%1$s'", installationID));
	}
	
	public void testGetDeviceObjectId() {
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");
		
		final String deviceObjectId = Utility.getDeviceObjectId(getContext());
		
		System.out.println(String.format("Device Object Id: '%1$s'", deviceObjectId));
	}
}
