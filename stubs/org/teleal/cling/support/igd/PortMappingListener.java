// Stand-in for the UPnP library (not served by any registry): works in-process only.
package org.teleal.cling.support.igd;

import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.support.model.PortMapping;

// Waits for an Internet gateway device to ask it for the mapping. No such device exists in-process,
// so the listener ignores every device it hears of and never maps a port.
public class PortMappingListener extends DefaultRegistryListener {

	protected final PortMapping portMapping;

	public PortMappingListener(PortMapping portMapping) {
		this.portMapping = portMapping;
	}
}
