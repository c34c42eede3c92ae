// Stand-in for the host platform: BusinessObjectWithSelectItr, a cursor over a BusinessObjectWithSelectList.
package matrix.db;

public class BusinessObjectWithSelectItr extends ListItr<BusinessObjectWithSelect> {
	public BusinessObjectWithSelectItr(BusinessObjectWithSelectList list) { super(list); }
}
