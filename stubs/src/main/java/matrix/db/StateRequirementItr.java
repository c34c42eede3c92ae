// Stand-in for the host platform: StateRequirementItr, a cursor over a StateRequirementList.
package matrix.db;

public class StateRequirementItr {
	private final StateRequirementList list;
	private int i = -1;

	public StateRequirementItr(StateRequirementList list) { this.list = list; }

	public boolean next() { return ++i < list.size(); }
	public StateRequirement obj() { return list.get(i); }
}
