// Stand-in for the reward/billing SDK: answers unpaid and reaches no server.
package com.beltetor.sdk.comm;

// No configuration is fetched, so no directive has a value.
public class GetJarConfig {

	public static GetJarConfig getInstance(CommContext commContext, boolean refresh) {
		return new GetJarConfig();
	}

	public String getDirectiveValue(String name) {
		return null;
	}
}
