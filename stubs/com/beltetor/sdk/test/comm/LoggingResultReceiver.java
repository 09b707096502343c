// Stand-in for the reward/billing SDK vendor's test helper.
package com.beltetor.sdk.test.comm;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

// Logs the class of each value the SDK reports.
public class LoggingResultReceiver extends ResultReceiver {

	public LoggingResultReceiver() {
		super(null);
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		for (String key : resultData.keySet()) {
			Log.d("SDK", String.format("Callback from the SDK [%1$s]", resultData.get(key).getClass().getName()));
		}
	}
}
