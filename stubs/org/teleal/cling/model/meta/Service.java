// Stand-in for the UPnP library (not served by any registry): works in-process only.
package org.teleal.cling.model.meta;

import java.util.List;

import org.teleal.cling.model.types.ServiceId;

public abstract class Service {

	private final ServiceId serviceId;
	private final List<Action> actions;

	protected Service(ServiceId serviceId, List<Action> actions) {
		this.serviceId = serviceId;
		this.actions = actions;
	}

	public ServiceId getServiceId() {
		return serviceId;
	}

	public Action getAction(String name) {
		for (Action a : actions) {
			if (a.getName().equals(name)) {
				return a;
			}
		}
		return null;
	}
}
