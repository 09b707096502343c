/*
 * Launches GetJarWebViewActivity under instrumentation and pokes at its private members to check
 * dialogs, WebView loading and JavaScript-interface reloads. setUp stores a token in shared
 * preferences, creates a comm context and loads its config, then builds an intent carrying the
 * context id and a one-product list, and launches the activity with it. Each test reads the
 * activity's fields or methods by reflection and calls them from the test thread, the main looper
 * or a worker thread. It then sleeps for fixed times before asserting or simply returning.
 * _commContext and _activity are set in setUp and shared by every test, and threadDone hands
 * completion back from a worker thread. Only public methods whose names start with "test" are
 * collected by the JUnit 3 runner, so the "ignoreTest" methods do not run.
 */
package com.beltetor.sdk.test;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.test.ActivityInstrumentationTestCase2;
import android.util.Log;
import android.webkit.WebView;

import com.beltetor.sdk.GetJarContext;
import com.beltetor.sdk.GetJarManager;
import com.beltetor.sdk.GetJarPage;
import com.beltetor.sdk.Product;
import com.beltetor.sdk.comm.CommContext;
import com.beltetor.sdk.comm.CommManager;
import com.beltetor.sdk.comm.GetJarConfig;
import com.beltetor.sdk.rewards.GetJarJavaScriptInterface;
import com.beltetor.sdk.rewards.GetJarWebViewActivity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Typed on GetJarWebViewActivity so that getActivity() launches that activity with whatever intent
 * setActivityIntent supplied beforehand.
 */
public class TestWebView extends ActivityInstrumentationTestCase2<GetJarWebViewActivity> {

	/**
	 * Created in setUp. Its id is passed to the activity, and its wait methods are called at the
	 * end of two of the JavaScript-interface tests.
	 */
	private CommContext _commContext = null;
	/**
	 * Activity launched in setUp. Tests read its private fields and call its private methods
	 * through reflection.
	 */
	private GetJarWebViewActivity _activity = null;
	/**
	 * Volatile so that the polling loop on the test thread sees the write made in the worker
	 * thread's finally block.
	 */
	private volatile boolean threadDone = false;
	

	public TestWebView() {
		// Passes the package string and activity class to the base; the activity itself is not
		// started until getActivity() runs in setUp.
		super("com.beltetor.sdk.rewards", GetJarWebViewActivity.class);
	}
	
	/**
     * setUp
     * 
     * ActivityInstrumentationTestCase2 calls this before each test case
     */
	@Override
	protected void setUp() throws Exception {
	    super.setUp();

        // Manually set up the token and client settings
        SharedPreferences settings = getInstrumentation().getContext().getSharedPreferences("GetJarClientPrefs", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the Token entry is persisted before createContext runs
        // on the next line.
        settings.edit().putString("Token", "00000000-0000-0000-0000-000000000000").commit();
        // With a null Handler, ResultReceiver runs onReceiveResult on the thread that sends the
        // result instead of posting it to a looper. This receiver only logs the class name of each
        // value in the bundle.
        _commContext = CommManager.createContext("00000000-0000-0000-0000-000000000000", getInstrumentation().getContext(), new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                for(String key : resultData.keySet()) {
                    Log.d("GetJar SDK", String.format("Callback from the GetJar SDK [%1$s]", resultData.get(key).getClass().getName()));
                }
            }
        }, false);
        // The id goes into the intent so the activity can refer to this same context.
        String commContextId = _commContext.getCommContextId();
        // Runs before the activity is launched; the returned instance is not kept.
        GetJarConfig.getInstance(_commContext, false);

        // Create the array to pass in, and dial up the intent
        ArrayList<Product> products = new ArrayList<Product>(1);
        // A single product, matching the capacity of 1 given to the list above.
        products.add(new Product("test_app_id", "test_product_name", "test_product_description",10));
        Intent intentWV = new Intent(getInstrumentation().getContext(), GetJarWebViewActivity.class);
        intentWV.putExtra("getjarContextId", commContextId);
        // putParcelableArrayListExtra needs an ArrayList, so the products are wrapped in a new one
        // before being attached.
        intentWV.putParcelableArrayListExtra("productList", new ArrayList<Product>(products));

		// Must come before getActivity(): the base class launches the activity with this intent on
		// the first getActivity() call and returns the same instance afterwards.
		setActivityIntent(intentWV);
		this._activity = this.getActivity();
		
		System.out.println("\r\n#####################################################");
	}
	
	/*
	 * Basic test that ensures the construction of a WebView with a dialog works.
	 * 
	 * Tests:
	 * 		- Launching the background WebView activity
	 * 		- Loading a Generic dialog
	 */
	public void ignoreTestWebViewDialogWithCancel() throws Exception {
		// Make sure the environment agrees we were called
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");
		
		// A random UUID gives each run a distinct message text.
		String myMessage = UUID.randomUUID().toString();
		// Looks up the one-String-parameter overload. The sleep below only keeps the dialog on
		// screen; nothing is asserted.
		Method waitDialogShow = GetJarWebViewActivity.class.getDeclaredMethod("waitDialogShow", new Class[] {String.class});
		waitDialogShow.setAccessible(true);
		waitDialogShow.invoke(_activity, new Object[] {myMessage});
		
		Thread.sleep(10000);
	}

	/*
	 * Test Dialog show/hide and how they interact with the Activity's Focus state
	 */
	public void ignoreTestWebViewDialogs() throws Exception {
        // Make sure the environment agrees we were called
        System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");

        // Grab some reflected methods and fields
        final Method waitDialogShow = GetJarWebViewActivity.class.getDeclaredMethod("waitDialogShow");
        final Method waitDialogHide = GetJarWebViewActivity.class.getDeclaredMethod("waitDialogHide");                
        final Method unableToDownloadDialogShow = GetJarWebViewActivity.class.getDeclaredMethod("unableToDownloadDialogShow");
        final Method unableToDownloadDialogHide = GetJarWebViewActivity.class.getDeclaredMethod("unableToDownloadDialogHide");
        
        // setAccessible(true) turns off Java access checks, so invoke works even when these
        // methods are private.
        waitDialogShow.setAccessible(true);
        waitDialogHide.setAccessible(true);        
        unableToDownloadDialogShow.setAccessible(true);
        unableToDownloadDialogHide.setAccessible(true);
        
        // The dialog fields are read only after the matching show call, because the asserts need
        // the object that call leaves in the field.
        final Field pleaseWaitDialog = GetJarWebViewActivity.class.getDeclaredField("_pleaseWaitDialog");        
        final Field unableToDownloadDialog = GetJarWebViewActivity.class.getDeclaredField("_unableToDownloadDialog");

        pleaseWaitDialog.setAccessible(true);
        unableToDownloadDialog.setAccessible(true);
        
        // Captured by the anonymous Runnable below, which may only capture variables that are
        // never reassigned.
        GetJarWebViewActivity finalActivity = this._activity;
        
        // Scenario 1: Activity in foreground: show and hide dialogs
        this.bringActivityToFront();
        // Two seconds for the reordered activity to come to the front before any dialog is
        // requested.
        Thread.sleep(2000);
        
        waitDialogShow.invoke(finalActivity);
        // Each one-second sleep gives the UI thread time to act on the show or hide before
        // isShowing() is checked.
        Thread.sleep(1000);
        
        Object waitDialog = pleaseWaitDialog.get(this._activity);
        assertNotNull(waitDialog);
        assertTrue(((Dialog)waitDialog).isShowing());
        
        waitDialogHide.invoke(finalActivity);
        Thread.sleep(1000);
        
        // The same Dialog object is checked again, so hiding must leave the field holding it.
        assertTrue(!((Dialog)waitDialog).isShowing());
        
        unableToDownloadDialogShow.invoke(finalActivity);
        Thread.sleep(1000);
        
        Object downloadDialog = unableToDownloadDialog.get(this._activity);
        assertNotNull(downloadDialog);
        assertTrue(((Dialog)downloadDialog).isShowing());
        
        unableToDownloadDialogHide.invoke(finalActivity);
        Thread.sleep(1000);
        
        assertTrue(!((Dialog)downloadDialog).isShowing());
        
        // Scenario 2: Dialogs requested in background thread while activity still in the foreground
        this.threadDone = false;
        // Repeats the foreground show/hide sequence from a non-UI thread. Assertion errors raised
        // here are not among the caught exception types and leave run() on the worker thread, but
        // the finally block still sets threadDone.
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					waitDialogShow.invoke(finalActivity);
		            Thread.sleep(1000);
		            
		            Object waitDialog = pleaseWaitDialog.get(TestWebView.this._activity);
		            assertNotNull(waitDialog);
		            assertTrue(((Dialog)waitDialog).isShowing());

		            waitDialogHide.invoke(finalActivity);
		            Thread.sleep(1000);
		            
		            assertTrue(!((Dialog)waitDialog).isShowing());

		            unableToDownloadDialogShow.invoke(finalActivity);
		            Thread.sleep(1000);
		            
		            Object downloadDialog = unableToDownloadDialog.get(TestWebView.this._activity);
		            assertNotNull(downloadDialog);
		            assertTrue(((Dialog)downloadDialog).isShowing());

		            unableToDownloadDialogHide.invoke(finalActivity);
		            Thread.sleep(1000);
		            
		            assertTrue(!((Dialog)downloadDialog).isShowing());					
				}
				catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				finally {
					// Set in finally so the polling loop on the test thread ends whether the
					// sequence completes or throws.
					TestWebView.this.threadDone = true;
				}
			}
		}).start();
        
        // Polls every 200 ms with no timeout; the test thread only moves on once the worker sets
        // the flag.
        while(threadDone != true) {
        	Thread.sleep(200);
        }
        
        // Scenario 3: Activity in the background, dialogs requested
        this.sendActivityToBack();
        
        // Give it a moment to clear
        Thread.sleep(200);
        // With the task sent to the back, the asserts below expect each show call to leave its
        // dialog not showing.
        waitDialogShow.invoke(finalActivity);
        Thread.sleep(500);
        
        // The field is read again after the new show call rather than reusing the object from the
        // first scenario.
        waitDialog = pleaseWaitDialog.get(this._activity);
        assertNotNull(waitDialog);
        assertTrue(!((Dialog)waitDialog).isShowing());
        
        waitDialogHide.invoke(finalActivity);
        Thread.sleep(500);
        
        assertTrue(!((Dialog)waitDialog).isShowing());
        
        unableToDownloadDialogShow.invoke(finalActivity);
        Thread.sleep(500);
        
        downloadDialog = unableToDownloadDialog.get(this._activity);
        assertNotNull(downloadDialog);
        assertTrue(!((Dialog)downloadDialog).isShowing());
        
        unableToDownloadDialogHide.invoke(finalActivity);
        Thread.sleep(500);
        
        assertTrue(!((Dialog)downloadDialog).isShowing());
    }

	/* This zero-cost test simply tries to spin up a full page with zero-cost products.
	 */
	public void ignoreTestGetJarPageZeroCost() throws Exception {
		// Make sure the environment agrees we were called
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");

		// getActivity() here returns the instance already launched in setUp, which serves as the
		// context for the new GetJar context.
		GetJarContext gjc = GetJarManager.createContext("00000000-0000-0000-0000-000000000001", getActivity(), new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				for(String key : resultData.keySet()) {
					Log.d("GetJar SDK", String.format("Callback from the GetJar SDK [%1$s]", resultData.get(key).getClass().getName()));
				}
			}
		});
		
		GetJarPage gj = new GetJarPage(gjc);
		Set<Product> items = new HashSet<Product>();
		items.add(new Product("id1", "Fish", "Increase your health", 0));
		items.add(new Product("id2", "Spray-on Repellant", "Get rid of killer whales", 0));
		items.add(new Product("id3", "Helmet", "Protect your head", 0));
		// Three products, each with a final constructor argument of 0. The sleep after showPage()
		// only checks that nothing crashes; no state is asserted.
		gj.setProducts(items);
		gj.showPage();
		
		// Give it time for the SDK to round trip, make sure we didn't crash
		Thread.sleep(2000);
	}

	public void testFailurePageLoading() throws Exception {
		// Make sure the environment agrees we were called
		System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");

		Field mWebViewField = GetJarWebViewActivity.class.getDeclaredField("mWebView");
		mWebViewField.setAccessible(true);
	}

	/*
	 * Sanity check loading a URL into the WebView from the UI thread and from outside it
	 */
	public void testLoadUrlInWebView() throws Exception {
        // Make sure the environment agrees we were called
        System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");

        // Grab some reflected methods and fields
        Field mWebViewField = GetJarWebViewActivity.class.getDeclaredField("mWebView");

        mWebViewField.setAccessible(true);

        // The WebView is read once, and the same instance is passed to both loadUrlInWebView calls
        // below.
        final WebView workingWV = (WebView) mWebViewField.get(this._activity);
        final GetJarWebViewActivity finalActivity = this._activity;
        
        // Check in the "correct" thread queue
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Posted to the main looper, so this call runs on the UI thread. The test thread does not
        // wait for it except through the sleep that follows.
        mainHandler.post((
        		new Runnable() {						
    						@Override
    						public void run() {
    							try {
    					    		// The method lookup is done inside each Runnable. Any
    					    		// reflection or invocation failure is only printed.
    					    		Method loadUrlInWebViewMethod = GetJarWebViewActivity.class.getDeclaredMethod("loadUrlInWebView", new Class[] {WebView.class,String.class});
    					    		loadUrlInWebViewMethod.setAccessible(true);
    					    		loadUrlInWebViewMethod.invoke(finalActivity,  new Object[] {workingWV,"http://www.google.com"});
    							}
    							catch (Exception e) {
    								e.printStackTrace();
    							}
    						}
        				}
        				));

		// Give it 2 seconds to load
		Thread.sleep(2000);
		
        // Check from a background thread
        (new Thread(
        		new Runnable() {						
    						@Override
    						public void run() {
    							try {
    					    		// Same call as the posted one, but made from a new non-UI
    					    		// thread to see how loadUrlInWebView handles being called off
    					    		// the main thread.
    					    		Method loadUrlInWebViewMethod = GetJarWebViewActivity.class.getDeclaredMethod("loadUrlInWebView", new Class[] {WebView.class,String.class});
    					    		loadUrlInWebViewMethod.setAccessible(true);
    					    		loadUrlInWebViewMethod.invoke(finalActivity, new Object[] {workingWV,"http://www.google.com"});
    							}
    							catch (Exception e) {
    								e.printStackTrace();
    							}
    						}
        				}
        				)).start();

		// Give it 2 seconds to load
		Thread.sleep(2000);
	}
	
	/*
	 * Tests direct calls to the JavaScript interface's reloadView method.
	 */
	public void testWebViewJavaScriptInterface() throws Exception {
        // Make sure the environment agrees we were called
        System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");
       
        Field mJavaScriptInterfaceField = GetJarWebViewActivity.class.getDeclaredField("mJavaScriptInterface");
        mJavaScriptInterfaceField.setAccessible(true);
        
        // The interface object held by the activity is fetched, so reloadView is called directly
        // from the test thread rather than from page script.
        GetJarJavaScriptInterface gjjs = (GetJarJavaScriptInterface) mJavaScriptInterfaceField.get(this._activity);
		
		// Load up the view cleanly, make sure all is well in the world
        gjjs.reloadView(true);
        System.out.println("reloadView(true) finished");

        // The false variant runs only after the true variant has returned, as the print in between
        // shows.
        gjjs.reloadView(false);        
        System.out.println("reloadView(false) finished");
        
        // The three waits are called in this order on the shared context from setUp, the same
        // context whose id the activity received.
        this._commContext.waitForAuthorization();
        this._commContext.waitForUserAccess();
        this._commContext.waitForUserDevice();
    }

	/*
	 * Tests multiple reauthorization calls to the JavaScript interface.
	 */
	public void testWebViewJavaScriptInterfaceMultiReauth() throws Exception {
        // Make sure the environment agrees we were called
        System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");

        Field mJavaScriptInterfaceField = GetJarWebViewActivity.class.getDeclaredField("mJavaScriptInterface");
        mJavaScriptInterfaceField.setAccessible(true);
        
        GetJarJavaScriptInterface gjjs = (GetJarJavaScriptInterface) mJavaScriptInterfaceField.get(this._activity);
        // Ten reloadView(true) calls run back to back on the test thread, each returning before
        // the next begins.
        for ( int i = 0; i < 10; ++i ) {
            gjjs.reloadView(true);        
            System.out.println("reloadView(true) finished");
        }

        // As in testWebViewJavaScriptInterface, the context's three waits follow the repeated
        // reloads.
        this._commContext.waitForAuthorization();
        this._commContext.waitForUserAccess();
        this._commContext.waitForUserDevice();
    }

	/*
	 * Tests direct calls to the JavaScript interface's multi-reload calls.
	 */
	public void testWebViewJavaScriptInterfaceMultiReload() throws Exception {
        // Make sure the environment agrees we were called
        System.out.println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");
       
        Field mJavaScriptInterfaceField = GetJarWebViewActivity.class.getDeclaredField("mJavaScriptInterface");
        mJavaScriptInterfaceField.setAccessible(true);
        
        GetJarJavaScriptInterface gjjs = (GetJarJavaScriptInterface) mJavaScriptInterfaceField.get(this._activity);
		
        // Ten reloadView(false) calls run in sequence; unlike the two tests above, no context
        // waits follow.
        for ( int i = 0; i < 10; ++i ) {
            gjjs.reloadView(false);
            System.out.println("reloadView(false) finished");
        }
    }

	/**
	 * Starts GetJarWebViewActivity again through the instrumentation context so the running
	 * instance returns to the foreground.
	 */
	private void bringActivityToFront() {
		Intent mainActivity = new Intent(getInstrumentation().getContext(), GetJarWebViewActivity.class);
		// REORDER_TO_FRONT brings an existing instance of the activity forward instead of stacking
		// a new one.
		mainActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// NEW_TASK is required because startActivity is called from a context that is not an
		// Activity.
		mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		mainActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		getInstrumentation().getContext().startActivity(mainActivity);
	}

	private void sendActivityToBack() {
		 // Passing true moves the whole task to the back even if this activity is not the root of
		 // its task.
		 this._activity.moveTaskToBack(true);
	}
}
