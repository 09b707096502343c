// Stand-in for the UPnP library (not served by any registry): works in-process only.
package org.teleal.cling.model.types;

// Equal when namespace, type and version are.
public class DeviceType {

	private final String namespace;
	private final String type;
	private final int version;

	public DeviceType(String namespace, String type, int version) {
		this.namespace = namespace;
		this.type = type;
		this.version = version;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DeviceType)) {
			return false;
		}
		DeviceType that = (DeviceType) o;
		return namespace.equals(that.namespace) && type.equals(that.type) && version == that.version;
	}

	@Override
	public int hashCode() {
		return (namespace + ":" + type).hashCode() * 31 + version;
	}
}
