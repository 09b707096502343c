// Stand-in for the UPnP library (not served by any registry): works in-process only.
package org.teleal.cling.model.types;

public class UDAServiceId extends ServiceId {

	public UDAServiceId(String id) {
		super("upnp-org", id);
	}
}
