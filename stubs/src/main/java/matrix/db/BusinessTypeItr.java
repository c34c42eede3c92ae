// Stand-in for the host platform: BusinessTypeItr, a cursor over a BusinessTypeList.
package matrix.db;

public class BusinessTypeItr extends ListItr<BusinessType> {
	public BusinessTypeItr(BusinessTypeList list) { super(list); }
}
