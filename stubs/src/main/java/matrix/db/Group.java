// Stand-in for the host platform: Group, a named group.
package matrix.db;

import matrix.util.MatrixException;

public class Group extends User {
	public Group(String name) { super(name); }

	/** Groups of the schema (group_X lines). */
	public static GroupList getGroups(Context context) throws MatrixException {
		GroupList l = new GroupList();
		for (String n : Schema.names("group")) l.add(new Group(n));
		return l;
	}
}
