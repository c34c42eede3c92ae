// Stand-in for the host platform: a workspace folder object.
package com.matrixone.apps.common;

import java.util.Map;

import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Context;
import matrix.util.StringList;

public class WorkspaceVault extends DomainObject {
	public WorkspaceVault() { super(); }

	public SubscriptionManager getSubscriptionManager() { return new SubscriptionManager(this); }

	/** The selects of the outermost folder above this one (through Sub Vaults), this one when it has no parent folder. */
	public Map getTopLevelVault(Context context, StringList selects) throws FrameworkException {
		String id = getObjectId();
		String parent;
		while (!(parent = DomainObject.newInstance(context, id).getInfo(context, "to[" + RELATIONSHIP_SUB_VAULTS + "].from.id")).isEmpty()) id = parent;
		return DomainObject.newInstance(context, id).getInfo(context, selects);
	}
}
