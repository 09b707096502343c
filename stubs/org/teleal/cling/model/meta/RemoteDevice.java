// Stand-in for the UPnP library (not served by any registry): works in-process only.
package org.teleal.cling.model.meta;

// What a search finds: another service's local device, with the same UDN, type, details and services.
public class RemoteDevice extends Device {

	public RemoteDevice(LocalDevice device) {
		super(device.getIdentity(), device.getType(), device.getDetails(), device.services);
	}
}
