// Stand-in for the host platform: BusinessTypeList, a list of types.
package matrix.db;

import java.util.ArrayList;

public class BusinessTypeList extends ArrayList<BusinessType> {
	public BusinessTypeList() { }
	public BusinessTypeList(int size) { super(Math.max(size, 0)); }
}
