// Stand-in for the reward/billing SDK: answers unpaid and reaches no server.
package com.beltetor.sdk.comm;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

// Nothing is authorized with a server, so the waits return at once.
public class CommContext {

	private final String id = UUID.randomUUID().toString();
	private String _authToken;
	private CommFailureCallbackInterface failureCallback;

	public String getCommContextId() {
		return id;
	}

	public String getSdkUserAgent() {
		return "SDK stand-in";
	}

	public String getUserAccessId() {
		return null;
	}

	public Map<String, Exception> getExceptions() {
		return new HashMap<String, Exception>();
	}

	public void registerFailureCallback(CommFailureCallbackInterface callback) {
		failureCallback = callback;
	}

	public void waitForAuthorization() throws InterruptedException {
	}

	public void waitForUserAccess() throws InterruptedException {
	}

	public void waitForUserDevice() throws InterruptedException {
	}
}
