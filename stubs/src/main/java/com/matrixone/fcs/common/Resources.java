// Stand-in for the host platform: settings of the file server, read from system properties.
package com.matrixone.fcs.common;

public class Resources {
	public static String get(String key, String defaultValue) {
		return System.getProperty(key, defaultValue);
	}
}
