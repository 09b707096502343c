package com.beltetor.sdk.test;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.test.AndroidTestCase;
import android.util.Log;

import com.beltetor.sdk.GetJarContext;
import com.beltetor.sdk.GetJarManager;
import com.beltetor.sdk.Product;
import com.beltetor.sdk.response.CloseResponse;
import com.beltetor.sdk.rewards.GetJarWebViewActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import junit.framework.Assert;

/**
 * Test case for working as an RSDK 
 * 
 */
public class TestAsRSDK extends AndroidTestCase {
	/**
	 * App Token 
	 */
	private static final String APP_TOKEN = "YOUR_APP_TOKEN";
	
	/**
	 * Test Offer Data 
	 */
	private static final Set<Product> _TestOfferData = new HashSet<Product>(3);
	static {
		
		_TestOfferData.add(new Product(
			"id1", "Fish", "Increase your health", 1));
		_TestOfferData.add(new Product(
			"id2", "Spray-on Repellant", "Get rid of killer whales", 2));
		_TestOfferData.add(new Product(
			"id3", "Helmet", "Protect your head", 3));
	}
	
	/**
	 * Completion flag, set when the test is done 
	 */
	private volatile boolean rsdkTestDone = false;
	
	/**
	 * Set when the activity could not be started, so the test thread fails the test 
	 */
	private volatile boolean rsdkStartFailed = false;
	
	/* (non-Javadoc)
	 * @see android.test.AndroidTestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		
		System.out.println("\r\n#####################################################");
	}
	
	/**
	 * Tests that the SDK Promotions page can be launched 
	 * 
	 * @throws InterruptedException
	 */
	public void ignoreTestStartAsRSDK() throws InterruptedException {
		// JUnit 3 runs only public methods whose names start with "test", so the runner skips this
		// method under its current name.
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");
		
		final GetJarContext getJarContext = GetJarManager.createContext(APP_TOKEN, getContext(),
			new ResultReceiver(null) {
				@Override
				protected void onReceiveResult(int resultCode, Bundle resultData) {	 
					for (String key : resultData.keySet()) {
						Log.d("GetJar SDK", 
								String.format("Callback from the GetJar SDK [%1$s]", 
										resultData.get(key).getClass().getName()));
						
						if (resultData.get(key) instanceof CloseResponse) {
							// Set from whichever thread delivers the result. The field is volatile
							// so the polling loop below sees the change. Any CloseResponse value
							// in the bundle ends the wait.
							rsdkTestDone = true;
						}
					}
				}
		});
		
		/* Reset the completion flag */
		this.rsdkTestDone = false;
		
		/* Use a handler on the main thread to post the activity start request */
		Handler h = new Handler(Looper.getMainLooper());
		// The post returns at once. The test thread goes straight on to poll while the main thread
		// builds and starts the activity.
		h.post(new Runnable() {
			/* (non-Javadoc)
			 * @see java.lang.Runnable#run()
			 */
			@Override
			public void run() {
				try {
					Intent intent = new Intent(getJarContext.getAndroidContext(), GetJarWebViewActivity.class);

					// Starting an activity from a non-activity context needs
					// FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					/* Add the offers to the intent as an extra */
					intent.putParcelableArrayListExtra("productList", new ArrayList<Product>(_TestOfferData));

					/* Add the context id */
					intent.putExtra("getjarContextId", getJarContext.getGetJarContextId());

					intent.putExtra("webview.default_url", "http://rewards.sample-host.example");

					getJarContext.getAndroidContext().startActivity(intent);
				} 
				catch (Exception exception) {
					exception.printStackTrace();
					rsdkStartFailed = true;
					rsdkTestDone = true;
				}
			}
		});

		/* Wait until the activity reports that it was closed */
		while (!rsdkTestDone) {
			// There is no timeout: the loop exits only when a CloseResponse sets the flag or the
			// start fails, checking once a second.
			Thread.sleep(1000);
		}
		
		if (rsdkStartFailed) {
			Assert.fail();
		}
	}
}
