// Stand-in for the UPnP library (not served by any registry): works in-process only.
package org.teleal.cling;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public class UpnpServiceImpl implements UpnpService {

	// every running service of this process; a search reaches their local devices
	private static final List<UpnpServiceImpl> live = new CopyOnWriteArrayList<UpnpServiceImpl>();

	private final Registry registry = new Registry();
	private final ControlPoint controlPoint = new ControlPoint(registry);

	public UpnpServiceImpl(AndroidUpnpServiceConfiguration configuration) {
		live.add(this);
	}

	public static List<UpnpServiceImpl> getLiveServices() {
		return Collections.unmodifiableList(live);
	}

	public Registry getRegistry() {
		return registry;
	}

	public ControlPoint getControlPoint() {
		return controlPoint;
	}

	public void shutdown() {
		live.remove(this);
	}
}
