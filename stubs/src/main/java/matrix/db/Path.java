// Stand-in for the host platform: Path, a typed list of objects/relationships held by an object or relationship.
package matrix.db;

import java.util.ArrayList;
import java.util.List;

import matrix.util.MatrixException;
import matrix.util.StringList;

/** A path of the store; its name is its id. */
public class Path {
	/** One element: kind 1 a business object, 2 a relationship. */
	public static class Element {
		final String[] data;

		public Element(int index, int kind, String type, String physicalId, String majorId, String logicalId, String stamp, boolean unused) {
			data = new String[] {String.valueOf(kind), type, physicalId, logicalId, majorId, stamp};
		}

		public Element(int index, String type, String physicalId, String majorId, String logicalId, String stamp, boolean unused) {
			this(index, 1, type, physicalId, majorId, logicalId, stamp, unused);
		}
	}

	protected final String id;

	public Path(String id) { this.id = id; }

	public String getName() { return id; }

	public void remove(Context context) throws MatrixException { Store.delete(context, id); }

	public void setAttributeValues(Context context, AttributeList attributes) throws MatrixException {
		for (Attribute a : attributes) Store.setAttribute(context, id, a.getName(), a.getValue());
	}

	static String add(Context context, String holder, String type, Element[] elements, AttributeList attributes) throws MatrixException {
		List<String[]> l = new ArrayList<>();
		for (Element e : elements) l.add(e.data);
		java.util.Map<String, String> m = new java.util.LinkedHashMap<>();
		if (attributes != null) for (Attribute a : attributes) m.put(a.getName(), a.getValue());
		return Store.addPath(context, holder, type, l, m);
	}

	public static List<PathWithSelect> getSelectPathData(Context context, String[] pathIds, StringList selects) throws MatrixException {
		List<PathWithSelect> l = new ArrayList<>();
		for (String p : pathIds) l.add(new PathWithSelect(p, Store.select(context, p, selects)));
		return l;
	}

	public static List<PathWithSelect> getSelectPathData(Context context, String[] pathIds, StringList selects, boolean unused) throws MatrixException {
		return getSelectPathData(context, pathIds, selects);
	}
}
