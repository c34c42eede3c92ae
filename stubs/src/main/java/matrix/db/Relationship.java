// Stand-in for the host platform: Relationship, a handle on a connection of the in-memory store.
package matrix.db;

import java.util.List;

import matrix.util.MatrixException;

/** A connection; its name is its id. */
public class Relationship {
	protected String id;

	public Relationship(String id) { this.id = id == null ? null : id.trim(); }

	public String getName() { return id; }

	public void open(Context context) throws MatrixException {
		if (!Store.isRelationship(id)) throw new MatrixException("Connection '" + id + "' does not exist");
	}

	/**
	 * Does nothing in this stub, while the platform's close releases the connection opened by
	 * open.
	 */
	public void close(Context context) throws MatrixException { }

	private String one(Context context, String select) throws MatrixException {
		List<String> v = Store.select(context, id, select);
		return v.isEmpty() ? "" : v.get(0);
	}

	public RelationshipType getType() {
		try {
			return new RelationshipType(one(null, "type"));
		} catch (MatrixException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getTypeName() { return getType().getName(); }

	public BusinessObject getFrom() {
		try {
			return new BusinessObject(one(null, "from.id"));
		} catch (MatrixException e) {
			throw new IllegalStateException(e);
		}
	}

	public BusinessObject getTo() {
		try {
			return new BusinessObject(one(null, "to.id"));
		} catch (MatrixException e) {
			throw new IllegalStateException(e);
		}
	}

	public Attribute getAttributeValues(Context context, String attribute) throws MatrixException {
		return new Attribute(new AttributeType(attribute), Store.getAttribute(id, attribute));
	}

	public AttributeList getAttributeValues(Context context, matrix.util.StringList names, boolean unused) throws MatrixException {
		AttributeList l = new AttributeList();
		for (String a : names) l.add(getAttributeValues(context, a));
		return l;
	}

	public void setAttributeValue(Context context, String attribute, String value) throws MatrixException { Store.setAttribute(context, id, attribute, value); }

	public void setAttributeValues(Context context, AttributeList attributes) throws MatrixException {
		for (Attribute a : attributes) Store.setAttribute(context, id, a.getName(), a.getValue());
	}

	public void remove(Context context) throws MatrixException { Store.disconnect(context, id); }

	/** Adds a path of the given type held by this relationship; returns its id. */
	public String addPath(Context context, String type, Path.Element[] elements, AttributeList attributes) throws MatrixException {
		return Path.add(context, id, type, elements, attributes);
	}

	/** Select values of connections; an id that is not a connection gives a row with no values. */
	public static RelationshipWithSelectList getSelectRelationshipData(Context context, String[] ids, matrix.util.StringList selects) throws MatrixException {
		RelationshipWithSelectList l = new RelationshipWithSelectList();
		for (String r : ids)
			l.add(new RelationshipWithSelect(r, Store.isRelationship(r) ? Store.select(context, r, selects) : new java.util.LinkedHashMap<>()));
		return l;
	}

	@Override
	public String toString() { return id; }
}
