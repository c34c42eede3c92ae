// Stand-in for the host platform: ownership (organization/project access) entries of objects, held in memory.
package com.matrixone.apps.domain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;

import matrix.db.Context;
import matrix.db.Store;

@SuppressWarnings({"rawtypes", "unchecked"})
public class DomainAccess {
	private static final Map<String, List<Map>> OWNERSHIP = new ConcurrentHashMap<>();

	/** Adds an ownership entry ("org", "project", "access", "comment") on an object. */
	public static void createObjectOwnership(Context context, String objectId, String org, String project, String access, String comment)
			throws FrameworkException {
		if (!Store.exists(objectId)) throw new FrameworkException("Business object '" + objectId + "' does not exist");
		Map m = new HashMap();
		m.put("org", org == null ? "" : org);
		m.put("project", project == null ? "" : project);
		m.put("access", access == null ? "" : access);
		m.put("comment", comment == null ? "" : comment);
		OWNERSHIP.computeIfAbsent(objectId.trim(), k -> new CopyOnWriteArrayList<>()).add(m);
	}

	/** The ownership entries of an object, in the order they were made. */
	public static MapList getAccessSummaryList(Context context, String objectId) throws FrameworkException {
		MapList ml = new MapList();
		if (objectId != null) for (Map m : OWNERSHIP.getOrDefault(objectId.trim(), List.of())) ml.add(new HashMap(m));
		return ml;
	}
}
