// Stand-in for the UPnP library (not served by any registry): works in-process only.
package org.teleal.cling.model.types;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class UDN {

	private final String identifier;

	private UDN(String identifier) {
		this.identifier = identifier;
	}

	// the same salt always gives the same (name-based) UDN
	public static UDN uniqueSystemIdentifier(String salt) {
		return new UDN(UUID.nameUUIDFromBytes(salt.getBytes(StandardCharsets.UTF_8)).toString());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UDN && identifier.equals(((UDN) o).identifier);
	}

	@Override
	public int hashCode() {
		return identifier.hashCode();
	}

	@Override
	public String toString() {
		return "uuid:" + identifier;
	}
}
