/*
 * Provides the shared machinery for asynchronous SDK tests: a communication context that is
 * created once per test instance and then looked up again, plus a monitor-based handshake between
 * the test thread and request callbacks. A test sends a request with DefaultCallbacks or its own
 * callback and then blocks in asyncTestWait or asyncTestWaitAssertFailure. The callback thread
 * calls asyncTestNotify, which records the outcome and wakes the waiter. The signal flag and the
 * outcome flag are shared state written under one monitor object.
 */
package com.beltetor.sdk.test.comm;

import android.test.AndroidTestCase;

import com.beltetor.sdk.comm.CallbackInterface;
import com.beltetor.sdk.comm.CommContext;
import com.beltetor.sdk.comm.CommFailureCallbackInterface;
import com.beltetor.sdk.comm.CommManager;
import com.beltetor.sdk.comm.RequestResult;

import junit.framework.Assert;

import org.json.JSONException;

/**
 * class for all test which are testing asynchronous tasks
 */
public class AsyncTestBase extends AndroidTestCase {
	
    /**
     * Null until the first getCommContextForTesting call creates a context; after that, calls look
     * the context up by this ID instead of creating another.
     */
    protected volatile String _commContextId = null;

    /**
     * Outcome of the most recent asyncTestNotify, read only after a wait has consumed the signal;
     * each notify overwrites it.
     */
    private volatile boolean _testFailed = false;
    /**
     * Set by asyncTestNotify and cleared by the waiter, always under the monitor, so a notify that
     * happens before the wait is still seen.
     */
    private boolean _asyncTestWasSignalled = false;
    private Object _asyncTestMonitorObject = new Object();

    @Override
	protected void setUp() throws Exception {
		super.setUp();
		
        System.out.println("\r\n#####################################################");
	}

    /**
     * synchronized makes the null check and the creation one step, so concurrent callers on the
     * same instance cannot create two contexts; the failure callback is registered only in the
     * creating branch, not on retrieval.
     */
    protected synchronized CommContext getCommContextForTesting() throws InterruptedException  {
    	CommContext commContext = null;
    	
        if (null == this._commContextId) {
            commContext = CommManager.createContext("00000000-0000-0000-0000-000000000000", getContext(), new LoggingResultReceiver(), false);
            this._commContextId = commContext.getCommContextId();
            
            commContext.registerFailureCallback(new CommFailureCallback());
        } else {
            commContext = CommManager.retrieveContext(this._commContextId);
        }

        return commContext;
    }
    
    /**
     * Prints the stack trace of each Throwable in the values of the map returned by getExceptions.
     */
    protected void dumpCommContextExceptionsToDebugLog(CommContext commContext) {
    	for (Throwable exc : commContext.getExceptions().values()) {
			exc.printStackTrace();
    	}
    }
    
    /**
     * Blocks until asyncTestNotify has been called, then fails the test if that call reported a
     * failure. The outcome flag is written together with the signal, so a notify that arrived
     * before this wait still decides the outcome.
     */
    protected void asyncTestWait() throws InterruptedException {
		synchronized (this._asyncTestMonitorObject) {
			// The loop, not the wakeup, decides when to stop, which covers spurious wakeups; an
			// interrupt is printed and the wait resumes.
			while (!this._asyncTestWasSignalled) {
				try {
					this._asyncTestMonitorObject.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			// Clearing the signal readies the handshake for the next request, as the 60-request
			// loops in TestComm need.
			this._asyncTestWasSignalled = false;
		}
		
		if (this._testFailed) {
			Assert.fail();
		}        	
    }

    /**
     * Same wait as asyncTestWait with the check reversed: the test passes only if the last notify
     * reported failure.
     */
    protected void asyncTestWaitAssertFailure() throws InterruptedException {
		synchronized (this._asyncTestMonitorObject) {
			while (!this._asyncTestWasSignalled) {
				try {
					this._asyncTestMonitorObject.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			this._asyncTestWasSignalled = false;
		}
		
		if (!this._testFailed) {
			Assert.fail();
		}        	
    }

    /**
     * Runs on callback threads; the outcome is stored before the signal inside the monitor, so the
     * woken waiter reads this call's outcome, and notify wakes the single waiting test thread.
     */
    protected void asyncTestNotify(boolean failed) {
		synchronized (this._asyncTestMonitorObject) {
			this._testFailed = failed;
			
			this._asyncTestWasSignalled = true;
			this._asyncTestMonitorObject.notify();
		}    	
    }
    
    /**
     * Only logs; it never calls asyncTestNotify, so a waiting test is released by request
     * callbacks alone.
     */
    protected class CommFailureCallback implements CommFailureCallbackInterface {

		@Override
		public void networkFailure() {
			System.out.println("## networkFailure() called");
		}

		@Override
		public void authorizationFailure(String subcode) {
			System.out.println(String.format("## authorizationFailure(%1$s) called", subcode));
		}

		@Override
		public void serviceFailure(RequestResult result) {
			System.out.println("## serviceFailure() called");
		}
    }
    
    /**
     * Success notifies false and failure notifies true, each from a finally block so the waiter is
     * released even if logging throws; retries signal nothing, so a wait continues until a final
     * outcome.
     */
    protected class DefaultCallbacks implements CallbackInterface {

		@Override
		public void serviceRequestSucceeded(RequestResult result,
				String documentId, CommContext commContext) {
			try {
				System.out.println(String.format("Request %1$s on CommContext %2$s resulted in a call to serviceRequestSucceeded()", documentId, (null == commContext) ? "" : commContext.getCommContextId()));
				
				if (null != result) {
					// toString(4) pretty-prints with a four-space indent; its JSONException is
					// caught below and the notify in finally still runs.
					System.out.println(result.getResponseJson().toString(4));
					System.out.println(result.getHeaders().toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				asyncTestNotify(false);
			}
		}
		
		@Override
		public void serviceRequestFailed(Exception e, String documentId, CommContext commContext) {
			try {
				System.out.println(String.format("Request %1$s on CommContext %2$s resulted in a call to serviceRequestFailed(). %3$s", documentId, (null == commContext) ? "" : commContext.getCommContextId(), (null == e) ? "" : e.getMessage()));
				
				if (null != e) {
					e.printStackTrace();
				}
			} finally {
				asyncTestNotify(true);
			}
		}

		/**
		 * @see com.beltetor.sdk.comm.CallbackInterface#serviceRequestRetry(Exception, String, CommContext, int)
		 */
		@Override
		public void serviceRequestRetry(Exception e, String requestId,
				CommContext commContext, int retryCount) {
			// Do nothing
		}
    }
}
