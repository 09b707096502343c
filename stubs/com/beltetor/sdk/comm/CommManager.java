// Stand-in for the reward/billing SDK: answers unpaid and reaches no server.
package com.beltetor.sdk.comm;

import android.content.Context;
import android.os.ResultReceiver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CommManager {

	private static final Map<String, CommContext> contexts = new ConcurrentHashMap<String, CommContext>();

	public static CommContext createContext(String appToken, Context context, ResultReceiver resultReceiver, boolean flag) {
		CommContext c = new CommContext();
		contexts.put(c.getCommContextId(), c);
		return c;
	}

	public static CommContext retrieveContext(String commContextId) {
		return contexts.get(commContextId);
	}

	public static void reauthorizeContext(CommContext commContext) {
	}

	public static void cancelRequest(String requestId) throws InterruptedException {
	}
}
