// Stand-in for the host platform: Role, a named role.
package matrix.db;

import matrix.util.MatrixException;

public class Role extends User {
	public Role(String name) { super(name); }

	/** Roles of the schema (role_X lines). */
	public static RoleList getRoles(Context context) throws MatrixException {
		RoleList l = new RoleList();
		for (String n : Schema.names("role")) l.add(new Role(n));
		return l;
	}
}
