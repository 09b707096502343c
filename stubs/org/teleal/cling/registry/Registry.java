// Stand-in for the UPnP library (not served by any registry): works in-process only.
package org.teleal.cling.registry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.UDN;

// Keeps the local and remote devices of one service; listeners hear of remote ones coming and going
// (on the caller's thread, outside the lock).
public class Registry {

	private final Map<UDN, LocalDevice> localDevices = new LinkedHashMap<UDN, LocalDevice>();
	private final Map<UDN, RemoteDevice> remoteDevices = new LinkedHashMap<UDN, RemoteDevice>();
	private final List<DefaultRegistryListener> listeners = new CopyOnWriteArrayList<DefaultRegistryListener>();

	public void addListener(DefaultRegistryListener listener) {
		listeners.add(listener);
	}

	public void removeListener(DefaultRegistryListener listener) {
		listeners.remove(listener);
	}

	public synchronized void addDevice(LocalDevice device) {
		localDevices.put(device.getIdentity().getUdn(), device);
	}

	public synchronized LocalDevice getLocalDevice(UDN udn, boolean rootOnly) {
		return localDevices.get(udn);
	}

	public synchronized List<LocalDevice> getLocalDevices() {
		return new ArrayList<LocalDevice>(localDevices.values());
	}

	// a device already known is not announced again
	public void addDevice(RemoteDevice device) {
		synchronized (this) {
			if (remoteDevices.containsKey(device.getIdentity().getUdn())) {
				return;
			}
			remoteDevices.put(device.getIdentity().getUdn(), device);
		}
		for (DefaultRegistryListener l : listeners) {
			l.remoteDeviceAdded(this, device);
		}
	}

	public void removeAllRemoteDevices() {
		List<RemoteDevice> removed;
		synchronized (this) {
			removed = new ArrayList<RemoteDevice>(remoteDevices.values());
			remoteDevices.clear();
		}
		for (RemoteDevice device : removed) {
			for (DefaultRegistryListener l : listeners) {
				l.remoteDeviceRemoved(this, device);
			}
		}
	}
}
