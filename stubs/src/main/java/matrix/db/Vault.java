// Stand-in for the host platform: Vault, a named partition of the object store.
package matrix.db;

public class Vault {
	private final String name;

	public Vault(String name) { this.name = name == null ? "" : name; }

	public String getName() { return name; }
	@Override
	public String toString() { return name; }
}
