// Stand-in for the UPnP library (not served by any registry): works in-process only.
package org.teleal.cling.model.types;

// Equal when namespace and id are.
public class ServiceId {

	private final String namespace;
	private final String id;

	public ServiceId(String namespace, String id) {
		this.namespace = namespace;
		this.id = id;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ServiceId && namespace.equals(((ServiceId) o).namespace) && id.equals(((ServiceId) o).id);
	}

	@Override
	public int hashCode() {
		return (namespace + ":" + id).hashCode();
	}
}
