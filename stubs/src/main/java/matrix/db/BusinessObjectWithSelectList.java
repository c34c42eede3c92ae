// Stand-in for the host platform: BusinessObjectWithSelectList, a list of objects with select values.
package matrix.db;

import java.util.ArrayList;

public class BusinessObjectWithSelectList extends ArrayList<BusinessObjectWithSelect> {
	public BusinessObjectWithSelect getElement(int i) { return get(i); }
}
