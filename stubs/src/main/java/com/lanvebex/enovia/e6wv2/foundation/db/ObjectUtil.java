// Stand-in for the host platform: e6w v2 object reads (selects of given objects, queries) against the store.
package com.lanvebex.enovia.e6wv2.foundation.db;

import com.lanvebex.enovia.e6wv2.foundation.FoundationException;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Datacollection;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Dataobject;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.QueryData;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Selectable;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.MapList;

import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;

public class ObjectUtil {
	/** Fills the selectables into each data object of the collection, in place, with its type and cestamp. */
	@SuppressWarnings("rawtypes")
	public static void print(Context context, Datacollection collection, List<Selectable> relSelects, List<Selectable> selects, boolean withStamp) throws FoundationException {
		try {
			StringList expressions = expressions(selects);
			for (Dataobject object : collection.getDataobjects()) {
				fill(object, DomainObject.newInstance(context, object.getId()).getInfo(context, expressions), selects);
			}
		} catch (Exception e) {
			throw new FoundationException(e);
		}
	}

	/** The objects matching the query, each with the selectables filled in. */
	@SuppressWarnings("rawtypes")
	public static Datacollection query(Context context, QueryData query, List<Selectable> selects) throws FoundationException {
		Datacollection collection = new Datacollection();
		try {
			short limit = query.getLimit() == null ? 0 : (short) Math.min(query.getLimit().longValue(), Short.MAX_VALUE);
			MapList found = DomainObject.findObjects(context, query.getTypePattern(), "*", "*",
					query.getOwnerPattern(), "*", null, null, true, expressions(selects), limit);
			for (Object info : found) {
				Dataobject object = new Dataobject();
				collection.getDataobjects().add(object);
				fill(object, (Map) info, selects);
			}
		} catch (Exception e) {
			throw new FoundationException(e);
		}
		return collection;
	}

	private static StringList expressions(List<Selectable> selects) {
		StringList expressions = new StringList();
		expressions.add("id");
		expressions.add("type");
		expressions.add("cestamp");
		for (Selectable select : selects) {
			expressions.add(select.getExpression());
		}
		return expressions;
	}

	@SuppressWarnings("rawtypes")
	private static void fill(Dataobject object, Map info, List<Selectable> selects) {
		object.setId(text(info.get("id")));
		object.setType(text(info.get("type")));
		object.setCestamp(text(info.get("cestamp")));
		for (Selectable select : selects) {
			object.getDataelements().put(select.getName(), text(info.get(select.getExpression())));
		}
	}

	private static String text(Object value) {
		if (value instanceof List) {
			return String.join(",", (List<String>) value);
		}
		return value == null ? null : value.toString();
	}
}
