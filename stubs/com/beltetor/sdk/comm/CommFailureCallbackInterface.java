// Stand-in for the reward/billing SDK: answers unpaid and reaches no server.
package com.beltetor.sdk.comm;

public interface CommFailureCallbackInterface {

	void networkFailure();

	void authorizationFailure(String subcode);

	void serviceFailure(RequestResult result);
}
