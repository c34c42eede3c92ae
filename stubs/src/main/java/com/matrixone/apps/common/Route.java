// Stand-in for the host platform: a route object.
package com.matrixone.apps.common;

import java.util.Map;

import com.matrixone.apps.domain.DomainObject;

import matrix.db.Context;
import matrix.db.Store;
import matrix.util.MatrixException;

public class Route extends DomainObject {
	public Route() { super(); }

	/** Connects each object to the route (Object Route), with its base state from the map. */
	public void AddContent(Context context, String[] objectIds, Map stateMap) throws MatrixException {
		for (String id : objectIds) {
			String relId = Store.connect(context, RELATIONSHIP_OBJECT_ROUTE, id, getObjectId());
			Object state = stateMap == null ? null : stateMap.get(id);
			if (state != null) Store.setAttribute(context, relId, "Route Base State", state.toString());
		}
	}

	public void setState(Context context, String state) throws MatrixException {
		Store.setState(context, getObjectId(), state);
	}
}
