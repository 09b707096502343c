// Stand-in for the UPnP library (not served by any registry): works in-process only.
package org.teleal.cling.android;

import org.teleal.cling.UpnpService;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public interface AndroidUpnpService {

	UpnpService get();

	Registry getRegistry();

	ControlPoint getControlPoint();
}
