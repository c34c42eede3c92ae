// Stand-in for the host platform: registers a symbolic name for an admin object.
package com.matrixone.apps.domain.util;

import java.util.Map;

import matrix.db.Context;

public class RegistrationUtil {
	/** Registers txtSymbolicName for the admin named lstunregisteredadmins; later schema lookups resolve it. */
	public void createRegistration(Context context, Map<String, String> registration) throws FrameworkException {
		String symbolic = registration.get("txtSymbolicName"), name = registration.get("lstunregisteredadmins");
		if (symbolic == null || symbolic.isEmpty() || name == null || name.isEmpty()) throw new FrameworkException("Symbolic name and admin name are needed");
		PropertyUtil.register(symbolic, name);
	}
}
