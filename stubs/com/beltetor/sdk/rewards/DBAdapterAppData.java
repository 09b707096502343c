// Stand-in for the reward/billing SDK: answers unpaid and reaches no server.
package com.beltetor.sdk.rewards;

import android.content.Context;

// Keeps no app data.
public class DBAdapterAppData {

	public DBAdapterAppData(Context context) {
	}

	public void appDataUpsert(AppData appData) {
	}

	public void usageIncrementLaunchCount(String packageName, long timestamp) {
	}

	public int getOldest(String table) {
		return -1;
	}

	public void removeTask(int id, String table) {
	}
}
