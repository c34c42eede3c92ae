// Stand-in for the host platform: BusinessType, a type of the schema with its parents and children.
package matrix.db;

import matrix.util.MatrixException;

public class BusinessType {
	private final String name;

	public BusinessType(String name, Vault vault) { this.name = name; }

	public String getName() { return name; }

	public void open(Context context, boolean check) throws MatrixException { }

	public void close(Context context) throws MatrixException { }

	/** Names of the parent types, nearest first. */
	public matrix.util.StringList getParents(Context context) throws MatrixException {
		matrix.util.StringList l = new matrix.util.StringList();
		for (String p = Schema.parent(name); p != null; p = Schema.parent(p)) l.add(p);
		return l;
	}

	/** Direct child types listed in the schema. */
	public BusinessTypeList getChildren(Context context) throws MatrixException {
		BusinessTypeList l = new BusinessTypeList();
		for (String t : Schema.subTypes(name)) if (name.equals(Schema.parent(t))) l.add(new BusinessType(t, null));
		return l;
	}

	public boolean hasChildren(Context context) throws MatrixException { return !getChildren(context).isEmpty(); }

	/** A type is abstract when the schema says type.&lt;Name&gt;.abstract=true. */
	public boolean isAbstract(Context context) throws MatrixException { return "true".equalsIgnoreCase(Schema.get("type." + name + ".abstract")); }

	/** Policies that govern the type (schema line type.&lt;Name&gt;.policies=P1,P2; else inherited from the parent). */
	public PolicyList getPoliciesForPerson(Context context, boolean unused) throws MatrixException {
		PolicyList l = new PolicyList();
		for (String t = name; t != null && l.isEmpty(); t = Schema.parent(t)) {
			String v = Schema.get("type." + t + ".policies");
			if (v != null) for (String p : v.split(",")) if (!p.trim().isEmpty()) l.add(new Policy(p.trim()));
		}
		return l;
	}

	public FindLikeInfo getFindLikeInfo(Context context) throws MatrixException {
		matrix.util.StringList p = new matrix.util.StringList();
		for (Policy x : getPoliciesForPerson(context, false)) p.add(x.getName());
		return new FindLikeInfo(null, p);
	}

	@Override
	public String toString() { return name; }
}
