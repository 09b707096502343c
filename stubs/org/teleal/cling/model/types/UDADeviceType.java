// Stand-in for the UPnP library (not served by any registry): works in-process only.
package org.teleal.cling.model.types;

public class UDADeviceType extends DeviceType {

	public UDADeviceType(String type, int version) {
		super("schemas-upnp-org", type, version);
	}
}
