// Stand-in for the UPnP library (not served by any registry): works in-process only.
package org.teleal.cling.model;

import org.teleal.cling.model.meta.LocalService;

// Creates the service's implementation on first use and keeps it.
public class DefaultServiceManager<T> {

	protected final LocalService<T> service;
	protected final Class<T> serviceClass;
	private T implementation;

	public DefaultServiceManager(LocalService<T> service, Class<T> serviceClass) {
		this.service = service;
		this.serviceClass = serviceClass;
	}

	public synchronized T getImplementation() {
		if (implementation == null) {
			try {
				implementation = serviceClass.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException("Could not create " + serviceClass.getName(), e);
			}
		}
		return implementation;
	}
}
