// Stand-in for the UPnP library (not served by any registry): works in-process only.
package org.teleal.cling.model.meta;

import java.util.Collections;

import org.teleal.cling.model.ValidationException;
import org.teleal.cling.model.types.DeviceType;

public class LocalDevice extends Device {

	final Icon icon;

	public LocalDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details, LocalService<?> service)
			throws ValidationException {
		this(identity, type, details, null, service);
	}

	public LocalDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details, Icon icon, LocalService<?> service)
			throws ValidationException {
		super(identity, type, details, Collections.<Service>singletonList(service));
		if (identity == null || identity.getUdn() == null || type == null || details == null || service == null) {
			throw new ValidationException("A device needs a UDN, a type, details and a service");
		}
		this.icon = icon;
	}
}
