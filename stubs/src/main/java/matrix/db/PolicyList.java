// Stand-in for the host platform: PolicyList, a list of policies.
package matrix.db;

import java.util.ArrayList;

public class PolicyList extends ArrayList<Policy> {
	public void insertElementAt(Policy p, int i) { add(i, p); }
}
