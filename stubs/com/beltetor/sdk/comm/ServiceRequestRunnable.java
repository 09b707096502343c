// Stand-in for the reward/billing SDK: answers unpaid and reaches no server.
package com.beltetor.sdk.comm;

import java.io.IOException;

public abstract class ServiceRequestRunnable implements Runnable {

	// a failed read or write is worth retrying
	private static boolean checkForRetryOnException(Exception e) {
		return e instanceof IOException;
	}
}
