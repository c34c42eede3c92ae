// Stand-in for the host platform: settings of the file server, read from system properties.
package com.matrixone.fcs.common;

public class Resources {
	public static String get(String key, String defaultValue) {
		return System.getProperty(key, defaultValue);
	}

	/** A URL setting; by default the server on this machine (port: setting slm.port, default 8080) and the path. */
	public static String url(String key, String path) {
		return get(key, "http://127.0.0.1:" + Integer.getInteger("slm.port", 8080) + path);
	}
}
