// Stand-in for the host platform: StateRequirement, a state of a policy.
package matrix.db;

public class StateRequirement {
	private final String name;

	public StateRequirement(String name) { this.name = name; }

	public String getName() { return name; }
}
