// Stand-in for the host platform: BusinessObjectItr, a cursor over a BusinessObjectList.
package matrix.db;

public class BusinessObjectItr {
	private final BusinessObjectList list;
	private int i = -1;

	public BusinessObjectItr(BusinessObjectList list) { this.list = list; }

	public boolean next() { return ++i < list.size(); }
	public BusinessObject obj() { return list.get(i); }
	public void reset() { i = -1; }
}
