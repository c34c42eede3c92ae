// Stand-in for the host platform: component helpers. The stand-in holds no licence: every licence check refuses.
package com.matrixone.apps.common.util;

import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Context;

public class ComponentsUtil {
	public static void checkLicenseReserved(Context context, String license) throws FrameworkException {
		throw new FrameworkException("No licence '" + license + "' is reserved for user '" + context.getUser() + "'");
	}
}
