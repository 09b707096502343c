// Stand-in for the UPnP library (not served by any registry): works in-process only.
package org.teleal.cling.model.meta;

public class DeviceDetails {

	private final String friendlyName;
	final ManufacturerDetails manufacturerDetails;
	final ModelDetails modelDetails;

	public DeviceDetails(String friendlyName, ManufacturerDetails manufacturerDetails, ModelDetails modelDetails) {
		this.friendlyName = friendlyName;
		this.manufacturerDetails = manufacturerDetails;
		this.modelDetails = modelDetails;
	}

	public String getFriendlyName() {
		return friendlyName;
	}
}
