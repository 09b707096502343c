// Stand-in for the UPnP library (not served by any registry): works in-process only.
package org.teleal.cling.model;

public class ValidationException extends Exception {

	public ValidationException(String message) {
		super(message);
	}
}
