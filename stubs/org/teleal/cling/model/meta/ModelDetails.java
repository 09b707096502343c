// Stand-in for the UPnP library (not served by any registry): works in-process only.
package org.teleal.cling.model.meta;

public class ModelDetails {

	final String modelName;
	final String modelDescription;
	final String modelNumber;

	public ModelDetails(String modelName, String modelDescription, String modelNumber) {
		this.modelName = modelName;
		this.modelDescription = modelDescription;
		this.modelNumber = modelNumber;
	}
}
