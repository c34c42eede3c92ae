// Stand-in for the host platform: system settings (see EnoviaResourceBundle).
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public class FrameworkProperties {
	public static String getProperty(Context context, String key) throws FrameworkException {
		return EnoviaResourceBundle.getProperty(context, key);
	}
}
