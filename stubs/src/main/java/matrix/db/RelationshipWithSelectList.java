// Stand-in for the host platform: RelationshipWithSelectList, rows of an expansion.
package matrix.db;

import java.util.ArrayList;

public class RelationshipWithSelectList extends ArrayList<RelationshipWithSelect> {
	public RelationshipWithSelect getElement(int i) { return get(i); }
	public RelationshipWithSelect firstElement() { return get(0); }
}
