// Stand-in for the host platform: State, a named state of a policy.
package matrix.db;

public class State {
	private final String name;

	public State(String name) { this.name = name; }

	public String getName() { return name; }
	@Override
	public String toString() { return name; }
}
