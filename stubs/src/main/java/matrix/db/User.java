// Stand-in for the host platform: User, a person, group or role by name.
package matrix.db;

public class User {
	protected final String name;

	public User(String name) { this.name = name == null ? "" : name; }

	public String getName() { return name; }
	@Override
	public String toString() { return name; }
}
