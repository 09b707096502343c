// Stand-in for the reward/billing SDK: answers unpaid and reaches no server.
package com.beltetor.sdk.utilities;

public class StringUtility {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
