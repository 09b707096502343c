// Stand-in for the UPnP library (not served by any registry): works in-process only.
package org.teleal.cling.model.meta;

import java.util.List;

import org.teleal.cling.model.DefaultServiceManager;
import org.teleal.cling.model.types.ServiceId;

public class LocalService<T> extends Service {

	private DefaultServiceManager<T> manager;

	public LocalService(ServiceId serviceId, List<Action> actions) {
		super(serviceId, actions);
		for (Action a : actions) {
			a.setService(this);
		}
	}

	public DefaultServiceManager<T> getManager() {
		return manager;
	}

	public void setManager(DefaultServiceManager<T> manager) {
		this.manager = manager;
	}
}
