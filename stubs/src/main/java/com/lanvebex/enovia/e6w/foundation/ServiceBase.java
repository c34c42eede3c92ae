// Stand-in for the host platform: e6w service base (argument access, reading an object's data group).
package com.lanvebex.enovia.e6w.foundation;

import com.lanvebex.enovia.e6w.foundation.jaxb.Datagroup;
import com.lanvebex.enovia.e6w.foundation.jaxb.Service;
import com.matrixone.apps.domain.DomainObject;

import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;

public class ServiceBase {
	/** Fields of the data group read by {@link #getWidgetData}: field name, select expression. */
	private static final String[][] FIELDS = { { "id", "id" }, { "type", "type" }, { "name", "name" },
			{ "revision", "revision" }, { "title", "attribute[Title]" }, { "description", "description" },
			{ "state", "current" }, { "owner", "owner" }, { "originated", "originated" }, { "modified", "modified" },
			{ "cestamp", "cestamp" }, { "physicalid", "physicalid" } };

	/** A widget argument as a string: the first entry of a String[] value, else its text. */
	@SuppressWarnings("rawtypes")
	public static String getArgStr(Map args, String name) {
		Object value = args == null ? null : args.get(name);
		if (value instanceof String[]) {
			value = ((String[]) value).length > 0 ? ((String[]) value)[0] : null;
		}
		return value == null ? null : value.toString();
	}

	/** Runs the data service {@code dataGroup} for the object given as "objectId": one data group of its basic fields. */
	@SuppressWarnings("rawtypes")
	public static Object getWidgetData(Context context, String dataGroup, Map args) throws FoundationException {
		Service service = new Service();
		service.setName(dataGroup);
		String objectId = getArgStr(args, "objectId");
		if (objectId == null || objectId.isEmpty()) {
			return service;
		}
		try {
			StringList selects = new StringList();
			for (String[] field : FIELDS) {
				selects.add(field[1]);
			}
			Map info = DomainObject.newInstance(context, objectId).getInfo(context, selects);
			Datagroup group = new Datagroup();
			group.setObjectId(objectId);
			group.setBusType((String) info.get("type"));
			for (String[] field : FIELDS) {
				Object value = info.get(field[1]);
				group.getDataelements().put(field[0], value == null ? "" : value.toString());
			}
			service.getDatarecords().setName(dataGroup);
			service.getDatarecords().getDatagroups().add(group);
		} catch (Exception e) {
			throw new FoundationException(e);
		}
		return service;
	}
}
