// Stand-in for the reward/billing SDK: answers unpaid and reaches no server.
package com.beltetor.sdk.rewards;

public class AppData {

	public enum AppStatus {
		INSTALLED
	}

	public AppData(String packageName, AppStatus status, int versionCode, String versionName,
			String sdkVersion, int flags, String name, String metadata) {
	}
}
