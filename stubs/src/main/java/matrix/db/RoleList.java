// Stand-in for the host platform: RoleList, a list of roles.
package matrix.db;

import java.util.ArrayList;

public class RoleList extends ArrayList<Role> {
}
