// Stand-in for the host platform: type information from the schema.
package com.matrixone.apps.domain.util;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.db.Schema;

public class mxType {
	/**
	 * Policies governing a type, from the schema line {@code type.<Type>.policies=P1,P2}; with inherited, a type
	 * listing none takes those of its nearest ancestor listing some. Each Map holds the policy "name".
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public static MapList getPolicies(Context context, String type, boolean inherited) throws FrameworkException {
		MapList l = new MapList();
		for (String t = type; t != null && l.isEmpty(); t = inherited ? Schema.parent(t) : null) {
			String v = Schema.get("type." + t + ".policies");
			if (v == null) continue;
			for (String p : v.split(",")) {
				if (p.trim().isEmpty()) continue;
				Map m = new HashMap();
				m.put("name", p.trim());
				l.add(m);
			}
		}
		return l;
	}
}
