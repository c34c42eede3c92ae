// Stand-in for the host platform: StateRequirementList, the states of a policy.
package matrix.db;

import java.util.ArrayList;

public class StateRequirementList extends ArrayList<StateRequirement> {
}
