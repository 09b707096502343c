// Stand-in for the UPnP library (not served by any registry): works in-process only.
package org.teleal.cling.binding.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UpnpAction {

	String name() default "";

	UpnpOutputArgument[] out() default {};
}
