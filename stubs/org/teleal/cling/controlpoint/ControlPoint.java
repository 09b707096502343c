// Stand-in for the UPnP library (not served by any registry): works in-process only.
package org.teleal.cling.controlpoint;

import java.lang.reflect.InvocationTargetException;

import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.model.DefaultServiceManager;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.Registry;

public class ControlPoint {

	private final Registry registry;

	public ControlPoint(Registry registry) {
		this.registry = registry;
	}

	// Finds the devices registered by every running service of this process (this one's too).
	public void search() {
		for (UpnpServiceImpl service : UpnpServiceImpl.getLiveServices()) {
			for (LocalDevice device : service.getRegistry().getLocalDevices()) {
				registry.addDevice(new RemoteDevice(device));
			}
		}
	}

	// Runs the action's method on the service's implementation on another thread; the return value
	// becomes the first output argument. Callers set no inputs, so input arguments are null.
	public void execute(final ActionCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				ActionInvocation invocation = callback.actionInvocation;
				Action action = invocation.getAction();
				if (action == null || action.getService().getManager() == null) {
					callback.failure(invocation, null, "No such action or no implementation");
					return;
				}
				DefaultServiceManager<?> manager = action.getService().getManager();
				Object result;
				try {
					synchronized (manager) {
						result = action.getMethod().invoke(manager.getImplementation(),
								new Object[action.getInputNames().length]);
					}
				} catch (InvocationTargetException e) {
					callback.failure(invocation, null, "Action failed: " + e.getCause());
					return;
				} catch (Exception e) {
					callback.failure(invocation, null, "Action failed: " + e);
					return;
				}
				if (action.getOutputNames().length > 0) {
					invocation.setOutput(action.getOutputNames()[0], result);
				}
				callback.success(invocation);
			}
		}).start();
	}
}
