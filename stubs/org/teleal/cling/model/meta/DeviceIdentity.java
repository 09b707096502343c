// Stand-in for the UPnP library (not served by any registry): works in-process only.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.UDN;

public class DeviceIdentity {

	private final UDN udn;

	public DeviceIdentity(UDN udn) {
		this.udn = udn;
	}

	public UDN getUdn() {
		return udn;
	}
}
