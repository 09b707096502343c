// Stand-in for the reward/billing SDK: answers unpaid and reaches no server.
package com.beltetor.sdk.utilities;

import android.content.Context;

// No installation or device is registered with the vendor, so there are no ids.
public class Utility {

	public static String getInstallationID(Context context) {
		return null;
	}

	public static String getDeviceObjectId(Context context) {
		return null;
	}
}
