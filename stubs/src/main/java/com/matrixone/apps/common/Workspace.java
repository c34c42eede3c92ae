// Stand-in for the host platform: a workspace (project) object.
package com.matrixone.apps.common;

import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Context;

public class Workspace extends DomainObject {
	public Workspace() { super(); }

	public Workspace(String id) { super(id); }

	public SubscriptionManager getSubscriptionManager() { return new SubscriptionManager(this); }

	/** The owner of the workspace leads it. */
	public boolean isProjectLead(Context context, Person person) throws FrameworkException {
		return getInfo(context, SELECT_OWNER).equals(person.getInfo(context, SELECT_NAME));
	}
}
