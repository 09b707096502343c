// Stand-in for the reward/billing SDK: answers unpaid and reaches no server.
package com.beltetor.sdk.comm;

public interface CallbackInterface {

	void serviceRequestSucceeded(RequestResult result, String documentId, CommContext commContext);

	void serviceRequestFailed(Exception e, String documentId, CommContext commContext);

	void serviceRequestRetry(Exception e, String requestId, CommContext commContext, int retryCount);
}
