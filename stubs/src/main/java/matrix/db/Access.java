// Stand-in for the host platform: Access, a set of access rights for a user.
package matrix.db;

/** Access is not modelled by the store: a mask either holds all rights or none. */
public class Access {
	private String user = "";
	private boolean all;

	public Access(boolean all) { this.all = all; }

	public void setUser(String user) { this.user = user; }
	public boolean hasAllAccess() { return all; }
}
