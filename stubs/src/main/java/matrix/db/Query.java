// Stand-in for the host platform: Query, a search for objects of the in-memory store.
package matrix.db;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class Query {
	private String type = "*", name = "*", revision = "*", owner = "*", where = "";

	public Query() { }

	public Query(String name) { }

	public void setBusinessObjectType(String type) { this.type = type; }
	public void setBusinessObjectName(String name) { this.name = name; }
	public void setBusinessObjectRevision(String revision) { this.revision = revision; }
	public void setOwnerPattern(String owner) { this.owner = owner; }
	public void setWhereExpression(String where) { this.where = where; }

	public BusinessObjectWithSelectList select(Context context, StringList selects) throws MatrixException {
		BusinessObjectWithSelectList l = new BusinessObjectWithSelectList();
		for (String id : Store.query(context, type, name, revision, owner, "*", where, false, 0))
			l.add(new BusinessObjectWithSelect(id, Store.select(context, id, selects)));
		return l;
	}

	/**
	 * The page size is ignored here: every row is selected at once, whereas the platform fetches
	 * query results in pages.
	 */
	public QueryIterator getIterator(Context context, StringList selects, short pageSize) throws MatrixException {
		return new QueryIterator(select(context, selects));
	}
}
