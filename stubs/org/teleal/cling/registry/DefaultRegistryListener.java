// Stand-in for the UPnP library (not served by any registry): works in-process only.
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.RemoteDevice;

public class DefaultRegistryListener {

	public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
	}

	public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
	}
}
