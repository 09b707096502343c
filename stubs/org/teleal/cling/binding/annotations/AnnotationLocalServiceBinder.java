// Stand-in for the UPnP library (not served by any registry): works in-process only.
package org.teleal.cling.binding.annotations;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.binding.LocalServiceBindingException;
import org.teleal.cling.model.meta.Action;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.types.UDAServiceId;

public class AnnotationLocalServiceBinder {

	// The service's actions are the @UpnpAction methods; an action's name defaults to the method
	// name with a capital first letter, its arguments are named by the annotations.
	public <T> LocalService<T> read(Class<T> clazz) throws LocalServiceBindingException {
		UpnpService service = clazz.getAnnotation(UpnpService.class);
		if (service == null) {
			throw new LocalServiceBindingException("Not an @UpnpService: " + clazz.getName());
		}
		List<Action> actions = new ArrayList<Action>();
		for (Method m : clazz.getMethods()) {
			UpnpAction a = m.getAnnotation(UpnpAction.class);
			if (a == null) {
				continue;
			}
			String name = a.name().length() > 0 ? a.name()
					: Character.toUpperCase(m.getName().charAt(0)) + m.getName().substring(1);
			Annotation[][] params = m.getParameterAnnotations();
			String[] in = new String[params.length];
			for (int i = 0; i < params.length; i++) {
				for (Annotation p : params[i]) {
					if (p instanceof UpnpInputArgument) {
						in[i] = ((UpnpInputArgument) p).name();
					}
				}
				if (in[i] == null) {
					throw new LocalServiceBindingException("Parameter without @UpnpInputArgument: " + m);
				}
			}
			String[] out = new String[a.out().length];
			for (int i = 0; i < out.length; i++) {
				out[i] = a.out()[i].name();
			}
			actions.add(new Action(name, m, in, out));
		}
		return new LocalService<T>(new UDAServiceId(service.serviceId().value()), actions);
	}
}
