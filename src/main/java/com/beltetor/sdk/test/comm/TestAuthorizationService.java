/*
 * Exercises the authorization service proxy against the endpoint read from the
 * service.auth_service.endpoint configuration directive. Each test gets the context from
 * AsyncTestBase and waits for the state its call depends on. It then sends one request with
 * DefaultCallbacks and blocks in asyncTestWait until the callback reports. One test overwrites the
 * context's auth token through reflection, expects the request to fail, then reauthorizes the
 * context. Methods prefixed with ignore are skipped by the JUnit 3 runner, which runs only public
 * methods whose names start with test.
 */
package com.beltetor.sdk.test.comm;

import com.beltetor.sdk.comm.AuthorizationServiceProxy;
import com.beltetor.sdk.comm.CallbackInterface;
import com.beltetor.sdk.comm.CommContext;
import com.beltetor.sdk.comm.CommManager;
import com.beltetor.sdk.comm.GetJarConfig;

import java.lang.reflect.Field;

public class TestAuthorizationService extends AsyncTestBase {

    /**
     * Sends authorize and waits for authorization to complete, then sleeps ten seconds, in a loop
     * that never exits; it never calls asyncTestWait.
     */
    public void ignoreTestAuthorizeOverTime() throws Exception {
        // Prints a banner with the method name taken from stack frame index 2 of the current
        // thread.
        System.out
                .println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");

        final CallbackInterface callback = new DefaultCallbacks();
        CommContext commContext = getCommContextForTesting();
        commContext.waitForUserDevice();
        
        while (true) {
            AuthorizationServiceProxy.getInstance().authorize(commContext, callback, "https://auth.service.example:8443/");
            
            commContext.waitForAuthorization();
            Thread.sleep(10000);
        }
    }
    
    public void testCallerUnauthorized() throws Exception {
        System.out
                .println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");

        final CallbackInterface callback = new DefaultCallbacks();

        CommContext commContext = getCommContextForTesting();
        commContext.waitForUserDevice();
        
        // Inject an invalid auth token to force an authorization failure
        Field authTokenField = commContext.getClass().getDeclaredField("_authToken");
        // setAccessible allows writing the private field, replacing whatever token the context
        // held with an arbitrary string.
        authTokenField.setAccessible(true);
        authTokenField.set(commContext, "Alex_Is_Testing_Authentication_Failure");

        String productionEndpoint = GetJarConfig.getInstance(commContext, true).getDirectiveValue("service.auth_service.endpoint");
    	String requestId = AuthorizationServiceProxy.getInstance().userAccessFind(commContext, callback, productionEndpoint);
        System.out.println(String.format("The unique request ID is %1$s", requestId));
        // Passes only if serviceRequestFailed ran, since only that callback notifies true.
        asyncTestWaitAssertFailure();
        
        // Called after the failure has been observed, so the request above went out with the
        // injected token before the context is reauthorized.
        CommManager.reauthorizeContext(commContext);
    }

    public void testUserAccessGet() throws Exception {
        System.out
                .println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");

        final CallbackInterface callback = new DefaultCallbacks();

        CommContext commContext = getCommContextForTesting();
        // The wait must come first because getUserAccessId is read as an argument to the request
        // below.
        commContext.waitForUserAccess();

        String productionEndpoint = GetJarConfig.getInstance(commContext, true).getDirectiveValue("service.auth_service.endpoint");
    	String requestId = AuthorizationServiceProxy.getInstance().userAccessGet(commContext, commContext.getUserAccessId(), callback, productionEndpoint);
        System.out.println(String.format("The unique request ID is %1$s", requestId));
        asyncTestWait();
    }

    public void testUserAccessFind() throws Exception {
        System.out
                .println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");

        final CallbackInterface callback = new DefaultCallbacks();
        // Unlike the neighbouring tests, no wait precedes this call, because the find request
        // takes no user access ID argument.
        CommContext commContext = getCommContextForTesting();        
        
        String productionEndpoint = GetJarConfig.getInstance(commContext, true).getDirectiveValue("service.auth_service.endpoint");
    	String requestId = AuthorizationServiceProxy.getInstance().userAccessFind(commContext, callback, productionEndpoint);
        System.out.println(String.format("The unique request ID is %1$s", requestId));
    	asyncTestWait();
    }
    
    public void testUserAccessValidate() throws Exception {
        System.out
                .println("#### " + Thread.currentThread().getStackTrace()[2].getMethodName() + "()");

        final CallbackInterface callback = new DefaultCallbacks();
        CommContext commContext = getCommContextForTesting();
        commContext.waitForUserAccess();
        
        String productionEndpoint = GetJarConfig.getInstance(commContext, true).getDirectiveValue("service.auth_service.endpoint");
    	// As in testUserAccessGet, waitForUserAccess above ensures getUserAccessId has a value to
    	// send.
    	String requestId = AuthorizationServiceProxy.getInstance().userAccessValidate(commContext, commContext.getUserAccessId(), callback, productionEndpoint);
        System.out.println(String.format("The unique request ID is %1$s", requestId));
        asyncTestWait();
    }
}
