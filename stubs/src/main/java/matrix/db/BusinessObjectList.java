// Stand-in for the host platform: BusinessObjectList, a list of business objects.
package matrix.db;

import java.util.ArrayList;

public class BusinessObjectList extends ArrayList<BusinessObject> {
	public BusinessObjectList() { }
	public BusinessObjectList(int size) { super(Math.max(size, 0)); }
}
