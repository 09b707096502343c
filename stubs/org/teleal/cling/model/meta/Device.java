// Stand-in for the UPnP library (not served by any registry): works in-process only.
package org.teleal.cling.model.meta;

import java.util.List;

import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.ServiceId;

// Devices of one kind are equal when their UDNs are.
public abstract class Device {

	private final DeviceIdentity identity;
	private final DeviceType type;
	private final DeviceDetails details;
	final List<Service> services;

	protected Device(DeviceIdentity identity, DeviceType type, DeviceDetails details, List<Service> services) {
		this.identity = identity;
		this.type = type;
		this.details = details;
		this.services = services;
	}

	public DeviceIdentity getIdentity() {
		return identity;
	}

	public DeviceType getType() {
		return type;
	}

	public DeviceDetails getDetails() {
		return details;
	}

	public Service findService(ServiceId serviceId) {
		for (Service s : services) {
			if (s.getServiceId().equals(serviceId)) {
				return s;
			}
		}
		return null;
	}

	public String getDisplayString() {
		return details.manufacturerDetails.manufacturer + " " + details.modelDetails.modelName
				+ " " + details.modelDetails.modelNumber;
	}

	// in-process devices are complete as soon as they are found
	public boolean isFullyHydrated() {
		return true;
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass()
				&& identity.getUdn().equals(((Device) o).identity.getUdn());
	}

	@Override
	public int hashCode() {
		return identity.getUdn().hashCode();
	}
}
