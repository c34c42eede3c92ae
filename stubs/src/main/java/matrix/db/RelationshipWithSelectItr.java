// Stand-in for the host platform: RelationshipWithSelectItr, a cursor over a RelationshipWithSelectList.
package matrix.db;

public class RelationshipWithSelectItr {
	private final RelationshipWithSelectList list;
	private int i = -1;

	public RelationshipWithSelectItr(RelationshipWithSelectList list) { this.list = list; }

	public boolean next() { return ++i < list.size(); }
	public RelationshipWithSelect obj() { return list.get(i); }
	public void reset() { i = -1; }
}
