// Stand-in for the UPnP library (not served by any registry): works in-process only.
package org.teleal.cling;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public interface UpnpService {

	Registry getRegistry();

	ControlPoint getControlPoint();

	void shutdown();
}
