// Stand-in for the UPnP library (not served by any registry): works in-process only.
package org.teleal.cling.model.action;

public class ActionArgumentValue {

	private final Object value;

	public ActionArgumentValue(Object value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
