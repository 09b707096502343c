// Stand-in for the UPnP library (not served by any registry): works in-process only.
package org.teleal.cling.binding.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface UpnpServiceId {

	String value();
}
