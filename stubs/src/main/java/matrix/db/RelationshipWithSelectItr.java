// Stand-in for the host platform: RelationshipWithSelectItr, a cursor over a RelationshipWithSelectList.
package matrix.db;

public class RelationshipWithSelectItr extends ListItr<RelationshipWithSelect> {
	public RelationshipWithSelectItr(RelationshipWithSelectList list) { super(list); }
}
