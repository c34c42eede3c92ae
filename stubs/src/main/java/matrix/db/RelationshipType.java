// Stand-in for the host platform: RelationshipType, a relationship type of the schema.
package matrix.db;

import matrix.util.MatrixException;

public class RelationshipType {
	private final String name;

	public RelationshipType(String name) { this.name = name; }

	public String getName() { return name; }

	/** Types allowed at the to end (schema line relationship.NAME.totypes=T1,T2). */
	public BusinessTypeList getToTypes(Context context, boolean unused) throws MatrixException {
		BusinessTypeList l = new BusinessTypeList();
		String v = Schema.get("relationship." + name + ".totypes");
		if (v != null) for (String t : v.split(",")) if (!t.trim().isEmpty()) l.add(new BusinessType(t.trim(), null));
		return l;
	}

	@Override
	public String toString() { return name; }
}
