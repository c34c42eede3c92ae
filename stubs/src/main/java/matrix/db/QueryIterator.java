// Stand-in for the host platform: QueryIterator, walks the result of a Query.
package matrix.db;

import matrix.util.MatrixException;

public class QueryIterator {
	private final BusinessObjectWithSelectList rows;
	private int i;

	QueryIterator(BusinessObjectWithSelectList rows) { this.rows = rows; }

	public boolean hasNext() { return i < rows.size(); }
	public BusinessObjectWithSelect next() { return rows.get(i++); }
	/**
	 * Does nothing here; the platform's close releases the open query.
	 */
	public void close() throws MatrixException { }
}
