// Stand-in for the host platform: the application layer's relationship, on the in-memory store.
package com.matrixone.apps.domain;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Context;
import matrix.db.Relationship;
import matrix.db.Schema;
import matrix.db.Store;
import matrix.util.MatrixException;
import matrix.util.StringList;

@SuppressWarnings({"rawtypes", "unchecked"})
public class DomainRelationship extends Relationship implements DomainConstants {
	public DomainRelationship(String id) { super(id); }

	public static DomainRelationship newInstance(Context context, String id) throws FrameworkException { return new DomainRelationship(id); }

	public static DomainRelationship connect(Context context, DomainObject from, String relType, DomainObject to) throws FrameworkException {
		try {
			return new DomainRelationship(Store.connect(context, relType, from.getObjectId(context), to.getObjectId(context)));
		} catch (MatrixException e) {
			throw DomainObject.fe(e);
		}
	}

	public static void disconnect(Context context, String relId) throws FrameworkException {
		try {
			Store.disconnect(context, relId);
		} catch (MatrixException e) {
			throw DomainObject.fe(e);
		}
	}

	public static void disconnect(Context context, String relId, boolean unused) throws FrameworkException { disconnect(context, relId); }

	public static void disconnect(Context context, String[] relIds) throws FrameworkException {
		for (String r : relIds) disconnect(context, r);
	}

	public static void setAttributeValue(Context context, String relId, String attribute, String value) throws FrameworkException {
		try {
			Store.setAttribute(context, relId, attribute, value == null ? "" : value);
		} catch (MatrixException e) {
			throw DomainObject.fe(e);
		}
	}

	@Override
	public void setAttributeValue(Context context, String attribute, String value) throws FrameworkException { setAttributeValue(context, id, attribute, value); }

	public static void setToObject(Context context, String relId, DomainObject to) throws FrameworkException { reconnect(context, relId, to, true); }

	public static void setFromObject(Context context, String relId, DomainObject from) throws FrameworkException { reconnect(context, relId, from, false); }

	public static void modifyTo(Context context, String relId, DomainObject to) throws FrameworkException { reconnect(context, relId, to, true); }

	private static void reconnect(Context context, String relId, DomainObject obj, boolean toEnd) throws FrameworkException {
		try {
			Store.reconnect(context, relId, obj.getObjectId(context), toEnd);
		} catch (MatrixException e) {
			throw DomainObject.fe(e);
		}
	}

	public void openRelationship(Context context) throws FrameworkException {
		try {
			open(context);
		} catch (MatrixException e) {
			throw DomainObject.fe(e);
		}
	}

	// The body is empty in this stub, so nothing is closed, unlike the platform's method, which
	// closes the relationship that openRelationship opened.
	public void closeRelationship(Context context, boolean unused) throws FrameworkException { }

	/** Values of the selects on this connection, each as a StringList. */
	public Hashtable getRelationshipData(Context context, StringList selects) throws FrameworkException {
		Hashtable h = new Hashtable();
		try {
			for (String s : selects) h.put(s, new StringList(Store.select(context, id, s)));
		} catch (MatrixException e) {
			throw DomainObject.fe(e);
		}
		return h;
	}

	/**
	 * Types allowed at one end of a relationship (isFrom: the from end), from the schema line
	 * {@code relationship.<Rel>.fromtypes} / {@code .totypes}, under "include" as symbolic names separated by ','.
	 */
	public static Map getAllowedTypes(Context context, String relType, boolean isFrom) throws FrameworkException {
		String v = Schema.get("relationship." + relType + (isFrom ? ".fromtypes" : ".totypes"));
		StringBuilder b = new StringBuilder();
		if (v != null) {
			for (String t : v.split(",")) {
				if (t.trim().isEmpty()) continue;
				String sym = Schema.symbolic("type", t.trim());
				b.append(b.length() == 0 ? "" : ",").append(sym == null ? t.trim() : sym);
			}
		}
		Map m = new HashMap();
		m.put("include", b.toString());
		return m;
	}
}
