// Stand-in for the host platform: AccessList, a list of access masks.
package matrix.db;

import java.util.ArrayList;

public class AccessList extends ArrayList<Access> {
	public AccessList() { }
	public AccessList(int size) { super(Math.max(size, 0)); }
}
