// Stand-in for the host platform: the application layer's business object, on the in-memory store.
package com.matrixone.apps.domain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.matrixone.apps.domain.util.DecoratedOid;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.mxType;

import matrix.db.AttributeList;
import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.RelationshipType;
import matrix.db.Schema;
import matrix.db.State;
import matrix.db.Store;
import matrix.util.MatrixException;
import matrix.util.StringList;

@SuppressWarnings({"rawtypes", "unchecked"})
public class DomainObject extends BusinessObject implements DomainConstants {
	/** Domain classes of the host by symbolic type name; a type without one (nor an ancestor with one) is a DomainObject. */
	private static final String[][] TYPE_CLASSES = {
		{"type_DOCUMENTS", "com.matrixone.apps.common.CommonDocument"}, {"type_Document", "com.matrixone.apps.common.CommonDocument"},
		{"type_Project", "com.matrixone.apps.common.Workspace"}, {"type_ProjectVault", "com.matrixone.apps.common.WorkspaceVault"},
		{"type_Route", "com.matrixone.apps.common.Route"}, {"type_Person", "com.matrixone.apps.common.Person"}};
	private static final AtomicLong UNIQUE = new AtomicLong(System.currentTimeMillis());

	public DomainObject() { super(); }
	public DomainObject(String id) { super(id); }
	public DomainObject(BusinessObject bo) { super(bo); }

	static FrameworkException fe(Exception e) { return e instanceof FrameworkException ? (FrameworkException) e : new FrameworkException(e); }

	// ------------------------------------------------------------ instances and ids

	private static DomainObject instanceFor(String type) {
		for (String t = type; t != null && !t.isEmpty(); t = Schema.parent(t)) {
			for (String[] tc : TYPE_CLASSES) {
				if (t.equals(Schema.get(tc[0]))) {
					try {
						return (DomainObject) Class.forName(tc[1]).getDeclaredConstructor().newInstance();
					} catch (ReflectiveOperationException e) {
						break;
					}
				}
			}
		}
		return new DomainObject();
	}

	public static DomainObject newInstance(Context context) throws FrameworkException { return new DomainObject(); }

	/** An id gives an instance for the object's type holding that id; any other string is taken as a type name. */
	public static DomainObject newInstance(Context context, String idOrType) throws FrameworkException {
		try {
			if (idOrType != null && Store.exists(idOrType) && !Store.isRelationship(idOrType)) {
				DomainObject d = instanceFor(Store.select(context, idOrType, "type").get(0));
				d.setId(idOrType);
				return d;
			}
		} catch (MatrixException e) {
			throw fe(e);
		}
		if (idOrType != null && Schema.symbolic("type", idOrType) != null) return instanceFor(idOrType);
		DomainObject d = new DomainObject();
		d.setId(idOrType);
		return d;
	}

	/** Like newInstance(context, idOrType): an id gives an instance holding it, else a type name is taken. */
	public static DomainObject newInstance(Context context, String type, String application) throws FrameworkException { return Store.exists(type) ? newInstance(context, type) : instanceFor(type); }

	public static DomainObject newInstance(Context context, DecoratedOid oid) throws FrameworkException { return newInstance(context, oid.getOID()); }

	/** An id that names no object of the store is refused. */
	public void setId(String id) throws FrameworkException {
		if (id != null && !id.trim().isEmpty() && !Store.exists(id)) throw new FrameworkException("No business object with id " + id);
		reset(id);
	}

	private void reset(String id) {
		objectId = id == null ? null : id.trim();
		typeName = ""; name = ""; revision = ""; vaultName = "";
	}

	public String getId() { return objectId; }

	public String getId(Context context) throws FrameworkException {
		try {
			return getObjectId(context);
		} catch (MatrixException e) {
			throw fe(e);
		}
	}

	public void clear() { reset(null); }

	public void openObject(Context context) throws FrameworkException {
		try {
			open(context);
		} catch (MatrixException e) {
			throw fe(e);
		}
	}

	/** Makes sure the object is there to be updated; the store serializes updates itself, so no lock is held. */
	public void lockForUpdate(Context context) throws FrameworkException { openObject(context); }

	public static String getUniqueName(String prefix) { return (prefix == null ? "" : prefix) + UNIQUE.incrementAndGet(); }

	// ------------------------------------------------------------ selects

	/** Value of a select as the host hands it in maps: one value as String, several as StringList, none: absent. */
	static void put(Map m, String key, List<String> v) {
		if (v == null || v.isEmpty()) return;
		m.put(key, v.size() == 1 ? v.get(0) : new StringList(v));
	}

	static Map selectMap(Context context, String id, List<String> selects) throws MatrixException {
		Map m = new HashMap();
		if (selects != null) for (String s : selects) put(m, s, Store.select(context, id, s));
		return m;
	}

	/** First value of a select; null when it has none (e.g. a relationship path with no connection). */
	public String getInfo(Context context, String select) throws FrameworkException {
		try {
			List<String> v = Store.select(context, id(), select);
			return v.isEmpty() ? null : v.get(0);
		} catch (MatrixException e) {
			throw fe(e);
		}
	}

	public Map getInfo(Context context, StringList selects) throws FrameworkException {
		try {
			return selectMap(context, id(), selects);
		} catch (MatrixException e) {
			throw fe(e);
		}
	}

	public StringList getInfoList(Context context, String select) throws FrameworkException {
		try {
			return new StringList(Store.select(context, id(), select));
		} catch (MatrixException e) {
			throw fe(e);
		}
	}

	public static MapList getInfo(Context context, String[] ids, StringList selects) throws FrameworkException {
		MapList ml = new MapList();
		try {
			for (String id : ids) ml.add(selectMap(context, id, selects));
		} catch (MatrixException e) {
			throw fe(e);
		}
		return ml;
	}

	public String getType(Context context) throws FrameworkException { return getInfo(context, SELECT_TYPE); }

	public boolean isKindOf(Context context, String type) throws FrameworkException { return Schema.isKindOf(getType(context), type); }

	public State getCurrentState(Context context) throws FrameworkException { return new State(getInfo(context, SELECT_CURRENT)); }

	// ------------------------------------------------------------ attributes and basics

	public String getAttributeValue(Context context, String attribute) throws FrameworkException {
		try {
			return Store.getAttribute(id(), attribute);
		} catch (MatrixException e) {
			throw fe(e);
		}
	}

	@Override
	public void setAttributeValue(Context context, String attribute, String value) throws FrameworkException {
		try {
			Store.setAttribute(context, id(), attribute, value == null ? "" : value);
		} catch (MatrixException e) {
			throw fe(e);
		}
	}

	public void setAttributeValues(Context context, Map attributes) throws FrameworkException {
		for (Object e : attributes.entrySet()) {
			Map.Entry en = (Map.Entry) e;
			setAttributeValue(context, (String) en.getKey(), en.getValue() == null ? "" : en.getValue().toString());
		}
	}

	@Override
	public void setAttributeValues(Context context, AttributeList attributes) throws FrameworkException {
		try {
			super.setAttributeValues(context, attributes);
		} catch (MatrixException e) {
			throw fe(e);
		}
	}

	public Map getAttributeMap(Context context) throws FrameworkException { return getAttributeMap(context, false); }

	/** Attribute name to value. */
	public Map getAttributeMap(Context context, boolean unused) throws FrameworkException {
		try {
			return new HashMap(Store.getAttributes(id()));
		} catch (MatrixException e) {
			throw fe(e);
		}
	}

	/** Attribute name to a Map with its "name" and "value". */
	public Map getAttributeDetails(Context context) throws FrameworkException {
		Map m = new HashMap();
		for (Object e : getAttributeMap(context).entrySet()) {
			Map.Entry en = (Map.Entry) e;
			Map d = new HashMap();
			d.put("name", en.getKey());
			d.put("value", en.getValue());
			d.put("type", Schema.attributeProperty((String) en.getKey(), "type"));
			d.put("multiline", String.valueOf("true".equalsIgnoreCase(Schema.attributeProperty((String) en.getKey(), "multiline"))));
			m.put(en.getKey(), d);
		}
		return m;
	}

	@Override
	public void setDescription(Context context, String description) throws FrameworkException {
		try {
			super.setDescription(context, description);
		} catch (MatrixException e) {
			throw fe(e);
		}
	}

	/** Selects as a table: one value as String, several as StringList. */
	public java.util.Hashtable getBusinessObjectData(Context context, StringList selects) throws FrameworkException {
		return new java.util.Hashtable(getInfo(context, selects));
	}

	public matrix.db.Attribute getAttribute(Context context, String attribute) throws FrameworkException {
		return new matrix.db.Attribute(new matrix.db.AttributeType(attribute), getAttributeValue(context, attribute));
	}

	public void setName(Context context, String name) throws FrameworkException { setBasic(context, SELECT_NAME, name); }

	public void setPolicy(Context context, String policy) throws FrameworkException { setBasic(context, SELECT_POLICY, policy); }

	private void setBasic(Context context, String field, String value) throws FrameworkException {
		try {
			Store.setBasic(context, id(), field, value);
		} catch (MatrixException e) {
			throw fe(e);
		}
	}

	/** The last revision of this object's revision chain. */
	public BusinessObject getLastRevision(Context context) throws FrameworkException { return new BusinessObject(getInfo(context, "last.id")); }

	/** Checked-in files: a Map per file with its "format" and "filename". */
	public MapList getAllFiles(Context context) throws FrameworkException {
		MapList ml = new MapList();
		try {
			for (String[] f : Store.files(id())) {
				Map m = new HashMap();
				m.put("format", f[0]);
				m.put("filename", f[1]);
				ml.add(m);
			}
		} catch (MatrixException e) {
			throw fe(e);
		}
		return ml;
	}

	public String getModified(Context context) throws FrameworkException { return getInfo(context, SELECT_MODIFIED); }

	public String getCreated(Context context) throws FrameworkException { return getInfo(context, SELECT_ORIGINATED); }

	/** History entries whose event is one of the events given (null or empty: all), newest first. */
	public matrix.db.HistoryList getFilteredHistory(Context context, StringList events, boolean b1, String s1, int i1, int i2, boolean b2, String s2,
			boolean b3, int i3) throws FrameworkException {
		StringList ev = getInfoList(context, "history.event"), us = getInfoList(context, "history.user"), ti = getInfoList(context, "history.time"),
				st = getInfoList(context, "history.state"), de = getInfoList(context, "history.description");
		matrix.db.HistoryList l = new matrix.db.HistoryList();
		for (int i = ev.size() - 1; i >= 0; i--)
			if (events == null || events.isEmpty() || events.contains(ev.get(i))) l.add(new matrix.db.History(ev.get(i), us.get(i).substring(6), ti.get(i), st.get(i), de.get(i)));
		return l;
	}

	// ------------------------------------------------------------ create, revise, delete

	/** Policy of a type: the first listed for it (or an ancestor) in the schema file, see {@link mxType#getPolicies}. */
	static String defaultPolicy(Context context, String type) throws FrameworkException {
		MapList l = mxType.getPolicies(context, type, true);
		return l.isEmpty() ? "" : (String) ((Map) l.get(0)).get("name");
	}

	public void createObject(Context context, String type, String name, String revision, String policy, String vault) throws FrameworkException {
		try {
			if (policy == null || policy.isEmpty()) policy = defaultPolicy(context, type);
			if (name == null || name.isEmpty()) name = getUniqueName("");
			setId(Store.create(context, type, name, revision, policy, vault));
		} catch (MatrixException e) {
			throw fe(e);
		}
	}

	/** Creates an object and connects it to another one; isFrom: the other object is at the from end. */
	public DomainRelationship createAndConnect(Context context, String type, String name, String revision, String policy, String vault,
			String relationship, DomainObject other, boolean isFrom) throws FrameworkException {
		createObject(context, type, name, revision, policy, vault);
		return isFrom ? DomainRelationship.connect(context, other, relationship, this) : DomainRelationship.connect(context, this, relationship, other);
	}

	public DomainRelationship createAndConnect(Context context, String type, String name, String relationship, DomainObject other, boolean isFrom)
			throws FrameworkException {
		return createAndConnect(context, type, name, "", null, null, relationship, other, isFrom);
	}

	public DomainRelationship createAndConnect(Context context, String type, String relationship, DomainObject other, boolean isFrom)
			throws FrameworkException {
		return createAndConnect(context, type, null, "", null, null, relationship, other, isFrom);
	}

	/** The first revision of the policy's sequence (schema: policy.NAME.sequence=A,B,...); "" when it has none. */
	public String getDefaultRevision(Context context, String policy) throws FrameworkException {
		String seq = Schema.get("policy." + policy + ".sequence");
		return seq == null || seq.isEmpty() ? "" : seq.split(",")[0].trim();
	}

	public DomainObject cloneObject(Context context, String name) throws FrameworkException {
		try {
			return new DomainObject(Store.copy(context, id(), name, getInfo(context, SELECT_REVISION), null));
		} catch (MatrixException e) {
			throw fe(e);
		}
	}

	public DomainObject reviseObject(Context context, String revision, boolean copyFiles) throws FrameworkException {
		try {
			String id = Store.revise(context, id(), revision);
			if (!copyFiles) Store.deleteFile(context, id, null, null);
			return new DomainObject(id);
		} catch (MatrixException e) {
			throw fe(e);
		}
	}

	/** Selects of all revisions, first to last. */
	public MapList getRevisionsInfo(Context context, StringList selects, StringList multiValueSelects) throws FrameworkException {
		return getInfo(context, getInfoList(context, "revisions.id").toArray(new String[0]), selects);
	}

	public void deleteObject(Context context) throws FrameworkException { deleteObject(context, false); }

	public void deleteObject(Context context, boolean unused) throws FrameworkException {
		try {
			Store.delete(context, id());
		} catch (MatrixException e) {
			throw fe(e);
		}
	}

	public void delete(Context context) throws FrameworkException { deleteObject(context); }

	public static void deleteObjects(Context context, String[] ids) throws FrameworkException {
		for (String id : ids) new DomainObject(id).deleteObject(context);
	}

	// ------------------------------------------------------------ connections

	public DomainRelationship addToObject(Context context, RelationshipType type, String toId) throws FrameworkException {
		return DomainRelationship.connect(context, this, type.getName(), new DomainObject(toId));
	}

	public DomainRelationship addFromObject(Context context, RelationshipType type, String fromId) throws FrameworkException {
		return DomainRelationship.connect(context, new DomainObject(fromId), type.getName(), this);
	}

	/** Connects an object; isFrom: that object is at the from end. */
	public DomainRelationship addRelatedObject(Context context, RelationshipType type, boolean isFrom, String otherId) throws FrameworkException {
		return isFrom ? addFromObject(context, type, otherId) : addToObject(context, type, otherId);
	}

	/** The image holder connected to this object (an Image without id when there is none). */
	public Image getImageObject(Context context) throws FrameworkException { return new Image(emptyToNull(getInfo(context, SELECT_IMAGE_HOLDER_ID))); }

	private static String emptyToNull(String s) { return s == null || s.isEmpty() ? null : s; }

	/** Replaces the connections of a type at one end (isFrom: this object is the from end) by one to the given object (none when null). */
	public DomainRelationship setRelatedObject(Context context, String relationship, boolean isFrom, String otherId) throws FrameworkException {
		for (String r : getInfoList(context, (isFrom ? "from[" : "to[") + relationship + "].id")) DomainRelationship.disconnect(context, r);
		if (otherId == null || otherId.isEmpty()) return null;
		return isFrom ? DomainRelationship.connect(context, this, relationship, new DomainObject(otherId))
				: DomainRelationship.connect(context, new DomainObject(otherId), relationship, this);
	}

	/** The first related object (isFrom: this object is the from end) with its selects and the relationship selects. */
	public Map getRelatedObject(Context context, String relationship, boolean isFrom, StringList objectSelects, StringList relSelects)
			throws FrameworkException {
		MapList l = getRelatedObjects(context, relationship, "*", objectSelects, relSelects, !isFrom, isFrom, (short) 1, null, null, 1);
		return l.isEmpty() ? null : (Map) l.get(0);
	}

	/**
	 * Rows of an expansion: "id", "level", "relationship" (type), "id[connection]" and the object and relationship
	 * selects ("id" selected on the relationship alone: the connection's id). getTo: follow connections whose to end is
	 * this object; getFrom: those whose from end it is.
	 */
	public MapList getRelatedObjects(Context context, String relPattern, String typePattern, StringList objectSelects, StringList relSelects,
			boolean getTo, boolean getFrom, short recurse, String objectWhere, String relWhere, int limit) throws FrameworkException {
		MapList ml = new MapList();
		try {
			// getTo: connections that come to this object (objects at their from end); Store.expand names the other end it reaches
			for (Store.Expansion e : Store.expand(context, id(), relPattern, typePattern, getFrom, getTo, recurse, objectWhere, relWhere)) {
				Map m = selectMap(context, e.objectId, objectSelects);
				m.putAll(selectMap(context, e.relId, relSelects));
				if (!m.containsKey(SELECT_ID) || objectSelects != null && objectSelects.contains(SELECT_ID)) m.put(SELECT_ID, e.objectId);
				m.put(SELECT_LEVEL, String.valueOf(e.level));
				m.put("relationship", Store.select(context, e.relId, "type").get(0));
				m.put(SELECT_RELATIONSHIP_ID, e.relId);
				ml.add(m);
				if (limit > 0 && ml.size() >= limit) break;
			}
		} catch (MatrixException e) {
			throw fe(e);
		}
		return ml;
	}

	public MapList getRelatedObjects(Context context, String relPattern, String typePattern, StringList objectSelects, StringList relSelects,
			boolean getTo, boolean getFrom, short recurse, String objectWhere, String relWhere) throws FrameworkException {
		return getRelatedObjects(context, relPattern, typePattern, objectSelects, relSelects, getTo, getFrom, recurse, objectWhere, relWhere, 0);
	}

	/** With include patterns (Pattern or String, null: all): rows whose object type / relationship does not match are left out. */
	public MapList getRelatedObjects(Context context, String relPattern, String typePattern, StringList objectSelects, StringList relSelects,
			boolean getTo, boolean getFrom, short recurse, String objectWhere, String relWhere, int limit, Object includeType,
			Object includeRelationship, Map includeMap) throws FrameworkException {
		MapList ml = getRelatedObjects(context, relPattern, typePattern, objectSelects, relSelects, getTo, getFrom, recurse, objectWhere, relWhere, limit);
		if (includeType == null && includeRelationship == null) return ml;
		MapList out = new MapList();
		for (Object o : ml) {
			Map m = (Map) o;
			if (includeRelationship != null && !Store.globMatches((String) m.get("relationship"), includeRelationship.toString())) continue;
			if (includeType != null && !Store.globMatches(new DomainObject((String) m.get(SELECT_ID)).getType(context), includeType.toString())) continue;
			out.add(m);
		}
		return out;
	}

	public MapList getRelatedObjects(Context context, String relPattern, String typePattern, StringList objectSelects, StringList relSelects,
			boolean getTo, boolean getFrom, short recurse, String objectWhere, String relWhere, Object includeType, Object includeRelationship,
			Map includeMap) throws FrameworkException {
		return getRelatedObjects(context, relPattern, typePattern, objectSelects, relSelects, getTo, getFrom, recurse, objectWhere, relWhere, 0,
				includeType, includeRelationship, includeMap);
	}

	public MapList getRelatedObjects(Context context, String relPattern, String typePattern, boolean getTo, boolean getFrom, int recurse,
			StringList objectSelects, StringList relSelects, String objectWhere, String relWhere, int limit, Object includeType,
			Object includeRelationship, Map includeMap) throws FrameworkException {
		return getRelatedObjects(context, relPattern, typePattern, objectSelects, relSelects, getTo, getFrom, (short) recurse, objectWhere, relWhere,
				limit, includeType, includeRelationship, includeMap);
	}

	/** As above; the further where clause is not applied. */
	public MapList getRelatedObjects(Context context, String relPattern, String typePattern, boolean getTo, boolean getFrom, int recurse,
			StringList objectSelects, StringList relSelects, String objectWhere, String relWhere, String postWhere, int limit, Object includeType,
			Object includeRelationship, Map includeMap) throws FrameworkException {
		return getRelatedObjects(context, relPattern, typePattern, getTo, getFrom, recurse, objectSelects, relSelects, objectWhere, relWhere, limit,
				includeType, includeRelationship, includeMap);
	}

	// ------------------------------------------------------------ queries

	/** Objects of a type (with sub types when expand) matching name/revision/owner/vault patterns and a where clause. */
	public static MapList findObjects(Context context, String type, String name, String revision, String owner, String vault, String where,
			String queryName, boolean expand, StringList selects, short limit) throws FrameworkException {
		MapList ml = new MapList();
		try {
			for (String id : Store.query(context, type, name, revision, owner, vault, where, expand, limit)) {
				Map m = selectMap(context, id, selects);
				m.putIfAbsent(SELECT_ID, id);
				ml.add(m);
			}
		} catch (MatrixException e) {
			throw fe(e);
		}
		return ml;
	}

	public static MapList findObjects(Context context, String type, String name, String revision, String owner, String vault, String where,
			boolean expand, StringList selects) throws FrameworkException {
		return findObjects(context, type, name, revision, owner, vault, where, null, expand, selects, (short) 0);
	}

	public static MapList findObjects(Context context, String type, String vault, String where, StringList selects) throws FrameworkException {
		return findObjects(context, type, "*", "*", "*", vault, where, null, true, selects, (short) 0);
	}

	/** As above, limited and sorted ascending on the values of the sort selects. */
	public static MapList findObjects(Context context, String type, String vault, String where, StringList selects, short limit, StringList sortSelects)
			throws FrameworkException {
		MapList ml = findObjects(context, type, "*", "*", "*", vault, where, null, true, selects, limit);
		if (sortSelects != null) for (String s : sortSelects) ml.addSortKey(s, "ascending", "string");
		ml.sort();
		return ml;
	}
}
