// Stand-in for the host platform: team helpers.
package com.matrixone.apps.team;

import matrix.db.Context;
import matrix.db.Store;

public class TeamUtil {
	/** A project or folder can be deleted when it exists; its content is checked by the caller. */
	public static boolean canProjectDeleted(Context context, String projectId, String objectId) {
		return Store.exists(objectId);
	}
}
