// Stand-in for the UPnP library (not served by any registry): works in-process only.
package org.teleal.cling.binding;

public class LocalServiceBindingException extends Exception {

	public LocalServiceBindingException(String message) {
		super(message);
	}
}
