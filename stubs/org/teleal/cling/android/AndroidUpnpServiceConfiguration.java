// Stand-in for the UPnP library (not served by any registry): works in-process only.
package org.teleal.cling.android;

import android.net.wifi.WifiManager;

// No network is used in-process, so the Wi-Fi manager is only kept.
public class AndroidUpnpServiceConfiguration {

	protected final WifiManager wifiManager;

	public AndroidUpnpServiceConfiguration(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}
}
