// Stand-in for the host platform: schema name lookup, admin properties and environment properties.
package com.matrixone.apps.domain.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import matrix.db.Context;
import matrix.db.Schema;

public class PropertyUtil {
	/** Admin properties: key "adminType|adminName|property"; a null admin means the context user. */
	private static final Map<String, String> ADMIN = new ConcurrentHashMap<>();

	/** Symbolic names registered while running (RegistrationUtil), over those of the schema file. */
	private static final Map<String, String> REGISTERED = new ConcurrentHashMap<>();

	static void register(String symbolicName, String realName) { REGISTERED.put(symbolicName, realName); }

	/** Real name of a symbolic name from the schema file; "" when the name is not registered. */
	public static String getSchemaProperty(String symbolicName) {
		String real = symbolicName == null ? null : REGISTERED.get(symbolicName);
		if (real == null) real = Schema.get(symbolicName);
		return real == null ? "" : real;
	}

	public static String getSchemaProperty(Context context, String symbolicName) {
		return getSchemaProperty(symbolicName);
	}

	public static String getSchemaProperty(Context context, String app, String vault, String symbolicName) {
		return getSchemaProperty(symbolicName);
	}

	private static String key(Context context, String adminType, String adminName, String property) {
		if (adminType == null || adminName == null) { adminType = "person"; adminName = context.getUser(); }
		return adminType + "|" + adminName + "|" + property;
	}

	public static String getAdminProperty(Context context, String adminType, String adminName, String property) {
		String v = ADMIN.get(key(context, adminType, adminName, property));
		return v == null ? "" : v;
	}

	public static void setAdminProperty(Context context, String adminType, String adminName, String property, String value) throws FrameworkException {
		ADMIN.put(key(context, adminType, adminName, property), value == null ? "" : value);
	}

	public static void removeAdminProperty(Context context, String adminType, String adminName, String property) throws FrameworkException {
		ADMIN.remove(key(context, adminType, adminName, property));
	}

	/** Session environment first, then the process settings (system property, then OS environment). */
	public static String getEnvironmentProperty(Context context, String name) {
		String v = context == null ? null : context.getEnv(name);
		if (v == null) v = System.getProperty(name);
		if (v == null) v = System.getenv(name);
		return v == null ? "" : v;
	}
}
