// Stand-in for the host platform: BusinessTypeItr, a cursor over a BusinessTypeList.
package matrix.db;

public class BusinessTypeItr {
	private final BusinessTypeList list;
	private int i = -1;

	public BusinessTypeItr(BusinessTypeList list) { this.list = list; }

	public boolean next() { return ++i < list.size(); }
	public BusinessType obj() { return list.get(i); }
}
