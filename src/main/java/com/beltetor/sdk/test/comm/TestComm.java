/*
 * Holds manual scenarios for the communication layer, all prefixed with ignore so the JUnit 3
 * runner skips them. They push a package notification through a private PackageMonitor method and
 * cancel a request from its retry callback. They also create a fresh context from a user access ID
 * seeded into shared preferences, and repeat ensureUserDevice requests ten seconds apart. The
 * context-based scenarios wait for authorization, user access and user device before sending, and
 * the repeated ones use the AsyncTestBase wait and notify handshake once per request. The
 * preference scenarios save any earlier value and put it back or remove the key in finally.
 */
package com.beltetor.sdk.test.comm;

import android.content.Context;
import android.content.SharedPreferences;

import com.beltetor.sdk.comm.CallbackInterface;
import com.beltetor.sdk.comm.CommContext;
import com.beltetor.sdk.comm.CommManager;
import com.beltetor.sdk.comm.RequestResult;
import com.beltetor.sdk.comm.UserServiceProxy;
import com.beltetor.sdk.data.metadata.PackageMonitor;
import com.beltetor.sdk.utilities.StringUtility;

import java.lang.reflect.Method;
import java.util.concurrent.TimeoutException;

public class TestComm extends AsyncTestBase {
    
    public void ignoreTestNotifications() throws Exception {
        System.out
                .println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");

        CommContext commContext = getCommContextForTesting();
        
        PackageMonitor pkgMonitor = new PackageMonitor();
        // Looks the private method up by its exact signature (CommContext, String, long); invoke
        // accepts the int literal 13 for the long parameter because reflection unboxes and then
        // widens arguments.
        Method pushSuccessNotification = PackageMonitor.class.getDeclaredMethod("pushSuccessNotification", CommContext.class, String.class, long.class);
        pushSuccessNotification.setAccessible(true);
        
        pushSuccessNotification.invoke(pkgMonitor, commContext, "alex.package.succeeded", 13);
    }
    
    public void ignoreTestFailureRetryCancel() throws Exception {
        System.out
                .println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");

        // Success and failure both notify false, so asyncTestWait passes whichever way the request
        // ends; only the retry callback acts.
        final CallbackInterface callback = new CallbackInterface() {

            @Override
            public void serviceRequestSucceeded(RequestResult result,
                    String documentId, CommContext commContext) {
                TestComm.this.asyncTestNotify(false);
            }

            @Override
            public void serviceRequestFailed(Exception e, String documentId,
                    CommContext commContext) {
                System.out.println(String.format("serviceRequestFailed() called [cause: %1$s]", e.getClass().getName()));
                TestComm.this.asyncTestNotify(false);
            }

            @Override
            public void serviceRequestRetry(Exception e, String requestId,
                    CommContext commContext, int retryCount) {
                System.out.println(String.format("serviceRequestRetry() called [retry count: %1$d] [cause: %2$s]", retryCount, e.getClass().getName()));

                // A retry count of 1 only logs, while 2 or more cancels the request by the ID
                // passed to the callback.
                if (retryCount > 1) {
                    try {
                        CommManager.cancelRequest(requestId);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        };    

        // All three waits run before the loop, so every ensureUserDevice request is sent on a
        // context that has finished setup.
        CommContext commContext = getCommContextForTesting();
        commContext.waitForAuthorization();
        commContext.waitForUserAccess();
        commContext.waitForUserDevice();

        // Sixty requests, each awaited and then followed by a ten-second sleep, so the loop takes
        // at least 600 seconds, or ten minutes.
        for (int i = 0; i < 60; i++) {
	        String requestId = UserServiceProxy.getInstance().ensureUserDevice(commContext, callback);
	        System.out.println(String.format("The unique request ID is %1$s", requestId));
	        this.asyncTestWait();
	        
	        Thread.sleep(10000);
        }
    }
    
    public void ignoreTestAuthorizationFlowNotBlackListed() throws InterruptedException, TimeoutException {
        System.out
                .println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");
        
        String userAccessIdName = "userAccessId";
        String userAccessId = "ALEXALEXALEX";
        String previousUserAccessId = null;
        
        // The preferences name must be the one the SDK reads at context creation.
        SharedPreferences generalSettings = getContext().getSharedPreferences("GetJarClientPrefs", Context.MODE_PRIVATE);
        
        // Only an existing key is saved; otherwise previousUserAccessId stays null, which the
        // finally block treats as nothing to restore.
        if (generalSettings.contains(userAccessIdName)) {
            previousUserAccessId = generalSettings.getString(userAccessIdName, null);
        }
        
        // commit writes synchronously, so the seeded ID is stored before createContext runs below.
        generalSettings.edit().putString(userAccessIdName, userAccessId).commit();
        try {
            
            // Creating the context directly bypasses the ID cached in _commContextId, so this
            // context starts from the seeded preferences.
            CommContext commContext = 
                    CommManager.createContext(
                            "00000000-0000-0000-0000-000000000000",
                            getContext(), 
                            new LoggingResultReceiver(), 
                            false);
            commContext.registerFailureCallback(new CommFailureCallback());
    
            // Any Throwable from the wait is discarded; problems are reported only through the
            // exceptions the context recorded, dumped next.
            try {
                commContext.waitForUserAccess();
            } catch (Throwable t) {
            }
            
            if (commContext.getExceptions().size() > 0) {
                System.out.println("Exceptions found on the CommContext:");
                super.dumpCommContextExceptionsToDebugLog(commContext);
            }
        } finally {
            // The earlier value is restored if it was non-empty. Otherwise the injected ID is
            // removed from the preferences.
            if(!StringUtility.isNullOrEmpty(previousUserAccessId))
            {
                generalSettings.edit().putString(userAccessIdName, previousUserAccessId).commit();
            }
            else
            {
                generalSettings.edit().remove(userAccessIdName).commit();
            }
            
        }
    }

    public void ignoreTestAuthorizationFlowBlackListed() throws InterruptedException, TimeoutException {
        System.out
                .println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");

        String userAccessIdName = "userAccessId";
        String userAccessId = "000303E70000000000000001";
        String previousUserAccessId = null;
        
        SharedPreferences generalSettings =
        	getContext().getSharedPreferences("GetJarClientPrefs",
                                              Context.MODE_PRIVATE);
        // Same save, seed and restore sequence as ignoreTestAuthorizationFlowNotBlackListed,
        // differing only in the seeded ID and the sleep before restoring.
        if (generalSettings.contains(userAccessIdName)) {
            previousUserAccessId = generalSettings.getString(userAccessIdName, null);
        }
        generalSettings.edit().putString(userAccessIdName, userAccessId).commit();
        try {
            
            CommContext commContext = 
                    CommManager.createContext(
                            "00000000-0000-0000-0000-000000000000",
                            getContext(), 
                            new LoggingResultReceiver(), 
                            false);
            commContext.registerFailureCallback(new CommFailureCallback());
    
            try {
                commContext.waitForUserAccess();
            } catch (Throwable t) {
            }
            
            if (commContext.getExceptions().size() > 0) {
                System.out.println("Exceptions found on the CommContext:");
                super.dumpCommContextExceptionsToDebugLog(commContext);
            }
            
            // Keeps the seeded ID in the preferences for another half second before the finally
            // block restores them.
            Thread.sleep(500);
            
        } finally {
            // Same restore rule as above: with no earlier value, the injected ID is removed.
            if(!StringUtility.isNullOrEmpty(previousUserAccessId))
            {
                generalSettings.edit().putString(userAccessIdName, previousUserAccessId).commit();
            }
            else
            {
                generalSettings.edit().remove(userAccessIdName).commit();
            }
        }
    }

    /**
     * Same request loop as ignoreTestFailureRetryCancel but with DefaultCallbacks, so any failed
     * request makes asyncTestWait fail the test.
     */
    public void ignoreTestRequestsOverTime() throws Exception {
        System.out
                .println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");

        final CallbackInterface callback = new DefaultCallbacks();    

        CommContext commContext = getCommContextForTesting();
        commContext.waitForAuthorization();
        commContext.waitForUserAccess();
        commContext.waitForUserDevice();

        for (int i = 0; i < 60; i++) {
	        String requestId = UserServiceProxy.getInstance().ensureUserDevice(commContext, callback);
	        System.out.println(String.format("The unique request ID is %1$s", requestId));
	        this.asyncTestWait();
	        
	        Thread.sleep(10000);
        }
    }
}
