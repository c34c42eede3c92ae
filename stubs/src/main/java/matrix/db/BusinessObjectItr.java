// Stand-in for the host platform: BusinessObjectItr, a cursor over a BusinessObjectList.
package matrix.db;

public class BusinessObjectItr extends ListItr<BusinessObject> {
	public BusinessObjectItr(BusinessObjectList list) { super(list); }

	public void reset() { i = -1; }
}
