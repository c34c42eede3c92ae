// Stand-in for the host platform: Policy, a named lifecycle whose states come from the schema.
package matrix.db;

import matrix.util.MatrixException;

public class Policy {
	private final String name;

	public Policy(String name) { this.name = name; }

	public String getName() { return name; }

	/** True when the schema gives the policy a minor sequence (policy.NAME.minorsequence=...). */
	public boolean hasMinorSequence(Context context) throws MatrixException {
		String v = Schema.get("policy." + name + ".minorsequence");
		return v != null && !v.isEmpty();
	}

	public StateRequirementList getStateRequirements(Context context) throws MatrixException {
		StateRequirementList l = new StateRequirementList();
		for (String s : Schema.states(name)) l.add(new StateRequirement(s));
		return l;
	}

	@Override
	public String toString() { return name; }
}
