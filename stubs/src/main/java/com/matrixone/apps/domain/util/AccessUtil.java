// Stand-in for the host platform: access grants (the store holds no access rules: every user has every right).
package com.matrixone.apps.domain.util;

import matrix.db.Access;
import matrix.db.AccessList;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectList;
import matrix.db.Context;
import matrix.util.MatrixException;

public class AccessUtil {
	private final AccessList accessList = new AccessList();

	/** An access mask holding the remove right. */
	public Access getRemoveAccess() { return new Access(true); }

	public static boolean hasRemoveAccess(Access mask) { return mask != null && mask.hasAllAccess(); }

	/** Collects a grant of the access rights for a user (the grantor is the user the grant runs as). */
	public void setAccess(String user, String grantor, String access) {
		Access a = new Access(access != null && !access.isEmpty());
		a.setUser(user);
		accessList.add(a);
	}

	public AccessList getAccessList() { return accessList; }

	public static void grantAccess(Context context, BusinessObjectList objects, AccessList access, String grantor) throws FrameworkException {
		try {
			BusinessObject.grantAccessRights(context, objects, access);
		} catch (MatrixException e) {
			throw new FrameworkException(e);
		}
	}
}
