// Stand-in for the host platform: BusinessObjectWithSelectItr, a cursor over a BusinessObjectWithSelectList.
package matrix.db;

public class BusinessObjectWithSelectItr {
	private final BusinessObjectWithSelectList list;
	private int i = -1;

	public BusinessObjectWithSelectItr(BusinessObjectWithSelectList list) { this.list = list; }

	public boolean next() { return ++i < list.size(); }
	public BusinessObjectWithSelect obj() { return list.get(i); }
	public void reset() { i = -1; }
}
