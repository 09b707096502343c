// Stand-in for the reward/billing SDK: answers unpaid and reaches no server.
package com.beltetor.sdk;

import android.content.Context;
import android.os.ResultReceiver;

public class GetJarManager {

	public static GetJarContext createContext(String appToken, Context context, ResultReceiver resultReceiver) {
		return new GetJarContext(context, resultReceiver);
	}
}
