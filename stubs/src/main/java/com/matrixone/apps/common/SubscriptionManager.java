// Stand-in for the host platform: the subscription manager; published events are recorded in memory.
package com.matrixone.apps.common;

import java.util.ArrayList;
import java.util.List;

import com.matrixone.apps.domain.DomainObject;

import matrix.db.Context;

public class SubscriptionManager {
	/** Published events as {object id, user, event, argument}. */
	private static final List<String[]> EVENTS = new ArrayList<String[]>();
	private final DomainObject object;

	public SubscriptionManager(DomainObject object) { this.object = object; }

	public void publishEvent(Context context, String event, String argument) {
		synchronized (EVENTS) {
			EVENTS.add(new String[] { object.getObjectId(), context.getUser(), event, argument });
		}
	}
}
