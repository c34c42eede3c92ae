// Stand-in for the host platform: StateRequirementItr, a cursor over a StateRequirementList.
package matrix.db;

public class StateRequirementItr extends ListItr<StateRequirement> {
	public StateRequirementItr(StateRequirementList list) { super(list); }
}
