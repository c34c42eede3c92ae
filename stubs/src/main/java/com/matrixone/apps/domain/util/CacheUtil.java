// Stand-in for the host platform: a per-user cache held for the life of the process.
package com.matrixone.apps.domain.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import matrix.db.Context;

public class CacheUtil {
	private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

	private static String key(Context context, String name) { return context.getUser() + "|" + name; }

	public static Object getCacheObject(Context context, String name) throws FrameworkException { return CACHE.get(key(context, name)); }

	public static void setCacheObject(Context context, String name, Object value) throws FrameworkException {
		if (value == null) CACHE.remove(key(context, name)); else CACHE.put(key(context, name), value);
	}

	public static void removeCacheObject(Context context, String name) throws FrameworkException { CACHE.remove(key(context, name)); }

	public static String getCacheString(Context context, String name) throws FrameworkException {
		Object o = getCacheObject(context, name);
		return o == null ? null : o.toString();
	}

	@SuppressWarnings("rawtypes")
	public static Map getCacheMap(Context context, String name) throws FrameworkException { return (Map) getCacheObject(context, name); }

	@SuppressWarnings("rawtypes")
	public static void setCacheMap(Context context, String name, Map map) throws FrameworkException { setCacheObject(context, name, map); }
}
