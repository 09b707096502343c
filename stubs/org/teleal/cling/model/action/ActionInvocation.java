// Stand-in for the UPnP library (not served by any registry): works in-process only.
package org.teleal.cling.model.action;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.teleal.cling.model.meta.Action;

public class ActionInvocation {

	protected final Action action;
	private final Map<String, ActionArgumentValue> output = new ConcurrentHashMap<String, ActionArgumentValue>();

	public ActionInvocation(Action action) {
		this.action = action;
	}

	public Action getAction() {
		return action;
	}

	// null until the action has run and set this output
	public ActionArgumentValue getOutput(String name) {
		return output.get(name);
	}

	public void setOutput(String name, Object value) {
		output.put(name, new ActionArgumentValue(value));
	}
}
