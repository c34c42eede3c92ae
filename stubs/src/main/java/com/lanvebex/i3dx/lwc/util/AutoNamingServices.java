// Stand-in for the host platform: the automatic naming service, one counter per type for the life of the process.
package com.lanvebex.i3dx.lwc.util;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;

public class AutoNamingServices {
	private static final Map<String, Integer> COUNTERS = new HashMap<String, Integer>();

	/** Reserves count successive numbers for the type. */
	public static synchronized int[] getIds(Context context, String type, String prefix, String suffix, String pattern, int count) {
		int next = COUNTERS.getOrDefault(type, 1);
		int[] ids = new int[count];
		for (int i = 0; i < count; i++) ids[i] = next++;
		COUNTERS.put(type, next);
		return ids;
	}
}
