// Stand-in for the host platform: GroupList, a list of groups.
package matrix.db;

import java.util.ArrayList;

public class GroupList extends ArrayList<Group> {
}
