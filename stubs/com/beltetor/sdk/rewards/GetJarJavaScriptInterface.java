// Stand-in for the reward/billing SDK: answers unpaid and reaches no server.
package com.beltetor.sdk.rewards;

public class GetJarJavaScriptInterface {

	public void reloadView(boolean reauthorize) {
	}
}
