// Stand-in for the host platform: JAX-RS application base serving the resource classes a modeler lists.
package com.lanvebex.platform.restServices;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.ws.rs.core.Application;

public abstract class ModelerBase extends Application {
	public abstract Class<?>[] getServices();

	@Override
	public Set<Class<?>> getClasses() {
		return new LinkedHashSet<Class<?>>(Arrays.asList(getServices()));
	}
}
