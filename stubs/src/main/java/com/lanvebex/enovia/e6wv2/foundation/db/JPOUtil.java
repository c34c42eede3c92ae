// Stand-in for the host platform: e6w v2 hand-over of service parameters to a handler through String[] arguments.
package com.lanvebex.enovia.e6wv2.foundation.db;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class JPOUtil {
	/** Objects handed over in this process, by the key that stands for them in the argument array. */
	private static final Map<String, Object> PACKED = new ConcurrentHashMap<String, Object>();

	public static String[] packArgs(Object args) {
		String key = UUID.randomUUID().toString();
		PACKED.put(key, args);
		return new String[] { key };
	}

	public static Object unpackArgs(String[] args) {
		return args == null || args.length == 0 ? null : PACKED.get(args[0]);
	}

	/** Forgets what {@link #packArgs} handed over once the call is done. */
	public static void release(String[] args) {
		if (args != null && args.length > 0) {
			PACKED.remove(args[0]);
		}
	}
}
