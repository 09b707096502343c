// Stand-in for the UPnP library (not served by any registry): works in-process only.
package org.teleal.cling.model.meta;

import java.lang.reflect.Method;

// An @UpnpAction method of a bound service class, with its argument names.
public class Action {

	private final String name;
	private final Method method;
	private final String[] inputNames;
	private final String[] outputNames;
	private LocalService<?> service;

	public Action(String name, Method method, String[] inputNames, String[] outputNames) {
		this.name = name;
		this.method = method;
		this.inputNames = inputNames;
		this.outputNames = outputNames;
	}

	public String getName() {
		return name;
	}

	public Method getMethod() {
		return method;
	}

	public String[] getInputNames() {
		return inputNames;
	}

	public String[] getOutputNames() {
		return outputNames;
	}

	public LocalService<?> getService() {
		return service;
	}

	void setService(LocalService<?> service) {
		this.service = service;
	}
}
