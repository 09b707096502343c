// Stand-in for the reward/billing SDK: answers unpaid and reaches no server.
package com.beltetor.sdk;

import android.content.Context;
import android.os.ResultReceiver;

import java.util.UUID;

public class GetJarContext {

	private final String id = UUID.randomUUID().toString();
	private final Context androidContext;
	final ResultReceiver resultReceiver;

	GetJarContext(Context androidContext, ResultReceiver resultReceiver) {
		this.androidContext = androidContext;
		this.resultReceiver = resultReceiver;
	}

	public Context getAndroidContext() {
		return androidContext;
	}

	public String getGetJarContextId() {
		return id;
	}
}
