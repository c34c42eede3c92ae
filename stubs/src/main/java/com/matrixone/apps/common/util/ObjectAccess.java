// Stand-in for the host platform: object access helpers.
package com.matrixone.apps.common.util;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;

public class ObjectAccess {
	private static final Map<String, String> RIGHTS = new HashMap<String, String>();
	static {
		RIGHTS.put("Read", "read,show");
		RIGHTS.put("Read Write", "read,show,modify,checkin,checkout,lock,unlock");
		RIGHTS.put("Add", "read,show,modify,checkin,checkout,lock,unlock,fromconnect,toconnect");
		RIGHTS.put("Remove", "read,show,modify,checkin,checkout,lock,unlock,delete,fromdisconnect,todisconnect");
		RIGHTS.put("Add Remove", "read,show,modify,checkin,checkout,lock,unlock,fromconnect,toconnect,delete,fromdisconnect,todisconnect");
		RIGHTS.put("Full", "all");
	}

	/** An access level (Read, Read Write, Add, Remove, Add Remove, Full) as its access rights; other text as it is. */
	public static String setAccessRight(Context context, String access, String language) {
		String r = RIGHTS.get(access);
		return r == null ? access : r;
	}
}
