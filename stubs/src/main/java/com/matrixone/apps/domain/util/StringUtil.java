// Stand-in for the host platform: string helpers.
package com.matrixone.apps.domain.util;

public class StringUtil {
	public static String join(String[] values, String separator) {
		return values == null ? "" : String.join(separator, values);
	}
}
