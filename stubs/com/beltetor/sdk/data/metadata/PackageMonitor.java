// Stand-in for the reward/billing SDK: answers unpaid and reaches no server.
package com.beltetor.sdk.data.metadata;

import com.beltetor.sdk.comm.CommContext;

public class PackageMonitor {

	private void pushSuccessNotification(CommContext commContext, String packageName, long id) {
	}
}
