// Stand-in for the host platform: ExpansionWithSelect, the result of expanding an object.
package matrix.db;

public class ExpansionWithSelect {
	private final RelationshipWithSelectList relationships = new RelationshipWithSelectList();

	public RelationshipWithSelectList getRelationships() { return relationships; }
}
