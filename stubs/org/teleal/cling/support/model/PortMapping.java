// Stand-in for the UPnP library (not served by any registry): works in-process only.
package org.teleal.cling.support.model;

public class PortMapping {

	public enum Protocol {
		TCP
	}

	private final int port;
	private final String internalClient;
	private final Protocol protocol;
	private final String description;

	public PortMapping(int port, String internalClient, Protocol protocol, String description) {
		this.port = port;
		this.internalClient = internalClient;
		this.protocol = protocol;
		this.description = description;
	}
}
