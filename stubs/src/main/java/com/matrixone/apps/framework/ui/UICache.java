// Stand-in for the host platform: the UI cache. The stand-in holds no UI commands (admin objects of the UI).
package com.matrixone.apps.framework.ui;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;

public class UICache {
	/** The command of that name; null, as no command is registered. */
	public static HashMap getCommand(Context context, String name) {
		return null;
	}

	/** True when the command names no roles or one of them is among the user's assignments. */
	public static boolean checkAccess(Map command, StringList assignments) {
		Object roles = command == null ? null : command.get("roles");
		if (!(roles instanceof List) || ((List) roles).isEmpty()) return true;
		for (Object r : (List) roles) if (assignments.contains(r)) return true;
		return false;
	}
}
